/*
 * Lets the user pick one or more images through an album browser fragment, then opens
 * CreatePictureActivity with the chosen Uris and the template details it was started with. The
 * extras read in onCreate decide the mode. With a maximum of one image, the selection strip is
 * hidden and a confirmed pick launches straight away. Otherwise addUri and removeUri keep a
 * horizontal strip, an empty hint and a count in step with the selectedUris list, and the done
 * button checks the count before launching. A banner ad follows the activity lifecycle and is
 * dropped once a purchase is seen.
 */
package com.torrolin.storymaker;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.BannerAd;
import app.filter.ImagePickerFragment;
import app.media.DeviceUtils;
import app.model.PickerHost;
import app.resources.FontUtils;
import app.resources.Ids;
import app.resources.Layouts;
import app.resources.Strings;

import adapters.ImagePickerAdapter;
import adapters.SpacingDecoration;

import java.util.ArrayList;

public class ImagePickerActivity extends AppCompatActivity implements PickerHost {

    private RecyclerView recyclerView;
    private ImagePickerAdapter adapter;
    /**
     * Selected image Uris in the order picked; this same list is bound to the strip adapter and
     * sent as the arrayListUri extra.
     */
    ArrayList<Uri> selectedUris;
    /**
     * Taken from the handleButton extra; the value "yes" makes the done button demand exactly
     * maxCount images, and any other value accepts one or more.
     */
    String handleButtonMode;

    /**
     * Static, so one value is shared by every instance, and each onCreate overwrites it from the
     * max extra.
     */
    public static int maxCount = 1;

    /**
     * emptyText, countText, recyclerView and adapter are assigned only when maxCount is not 1; in
     * single-image mode they stay null, which is why addUri skips every view update then.
     */
    private TextView emptyText;
    private TextView countText;
    SharedPreferences mySettings;
    int positionTemp;
    String categoryName, ratio;
    int templateId;

    private ImagePickerFragment bottomFragment;
    private BannerAd adController;
    /**
     * Lets onSelectionConfirmed start the editor once per visit; launching clears it and onResume
     * sets it again.
     */
    boolean canLaunch = true;
    private StoryMakerApplication app = null;

    /**
     * Ignores repeated confirmations until the activity resumes, so several quick confirmations
     * open CreatePictureActivity only once.
     */
    private void launchCreatePictureOnce() {
        if (!canLaunch) return;
        canLaunch = false;
        Intent i = new Intent(this, CreatePictureActivity.class);
        i.putParcelableArrayListExtra("arrayListUri", selectedUris);
        i.putExtra("categoryName", categoryName);
        i.putExtra("template_id", templateId);
        i.putExtra("ratio", ratio);
        i.putExtra("positionTemp", positionTemp);
        startActivity(i);
    }

    private void launchCreatePicture() {
        Intent i = new Intent(this, CreatePictureActivity.class);
        i.putParcelableArrayListExtra("arrayListUri", selectedUris);
        i.putExtra("categoryName", categoryName);
        i.putExtra("template_id", templateId);
        i.putExtra("ratio", ratio);
        i.putExtra("positionTemp", positionTemp);
        startActivity(i);
    }

    /**
     * Builds the horizontal strip of picked images with 5dp spacing and binds it to selectedUris;
     * it runs only in multi-image mode, after the views have been found.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(DeviceUtils.dpToPx(this, 5.0F), 0));
        recyclerView.setHasFixedSize(true);

        adapter = new ImagePickerAdapter(this);
        adapter.setItems(selectedUris);
        recyclerView.setAdapter(adapter);

        if(selectedUris.size() >= 1){
            emptyText.setVisibility(View.GONE);
        }
    }


    /**
     * Shows picked versus allowed; for example, two picked out of five allowed gives "2/5".
     */
    private void updateCountText() {
        String text = selectedUris.size() + "/" + maxCount;
        countText.setText(text);
    }

    /**
     * Appends the Uri unless the limit is already reached; a Uri already in the list is appended
     * again, because nothing here checks for it.
     */
    public void addUri(Uri uri) {

        // With maxCount 3 and three images already chosen, the toast reads "3 " plus the limit
        // message, and the Uri is not added.
        if (selectedUris.size() == maxCount) {
            Toast.makeText(this, (maxCount + " " +  getResources().getString(Strings.max_selection_reached)), Toast.LENGTH_SHORT).show();
            return;
        }

        selectedUris.add(uri);

        // Single-image mode has no strip, so only the list changes.
        if (maxCount != 1) {
            adapter.setItems(selectedUris);
            // Hide the empty hint once something is selected
            if(selectedUris.size() >= 1){
                emptyText.setVisibility(View.GONE);
            }
            // Scroll the RecyclerView to the end
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            // Update Count
            updateCountText();
        }
    }

