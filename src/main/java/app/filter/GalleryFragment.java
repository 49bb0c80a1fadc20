/*
 * Lists the pictures in the "Story Maker" folder as a two-column grid and lets the user share or
 * delete one. onCreateView measures the column width, starts a LoadImagesTask that fills imageUris
 * off the main thread, and wires the click, long-click and delete handlers. The adapter, sharing
 * and deleting all read the shared imageUris list, and sharing and deleting also read
 * selectedIndex, so the index must be set before shareImage, the delete dialog or the delete
 * callback runs. A delete goes through MediaHelper and shrinks the list only in
 * deleteCallback.onSuccess, which also updates the empty or few-items hint. When the page becomes
 * visible with the "isChangedPic" preference set, the list is cleared and reloaded.
 */
package app.filter;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.media.DeviceUtils;
import app.media.ImageUtils;
import app.media.MediaHelper;
import app.resources.AnimRes;
import app.resources.AppErrorLogger;
import app.resources.DrawableIds;
import app.resources.FontUtils;
import app.resources.Ids;
import app.resources.Layouts;
import app.resources.Plurals;
import app.resources.Strings;

import com.bumptech.glide.Glide;
import com.torrolin.storymaker.ShareActivity;
import com.torrolin.storymaker.StoryMakerApplication;

import callback.DeleteCallback;
import callbacks.ActivityCallbacks;

import java.util.ArrayList;
import java.util.List;

