/*
 * Checks the frames tool. A frame is drawn over the 20x10 picture without changing its size, and a
 * second pick replaces the first. Save hands the framed bitmap back through currentBitmap. The
 * over and assertColor helpers, also used by OverlaysActivityTest, predict and compare blended
 * colours.
 */
package com.torrolin.storymaker.edit_image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import app.resources.DrawableIds;
import app.resources.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesActivityTest {

    @Test
    public void aFrameLiesOverThePictureReplacesThePreviousOneAndIsSaved() {
        PhotoEditor.currentBitmap = EditPictures.solid(20, 10, Color.RED);
        FramesActivity activity = Robolectric.buildActivity(FramesActivity.class).setup().get();

        activity.findViewById(Ids.frame3).performClick();
        // frame3 then frame1: the check below only passes if frame1 alone lies over the red.
        activity.findViewById(Ids.frame1).performClick();
        Bitmap framed = EditPictures.shown(activity.findViewById(Ids.previewImage));
        assertEquals(20, framed.getWidth());
        // Only the frame's top-left pixel is sampled; the test expects that colour at the
        // picture's centre (10, 5).
        int frame = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.frame1).getPixel(0, 0);
        assertColor(over(frame, Color.RED), framed.getPixel(10, 5));

        activity.findViewById(Ids.saveButton).performClick();
        assertTrue(activity.isFinishing());
        assertSame(framed, PhotoEditor.currentBitmap);
    }

    /** top drawn over an opaque bottom. */
    static int over(int top, int bottom) {
        // Source-over blending per channel. For example, white at alpha 128 over red gives a =
        // 0.502, so red is 255 and green and blue are round(255 x 0.502) = 128.
        float a = Color.alpha(top) / 255f;
        return Color.rgb(Math.round(Color.red(top) * a + Color.red(bottom) * (1 - a)),
                Math.round(Color.green(top) * a + Color.green(bottom) * (1 - a)),
                Math.round(Color.blue(top) * a + Color.blue(bottom) * (1 - a)));
    }

    static void assertColor(int expected, int actual) {
        // Each channel may differ by 2 to absorb rounding; alpha is not compared.
        assertEquals(Color.red(expected), Color.red(actual), 2);
        assertEquals(Color.green(expected), Color.green(actual), 2);
        assertEquals(Color.blue(expected), Color.blue(actual), 2);
    }

    @Test
    public void closesWhenThePictureIsGoneAfterARestart() {
        PhotoEditor.currentBitmap = null;
        assertTrue(Robolectric.buildActivity(FramesActivity.class).setup().get().isFinishing());
    }
}
