/*
 * A fluent builder: create returns a new instance, each setter stores its values and returns the
 * same builder, and build hands the builder to a new ProductCarousel. The fields are
 * package-private so ProductCarousel can read them directly.
 */
package app.premium;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Settings of the product carousel in the paywall's banner. Sizes are in dp, the price text size
 * in sp.
 */
public class CarouselBuilder {
    final Context context;
    /**
     * 18 by default; every other setting starts at 0 or null, so without calls there are no dots,
     * no icon and no corner rounding.
     */
    int priceTextSize = 18;
    Bitmap icon;
    int iconWidth;
    int iconHeight;
    int cornerRadius;
    int ribbonPaddingLeft;
    int ribbonPaddingTop;
    int ribbonPaddingRight;
    int ribbonPaddingBottom;
    int dotCount;
    /**
     * Besides the dots, this colour is used for the ribbon text and border.
     */
    int dotColor;
    String fontPath;

    private CarouselBuilder(Context context) {
        this.context = context;
    }

    public static CarouselBuilder create(Context context) {
        return new CarouselBuilder(context);
    }

    public CarouselBuilder setPriceTextSize(int priceTextSize) {
        this.priceTextSize = priceTextSize;
        return this;
    }

    /**
     * A null icon leaves the ribbons without one.
     */
    public CarouselBuilder setIcon(Bitmap icon, int width, int height) {
        this.icon = icon;
        this.iconWidth = width;
        this.iconHeight = height;
        return this;
    }

    public CarouselBuilder setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public CarouselBuilder setRibbonPadding(int left, int top, int right, int bottom) {
        this.ribbonPaddingLeft = left;
        this.ribbonPaddingTop = top;
        this.ribbonPaddingRight = right;
        this.ribbonPaddingBottom = bottom;
        return this;
    }

    public CarouselBuilder setDotCount(int dotCount) {
        this.dotCount = dotCount;
        return this;
    }

    public CarouselBuilder setDotColor(int dotColor) {
        this.dotColor = dotColor;
        return this;
    }

    /**
     * An asset path; null keeps the default typeface.
     */
    public CarouselBuilder setFontPath(String fontPath) {
        this.fontPath = fontPath;
        return this;
    }

    /**
     * Each build makes a new carousel holding this builder, and the settings are read when
     * setProducts runs, so setter calls made after build still take effect.
     */
    public ProductCarousel build() {
        return new ProductCarousel(this);
    }
}
