/*
 * Single-method listener handed a decoded Bitmap; it inherits the decode bounds from ImageConfig.
 */
package v0;

import android.graphics.Bitmap;

/**
 * Receives a captured or picked image decoded within ImageConfig.sizes, or null when it could not
 * be read.
 */
public interface BitmapResultListener extends ImageConfig {
    void onBitmapResult(Bitmap bitmap);
}
