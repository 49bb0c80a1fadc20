/*
 * Drives a paywall screen: it reads product details from a billing repository, formats prices,
 * free trials, introductory offers and a yearly saving into the view, and starts purchase or
 * restore flows on a billing data source. Each billing callback posts a numbered message to a
 * main-looper Handler (2 purchase done, 3 connected, 4 purchase error, 5 status change), so the
 * rebinding and dialog work runs on the main thread. A nested builder collects SKUs and styling,
 * and its build() runs the constructor. The constructor validates input, creates the view and
 * carousel, registers for billing callbacks and applies styling, and it creates the handler last.
 * Activity, listener and billing source are held only through weak references, so most methods
 * first check that they are still reachable.
 */
package app.premium;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import app.billing.BillingRepository;
import app.billing.BillingState;
import app.billing.ColorIds;
import app.billing.ConnectionListener;
import app.billing.PurchaseListener;
import app.billing.StatusListener;
import app.billing.StringIds;

import com.inhouse.android_module_billing.BillingDataSource;

import dao.SkuDao;
import dialog.MessageDialog;
import dialog.MessageDialogBuilder;
import dialog.MessageDialogContent;
import product.ProductDetails;
import paywall.ui.PaywallView;
import paywall.ui.PaywallViewContract;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * The instance is passed to the view as its listener and to the billing source as billing,
 * purchase and restore listener, which is why it implements all four listener interfaces.
 */
public class PremiumPresenter implements PaywallListener, StatusListener, PurchaseListener, ConnectionListener {
     /**
      * Created at the end of the constructor on the main looper; every billing callback and
      * release() use it, and its message codes are listed in the switch inside the constructor.
      */
     Handler handler;
    /**
     * A null SKU makes bindPrices hide that plan's layout; all three come from the builder and can
     * be replaced together by setProductIds.
     */
    private String inAppSku = null;
    private String monthlySku = null;
    private String yearlySku = null;
    private CountDownTimer countDownTimer = null;
    /**
     * Raw WeakReference, so every use casts to BillingDataSource; get() returns null once the
     * source is collected, which is why nearly every caller checks it first.
     */
    private final WeakReference billingSourceRef;
    /**
     * Created in the constructor; bindPrices and applyConfiguration write all labels, colours and
     * visibilities through it.
     */
    private PaywallViewContract view = null;
    private WeakReference<Context> activityRef;
    /**
     * Built once in the constructor from builder values; onProductsLoaded fills it and hands its
     * view to the paywall.
     */
    private ProductCarousel productCarousel;
    /**
     * onClose forwards to this listener when it is still reachable.
     */
    private WeakReference<PaywallListener.PremiumViewListener> listenerRef;
    /**
     * Email, error and process dialogs are each built only once, in applyConfiguration, and stay
     * null if that method returned early.
     */
    private MessageDialog emailDialog = null;
    private MessageDialog errorDialog = null;
    private MessageDialog processDialog = null;
    /**
     * Copied from the builder in applyConfiguration; bindPrices uses it for the yearly button when
     * that plan is not owned.
     */
    private int purchaseButtonTextColor;
    /**
     * Header text, size and colour are copied in the constructor before applyConfiguration reads
     * them; a null or empty text hides the header.
     */
    private String featuresHeaderText = null;
    private int featuresHeaderTextSize = 22;
    private int featuresHeaderTextColor = Color.WHITE;
    /**
     * Time of the last accepted purchase click in SystemClock.elapsedRealtime() milliseconds,
     * shared by all three purchase buttons.
     */
    private long lastClickTime = 0;
    private ProgressDialog progressDialog = null;
    /**
     * Replaced by the builder's text colour in applyConfiguration; bindPrices uses it for the
     * in-app and monthly buttons when those are not owned.
     */
    private int textColor = Color.WHITE;
    /**
     * Required: the constructor throws when the builder left it null, so the mailto URI in
     * sendEmail always has a recipient.
     */
    private String developerEmail = null;

    /**
     * The view object is cast to View here, so the contract implementation must be a View subclass
     * or this cast throws ClassCastException.
     */
    @Override
    public View getView() {
        return (View) view;
    }

    @Override
    public void onResume() {
        isBillingReady();
    }

    /**
     * Returns true when the billing source is gone; false only when the source is reachable and
     * either its client is not ready or its processing is not complete.
     */
    private boolean isBillingReady() {
        boolean isReady = true;
        if (billingSourceRef != null && billingSourceRef.get() != null) {
            boolean clientReady = ((BillingDataSource) billingSourceRef.get()).isClientReady();
            boolean processingComplete = ((BillingDataSource) billingSourceRef.get()).isProcessingComplete();
            if(!(processingComplete && clientReady)){
                isReady = false;
            }
        }
        return isReady;
    }


    /**
     * Listener of the restore-result dialog that updateRestoreDialog fills; with purchases found
     * its negative button is hidden.
     */
    private MessageDialog.MessageDialogListener emailDialogListener = new MessageDialog.MessageDialogListener() {

        @Override
        public void onCancel() {
            // Cancel only closes the dialog; no billing call is made.
            if (emailDialog != null) emailDialog.dismiss();
        }


        // MessageDialogListener: when user clicks okay button
        @Override
        public void onConfirm() {
            // With purchases found, OK only closes the dialog.
            if (billingSourceRef != null && billingSourceRef.get() != null
                    && ((BillingDataSource) billingSourceRef.get()).getPurchasedItems().isEmpty()) {
                // Nothing was found, so the billing log is written out, a fresh purchase query is
                // requested and this presenter registers again as restore listener so it receives
                // the outcome.
                Log.i("IAP Demo", " Email this" + ((BillingDataSource) billingSourceRef.get()).getLogMessages());
                ((BillingDataSource) billingSourceRef.get()).refreshPurchases();
                ((BillingDataSource) billingSourceRef.get()).setRestoreListener(PremiumPresenter.this);
                // The process dialog serves as a wait indicator while the refresh runs; it is null
                // if applyConfiguration returned before building it.
                if (processDialog != null) processDialog.show();
            }

            // Dismiss email dialog
            if (emailDialog != null) emailDialog.dismiss();

        }

    };


    /**
     * Listener of the billing error dialog opened by showErrorDialog: cancel closes the whole
     * paywall, confirm retries.
     */
    private MessageDialog.MessageDialogListener errorDialogListener = new MessageDialog.MessageDialogListener() {

        @Override
        public void onCancel() {
            if (errorDialog != null) {
                errorDialog.dismiss();
                // onClose runs only when the dialog existed, so the paywall is closed only in
                // answer to a shown error dialog.
                onClose();
            }

        }


        // MessageDialogListener: when user clicks okay button
        @Override
        public void onConfirm() {
            if (errorDialog != null) errorDialog.dismiss();
            // The wait dialog is shown before resume() so the user sees progress; later status
            // callbacks rebind prices and re-check the billing state through checkBillingState.
            showProcessing("Please wait");
            if (billingSourceRef != null && billingSourceRef.get() != null) {
                ((BillingDataSource) billingSourceRef.get()).resume();
            }

        }

    };



    /**
     * Assigned in applyConfiguration right before the process dialog is built with it.
     */
    private MessageDialog.MessageDialogListener processDialogListener;

