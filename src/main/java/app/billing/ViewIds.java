/*
 * Gathers integer ids for views: forty-seven numbered fields set to literals, followed by
 * thirty-nine named fields copied from the imported R class's id entries when ViewIds first
 * initializes. Every field is public, static and reassignable, so readers get the current value
 * rather than a compile-time constant.
 */
package app.billing;

import com.torrolin.storymaker.R;

/**
 * Abstract with no abstract members, so it cannot be instantiated directly and serves only as a
 * holder of static fields.
 */
public abstract class ViewIds {

    /**
     * Each numbered field's value equals the digits in its name; nothing in the class links them
     * to the named fields below.
     */
    public static int id2131296397 = 2131296397;
    public static int id2131296398 = 2131296398;
    public static int id2131296399 = 2131296399;
    public static int id2131296400 = 2131296400;
    public static int id2131296401 = 2131296401;
    public static int id2131296402 = 2131296402;
    public static int id2131296404 = 2131296404;
    public static int id2131296405 = 2131296405;
    public static int id2131296476 = 2131296476;
    public static int id2131296485 = 2131296485;
    public static int id2131296700 = 2131296700;
    public static int id2131296733 = 2131296733;
    public static int id2131296734 = 2131296734;
    public static int id2131296735 = 2131296735;
    public static int id2131296736 = 2131296736;
    public static int id2131296737 = 2131296737;
    public static int id2131296738 = 2131296738;
    public static int id2131296758 = 2131296758;
    public static int id2131296759 = 2131296759;
    public static int id2131296789 = 2131296789;
    public static int id2131296864 = 2131296864;
    public static int id2131296914 = 2131296914;
    public static int id2131296955 = 2131296955;
    public static int id2131296956 = 2131296956;
    public static int id2131296962 = 2131296962;
    public static int id2131296964 = 2131296964;

    /**
     * Not being final, none of these can be a switch case label, and any reassignment is seen by
     * all later readers.
     */
    public static int id2131296965 = 2131296965;
    public static int id2131296971 = 2131296971;
    public static int id2131297047 = 2131297047;
    public static int id2131297049 = 2131297049;
    public static int id2131297090 = 2131297090;
    public static int id2131297097 = 2131297097;
    public static int id2131297098 = 2131297098;
    public static int id2131297133 = 2131297133;
    public static int id2131297237 = 2131297237;
    public static int id2131297238 = 2131297238;
    public static int id2131297239 = 2131297239;
    public static int id2131297240 = 2131297240;
    public static int id2131297241 = 2131297241;
    public static int id2131297289 = 2131297289;
    public static int id2131297317 = 2131297317;
    public static int id2131297318 = 2131297318;
    public static int id2131297363 = 2131297363;
    public static int id2131297375 = 2131297375;
    public static int id2131297376 = 2131297376;
    public static int id2131297377 = 2131297377;
    public static int id2131297378 = 2131297378;
    /**
     * Named ids start here; each takes its value from R at class initialization, so an id
     * renumbered by the resource build is picked up without editing this file.
     */
    public static int closeButton = R.id.closeButton;
    /**
     * Each of the five terms lines gets its own field; a sixth line would need both a field here
     * and a matching id in the resources, or compilation fails.
     */
    public static int subscriptionTermsLine1 = R.id.subscriptionTermsLine1;
    public static int subscriptionTermsLine2 = R.id.subscriptionTermsLine2;
    public static int subscriptionTermsLine3 = R.id.subscriptionTermsLine3;
    public static int subscriptionTermsLine4 = R.id.subscriptionTermsLine4;
    public static int subscriptionTermsLine5 = R.id.subscriptionTermsLine5;
    /**
     * Containers for the yearly, monthly and in-app options come before the text views inside
     * them.
     */
    public static int yearlySubsLayout = R.id.yearlySubsLayout;
    public static int monthlySubsLayout = R.id.monthlySubsLayout;
    public static int inAppItemPurchaseLayout = R.id.inAppItemPurchaseLayout;
    public static int dismissLayout = R.id.dismissLayout;
    public static int restorePurchaseText = R.id.restorePurchaseText;
    /**
     * Yearly texts: label, button text, intro, approximate, full price and offer; only the yearly
     * group has approximate and offer entries.
     */
    public static int yearlySubsLabel = R.id.yearlySubsLabel;
    public static int yearlySubsPurchaseButtonText = R.id.yearlySubsPurchaseButtonText;
    public static int yearlySubsIntroPriceText = R.id.yearlySubsIntroPriceText;
    public static int yearlySubsApproxPriceText = R.id.yearlySubsApproxPriceText;
    public static int yearlySubsPriceText = R.id.yearlySubsPriceText;
    public static int yearlySubsOfferText = R.id.yearlySubsOfferText;
    public static int recommendedText = R.id.recommendedText;
    /**
     * The monthly group has label, button, intro and price texts; the in-app group that follows
     * drops the intro text as well.
     */
    public static int monthlySubsLabel = R.id.monthlySubsLabel;
    public static int monthlySubsPurchaseButtonText = R.id.monthlySubsPurchaseButtonText;
    public static int monthlySubsIntroPriceText = R.id.monthlySubsIntroPriceText;
    public static int monthlySubsPriceText = R.id.monthlySubsPriceText;
    public static int inAppItemLabel = R.id.inAppItemLabel;
    public static int inAppItemPurchaseButtonText = R.id.inAppItemPurchaseButtonText;
    public static int inAppItemPriceText = R.id.inAppItemPriceText;
    /**
     * The no-thanks and features header texts belong to no single purchase option.
     */
    public static int noThanksButtonText = R.id.noThanksButtonText;
    public static int featuresHeaderText = R.id.featuresHeaderText;
    public static int bannerContainer = R.id.bannerContainer;
    /**
     * Page-level containers follow, then intro, approximate-price and offer layouts that sit apart
     * from their matching text ids above.
     */
    public static int annualPlanLayout = R.id.annualPlanLayout;
    public static int purchaseTemplateLayout = R.id.purchaseTemplateLayout;
    public static int headerLayout = R.id.headerLayout;
    public static int headerText = R.id.headerText;
    public static int monthlySubsIntroPriceLayout = R.id.monthlySubsIntroPriceLayout;
    public static int yearlyOfferBannerLayout = R.id.yearlyOfferBannerLayout;
    public static int yearlySubsApproxPriceLayout = R.id.yearlySubsApproxPriceLayout;
    public static int yearlySubsIntroPriceLayout = R.id.yearlySubsIntroPriceLayout;
    public static int offerBanner = R.id.offerBanner;
    public static int premiumScrollViewBackground = R.id.premiumScrollViewBackground;
    /**
     * contentContainer is the last entry; its value, like every named one, is fixed only once R is
     * read.
     */
    public static int contentContainer = R.id.contentContainer;
}
