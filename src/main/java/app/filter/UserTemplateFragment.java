/*
 * Lists saved templates in a two-column grid and sends the chosen one to CreatePictureActivity.
 * TemplateLoadTask reads the rows off the UI thread, then swaps its list into templates and builds
 * a new grid adapter over it; the tap and long-press handlers index that same list. The options
 * dialog can delete a template with its database row and image files, after which the grid
 * reloads. Another screen can ask for a reload by setting the isChangedTemp preference, which is
 * checked whenever the page becomes visible.
 */
package app.filter;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.AnimRes;
import app.resources.FontUtils;
import app.resources.Ids;
import app.resources.Layouts;
import app.resources.Plurals;
import app.resources.Strings;

import adapters.ThumbnailAdapter;
import app.media.DeviceUtils;
import app.model.TemplateInfo;

import com.torrolin.storymaker.CreatePictureActivity;
import com.torrolin.storymaker.StoryMakerDatabase;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the stored templates for the category passed in the "categoryName" argument. A tap opens
 * CreatePictureActivity directly, and a long press offers create, delete or cancel.
 */
public class UserTemplateFragment extends Fragment {

    /**
     * Rebuilt on every load, so it always wraps the current templates list.
     */
    private ThumbnailAdapter templateAdapter;
    private Animation slideInAnimation,slideOutAnimation;
    /**
     * Raw list of TemplateInfo, replaced by each finished load and cleared by a forced reload, so
     * a position is valid only against the adapter built with it.
     */
    private ArrayList templates = new ArrayList();
    RelativeLayout emptyLayout,overlayLayout;
    LinearLayout footerLayout;
    private GridView gridView;
    TextView messageView;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    String categoryName;
    Typeface typeface;
    /**
     * Set by a tap or long press just before the intent or dialog that sends it.
     */
    int templateId;
    float itemWidth;
    float itemHeight;
    ProgressBar progressBar = null;
    ArrayList selectedUris=new ArrayList();
    TemplateLoadTask loadTask;
    /**
     * Position of the last tap, sent as positionTemp by openCreatePicture.
     */
    private int selectedPosition=0;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
        final View view=inflater.inflate(Layouts.fragment_templates, container, false);
        // A missing categoryName does not fail here; the load task's equals call throws and its
        // catch returns an empty list.
        categoryName=getArguments().getString("categoryName");

        // Handed to every ThumbnailAdapter built by the load task.
        preferences= PreferenceManager.getDefaultSharedPreferences(getActivity());

        // defining width & height of view. View divides width into 2 part
        DisplayMetrics metrics=new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Two columns share the screen width less 15dp. For example, a 1080 px wide screen at
        // density 3 loses 45 px, giving about 517 px per item.
        itemWidth=(metrics.widthPixels-DeviceUtils.dpToPx(getActivity(),15.0F))/2;
        itemHeight=metrics.heightPixels/2;

        gridView = view.findViewById(Ids.grid_view);
        progressBar=view.findViewById(Ids.progress_bar);
        // Kept hidden until onPreExecute shows it for a load.
        progressBar.setVisibility(View.GONE);
        emptyLayout=view.findViewById(Ids.empty_layout);
        overlayLayout=view.findViewById(Ids.panel_layout);
        messageView=view.findViewById(Ids.empty_text);
        footerLayout=view.findViewById(Ids.bottom_bar);

        // One animation pair serves both the status panel and the overlay.
        slideInAnimation= AnimationUtils.loadAnimation(getActivity(), AnimRes.show);
        slideOutAnimation= AnimationUtils.loadAnimation(getActivity(), AnimRes.hide);

        // Kept in a field so the options dialog can reuse it.
        typeface= FontUtils.getBodyTypeface(getActivity());
        TextView textView = view.findViewById(Ids.head_text);
        messageView.setTypeface(typeface);
        textView.setTypeface(typeface);
        TextView textBottomView = view.findViewById(Ids.ok_text);
        textBottomView.setTypeface(typeface);

