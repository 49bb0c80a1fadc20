/*
 * Wraps one AdView, which is null for premium users or when there was no container, so every
 * method skips the ad then.
 */
package app.ads;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

/**
 * A banner placed in a screen's container. The screen pauses, resumes and destroys it with its own
 * life, and releases it once the user has paid.
 */
public class BannerAd {
    private final ViewGroup container;
    private AdView adView;

    BannerAd(ViewGroup container, AdView adView) {
        this.container = container;
        this.adView = adView;
    }

    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Destroys the banner and takes it out of its container for good.
     */
    public void release() {
        destroy();
        if (adView != null && container != null) {
            container.removeView(adView);
        }
        // Clearing the reference makes later pause, resume, destroy and release calls do nothing.
        adView = null;
    }
}