    /**
     * Opens a mail app with a prefilled message to developerEmail; does nothing if the activity is
     * gone.
     */
    private void sendEmail(String bodyMessage) {
        if (activityRef == null || activityRef.get() == null) return;

        try {
            // Fallbacks used when the package lookup throws NameNotFoundException: a blank name
            // and version and version code 0.
            String applicationName = " ";
            String applicationVersion = " ";
            int applicationVersionCode = 0;
            try {
                PackageInfo packageInfo = activityRef.get().getPackageManager()
                        .getPackageInfo(activityRef.get().getPackageName(), 0);
                applicationName = activityRef.get().getApplicationInfo()
                        .loadLabel(activityRef.get().getPackageManager()).toString();
                applicationVersion = packageInfo.versionName;
                applicationVersionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // For an app named Notes, version 1.2, code 12 the subject before encoding is "Notes
            // V1.2 12"; the body is the header string, a blank line, the data label and the passed
            // log text, all URI-encoded.
            String uriText = "mailto:" + developerEmail
                    + "?cc=&subject=" + Uri.encode(applicationName + " V"
                    + applicationVersion + " " + applicationVersionCode)
                    + "&body=" + Uri.encode(activityRef.get().getResources().getString(StringIds.emailBodyHeader)+"\n\n"+
                    activityRef.get().getResources().getString(StringIds.emailBodyDataLabel)+" "+bodyMessage);
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto links.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse(uriText));
            activityRef.get().startActivity(emailIntent);
        } catch (Exception e) {
            // Any failure, including no app able to handle the intent, ends in a short toast
            // instead of a crash.
            Toast.makeText(activityRef.get(), StringIds.noEmailAppMessage, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Rebinds all three plan cards from cached product details and ownership, then re-checks the
     * billing state. Requires a reachable activity, since resources are read at once without a
     * null check. It runs on products loaded, on setProductIds and for handler codes 2, 3 and 5.
     */
    private void bindPrices() {

        Resources res = activityRef.get().getResources();
        Context context = activityRef.get();

        // One repository serves both product details (through the SKU DAO) and ownership
        // (isPurchased).
        BillingRepository repo = BillingRepository.getInstance(context);
        SkuDao dao = repo.getSkuDao();

        // inapp
        if (null != inAppSku) {
            // A null result means details for this SKU are not available yet; the card is then
            // shown without price text and filled on a later rebind.
            ProductDetails details = dao.getProduct(inAppSku);
            if (null != details) {
                view.setInAppItemPurchaseLayoutVisibility(View.VISIBLE);

                // Prices arrive in micros: 4990000 micros become 4.99f, printed as "4.99".
                float price = (float) details.getPriceMicros() / 1000000.0f;
                String cur = details.getCurrencyCode();
                boolean ownedInApp = repo.isPurchased(inAppSku);
                // With price 4.99 and currency USD the text is the price label, " USD 4.99 ", then
                // the suffix string.
                String inAppPrice = res.getString(StringIds.inAppPriceLabel) + " " + cur + " " + price + " " + res.getString(StringIds.inAppPriceSuffix);
                String inAppPurchaseButtonText = res.getString(ownedInApp ? StringIds.purchasedLabel : StringIds.buyInAppLabel);


                // Owned items show the purchased label in the colour from ColorIds; others use the
                // configurable text colour.
                @ColorInt int inAppButtonTextColor = ownedInApp ? ContextCompat.getColor(context, ColorIds.colorRes) : textColor;

                view.setInAppItemPriceText(inAppPrice);
                view.setInAppItemPurchaseButtonText(inAppPurchaseButtonText);
                view.setInAppItemPurchaseButtonTextColor(inAppButtonTextColor);


            } else {
                view.setInAppItemPurchaseLayoutVisibility(View.VISIBLE);
            }
        } else {
            view.setInAppItemPurchaseLayoutVisibility(View.GONE);
        }

        // monthly subs
        if (null != monthlySku) {
            ProductDetails details = dao.getProduct(monthlySku);
            if (null != details) {
                view.setMonthlySubsLayoutVisibility(View.VISIBLE);

                float price = (float) details.getPriceMicros() / 1000000.0f;
                long introPriceAmountMicros = details.getIntroPriceMicros();
                String cur = details.getCurrencyCode();
                boolean ownedSubs = repo.isPurchased(monthlySku);
                // Example: "<subscription label> : USD 4.99/<month label>".
                String paidPrice = res.getString(StringIds.subscriptionPriceLabel) + " : " + cur + " " + price + "/" + res.getString(StringIds.monthLabel);
                String monthlySubsPurchaseButtonText = res.getString(ownedSubs ? StringIds.purchasedLabel : StringIds.subscribeLabel);
                @ColorInt int monthlySubsButtonTextColor = ownedSubs ? ContextCompat.getColor(context, ColorIds.colorRes) : textColor;

                view.setMonthlySubsPriceText(paidPrice);
                view.setMonthlySubsPurchaseButtonText(monthlySubsPurchaseButtonText);
                view.setMonthlySubsPurchaseButtonTextColor(monthlySubsButtonTextColor);

                // A trial label replaces the subscribe text only for plans not yet owned; owned
                // plans keep the purchased label.
                if (!ownedSubs) {
                    // The trial period is in ISO 8601 form such as "P7D"; trimmed so trailing
                    // spaces don't hide the unit letter.
                    String freeTrialPeriodWithUnit = details.getFreeTrialPeriod().trim();

                    if (!freeTrialPeriodWithUnit.isEmpty()) {
                        String freeTrialPeriod = "";
                        // Strips the leading P and the trailing unit: "P7D" gives "7", "P14D"
                        // gives "14"; a string of two characters or fewer leaves the count empty.
                        if (freeTrialPeriodWithUnit.length() > 2) {
                            freeTrialPeriod = freeTrialPeriodWithUnit.substring(1, (freeTrialPeriodWithUnit.length() - 1));
                        }

                        // The unit comes from the last character, so "P7D" yields the day label
                        // and the button reads "<trial label> 7 <day label>".
                        String freeTrialUnit = getBillingPeriodLabel(res, freeTrialPeriodWithUnit);
                        String freeTrialText = res.getString(StringIds.freeTrialLabel) + " " + freeTrialPeriod + " " + freeTrialUnit;
                        view.setMonthlySubsPurchaseButtonText(freeTrialText);
                    }
                }

                // Intro price of 990000 micros over period "P1M" with 3 cycles reads "<intro
                // label> : USD 0.99/<month label> <cycles label> 3 <month label>".
                if (introPriceAmountMicros > 0) {
                    float introPrice = (float) introPriceAmountMicros / 1000000.0f;
                    String introPriceUnit = details.getIntroPricePeriod();
                    int cycles = details.getIntroPriceCycles();

                    String introPriceUnitLabel = getBillingPeriodLabel(res, introPriceUnit);
                    // An empty or unrecognised period gives an empty label, so the plan's own unit
                    // is used instead.
                    if (introPriceUnitLabel.isEmpty()) introPriceUnitLabel = res.getString(StringIds.monthLabel);

                    String introPriceTxt = res.getString(StringIds.introPriceLabel) + " : " + cur + " " + introPrice
                            + "/" + introPriceUnitLabel + " "
                            + res.getString(StringIds.introPriceCyclesLabel) + " " + cycles + " " + introPriceUnitLabel;
                    view.setMonthlySubsIntroPriceText(introPriceTxt);

                } else {
                    // Without an intro price the intro line is hidden rather than left with stale
                    // or placeholder text.
                    view.setMonthlySubsIntroPriceLayoutVisibility(View.GONE);
                }
            } else {
                view.setMonthlySubsLayoutVisibility(View.VISIBLE);
            }
        } else {
            view.setMonthlySubsLayoutVisibility(View.GONE);
        }

        // yearly subs
        if (null != yearlySku) {
            ProductDetails details = dao.getProduct(yearlySku);
            if (null != details) {
                view.setYearlySubsLayoutVisibility(View.VISIBLE);

                float price = (float) details.getPriceMicros() / 1000000.0f;
                long introPriceAmountMicros = details.getIntroPriceMicros();
                String cur = details.getCurrencyCode();
                boolean ownedSubs = repo.isPurchased(yearlySku);
                String paidPrice = res.getString(StringIds.subscriptionPriceLabel) + " : " + cur + " " + price + "/" + res.getString(StringIds.yearLabel);
                String yearlySubsPurchaseButtonText = res.getString(ownedSubs ? StringIds.purchasedLabel : StringIds.subscribeLabel);
                // Unlike the in-app and monthly cards, the yearly card uses
                // purchaseButtonTextColor when not owned.
                @ColorInt int yearlySubsButtonTextColor = ownedSubs ? ContextCompat.getColor(context, ColorIds.colorRes) : purchaseButtonTextColor;

                view.setYearlySubsPriceText(paidPrice);
                view.setYearlySubsPurchaseButtonText(yearlySubsPurchaseButtonText);
                view.setYearlySubsPurchaseButtonTextColor(yearlySubsButtonTextColor);


                if (!ownedSubs) {
                    String freeTrialPeriodWithUnit = details.getFreeTrialPeriod().trim();

                    if (!freeTrialPeriodWithUnit.isEmpty()) {
                        String freeTrialPeriod = "";
                        if (freeTrialPeriodWithUnit.length() > 2) {
                            freeTrialPeriod = freeTrialPeriodWithUnit.substring(1, (freeTrialPeriodWithUnit.length() - 1));
                        }

                        String freeTrialUnit = getBillingPeriodLabel(res, freeTrialPeriodWithUnit);
                        String freeTrialText = res.getString(StringIds.freeTrialLabel) + " " + freeTrialPeriod + " " + freeTrialUnit;
                        view.setYearlySubsPurchaseButtonText(freeTrialText);
                    }
                }


                if (introPriceAmountMicros > 0) {
                    float introPrice = (float) introPriceAmountMicros / 1000000.0f;
                    String introPriceUnit = details.getIntroPricePeriod();
                    int cycles = details.getIntroPriceCycles();

                    String introPriceUnitLabel = getBillingPeriodLabel(res, introPriceUnit);
                    if (introPriceUnitLabel.isEmpty()) introPriceUnitLabel = res.getString(StringIds.yearLabel);

                    String introPriceTxt = res.getString(StringIds.introPriceLabel) + " : " + cur + " " + introPrice
                            + "/" + introPriceUnitLabel + " " + res.getString(StringIds.introPriceCyclesLabel) + " "
                            + cycles + " " + introPriceUnitLabel;
                    view.setYearlySubsIntroPriceText(introPriceTxt);

                } else {
                    view.setYearlySubsIntroPriceLayoutVisibility(View.GONE);
                }

                // Banner and approximate price are shown only when monthly details exist to
                // compare with; otherwise both are hidden further down.
                boolean offerVisible = false;
                boolean approxPriceVisible = false;
                if (null != monthlySku) {
                    ProductDetails monthlyDetails = dao.getProduct(monthlySku);
                    if (null != monthlyDetails) {
                        // US symbols force a dot as decimal separator, so Float.parseFloat below
                        // can read the formatted value in locales that write commas.
                        DecimalFormatSymbols usSymbols = new DecimalFormatSymbols(Locale.US);
                        DecimalFormat priceFormat = new DecimalFormat("0.00", usSymbols);
                        try {
                            float monthlyPriceValue = monthlyDetails.getPriceMicros() / 1000000.0f;
                            float yearlyPricePerMonth = 0f;
                            // The monthly equivalent uses the intro price when one exists,
                            // otherwise the regular yearly price.
                            if (introPriceAmountMicros > 0) {
                                yearlyPricePerMonth = ((float) introPriceAmountMicros / 1000000.0f) / 12.0f;
                            } else {
                                yearlyPricePerMonth = price / 12.0f;
                            }
                            // Rounds the monthly equivalent to cents: 35.99 / 12 = 2.99916 formats
                            // as "3.00" and parses back to 3.0.
                            float calculationPrice = Float.parseFloat(priceFormat.format(yearlyPricePerMonth));
                            // With a monthly price of 4.99: 100 - 100 * 3.0 / 4.99 = 39.88,
                            // rounded to 40, so the banner reads the offer label, a new line, then
                            // "40%".
                            int percentage = Math.round(100.0f - (100 * calculationPrice / monthlyPriceValue));
                            String offer = res.getString(StringIds.yearlyOfferLabel) + "\n" + percentage + "%";
                            view.setYearlySubsOfferText(offer);
                            offerVisible = true;

                            // Example: "(<approx label> USD 3.0/<month label>)"; the float prints
                            // with at least one decimal, so 3.0 not 3.00.
                            String approxPrice = "(" + res.getString(StringIds.approxPriceLabel) + " " + cur + " " + calculationPrice + "/" + res.getString(StringIds.monthLabel) + ")";
                            view.setYearlySubsApproxPriceText(approxPrice);
                            approxPriceVisible = true;
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    }
                }

                if (!offerVisible) {
                    view.setYearlyOfferBannerLayoutVisibility(View.GONE);
                }

                if (!approxPriceVisible) {
                    view.setYearlySubsApproxPriceLayoutVisibility(View.GONE);
                }


            } else {
                view.setYearlySubsLayoutVisibility(View.VISIBLE);
            }
        } else {
            view.setYearlySubsLayoutVisibility(View.GONE);
        }

        // Subscription terms only concern the monthly and yearly plans, so they are hidden when
        // neither SKU is set.
        if (null == monthlySku && null == yearlySku) {
            view.hideSubscriptionTerms();
        }

        // Each rebind also re-evaluates the billing state, which can open the error or processing
        // dialog.
        checkBillingState();
    }


    /**
     * Applies builder styling to the view and builds the three message dialogs; stops without
     * effect if the activity or view is gone.
     */
    private void applyConfiguration(PremiumPresenterBuilder builder) {
        if (activityRef.get() == null || view == null) return;

        if (featuresHeaderText != null && !featuresHeaderText.isEmpty()) {
            view.setFeaturesHeaderText(featuresHeaderText);
            view.setFeaturesHeaderTextColor(featuresHeaderTextColor);
            view.setFeaturesHeaderTextSize(featuresHeaderTextSize);
            view.setFeaturesHeaderTextVisibility(View.VISIBLE);
        } else {
            view.setFeaturesHeaderTextVisibility(View.GONE);
        }

        // Accent colour fills and strokes the restore, recommended and yearly-trial drawables;
        // plan backgrounds use planBackgroundColor with an accent stroke.
        @ColorInt int accentColor = builder.accentColor;
        @ColorInt int planBackgroundColor = builder.planBackgroundColor;

        // Every stroke is 1.5dp converted to pixels; see dpToPx for the rounding.
        GradientDrawable restorePurchaseBgDrawable = view.getRestorePurchaseBgDrawable();
        restorePurchaseBgDrawable.setColor(accentColor);
        restorePurchaseBgDrawable.setStroke(dpToPx(activityRef.get(), 1.5f), accentColor);

        GradientDrawable recommendedBgDrawable = view.getRecommendedBgDrawable();
        recommendedBgDrawable.setColor(accentColor);
        recommendedBgDrawable.setStroke(dpToPx(activityRef.get(), 1.5f), accentColor);

        GradientDrawable trialTextYearlyBgDrawable = view.getTrialTextYearlyBgDrawable();
        trialTextYearlyBgDrawable.setColor(accentColor);
        trialTextYearlyBgDrawable.setStroke(dpToPx(activityRef.get(), 1.5f), accentColor);

        GradientDrawable annualPlanLayoutBgDrawable = view.getAnnualPlanLayoutBgDrawable();
        annualPlanLayoutBgDrawable.setColor(planBackgroundColor);
        annualPlanLayoutBgDrawable.setStroke(dpToPx(activityRef.get(), 1.5f), accentColor);

        GradientDrawable monthlyPlanLayoutBgDrawable = view.getMonthlyPlanLayoutBgDrawable();
        monthlyPlanLayoutBgDrawable.setColor(planBackgroundColor);
        monthlyPlanLayoutBgDrawable.setStroke(dpToPx(activityRef.get(), 1.5f), accentColor);

        GradientDrawable purchaseTemplateLayoutBgDrawable = view.getPurchaseTemplateLayoutBgDrawable();
        purchaseTemplateLayoutBgDrawable.setColor(planBackgroundColor);
        purchaseTemplateLayoutBgDrawable.setStroke(dpToPx(activityRef.get(), 1.5f), accentColor);


        // The dismiss layout gets its own fill and stroke colours only when the no-thanks button
        // is shown.
        if (builder.showNoThanksButton) {
            // No Thanks
            view.setNoThanksButtonVisibility(View.VISIBLE);
            view.setNoThanksButtonTextColor(builder.noThanksButtonTextColor);
            GradientDrawable dismissLayoutBgDrawable = view.getDismissLayoutBgDrawable();
            dismissLayoutBgDrawable.setColor(builder.dismissLayoutBackgroundColor);
            dismissLayoutBgDrawable.setStroke(dpToPx(activityRef.get(), 1.5f), builder.dismissLayoutStrokeColor);
        } else {
            view.setNoThanksButtonVisibility(View.GONE);
        }

        // Width and height are builder values in dp, converted here to pixels.
        view.setCloseButtonSize(dpToPx(activityRef.get(), builder.closeButtonWidth), dpToPx(activityRef.get(), builder.closeButtonHeight));

        // getIdentifier looks the drawable up by name in this app's package and returns 0 when no
        // such drawable exists.
        if (builder.closeButtonDrawableName != null) {
            int closeButtonDrawableId = activityRef.get().getResources().getIdentifier(builder.closeButtonDrawableName, "drawable",
                    activityRef.get().getPackageName());
            view.setCloseButtonDrawable(closeButtonDrawableId);
        }

        view.setHeaderBackgroundColor(builder.headerBackgroundColor);
        view.setHeaderTextColor(builder.headerTextColor);
        view.setHeaderTextSize(builder.headerTextSize);

        if (builder.headerTextFontPath != null && !builder.headerTextFontPath.isEmpty()) {
            Typeface newFont = Typeface.createFromAsset(activityRef.get().getAssets(), builder.headerTextFontPath);
            view.setHeaderTextFont(newFont);
        }


        if (builder.commonFontPath != null && !builder.commonFontPath.isEmpty()) {
            Typeface newFont = Typeface.createFromAsset(activityRef.get().getAssets(), builder.commonFontPath);
            view.setCommonFont(newFont);
        }


        view.setRestoreTextColor(builder.restoreTextColor);

        // The builder default -1 means no background resource, so the colour is used instead.
        if (builder.mainBackgroundResId != -1) {
            view.setMainBackgroundResId(builder.mainBackgroundResId);
        } else {
            view.setMainBackgroundColor(builder.mainBackgroundColor);
        }

        view.setPremiumScrollViewBackgroundImageScaleType(builder.premiumScrollViewScaleType);

        if (builder.offerBannerDrawableName != null) {
            int offerBannerDrawableId = activityRef.get().getResources().getIdentifier(builder.offerBannerDrawableName, "drawable",
                    activityRef.get().getPackageName());
            view.setOfferBannerDrawable(offerBannerDrawableId);
        }
        view.setOfferTextColor(builder.offerTextColor);
        view.setRecommendedTextColor(builder.recommendedTextColor);

        // Kept in fields because bindPrices reads these colours again on every rebind.
        purchaseButtonTextColor = builder.purchaseButtonTextColor;
        view.setPurchaseButtonTextColor(builder.purchaseButtonTextColor);

        textColor = builder.textColor;
        view.setTextColor(builder.textColor);

        view.setCloseButtonMargins(dpToPx(activityRef.get(), builder.closeButtonMarginLeft), dpToPx(activityRef.get(), builder.closeButtonMarginTop),
                dpToPx(activityRef.get(), builder.closeButtonMarginRight), dpToPx(activityRef.get(), builder.closeButtonMarginBottom));
        view.setCloseButtonPadding(dpToPx(activityRef.get(), builder.closeButtonPadding));

        view.setSubscriptionTermsTextColor(builder.subscriptionTermsTextColor);

        // The terms text uses its own font when given, otherwise falls back to the common font;
        // with neither it keeps its current typeface.
        if (builder.subscriptionTermsFontPath != null && !builder.subscriptionTermsFontPath.isEmpty()) {
            Typeface newFont = Typeface.createFromAsset(activityRef.get().getAssets(), builder.subscriptionTermsFontPath);
            view.setSubscriptionTermsTextTypeface(newFont);
        } else if (builder.commonFontPath != null && !builder.commonFontPath.isEmpty()) {
            Typeface newFont = Typeface.createFromAsset(activityRef.get().getAssets(), builder.commonFontPath);
            view.setSubscriptionTermsTextTypeface(newFont);
        }


        // Built only on the first call; later calls keep the existing dialog and its listener.
        if (null == processDialog) {
            processDialogListener = new MessageDialog.MessageDialogListener() {

                @Override
                public void onCancel() {
                    Log.i("ProcessD", "Processing Dialog Cancel clicked");
                    dismissProcessDialog();
                    onClose();
                }

                @Override
                public void onConfirm() {
                    Log.i("ProcessD", "Processing Dialog Done clicked");

                }

            };
            // All three dialogs share the builder's dialog styling; this one alone has its close
            // button hidden.
            processDialog = MessageDialogBuilder.create(activityRef.get(), processDialogListener)
                    .setCommonFont(builder.commonFontPath)
                    .setHeaderFont(builder.headerTextFontPath)
                    .setBackgroundColor(Color.TRANSPARENT).setButtonColor(builder.dialogButtonColor)
                    .setMessageTextSize(builder.dialogMessageTextSize)
                    .setAccentColor(builder.dialogAccentColor)
                    .setTitleColor(builder.dialogTitleColor)
                    .setBorderWidth(0)
                    .setTitleTextSize(builder.dialogTitleTextSize)
                    .setTitleGravity(builder.dialogTitleGravity)
                    .setSubtitleColor(builder.dialogTitleColor)
                    .setButtonTextSize(builder.dialogButtonTextSize)
                    .setCloseButtonVisibility(View.GONE)
                    .setGravity(builder.dialogGravity)
                    .setTitleFont(builder.dialogTitleFontPath)
                    .setNegativeText(builder.dialogNegativeText)
                    .setButtonText(builder.dialogButtonText)
                    .setSubtitle(builder.dialogSubtitleText)
                    .setPadding(dpToPx(activityRef.get(), builder.dialogPaddingLeft),
                            dpToPx(activityRef.get(), builder.dialogPaddingTop),
                            dpToPx(activityRef.get(), builder.dialogPaddingRight),
                            dpToPx(activityRef.get(), builder.dialogPaddingBottom))
                    .setIconResId(builder.dialogIconResId)
                    .setMargins(builder.dialogMarginHorizontal, builder.dialogMarginVertical)
                    .build();
        }


        // Email dialog with a visible close button, wired to emailDialogListener.
        if (null == emailDialog) {

            emailDialog = MessageDialogBuilder.create(activityRef.get(), emailDialogListener)
                    .setCommonFont(builder.commonFontPath)
                    .setHeaderFont(builder.headerTextFontPath)
                    .setBackgroundColor(Color.TRANSPARENT).setButtonColor(builder.dialogButtonColor)
                    .setMessageTextSize(builder.dialogMessageTextSize)
                    .setAccentColor(builder.dialogAccentColor)
                    .setTitleColor(builder.dialogTitleColor)
                    .setBorderWidth(0)
                    .setTitleTextSize(builder.dialogTitleTextSize)
                    .setTitleGravity(builder.dialogTitleGravity)
                    .setSubtitleColor(builder.dialogTitleColor)
                    .setButtonTextSize(builder.dialogButtonTextSize)
                    .setCloseButtonVisibility(View.VISIBLE)
                    .setGravity(builder.dialogGravity)
                    .setTitleFont(builder.dialogTitleFontPath)
                    .setNegativeText(builder.dialogNegativeText)
                    .setButtonText(builder.dialogButtonText)
                    .setSubtitle(builder.dialogSubtitleText)
                    .setPadding(dpToPx(activityRef.get(), builder.dialogPaddingLeft),
                            dpToPx(activityRef.get(), builder.dialogPaddingTop),
                            dpToPx(activityRef.get(), builder.dialogPaddingRight),
                            dpToPx(activityRef.get(), builder.dialogPaddingBottom))
                    .setIconResId(builder.dialogIconResId)
                    .setMargins(builder.dialogMarginHorizontal, builder.dialogMarginVertical)
                    .build();
        }

        // The content is replaced on every call, even when the dialog already existed;
        // updateRestoreDialog later swaps the message as needed.
        MessageDialogContent messageContent = new MessageDialogContent();
        messageContent.setTitle(activityRef.get().getString(StringIds.emailDialogTitle));
        messageContent.setMessage(activityRef.get().getResources().getString(StringIds.restoreFailedMessage) + " "
                + activityRef.get().getResources().getString(StringIds.restoreFailedHint));
        messageContent.setPositiveText(activityRef.get().getResources().getString(StringIds.emailDialogPositive));
        messageContent.setNegativeText(activityRef.get().getResources().getString(StringIds.emailDialogNegative));

        emailDialog.setContent(messageContent);



        // Error dialog with a visible close button, wired to errorDialogListener.
        if (null == errorDialog) {

            errorDialog = MessageDialogBuilder.create(activityRef.get(), errorDialogListener)
                    .setCommonFont(builder.commonFontPath)
                    .setHeaderFont(builder.headerTextFontPath)
                    .setBackgroundColor(Color.TRANSPARENT).setButtonColor(builder.dialogButtonColor)
                    .setMessageTextSize(builder.dialogMessageTextSize)
                    .setAccentColor(builder.dialogAccentColor)
                    .setTitleColor(builder.dialogTitleColor)
                    .setTitleGravity(builder.dialogTitleGravity)
                    .setBorderWidth(0)
                    .setTitleTextSize(builder.dialogTitleTextSize)
                    .setSubtitleColor(builder.dialogTitleColor)
                    .setButtonTextSize(builder.dialogButtonTextSize)
                    .setCloseButtonVisibility(View.VISIBLE)
                    .setGravity(builder.dialogGravity)
                    .setTitleFont(builder.dialogTitleFontPath)
                    .setNegativeText(builder.dialogNegativeText)
                    .setButtonText(builder.dialogButtonText)
                    .setSubtitle(builder.dialogSubtitleText)
                    .setPadding(dpToPx(activityRef.get(), builder.dialogPaddingLeft),
                            dpToPx(activityRef.get(), builder.dialogPaddingTop),
                            dpToPx(activityRef.get(), builder.dialogPaddingRight),
                            dpToPx(activityRef.get(), builder.dialogPaddingBottom))
                    .setIconResId(builder.dialogIconResId)
                    .setMargins(builder.dialogMarginHorizontal, builder.dialogMarginVertical)
                    .build();
        }


        // A named image that cannot be found is only logged and the scroll view keeps its
        // background; with no name the colour is applied.
        if (builder.premiumScrollViewBackgroundImageName != null && !builder.premiumScrollViewBackgroundImageName.equals("")) {
            int premiumScrollViewBackgroundImageId = activityRef.get().getResources().getIdentifier(builder.premiumScrollViewBackgroundImageName, "drawable", activityRef.get().getPackageName());
            if (premiumScrollViewBackgroundImageId != 0) {
                view.setPremiumScrollViewBackgroundImageByResId(premiumScrollViewBackgroundImageId);
            } else {
                Log.e("PremiumPresenterImpl", "setupUI: No Such Resource found !!");
            }
        } else {
            view.setPremiumScrollViewBackgroundColor(builder.premiumScrollViewBackgroundColor);
        }
    }

    /**
     * Reuses the single process dialog with fresh title, message and positive text; does nothing
     * when the activity or dialog is missing.
     */
    private void showProcessing(String message) {
        if (activityRef == null || activityRef.get() == null || processDialog == null)
            return;
        MessageDialogContent content = new MessageDialogContent();
        content.setTitle(activityRef.get().getResources().getString(StringIds.processingDialogTitle));
        content.setMessage(message);
        content.setPositiveText(activityRef.get().getResources().getString(StringIds.processingDialogPositive));

        processDialog.setContent(content);
        processDialog.show();
    }

    /**
     * Shows the restore result: with any purchased item it shows the found message and hides the
     * negative button, otherwise the failed message plus hint with both buttons.
     */
    private void updateRestoreDialog() {
        if (activityRef == null || activityRef.get() == null || billingSourceRef == null ||
                billingSourceRef.get() == null) return;
        List listData = ((BillingDataSource) billingSourceRef.get()).getPurchasedItems();
        String messageContent = activityRef.get().getResources().getString(StringIds.restoreFailedMessage) + " "
                + activityRef.get().getResources().getString(StringIds.restoreFailedHint);
        // Visibility is reset first because the same dialog instance may have hidden the button on
        // an earlier restore.
        emailDialog.setNegativeButtonVisibility(View.VISIBLE);
        if (!listData.isEmpty()) {
            messageContent = activityRef.get().getResources().getString(StringIds.restoreFoundMessage);
            emailDialog.setNegativeButtonVisibility(View.GONE);
        }
        emailDialog.updateMessage(messageContent);
        emailDialog.show();
    }

    /**
     * Debounces purchase clicks to one per 1500 ms: click at 10000 is accepted, at 11000 rejected
     * (1000 < 1500), at 11600 accepted; rejected clicks don't move lastClickTime, so they don't
     * extend the window.
     */
    private boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }


    /**
     * Forwards to the outside listener only while it is still reachable.
     */
    @Override
    public void onClose() {
        if (listenerRef.get() != null) {
            listenerRef.get().onClose();
        }
    }

    /**
     * Ignored once the activity is gone; a non-empty list is given to the carousel and its view
     * added to the paywall, then prices are bound either way.
     */
    @Override
    public void onProductsLoaded(List skuDetailsList) {
        if (activityRef.get() == null) return;
        if (null != skuDetailsList && !skuDetailsList.isEmpty()) {
            productCarousel.setProducts(skuDetailsList);
            view.addBannerView(productCarousel.getView());
        }
        bindPrices();
    }


    /**
     * The ids come in the order in-app, monthly, yearly; the plans are bound with them.
     */
    public void setProductIds(List<String> productIds) {
        // The list needs at least three elements or List.get throws; a null element hides that
        // plan on the bind that follows.
        inAppSku = productIds.get(0);
        monthlySku = productIds.get(1);
        yearlySku = productIds.get(2);
        bindPrices();
    }

    /**
     * The screen is closing: billing callbacks no longer reach this presenter, pending ones are
     * dropped and its dialogs close.
     */
    public void release() {
        // Listeners are cleared only while the source is reachable; a collected source cannot call
        // back anyway.
        if (billingSourceRef.get() != null) {
            ((BillingDataSource) billingSourceRef.get()).setBillingListener(null);
            ((BillingDataSource) billingSourceRef.get()).setPurchaseListener(null);
            ((BillingDataSource) billingSourceRef.get()).setRestoreListener(null);
        }
        handler.removeCallbacksAndMessages(null);
        dismissProcessDialog();
        emailDialog.dismiss();
        errorDialog.dismiss();
    }

    /**
     * The billing connection dropped: the plans are bound again with the billing state.
     */
    @Override
    public void onDisconnected() {
        // Same code as onStatus, with no payload; case 5 ignores msg.obj.
        handler.sendEmptyMessage(5);
    }

    @Override
    public void onConnected() {
        // Code 3 runs the restore handling: cache cleared, prices rebound, process dialog closed
        // and the restore result dialog shown; the text payload is not read by that case.
        Message message = handler.obtainMessage(3, " Purchase Query Complete");
        handler.sendMessage(message);
    }


    /**
     * Debounced by isClickAllowed; the purchase flow is started on the passed activity for the
     * yearly SKU.
     */
    @Override
    public void onYearlyClicked(Activity activity) {
        if (isClickAllowed()) {
            if (billingSourceRef != null && billingSourceRef.get() != null) {
                ((BillingDataSource) billingSourceRef.get()).launchPurchaseFlow(activity, yearlySku);
            }
        }
    }

    /**
     * Collects the billing source's log lines into a mail body, opens the mail app and closes the
     * process dialog whether or not the source is reachable.
     */
    @Override
    public void onSendEmailClicked() {
        if (billingSourceRef != null && billingSourceRef.get() != null) {
            String logText = " ";
            // Starts from one space and appends each line plus " \n": lines "a" and "b" give " a
            // \nb \n".
            for (String logMessage : ((BillingDataSource) billingSourceRef.get()).getLogMessages()) {
                logText = logText.concat(logMessage + " \n");
            }
            sendEmail(logText);
        }
        dismissProcessDialog();
    }


    @Override
    public void onInAppClicked(Activity activity) {
        if (isClickAllowed()) {
            if (billingSourceRef != null && billingSourceRef.get() != null) {
                ((BillingDataSource) billingSourceRef.get()).launchPurchaseFlow(activity, inAppSku);
            }
        }
    }

    @Override
    public void onMonthlyClicked(Activity activity) {
        if (isClickAllowed()) {
            if (billingSourceRef != null && billingSourceRef.get() != null) {
                ((BillingDataSource) billingSourceRef.get()).launchPurchaseFlow(activity, monthlySku);
            }
        }
    }

    @Override
    public void onStatus(int clientState) {
        Message message = handler.obtainMessage(5, clientState);
        handler.sendMessage(message);
    }

    private void dismissProcessDialog() {
        if (processDialog != null) processDialog.dismiss();
    }

    /**
     * Shows the billing error dialog with a message chosen by connectivity: a network message when
     * offline, a general billing message otherwise.
     */
    private void showErrorDialog() {
        if (activityRef == null || activityRef.get() == null || errorDialog == null)
            return;

        MessageDialogContent content = new MessageDialogContent();
        content.setTitle(activityRef.get().getString(StringIds.errorDialogTitle));
        if (isNetworkAvailable()) {
            content.setMessage(activityRef.get().getResources().getString(StringIds.billingErrorMessage));
        } else {
            content.setMessage(activityRef.get().getResources().getString(StringIds.noNetworkMessage));
        }
        content.setPositiveText(activityRef.get().getResources().getString(StringIds.errorDialogPositive));
        content.setNegativeText(activityRef.get().getResources().getString(StringIds.errorDialogNegative));

        errorDialog.setContent(content);
        errorDialog.show();
    }

    /**
     * Shows the restoring message first, then registers as purchase and restore listener before
     * asking for a restore, so callbacks that arrive at once still reach this presenter.
     */
    @Override
    public void onRestoreClicked() {
        if (activityRef == null || activityRef.get() == null) return;
        showProcessing(activityRef.get().getResources().getString(StringIds.restoringMessage));
        if (billingSourceRef != null && billingSourceRef.get() != null) {
            ((BillingDataSource) billingSourceRef.get()).setPurchaseListener(this);
            ((BillingDataSource) billingSourceRef.get()).setRestoreListener(this);
            ((BillingDataSource) billingSourceRef.get()).restorePurchases();
        }
    }

    @Override
    public void onPurchaseError(String messages) {
        Message message = handler.obtainMessage(4, messages);
        handler.sendMessage(message);
    }

    @Override
    public void onPurchaseDone() {
        Message message = handler.obtainMessage(2, " Purchase Query Complete");
        handler.sendMessage(message);
    }


    @Override
    public void onDestroy() {
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }



    /**
     * Maps the last character of an ISO 8601 period to a label: "P1M" gives the month label, "P3D"
     * the day label. Unknown letters give an empty string; an empty or null string throws inside
     * the try and also gives an empty string.
     */
    private String getBillingPeriodLabel(Resources res, String periodString) {
        String label = "";
        try {
            char billingPeriodCode = periodString.charAt(periodString.length() - 1);
            switch (billingPeriodCode) {
                case 'D':
                    label = res.getString(StringIds.dayLabel);
                    break;
                case 'W':
                    label = res.getString(StringIds.weekLabel);
                    break;
                case 'M':
                    label = res.getString(StringIds.monthLabel);
                    break;
                case 'Y':
                    label = res.getString(StringIds.yearLabel);
                    break;
                default:
                    break;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return label;
    }

    /**
     * FAILED opens the error dialog; INITIALIZE or IN_PROGRESS shows the processing dialog; any
     * other state leaves the dialogs as they are.
     */
    private void checkBillingState() {
        if (billingSourceRef != null && billingSourceRef.get() != null) {
            if (((BillingDataSource) billingSourceRef.get()).getBillingState() == (BillingState.FAILED)) {
                showErrorDialog();
            } else if (((BillingDataSource) billingSourceRef.get()).getBillingState() == (BillingState.INITIALIZE) ||
                    ((BillingDataSource) billingSourceRef.get()).getBillingState() == (BillingState.IN_PROGRESS)) {
                showProcessing(" Initialized ");
            }
        }
    }

    /**
     * Reached only through the builder's build(); validates input, then wires view, carousel,
     * billing listeners, styling and finally the handler.
     */
    private PremiumPresenter(PremiumPresenterBuilder builder) {
        if (builder.context == null) {
            throw new RuntimeException("Context cannot be null");
        }

        // An Activity is required because the same context opens dialogs and starts activities.
        if (!(builder.context instanceof Activity)) {
            throw new RuntimeException("Context must be an ActivityContext");
        }

        if (builder.listener == null) {
            throw new RuntimeException("PremiumPresenterListener cannot be null");
        }

        if (builder.billingSource == null) {
            throw new RuntimeException("BillingDataSource cannot be null");
        }

        if (builder.developerEmail == null) {
            throw new RuntimeException("DeveloperEmailId cannot be null");
        }

        // Copied before anything else reads them; bindPrices is not called here and first runs on
        // a later callback or setProductIds.
        inAppSku = builder.inAppSku;
        monthlySku = builder.monthlySku;
        yearlySku = builder.yearlySku;

        // Weak references do not keep the activity or listener from being collected, so later
        // calls check get() for null.
        activityRef = new WeakReference<>(builder.context);
        listenerRef = new WeakReference<>(builder.listener);

        // The view receives this presenter so its button events come back through the
        // PaywallListener methods.
        view = new PaywallView(activityRef.get(), this);

        developerEmail = builder.developerEmail;

        @DrawableRes
        int ribbonIconId = 0;
        // The dot drawable is looked up by name; a null name or a name without a match leaves id
        // 0.
        if (builder.dotDrawableName != null) {
            ribbonIconId = activityRef.get().getResources().getIdentifier(builder.dotDrawableName, "drawable",
                    activityRef.get().getPackageName());
        }

        featuresHeaderText = builder.featuresHeaderText;
        featuresHeaderTextSize = builder.featuresHeaderTextSize;
        featuresHeaderTextColor = builder.featuresHeaderTextColor;
        productCarousel = CarouselBuilder.create(activityRef.get())
                .setPriceTextSize(builder.priceTextSize)
                .setIcon(BitmapFactory.decodeResource(activityRef.get().getResources(), ribbonIconId), 15, 15)
                .setCornerRadius(15)
                .setRibbonPadding(builder.ribbonPaddingLeft, builder.ribbonPaddingTop, builder.ribbonPaddingRight, builder.ribbonPaddingBottom)
                .setDotCount(builder.dotCount)
                .setDotColor(builder.dotColor)
                .setFontPath(builder.commonFontPath).build();


        // Registered as billing and purchase listener here; the restore listener is set only when
        // a restore or refresh is started.
        billingSourceRef = new WeakReference<>(builder.billingSource);
        ((BillingDataSource) billingSourceRef.get()).setBillingListener(this);
        ((BillingDataSource) billingSourceRef.get()).setPurchaseListener(this);


        Log.d("IAP Demo", "STATUS: " + ((BillingDataSource) billingSourceRef.get()).getBillingState().name());

        // Styling and dialogs are applied before the handler exists; applyConfiguration does not
        // use the handler.
        applyConfiguration(builder);
        // Every billing callback is turned into one of these codes, so the UI work below always
        // runs on the main thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // purchase done
                    case 2:
                        // The cache is cleared before rebinding so bindPrices reads ownership
                        // after the purchase.
                        BillingRepository.getInstance(activityRef.get()).clearCache();
                        bindPrices();
                        dismissProcessDialog();
                        break;
                    // restore query done
                    case 3:
                        BillingRepository.getInstance(activityRef.get()).clearCache();
                        bindPrices();
                        dismissProcessDialog();
                        // The restore result dialog opens after the process dialog has been
                        // closed.
                        updateRestoreDialog();
                        break;
                    // purchase error
                    case 4:
                        // Only the message text changes; the dialog is neither shown nor closed.
                        if (processDialog != null) processDialog.updateMessage((String) msg.obj);
                        break;
                    // status changed
                    case 5:
                        bindPrices();
                        break;
                }
            }
        };

    }


    /**
     * The only way to get a builder; context, listener and billing source are fixed here, and the
     * developer email must still be set before build().
     */
    public static PremiumPresenterBuilder newBuilder(Context context, PaywallListener.PremiumViewListener listener,
                                                     BillingDataSource billingSource) {
        return new PremiumPresenterBuilder(context, listener, billingSource);
    }

    /**
     * Converts dp to pixels rounded to nearest: 1.5dp at density 2.0 gives 3.0 + 0.5 = 3.5,
     * truncated to 3; at density 2.625 it gives 4. Returns -1 when the context is null.
     */
    private int dpToPx(Context context, float dp) {
        if (context != null) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);

        }
        return -1;
    }


