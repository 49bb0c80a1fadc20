// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served here):
// only the members the app calls. Ads load at once and show as shown, then dismissed.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AdRequest {

    /** Like the real SDK, a request fails without a network connection. */
    public static LoadAdError check(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Null means connected; the real SDK reports load failures through a load callback
        // instead.
        return info != null && info.isConnected() ? null : new LoadAdError("Network error.");
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
