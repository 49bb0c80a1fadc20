/*
 * Runs the app's home screen, which has two panels: template tabs (portrait, landscape, square)
 * and image tabs (images, stickers). On start it checks for the app database and, if present, runs
 * MigrationTask off the main thread. The task copies each thumbnail, background and sticker file
 * the database points at into the app's external Pictures folder and rewrites each row to the
 * copy. Failed items are summed into a report dialog that can be emailed. The tabs are built only
 * after migration ends, or at once when there is no database. Ads, purchase state, the
 * image-permission flow and an exit dialog are handled around that.
 */
package com.torrolin.storymaker;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.ads.BannerAd;
import app.media.DeviceUtils;
import app.media.PermissionHelper;
import app.resources.AppErrorLogger;
import app.resources.FontUtils;
import app.resources.MigrationResult;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

public class TabMainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Banner ad for the main layout; set to null in onResume once a purchase is seen, after which
     * pause and destroy skip it.
     */
    private BannerAd adManager;
    private TabLayout templateTabs;
    private TabLayout imageTabs;
    private ViewPager templatePager;
    private ViewPager imagePager;
    /**
     * Editor used in onCreate to reset the two change flags before onResume first reads them.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Copies of the "isChangedTemp" and "isChangedPic" preferences, refreshed from prefs in
     * onResume and in onActivityResult for request 1124; when either is true the screen switches
     * to the image panel.
     */
    boolean isChangedTemp = false;
    boolean isChangedPic = false;
    SharedPreferences prefs;
    RelativeLayout mainPanel;
    RelativeLayout pickPanel;
    RelativeLayout templateButton;
    RelativeLayout imageButton;
    TemplatePagerAdapter templateAdapter;
    ImagePagerAdapter imageAdapter;
    TextView upgradeButton;
    private Typeface boldFont, regularFont;
    RelativeLayout migrateContainer;
    LinearLayout progressContainer;
    TextView progressText;
    TextView titleText;
    TextView subtitleText;
    TextView premiumLabel;
    /**
     * Stays null when the Application object is not a StoryMakerApplication; every ad and purchase
     * call checks it first.
     */
    private StoryMakerApplication app =null;
    /**
     * Time of the last accepted click, on the elapsedRealtime clock, shared by every control that
     * calls canClick.
     */
    private long lastClickTime= 0;
    /**
     * False until the permission dialog has been shown once; showPermissionDialog gets the old
     * value, and the flag is set to true right after.
     */
    private boolean permissionRequested = false;
    /**
     * Registered at the end of onCreate; the image-button handler and onPermissionResult pass it
     * to PermissionHelper to request the image permission.
     */
    private ActivityResultLauncher permissionLauncher;
    /**
     * Debounce shared by the upgrade button, the premium label and the image button. A click at
     * 10000 ms is accepted; one at 11000 ms is refused (1000 < 1500) and leaves the stamp at
     * 10000, so a click at 11600 ms is accepted again.
     */
    private boolean canClick() {
        if(SystemClock.elapsedRealtime()-lastClickTime<1500){
            return false;
        }
        lastClickTime=SystemClock.elapsedRealtime();
        return true;
    }
    /**
     * Moves files in three steps: onPreExecute swaps the controls for a progress text,
     * doInBackground migrates every item and posts percentages to the UI thread, and onPostExecute
     * reports failures, restores the controls and builds the tabs.
     */
    public  class MigrationTask extends AsyncTask<String, Integer, ArrayList<MigrationResult>> {
        @Override
        protected void onPreExecute() {
            // Hides the premium controls and the data area while migrating, so they can't be used
            // until onPostExecute shows them again.
            premiumLabel.setVisibility(View.GONE);
            upgradeButton.setVisibility(View.GONE);
            migrateContainer.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(String.format("%s.."
                            ,getResources().getString(R.string.migrating)));
        }
        @Override
        protected ArrayList<MigrationResult> doInBackground(String... params) {
            // Results come back in processing order, thumbnails first, then templates, then
            // stickers. An exception adds one extra failure to whatever was collected before it.
            ArrayList<MigrationResult> migrationResults = new ArrayList<>();
            try {
                StoryMakerDatabase sqldbase = StoryMakerDatabase.getInstance(TabMainActivity.this);
                ArrayList<MigrationItem> thumbnailDatas = sqldbase.getThumbnailPaths();
                ArrayList<MigrationItem> resDatas = sqldbase.getTemplatePaths();
                ArrayList<MigrationItem> stickerDatas = sqldbase.getStickerResources();
                int totalItems = thumbnailDatas.size() + resDatas.size() + stickerDatas.size();
                // Share of 100 for each item. With 3 + 4 + 1 = 8 items each adds 12.5, so after
                // three items the text shows (int) 37.5 = 37%, and after all eight it shows 100%.
                float progressPerItem = totalItems > 0 ? 100f / totalItems : 100f;
                int itemsProcessed = 0;
                // With nothing to migrate, one successful result carrying the no-files message is
                // returned. onPostExecute counts it as a success, so no dialog appears.
                if(totalItems==0){
                    MigrationResult migrationResult = new MigrationResult("", true, TabMainActivity.this.getString(R.string.no_files_to_migrate),"");
                    migrationResults.add(migrationResult);
                    return migrationResults;
                }
                // Thumbnails, template resources and stickers go through one loop so that the
                // progress counts all of them against the single total.
                ArrayList<MigrationItem> allData = new ArrayList<>(thumbnailDatas);
                allData.addAll(resDatas);
                allData.addAll(stickerDatas);
                int success = 0;
                for (MigrationItem data : allData) {
                    MigrationResult migrationResult = migrateEntry(data);
                    itemsProcessed++;
                    int progress = (int) (itemsProcessed * progressPerItem);
                    // progress is a new local on each pass, so every posted Runnable shows the
                    // value of its own item, even if it runs later.
                    TabMainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressText.setText(String.format("%s.. "+progress+"%%"
                                    ,getResources().getString(R.string.migrating)));
                        }
                    });
                    // An item whose "/." file no longer exists also comes back successful from
                    // migrateEntry, after its row is cleared, so it counts here.
                    if(migrationResult.migrateSuccessful){
                        success++;
                    }
                    migrationResults.add(migrationResult);
                }
                // The source files are deleted only when every item succeeded. One failure keeps
                // all sources, including those already copied, so a later run can retry from them.
                if(success == allData.size()){
                    for(MigrationItem migrationItem:allData){
                        deleteDataFile(migrationItem.getDataPath());
                    }
                }
                sqldbase.close();


            } catch (Error | Exception e) {
                e.printStackTrace();
                // Turns the throwable into a failure result with an empty path and type. It is
                // counted as a failure in onPostExecute but matches none of the four detail
                // branches.
                MigrationResult migrationResult = new MigrationResult("", false, e.getMessage(),"");
                migrationResults.add(migrationResult);
            }
            return migrationResults;
        }

        @Override
        protected void onPostExecute(ArrayList<MigrationResult> migrationResults) {
            // A screen destroyed meanwhile, by a rotation for one, is left alone: its successor
            // runs a migration of its own.
            if (isDestroyed()) return;
            // Holds one detail line for each failing type, at most four lines in all.
            StringBuilder builder = new StringBuilder();
            // Each flag is set by the first failure of its type, so later failures of that type
            // are counted but not listed.
            boolean tempInfoThumbFlag = false, templateMasterThumbFlag = false, tempPathFlag = false, stickerPathFlag= false;
            int successCount = 0, notSuccessCount = 0;
            for (MigrationResult migrationResult : migrationResults) {
                if (migrationResult.migrateSuccessful) successCount++;
                else {
                    notSuccessCount++;
                    if(migrationResult.type.equals(MigrationItem.MigrationItemType.TEMPLATE_MASTER_THUMB.name()) && !templateMasterThumbFlag){
                        templateMasterThumbFlag = true;
                        builder.append("\n");
                        builder.append(" DataPath ");
                        builder.append(migrationResult.dataPath);
                        builder.append(" MigrateSuccessful ");
                        builder.append(migrationResult.migrateSuccessful);
                        builder.append(" Message ");
                        builder.append(migrationResult.message);
                        builder.append(" Type ");
                        builder.append(migrationResult.type);
                    }else if(migrationResult.type.equals(MigrationItem.MigrationItemType.TEMPLATE_INFO_THUMB.name()) && !tempInfoThumbFlag){
                        tempInfoThumbFlag = true;
                        builder.append("\n");
                        builder.append(" DataPath ");
                        builder.append(migrationResult.dataPath);
                        builder.append(" MigrateSuccessful ");
                        builder.append(migrationResult.migrateSuccessful);
                        builder.append(" Message ");
                        builder.append(migrationResult.message);
                        builder.append(" Type ");
                        builder.append(migrationResult.type);
                    }
                    else if(migrationResult.type.equals(MigrationItem.MigrationItemType.TEMPLATE_INFO_TEMP_PATH.name()) && !tempPathFlag) {
                        tempPathFlag = true;
                        builder.append("\n");
                        builder.append(" DataPath ");
                        builder.append(migrationResult.dataPath);
                        builder.append(" MigrateSuccessful ");
                        builder.append(migrationResult.migrateSuccessful);
                        builder.append(" Message ");
                        builder.append(migrationResult.message);
                        builder.append(" Type ");
                        builder.append(migrationResult.type);
                    }
                    else if(migrationResult.type.equals(MigrationItem.MigrationItemType.COMPONENT_INFO_STICKER_PATH.name()) && !stickerPathFlag) {
                        stickerPathFlag = true;
                        builder.append("\n");
                        builder.append(" DataPath ");
                        builder.append(migrationResult.dataPath);
                        builder.append(" MigrateSuccessful ");
                        builder.append(migrationResult.migrateSuccessful);
                        builder.append(" Message ");
                        builder.append(migrationResult.message);
                        builder.append(" Type ");
                        builder.append(migrationResult.type);
                    }
                }
            }
            // The report dialog opens only when at least one item failed. The DCIM listing from
            // describeStorage is appended to the counts and details.
            if(notSuccessCount>0) {
                String storageInfo = describeStorage();
                String message = "Files Migrating Successful =  " + successCount + " Files Migrating UnSuccessful " + notSuccessCount
                        + builder.toString() +"\n\n" + storageInfo;
                // The title and the details take the same string resource; the details form the
                // start of the email body, followed by the composed message.
                showReportDialog(getResources().getString(R.string.error_at_migrate),
                        getResources().getString(R.string.description_problem),
                        getResources().getString(R.string.error_at_migrate), message);
            }
            // Restores what onPreExecute hid. The tabs are set up here in both outcomes, so the
            // pagers get their adapters only once migration is done.
            premiumLabel.setVisibility(View.VISIBLE);
            upgradeButton.setVisibility(View.VISIBLE);
            migrateContainer.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.GONE);
            setupTabs();
        }
    }

    /**
     * Picks a branch by the substring in the path: "/." marks an original location, "/1" a path
     * already rewritten for an unreadable file. Each branch yields one MigrationResult. When
     * neither matches, result stays null and the unknown-error result is returned.
     */
    public MigrationResult migrateEntry(MigrationItem item) {
        String dataPath = item.getDataPath();
        File file = new File(dataPath);
        MigrationResult result = null;
        // The two checks are independent: a path holding both substrings goes through both blocks,
        // and the result of the second one is returned.
        if(dataPath.contains("/.")){
            // A missing original clears the row's path to "" for the three known types and still
            // counts as success. For any other type no row is touched and isSuccess stays false.
            if(!file.exists()){
                StoryMakerDatabase sqldbase = StoryMakerDatabase.getInstance(this);
                boolean isSuccess = false;
                if (item.getType() == MigrationItem.MigrationItemType.TEMPLATE_INFO_THUMB) {
                    isSuccess = sqldbase.updateTemplateThumb("", item.getId());
                } else if (item.getType() == MigrationItem.MigrationItemType.TEMPLATE_INFO_TEMP_PATH) {
                    isSuccess = sqldbase.updateTemplateResAddress("", item.getId());
                } else if (item.getType() == MigrationItem.MigrationItemType.COMPONENT_INFO_STICKER_PATH) {
                    isSuccess = sqldbase.updateComponentResource("", item.getId());
                }
                sqldbase.close();
                // The message records whether the database update worked, but the result is marked
                // successful either way.
                String endingMessage = isSuccess ? getResources().getString(R.string.update_database_successful):
                        getResources().getString(R.string.update_database_unsuccessful);
                endingMessage += " "+getResources().getString(R.string.entry_does_not_exists_deleted);
                return new MigrationResult(file.getAbsolutePath(), true, endingMessage,item.getType().name());
            }
            else if(!file.canRead()) {
                // Unreadable entries get their path rewritten from "/." to "/1" in the database
                String newDataPath = dataPath.replace("/.","/1");
                StoryMakerDatabase sqldbase = StoryMakerDatabase.getInstance(this);
                boolean isSuccess = false;
                if (item.getType() == MigrationItem.MigrationItemType.TEMPLATE_INFO_THUMB) {
                    isSuccess = sqldbase.updateTemplateThumb(newDataPath, item.getId());
                } else if (item.getType() == MigrationItem.MigrationItemType.TEMPLATE_INFO_TEMP_PATH) {
                    isSuccess = sqldbase.updateTemplateResAddress(newDataPath, item.getId());
                } else if (item.getType() == MigrationItem.MigrationItemType.COMPONENT_INFO_STICKER_PATH) {
                    isSuccess = sqldbase.updateComponentResource(newDataPath, item.getId());
                }
                sqldbase.close();
                String message = isSuccess ? getResources().getString(R.string.update_database_successful):
                        getResources().getString(R.string.update_database_unsuccessful);
                message += " "+getResources().getString(R.string.update_data_at)+" "+newDataPath;
                message += " "+getResources().getString(R.string.cannot_read_file)+" "+file.getAbsolutePath();
                // The result is failed, so this item keeps the run from deleting any source files.
                return new MigrationResult(item.getDataPath(), false, message,item.getType().name());
            }
            else{
                result = migrateFile(file, item);
            }
        }
        // For a rewritten path, a missing or unreadable file is only reported as a failure; the
        // row is left as it is.
        if(dataPath.contains("/1")){
            if(!file.exists()){
                String message = getResources().getString(R.string.entry_does_not_exists_deleted)+" "+file.getAbsolutePath();
                result = new MigrationResult(file.getAbsolutePath(), false, message,item.getType().name());
            }
            else if(!file.canRead()) {
                // The path is reported but no copy or database update is tried.
                String message = getResources().getString(R.string.cannot_read_file)+" "+file.getAbsolutePath();
                result = new MigrationResult(file.getAbsolutePath(), false, message,item.getType().name());
            }
            else{
                result = migrateFile(file, item);
            }
        }
        // Reached when the path contains neither "/." nor "/1".
        if(result==null){
            String message = getResources().getString(R.string.unknown_error)+" "+file.getAbsolutePath();
            result = new MigrationResult(file.getAbsolutePath(), false, message,item.getType().name());
        }
        return result;
    }

    /**
     * Copies one source file under the app's external Pictures folder and points the database row
     * at the copy. Every outcome, including a thrown exception, becomes a MigrationResult whose
     * path is the source, not the copy.
     */
    private MigrationResult migrateFile(File file, MigrationItem item){
        MigrationResult migrationResult ;
        try {
            // Subfolder by type. Any other type gets "", so the copy lands straight in the
            // Pictures folder, and no row is updated below, so the result fails.
            final String folder = item.getType() == MigrationItem.MigrationItemType.TEMPLATE_INFO_THUMB ?
                    "Thumbnail" : item.getType() == MigrationItem.MigrationItemType.TEMPLATE_INFO_TEMP_PATH ?
                    "Background" : item.getType() == MigrationItem.MigrationItemType.COMPONENT_INFO_STICKER_PATH ?
                    "Sticker" : "";
            // getExternalFilesDir gives the app's own folder on external storage, so the copy
            // needs no storage permission.
            File sd = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File dest = new File(sd, folder);
            File destFile;
            if (!dest.exists()) {
                // The folder is created only when missing. If mkdirs fails, the RuntimeException
                // below is caught at the end of the method and its message becomes the failure
                // text.
                if (dest.mkdirs()) {
                    // The destination is the source file name after the row's id, so two sources
                    // with the same name and type, in different folders, keep separate copies.
                    destFile = new File(dest.getPath() + File.separator + item.getId() + "_" + file.getName());
                    // Example: id 42, file bg.png, type TEMPLATE_INFO_TEMP_PATH gives
                    // Pictures/Background/42_bg.png. A file already there from an earlier run is
                    // reused.
                    if (!destFile.exists()) {
                        if (!destFile.createNewFile()) {
                            String message = getResources().getString(R.string.could_not_create_file)+" "+destFile.getAbsolutePath();
                            return new MigrationResult(file.getAbsolutePath(), false, message,item.getType().name());
                        }
                    }
                } else {
                    // Caught by the catch at the end of this method, so the
                    // unable-to-create-folder text becomes the result's message.
                    throw new RuntimeException(getResources().getString(R.string.unable_to_create_folder));
                }
            } else {
                // Same naming as above for a folder that already exists; copyFile then truncates
                // any earlier copy and writes over it.
                destFile = new File(dest.getPath() + File.separator + item.getId() + "_" + file.getName());
                if (!destFile.exists()) {
                    if (!destFile.createNewFile()) {
                        String message = getResources().getString(R.string.could_not_create_file)+" "+destFile.getAbsolutePath();
                        return new MigrationResult(file.getAbsolutePath(), false, message,item.getType().name());
                    }
                }
            }
            // The database is updated only after a complete copy. On failure the row still points
            // at the source.
            boolean success = copyFile(file, destFile);
            if (success) {
                StoryMakerDatabase sqldbase = StoryMakerDatabase.getInstance(this);
                success = false;
                // The row stores the absolute path of the copy, which holds neither "/." nor "/1".
                String destFUrl = destFile.getAbsolutePath();
                if (item.getType() == MigrationItem.MigrationItemType.TEMPLATE_INFO_THUMB) {
                    success = sqldbase.updateTemplateThumb(destFUrl, item.getId());
                } else if (item.getType() == MigrationItem.MigrationItemType.TEMPLATE_INFO_TEMP_PATH) {
                    success = sqldbase.updateTemplateResAddress(destFUrl, item.getId());
                } else if (item.getType() == MigrationItem.MigrationItemType.COMPONENT_INFO_STICKER_PATH) {
                    success = sqldbase.updateComponentResource(destFUrl, item.getId());
                }
                sqldbase.close();

                if(success){
                    String message = getResources().getString(R.string.update_database_successful);
                    // Success needs both the copy and the row update.
                    migrationResult = new MigrationResult(file.getAbsolutePath(), true, message,item.getType().name());
                }
                else{
                    String message = getResources().getString(R.string.update_database_unsuccessful)+" "+destFUrl;
                    migrationResult = new MigrationResult(file.getAbsolutePath(), false, message,item.getType().name());
                }

            }
            else {
                // The message names both the source and the destination, so the emailed report
                // shows which copy failed.
                String message = getResources().getString(R.string.could_not_copy_file)+"\n"+getResources().getString(R.string.from)+
                        " "+file.getAbsolutePath()+"\n"+getResources().getString(R.string.to_file)+" "+destFile.getAbsolutePath();
                migrationResult = new MigrationResult(file.getAbsolutePath(), false, message,item.getType().name());
            }
        } catch (Exception | Error e) {
            // Catches Error as well as Exception, so a failure on one item becomes a result and
            // the loop in doInBackground goes on to the next.
            e.printStackTrace();
            migrationResult = new MigrationResult(file.getAbsolutePath(), false, e.getMessage(),item.getType().name());
        }
        return migrationResult;
    }
    /**
     * Streams src into destFile through a 1 KB buffer; try-with-resources closes both streams on
     * every path. Returns false on any exception, and a partly written destination may be left
     * behind.
     */
    public static boolean copyFile(File src, File destFile) {
        boolean success = true;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(destFile)) {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file; with a non-empty buffer it returns at least one byte
            // before that, so the loop stops only at the end.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }


    /**
     * Migration runs only when a file exists at the path the database reports. Otherwise nothing
     * needs moving, so the tabs are built straight away.
     */
    private void startMigration(){
        String dbFilePath = StoryMakerDatabase.getInstance(this).getDatabaseName();
        File dbFile = new File(dbFilePath);
        Log.i("dbFilePath",dbFilePath+" exists "+dbFile.exists());
        if(dbFile.exists()){
            new MigrationTask().execute();
        }
        else{
            setupTabs();
        }
    }

    /**
     * Returns whether the delete succeeded; a missing file or an exception gives false.
     */
    private boolean deleteDataFile(String dataPath) {
        boolean success = false;
        try {
            File file = new File(dataPath);
            if (file.exists()) {
                success = file.delete();
                // The broadcast tells the media scanner to rescan the path, so the gallery index
                // drops the removed file. It is sent even when delete returned false.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                sendBroadcast(mediaScanIntent.setData(Uri.fromFile(file)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * The image adapter takes the framework fragment manager, not the support one;
     * onActivityResult looks up the gallery page through the same manager.
     */
    private void setupImageTabs() {
        // Get the ViewPager and set it's PagerAdapter so that it can display items
        imageTabs = findViewById(R.id.sliding_tabs2);
        imagePager = findViewById(R.id.pager2);
        // Built only from setupTabs, after migration, so each adapter is created once per screen.
        imageAdapter = new ImagePagerAdapter(this, getFragmentManager());
        imageAdapter.notifyDataSetChanged();
        imagePager.setAdapter(imageAdapter);

        // Give the TabLayout the ViewPager
        imageTabs.setupWithViewPager(imagePager);
        imagePager.setCurrentItem(0);

        // Custom tab views are set after setupWithViewPager, because that call rebuilds the tabs
        // from the adapter and would drop views set earlier.
        for (int i = 0; i < imageTabs.getTabCount(); i++) {
            imageTabs.getTabAt(i).setCustomView(imageAdapter.getTabView(i));
        }
        // Switches only icons: position 0 is images and any other position is stickers. Icons for
        // the first state come from getTabView.
        imageTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                ImageView imageView = tab.getCustomView().findViewById(R.id.tab_icon);
                if (tab.getPosition() == 0) {
                    imageView.setImageResource(R.mipmap.images_s);
                } else {
                    imageView.setImageResource(R.mipmap.stickers_s);
                }
            }

            public void onTabUnselected(TabLayout.Tab tab) {
                ImageView imageView = tab.getCustomView().findViewById(R.id.tab_icon);
                if (tab.getPosition() == 0) {
                    imageView.setImageResource(R.mipmap.images_un_s);
                } else {
                    imageView.setImageResource(R.mipmap.stickers_un_s);
                }

            }

            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    private void setupTemplateTabs() {
        templateTabs = findViewById(R.id.sliding_tabs);
        templatePager = findViewById(R.id.pager);
        // The template adapter uses the support fragment manager from AppCompatActivity.
        templateAdapter = new TemplatePagerAdapter(this, getSupportFragmentManager());
        templateAdapter.notifyDataSetChanged();
        templatePager.setAdapter(templateAdapter);

        // Give the TabLayout the ViewPager
        templateTabs.setupWithViewPager(templatePager);
        templatePager.setCurrentItem(0);

        for (int i = 0; i < templateTabs.getTabCount(); i++) {
            templateTabs.getTabAt(i).setCustomView(templateAdapter.getTabView(i));
        }
        // Position 0 gets the portrait icons, 1 landscape, and any other position square.
        templateTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            public void onTabSelected(TabLayout.Tab tab) {
                ImageView imageView = tab.getCustomView().findViewById(R.id.tab_icon);
                if (tab.getPosition() == 0) {
                    imageView.setImageResource(R.mipmap.portrait_s);
                } else if (tab.getPosition() == 1) {
                    imageView.setImageResource(R.mipmap.landscape_s);
                } else {
                    imageView.setImageResource(R.mipmap.square_s);
                }
            }


            public void onTabUnselected(TabLayout.Tab tab) {
                ImageView imageView = tab.getCustomView().findViewById(R.id.tab_icon);
                if (tab.getPosition() == 0) {
                    imageView.setImageResource(R.mipmap.portrait_un_s);
                } else if (tab.getPosition() == 1) {
                    imageView.setImageResource(R.mipmap.landscape_un_s);
                } else {
                    imageView.setImageResource(R.mipmap.square_un_s);
                }
            }

            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView so the first layout pass is already full
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_panel);
        // app is the only route to ads and purchase state; when the cast does not apply those
        // calls are skipped.
        if(getApplication() instanceof StoryMakerApplication){
            app = (StoryMakerApplication)getApplication();
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boldFont = FontUtils.getTitleTypeface(this);
        regularFont = FontUtils.getBodyTypeface(this);
        // Both flags are reset and committed before onResume reads them, so a fresh start stays on
        // the template panel and doesn't jump to the images.
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("isChangedTemp", false);
        prefsEditor.putBoolean("isChangedPic", false);
        prefsEditor.commit();

        // Views must be bound before startMigration, whose task shows and hides them in
        // onPreExecute, and after the typefaces are loaded, since bindViews applies regularFont.
        bindViews();
        startMigration();
        if(app != null){
            adManager = app.storyMaker.loadBannerAd(findViewById(R.id.main_layout));
            // Interstitial ads load only for users without a purchase. The banner above loads
            // either way and is released in onResume once a purchase is seen.
            if(!app.hasPurchase()){
                app.storyMaker.loadAds(this);
            }
            if(app.storyMaker.isPluginInstalled()){
                upgradeButton.setText(R.string.restore_purchase);
            }
        }
        // The launcher is registered in onCreate, before the activity starts, and is needed by the
        // image-button handler and by onPermissionResult.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onPermissionResult
        );
    }

    /**
     * Looks up the views and wires the two panel buttons. The template button switches back at
     * once with no debounce; the image button goes through canClick and the permission check.
     */
    private void bindViews() {
        titleText = findViewById(R.id.title_story_maker);
        subtitleText = findViewById(R.id.template_type_text);
        mainPanel = findViewById(R.id.main_template_panel);
        pickPanel = findViewById(R.id.pick_image_panel);
        templateButton = findViewById(R.id.templates);
        imageButton = findViewById(R.id.pictures);
        migrateContainer = findViewById(R.id.data_layout);
        progressContainer = findViewById(R.id.container_id);
        upgradeButton = findViewById(R.id.update_to_premium);
        progressText = findViewById(R.id.progress_text_id);
        premiumLabel = findViewById(R.id.data_text);
        upgradeButton.setOnClickListener(this);
        premiumLabel.setOnClickListener(this);
        upgradeButton.setTypeface(regularFont);
        premiumLabel.setTypeface(regularFont);
        titleText.setTypeface(regularFont);
        subtitleText.setTypeface(regularFont);

        // Shows the template panel and marks its button active with the main color, the other with
        // the inactive color.
        templateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mainPanel.setVisibility(View.VISIBLE);
                pickPanel.setVisibility(View.GONE);
                templateButton.setBackgroundColor(ContextCompat.getColor(TabMainActivity.this, R.color.app_main_color));
                imageButton.setBackgroundColor(ContextCompat.getColor(TabMainActivity.this, R.color.app_main_color_un));
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(canClick()){
                    // With the image permission held, the image panel opens at once. Otherwise the
                    // rationale check picks between the explaining dialog and a direct request,
                    // and the result comes back in onPermissionResult.
                    if(PermissionHelper.isGranted(TabMainActivity.this, PermissionHelper.PermissionType.IMAGE)){
                        mainPanel.setVisibility(View.GONE);
                        pickPanel.setVisibility(View.VISIBLE);
                        imageButton.setBackgroundColor(ContextCompat.getColor(TabMainActivity.this, R.color.app_main_color));
                        templateButton.setBackgroundColor(ContextCompat.getColor(TabMainActivity.this, R.color.app_main_color_un));
                    }
                    else if (PermissionHelper.shouldShowRationale(TabMainActivity.this, PermissionHelper.PermissionType.IMAGE)) {
                        // The dialog receives whether it has been shown before; the flag is
                        // flipped afterwards, so only the first call sees false.
                        PermissionHelper.showPermissionDialog(TabMainActivity.this,
                                TabMainActivity.this.getApplication().getString(R.string.app_name), permissionRequested, PermissionHelper.PermissionType.IMAGE, permissionLauncher);
                        permissionRequested = true;
                    }
                    else {
                        // No rationale is due, so the system request goes straight out through the
                        // launcher.
                        PermissionHelper.requestPermission(permissionLauncher, PermissionHelper.PermissionType.IMAGE);
                    }
                }

            }
        });
    }

    /**
     * Template tabs are set up before image tabs. Runs once, from startMigration or from
     * onPostExecute.
     */
    private void setupTabs(){
        setupTemplateTabs();
        setupImageTabs();
    }

    /**
     * Builds the storage summary for the report. It lists public DCIM entries whose path contains
     * "Story Maker": for a folder, the item count of its ".data" subfolder when that exists,
     * otherwise of the folder itself; where a listing is null, it gives readability instead. Each
     * entry ends with a newline.
     */
    private String describeStorage(){
        StringBuilder builder = new StringBuilder();
        try {
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File[] files = folder.listFiles();
            if(files != null){
                for (File file : files) {
                    Log.i("file1", "" + file.getAbsolutePath());
                    String fPath = file.getAbsolutePath();
                    // Entries without that text in their path are skipped, so the summary covers
                    // only this app's folders.
                    if(!fPath.contains("Story Maker")) continue;
                    if(file.isDirectory()) {
                        File dataFolder = new File(fPath + File.separator + ".data");
                        if (!dataFolder.exists() || !dataFolder.isDirectory()) {
                            File[] items = file.listFiles();
                            if(items!= null){
                                int l = items.length;
                                builder.append(fPath).append(" No. of Items ").append(l).append("\n");
                            }
                            else {
                                // listFiles returned null, so readability is reported in place of
                                // a count.
                                builder.append(fPath).append(" File Readable ").append(file.canRead()).append("\n");
                            }
                        }
                        else{
                            File[] items = dataFolder.listFiles();
                            if(items!= null){
                                int l = items.length;
                                builder.append(dataFolder.getAbsolutePath()).append(" No. of Items ").append(l).append("\n");
                            }
                            else {
                                builder.append(dataFolder.getAbsolutePath()).append(" File Readable ").append(dataFolder.canRead()).append("\n");
                            }
                        }

                    } else {
                        builder.append(fPath).append(" File Readable ").append(file.canRead()).append("\n");
                    }
                }
            }
        }catch (Exception | Error e){
            e.printStackTrace();
            builder.append(" Error ").append(e.getMessage());
        }
        return builder.toString();
    }

    /**
     * title and description fill the dialog; details and finalDescription appear only in the email
     * body, above the device details from DeviceUtils.
     */
    private void showReportDialog(final String title, final String description, final String details,final String finalDescription){
        final Dialog mDialog = new Dialog(TabMainActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(true);
        mDialog.setContentView(R.layout.report_dialog);

        TextView headerLabel = mDialog.findViewById(R.id.help_header_id);
        headerLabel.setTypeface(regularFont);
        headerLabel.setText(title);

        TextView descriptionLabel = mDialog.findViewById(R.id.text_intro_help);
        descriptionLabel.setTypeface(regularFont);
        descriptionLabel.setText(description);

        Button btnDismiss = mDialog.findViewById(R.id.btn_dismiss);
        btnDismiss.setTypeface(regularFont);
        btnDismiss.setText(getResources().getString(R.string.dismiss));
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        Button btnSendEmail = mDialog.findViewById(R.id.btn_send_email);
        btnSendEmail.setTypeface(regularFont);
        btnSendEmail.setText(getResources().getString(R.string.report));
        btnSendEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
                // ACTION_SENDTO with a "mailto:" Uri is answered only by email apps. The dialog is
                // dismissed first, so it is gone whether or not an app opens.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_to)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)+" V1.5 7");
                emailIntent.putExtra(Intent.EXTRA_TEXT, details + "\n\n" + finalDescription +"\n\n"+getResources().getString(R.string.device_details)+"\n"+
                        DeviceUtils.getDeviceInfo(TabMainActivity.this));
                // If no app can take the intent, the exception is swallowed and the report is
                // dropped.
                try {
                    startActivity(emailIntent);

                } catch (ActivityNotFoundException ex) {
                    // no e-mail app available
                }
            }
        });
        mDialog.show();
    }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK) {
                // Rereads the change flags when request 1124 comes back OK. A set flag opens the
                // image panel and selects image page 1 for a picture change, or page 0 otherwise.
                if (requestCode == 1124) {
                    isChangedTemp = prefs.getBoolean("isChangedTemp", false);
                    isChangedPic = prefs.getBoolean("isChangedPic", false);
                    if (isChangedTemp || isChangedPic) {
                        if (pickPanel.getVisibility() == View.GONE) {
                            mainPanel.setVisibility(View.GONE);
                            pickPanel.setVisibility(View.VISIBLE);
                        }
                        if (isChangedPic) {
                            imagePager.setCurrentItem(1, true);
                        } else {
                            imagePager.setCurrentItem(0, true);
                        }
                    }
                }
                // Request 1901 comes from the premium label in onClick. The label text changes
                // only when a purchase is now present; a null app ends the method here.
                if(requestCode == 1901){
                    if(app== null) return;
                    if(app.hasPurchase()){
                        premiumLabel.setText(getResources().getString(R.string.premium_edition));
                    }
                }
                // 1234 is the system's delete confirmation that MediaHelper asks for; the gallery
                // page that deleted takes its answer.
                if (requestCode == 1234) {
                    // The tag has the "android:switcher:" + view id + ":" + item form, picking
                    // page 1 of pager2 from the framework fragment manager; when that page is not
                    // created the result is dropped.
                    android.app.Fragment gallery = getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager2 + ":1");
                    if (gallery != null) gallery.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

    /**
     * A first Back from the image panel returns to the templates; Back on the template panel opens
     * the exit dialog instead of leaving.
     */
    public void onBackPressed() {
        if (pickPanel.getVisibility() == View.VISIBLE) {
            mainPanel.setVisibility(View.VISIBLE);
            pickPanel.setVisibility(View.GONE);
            templateButton.setBackgroundColor(ContextCompat.getColor(this, R.color.app_main_color));
            imageButton.setBackgroundColor(ContextCompat.getColor(this, R.color.app_main_color_un));
        } else {
            showExitDialog();
        }
    }


    /**
     * Serves the views wired to this activity by id; the upgrade and premium-label branches are
     * debounced by canClick.
     */
    public void onClick(View v) {
       int id=v.getId();
        if(id==R.id.update_to_premium){
            if (!canClick()) return;
            // With the plugin installed the button reads "restore purchase" (set in onCreate) and
            // restores it; otherwise it opens the plugin's store page from a string resource.
            if(app != null && app.storyMaker.isPluginInstalled()) {
                app.storyMaker.restorePurchase(this);
            } else {
                String url = getResources().getString(R.string.storemaker_premium_plugin_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        }else if(id==R.id.data_text){
            if (canClick()) {
                // The extra asks PremiumActivity not to show its reward-video dialog. The result
                // returns as request 1901 in onActivityResult.
                Intent intent = new Intent(this, PremiumActivity.class);
                intent.putExtra("showRewardVideoDialog", false);
                startActivityForResult(intent, 1901);
            }
        }else if(id==R.id.free_design){
            startActivity(new Intent(this, CreateFrameActivity.class));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adManager != null) adManager.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adManager != null) adManager.pause();
    }

    /**
     * Besides handling ads, opens the image panel when either change flag was set in preferences
     * while this screen was away.
     */
    @Override
    protected void onResume() {

        super.onResume();
        // After a purchase the banner is released and set to null, so the later pause, resume and
        // destroy calls leave it alone.
        if(app != null && app.hasPurchase()){
            if (adManager != null) {
                adManager.release();
                adManager = null;
            }
            premiumLabel.setText(getResources().getString(R.string.premium_edition));
        }
        else{
            if (adManager != null) adManager.resume();
        }
        // These flags are read from preferences each time, so values written while another screen
        // was in front take effect here.
        isChangedTemp = prefs.getBoolean("isChangedTemp", false);
        isChangedPic = prefs.getBoolean("isChangedPic", false);
        if (isChangedTemp || isChangedPic) {
            if (pickPanel.getVisibility() == View.GONE) {
                mainPanel.setVisibility(View.GONE);
                pickPanel.setVisibility(View.VISIBLE);
                imageButton.setBackgroundColor(ContextCompat.getColor(this, R.color.app_main_color));
                templateButton.setBackgroundColor(ContextCompat.getColor(this, R.color.app_main_color_un));
            }
            // A picture change selects image page 1.
            if (isChangedPic) {
                imagePager.setCurrentItem(1, true);
            } else {
                // ViewPager reports a page as selected only when the item changes, so going
                // through page 1 makes page 0 newly selected even when it was already current.
                imagePager.setCurrentItem(1, true);
                imagePager.setCurrentItem(0, true);
            }
        }
    }

    /**
     * The exit dialog also holds a native ad. Exit ends the process; Cancel only closes the
     * dialog.
     */
    public void showExitDialog() {
        final Dialog alertDialog = new Dialog(this, R.style.CustomDialogTheme);
        alertDialog.setContentView(R.layout.dialog_exit);
        alertDialog.setCancelable(true);

        // A failure loading the native ad is logged through AppErrorLogger, and the dialog is
        // still shown without it.
        try {
            if(app != null)app.storyMaker.loadNativeAd(alertDialog.findViewById(R.id.nativeAd),
                    true);
        } catch (Exception e) {
            e.printStackTrace();
            new AppErrorLogger().log(e, "Exception");
        }
        TextView dialogHeader = alertDialog.findViewById(R.id.help_header_id);
        dialogHeader.setTypeface(boldFont);
        TextView dialogDescription = alertDialog.findViewById(R.id.text_intro_help);
        dialogDescription.setTypeface(regularFont);
        TextView btnCancel = alertDialog.findViewById(R.id.btn_cancel_dialog);
        btnCancel.setTypeface(regularFont);
        TextView btnExit = alertDialog.findViewById(R.id.btn_exit_dialog);
        btnExit.setTypeface(regularFont);
        alertDialog.findViewById(R.id.btn_exit_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // System.exit ends the whole process, not just this activity, right after finish.
                TabMainActivity.this.finish();
                System.exit(0);
                alertDialog.dismiss();
            }
        });
        alertDialog.findViewById(R.id.btn_cancel_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * The results map is not read; the permission is checked again through PermissionHelper, so
     * the outcome rests on the current grant state.
     */
    private void onPermissionResult(Map<String, Boolean> results) {
        if(PermissionHelper.isGranted(this, PermissionHelper.PermissionType.IMAGE)){
              {
                mainPanel.setVisibility(View.GONE);
                pickPanel.setVisibility(View.VISIBLE);
                imageButton.setBackgroundColor(ContextCompat.getColor(this, R.color.app_main_color));
                templateButton.setBackgroundColor(ContextCompat.getColor(this, R.color.app_main_color_un));
              }
        }else {
            // When denied, the dialog gets the current flag, which is then set to true, the same
            // order as in the image-button handler.
            PermissionHelper.showPermissionDialog(this,
                    TabMainActivity.this.getApplication().getString(R.string.app_name), permissionRequested, PermissionHelper.PermissionType.IMAGE, permissionLauncher);
        permissionRequested = true;
    }
    }
}
