/*
 * Lets the user pick images in two steps: a background task groups png and jpeg images by folder
 * and fills an album list, tapping an album swaps that list for a grid of its images, and tapping
 * an image records it in the hosting activity. The hosting activity must be both the picker
 * activity and a PickerHost, since it is cast to both. The adapters and the activity sit in static
 * fields, so every instance of this fragment shares them. With a maximum count of one, a tap adds
 * the image and confirms at once; otherwise taps toggle the selection.
 */
package app.filter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.resources.AppErrorLogger;
import app.resources.Ids;
import app.resources.Layouts;

import adapters.CategoryAdapter;
import adapters.ImageInfoAdapter;
import app.media.MediaHelper;
import app.model.PickerHost;

import com.torrolin.storymaker.ImagePickerActivity;

import java.util.HashMap;
import java.util.List;

public class ImagePickerFragment extends Fragment {
    /**
     * Set only when the background load finds at least one album, and the album tap handler reads
     * it.
     */
    public static CategoryAdapter albumAdapter;

    public static ImagePickerActivity pickerActivity;
    ListView albumList;

    public static ImageInfoAdapter imageAdapter;
    GridView imageGrid;
    ProgressBar progressBar;
    /**
     * Assigned by either onAttach overload and read by the background load, which starts before
     * onCreateView returns.
     */
    Context context;

    PickerHost host;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.K, container, false);

        imageGrid = view.findViewById(Ids.b2);
        albumList = view.findViewById(Ids.O1);
        progressBar = view.findViewById(Ids.W4);

        // onPreExecute runs right away on this thread, which is why the progress bar has to be
        // found above; the background work reads only context.
        new ImageLoadTask().execute("");

        pickerActivity = (ImagePickerActivity) getActivity();
        host = (PickerHost) getActivity();

        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each album item is the list of image entries for one folder, and it is handed
                // straight to a new grid adapter.
                List albumData = (List) albumAdapter.getItem(position);

                imageAdapter = new ImageInfoAdapter(getActivity(), albumData);
                imageGrid.setAdapter(imageAdapter);

                imageGrid.setVisibility(View.VISIBLE);
                albumList.setVisibility(View.GONE);

            }
        });

        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri = (Uri) imageAdapter.getItem(position);

                // Single-pick mode: one tap both records the URI and confirms, so nothing is
                // toggled or redrawn.
                if(ImagePickerActivity.maxCount==1){
                    pickerActivity.addUri(uri);
                    host.onSelectionConfirmed();
                }
                else{
                    // Multi-pick mode toggles the URI: a chosen one is removed, otherwise it is
                    // added, and the grid is then redrawn so its cells reflect the new state.
                    if (!pickerActivity.containsUri(uri)) {
                        pickerActivity.addUri(uri);
                        imageAdapter.getItem(position);
                    } else
                        pickerActivity.removeUri(uri);
                    imageAdapter.notifyDataSetChanged();
                }


            }

        });

        return view;
    }

    public class ImageLoadTask extends AsyncTask<String, Void, String> {
        /**
         * Filled off the UI thread and read in showAlbums; its key and value types are whatever
         * the media helper returns.
         */
        HashMap albums = new HashMap();

        /**
         * The argument and the returned string go unused; returning only marks completion so
         * onPostExecute runs.
         */
        protected String doInBackground(String... urls) {
            albums = MediaHelper.getImagesUrisGroupByFolder(context,
                    new String[]{"png", "PNG", "jpg", "JPG", "jpeg", "JPEG"},
                    MediaHelper.SortOrder.DATE_DESC, new AppErrorLogger());
            return "yes";
        }

        protected void onPostExecute(String result) {
            showAlbums(result);
        }

        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);

        }

        private void showAlbums(String result) {
            progressBar.setVisibility(View.GONE);
            // With no matching images the list gets no adapter and stays empty, but the spinner is
            // still hidden.
            if (albums.size() != 0) {
                albumAdapter = new CategoryAdapter(getActivity(), albums);
                albumList.setAdapter(albumAdapter);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void showAlbumList() {
        imageGrid.setVisibility(View.GONE);
        albumList.setVisibility(View.VISIBLE);
    }

    /**
     * Older platform overload; having both means context is set whichever one the system calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    /**
     * Infers grid visibility from the album list: true exactly when the list is GONE, which the
     * album tap sets.
     */
    public boolean isImageGridVisible() {
        return View.GONE == albumList.getVisibility();
    }

}
