// Stand-in for the LineColorPicker library (uz.shift.colorpicker), which is not served on Maven
// Central: a strip of colour cells; a touch picks the cell under the finger, marks it and reports
// its colour. Only the members the app calls.
package uz.shift.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LineColorPicker extends View {
    private int[] colors = {Color.WHITE, Color.BLACK};
    private int selectedColor = Color.WHITE;
    private boolean colorSelected = false;
    private OnColorChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineColorPicker(Context context) {
        super(context);
    }

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    /**
     * Marks the cell of this colour; a colour not in the strip is kept but marks nothing.
     */
    public void setSelectedColor(int color) {
        selectedColor = color;
        colorSelected = true;
        invalidate();
    }

    public int getColor() {
        return selectedColor;
    }

    public void setColorSelected(boolean selected) {
        colorSelected = selected;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (colors.length == 0 || getWidth() == 0) {
            return false;
        }
        int index = (int) (event.getX() * colors.length / getWidth());
        index = Math.max(0, Math.min(colors.length - 1, index));
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setSelectedColor(colors[index]);
            if (listener != null) {
                listener.onColorChanged(colors[index]);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) Math.max(1, colors.length);
        for (int i = 0; i < colors.length; i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            boolean marked = colorSelected && colors[i] == selectedColor;
            float inset = marked ? 0 : getHeight() / 6f;
            canvas.drawRect(i * cell, inset, (i + 1) * cell, getHeight() - inset, paint);
            if (marked) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(getHeight() / 10f);
                paint.setColor(Color.DKGRAY);
                canvas.drawRect(i * cell, 0, (i + 1) * cell, getHeight(), paint);
            }
        }
    }
}