    /**
     * Reports connected when the activity is gone; otherwise true only if an active network exists
     * and is connected.
     */
    private boolean isNetworkAvailable() {
        boolean connected = true;
        if (activityRef.get() != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) activityRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        return connected;
    }

    /**
     * Holds SKUs, styling and dialog settings for the presenter; every setter returns the builder
     * so calls can be chained, and build() passes all values to the constructor.
     */
    public static class PremiumPresenterBuilder {
        private final BillingDataSource billingSource;
        private final Context context;
        /**
         * This default also fills and strokes several plan drawables unless setAccentColor
         * replaces it.
         */
        private int accentColor = Color.parseColor("#ffb400");  //ffb400
        private String inAppSku = null;
        private String monthlySku = null;
        private String yearlySku = null;
        /**
         * Drawable names are resolved through getIdentifier in applyConfiguration or the
         * constructor, not checked here.
         */
        private String closeButtonDrawableName = "ic_close";
        private final PremiumViewListener listener;
        private int headerBackgroundColor = Color.parseColor("#000000");
        private int headerTextColor = Color.WHITE;
        private int headerTextSize = 18;
        private String headerTextFontPath = null;
        private String commonFontPath = null;
        private int restoreTextColor = Color.parseColor("#ffffff");
        private int mainBackgroundColor = Color.TRANSPARENT;
        /**
         * -1 means no background resource; applyConfiguration then uses mainBackgroundColor.
         */
        private int mainBackgroundResId = -1;
        private ImageView.ScaleType premiumScrollViewScaleType = ImageView.ScaleType.CENTER_CROP;
        private String dotDrawableName = "dot";
        private int dotColor = Color.parseColor("#000000");
        private int planBackgroundColor = Color.parseColor("#ffffff");
        private String offerBannerDrawableName = "offer_banner";
        private int offerTextColor = Color.parseColor("#000000");
        private int recommendedTextColor = Color.parseColor("#ffffff");
        private int purchaseButtonTextColor = Color.parseColor("#848484");
        private int textColor = Color.WHITE;
        private int closeButtonHeight = 30;
        private int closeButtonWidth = 30;
        private int closeButtonMarginLeft = 0;
        private int closeButtonMarginTop = 0;
        private int closeButtonMarginRight = 0;
        private int closeButtonMarginBottom = 0;
        private int dialogPaddingLeft = 0;
        private int dialogPaddingTop = 0;
        private int dialogPaddingRight = 0;
        private int dialogPaddingBottom = 0;
        private int closeButtonPadding = 0;
        /**
         * Passed unchanged to each dialog builder.
         */
        private int dialogGravity = -1;
        private int dialogTitleGravity = 0;
        private String dialogTitleFontPath = null;
        private String dialogButtonText = null;
        private String dialogSubtitleText = null;
        private String dialogNegativeText = null;
        private int dialogIconResId = 0;
        private int dialogTitleTextSize = 16;
        private int dialogButtonTextSize = 12;
        private int dialogMessageTextSize = 12;
        private int dialogTitleColor = Color.BLACK;
        private int dialogButtonColor = Color.BLACK;
        private int dialogAccentColor = Color.YELLOW;
        private int dialogMarginHorizontal = 0;
        private int dialogMarginVertical = 0;
        private int premiumScrollViewBackgroundColor = Color.TRANSPARENT;
        private String premiumScrollViewBackgroundImageName = null;
        private int priceTextSize = 18;
        private int ribbonPaddingLeft = 0;
        private int ribbonPaddingTop = 0;
        private int ribbonPaddingRight = 0;
        private int ribbonPaddingBottom = 0;
        private int dotCount = 3;
        private String featuresHeaderText = null;
        private int featuresHeaderTextSize = 22;
        private int featuresHeaderTextColor = Color.WHITE;
        private boolean showNoThanksButton = false;
        private int dismissLayoutStrokeColor = Color.parseColor("#ffb400");
        private int dismissLayoutBackgroundColor = Color.WHITE;
        private int noThanksButtonTextColor = Color.BLACK;
        private int subscriptionTermsTextColor = Color.WHITE;
        private String subscriptionTermsFontPath = null;
        /**
         * Left null, build() throws, so setDeveloperEmail must be called first.
         */
        private String developerEmail = null;


