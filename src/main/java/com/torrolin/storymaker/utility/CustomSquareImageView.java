/*
 * Keeps image views square: they measure normally, then the measured width replaces the measured
 * height.
 */
package com.torrolin.storymaker.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width, so grid thumbnails stay square.
 */
public class CustomSquareImageView extends ImageView {

    public CustomSquareImageView(Context context) {
        super(context);
    }

    public CustomSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the height is overridden, so a 200px-wide view is 200px tall whatever the image's
        // aspect ratio.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
