/*
 * Declares the operations a paywall screen offers for restyling, relabeling and showing or hiding
 * its parts, and for handing out plan backgrounds to recolor. PaywallView implements each one by
 * finding one or more views in its inflated layout.
 */
package paywall.ui;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

public interface PaywallViewContract {
	void addBannerView(View view);

	void hideSubscriptionTerms();

	/**
	 * Each drawable getter returns the live background of one view, so changes to it show on
	 * screen. It can be null when that view has no background.
	 */
	GradientDrawable getAnnualPlanLayoutBgDrawable();

	GradientDrawable getDismissLayoutBgDrawable();

	GradientDrawable getMonthlyPlanLayoutBgDrawable();

	GradientDrawable getPurchaseTemplateLayoutBgDrawable();

	GradientDrawable getRecommendedBgDrawable();

	GradientDrawable getRestorePurchaseBgDrawable();

	GradientDrawable getTrialTextYearlyBgDrawable();

	/**
	 * Takes a drawable resource id.
	 */
	void setCloseButtonDrawable(int i);

	/**
	 * All four margins are in pixels.
	 */
	void setCloseButtonMargins(int left, int top, int right, int bottom);

	void setCloseButtonPadding(int i);

	void setCloseButtonSize(int w, int h);

	void setCommonFont(Typeface src);

	void setFeaturesHeaderText(String src);

	void setFeaturesHeaderTextColor(int src);

	/**
	 * Sizes here are in dp, not pixels or sp.
	 */
	void setFeaturesHeaderTextSize(int i);

	/**
	 * Visibility arguments are View.VISIBLE, INVISIBLE or GONE.
	 */
	void setFeaturesHeaderTextVisibility(int i);

	void setHeaderBackgroundColor(int src);

	void setHeaderTextColor(int src);

	void setHeaderTextFont(Typeface src);

	void setHeaderTextSize(int i);

	void setInAppItemPriceText(String src);

	void setInAppItemPurchaseButtonText(String src);

	void setInAppItemPurchaseButtonTextColor(int src);

	void setInAppItemPurchaseLayoutVisibility(int i);

	/**
	 * Sets a color, while setMainBackgroundResId sets a drawable resource instead; the later of
	 * the two calls decides the background.
	 */
	void setMainBackgroundColor(int i);

	void setMainBackgroundResId(int i);

	void setMonthlySubsIntroPriceLayoutVisibility(int i);

	void setMonthlySubsIntroPriceText(String src);

	void setMonthlySubsLayoutVisibility(int i);

	void setMonthlySubsPriceText(String src);

	void setMonthlySubsPurchaseButtonText(String src);

	void setMonthlySubsPurchaseButtonTextColor(int i);

	void setNoThanksButtonTextColor(int src);

	void setNoThanksButtonVisibility(int i);

	void setOfferBannerDrawable(int i);

	void setOfferTextColor(int src);

	void setPremiumScrollViewBackgroundColor(int src);

	void setPremiumScrollViewBackgroundImageByResId(int i);

	void setPremiumScrollViewBackgroundImageScaleType(
			android.widget.ImageView.ScaleType scaleType);

	void setPurchaseButtonTextColor(int src);

	void setRecommendedTextColor(int src);

	void setRestoreTextColor(int src);

	/**
	 * Color arguments are packed ARGB ints, not color resource ids.
	 */
	void setSubscriptionTermsTextColor(int src);

	void setSubscriptionTermsTextTypeface(Typeface src);

	void setTextColor(int src);

	void setYearlyOfferBannerLayoutVisibility(int i);

	void setYearlySubsApproxPriceLayoutVisibility(int i);

	void setYearlySubsApproxPriceText(String src);

	void setYearlySubsIntroPriceLayoutVisibility(int i);

	void setYearlySubsIntroPriceText(String src);

	void setYearlySubsLayoutVisibility(int i);

	void setYearlySubsOfferText(String src);

	void setYearlySubsPriceText(String src);

	void setYearlySubsPurchaseButtonText(String src);

	void setYearlySubsPurchaseButtonTextColor(int src);
}