        /**
         * Private so instances come only from newBuilder.
         */
        private PremiumPresenterBuilder(Context context, PremiumViewListener listener, BillingDataSource billingSource) {
            this.context = context;
            this.listener = listener;
            this.billingSource = billingSource;
        }

        /**
         * Values in dp; applyConfiguration converts each to pixels for all three dialogs.
         */
        public PremiumPresenterBuilder setDialogPadding(int left, int top, int right, int bottom) {
            this.dialogPaddingLeft = left;
            this.dialogPaddingTop = top;
            this.dialogPaddingRight = right;
            this.dialogPaddingBottom = bottom;
            return this;
        }
        /**
         * The arguments are width first and height second, the reverse of the field order above.
         */
        public PremiumPresenterBuilder setCloseButtonSize(int closeButtonWidth, int closeButtonHeight) {
            this.closeButtonHeight = closeButtonHeight;
            this.closeButtonWidth = closeButtonWidth;
            return this;
        }

        /**
         * Values in dp, converted to pixels in applyConfiguration.
         */
        public PremiumPresenterBuilder setCloseButtonMargins(int left, int top, int right, int bottom) {
            this.closeButtonMarginLeft = left;
            this.closeButtonMarginTop = top;
            this.closeButtonMarginRight = right;
            this.closeButtonMarginBottom = bottom;
            return this;
        }

        
        public PremiumPresenterBuilder setFeaturesHeaderTextColor(@ColorInt int featuresHeaderTextColor) {
            this.featuresHeaderTextColor = featuresHeaderTextColor;
            return this;
        }

