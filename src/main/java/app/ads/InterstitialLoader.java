/*
 * Keeps at most one interstitial ad preloaded and runs the caller's shareImage action once the ad
 * flow ends, or at once if no ad is ready. loadAd requests an ad through the Mobile Ads SDK. On
 * success it attaches a full-screen callback that clears the held ad and starts the next load once
 * the ad has shown or failed to show. A failed load calls loadAd again, at most three times over
 * the loader's lifetime, because retryCount is only ever incremented. show stores the caller's
 * callback in a field that the ad's dismissal reads later. Context, logger and callback are weakly
 * held and checked before each use.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.ref.WeakReference;

import app.media.ErrorLogger;
import callbacks.ActivityCallbacks;

public class InterstitialLoader {
    /**
     * Caps the reloads after failed loads; the cap is shared by every load of this instance.
     */
    private final int maxRetries = 3;
    private final WeakReference contextRef;
    private final WeakReference loggerRef;
    private final String adUnitId;
    private InterstitialAd interstitialAd = null;
    /**
     * Null until the first show call, then replaced on each call, so an ad's dismissal reports to
     * the most recent caller.
     */
    private WeakReference callbackRef = null;
    private int retryCount = 0;

    public InterstitialLoader(Context context, String adUnitId, ErrorLogger errorLogger) {
        this.contextRef = new WeakReference(context);
        this.loggerRef = new WeakReference(errorLogger);
        this.adUnitId = adUnitId;
    }

    /**
     * When the context has been collected, nothing is requested and only a log entry is written;
     * otherwise the result arrives later in the callbacks below.
     */
    public void loadAd() {
        if (this.contextRef.get() != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load((Context) this.contextRef.get(), this.adUnitId, adRequest, new InterstitialAdLoadCallback() {
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    // Replaces any ad already held; isLoaded reports true from here until the ad
                    // is shown or fails to show.
                    InterstitialLoader.this.interstitialAd = interstitialAd;
                    InterstitialLoader.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        // Dismissal and a failed show both run the caller's action, so the caller's flow
                        // continues either way.
                        public void onAdDismissedFullScreenContent() {
                            if (InterstitialLoader.this.callbackRef != null && InterstitialLoader.this.callbackRef.get() != null) {
                                ((ActivityCallbacks) InterstitialLoader.this.callbackRef.get()).shareImage();
                            }
                        }

                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            if (InterstitialLoader.this.callbackRef != null && InterstitialLoader.this.callbackRef.get() != null) {
                                ((ActivityCallbacks) InterstitialLoader.this.callbackRef.get()).shareImage();
                            }
                            // An ad that failed to show is not shown again: load the next one
                            InterstitialLoader.this.interstitialAd = null;
                            InterstitialLoader.this.loadAd();
                        }

                        public void onAdShowedFullScreenContent() {
                            // The shown ad can't be reused, so preload the next one
                            InterstitialLoader.this.interstitialAd = null;
                            InterstitialLoader.this.loadAd();
                        }
                    });
                }

                public void onAdFailedToLoad(LoadAdError error) {
                    // Example: the first failure happens with retryCount 0, which becomes 1 before
                    // a reload; failures at 0, 1 and 2 each trigger a reload, and a fourth failure
                    // stops. The ad then stays null, so show runs shareImage at once.
                    InterstitialLoader.this.interstitialAd = null;
                    if (InterstitialLoader.this.retryCount < InterstitialLoader.this.maxRetries) {
                        // Counted before the reload, whose failure may be reported at once.
                        ++InterstitialLoader.this.retryCount;
                        InterstitialLoader.this.loadAd();
                    }

                }
            });
        } else if (this.loggerRef.get() != null) {
            ((ErrorLogger) this.loggerRef.get()).log(new Exception("Context is null"), "contextWeakReference.get() is null in loadInterstitialAd method");
        }

    }

    /**
     * The callback is stored even when the activity can't be used; in that case only the log runs
     * and shareImage is not called.
     */
    public void show(Activity activity, ActivityCallbacks callbacks) {
        this.callbackRef = new WeakReference<ActivityCallbacks>(callbacks);
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // With no ad ready, the caller's action runs at once, as if an ad had been shown and
            // closed.
            if (this.interstitialAd != null) {
                // The caller's action runs later, from the dismissal or show-failure callback set
                // in onAdLoaded.
                this.interstitialAd.show(activity);
            } else if (this.callbackRef != null && this.callbackRef.get() != null) {
                ((ActivityCallbacks) this.callbackRef.get()).shareImage();
            }
        } else if (this.loggerRef.get() != null) {
            ((ErrorLogger) this.loggerRef.get()).log(new Exception("activity is null"), "(activity != null && !activity.isFinishing() && !activity.isDestroyed()) one of these is true in showInterstitial method");
        }

    }

    /**
     * True only between a successful load and the moment that ad is shown or fails to show.
     */
    public boolean isLoaded() {
        return this.interstitialAd != null;
    }
}
