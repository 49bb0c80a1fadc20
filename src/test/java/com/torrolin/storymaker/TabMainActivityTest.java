/*
 * Drives TabMainActivity through its launcher flows: the template tabs, the upgrade label with and
 * without the premium plugin, the premium screen and its result, the back and exit path, and the
 * migration of templates saved before this version. AsyncTasks run inline and the main looper is
 * idled after each start, so the screen a test inspects has finished its work. Migration tests
 * insert USER templates between two starts, so only the second start finds them. The helpers
 * start, idle and grid are shared with TemplateFlowTest.
 */
package com.torrolin.storymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.model.TemplateInfo;
import app.resources.Ids;
import app.resources.Strings;

@RunWith(RobolectricTestRunner.class)
public class TabMainActivityTest {
    private StoryMakerApplication app;

    @Before
    public void setUp() {
        // AsyncTasks run on the calling thread, so their results are in place as soon as the call
        // that started them returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = (StoryMakerApplication) RuntimeEnvironment.getApplication();
        // Installed before every test; tests then add pictures with FakeMediaStore.add for the
        // screens to find.
        FakeMediaStore.install();
    }

    /**
     * The launcher screen as the app starts it; time then passes, as a user's first tap comes
     * after the screen's click guard.
     */
    static TabMainActivity start() {
        TabMainActivity activity = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // The paused main looper advances its clock by two seconds and runs every task due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static GridView grid(View page) {
        // Package-private so TemplateFlowTest can reach the grid inside a pager page.
        return page.findViewById(Ids.grid_view);
    }

