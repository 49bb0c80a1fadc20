/*
 * Swaps the paint's typeface both when the text is measured and when it is drawn.
 */
package app.media;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures the spanned text in the given typeface.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(final Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(final TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(final TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