/*********************** This fragment is for Gallery of application ****************************/
public class GalleryFragment extends Fragment implements ActivityCallbacks{
  GridView gridView;
  SharedPreferences prefs;
  private Typeface typeface;
  private Animation showAnim, hideAnim;
  /**
   * Pixel width of one grid column, set in onCreateView and used by the adapter to size each
   * thumbnail.
   */
  float columnWidth;
  RelativeLayout emptyLayout;
  TextView emptyText;
  LoadImagesTask loadTask;
  /**
   * Raw list of image Uris in display order. The load task replaces the whole list,
   * setUserVisibleHint clears it, and a successful delete removes one entry.
   */
  private List imageUris = new ArrayList();
  private GalleryAdapter adapter;
  SharedPreferences.Editor prefsEditor;
  private StoryMakerApplication app;
  private DeleteCallback deleteCallback;
  /**
   * Index into imageUris of the item last tapped or chosen in the menu. It is read by shareImage,
   * the delete button and deleteCallback.onSuccess.
   */
  private int selectedIndex;
  ProgressBar loadingBar = null;
  /**
   * Passed to MediaHelper as the accepted file extensions, with both letter cases listed.
   */
  String[] imageExtensions = {"jpg", "png", "jpeg", "JPG", "PNG", "JPEG"};

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(Layouts.fragment_gallery, container, false);
    // app stays null when the application is not a StoryMakerApplication; clicks then call
    // shareImage directly instead of going through showInterstitial.
    if(getActivity()!=null && getActivity().getApplication() instanceof StoryMakerApplication)
      app = (StoryMakerApplication)getActivity().getApplication();
    typeface = FontUtils.getBodyTypeface(getActivity());
    showAnim = AnimationUtils.loadAnimation(
            getActivity(),
            AnimRes.show
    );
    hideAnim = AnimationUtils.loadAnimation(
            getActivity(),
            AnimRes.hide
    );
    prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    final DisplayMetrics displayMetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    // Two columns share the screen width minus 15 dp of spacing. On a 1080-pixel-wide screen where
    // 15 dp is 45 pixels, each column is about 517 pixels wide.
    columnWidth = (displayMetrics.widthPixels - DeviceUtils.dpToPx(getActivity(), 15)) / 2;
    gridView = view.findViewById(Ids.grid_view);
    loadingBar=view.findViewById(Ids.progress_bar);
    // Hidden here; LoadImagesTask shows it while loading and hides it again in onPostExecute.
    loadingBar.setVisibility(View.GONE);
    emptyLayout = view.findViewById(Ids.empty_layout);
    emptyText = view.findViewById(Ids.empty_text);
    emptyText.setTypeface(typeface);
    loadTask = new LoadImagesTask();
    // The string argument is not read by doInBackground.
    loadTask.execute("");
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Set before showInterstitial because shareImage, the ActivityCallbacks method, reads
        // selectedIndex, and showInterstitial receives this fragment as its callbacks.
        selectedIndex = position;
        if (app != null) {
          app.storyMaker.showInterstitial(getActivity(), GalleryFragment.this);
        } else {
          shareImage();
        }
      }
    });

    gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        showItemMenu(position, view);
        // Returning true consumes the long press, so the grid does not also deliver an item click
        // for it.
        return true;
      }
    });
    // Runs after MediaHelper reports that the picture at selectedIndex was deleted, and also from
    // onActivityResult.
    deleteCallback = new DeleteCallback() {
      @Override
      public void onSuccess() {
        // imageUris is raw, so get returns an Object and this calls remove(Object). That drops the
        // first entry equal to that Uri rather than removing by index.
        imageUris.remove(imageUris.get(selectedIndex));
        adapter.notifyDataSetChanged();
        // Hint rules: 0 items show the empty-gallery message, 1 to 4 show the few-images message,
        // and 5 or more hide the hint if it is showing. For example, deleting down from 5 items to
        // 4 brings the hint back.
        if(imageUris.size()==0){
          emptyText.setText(getActivity().getResources().getString(Strings.empty_gallery_message));
          emptyLayout.setVisibility(View.VISIBLE);
          emptyLayout.startAnimation(showAnim);
        }
        else if(imageUris.size() <= 4){
          emptyText.setText(getActivity().getResources().getString(Strings.few_images_message));
          emptyLayout.setVisibility(View.VISIBLE);
          emptyLayout.startAnimation(showAnim);
        }else if(emptyLayout.getVisibility() == View.VISIBLE){
          emptyLayout.startAnimation(hideAnim);
          emptyLayout.setVisibility(View.GONE);
        }
      }

      @Override
      public void onFailure(String message) {
        // The message argument is not shown; the toast always uses the fixed delete_failed text.
        Toast.makeText(getActivity(), getResources().getString(Strings.delete_failed), Toast.LENGTH_SHORT).show();
      }
    };
    return view;
  }

  class GalleryAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;

    public GalleryAdapter(final Context context) {
      this.context = context;

      inflater = (LayoutInflater) context
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
      return imageUris.size();
    }

    @Override
    public Object getItem(int position) {
      // Returns the position itself as the item, not the Uri; the fragment reads Uris from
      // imageUris directly.
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      View view;
      // A new row is inflated and tagged with its holder only when there is no recycled view to
      // reuse.
      if (convertView == null) {
        holder = new ViewHolder();

        view = inflater.inflate(Layouts.item_gallery_image, null);
        holder.thumbnail = view.findViewById(Ids.thumbnail);
        view.setTag(holder);
      } else {
        view = convertView;
        holder = (ViewHolder) convertView.getTag();
      }
      int imageWidth = 0, imageHeight = 0;
      // Reads the picture's width and height, with its EXIF orientation taken into account, to
      // size the cell before Glide loads the image. A null result leaves the size the inflated or
      // recycled view already had.
      int [] dims= ImageUtils.getImageDimensionsWithExif(getActivity(),  (Uri)imageUris.get(position), new AppErrorLogger());
      if (dims != null) {
        imageWidth = dims[0] ;
        imageHeight = dims[1] ;
        // The cell keeps the picture's aspect ratio at column width. A 1080 by 1920 picture gives
        // a ratio of about 1.78, so a 517-pixel column gets a cell about 919 pixels tall.
        float ratio = (float) (imageHeight) / imageWidth;
        holder.thumbnail.getLayoutParams().width = (int) columnWidth;
        holder.thumbnail.getLayoutParams().height = (int) (columnWidth * ratio);
      }
      // The thumbnail's view id is replaced by its list position.
      holder.thumbnail.setId(position);
      // The placeholder drawable shows while loading and also when loading fails.
      Glide.with(context).load((Uri) imageUris.get(position))
              .placeholder(DrawableIds.placeholder)
              .error(DrawableIds.placeholder)
              .into(holder.thumbnail);
      return view;
    }

    class ViewHolder {
      ImageView thumbnail;
    }
  }

  public class LoadImagesTask extends AsyncTask<String, Void, String> {

    @Override
    protected void onPreExecute() {
      if(loadingBar!=null) {
        loadingBar.setVisibility(View.VISIBLE);
      }
    }

    @Override
    protected String doInBackground(String... params) {
      try {
        // Only this folder's images, newest first. On an exception imageUris keeps its previous
        // value, which is empty before the first successful load.
        imageUris = MediaHelper.getAllImageUrisFromFolder(getActivity(), "Story Maker", imageExtensions, MediaHelper.SortOrder.DATE_DESC,new AppErrorLogger());
      } catch (Exception e) {
        e.printStackTrace();
      }

      // The return value is not used by onPostExecute.
      return "yes";
    }

    @Override
    protected void onPostExecute(String result) {
      // Any failure here is caught and printed, and the empty hint is then not updated.
      try {
        if(loadingBar!=null)
          loadingBar.setVisibility(View.GONE);
        // A fresh adapter is built on each load. It reads the imageUris field on every call, so it
        // shows whatever list that field currently holds.
        adapter = new GalleryAdapter(getActivity());
        gridView.setAdapter(adapter);
        if(imageUris.size()==0){
          emptyText.setText(getActivity().getResources().getString(Strings.empty_gallery_message));
          emptyLayout.setVisibility(View.VISIBLE);
          emptyLayout.startAnimation(showAnim);
        }
        else if(imageUris.size() <= 4){
          emptyText.setText(getActivity().getResources().getString(Strings.few_images_message));
          emptyLayout.setVisibility(View.VISIBLE);
          emptyLayout.startAnimation(showAnim);
        }else if(emptyLayout.getVisibility() == View.VISIBLE){
          emptyLayout.startAnimation(hideAnim);
          emptyLayout.setVisibility(View.GONE);
        }
      }catch (Exception | Error e){
        e.printStackTrace();
      }
    }
  }

  private void showItemMenu(final int position, View v){
    final Dialog dialog = new Dialog(getActivity());
    // Window features must be requested before setContentView adds content, so this call has to
    // stay ahead of it.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(Layouts.dialog_item_menu);
    TextView tvShare = dialog.findViewById(Ids.share_item);
    tvShare.setTypeface(typeface);
    tvShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectedIndex = position;
        if (app != null)
          app.storyMaker.showInterstitial(getActivity(), GalleryFragment.this);
        else
          shareImage();
        dialog.dismiss();
      }
    });
    TextView tvDelete = dialog.findViewById(Ids.delete_item);
    tvDelete.setTypeface(typeface);
    tvDelete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectedIndex = position;
        // The index is stored first because the confirm button in showDeleteDialog reads
        // selectedIndex, not this position.
        showDeleteDialog();
        dialog.dismiss();
      }
    });
    TextView tvCancel = dialog.findViewById(Ids.cancel_item);
    tvCancel.setTypeface(typeface);
    tvCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.getWindow().getAttributes().windowAnimations = Plurals.dialog_animation; // animation
    dialog.show();
  }

  /**
   * Opens ShareActivity for the picture at selectedIndex, with the "from" extra set to "Gallery".
   * It is called directly on a tap when app is null; otherwise this fragment is handed to
   * showInterstitial as its callbacks.
   */
  @Override
  public void shareImage() {
    Intent intent = new Intent(getActivity(), ShareActivity.class);
    intent.setData((Uri)imageUris.get(selectedIndex));
    intent.putExtra("from", "Gallery");
    startActivity(intent);
  }

  private void showDeleteDialog() {
    // The layout supplies the title, message and both buttons. The window background is made
    // transparent below, so only the layout's own background shows.
    final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCancelable(true);
    dialog.setContentView(Layouts.dialog_delete);
    TextView titleTv = dialog.findViewById(Ids.dialog_title);
    titleTv.setText(getResources().getString(Strings.delete_title));
    TextView messageTv = dialog.findViewById(Ids.dialog_message);
    messageTv.setText(getResources().getString(Strings.delete_message));
    Button btnCancel = dialog.findViewById(Ids.btn_cancel);
    btnCancel.setText(getResources().getString(Strings.cancel));
    btnCancel.setTypeface(typeface);
    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.cancel();
      }
    });
    Button btnDelete = dialog.findViewById(Ids.btn_delete);
    btnDelete.setText(getResources().getString(Strings.delete));
    btnDelete.setTypeface(typeface);
    btnDelete.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Removal from imageUris happens later, in deleteCallback. The dialog closes at once
        // whatever the outcome, and a failure shows a toast.
        MediaHelper.deleteMedia(getActivity(),(Uri)imageUris.get(selectedIndex), deleteCallback, new AppErrorLogger());
        dialog.dismiss();
      }
    });

    if (dialog.getWindow() != null) {
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.getWindow().getAttributes().windowAnimations = Plurals.dialog_animation; // animation
    }
    dialog.show();
  }

  /**
   * The system's delete confirmation (request 1234), handed on by TabMainActivity when the user
   * allowed it: the picture is gone.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the request code is checked: resultCode and data are not read. The entry at
    // selectedIndex is then removed just as after a direct delete.
    if (requestCode == 1234) {
      deleteCallback.onSuccess();
    }
  }

  @Override
  public void onDestroy(){
    super.onDestroy();

    try {
      // the disk cache has to be cleared off the main thread, the memory cache on it. The thread
      // keeps the activity, as the fragment may be detached by the time it runs.
      final Context context = getActivity();
      Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            Glide.get(context).clearDiskCache();
            Thread.sleep(100);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      });
      thread.start();
      Glide.get(getActivity()).clearMemory();
    } catch (Error | Exception e) {
      e.printStackTrace();
    }
    // This call sits outside the try, so fonts are released even if clearing the caches threw.
    FontUtils.release();

  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    try {
      // Reloads only when "isChangedPic" is set. If anything throws before the commit, for example
      // the fragment not yet attached, the flag stays true and the reload is retried the next
      // time the page becomes visible.
      if (isVisibleToUser) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefsEditor = prefs.edit();
        if (prefs.getBoolean("isChangedPic", false)) {
          if (loadTask != null) {
            // cancel(true) may interrupt a running load, and a cancelled AsyncTask skips
            // onPostExecute, so only the new task below fills the grid.
            loadTask.cancel(true);
            loadTask = null;
          }
          imageUris.clear();
          // The grid is told at once, so it draws no cell of the emptied list.
          if (adapter != null)
            adapter.notifyDataSetChanged();
          loadTask = new LoadImagesTask();
          loadTask.execute("");
          // commit writes synchronously, so the flag is cleared before this method returns.
          prefsEditor.putBoolean("isChangedPic", false);
          prefsEditor.commit();
        }
      }
    } catch (Exception | Error e) {
      e.printStackTrace();
    }
  }

}
