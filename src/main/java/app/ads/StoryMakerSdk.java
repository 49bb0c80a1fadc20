/*
 * Owns the app's ad units and decides, from one premium flag, whether they are shown. A Builder
 * gathers the unit ids and error logger; building initialises the ads SDK and creates the
 * interstitial and rewarded loaders. Banners and native ads are added straight into a container
 * and loaded at once, while loadAds preloads the full-screen ads for later show calls.
 * updatePurchaseState changes the flag for calls made afterwards only. The premium plugin, a
 * separate app found by the package id in a store URL, is checked for and launched to restore a
 * purchase.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import app.media.ErrorLogger;
import app.resources.AppErrorLogger;
import app.resources.Strings;
import callbacks.ActivityCallbacks;
import reward.RewardCallback;

import com.torrolin.storymaker.R;

/**
 * The app's ad layer: banners, the native ad, the interstitial (InterstitialLoader) and the
 * rewarded ad (RewardedAdManager), the more-apps section and the premium plugin. Once the user
 * has paid, no ad is requested and actions that wait for an interstitial run at once.
 */
public class StoryMakerSdk {
    private final Context context;
    private final String bannerId;
    private final String nativeId;
    private final InterstitialLoader interstitialLoader;
    private final RewardedAdManager rewardedAdManager;
    /**
     * Not final, because updatePurchaseState can flip it after build. Banners already placed stay
     * until their BannerAd is released.
     */
    private boolean isPremium;

    private StoryMakerSdk(Builder builder) {
        context = builder.context;
        bannerId = builder.bannerId;
        nativeId = builder.nativeId;
        isPremium = builder.isPremium;
        // The ads SDK is initialised here, once per instance, before either loader is created.
        MobileAds.initialize(context);
        interstitialLoader = new InterstitialLoader(context, builder.interstitialId, builder.errorLogger);
        // The rewarded unit id comes from a string resource, not from the builder.
        rewardedAdManager = new RewardedAdManager(context, context.getString(Strings.rewardedUnitId), builder.errorLogger);
    }

    public static Builder builder(Context context, boolean isPremium, String packageName) {
        return new Builder(context, isPremium, packageName);
    }

    public void updatePurchaseState(boolean isPremium) {
        this.isPremium = isPremium;
    }

    /**
     * Places a banner in the container; for a premium user the container stays empty.
     */
    public BannerAd loadBannerAd(ViewGroup container) {
        // When addAdView returns null, the BannerAd wraps null and all its calls do nothing.
        return new BannerAd(container, addAdView(container, bannerId, AdSize.BANNER));
    }

    public void loadNativeAd(FrameLayout container, boolean large) {
        // large selects the 300 by 250 medium rectangle, otherwise the standard 320 by 50 banner.
        addAdView(container, nativeId, large ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER);
    }

    private AdView addAdView(ViewGroup container, String adUnitId, AdSize size) {
        if (isPremium || container == null) {
            return null;
        }
        AdView adView = new AdView(container.getContext());
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(size);
        // The view joins the container before loadAd starts the request.
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * Preloads the interstitial and the rewarded ad.
     */
    public void loadAds(Activity activity) {
        if (!isPremium) {
            interstitialLoader.loadAd();
            rewardedAdManager.loadAd();
        }
    }

    /**
     * Shows the interstitial, then runs the screen's action; a premium user gets the action at
     * once.
     */
    public void showInterstitial(Activity activity, ActivityCallbacks callbacks) {
        if (isPremium) {
            // shareImage is the action the screen runs after the ad; here it runs straight away.
            callbacks.shareImage();
        } else {
            interstitialLoader.show(activity, callbacks);
        }
    }

    public void showRewardedAd(Activity activity, boolean reloadOnDismiss, RewardCallback callback) {
        rewardedAdManager.show(activity, reloadOnDismiss, callback);
    }

    public void showMoreApps(Activity activity, ViewGroup container, MoreAppsAd.MoreAppsStyle style) {
        MoreAppsAd.show(activity, container, style);
    }

    /**
     * The premium plugin is the app that the store page in storemaker_premium_plugin_url offers.
     */
    private String pluginPackage() {
        // The package is the id query parameter of the store URL; a URL ending in ?id=a.b gives
        // a.b.
        return Uri.parse(context.getString(R.string.storemaker_premium_plugin_url)).getQueryParameter("id");
    }

    public boolean isPluginInstalled() {
        try {
            context.getPackageManager().getPackageInfo(pluginPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the premium plugin, which restores the purchase it holds.
     */
    public void restorePurchase(Activity activity) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pluginPackage());
        // null when the plugin is not installed or has no launchable activity; then nothing
        // happens.
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    public static class Builder {
        private final Context context;
        private final boolean isPremium;
        private String bannerId;
        private String interstitialId;
        private String nativeId;
        private ErrorLogger errorLogger;

        private Builder(Context context, boolean isPremium, String packageName) {
            this.context = context;
            this.isPremium = isPremium;
        }

        /**
         * The ads SDK takes the app id from the manifest.
         */
        public Builder appId(String appId) {
            return this;
        }

        public Builder bannerId(String bannerId) {
            this.bannerId = bannerId;
            return this;
        }

        public Builder interstitialId(String interstitialId) {
            this.interstitialId = interstitialId;
            return this;
        }

        public Builder nativeId(String nativeId) {
            this.nativeId = nativeId;
            return this;
        }

        public Builder errorLogger(AppErrorLogger errorLogger) {
            this.errorLogger = errorLogger;
            return this;
        }

        public StoryMakerSdk build() {
            return new StoryMakerSdk(this);
        }
    }
}
