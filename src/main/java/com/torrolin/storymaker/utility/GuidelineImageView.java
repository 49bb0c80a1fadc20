/*
 * Paints centre guides over the image. The caller turns each line on or off through
 * showGuidelines, and onDraw draws the enabled lines on top of the image.
 */
package com.torrolin.storymaker.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Draws the canvas's centre lines over the editor: the vertical one while an item is centred
 * across, the horizontal one while it is centred down.
 */
public class GuidelineImageView extends AppCompatImageView {
    private boolean centreX, centreY;
    private final Paint paint = new Paint();

    public GuidelineImageView(Context context) {
        this(context, null);
    }

    public GuidelineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.MAGENTA);
        // Two density-independent pixels, e.g. 6px at density 3.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * invalidate schedules onDraw, so the new flags show on the next frame.
     */
    public void showGuidelines(boolean centreX, boolean centreY) {
        this.centreX = centreX;
        this.centreY = centreY;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (centreX) {
            // Drawn at the float midpoint, so a 101px-wide view gets its line at 50.5.
            canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), paint);
        }
        if (centreY) {
            canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, paint);
        }
    }
}
