/*
 * Base type of the two result listeners, carrying the decode bounds.
 */
package v0;

/**
 * What a camera or gallery result is handed to: a UriResultListener or a BitmapResultListener.
 * sizes bounds the Bitmap that ImageUtils decodes for a BitmapResultListener: {width, height} when
 * both are nonzero, otherwise sizes[2] as a fraction of the image's longer side (1 keeps its size).
 */
public interface ImageConfig {
    /**
     * Interface fields are implicitly public static final, so every listener shares this one
     * array.
     */
    float[] sizes = {0f, 0f, 1f};
}
