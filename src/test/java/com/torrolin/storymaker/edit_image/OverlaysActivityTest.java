/*
 * Checks the overlays tool on a 20x10 red picture. Picking overlay 2 shows the opacity slider and
 * blends the overlay at its starting opacity. A slider change reblends it, and Done hands the
 * blended bitmap back through currentBitmap.
 */
package com.torrolin.storymaker.edit_image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import app.resources.DrawableIds;
import app.resources.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlaysActivityTest {

    @Test
    public void anOverlayBlendsAtTheChosenOpacityAndIsHandedBack() {
        PhotoEditor.currentBitmap = EditPictures.solid(20, 10, Color.RED);
        OverlaysActivity activity = Robolectric.buildActivity(OverlaysActivity.class).setup().get();
        SeekBar opacity = activity.findViewById(Ids.opacity_seekbar);
        // The overlay's top-left pixel is taken as its colour at the picture's centre.
        int overlay = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.overlay_2).getPixel(0, 0);

        activity.findViewById(Ids.overlay_button_2).performClick();
        assertEquals(View.VISIBLE, opacity.getVisibility());
        View preview = activity.findViewById(Ids.preview_image);
        // The first blend is expected at alpha 80: the overlay's top-left colour drawn over red.
        FramesActivityTest.assertColor(FramesActivityTest.over(Color.argb(80, Color.red(overlay), Color.green(overlay), Color.blue(overlay)), Color.RED),
                EditPictures.shown(preview).getPixel(10, 5));
        // At 255 the blend must give the overlay's own colour, with no red left.
        opacity.setProgress(255);
        // Read again after the change, since the preview may hold a new bitmap; Done must return
        // this same object.
        Bitmap blended = EditPictures.shown(preview);
        FramesActivityTest.assertColor(overlay, blended.getPixel(10, 5));

        activity.findViewById(Ids.done_button).performClick();
        assertSame(blended, PhotoEditor.currentBitmap);
    }

    @Test
    public void closesWhenThePictureIsGoneAfterARestart() {
        PhotoEditor.currentBitmap = null;
        assertTrue(Robolectric.buildActivity(OverlaysActivity.class).setup().get().isFinishing());
    }
}
