/*
 * Builds the view once, then fills it in setProducts: one styled TextView per product, followed by
 * a dots line, all added to a ContentFrameView. Every size is read from the builder at that time
 * and converted from dp with the display density.
 */
package app.premium;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import paywall.ui.ContentFrameView;
import product.ProductDetails;

/**
 * The products the billing module loaded, as a row of ribbons (icon and price) in the carousel's
 * ink colour, closed by its dots.
 */
public class ProductCarousel {
    private final CarouselBuilder builder;
    private final ContentFrameView view;

    ProductCarousel(CarouselBuilder builder) {
        this.builder = builder;
        view = new ContentFrameView(builder.context);
    }

    public View getView() {
        return view;
    }

    public void setProducts(List products) {
        Context context = builder.context;
        // Builder sizes are in dp; multiplying by the density gives pixels, e.g. 8 dp at density 2
        // is 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        // Loaded once per call and shared by all ribbons; null leaves the default typeface.
        Typeface typeface = builder.fontPath != null ? Typeface.createFromAsset(context.getAssets(), builder.fontPath) : null;
        for (Object product : products) {
            ProductDetails details = (ProductDetails) product;
            TextView ribbon = new TextView(context);
            // Micros divided by a million: 4990000 shows as 4.99 after the currency code.
            ribbon.setText(details.getCurrencyCode() + " " + details.getPriceMicros() / 1000000.0f);
            ribbon.setTextSize(builder.priceTextSize);
            ribbon.setTextColor(builder.dotColor);
            ribbon.setTypeface(typeface);
            ribbon.setPadding((int) (builder.ribbonPaddingLeft * density), (int) (builder.ribbonPaddingTop * density),
                    (int) (builder.ribbonPaddingRight * density), (int) (builder.ribbonPaddingBottom * density));
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(builder.cornerRadius * density);
            // A one-dp outline in the dot colour, with corners rounded by cornerRadius.
            background.setStroke((int) density, builder.dotColor);
            ribbon.setBackground(background);
            if (builder.icon != null) {
                BitmapDrawable icon = new BitmapDrawable(context.getResources(), builder.icon);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set here
                // from the icon size in dp.
                icon.setBounds(0, 0, (int) (builder.iconWidth * density), (int) (builder.iconHeight * density));
                ribbon.setCompoundDrawables(icon, null, null, null);
            }
            view.addContent(ribbon);
        }
        StringBuilder dots = new StringBuilder();
        // Each dot adds a space and a filled circle, so 3 gives " ● ● ●"; 0 leaves the line empty.
        for (int i = 0; i < builder.dotCount; i++) {
            dots.append(" \u25CF");
        }
        TextView dotsView = new TextView(context);
        dotsView.setText(dots);
        dotsView.setTextColor(builder.dotColor);
        view.addContent(dotsView);
    }
}