    private static int icon(TabLayout.Tab tab) {
        // Gives the resource the tab's icon drawable was built from, so a selected and an
        // unselected icon can be told apart.
        return shadowOf(((ImageView) tab.getCustomView().findViewById(R.id.tab_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theMainScreenShowsTheTemplateTabsWithTheirGrids() {
        TabMainActivity activity = start();
        assertNull(ShadowDialog.getLatestDialog());
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(R.mipmap.portrait_s, icon(tabs.getTabAt(0)));
        tabs.getTabAt(2).select();
        idle();
        // Selecting the third tab moves the pager to page 2 once the looper idles.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(R.mipmap.square_s, icon(tabs.getTabAt(2)));
        // The selected tab takes the _s icon and the tab left behind switches to its _un_s form.
        assertEquals(R.mipmap.portrait_un_s, icon(tabs.getTabAt(0)));
        for (int page = 0; page < 3; page++) {
            // The tag has the form FragmentPagerAdapter gives its pages, android:switcher:<pager
            // id>:<position>, so each page's fragment is found without holding a reference to it.
            View view = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
            assertTrue(grid(view).getCount() > 0);
        }
    }

    @Test
    public void upgradeOpensThePluginsStorePageWhenThePluginIsMissing() {
        TabMainActivity activity = start();
        // No plugin package is installed here, so the click starts an ACTION_VIEW of the plugin
        // URL string instead of the plugin.
        activity.findViewById(R.id.update_to_premium).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.storemaker_premium_plugin_url), store.getDataString());
    }

    @Test
    public void withThePluginInstalledUpgradeRestoresThePurchaseThroughIt() {
        String plugin = "com.torrolin.storymaker.premium";
        PackageInfo info = new PackageInfo();
        info.packageName = plugin;
        // The package is installed and a launcher activity is registered for its ACTION_MAIN
        // intent, so the screen can find and start the plugin.
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = plugin;
        launcher.activityInfo.name = plugin + ".Restore";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(plugin), launcher);
        TabMainActivity activity = start();
        TextView upgrade = activity.findViewById(R.id.update_to_premium);
        assertEquals(activity.getString(R.string.restore_purchase), upgrade.getText().toString());
        upgrade.performClick();
        // The click starts an activity in the plugin package rather than a store page.
        assertEquals(plugin, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void thePremiumLabelOpensThePremiumScreenAndShowsAPurchaseOnReturn() {
        TabMainActivity activity = start();
        TextView label = activity.findViewById(R.id.data_text);
        label.performClick();
        ShadowActivity.IntentForResult premium = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        // The extra's default is given as true, so a false result shows the screen set it
        // explicitly.
        assertFalse(premium.intent.getBooleanExtra("showRewardVideoDialog", true));
        PremiumActivity screen = Robolectric.buildActivity(PremiumActivity.class, premium.intent).setup().get();
        // The purchase is recorded on the shared billing source while the premium screen is still
        // open, before back is pressed.
        app.billingDataSource.recordPurchase(app.getString(Strings.inAppProductId));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // The result code and intent the premium screen set on finishing are passed to the main
        // screen, which then shows premium_edition.
        shadowOf(activity).receiveResult(premium.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(activity.getString(R.string.premium_edition), label.getText().toString());
    }

    @Test
    public void backLeavesMyWorkForTheTemplatesThenOffersToExit() {
        // With the permission already granted the pictures button opens its panel without a
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        TabMainActivity activity = start();
        activity.findViewById(R.id.pictures).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pick_image_panel).getVisibility());
        // The first back only returns from the pictures panel to the template panel and opens no
        // dialog.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_template_panel).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The exit dialog is expected to hold exactly one view in its nativeAd container.
        assertEquals(1, ((ViewGroup) exit.findViewById(R.id.nativeAd)).getChildCount());
        exit.findViewById(R.id.btn_cancel_dialog).performClick();
        assertFalse(exit.isShowing());
        // Cancelling dismisses the dialog and leaves the activity running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFailedMigrationShowsTheReportDialogThatMailsTheDetails() {
        // The first start does the initial import, so the template inserted below is migrated by
        // the next start only.
        start();
        // No file exists at this thumbnail path, which makes the migration of this template fail.
        String lost = "/storage/emulated/0/DCIM/Story Maker/1/lost.png";
        TemplateInfo saved = new TemplateInfo();
        saved.setThumbUri(lost);
        saved.setType("USER");
        StoryMakerDatabase.getInstance(app).insertTemplate(saved, null);
        TabMainActivity activity = start();
        Dialog report = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_at_migrate), ((TextView) report.findViewById(R.id.help_header_id)).getText().toString());
        report.findViewById(R.id.btn_send_email).performClick();
        // Tapping send closes the report and starts an ACTION_SENDTO intent whose text contains
        // the missing path.
        assertFalse(report.isShowing());
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(lost));
        // The tabs are still built, so a failed migration does not stop the main screen.
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabCount());
    }

    @Test
    public void aPictureSavedInTheEditorBringsMyWorkBackOnItsGallery() {
        ActivityController<TabMainActivity> controller = Robolectric.buildActivity(TabMainActivity.class).setup();
        idle();
        // Stopping the screen first means the changes below are met on restart, as after a return
        // from the editor.
        controller.pause().stop();
        FakeMediaStore.add(1, "Story Maker");
        // The restart is expected to react to isChangedPic together with the new picture in the
        // Story Maker album.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isChangedPic", true).commit();
        controller.restart().start().resume();
        idle();
        TabMainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pick_image_panel).getVisibility());
        // Page 1 of pager2 is expected to be selected and to show one grid item, the picture added
        // above.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager2)).getCurrentItem());
        // These pages live in the platform fragment manager, not the support one that holds the
        // template pager.
        assertEquals(1, grid(activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager2 + ":1").getView()).getCount());
    }

    /** A template saved before this version, its thumbnail in the given folder under DCIM. */
    private File savedTemplate(String folder, String content) throws Exception {
        File thumb = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Story Maker/1/" + folder + "/thumb.png");
        thumb.getParentFile().mkdirs();
        Files.write(thumb.toPath(), content.getBytes());
        TemplateInfo saved = new TemplateInfo();
        saved.setThumbUri(thumb.getPath());
        saved.setType("USER");
        StoryMakerDatabase.getInstance(app).insertTemplate(saved, null);
        return thumb;
    }

    @Test
    public void migratedFilesOfOneNameFromTwoFoldersKeepTheirOwnCopies() throws Exception {
        start();
        // Both files are named thumb.png, in folders a and b; their contents tell the copies
        // apart.
        File first = savedTemplate("a", "first");
        File second = savedTemplate("b", "second");
        start();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(first.exists());
        assertFalse(second.exists());
        List<String> copies = new ArrayList<>();
        for (Object template : StoryMakerDatabase.getInstance(app).getTemplatesByTypeDesc("USER")) {
            copies.add(new String(Files.readAllBytes(new File(((TemplateInfo) template).getThumbUri()).toPath())));
        }
        // Templates come newest first, so b's second precedes a's first; two distinct contents
        // show neither copy overwrote the other.
        assertEquals(List.of("second", "first"), copies);
    }

    @Test
    public void aMigrationThatEndsAfterTheScreenIsRecreatedReportsOnTheNewScreenOnly() {
        start();
        TemplateInfo saved = new TemplateInfo();
        saved.setThumbUri("/storage/emulated/0/DCIM/Story Maker/1/lost.png");
        saved.setType("USER");
        StoryMakerDatabase.getInstance(app).insertTemplate(saved, null);
        List<Runnable> background = new ArrayList<>();
        // From here AsyncTasks are queued in background instead of run, so the test chooses when
        // each finishes.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<TabMainActivity> controller = Robolectric.buildActivity(TabMainActivity.class).setup();
        // setup queues one migration task and the recreated screen queues another; they are run in
        // that order below.
        controller.recreate();
        background.remove(0).run();
        idle();
        // The task queued by the destroyed screen finishes without opening a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        background.remove(0).run();
        idle();
        // Only the task of the recreated screen shows the report.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The recreated screen is still fully built, with its three tabs.
        assertEquals(3, ((TabLayout) controller.get().findViewById(R.id.sliding_tabs)).getTabCount());
    }
}
