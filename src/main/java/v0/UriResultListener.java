/*
 * Single-method listener handed the chosen image's Uri rather than a decoded bitmap.
 */
package v0;

import android.net.Uri;

/**
 * Receives the Uri of a captured or picked image, or null when there is none.
 */
public interface UriResultListener extends ImageConfig {
    void onUriResult(Uri uri);
}
