/*
 * Makes every child and the frame itself as tall as they are wide, by measuring the height against
 * the width's constraints.
 */
package com.torrolin.storymaker.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose height follows its width, so grid cells stay square.
 */
public class CustomSquareFrameLayout extends FrameLayout {

    public CustomSquareFrameLayout(Context context) {
        super(context);
    }

    public CustomSquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice means a cell given exactly 120px wide is measured 120 by
        // 120.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