        public PremiumPresenterBuilder setFeaturesHeaderTextSize(int featuresHeaderTextSize) {
            this.featuresHeaderTextSize = featuresHeaderTextSize;
            return this;
        }

        /**
         * Name of a drawable used as the carousel icon; a name without a match leaves resource id
         * 0.
         */
        public PremiumPresenterBuilder setDotDrawableName(String dotDrawableName) {
            this.dotDrawableName = dotDrawableName;
            return this;
        }


        public PremiumPresenterBuilder setDotColor(int dotColor) {
            this.dotColor = dotColor;
            return this;
        }

        /**
         * @param priceTextSize as text size
         */
        public PremiumPresenterBuilder setPriceTextSize(int priceTextSize) {
            this.priceTextSize = priceTextSize;
            return this;
        }

        /**
         * Passed unchanged to the carousel builder.
         */
        public PremiumPresenterBuilder setDotCount(int dotCount) {
            this.dotCount = dotCount;
            return this;
        }


        /**
         * Ribbon paddings go to the carousel as given, with no dp conversion in this code.
         */
        public PremiumPresenterBuilder setRibbonPaddingBottom(int ribbonPaddingBottom) {
            this.ribbonPaddingBottom = ribbonPaddingBottom;
            return this;
        }

        public PremiumPresenterBuilder setRibbonPaddingLeft(int ribbonPaddingLeft) {
            this.ribbonPaddingLeft = ribbonPaddingLeft;
            return this;
        }

