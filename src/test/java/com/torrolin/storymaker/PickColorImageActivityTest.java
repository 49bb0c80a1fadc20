/*
 * Opens the colour picker with the extras the frame editor sends and the editor's picture set in a
 * static field. It checks that a touch samples a pixel, that dragging off the picture keeps the
 * last colour, that save returns that colour with the caller's extras, and that cancel returns no
 * data.
 */
package com.torrolin.storymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.resources.Ids;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickColorImageActivityTest {

    private static PickColorImageActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickColorImageActivity.class)
                .putExtra("way", "stkr").putExtra("from", "createFrame").putExtra("visiPosition", 2).putExtra("color", Color.WHITE);
        return Robolectric.buildActivity(PickColorImageActivity.class, intent).setup().get();
    }

    @Test
    public void aTouchSamplesTheEditorsPictureADragOffItKeepsItSaveReturnsItAndCancelReturnsNothing() {
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        picture.setPixel(30, 10, Color.RED);
        // A static field, read when the activity is created, so it must be set before open(). It
        // keeps its value after the test.
        CreateFrameActivity.pickerBackgroundBitmap = picture;

        PickColorImageActivity picker = open();
        long now = SystemClock.uptimeMillis();
        // The touch lands on the single red pixel of an otherwise blue 40 x 20 picture, so the
        // preview turns red only if the touch point maps onto that pixel.
        picker.findViewById(Ids.picker_image).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 10, 0));
        assertEquals(Color.RED, ((ColorDrawable) picker.findViewById(Ids.selected_color).getBackground()).getColor());
        // A drag off the picture's right edge keeps the colour last shown.
        picker.findViewById(Ids.picker_image).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 10, 0));
        picker.findViewById(Ids.save_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Color.RED, result.getIntExtra("color", 0));
        assertEquals("stkr", result.getStringExtra("way"));
        assertEquals(2, result.getIntExtra("position", -1));

        // A second, separate activity opened with the same extras but never touched.
        PickColorImageActivity cancelled = open();
        cancelled.findViewById(Ids.cancel_button).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
    }
}
