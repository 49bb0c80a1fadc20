/*
 * Builds a ColorMatrixColorFilter that rotates hue by an angle using a luminance-preserving hue
 * rotation matrix.
 */
package app.model;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters for stickers.
 */
public class ColorUtils {

    /**
     * Turns the colours' hue by the given degrees (0 to 360) about the grey axis, keeping their
     * luminance.
     */
    public static ColorFilter createHueFilter(int hue) {
        float angle = (float) Math.toRadians(hue);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        // Red, green and blue luminance weights that sum to 1. In every row the cos terms and the
        // sin terms each cancel for equal r, g and b, so greys stay unchanged at any angle.
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        // At hue 0, cos is 1 and sin is 0, so the matrix is the identity. The fourth row passes
        // alpha through untouched.
        ColorMatrix matrix = new ColorMatrix(new float[]{
                lr + cos * (1 - lr) + sin * (-lr), lg + cos * (-lg) + sin * (-lg), lb + cos * (-lb) + sin * (1 - lb), 0, 0,
                lr + cos * (-lr) + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb + cos * (-lb) + sin * (-0.283f), 0, 0,
                lr + cos * (-lr) + sin * (-(1 - lr)), lg + cos * (-lg) + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(matrix);
    }
}
