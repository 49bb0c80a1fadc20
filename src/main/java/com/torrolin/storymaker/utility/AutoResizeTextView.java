/*
 * Shrinks the text to the largest size, between a minimum and the size last set through
 * setTextSize, at which it fits inside the padded box. Any change of size, text or minimum
 * requests a layout. onLayout then binary-searches sizes on a throwaway StaticLayout before the
 * normal layout places the text. The fitted size goes through the superclass, so it never becomes
 * the remembered maximum.
 */
package com.torrolin.storymaker.utility;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose text shrinks from the size set with setTextSize down to the minimum size
 * until it fits the view's box.
 */
public class AutoResizeTextView extends AppCompatTextView {
    /**
     * The upper bound in px: the initial size from XML or theme, then the size from every outside
     * setTextSize call.
     */
    private float maxTextSize;
    private float minTextSize;
    /**
     * True only while fit applies its result, so that size is never taken as a new maximum.
     */
    private boolean fitting;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        // Defaults to 8sp converted to px, e.g. 16px at a scale of 2.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!fitting) {
            maxTextSize = getTextSize();
            requestLayout();
        }
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minTextSize, getResources().getDisplayMetrics());
        requestLayout();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Measures against the box left after compound padding, so drawables and padding beside
        // the text take no room from it.
        fit(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
        super.onLayout(changed, left, top, right, bottom);
    }

    private void fit(int width, int height) {
        if (width <= 0 || height <= 0 || getText().length() == 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        // When the minimum is above the maximum, low equals high, the loop is skipped and the
        // maximum is applied.
        float low = Math.min(minTextSize, maxTextSize);
        float high = maxTextSize;
        // Example: low 16 and high 48 try 32, then 24 or 40, and stop after six halvings once the
        // gap is 0.5px. low is always a size that fitted, or the unmeasured minimum when none did.
        while (high - low > 0.5f) {
            float mid = (low + high) / 2;
            paint.setTextSize(mid);
            StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
            if (layout.getHeight() <= height && widest(layout) <= width) {
                low = mid;
            } else {
                high = mid;
            }
        }
        fitting = true;
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
        fitting = false;
    }

    private static float widest(StaticLayout layout) {
        float widest = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            widest = Math.max(widest, layout.getLineWidth(i));
        }
        return widest;
    }
}