        // The grid has no adapter until the first load ends, so taps are only possible after a
        // load.
        loadTask=new TemplateLoadTask();
        // AsyncTask runs doInBackground on a worker thread and the pre and post steps on the UI
        // thread.
        loadTask.execute("");


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                Log.i("Grid", "Template Item CLicked : ");
                // The position indexes templates, which is the same list the current adapter was
                // built from.
                TemplateInfo template = (TemplateInfo) templates.get(position);
                templateId=template.getTemplateId();
                selectedPosition=position;
                // templateId and selectedPosition are set first because openCreatePicture reads
                // them from the fields.
                openCreatePicture();

            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                TemplateInfo template = (TemplateInfo) templates.get(position);
                // Set before the dialog opens, so its create action sends this template's id.
                templateId=template.getTemplateId();
                showOptionsDialog(position);
                // Returning true consumes the press, so no tap follows it.
                return true;
            }
        });

        // The root view must hold focus in touch mode, or it never receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Back is consumed only to slide the overlay away. Otherwise it returns false so the
            // activity handles back as usual.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if(overlayLayout.getVisibility()==View.VISIBLE){
                        overlayLayout.startAnimation(slideOutAnimation);
                        // Once hidden, the next back press is left to the activity.
                        overlayLayout.setVisibility(View.GONE);
                        return true;
                    }
                }
                return false;
            }
        });

        return view;
    }

    /**
     * Treats the Uri path as a file path and returns false if no file is there. The media scan
     * broadcast goes out even when delete fails, so the gallery re-checks the file.
     */
    private boolean deleteFile(Uri uri) {
        // uri.getPath drops the scheme, so a file URI and a plain path both become a file path.
        File file = new File(uri.getPath());
        if (file.exists()) {
            boolean isDeleted = file.delete();
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return isDeleted;
        }
        return false;
    }

    private void showOptionsDialog(final int position){
        // The button listeners keep position, while create reads templateId from the field when it
        // is tapped.
        final Dialog dialog = new Dialog(getActivity());
        // requestFeature has to run before setContentView, or the platform throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(Layouts.I);

        TextView tvCreateImage = dialog.findViewById(Ids.M4);
        tvCreateImage.setTypeface(typeface);
        tvCreateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), CreatePictureActivity.class);
                intent.putParcelableArrayListExtra("arrayListUri", selectedUris);
                intent.putExtra("categoryName", categoryName);
                intent.putExtra("template_id", templateId);
                // The ratio is always 9:16 for saved templates.
                intent.putExtra("ratio","9:16");
                intent.putExtra("positionTemp",position);

                // Started from the activity, so the result arrives in the activity's
                // onActivityResult, not in this fragment.
                getActivity().startActivityForResult(intent, 1124);
                dialog.dismiss();


            }
        });
        TextView tvDelete = dialog.findViewById(Ids.B0);
        tvDelete.setTypeface(typeface);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up again by position when tapped, in whatever list templates holds then.
                TemplateInfo template = (TemplateInfo) templates.get(position);
                StoryMakerDatabase db= StoryMakerDatabase.getInstance(getActivity());
                // The image paths are read while the template row still exists, before
                // deleteTemplate removes it.
                ArrayList imgPaths=db.getShapeImagePaths(template.getTemplateId());

                // Files are removed and the grid reloaded only when this is true; otherwise only a
                // message shows.
                boolean isDeleted=db.deleteTemplate(template.getTemplateId());
                // The database is closed once the row is gone, before any file is touched.
                db.close();
                if(isDeleted){
                    // The grid reloads whether or not the thumbnail file was there to delete.
                    deleteFile(Uri.parse(template.getThumbUri()));

                    // The old adapter is notified first, then a new load replaces it with one over
                    // a fresh list.
                    templateAdapter.notifyDataSetChanged();
                    loadTask = new TemplateLoadTask();
                    loadTask.execute("");
                    // Each stored shape image path is deleted the same way as the thumbnail; a
                    // missing file is skipped.
                    for(int i=0;i<imgPaths.size();i++){
                     String path=(String)imgPaths.get(i);
                        deleteFile(Uri.parse(path));
                    }

                    // Called on the literal, so a null background type simply fails the test and
                    // no background file is deleted.
                    if("USER_IMAGE".equals(template.getBgType())){
                        deleteFile(Uri.parse(template.getResAddress()));
                    }
                }
                else{
                    Toast.makeText(getActivity(),getActivity().getResources().getString(Strings.G), Toast.LENGTH_SHORT).show();
                }

                // The dialog closes on both outcomes.
                dialog.dismiss();
            }
        });
        TextView tvCancel = dialog.findViewById(Ids.f0);
        tvCancel.setTypeface(typeface);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The window animation has to be set before show to take effect.
        dialog.getWindow().getAttributes().windowAnimations = Plurals.dialog_animation;

        dialog.show();

    }

    /**
     * Sends the same extras as the dialog's create action, but takes the position from the last
     * tap.
     */
    private void openCreatePicture(){
        Intent intent = new Intent(getActivity(), CreatePictureActivity.class);
        intent.putParcelableArrayListExtra("arrayListUri", selectedUris);
        intent.putExtra("categoryName", categoryName);
        intent.putExtra("template_id", templateId);
        intent.putExtra("ratio","9:16");
        intent.putExtra("positionTemp",selectedPosition);
        getActivity().startActivityForResult(intent, 1124);
    }
    /**
     * Reloads templates from the database. Only the "userTemplate" category loads any rows, so
     * every other category ends with an empty list.
     */
    public class TemplateLoadTask extends AsyncTask<String, Void, ArrayList> {

        protected ArrayList doInBackground(String... urls) {
            // A new list, shadowing the outer field, which the grid's adapter and the click
            // handlers keep using until onPostExecute swaps this one in on the UI thread.
            ArrayList templates = new ArrayList();
            try {
                // A new database handle per load, closed again before the list is returned.
                final StoryMakerDatabase db=StoryMakerDatabase.getInstance(getActivity());
                if(categoryName.equals("userTemplate")){
                    // This replaces the list reference, and an existing adapter keeps the old
                    // list. That is why onPostExecute builds a new adapter instead of notifying
                    // the old one.
                    templates=db.getTemplatesByTypeDesc("USER");
                }
                Log.e("size is1",templates.size()+"");


                db.close();
            } catch (NullPointerException e) {

            }

            // After a NullPointerException the list is returned as far as it got: empty, or the
            // loaded rows if the exception came after the query.
            return templates;
        }


        protected void onPreExecute() {
            // The check matters when setUserVisibleHint starts a load before onCreateView has
            // found the views.
            if(progressBar!=null)
                progressBar.setVisibility(View.VISIBLE);
        }


        protected void onPostExecute(ArrayList result) {
            if(progressBar!=null)
                progressBar.setVisibility(View.GONE);
            // From here the click handlers index the new list, the same object the new adapter
            // shows.
            templates = result;
            try{
                // A new adapter is made on every load, so with zero templates the grid empties.
                templateAdapter = new ThumbnailAdapter(getActivity(), templates, (int) itemWidth, "show_lock", preferences,categoryName);
                gridView.setAdapter(templateAdapter);

                // The status panel is driven only for the userTemplate category; other categories
                // leave it as it is.
                if(categoryName.equals("userTemplate")){

                    // With 0 templates one message shows, with 1 to 4 another shows, and with 5 or
                    // more the panel slides out if it was visible.
                    if(templates.size()==0){
                        messageView.setText(getActivity().getResources().getString(Strings.empty_templates_message));
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyLayout.startAnimation(slideInAnimation);
                    } else if (templates.size()<=4) {
                        messageView.setText(getActivity().getResources().getString(Strings.few_templates_message));
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyLayout.startAnimation(slideInAnimation);
                    }else{
                       // The slide-out plays only while the panel is showing, so repeated loads
                       // with many templates do not animate again.
                       if(emptyLayout.getVisibility()==View.VISIBLE){

                           emptyLayout.startAnimation(slideOutAnimation);
                           emptyLayout.setVisibility(View.GONE);
                       }
                    }

                }
        }catch(Exception e){
            // Anything thrown here, for instance when getActivity() returns null after the
            // fragment is detached, is printed and the remaining view updates are skipped.
            e.printStackTrace();

        }


        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only when another screen has set "isChangedTemp". The flag is reset right after
        // the new task starts, and commit writes it synchronously.
        if(isVisibleToUser){

            try{
                // This hint can arrive before the fragment is attached, when getActivity() is
                // null. The catch keeps that from escaping.
                preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                preferencesEditor=preferences.edit();
                boolean isChanged=preferences.getBoolean("isChangedTemp", false);
                if(isChanged){
                    if(loadTask!=null){
                        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the
                        // old task cannot overwrite the views.
                        loadTask.cancel(true);
                        loadTask=null;
                    }

                    // This empties the very list the current adapter shows, since onPostExecute
                    // gave the same object to both.
                    templates.clear();
                    // The grid is told at once, so it draws no row of the emptied list.
                    if(templateAdapter!=null)
                        templateAdapter.notifyDataSetChanged();
                    loadTask=new TemplateLoadTask();
                    loadTask.execute("");
                    // An exception before this point leaves isChangedTemp true, so the next
                    // visible hint tries the reload again.
                    preferencesEditor.putBoolean("isChangedTemp",false);
                    preferencesEditor.commit();
                }
            }catch(Exception e){
                e.printStackTrace();
            }catch(Error e){
                // Errors are caught as well as exceptions; either is only printed.
                e.printStackTrace();
            }


        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The typeface cache is dropped with the view, and onCreateView loads it again.
        FontUtils.release();
    }
}
