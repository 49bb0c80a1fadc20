/*
 * Opens the contrast/brightness/saturation/sharpen tool on a 30x20 red picture and checks its
 * first layout. The GPUImage view must sit inside the image container, the untouched original
 * behind it, and all four sliders in the middle. A null picture must close the tool.
 */
package com.torrolin.storymaker.edit_image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import app.resources.Ids;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * GPUImage renders through EGL, which Robolectric lacks, so a slider touch (it renders the
 * picture so far) cannot run here: this checks the screen as it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CBSSActivityTest {

    @Test
    public void opensThePictureWithTheOriginalBehindCompareAndTheSlidersAtNeutral() {
        // Must run before the activity is built, since GPUImage checks the reported GL ES version
        // when it starts.
        EditPictures.reportOpenGles2();
        Bitmap picture = EditPictures.solid(30, 20, Color.RED);
        PhotoEditor.currentBitmap = picture;
        CBSSActivity activity = Robolectric.buildActivity(CBSSActivity.class).setup().get();

        GPUImageView view = activity.findViewById(Ids.gpuImageView);
        assertSame(activity.findViewById(Ids.imageContainer), view.getParent());
        View original = activity.findViewById(Ids.originalImage);
        // assertSame: the original view shows the very bitmap set in currentBitmap, not a copy.
        assertSame(picture, EditPictures.shown(original));
        // It stays invisible until Compare is held; CompareButtonsTest checks that.
        assertEquals(View.INVISIBLE, original.getVisibility());
        for (int id : new int[]{Ids.contrastSeekBar, Ids.brightnessSeekBar, Ids.saturationSeekBar, Ids.sharpenSeekBar}) {
            assertEquals(50, ((SeekBar) activity.findViewById(id)).getProgress());
        }
    }

    @Test
    public void closesWhenThePictureIsGoneAfterARestart() {
        EditPictures.reportOpenGles2();
        PhotoEditor.currentBitmap = null;
        assertTrue(Robolectric.buildActivity(CBSSActivity.class).setup().get().isFinishing());
    }
}
