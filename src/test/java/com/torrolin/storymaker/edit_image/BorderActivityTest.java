/*
 * Checks the border tool end to end. It opens on PhotoEditor.currentBitmap with a default border.
 * A slider change and a colour picked in the ambilwarna dialog set the border's width and colour.
 * Done writes the framed picture back to currentBitmap and finishes. A second test makes sure a
 * null currentBitmap closes the tool at once.
 */
package com.torrolin.storymaker.edit_image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import app.resources.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BorderActivityTest {

    @Test
    public void framesThePictureAtTheChosenWidthAndColour() {
        PhotoEditor.currentBitmap = EditPictures.solid(20, 10, Color.RED);
        BorderActivity activity = Robolectric.buildActivity(BorderActivity.class).setup().get();
        Bitmap shown = EditPictures.shown(activity.findViewById(Ids.previewImage));
        // 20 wide plus 10 means a default border of 5 per side, so (15, 10) falls inside the red
        // picture.
        assertEquals(30, shown.getWidth());
        assertEquals(0xFFB7B3B3, shown.getPixel(0, 0));
        assertEquals(Color.RED, shown.getPixel(15, 10));

        ((SeekBar) activity.findViewById(Ids.borderSeekBar)).setProgress(2);
        activity.findViewById(Ids.colorButton).performClick();
        // Runs the queued main-thread work so the picker dialog is shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The bottom of the saturation/value square is black.
        View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // x 0 and y at the measured height touch the square's bottom-left corner.
        EditPictures.touch(square, MotionEvent.ACTION_DOWN, 0, square.getMeasuredHeight());
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(Ids.doneButton).performClick();
        assertTrue(activity.isFinishing());
        // Progress 2 gives 2 pixels per side: 20 + 4 = 24 wide and 10 + 4 = 14 high, so (0, 0) is
        // border and (2, 2) is the first picture pixel.
        assertEquals(24, PhotoEditor.currentBitmap.getWidth());
        assertEquals(14, PhotoEditor.currentBitmap.getHeight());
        assertEquals(Color.BLACK, PhotoEditor.currentBitmap.getPixel(0, 0));
        assertEquals(Color.RED, PhotoEditor.currentBitmap.getPixel(2, 2));
    }

    @Test
    public void closesWhenThePictureIsGoneAfterARestart() {
        PhotoEditor.currentBitmap = null;
        assertTrue(Robolectric.buildActivity(BorderActivity.class).setup().get().isFinishing());
    }
}
