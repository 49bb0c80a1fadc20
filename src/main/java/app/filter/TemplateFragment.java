/*
 * Reads the category from the fragment arguments, loads that category's templates from
 * StoryMakerDatabase in LoadTemplatesTask, and shows them in a grid through ThumbnailAdapter. A
 * tap records templateId and position. User templates go straight to CreatePictureActivity, while
 * any other category first runs LoadShapeTask to count the template's SHAPE components into
 * maxImages. With a nonzero count, the image picker opens if image permission is granted;
 * otherwise a permission dialog or request is shown, and onPermissionResult rechecks the
 * permission and opens the picker or shows the dialog again. The back key and the bottom bar hide
 * panelLayout when it is visible.
 */
package app.filter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import adapters.ThumbnailAdapter;

import app.media.DeviceUtils;
import app.media.PermissionHelper;
import app.model.TemplateInfo;
import app.resources.AnimRes;
import app.resources.FontUtils;
import app.resources.Ids;
import app.resources.Layouts;
import app.resources.Strings;

import com.torrolin.storymaker.CreatePictureActivity;
import com.torrolin.storymaker.ImagePickerActivity;
import com.torrolin.storymaker.StoryMakerDatabase;

import java.util.ArrayList;
import java.util.Map;

/**
 * Shows the templates of one category in a grid and opens the image picker
 * or the editor for the chosen template.
 */
public class TemplateFragment extends Fragment {
  /**
   * Set in onCreate only when the host is an AppCompatActivity, and null otherwise. The permission
   * dialog and onPermissionResult use it.
   */
  private AppCompatActivity hostActivity;
  SharedPreferences prefs;
  private SharedPreferences.Editor prefsEditor;

  private Animation showAnim, hideAnim;
  ArrayList selectedUris = new ArrayList<>();
  private ArrayList templates = new ArrayList<>();
  /**
   * templateId and position are set by the last grid tap, and maxImages by the last LoadShapeTask.
   * The picker intents read these fields when they are built, so a later permission result uses
   * the last tapped template.
   */
  int templateId, maxImages;
  String categoryName;
  ProgressBar loadingBar;

  float columnWidth, halfScreenHeight;
  RelativeLayout emptyLayout, panelLayout;
  TextView emptyText;
  Typeface typeface;
  private GridView gridView;
  LinearLayout bottomBar;
  private ThumbnailAdapter adapter;
  /**
   * Grid index of the last tapped template, sent to the next screen as "positionTemp".
   */
  private int position = 0;
  private ActivityResultLauncher permissionLauncher;
  /**
   * False until the permission dialog has been shown once. It is passed to showPermissionDialog
   * and then set true.
   */
  private boolean permissionRequested = false;

  /**
   * The result map is not read; permission is rechecked through PermissionHelper. If granted, the
   * picker opens with the same extras LoadShapeTask sends; if denied, the permission dialog is
   * shown again.
   */
  private void onPermissionResult(Map result) {
    if (PermissionHelper.isGranted(hostActivity, PermissionHelper.PermissionType.IMAGE)) {
      Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
      intent.putExtra("max", maxImages);
      intent.putExtra("handleButton", "yes");
      intent.putExtra("categoryName", categoryName);
      intent.putExtra("template_id", templateId);
      // The ratio extra is fixed at 9:16 for every template opened from this fragment.
      intent.putExtra("ratio", "9:16");
      intent.putExtra("positionTemp", position);
      startActivity(intent);
    } else {
      PermissionHelper.showPermissionDialog(hostActivity, hostActivity.getApplication().getString(Strings.permission_message), permissionRequested, PermissionHelper.PermissionType.IMAGE, permissionLauncher);
      permissionRequested = true;
    }
  }