        public PremiumPresenterBuilder setRibbonPaddingRight(int ribbonPaddingRight) {
            this.ribbonPaddingRight = ribbonPaddingRight;
            return this;
        }

        public PremiumPresenterBuilder setRibbonPaddingTop(int ribbonPaddingTop) {
            this.ribbonPaddingTop = ribbonPaddingTop;
            return this;
        }

        /**
         * Applied to the email, error and process dialogs alike.
         */
        public PremiumPresenterBuilder setDialogGravity(int dialogGravity) {
            this.dialogGravity = dialogGravity;
            return this;
        }

        /**
         * Button text shared by all three dialogs.
         */
        public PremiumPresenterBuilder setDialogButtonText(String dialogButtonText) {
            this.dialogButtonText = dialogButtonText;
            return this;
        }

        public PremiumPresenterBuilder setDialogIconResId(int dialogIconResId) {
            this.dialogIconResId = dialogIconResId;
            return this;
        }


        public PremiumPresenterBuilder setDialogButtonColor(@ColorInt int dialogButtonColor) {
            this.dialogButtonColor = dialogButtonColor;
            return this;
        }

        public PremiumPresenterBuilder setDialogMessageTextSize(int dialogMessageTextSize) {
            this.dialogMessageTextSize = dialogMessageTextSize;
            return this;
        }

