// Stand-in for Google Mobile Ads: the banner sizes the app asks for.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Carries no width or height, unlike the SDK's 320x50 banner.
     */
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
