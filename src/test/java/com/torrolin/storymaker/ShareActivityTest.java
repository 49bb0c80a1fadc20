/*
 * Opens the share screen on a real PNG written to the pictures folder and checks its behaviour.
 * The preview decodes the picture, and the saved dialog appears only when the screen is opened
 * from the editor. The share intent includes the store link unless the user has paid. The tests
 * also cover the home and developer buttons, the three tabs, and the feedback flow that replaces
 * the feedback section with more apps. The preview and the share run on worker threads, so helpers
 * poll the main looper until their results appear.
 */
package com.torrolin.storymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.torrolin.storymaker";

    @Before
    public void forgetFileProviderRoots() throws Exception {
        CreatePictureActivityTest.forgetFileProviderRoots();
    }

    /** A 30 x 20 picture where the editor saves it: Pictures/Story Maker on the external storage. */
    private static Uri savedPicture() throws Exception {
        // mkdirs() returns false when the folder already exists, and its result is ignored. The
        // fixed file name means each call overwrites the same picture.
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/Story Maker");
        dir.mkdirs();
        File file = new File(dir, "Photo_1.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static ShareActivity open(String from) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .setData(savedPicture()).putExtra("from", from);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Idling after setup lets posted work from creation run before the test starts asserting.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The preview decodes and the share runs on worker threads: wait for them. */
    private static Intent startedByWorker(Activity activity) throws Exception {
        // Polls for up to 200 x 25 ms = 5 s. It returns null on timeout, and the caller then fails
        // with a NullPointerException.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(25);
        }
        return null;
    }

    private static int previewWidth(Activity activity) throws Exception {
        SubsamplingScaleImageView preview = activity.findViewById(R.id.previewImage);
        // The source width stays 0 until the preview has decoded the picture. A result of 30 means
        // the 30 x 20 file was read.
        for (int i = 0; i < 200 && preview.getSWidth() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return preview.getSWidth();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static boolean gaveFeedback() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("feedBack", false);
    }

    @Test
    public void opensFromTheEditorWithTheSavedToDialog() throws Exception {
        ShareActivity activity = open("CreatePicture");
        assertEquals(30, previewWidth(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Picture saved", ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        assertEquals("You can find it in Pictures -> Story Maker", ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialogInfo).getVisibility());
        dialog.findViewById(R.id.dialogCloseButton).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void opensFromTheGalleryWithoutTheDialog() throws Exception {
        ShareActivity activity = open("Gallery");
        assertEquals(30, previewWidth(activity));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, visibility(activity, R.id.feedbackLayout));
        assertEquals(View.GONE, visibility(activity, R.id.moreAppsContainer));
    }

    @Test
    public void sharesAfterTheInterstitialWithThePictureAndTheStoreLink() throws Exception {
        ShareActivity activity = open("Gallery");
        ((StoryMakerApplication) activity.getApplication()).storyMaker.loadAds(activity);
        click(activity, R.id.shareButton);
        Intent chooser = startedByWorker(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content://com.torrolin.storymaker.provider/external/Pictures/Story%20Maker/Photo_1.png",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("Story Maker", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Made with Story Maker. Get it on Google Play: " + STORE_PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void offlineTheFailedInterstitialStillLetsThePictureBeShared() throws Exception {
        // With no active network the interstitial fails, and the share must still reach the
        // chooser.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShareActivity activity = open("Gallery");
        ((StoryMakerApplication) activity.getApplication()).storyMaker.loadAds(activity);
        click(activity, R.id.shareButton);
        assertEquals(Intent.ACTION_CHOOSER, startedByWorker(activity).getAction());
    }

    @Test
    public void aPaidUserSharesThePictureWithoutTheStoreLink() throws Exception {
        ShareActivity activity = open("Gallery");
        ((StoryMakerApplication) activity.getApplication()).billingDataSource.recordPurchase("storymaker_lifetime");
        click(activity, R.id.shareButton);
        Intent share = startedByWorker(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(share.hasExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void homeGoesBackToTheMainScreen() throws Exception {
        ShareActivity activity = open("Gallery");
        click(activity, R.id.homeButton);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, "com.torrolin.storymaker.TabMainActivity"), home.getComponent());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Masking with the two flags checks that both are set, whatever other flags the intent
        // carries.
        assertEquals(flags, home.getFlags() & flags);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensTheDeveloperPage() throws Exception {
        ShareActivity activity = open("Gallery");
        click(activity, R.id.rightTabInner);
        click(activity, R.id.developerButton);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Torrolin", page.getDataString());
    }

    @Test
    public void theThreeTabsSwitchTheirPanels() throws Exception {
        ShareActivity activity = open("Gallery");
        assertEquals(View.VISIBLE, visibility(activity, R.id.optionsLayout));
        // The right tab is clicked through its outer layout and the others through their inner
        // views, so either part of a tab switches panels.
        int[] tabs = {R.id.middleTabInner, R.id.rightTabLayout, R.id.leftTabInner};
        int[] panels = {R.id.middlePanel, R.id.rightPanel, R.id.leftPanel};
        int[] labels = {R.id.middleTabLabel, R.id.rightTabLabel, R.id.leftTabLabel};
        int[] backgrounds = {R.id.middleTabBackground, R.id.rightTabBackground, R.id.leftTabBackground};
        int[] selected = {R.drawable.tab_middle_selected, R.drawable.tab_right_selected, R.drawable.tab_left_selected};
        int[] normal = {R.drawable.tab_middle_normal, R.drawable.tab_right_normal, R.drawable.tab_left_normal};
        int selectedText = activity.getColor(R.color.tabSelectedText);
        int normalText = activity.getColor(R.color.tabNormalText);
        for (int tab = 0; tab < 3; tab++) {
            click(activity, tabs[tab]);
            assertEquals(View.GONE, visibility(activity, R.id.optionsLayout));
            for (int i = 0; i < 3; i++) {
                assertEquals(i == tab ? View.VISIBLE : View.GONE, visibility(activity, panels[i]));
                assertEquals(i == tab ? selectedText : normalText, ((TextView) activity.findViewById(labels[i])).getCurrentTextColor());
                // The tab backgrounds are compared by the drawable resource each one was created
                // from.
                assertEquals(i == tab ? selected[i] : normal[i],
                        shadowOf(activity.findViewById(backgrounds[i]).getBackground()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void feedbackByEmailThenShowsMoreApps() throws Exception {
        ShareActivity activity = open("Gallery");
        click(activity, R.id.middleTabInner);
        click(activity, R.id.emailFeedbackButton);
        assertTrue(gaveFeedback());
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com?cc=&subject=Story%20Maker%20V%201.5%207&body="
                + Uri.encode("Hello, here is my feedback on Story Maker:"), mail.getDataString());
        // The email result comes back as cancelled, while the rating test returns OK. The swap to
        // more apps happens either way.
        shadowOf(activity).receiveResult(mail, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, visibility(activity, R.id.feedbackLayout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.moreAppsContainer));
    }

    @Test
    public void feedbackByRatingThenShowsMoreApps() throws Exception {
        ShareActivity activity = open("Gallery");
        click(activity, R.id.middleTabLayout);
        click(activity, R.id.rateAppButton);
        assertTrue(gaveFeedback());
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE_PAGE, rate.getDataString());
        shadowOf(activity).receiveResult(rate, Activity.RESULT_OK, null);
        assertEquals(View.GONE, visibility(activity, R.id.feedbackLayout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.moreAppsContainer));
    }

    @Test
    public void withNoEmailAppTheFeedbackStillCountsAndAToastSaysSo() throws Exception {
        ShareActivity activity = open("Gallery");
        // Turning on activity checks makes starting an intent that nothing resolves throw, just as
        // when no email app is installed.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(activity, R.id.emailFeedbackLink);
        assertEquals("No e-mail app found.", ShadowToast.getTextOfLatestToast());
        assertTrue(gaveFeedback());
        // With no result coming back, the feedback section stays visible even though the
        // preference is already set.
        assertEquals(View.VISIBLE, visibility(activity, R.id.feedbackLayout));
    }

    @Test
    public void onceFeedbackIsGivenMoreAppsShowsInTheAssetFont() throws Exception {
        // Committing the preference before opening means the screen starts out showing more apps.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("feedBack", true).commit();
        ShareActivity activity = open("Gallery");
        assertEquals(View.GONE, visibility(activity, R.id.feedbackLayout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.moreAppsContainer));
        ViewGroup section = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.moreAppsContainer)).getChildAt(0);
        TextView title = (TextView) section.getChildAt(0);
        assertEquals("More apps", title.getText().toString());
        Typeface font = title.getTypeface();
        // The typeface's family name is the asset font file the title is set in.
        assertEquals("ROBOTO-REGULAR_0.TTF", shadowOf(font).getFontDescription().getFamilyName());
    }
}