        public PremiumPresenterBuilder setDialogAccentColor(@ColorInt int dialogAccentColor) {
            this.dialogAccentColor = dialogAccentColor;
            return this;
        }

        public PremiumPresenterBuilder setDialogSubtitleText(String dialogSubtitleText) {
            this.dialogSubtitleText = dialogSubtitleText;
            return this;
        }

        public PremiumPresenterBuilder setDialogTitleGravity(int dialogTitleGravity) {
            this.dialogTitleGravity = dialogTitleGravity;
            return this;
        }

        public PremiumPresenterBuilder setDialogTitleTextSize(int dialogTitleTextSize) {
            this.dialogTitleTextSize = dialogTitleTextSize;
            return this;
        }

        public PremiumPresenterBuilder setDialogTitleColor(@ColorInt int dialogTitleColor) {
            this.dialogTitleColor = dialogTitleColor;
            return this;
        }

        public PremiumPresenterBuilder setDialogButtonTextSize(int dialogButtonTextSize) {
            this.dialogButtonTextSize = dialogButtonTextSize;
            return this;
        }

        /**
         * Header colour, text colour and size are applied in applyConfiguration each time it runs.
         */
        public PremiumPresenterBuilder setHeaderBackgroundColor(@ColorInt int headerBackgroundColor) {
            this.headerBackgroundColor = headerBackgroundColor;
            return this;
        }

