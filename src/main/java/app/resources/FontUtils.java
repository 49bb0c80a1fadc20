/*
 * Keeps lazily built typefaces, plain public screen-size fields, a helper that turns design sizes
 * into x and y scale factors, and the name lists of the editors' sticker, texture and background
 * items. The typefaces are built on first request and kept until release() clears them. The name
 * lists are built once, when the class loads, by numbering a prefix and suffix from 1.
 */
package app.resources;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces, the screen size found at the first database build, the scale from a
 * template's design size to the screen, and the item names of the editors' lists.
 */
public abstract class FontUtils {
    /**
     * Plain public fields. Nothing in this class writes them, so they stay 0 until some caller
     * assigns them.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Null until the matching getter first runs. release() sets them back to null.
     */
    private static Typeface titleTypeface;
    private static Typeface bodyTypeface;

    /**
     * The typeface of titles, headers and buttons that stand out.
     */
    public static Typeface getTitleTypeface(Context context) {
        // Built once and then reused, so repeated calls return the same Typeface object until
        // release() runs.
        if (titleTypeface == null) {
            titleTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        }
        return titleTypeface;
    }

    /**
     * The typeface of body text and plain buttons.
     */
    public static Typeface getBodyTypeface(Context context) {
        // Same lazy pattern as the title typeface, using the normal weight instead of bold.
        if (bodyTypeface == null) {
            bodyTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        }
        return bodyTypeface;
    }

    /**
     * Drops the cached typefaces; the next getter creates them again.
     */
    public static void release() {
        // Only the references are dropped. A view that already holds one of these typefaces keeps
        // it.
        titleTypeface = null;
        bodyTypeface = null;
    }

    /**
     * The factors that map a design of designWidth x designHeight onto a view of viewWidth x
     * viewHeight: {x, y}.
     */
    public static float[] getScaleFactors(int viewWidth, int viewHeight, int designWidth, int designHeight) {
        // Float division, so a view of 1080x1920 over a design of 540x960 gives {2.0, 2.0}. A
        // design side of 0 gives Infinity, or NaN when the view side is also 0, and throws no
        // exception.
        return new float[]{viewWidth / (float) designWidth, viewHeight / (float) designHeight};
    }

    /**
     * The item lists of the editors: names of item assets, read through
     * JniUtils.decryptResourceJNI. The sticker categories of CategoryGridFragment come first.
     */
    public static String[] offerItems = assetNames("stickers/offer_", 10, ".png");
    public static String[] saleItems = assetNames("stickers/sale_", 10, ".png");
    public static String[] bannerItems = assetNames("stickers/banner_", 10, ".png");
    public static String[] sportsItems = assetNames("stickers/sports_", 10, ".png");
    public static String[] ribbonItems = assetNames("stickers/ribbon_", 10, ".png");
    public static String[] birthItems = assetNames("stickers/birth_", 10, ".png");
    public static String[] decorationItems = assetNames("stickers/decorat_", 10, ".png");
    public static String[] partyItems = assetNames("stickers/party_", 10, ".png");
    public static String[] musicItems = assetNames("stickers/music_", 10, ".png");
    public static String[] festivalItems = assetNames("stickers/festival_", 10, ".png");
    public static String[] loveItems = assetNames("stickers/love_", 10, ".png");
    public static String[] collegeItems = assetNames("stickers/college_", 10, ".png");
    public static String[] circleItems = assetNames("stickers/circle_", 10, ".png");
    public static String[] coffeeItems = assetNames("stickers/coffee_", 10, ".png");
    public static String[] caresItems = assetNames("stickers/cares_", 10, ".png");
    public static String[] natureItems = assetNames("stickers/nature_", 10, ".png");
    public static String[] wordItems = assetNames("stickers/word_", 10, ".png");
    public static String[] halloweenItems = assetNames("stickers/hallow_", 10, ".png");
    public static String[] animalItems = assetNames("stickers/animal_", 10, ".png");
    public static String[] cartoonItems = assetNames("stickers/cartoon_", 10, ".png");
    public static String[] shapeItems = assetNames("stickers/shape_", 10, ".png");
    public static String[] whiteItems = assetNames("stickers/white_", 10, ".png");
    public static String[] maskItems = assetNames("stickers/mask_", 10, ".png");
    /**
     * The background textures, tiled over the canvas.
     */
    public static String[] textures = assetNames("textures/texture_", 12, ".png");
    /**
     * The background images, "b1" to "b65".
     */
    public static String[] backgrounds = assetNames("b", 65, "");

    /**
     * assetNames is static, so the field initialisers above can call it while the class loads.
     * Names are prefix + (i + 1) + suffix, so numbering starts at 1. A count of 0 gives an empty
     * array, and a negative count throws NegativeArraySizeException.
     */
    private static String[] assetNames(String prefix, int count, String suffix) {
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = prefix + (i + 1) + suffix;
        }
        return names;
    }
}