  private void openCreateActivity() {
    Intent intent = new Intent(getActivity(), CreatePictureActivity.class);
    intent.putParcelableArrayListExtra("arrayListUri", selectedUris);
    intent.putExtra("categoryName", categoryName);
    intent.putExtra("template_id", templateId);
    intent.putExtra("ratio", "9:16");
    intent.putExtra("positionTemp", position);
    // Started through the activity, not the fragment, so the result for request 1124 goes to the
    // host activity's onActivityResult.
    getActivity().startActivityForResult(intent, 1124);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getActivity() != null) {
      if (getActivity() instanceof AppCompatActivity) {
        hostActivity = (AppCompatActivity) getActivity();
      }
    }
    // Launchers must be registered while the fragment is being created, hence onCreate;
    // registering after that throws IllegalStateException.
    permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> onPermissionResult(result)
    );
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    final View view = inflater.inflate(Layouts.fragment_templates, container, false);
    Bundle bundle = this.getArguments();
    // The fragment needs arguments holding categoryName. With no bundle this line throws, and a
    // null name makes the equals calls in the tap handler and onPostExecute throw.
    categoryName = bundle.getString("categoryName");
    prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    prefsEditor = prefs.edit();
    final DisplayMetrics displayMetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    // The same split as the gallery: the screen width minus 15 dp, halved, becomes the thumbnail
    // width passed to ThumbnailAdapter.
    columnWidth = (displayMetrics.widthPixels - DeviceUtils.dpToPx(getActivity(), 15)) / 2;
    halfScreenHeight = displayMetrics.heightPixels / 2;
    gridView = view.findViewById(Ids.grid_view);
    loadingBar = view.findViewById(Ids.progress_bar);
    loadingBar.setVisibility(View.GONE);
    emptyLayout = view.findViewById(Ids.empty_layout);
    panelLayout = view.findViewById(Ids.panel_layout);
    emptyText = view.findViewById(Ids.empty_text);
    bottomBar = view.findViewById(Ids.bottom_bar);
    showAnim = AnimationUtils.loadAnimation(
            getActivity(),
            AnimRes.show
    );
    hideAnim = AnimationUtils.loadAnimation(
            getActivity(),
            AnimRes.hide
    );
    typeface = FontUtils.getBodyTypeface(getActivity());
    TextView headTxt = view.findViewById(Ids.head_text);
    emptyText.setTypeface(typeface);
    headTxt.setTypeface(typeface);
    TextView okTv = view.findViewById(Ids.ok_text);
    okTv.setTypeface(typeface);
    // The preference is written on every tap, but the panel is hidden and the templates reloaded
    // only while the panel is showing.
    bottomBar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        prefsEditor.putBoolean("isInAppTemp", true);
        prefsEditor.commit();
        if (panelLayout.getVisibility() == View.VISIBLE) {
          panelLayout.startAnimation(hideAnim);
          panelLayout.setVisibility(View.GONE);
          new LoadTemplatesTask().execute("");
        }
      }
    });
    new LoadTemplatesTask().execute("");

    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView parent, View view, int position, long id) {
        final TemplateInfo template = (TemplateInfo) templates.get(position);
        templateId = template.getTemplateId();
        TemplateFragment.this.position = position;
        // Non-user templates need their frame count first, so LoadShapeTask runs. User templates
        // open the editor at once with selectedUris and no count.
        if (!categoryName.equals("userTemplate"))
          new LoadShapeTask(templateId).execute(new String[]{""});
        else
          openCreateActivity();
      }
    });

    gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // Consumes long presses, so they do nothing and do not fall through to a click.
        return true;
      }
    });
    // The root view must be focusable and hold focus to receive key events through the listener
    // below.
    view.setFocusableInTouchMode(true);
    view.requestFocus();
    view.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The back key is consumed only while panelLayout is visible; returning false otherwise
        // lets the activity handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          if (panelLayout.getVisibility() == View.VISIBLE) {
            panelLayout.startAnimation(hideAnim);
            panelLayout.setVisibility(View.GONE);
            return true;
          }
        }
        return false;
      }
    });
    return view;
  }

  public class LoadTemplatesTask extends AsyncTask<String, Void, ArrayList> {

    @Override
    protected void onPreExecute() {
      loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected ArrayList doInBackground(String... params) {
      // A new list, shadowing the outer field, which the grid's adapter and the click handler keep
      // using until onPostExecute swaps this one in on the UI thread. An unknown categoryName, or
      // a NullPointerException swallowed below, leaves it empty. User templates load in
      // descending order and frame categories in ascending order.
      ArrayList templates = new ArrayList();
      try {
        StoryMakerDatabase db = StoryMakerDatabase.getInstance(getActivity());
        if (categoryName.equals("userTemplate"))
          templates = db.getTemplatesByTypeDesc("USER");
        else if (categoryName.equals("oneFrame"))
          templates = db.getTemplatesByTypeAsc("ONEFRAME");
        else if (categoryName.equals("twoFrame"))
          templates = db.getTemplatesByTypeAsc("TWOFRAME");
        else if (categoryName.equals("threeFrame"))
          templates = db.getTemplatesByTypeAsc("THREEFRAME");
        Log.e("size is1", templates.size() + "");
        db.close();
      } catch (NullPointerException e) {

      }

      return templates;
    }

    @Override
    protected void onPostExecute(ArrayList result) {
      loadingBar.setVisibility(View.GONE);
      // The field is swapped only here, on the UI thread. An empty result sets no adapter, so the
      // grid keeps the adapter it had.
      templates = result;
      if (templates.size() != 0) {
        adapter = new ThumbnailAdapter(getActivity(), templates,
                (int) columnWidth, "show_lock", prefs, categoryName);
        gridView.setAdapter(adapter);
      }
      // The hint applies only to user templates, with the gallery's thresholds: 0 shows the empty
      // message, 1 to 4 the few-templates message, and 5 or more hide a visible hint.
      if (categoryName.equals("userTemplate")) {
        if (templates.size() == 0) {
          emptyText.setText(getActivity().getResources().getString(Strings.empty_templates_message));
          emptyLayout.setVisibility(View.VISIBLE);
          emptyLayout.startAnimation(showAnim);
        } else if (templates.size() <= 4) {
          emptyText.setText(getActivity().getResources().getString(Strings.few_templates_message));
          emptyLayout.setVisibility(View.VISIBLE);
          emptyLayout.startAnimation(showAnim);
        } else if (emptyLayout.getVisibility() == View.VISIBLE) {
          emptyLayout.startAnimation(hideAnim);
          emptyLayout.setVisibility(View.GONE);
        }
      }
    }
  }

  public class LoadShapeTask extends AsyncTask<String, Void, String> {
    /**
     * The task's own copy of the tapped id, shadowing the fragment's field, so the count is for
     * the template tapped when the task was made.
     */
    int templateId;
    private ProgressDialog progressDialog;

    public LoadShapeTask(int id) { templateId = id; }

    @Override
    protected void onPreExecute() {
      progressDialog = new ProgressDialog(getActivity());
      progressDialog.setMessage(getActivity().getResources().getString(Strings.loading_message));
      // The dialog cannot be dismissed by back or an outside touch while the count runs.
      progressDialog.setCancelable(false);
      progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
      StoryMakerDatabase db = StoryMakerDatabase.getInstance(getActivity());
      // The template's SHAPE component count is sent as the picker's "max" extra; for example, a
      // template with 3 shapes sends max 3.
      maxImages = db.countComponents(templateId, "SHAPE");
      db.close();

      return "yes";
    }

    @Override
    protected void onPostExecute(String result) {
      progressDialog.dismiss();
      // A count of 0 ends here: the progress dialog closes and nothing opens.
      if (maxImages != 0) {
        if (PermissionHelper.isGranted(getActivity(), PermissionHelper.PermissionType.IMAGE)) {
          Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
          intent.putExtra("max", maxImages);
          intent.putExtra("handleButton", "yes");
          intent.putExtra("categoryName", categoryName);
          intent.putExtra("template_id", templateId);
          intent.putExtra("ratio", "9:16");
          intent.putExtra("positionTemp", position);
          startActivity(intent);
        } else if (PermissionHelper.shouldShowRationale(getActivity(), PermissionHelper.PermissionType.IMAGE)) {
          PermissionHelper.showPermissionDialog(hostActivity, TemplateFragment.this.getString(Strings.permission_message), permissionRequested, PermissionHelper.PermissionType.IMAGE, permissionLauncher);
          permissionRequested = true;
        } else {
          PermissionHelper.requestPermission(permissionLauncher, PermissionHelper.PermissionType.IMAGE);
        }
      }

    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the shared fonts when the view is destroyed; onCreateView fetches the typeface
    // again.
    FontUtils.release();

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent dataImagePicker) {
    super.onActivityResult(requestCode, resultCode, dataImagePicker);
  }

  @Override
  public void setMenuVisibility(final boolean visible) {
    super.setMenuVisibility(visible);
  }

}
