/*
 * Hosts the premium purchase screen built by PremiumPresenter and, when the caller asks for it, a
 * fallback offer to watch a rewarded video instead. Leaving goes through onBackPressed. If the app
 * is purchased or no video offer was requested, the screen finishes at once. Otherwise it hides
 * the premium view and shows an offer dialog whose wording matches the requested
 * RewardVideoDialogType. Each path that closes the screen here ends in finishWithResult, which
 * reports whether a reward was earned and the offer type. Without the application object, an error
 * dialog with a support email option replaces the presenter.
 */
package com.torrolin.storymaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.media.DeviceUtils;
import app.premium.PremiumPresenter;
import app.resources.ColorRes;
import app.resources.Ids;
import app.resources.Layouts;
import app.resources.Strings;
import app.resources.Styles;

import dialog.MessageDialog;
import dialog.MessageDialogBuilder;
import dialog.MessageDialogContent;

import reward.RewardCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PremiumActivity extends Activity implements PremiumPresenter.PremiumViewListener, RewardCallback {
    /**
     * Request code for the support email composer, which onActivityResult matches; the error
     * dialog also shows this number as its error code.
     */
    private final int emailRequestCode = 4444;
    private MessageDialog rewardOfferDialog;
    private PremiumPresenter premiumPresenter;
    /**
     * Defaults to TEXTURE when the launching intent has no usable rewardVideoDialogType extra; it
     * is sent back unchanged in the result.
     */
    private RewardVideoDialogType rewardVideoDialogType = RewardVideoDialogType.TEXTURE;
    private MessageDialog.MessageDialogListener rewardOfferListener;
    /**
     * Set only by onRewardEarned and reported to the caller as isGetRewarded.
     */
    private boolean isRewarded = false;
    /**
     * Read from the launching intent; when it is false, back closes the screen without offering a
     * video.
     */
    private boolean showRewardVideoDialog = false;
    private StoryMakerApplication app;
    /**
     * Chooses the wording of the reward offer dialog; the caller passes one in and gets the same
     * value back in the result.
     */
    public enum RewardVideoDialogType {
        WATERMARK,
        BACKGROUND,
        TEXTURE,
        STICKER
    }

    /**
     * Releases the presenter, then returns RESULT_OK with isGetRewarded and the offer type.
     * Callers can tell a reward from a plain close only by the boolean.
     */
    private void finishWithResult() {
        if (premiumPresenter != null) {
            premiumPresenter.release();
        }
        Intent i = new Intent();
        i.putExtra("isGetRewarded", isRewarded);
        i.putExtra("rewardVideoDialogType", rewardVideoDialogType);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons leave it. Close finishes with a
     * result. Contact opens a mail composer prefilled with the support address, the error text,
     * errorCode and device info.
     */
    private void showErrorDialog(String title, String message, String errorCode) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(Layouts.dialog_error);

        TextView titleView = dialog.findViewById(Ids.dialog_title);
        titleView.setText(title);

        TextView messageView = dialog.findViewById(Ids.dialog_message);
        messageView.setText(message);

        Button ok = dialog.findViewById(Ids.ok_button);
        ok.setText(getResources().getString(Strings.close));
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishWithResult();
            }
        });

        Button contactButton = dialog.findViewById(Ids.contact_button);
        contactButton.setText(getResources().getString(Strings.contact_us));
        contactButton.setVisibility(View.VISIBLE);
        contactButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ACTION_SENDTO with a bare mailto: data Uri lets only email apps handle the
                // intent. If none is installed, the exception is printed and the activity stays
                // open with the dialog gone.
                Intent email = new Intent(Intent.ACTION_SENDTO);
                email.setData(Uri.parse("mailto:"));
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(Strings.support_email)});
                email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(Strings.app_name) + " V1.5 7");
                email.putExtra(Intent.EXTRA_TEXT, getResources().getString(Strings.error_message) + "\n\n" + errorCode + "\n\n" + getResources().getString(Strings.device_info) + "\n" + DeviceUtils.getDeviceInfo(PremiumActivity.this));
                try {
                    // Started for a result so that coming back from the mail app reaches
                    // onActivityResult, which closes this screen.
                    startActivityForResult(email, emailRequestCode);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = Styles.dialog_animation;
        }

        dialog.show();
    }

    /**
     * Hides the premium view first, so the offer dialog appears over an empty screen rather than
     * over the purchase plans.
     */
    private void showRewardOffer() {
        findViewById(Ids.premium_container).setVisibility(View.GONE);
        if (rewardOfferDialog != null) {
            rewardOfferDialog.show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == emailRequestCode) {
            //IF COME BACK FROM EMAIL
            finishWithResult();
        }
    }

    @Override
    public void onBackPressed() {
        if (app != null) {
            // Pushes the current purchase flag to storyMaker before the decision below.
            app.storyMaker.updatePurchaseState(app.hasPurchase());
        }
        // Closes straight away when there is no application object, the user has purchased, or no
        // offer was requested; only an unpurchased user with the offer flag set sees the video
        // dialog.
        if (app == null || app.hasPurchase() || !showRewardVideoDialog) {
            finishWithResult();
            return;
        }
        showRewardOffer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(Layouts.activity_premium);

        // The portrait lock is requested only below API level 26 (Android O).
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (getApplication() instanceof StoryMakerApplication) {
            app = (StoryMakerApplication) getApplication();
        }

        // Both extras are optional: the boolean defaults to false, and the type stays TEXTURE
        // unless the Serializable really is a RewardVideoDialogType.
        if (getIntent() != null && getIntent().getExtras() != null) {
            showRewardVideoDialog = getIntent().getBooleanExtra("showRewardVideoDialog", false);
            Serializable serialExtra = getIntent().getSerializableExtra("rewardVideoDialogType");
            if (serialExtra instanceof RewardVideoDialogType) {
                rewardVideoDialogType = (RewardVideoDialogType) serialExtra;
            }
        }

        // The three product ids come from string resources in this order and are handed to the
        // presenter after it is built.
        List<String> keys = new ArrayList<>();
        keys.add(getResources().getString(Strings.product_id_1));
        keys.add(getResources().getString(Strings.product_id_2));
        keys.add(getResources().getString(Strings.product_id_3));

        if (app != null) {
            // The builder sets only appearance and text; billing comes from the application's
            // billingDataSource. The presenter's view goes into premium_container, the same view
            // that showRewardOffer hides.
            premiumPresenter = PremiumPresenter.newBuilder(this, this, app.billingDataSource)
                    .setHeaderTextColor(getResources().getColor(ColorRes.title_text))
                    .setCloseButtonDrawableName("ic_close1")
                    .setCloseButtonSize(25, 25)
                    .setCloseButtonMargins(10, 5, 5, 10)
                    .setCloseButtonPadding(5)
                    .setMainBackgroundColor(getResources().getColor(ColorRes.card_background))
                    .setTextColor(getResources().getColor(ColorRes.button_text))
                    .setPriceTextSize(20)
                    .setCommonFontPath("ROBOTO-REGULAR_0.TTF")
                    .setHeaderTextFontPath("ROBOTO-REGULAR_0.TTF")
                    .setAccentColor(getResources().getColor(ColorRes.accent))
                    .setDotDrawableName("dot")
                    .setDotColor(getResources().getColor(ColorRes.text_primary))
                    .setOfferBannerDrawableName("offer_banner")
                    .setOfferTextColor(getResources().getColor(ColorRes.accent))
                    .setPlanBackgroundColor(getResources().getColor(ColorRes.accent))
                    .setRecommendedTextColor(getResources().getColor(ColorRes.button_text))
                    .setPurchaseButtonTextColor(getResources().getColor(ColorRes.button_text))
                    .setNoThanksButtonTextColor(getResources().getColor(ColorRes.button_text))
                    .setShowNoThanksButton(true)
                    .setDismissLayoutBackgroundColor(getResources().getColor(ColorRes.title_text))
                    .setSubscriptionTermsTextColor(getResources().getColor(ColorRes.text_primary))
                    .setSubscriptionTermsFontPath(null)
                    .setDeveloperEmail(getResources().getString(Strings.support_email))
                    .setPremiumScrollViewBackgroundImageName("premium_bg")
                    .setFeaturesHeaderText(getResources().getString(Strings.premium_note))
                    .setFeaturesHeaderTextSize(20)
                    .setFeaturesHeaderTextColor(getResources().getColor(ColorRes.text_primary))
                    .setDialogAccentColor(getResources().getColor(ColorRes.highlight))
                    .setDialogTitleColor(getResources().getColor(ColorRes.title_text))
                    .setDialogButtonColor(getResources().getColor(ColorRes.button_text))
                    .build();

            premiumPresenter.setProductIds(keys);

            ((RelativeLayout) findViewById(Ids.premium_container)).addView(premiumPresenter.getView());
        } else {
            // Reached only when the Application is not a StoryMakerApplication; the code shown is
            // "ERROR CODE:" followed by the email request code.
            showErrorDialog(
                    getResources().getString(Strings.error_title),
                    getResources().getString(Strings.error_message),
                    "ERROR CODE:" + emailRequestCode
            );
        }

        //REWARD VIDEO AD
        rewardOfferListener = new MessageDialog.MessageDialogListener() {
            // Close on the offer dismisses it and finishes with no reward.
            public void onCancel() {
                if (rewardOfferDialog != null) {
                    rewardOfferDialog.dismiss();
                }
                finishWithResult();
            }

            // Passes this activity to showRewardedAd as the callback, so onRewardEarned and
            // onAdClosed below decide the result.
            public void onConfirm() {
                if (rewardOfferDialog != null) {
                    rewardOfferDialog.dismiss();
                }
                if (app != null) {
                    app.storyMaker.showRewardedAd(PremiumActivity.this, true, PremiumActivity.this);
                }
            }
        };
        // Always built, even if the offer is never shown, so onBackPressed can show it at any
        // time.
        rewardOfferDialog = MessageDialogBuilder.create(this, rewardOfferListener)
                .setTitleFont("ROBOTO-REGULAR_0.TTF")
                .setCommonFont("ROBOTO-REGULAR_0.TTF")
                .setTitleColor(getResources().getColor(ColorRes.text_primary))
                .setTitleStyle(0)
                .setTitleTextSize(20)
                .setMessageColor(getResources().getColor(ColorRes.text_secondary))
                .setMessageStyle(0)
                .setAccentColor(getResources().getColor(ColorRes.text_primary))
                .setMessageTextSize(18)
                .setPositiveButtonTextColor(getResources().getColor(ColorRes.button_text))
                .setNegativeButtonTextColor(getResources().getColor(ColorRes.button_text))
                .setButtonTextSize(16)
                .setPositiveButtonBackground("round_solid_bg_yellow_border")
                .setNegativeButtonBackground("round_solid_bg_yellow_border")
                .setButtonPadding(DeviceUtils.dpToPx(this,10), DeviceUtils.dpToPx(this,5), DeviceUtils.dpToPx(this,10), DeviceUtils.dpToPx(this,5))
                .setButtonHeight(DeviceUtils.dpToPx(this,30))
                .build();

        MessageDialogContent content = new MessageDialogContent();
        // The four branches cover every enum value. All of them share the Close button text, and
        // BACKGROUND, TEXTURE and STICKER differ only in their message.
        if (rewardVideoDialogType == RewardVideoDialogType.WATERMARK) {
            content.setTitle(getResources().getString(Strings.remove_watermark_title));
            content.setMessage(getResources().getString(Strings.remove_watermark_message));
            content.setNegativeText(getResources().getString(Strings.close));
            content.setPositiveText(getResources().getString(Strings.watch_video_remove_watermark));
        } else if (rewardVideoDialogType == RewardVideoDialogType.BACKGROUND) {
            content.setTitle(getResources().getString(Strings.unlock_title));
            content.setMessage(getResources().getString(Strings.unlock_background_message));
            content.setNegativeText(getResources().getString(Strings.close));
            content.setPositiveText(getResources().getString(Strings.watch_video_unlock));
        } else if (rewardVideoDialogType == RewardVideoDialogType.TEXTURE) {
            content.setTitle(getResources().getString(Strings.unlock_title));
            content.setMessage(getResources().getString(Strings.unlock_texture_message));
            content.setNegativeText(getResources().getString(Strings.close));
            content.setPositiveText(getResources().getString(Strings.watch_video_unlock));
        } else if (rewardVideoDialogType == RewardVideoDialogType.STICKER) {
            content.setTitle(getResources().getString(Strings.unlock_title));
            content.setMessage(getResources().getString(Strings.unlock_sticker_message));
            content.setNegativeText(getResources().getString(Strings.close));
            content.setPositiveText(getResources().getString(Strings.watch_video_unlock));
        }

        rewardOfferDialog.setContent(content);
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the framework's onDestroy; it is null when the error
        // dialog path was taken.
        if (premiumPresenter != null) {
            premiumPresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onAdFailed(String s) {
    }

    @Override
    public void onClose() {
        onBackPressed();
    }

    @Override
    public void onAdShown() {
    }

    @Override
    public void onRewardEarned() {
        isRewarded = true;
    }

    @Override
    public void onAdClosed() {
        finishWithResult();
    }
}
