/*
 * Collects integer ids for text: thirty-two numbered fields holding literal values, then
 * thirty-two named fields copied from the imported R class's string entries. All are public and
 * static, so any code reads them without an instance.
 */
package app.billing;

import com.torrolin.storymaker.R;

/**
 * Declared abstract only to block direct instantiation; it has no abstract members, so a subclass
 * could still be created.
 */
public abstract class StringIds {

    /**
     * Each numbered field's value equals the digits in its name, so changing one without the other
     * breaks that match.
     */
    public static int string2131755050 = 2131755050;
    public static int string2131755055 = 2131755055;
    public static int string2131755064 = 2131755064;
    public static int string2131755068 = 2131755068;
    public static int string2131755099 = 2131755099;
    public static int string2131755130 = 2131755130;

    /**
     * None of these fields is final, so none is a constant expression: they cannot serve as switch
     * case labels, and any assignment elsewhere changes what every later reader sees.
     */
    public static int string2131755131 = 2131755131;
    public static int string2131755141 = 2131755141;
    public static int string2131755145 = 2131755145;
    public static int string2131755149 = 2131755149;
    public static int string2131755171 = 2131755171;
    public static int string2131755177 = 2131755177;
    public static int string2131755199 = 2131755199;
    public static int string2131755205 = 2131755205;
    public static int string2131755296 = 2131755296;
    public static int string2131755298 = 2131755298;
    public static int string2131755330 = 2131755330;
    public static int string2131755331 = 2131755331;
    public static int string2131755339 = 2131755339;
    public static int string2131755342 = 2131755342;
    public static int string2131755344 = 2131755344;
    public static int string2131755347 = 2131755347;
    public static int string2131755350 = 2131755350;
    public static int string2131755351 = 2131755351;
    public static int string2131755369 = 2131755369;
    public static int string2131755391 = 2131755391;

    public static int string2131755411 = 2131755411;
    public static int string2131755412 = 2131755412;
    public static int string2131755416 = 2131755416;
    public static int string2131755418 = 2131755418;
    public static int string2131755419 = 2131755419;
    public static int string2131755495 = 2131755495;
    /**
     * From here each value is read from R when StringIds first initializes, so it follows whatever
     * id the resource build gave that name without editing this file; a name missing from the
     * resources stops compilation.
     */
    public static int approxPriceLabel = R.string.approxPriceLabel;
    public static int billingErrorMessage = R.string.billingErrorMessage;
    public static int buyInAppLabel = R.string.buyInAppLabel;
    public static int dayLabel = R.string.dayLabel;
    public static int emailBodyDataLabel = R.string.emailBodyDataLabel;
    public static int emailBodyHeader = R.string.emailBodyHeader;
    /**
     * The email and error dialogs each get a title, a positive and a negative entry, while the
     * processing dialog has only a title and a positive entry.
     */
    public static int emailDialogNegative = R.string.emailDialogNegative;
    public static int emailDialogPositive = R.string.emailDialogPositive;
    public static int emailDialogTitle = R.string.emailDialogTitle;
    public static int errorDialogNegative = R.string.errorDialogNegative;
    public static int errorDialogPositive = R.string.errorDialogPositive;
    public static int errorDialogTitle = R.string.errorDialogTitle;
    public static int freeTrialLabel = R.string.freeTrialLabel;
    /**
     * Price texts come in separate in-app, intro, subscription and approximate forms, each a
     * distinct resource.
     */
    public static int inAppPriceLabel = R.string.inAppPriceLabel;
    public static int inAppPriceSuffix = R.string.inAppPriceSuffix;
    public static int introPriceCyclesLabel = R.string.introPriceCyclesLabel;
    public static int introPriceLabel = R.string.introPriceLabel;
    /**
     * The day, week, month and year words are spread through the alphabetical list rather than
     * grouped together.
     */
    public static int monthLabel = R.string.monthLabel;
    public static int noEmailAppMessage = R.string.noEmailAppMessage;
    public static int noNetworkMessage = R.string.noNetworkMessage;
    public static int processingDialogPositive = R.string.processingDialogPositive;
    public static int processingDialogTitle = R.string.processingDialogTitle;
    public static int purchasedLabel = R.string.purchasedLabel;
    public static int restoreFailedHint = R.string.restoreFailedHint;
    public static int restoreFailedMessage = R.string.restoreFailedMessage;
    public static int restoreFoundMessage = R.string.restoreFoundMessage;
    public static int restoringMessage = R.string.restoringMessage;
    public static int subscribeLabel = R.string.subscribeLabel;
    public static int subscriptionPriceLabel = R.string.subscriptionPriceLabel;
    public static int weekLabel = R.string.weekLabel;
    public static int yearLabel = R.string.yearLabel;
    public static int yearlyOfferLabel = R.string.yearlyOfferLabel;
}
