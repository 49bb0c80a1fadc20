/*
 * A single-method callback; the implementing screen puts its follow-up step in shareImage.
 */
package callbacks;

/**
 * The screen's action that follows an interstitial: InterstitialLoader calls it when the ad
 * closes, fails to show or is not ready.
 */
public interface ActivityCallbacks {
    void shareImage();
}
