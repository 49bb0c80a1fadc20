package app.resources;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces, the screen size found at the first database build, the scale from a
 * template's design size to the screen, and the item names of the editors' lists.
 */
public abstract class FontUtils {
    public static int screenWidth;
    public static int screenHeight;

    private static Typeface titleTypeface;
    private static Typeface bodyTypeface;

    /**
     * The typeface of titles, headers and buttons that stand out.
     */
    public static Typeface getTitleTypeface(Context context) {
        if (titleTypeface == null) {
            titleTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        }
        return titleTypeface;
    }

    /**
     * The typeface of body text and plain buttons.
     */
    public static Typeface getBodyTypeface(Context context) {
        if (bodyTypeface == null) {
            bodyTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        }
        return bodyTypeface;
    }

    /**
     * Drops the cached typefaces; the next getter creates them again.
     */
    public static void release() {
        titleTypeface = null;
        bodyTypeface = null;
    }

    /**
     * The factors that map a design of designWidth x designHeight onto a view of viewWidth x
     * viewHeight: {x, y}.
     */
    public static float[] getScaleFactors(int viewWidth, int viewHeight, int designWidth, int designHeight) {
        return new float[]{viewWidth / (float) designWidth, viewHeight / (float) designHeight};
    }
}
