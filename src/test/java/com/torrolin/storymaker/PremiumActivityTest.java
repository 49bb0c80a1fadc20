/*
 * Exercises the paywall activity against the application's billing data source. The tests cover
 * plan display, failed purchases and restores, the retry dialog, the ways the screen closes, and
 * the rewarded-video offer that can replace closing. Every close is expected to finish with
 * RESULT_OK and an "isGetRewarded" flag. Products and purchases are injected into the billing
 * source, and the main looper is idled after each action so that posted updates and dialogs appear
 * before the assertions run.
 */
package com.torrolin.storymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import app.billing.ColorIds;
import product.ProductDetails;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {
    private StoryMakerApplication app;

    @Before
    public void setUp() {
        // The field stays null when a test runs with a plain Application, which the support-email
        // test relies on.
        if (RuntimeEnvironment.getApplication() instanceof StoryMakerApplication) {
            app = (StoryMakerApplication) RuntimeEnvironment.getApplication();
        }
        // The paywall drops taps in the first 1.5 s after boot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private PremiumActivity open(boolean offer, PremiumActivity.RewardVideoDialogType type) {
        // The dialog type is put in as a Serializable enum. The result carries the same value back
        // under the same key.
        Intent intent = new Intent(app, PremiumActivity.class).putExtra("showRewardVideoDialog", offer)
                .putExtra("rewardVideoDialogType", type);
        return Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets dialogs and updates posted by the click show up before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Object window, int id) {
        View view = window instanceof Activity ? ((Activity) window).findViewById(id) : ((Dialog) window).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static boolean rewarded(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default is true, so a result missing the flag reads as rewarded and fails every
        // assertFalse check on an unrewarded close.
        return shadowOf(activity).getResultIntent().getBooleanExtra("isGetRewarded", true);
    }

    private void giveProducts() {
        // The shown texts are consistent with the prices being millionths: 59990000 shows as USD
        // 59.99. 59.99 / 12 = 5.0 a month, and against 12 x 9.99 = 119.88 a year it is shown as a
        // 50% saving. "P7D" is a seven-day ISO 8601 period, shown as the free trial.
        app.billingDataSource.setProductDetails(Arrays.asList(
                new ProductDetails("storymaker_yearly", 59990000, "USD", 0, "", 0, "P7D"),
                new ProductDetails("storymaker_monthly", 9990000, "USD", 0, "", 0, ""),
                new ProductDetails("storymaker_lifetime", 29990000, "USD", 0, "", 0, "")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensThePaywallWithItsThreePlans() {
        PremiumActivity activity = open(false, PremiumActivity.RewardVideoDialogType.TEXTURE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.premium_container).getVisibility());
        assertEquals("Story Maker Premium", text(activity, R.id.headerText));
        for (int plan : new int[]{R.id.yearlySubsLayout, R.id.monthlySubsLayout, R.id.inAppItemPurchaseLayout}) {
            assertTrue(activity.findViewById(plan).isShown());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dismissLayout).getVisibility());
    }

    @Test
    public void showsThePlansTheBillingSourceReports() {
        PremiumActivity activity = open(false, PremiumActivity.RewardVideoDialogType.TEXTURE);
        giveProducts();
        assertEquals("Price : USD 59.99/year", text(activity, R.id.yearlySubsPriceText));
        assertEquals("Free trial 7 day", text(activity, R.id.yearlySubsPurchaseButtonText));
        assertEquals("Save\n50%", text(activity, R.id.yearlySubsOfferText));
        assertEquals("(about USD 5.0/month)", text(activity, R.id.yearlySubsApproxPriceText));
        assertEquals("Price : USD 9.99/month", text(activity, R.id.monthlySubsPriceText));
        assertEquals("Subscribe", text(activity, R.id.monthlySubsPurchaseButtonText));
        assertEquals("Pay once: USD 29.99 for lifetime access", text(activity, R.id.inAppItemPriceText));
        ViewGroup carousel = activity.findViewById(R.id.contentContainer);
        assertEquals("USD 59.99", ((TextView) carousel.getChildAt(0)).getText().toString());
    }

    @Test
    public void buyingAPlanEndsUnpaidWithTheBillingErrorMessage() {
        PremiumActivity activity = open(false, PremiumActivity.RewardVideoDialogType.TEXTURE);
        click(activity, R.id.yearlySubsLayout);
        Dialog dialog = shownDialog();
        assertEquals("Billing error", text(dialog, R.id.messageDialogTitle));
        assertEquals("Purchases are not available right now. Please try again.", text(dialog, R.id.messageDialogMessage));
        assertEquals("Subscribe", text(activity, R.id.yearlySubsPurchaseButtonText));
        assertFalse(app.hasPurchase());
    }

    @Test
    public void restoreFindsNothingAndItsDialogIsDismissed() {
        PremiumActivity activity = open(false, PremiumActivity.RewardVideoDialogType.TEXTURE);
        // Clicked without idling, so the processing dialog is still showing when it is asserted.
        activity.findViewById(R.id.restorePurchaseText).performClick();
        Dialog processing = shownDialog();
        assertEquals("Restoring purchases…", text(processing, R.id.messageDialogMessage));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(processing.isShowing());
        Dialog restore = shownDialog();
        assertEquals("No purchase was found for this account. Tap OK to check again or Cancel to close.",
                text(restore, R.id.messageDialogMessage));
        // Cancel only dismisses the restore dialog. The paywall stays open.
        click(restore, R.id.messageDialogNegative);
        assertFalse(restore.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theBillingErrorDialogRetries() {
        PremiumActivity activity = open(false, PremiumActivity.RewardVideoDialogType.TEXTURE);
        click(activity, R.id.monthlySubsLayout);
        Dialog error = shownDialog();
        assertEquals("Retry", text(error, R.id.messageDialogPositive));
        // Also clicked without idling, so the "Please wait" dialog can be read before the retry
        // completes. After that, both dialogs are gone and the client is ready.
        error.findViewById(R.id.messageDialogPositive).performClick();
        Dialog processing = shownDialog();
        assertEquals("Please wait", text(processing, R.id.messageDialogMessage));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(error.isShowing());
        assertFalse(processing.isShowing());
        assertTrue(app.billingDataSource.isClientReady());
    }

    @Test
    public void closesByXNoThanksAndBackUnrewarded() {
        PremiumActivity byX = open(false, PremiumActivity.RewardVideoDialogType.TEXTURE);
        click(byX, R.id.closeButton);
        assertFalse(rewarded(byX));
        PremiumActivity byNoThanks = open(false, PremiumActivity.RewardVideoDialogType.TEXTURE);
        click(byNoThanks, R.id.dismissLayout);
        assertFalse(rewarded(byNoThanks));
        PremiumActivity byBack = open(false, PremiumActivity.RewardVideoDialogType.TEXTURE);
        byBack.onBackPressed();
        assertFalse(rewarded(byBack));
    }

    @Test
    public void watchingTheOfferedVideoRewards() {
        // Loading ads first, with a throwaway activity, gives the offer a video to play. Without
        // it the offer ends in the retry dialog.
        app.storyMaker.loadAds(Robolectric.buildActivity(Activity.class).get());
        PremiumActivity activity = open(true, PremiumActivity.RewardVideoDialogType.STICKER);
        // With an offer pending, closing hides the paywall and shows the offer instead of
        // finishing.
        click(activity, R.id.closeButton);
        assertEquals(View.GONE, activity.findViewById(R.id.premium_container).getVisibility());
        Dialog offer = shownDialog();
        assertEquals("Watch a short video to unlock this sticker.", text(offer, R.id.messageDialogMessage));
        click(offer, R.id.messageDialogPositive);
        assertTrue(rewarded(activity));
        assertEquals(PremiumActivity.RewardVideoDialogType.STICKER,
                shadowOf(activity).getResultIntent().getSerializableExtra("rewardVideoDialogType"));
    }

    @Test
    public void closingTheOfferReturnsUnrewarded() {
        PremiumActivity activity = open(true, PremiumActivity.RewardVideoDialogType.WATERMARK);
        activity.onBackPressed();
        Dialog offer = shownDialog();
        assertEquals("Remove the watermark", text(offer, R.id.messageDialogTitle));
        click(offer, R.id.messageDialogNegative);
        assertFalse(rewarded(activity));
    }

    @Test
    @Config(application = Application.class)
    public void theErrorDialogContactsSupportByEmail() {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // Under a plain Application, setUp never assigned the field, and the activity opens
        // straight into its error dialog.
        assertEquals(null, app);
        Dialog dialog = shownDialog();
        assertEquals("Premium is not available", text(dialog, R.id.dialog_title));
        click(dialog, R.id.contact_button);
        Intent email = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertEquals("support@torrolin.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("ERROR CODE:4444"));
        // Even after the email intent returns, the screen closes unrewarded.
        shadowOf(activity).receiveResult(email, Activity.RESULT_OK, null);
        assertFalse(rewarded(activity));
    }

    @Test
    public void aPurchaseShowsThePlanPurchasedInItsColour() {
        PremiumActivity activity = open(false, PremiumActivity.RewardVideoDialogType.TEXTURE);
        giveProducts();
        app.billingDataSource.recordPurchase("storymaker_yearly");
        shadowOf(Looper.getMainLooper()).idle();
        TextView button = activity.findViewById(R.id.yearlySubsPurchaseButtonText);
        assertEquals("Purchased", button.getText().toString());
        assertEquals(activity.getColor(R.color.colorRes), button.getCurrentTextColor());
        // The colour id in ColorIds must equal the app's R value for the colour to match.
        assertEquals(R.color.colorRes, ColorIds.colorRes);
        assertTrue(app.hasPurchase());
    }

    @Test
    public void aRestoreThatFindsAPurchaseClosesOnOk() {
        PremiumActivity activity = open(false, PremiumActivity.RewardVideoDialogType.TEXTURE);
        // The purchase is recorded before the restore, so the restore finds it and offers only OK.
        app.billingDataSource.recordPurchase("storymaker_lifetime");
        click(activity, R.id.restorePurchaseText);
        Dialog restore = shownDialog();
        assertEquals("Your purchase has been restored.", text(restore, R.id.messageDialogMessage));
        assertEquals(View.GONE, restore.findViewById(R.id.messageDialogNegative).getVisibility());
        click(restore, R.id.messageDialogPositive);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void billingReportsAfterThePaywallClosedShowNothing() {
        PremiumActivity activity = open(false, PremiumActivity.RewardVideoDialogType.TEXTURE);
        click(activity, R.id.yearlySubsLayout);
        click(shownDialog(), R.id.messageDialogNegative);
        assertFalse(rewarded(activity));
        // The purchase report arrives after the paywall has finished. No dialog may be showing
        // afterwards.
        app.billingDataSource.recordPurchase("storymaker_yearly");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPaidUserClosesWithoutTheOffer() {
        // Recorded before opening, so back closes the screen straight away even though an offer
        // was requested.
        app.billingDataSource.recordPurchase("storymaker_monthly");
        PremiumActivity activity = open(true, PremiumActivity.RewardVideoDialogType.BACKGROUND);
        activity.onBackPressed();
        assertFalse(rewarded(activity));
    }

    @Test
    public void withoutALoadedVideoTheOfferEndsUnrewarded() {
        assertTheOfferEndsUnrewardedWith("No video is available right now. Please try again later.");
    }

    @Test
    public void offlineTheOfferEndsUnrewardedWithTheConnectionMessage() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTheOfferEndsUnrewardedWith("No internet connection. Please connect and try again.");
    }

    /** Back on the paywall, accepting the video offer ends in the retry dialog with this message. */
    private void assertTheOfferEndsUnrewardedWith(String message) {
        PremiumActivity activity = open(true, PremiumActivity.RewardVideoDialogType.TEXTURE);
        activity.onBackPressed();
        click(shownDialog(), R.id.messageDialogPositive);
        Dialog retry = shownDialog();
        assertEquals(message, text(retry, R.id.messageText));
        click(retry, R.id.closeButton);
        assertFalse(rewarded(activity));
    }
}
