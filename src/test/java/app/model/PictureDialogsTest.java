/*
 * Binds a TextInfo to a PictureDialogs text layer, then changes colour, alpha, shadow, background
 * and gravity through the layer's setters. It checks what the layer's AutoResizeTextView shows and
 * what getTextInfo reports back. It then sends two quick taps to the layer and counts onDoubleTap
 * calls through the listener. The nested Listener gives empty bodies for every other callback, so
 * a test overrides only the one it counts.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import com.torrolin.storymaker.utility.AutoResizeTextView;

@RunWith(RobolectricTestRunner.class)
public class PictureDialogsTest {

    @Test
    public void aTextLayerShowsItsTextAndStyleAndHandsThemBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layer = new RelativeLayout(activity);
        activity.setContentView(layer);
        TextInfo info = new TextInfo();
        info.setText("Hello");
        info.setFontName("ffont1.ttf");
        info.setTextColor(Color.RED);
        info.setTextAlpha(100);
        info.setShadowColor(Color.BLACK);
        info.setShadowProg(5);
        info.setBgDrawable("0");
        info.setBgAlpha(255);
        info.setPosX(40);
        info.setPosY(60);
        info.setWidth(200);
        info.setHeight(100);
        info.setGravity("C");
        info.setIsUnlocked(1);

        PictureDialogs text = new PictureDialogs(activity);
        // The main size is set before the layer joins the layout and before setTextInfo, so the
        // info's position and size are read against it.
        text.setMainSize(320, 470);
        layer.addView(text);
        text.setTextInfo(info, false);
        final int[] doubleTaps = {0};
        text.setTextListener(new Listener() {
            @Override
            public void onDoubleTap() {
                doubleTaps[0]++;
            }
        });
        text.setTextColor(Color.BLUE);
        text.setTextAlpha(50);
        text.setTextShadowProg(8);
        text.setBgColor(Color.YELLOW);
        text.setBgAlpha(127);
        text.setTextGravity("R");
        // Lets posted layout and update work run, so the shown child reflects every setter call
        // above.
        shadowOf(Looper.getMainLooper()).idle();

        // Index 2 is where the text view sits among the layer's own children; reordering them
        // breaks this cast.
        AutoResizeTextView shown = (AutoResizeTextView) text.getChildAt(2);
        assertEquals("Hello", shown.getText().toString());
        assertEquals(Color.BLUE, shown.getCurrentTextColor());
        assertEquals(Gravity.RIGHT, shown.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(8f, shown.getShadowRadius(), 0f);

        // The values read back mix untouched inputs (position, width, background drawable, font)
        // with the later setter values, which shows the setters write through to the info.
        TextInfo back = text.getTextInfo();
        assertEquals(40f, back.getPosX(), 0f);
        assertEquals(200, back.getWidth());
        assertEquals(Color.BLUE, back.getTextColor());
        assertEquals(50, back.getTextAlpha());
        assertEquals(Color.YELLOW, back.getBgColor());
        assertEquals(127, back.getBgAlpha());
        assertEquals("0", back.getBgDrawable());
        assertEquals("ffont1.ttf", back.getFontName());
        assertEquals("R", back.getGravity());

        long now = SystemClock.uptimeMillis();
        // Two down/up pairs 100 ms apart, each held 50 ms, fall within the platform's double-tap
        // timeout, so exactly one double tap is counted.
        for (int i = 0; i < 2; i++) {
            text.dispatchTouchEvent(MotionEvent.obtain(now + i * 100, now + i * 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
            text.dispatchTouchEvent(MotionEvent.obtain(now + i * 100, now + i * 100 + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        assertEquals(1, doubleTaps[0]);
    }

    /**
     * Abstract, so an anonymous subclass needs only onDoubleTap; every other PictureDialogListener
     * callback is ignored.
     */
    abstract static class Listener implements PictureDialogs.PictureDialogListener {
        public void onDelete() { }
        public void onScaleDown(View v) { }
        public void onScaleUp(View v) { }
        public void onScaleMove(View v) { }
        public void onRotateDown(View v) { }
        public void onRotateMove(View v) { }
        public void onRotateUp(View v) { }
        public void onTouchDown(View v) { }
        public void onTouchMove(View v) { }
        public void onTouchUp(View v) { }
        public void onCenterX(View v) { }
        public void onCenterY(View v) { }
        public void onCenterXY(View v) { }
        public void onOtherXY(View v) { }
    }
}
