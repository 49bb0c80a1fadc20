/*
 * Builds the paywall screen. The constructor inflates the paywall layout into this RelativeLayout
 * and wires its tappable areas to a PaywallListener; every other method then looks up a child view
 * by id and changes its text, color, typeface, size, visibility or background. Taps on the yearly,
 * monthly or in-app areas call back with the hosting Activity, while close, no-thanks and restore
 * taps need only the listener. The context and listener are held through weak references, so this
 * view does not keep them alive, and a collected listener turns taps into no-ops. Setters that
 * cast a found view rely on the layout supplying that id with the expected widget type.
 */
package paywall.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.billing.LayoutIds;
import app.billing.ViewIds;
import app.premium.PaywallListener;

import java.lang.ref.WeakReference;

public class PaywallView extends RelativeLayout implements PaywallViewContract {

	/**
	 * Supplies the layout inflater at construction and, when it is an Activity, the argument
	 * passed to the purchase callbacks.
	 */
	private WeakReference contextRef;
	/**
	 * Target of every click callback; each handler checks for a cleared referent before calling
	 * it.
	 */
	private WeakReference listenerRef;

	/**
	 * Once setupClickListeners has inflated and wired the layout, every id used by the setters
	 * below resolves as soon as construction returns.
	 */
	public PaywallView(Context context, PaywallListener listener) {
		super(context);
		contextRef = null;
		listenerRef = null;
		contextRef = new WeakReference(context);
		listenerRef = new WeakReference(listener);
		setupClickListeners();
	}

