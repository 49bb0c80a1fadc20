// Stand-in for Google Mobile Ads: the reward a rewarded ad grants.
package com.google.android.gms.ads.rewarded;

/**
 * Has no amount or type, unlike the SDK's RewardItem, which gives getAmount and getType.
 */
public class RewardItem {
}