    /**
     * Removes the first equal Uri if one is present, refreshes the strip, and shows the empty hint
     * when nothing is left. It then redraws the fragment's image grid through its static adapter
     * so the grid reflects the new selection.
     */
    public void removeUri(Uri uri) {
        selectedUris.remove(uri);
        adapter.setItems(selectedUris);

        if(selectedUris.size() == 0){
            emptyText.setVisibility(View.VISIBLE);
        }

        ImagePickerFragment.imageAdapter.notifyDataSetChanged();
        updateCountText();
    }

    /**
     * Uses Uri equality, so a different Uri object that holds the same value still matches.
     */
    public boolean containsUri(Uri uri) {
        return selectedUris.contains(uri);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves an album's image grid for the album list. It closes the activity only
        // from the list.
        if (bottomFragment.isImageGridVisible()) {
            bottomFragment.showAlbumList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(Layouts.activity_image_picker);
        getSupportActionBar().hide();

        if (getApplication() instanceof StoryMakerApplication) {
            app = (StoryMakerApplication) getApplication();
        }
        if (app != null) {
            adController = app.storyMaker.loadBannerAd(findViewById(Ids.ad_container));
        }

        Bundle extras = getIntent().getExtras();
        // getInt falls back to 0 when the max extra is missing.
        maxCount = extras.getInt("max");
        handleButtonMode = extras.getString("handleButton");
        categoryName = getIntent().getStringExtra("categoryName");
        templateId = getIntent().getIntExtra("template_id", 0);
        ratio = getIntent().getExtras().getString("ratio");
        positionTemp = getIntent().getIntExtra("positionTemp", 0);
        // Starts empty on every create; picks are not restored from savedInstanceState.
        selectedUris = new ArrayList<>();

        mySettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if(maxCount == 1){
            findViewById(Ids.selection_layout).setVisibility(View.GONE);
        } else {
            findViewById(Ids.selection_layout).setVisibility(View.VISIBLE);

            emptyText = findViewById(Ids.empty_text);
            countText = findViewById(Ids.count_text);

            // Typeface
            emptyText.setTypeface(FontUtils.getBodyTypeface(this));
            countText.setTypeface(FontUtils.getBodyTypeface(this));

            updateCountText();

            recyclerView = findViewById(Ids.selected_recycler);
            setupRecyclerView();
        }

        TextView titleText = findViewById(Ids.header_text);
        // Apply typeface
        titleText.setTypeface(FontUtils.getTitleTypeface(this));

        // Create the Fragment
        bottomFragment = new ImagePickerFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Uses replace rather than add, so the container holds a single picker fragment.
        transaction.replace(Ids.fragment_container, bottomFragment);
        transaction.commit();

        findViewById(Ids.done_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Example: in "yes" mode with maxCount 4 and three images picked, the toast asks
                // for 4 images and nothing launches; in the other mode, three picks launch.
                if (handleButtonMode.equals("yes")) {
                    if (selectedUris.size() != maxCount) {
                        Toast.makeText(ImagePickerActivity.this, (getResources().getString(Strings.please_select) + " " + maxCount + " " + getResources().getString(Strings.images)),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    launchCreatePicture();
                } else {
                    if (selectedUris.size() == 0) {
                        Toast.makeText(ImagePickerActivity.this, (getResources().getString(Strings.select_at_least) + " 1 " + getResources().getString(Strings.images)), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    launchCreatePicture();
                }

            }
        });

        ImageButton backButton = findViewById(Ids.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bottomFragment.isImageGridVisible()) {
                    bottomFragment.showAlbumList();  // Go back to the album list if in an album's images
                } else {
                finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no StoryMakerApplication was found or after onResume has released the ad for a
        // purchase.
        if (adController != null) {
            adController.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adController != null) {
            adController.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms launchCreatePictureOnce when the user returns from the editor.
        canLaunch = true;
        // After a purchase the banner is released and set to null, so onPause and onDestroy skip
        // it from then on.
        if (app != null && app.hasPurchase()) {
            if (adController != null) {
                adController.release();
                adController = null;
            }
        } else {
            if (adController != null) {
                adController.resume();
            }
        }

        // Reset the selection when a single image was picked and only one is allowed
        if (selectedUris.size() == maxCount && maxCount == 1) {
            selectedUris.clear();
        }
    }

    @Override
    public void onSelectionConfirmed() {
        launchCreatePictureOnce();
    }
}