        public PremiumPresenterBuilder setHeaderTextColor(@ColorInt int headerTextColor) {
            this.headerTextColor = headerTextColor;
            return this;
        }

        /**
         * Path of a font asset for the header and the dialogs' header font; ignored when null or
         * empty.
         */
        public PremiumPresenterBuilder setHeaderTextFontPath(String headerTextFontPath) {
            this.headerTextFontPath = headerTextFontPath;
            return this;
        }

        public PremiumPresenterBuilder setHeaderTextSize(int headerTextSize) {
            this.headerTextSize = headerTextSize;
            return this;
        }

        /**
         * Used only when the no-thanks button is shown.
         */
        public PremiumPresenterBuilder setDismissLayoutBackgroundColor(@ColorInt int dismissLayoutBackgroundColor) {
            this.dismissLayoutBackgroundColor = dismissLayoutBackgroundColor;
            return this;
        }

        public PremiumPresenterBuilder setDismissLayoutStrokeColor(@ColorInt int dismissLayoutStrokeColor) {
            this.dismissLayoutStrokeColor = dismissLayoutStrokeColor;
            return this;
        }

        public PremiumPresenterBuilder setNoThanksButtonTextColor(@ColorInt int noThanksButtonTextColor) {
            this.noThanksButtonTextColor = noThanksButtonTextColor;
            return this;
        }

        /**
         * Name of the offer banner drawable; a null name leaves the view's banner unchanged.
         */
        public PremiumPresenterBuilder setOfferBannerDrawableName(String offerBannerDrawableName) {
            this.offerBannerDrawableName = offerBannerDrawableName;
            return this;
        }


        public PremiumPresenterBuilder setOfferTextColor(@ColorInt int offerTextColor) {
            this.offerTextColor = offerTextColor;
            return this;
        }

        /**
         * Fill colour of the annual, monthly and purchase template backgrounds.
         */
        public PremiumPresenterBuilder setPlanBackgroundColor(@ColorInt int planBackgroundColor) {
            this.planBackgroundColor = planBackgroundColor;
            return this;
        }

        /**
         * Applied to the view and reused for the yearly button when the yearly plan is not owned.
         */
        public PremiumPresenterBuilder setPurchaseButtonTextColor(@ColorInt int purchaseButtonTextColor) {
            this.purchaseButtonTextColor = purchaseButtonTextColor;
            return this;
        }

        public PremiumPresenterBuilder setRecommendedTextColor(@ColorInt int recommendedTextColor) {
            this.recommendedTextColor = recommendedTextColor;
            return this;
        }

        public PremiumPresenterBuilder setRestoreTextColor(@ColorInt int restoreTextColor) {
            this.restoreTextColor = restoreTextColor;
            return this;
        }

        /**
         * Null hides the monthly card and, together with a null yearly SKU, the subscription
         * terms.
         */
        public PremiumPresenterBuilder setMonthlySku(String skuMonthly) {
            this.monthlySku = skuMonthly;
            return this;
        }
        
        /**
         * Null hides the yearly card with its offer banner and approximate price.
         */
        public PremiumPresenterBuilder setYearlySku(String skuYearly) {
            this.yearlySku = skuYearly;
            return this;
        }

        /**
         * When false the no-thanks button is hidden and the dismiss layout colours are not
         * applied.
         */
        public PremiumPresenterBuilder setShowNoThanksButton(boolean showNoThanksButton) {
            this.showNoThanksButton = showNoThanksButton;
            return this;
        }

        public PremiumPresenterBuilder setSubscriptionTermsTextColor(@ColorInt int subscriptionTermsTextColor) {
            this.subscriptionTermsTextColor = subscriptionTermsTextColor;
            return this;
        }

        /**
         * Takes precedence over the common font for the subscription terms text.
         */
        public PremiumPresenterBuilder setSubscriptionTermsFontPath(String subscriptionTermsFontPath) {
            this.subscriptionTermsFontPath = subscriptionTermsFontPath;
            return this;
        }

        /**
         * @param textColor color for text
         */
        public PremiumPresenterBuilder setTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return this;
        }

        /**
         * @param accentColor Color for Accent ,background and border etc...
         */
        public PremiumPresenterBuilder setAccentColor(@ColorInt int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        /**
         * Image of premium scroll view - background
         *
         * @param premiumScrollViewBackgroundImageName image name
         */
        public PremiumPresenterBuilder setPremiumScrollViewBackgroundImageName(String premiumScrollViewBackgroundImageName) {
            this.premiumScrollViewBackgroundImageName = premiumScrollViewBackgroundImageName;
            return this;
        }

        /**
         * Creates Premium presenter impl
         *
         * @return Premium presenter impl
         */
        public PremiumPresenter build() {
            // Throws RuntimeException when the context is null or not an Activity, or when the
            // listener, billing source or developer email is null.
            return new PremiumPresenter(this);
        }


        /**
         * @param mainBackgroundColor color for main background
         */
        public PremiumPresenterBuilder setMainBackgroundColor(@ColorInt int mainBackgroundColor) {
            this.mainBackgroundColor = mainBackgroundColor;
            return this;
        }

        /**
         * @param closeButtonPadding padding Close button
         */
        public PremiumPresenterBuilder setCloseButtonPadding(int closeButtonPadding) {
            // Value in dp, converted to pixels in applyConfiguration.
            this.closeButtonPadding = closeButtonPadding;
            return this;
        }

        /**
         * Looked up by name in applyConfiguration; a null name leaves the view's close drawable
         * unchanged.
         */
        public PremiumPresenterBuilder setCloseButtonDrawableName(String closeButtonDrawableName) {
            this.closeButtonDrawableName = closeButtonDrawableName;
            return this;
        }

        /**
         * @param commonFontPath font path for Common Font
         */
        public PremiumPresenterBuilder setCommonFontPath(String commonFontPath) {
            // Path of a font asset applied to the view, carousel and dialogs, and used as fallback
            // for the subscription terms.
            this.commonFontPath = commonFontPath;
            return this;
        }

        /**
         * Recipient of the support mail; required by build().
         */
        public PremiumPresenterBuilder setDeveloperEmail(String developerEmail) {
            this.developerEmail = developerEmail;
            return this;
        }


        /**
         * @param featuresHeaderText features header text
         */
        public PremiumPresenterBuilder setFeaturesHeaderText(String featuresHeaderText) {
            this.featuresHeaderText = featuresHeaderText;
            return this;
        }

    }

}
