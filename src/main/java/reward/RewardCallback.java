/*
 * Callback type through which RewardedAdManager reports a rewarded ad's outcome.
 */
package reward;

/**
 * What RewardedAdManager reports about a rewarded ad it was asked to show.
 */
public interface RewardCallback {
    void onRewardEarned();

    void onAdClosed();

    void onAdFailed(String message);

    void onAdShown();
}