	/**
	 * Margins are in pixels. The close button's parent must be a RelativeLayout or the cast throws
	 * ClassCastException. The params are set back on the button and a layout is requested, so the
	 * new margins apply on the next pass.
	 */
	@Override
	public void setCloseButtonMargins(int left, int top, int right, int bottom) {
		android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) findViewById(ViewIds.closeButton).getLayoutParams();
		layoutParams.setMargins(left, top, right, bottom);
		findViewById(ViewIds.closeButton).setLayoutParams(layoutParams);
		findViewById(ViewIds.closeButton).requestLayout();
	}

	/**
	 * GONE also removes the space the terms lines took. No method in this class makes them visible
	 * again.
	 */
	@Override
	public void hideSubscriptionTerms() {
		((TextView) findViewById(ViewIds.subscriptionTermsLine1)).setVisibility(View.GONE);
		((TextView) findViewById(ViewIds.subscriptionTermsLine2)).setVisibility(View.GONE);
		((TextView) findViewById(ViewIds.subscriptionTermsLine3)).setVisibility(View.GONE);
		((TextView) findViewById(ViewIds.subscriptionTermsLine4)).setVisibility(View.GONE);
		((TextView) findViewById(ViewIds.subscriptionTermsLine5)).setVisibility(View.GONE);
	}

	/**
	 * Writes pixel sizes into the button's existing layout params; the LayoutParams constants work
	 * too, e.g. -2 for both gives WRAP_CONTENT. The params are changed in place, so the new size
	 * shows when the button is next laid out.
	 */
	@Override
	public void setCloseButtonSize(int width, int height) {
		findViewById(ViewIds.closeButton).getLayoutParams().height = height;
		findViewById(ViewIds.closeButton).getLayoutParams().width = width;
	}

	/**
	 * Inflates the paywall layout with this view as root; with a non-null root and no attach flag,
	 * LayoutInflater attaches the new views as children, so findViewById can reach them here and
	 * in every setter. Listeners can only be set after this step, because the views do not exist
	 * before it. A second call would add another copy of the layout, and findViewById returns the
	 * first match.
	 */
	public void setupClickListeners() {
		((LayoutInflater) ((Context) contextRef.get()).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.paywall, this);
		// A yearly tap reaches onYearlyClicked only when both references are still set and the
		// context is an Activity; otherwise the tap does nothing.
		findViewById(ViewIds.yearlySubsLayout).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listenerRef != null && listenerRef.get() != null
						&& contextRef != null && contextRef.get() != null
						&& (contextRef.get() instanceof Activity)) {
					((PaywallListener) listenerRef.get()).onYearlyClicked((Activity) contextRef.get());
				}
			}
		});
		// Monthly taps go to onMonthlyClicked under the same guard as the yearly area.
		findViewById(ViewIds.monthlySubsLayout).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listenerRef != null && listenerRef.get() != null
						&& contextRef != null && contextRef.get() != null
						&& (contextRef.get() instanceof Activity)) {
					((PaywallListener) listenerRef.get()).onMonthlyClicked((Activity) contextRef.get());
				}
			}
		});
		// In-app taps go to onInAppClicked under the same guard. A view built with a non-Activity
		// context therefore shows all three purchase areas but never reports a tap on them.
		findViewById(ViewIds.inAppItemPurchaseLayout).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listenerRef != null && listenerRef.get() != null
						&& contextRef != null && contextRef.get() != null
						&& (contextRef.get() instanceof Activity)) {
					((PaywallListener) listenerRef.get()).onInAppClicked((Activity) contextRef.get());
				}
			}
		});
		// Close taps need no Activity: they reach onClose whenever the listener is still
		// reachable, even after the context has been cleared.
		findViewById(ViewIds.closeButton).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listenerRef.get() != null) {
							((PaywallListener) listenerRef.get()).onClose();
						}
					}
				});
		// The no-thanks area fires the same onClose as the close button, so the listener cannot
		// tell the two apart.
		findViewById(ViewIds.dismissLayout).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listenerRef.get() != null) {
					((PaywallListener) listenerRef.get()).onClose();
				}
			}
		});
		// Restore taps call onRestoreClicked with no arguments, guarded only by the listener
		// reference.
		findViewById(ViewIds.restorePurchaseText).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listenerRef.get() != null) {
					((PaywallListener) listenerRef.get()).onRestoreClicked();
				}
			}
		});
	}

	/**
	 * Applies one typeface to 17 text views: plan labels, prices, purchase button texts, offer,
	 * recommended, restore, no-thanks and features header. The header text and the five terms
	 * lines are left alone and have their own setters, so the order of calls between these does
	 * not matter.
	 */
	@Override
	public void setCommonFont(Typeface src) {
		((TextView) findViewById(ViewIds.restorePurchaseText)).setTypeface(src);
		((TextView) findViewById(ViewIds.yearlySubsLabel)).setTypeface(src);
		((TextView) findViewById(ViewIds.yearlySubsPurchaseButtonText)).setTypeface(src);
		((TextView) findViewById(ViewIds.yearlySubsIntroPriceText)).setTypeface(src);
		((TextView) findViewById(ViewIds.yearlySubsApproxPriceText)).setTypeface(src);
		((TextView) findViewById(ViewIds.yearlySubsPriceText)).setTypeface(src);
		((TextView) findViewById(ViewIds.yearlySubsOfferText)).setTypeface(src);
		((TextView) findViewById(ViewIds.recommendedText)).setTypeface(src);
		((TextView) findViewById(ViewIds.monthlySubsLabel)).setTypeface(src);
		((TextView) findViewById(ViewIds.monthlySubsPurchaseButtonText)).setTypeface(src);
		((TextView) findViewById(ViewIds.monthlySubsIntroPriceText)).setTypeface(src);
		((TextView) findViewById(ViewIds.monthlySubsPriceText)).setTypeface(src);
		((TextView) findViewById(ViewIds.inAppItemLabel)).setTypeface(src);
		((TextView) findViewById(ViewIds.inAppItemPurchaseButtonText)).setTypeface(src);
		((TextView) findViewById(ViewIds.inAppItemPriceText)).setTypeface(src);
		((TextView) findViewById(ViewIds.noThanksButtonText)).setTypeface(src);
		((TextView) findViewById(ViewIds.featuresHeaderText)).setTypeface(src);
	}

	/**
	 * Takes a packed ARGB color int, not a color resource id; e.g. 0xFF808080 is opaque grey.
	 */
	@Override
	public void setSubscriptionTermsTextColor(int value) {
		((TextView) findViewById(ViewIds.subscriptionTermsLine1)).setTextColor(value);
		((TextView) findViewById(ViewIds.subscriptionTermsLine2)).setTextColor(value);
		((TextView) findViewById(ViewIds.subscriptionTermsLine3)).setTextColor(value);
		((TextView) findViewById(ViewIds.subscriptionTermsLine4)).setTextColor(value);
		((TextView) findViewById(ViewIds.subscriptionTermsLine5)).setTextColor(value);
	}

	/**
	 * Covers only the five terms lines, which setCommonFont does not touch.
	 */
	@Override
	public void setSubscriptionTermsTextTypeface(Typeface src) {
		((TextView) findViewById(ViewIds.subscriptionTermsLine1)).setTypeface(src);
		((TextView) findViewById(ViewIds.subscriptionTermsLine2)).setTypeface(src);
		((TextView) findViewById(ViewIds.subscriptionTermsLine3)).setTypeface(src);
		((TextView) findViewById(ViewIds.subscriptionTermsLine4)).setTypeface(src);
		((TextView) findViewById(ViewIds.subscriptionTermsLine5)).setTypeface(src);
	}

	/**
	 * Recolors labels, prices and the monthly and in-app purchase button texts. The yearly
	 * purchase button text, offer text and recommended text keep their own colors and have
	 * separate setters.
	 */
	@Override
	public void setTextColor(int value) {
		((TextView) findViewById(ViewIds.yearlySubsIntroPriceText)).setTextColor(value);
		((TextView) findViewById(ViewIds.yearlySubsApproxPriceText)).setTextColor(value);
		((TextView) findViewById(ViewIds.yearlySubsPriceText)).setTextColor(value);
		((TextView) findViewById(ViewIds.yearlySubsLabel)).setTextColor(value);
		((TextView) findViewById(ViewIds.monthlySubsLabel)).setTextColor(value);
		((TextView) findViewById(ViewIds.monthlySubsIntroPriceText)).setTextColor(value);
		((TextView) findViewById(ViewIds.monthlySubsPriceText)).setTextColor(value);
		((TextView) findViewById(ViewIds.inAppItemLabel)).setTextColor(value);
		((TextView) findViewById(ViewIds.inAppItemPriceText)).setTextColor(value);
		((TextView) findViewById(ViewIds.monthlySubsPurchaseButtonText)).setTextColor(value);
		((TextView) findViewById(ViewIds.inAppItemPurchaseButtonText)).setTextColor(value);
	}

	/**
	 * Each call appends another child using RelativeLayout's default params, so banners without
	 * positioning rules stack at the container's top-left corner. A view that already has a parent
	 * makes addView throw IllegalStateException.
	 */
	@Override
	public void addBannerView(View view) {
		((RelativeLayout) findViewById(ViewIds.bannerContainer)).addView(view);
	}

	/**
	 * Each drawable getter returns the background currently set on its view, cast to
	 * GradientDrawable, so the layout must give that view a shape background or the cast fails.
	 * Editing the returned drawable, e.g. with setColor, changes what that view draws. A view with
	 * no background yields null.
	 */
	@Override
	public GradientDrawable getAnnualPlanLayoutBgDrawable() {
		return (GradientDrawable) findViewById(ViewIds.annualPlanLayout).getBackground();
	}

	@Override
	public GradientDrawable getDismissLayoutBgDrawable() {
		return (GradientDrawable) findViewById(ViewIds.dismissLayout).getBackground();
	}

	@Override
	public GradientDrawable getMonthlyPlanLayoutBgDrawable() {
		return (GradientDrawable) findViewById(ViewIds.monthlySubsLayout).getBackground();
	}

	@Override
	public GradientDrawable getPurchaseTemplateLayoutBgDrawable() {
		return (GradientDrawable) findViewById(ViewIds.purchaseTemplateLayout).getBackground();
	}

	@Override
	public GradientDrawable getRecommendedBgDrawable() {
		return (GradientDrawable) findViewById(ViewIds.recommendedText).getBackground();
	}

	@Override
	public GradientDrawable getRestorePurchaseBgDrawable() {
		return (GradientDrawable) findViewById(ViewIds.restorePurchaseText).getBackground();
	}

	/**
	 * Reads the background of yearlySubsPurchaseButtonText, the same view whose text and color the
	 * yearly purchase button setters change.
	 */
	@Override
	public GradientDrawable getTrialTextYearlyBgDrawable() {
		return (GradientDrawable) findViewById(ViewIds.yearlySubsPurchaseButtonText).getBackground();
	}

	/**
	 * Takes a drawable resource id and replaces whatever background the layout gave the close
	 * button.
	 */
	@Override
	public void setCloseButtonDrawable(int value) {
		findViewById(ViewIds.closeButton).setBackgroundResource(value);
	}

	/**
	 * Uses the same pixel padding on all four sides; e.g. 12 pads 12px left, top, right and
	 * bottom.
	 */
	@Override
	public void setCloseButtonPadding(int value) {
		findViewById(ViewIds.closeButton).setPadding(value, value,
				value, value);
	}

	@Override
	public void setFeaturesHeaderText(String src) {
		((TextView) findViewById(ViewIds.featuresHeaderText)).setText(src);
	}

	@Override
	public void setFeaturesHeaderTextColor(int src) {
		((TextView) findViewById(ViewIds.featuresHeaderText)).setTextColor(src);
	}

	/**
	 * A value of 18 gives 18dp, which is 27px at density 1.5.
	 */
	@Override
	public void setFeaturesHeaderTextSize(int value) {
		((TextView) findViewById(ViewIds.featuresHeaderText)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, value);
	}

	/**
	 * The value goes straight to setVisibility, so it must be View.VISIBLE (0), INVISIBLE (4) or
	 * GONE (8). GONE also frees the header's space, while INVISIBLE keeps it.
	 */
	@Override
	public void setFeaturesHeaderTextVisibility(int value) {
		((TextView) findViewById(ViewIds.featuresHeaderText)).setVisibility(value);
	}

	/**
	 * Fills the header layout with a flat color, replacing any drawable background it had.
	 */
	@Override
	public void setHeaderBackgroundColor(int src) {
		findViewById(ViewIds.headerLayout).setBackgroundColor(src);
	}

	@Override
	public void setHeaderTextColor(int src) {
		((TextView) findViewById(ViewIds.headerText)).setTextColor(src);
	}

	@Override
	public void setHeaderTextFont(Typeface src) {
		((TextView) findViewById(ViewIds.headerText)).setTypeface(src);
	}

	/**
	 * Size is in dp, like the features header; e.g. 20 becomes 40px at density 2.0.
	 */
	@Override
	public void setHeaderTextSize(int value) {
		((TextView) findViewById(ViewIds.headerText)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, value);
	}

	@Override
	public void setInAppItemPriceText(String src) {
		((TextView) findViewById(ViewIds.inAppItemPriceText)).setText(src);
	}

	@Override
	public void setInAppItemPurchaseButtonText(String src) {
		((TextView) findViewById(ViewIds.inAppItemPurchaseButtonText)).setText(src);
	}

	@Override
	public void setInAppItemPurchaseButtonTextColor(int src) {
		((TextView) findViewById(ViewIds.inAppItemPurchaseButtonText)).setTextColor(src);
	}

	/**
	 * Showing or hiding the whole in-app area also decides whether its tap can reach
	 * onInAppClicked, since a GONE view receives no touches.
	 */
	@Override
	public void setInAppItemPurchaseLayoutVisibility(int value) {
		findViewById(ViewIds.inAppItemPurchaseLayout).setVisibility(value);
	}

	/**
	 * Both main background setters replace the background of this root view itself, so whichever
	 * runs last decides it.
	 */
	@Override
	public void setMainBackgroundColor(int value) {
		setBackgroundColor(value);
	}

	@Override
	public void setMainBackgroundResId(int value) {
		setBackgroundResource(value);
	}

	/**
	 * The intro price text stays set while its layout is hidden, so showing the layout again
	 * brings back the earlier text.
	 */
	@Override
	public void setMonthlySubsIntroPriceLayoutVisibility(int value) {
		findViewById(ViewIds.monthlySubsIntroPriceLayout).setVisibility(value);
	}

	@Override
	public void setMonthlySubsIntroPriceText(String src) {
		((TextView) findViewById(ViewIds.monthlySubsIntroPriceText)).setText(src);
	}

	@Override
	public void setMonthlySubsLayoutVisibility(int value) {
		findViewById(ViewIds.monthlySubsLayout).setVisibility(value);
	}

	@Override
	public void setMonthlySubsPriceText(String src) {
		((TextView) findViewById(ViewIds.monthlySubsPriceText)).setText(src);
	}

	@Override
	public void setMonthlySubsPurchaseButtonText(String src) {
		((TextView) findViewById(ViewIds.monthlySubsPurchaseButtonText)).setText(src);
	}

	@Override
	public void setMonthlySubsPurchaseButtonTextColor(int value) {
		((TextView) findViewById(ViewIds.monthlySubsPurchaseButtonText)).setTextColor(value);
	}

	@Override
	public void setNoThanksButtonTextColor(int src) {
		((TextView) findViewById(ViewIds.noThanksButtonText)).setTextColor(src);
	}

	/**
	 * Toggles dismissLayout, the whole no-thanks tap area that calls onClose, not only the
	 * noThanksButtonText label.
	 */
	@Override
	public void setNoThanksButtonVisibility(int value) {
		findViewById(ViewIds.dismissLayout).setVisibility(value);
	}

	/**
	 * Takes a drawable resource id for the offer banner's background.
	 */
	@Override
	public void setOfferBannerDrawable(int value) {
		findViewById(ViewIds.offerBanner).setBackgroundResource(value);
	}

	@Override
	public void setOfferTextColor(int src) {
		((TextView) findViewById(ViewIds.yearlySubsOfferText)).setTextColor(src);
	}

	/**
	 * The color fills the ImageView's background; an image set by resource id draws on top of it
	 * and is scaled by the chosen ScaleType.
	 */
	@Override
	public void setPremiumScrollViewBackgroundColor(int src) {
		((ImageView) findViewById(ViewIds.premiumScrollViewBackground)).setBackgroundColor(src);
	}

	@Override
	public void setPremiumScrollViewBackgroundImageByResId(int value) {
		((ImageView) findViewById(ViewIds.premiumScrollViewBackground)).setImageResource(value);
	}

	@Override
	public void setPremiumScrollViewBackgroundImageScaleType(
			android.widget.ImageView.ScaleType scaleType) {
		((ImageView) findViewById(ViewIds.premiumScrollViewBackground)).setScaleType(scaleType);
	}

	/**
	 * This and setYearlySubsPurchaseButtonTextColor set the same yearly purchase button text
	 * color, so the later call wins.
	 */
	@Override
	public void setPurchaseButtonTextColor(int src) {
		((TextView) findViewById(ViewIds.yearlySubsPurchaseButtonText)).setTextColor(src);
	}

	@Override
	public void setRecommendedTextColor(int src) {
		((TextView) findViewById(ViewIds.recommendedText)).setTextColor(src);
	}

	@Override
	public void setRestoreTextColor(int src) {
		((TextView) findViewById(ViewIds.restorePurchaseText)).setTextColor(src);
	}

	/**
	 * Shows or hides the yearly offer banner layout. Its text comes from setYearlySubsOfferText,
	 * its color from setOfferTextColor and its image from setOfferBannerDrawable.
	 */
	@Override
	public void setYearlyOfferBannerLayoutVisibility(int value) {
		findViewById(ViewIds.yearlyOfferBannerLayout).setVisibility(value);
	}

	@Override
	public void setYearlySubsApproxPriceLayoutVisibility(int value) {
		findViewById(ViewIds.yearlySubsApproxPriceLayout).setVisibility(value);
	}

	@Override
	public void setYearlySubsApproxPriceText(String src) {
		((TextView) findViewById(ViewIds.yearlySubsApproxPriceText)).setText(src);
	}

	@Override
	public void setYearlySubsIntroPriceLayoutVisibility(int value) {
		findViewById(ViewIds.yearlySubsIntroPriceLayout).setVisibility(value);
	}

	@Override
	public void setYearlySubsIntroPriceText(String src) {
		((TextView) findViewById(ViewIds.yearlySubsIntroPriceText)).setText(src);
	}

	/**
	 * Hiding the yearly area with GONE also removes its tap target, so onYearlyClicked cannot
	 * fire. The monthly and in-app areas behave the same way.
	 */
	@Override
	public void setYearlySubsLayoutVisibility(int value) {
		findViewById(ViewIds.yearlySubsLayout).setVisibility(value);
	}

	@Override
	public void setYearlySubsOfferText(String src) {
		((TextView) findViewById(ViewIds.yearlySubsOfferText)).setText(src);
	}

	@Override
	public void setYearlySubsPriceText(String src) {
		((TextView) findViewById(ViewIds.yearlySubsPriceText)).setText(src);
	}

	@Override
	public void setYearlySubsPurchaseButtonText(String src) {
		((TextView) findViewById(ViewIds.yearlySubsPurchaseButtonText)).setText(src);
	}

	@Override
	public void setYearlySubsPurchaseButtonTextColor(int src) {
		((TextView) findViewById(ViewIds.yearlySubsPurchaseButtonText)).setTextColor(src);
	}
}
