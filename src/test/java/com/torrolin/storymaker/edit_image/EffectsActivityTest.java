/*
 * Drives the effects tool on a 30x20 picture. Sepia must install a GPUImageSepiaToneFilter and
 * show the intensity slider, whose top value sets the filter's strength. Grayscale must swap in
 * its own filter and remove the slider. A null picture must close the tool.
 */
package com.torrolin.storymaker.edit_image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import app.resources.Ids;

import java.lang.reflect.Field;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * GPUImage renders through EGL, which Robolectric lacks: this checks the filter an effect sets
 * and the strength its slider gives, not the rendered picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsActivityTest {

    @Test
    public void anEffectSetsItsFilterAndTheSliderItsStrength() throws Exception {
        EditPictures.reportOpenGles2();
        PhotoEditor.currentBitmap = EditPictures.solid(30, 20, Color.RED);
        EffectsActivity activity = Robolectric.buildActivity(EffectsActivity.class).setup().get();
        GPUImageView view = activity.findViewById(Ids.gpuImageView);
        SeekBar intensity = activity.findViewById(Ids.intensitySeekBar);

        activity.findViewById(Ids.sepiaButton).performClick();
        // getFilter returns the filter that the last click set.
        assertTrue(view.getFilter() instanceof GPUImageSepiaToneFilter);
        assertEquals(View.VISIBLE, intensity.getVisibility());
        intensity.setProgress(100);
        // intensity is private in GPUImageColorMatrixFilter, which the sepia filter extends, so it
        // is read by reflection.
        Field strength = GPUImageColorMatrixFilter.class.getDeclaredField("intensity");
        strength.setAccessible(true);
        // Progress 100 must give strength 2.0, with 0.001 allowed for float rounding.
        assertEquals(2.0f, strength.getFloat(view.getFilter()), 0.001f);

        activity.findViewById(Ids.grayscaleButton).performClick();
        assertTrue(view.getFilter() instanceof GPUImageGrayscaleFilter);
        // GONE, not INVISIBLE: grayscale has no strength, so the slider takes no space.
        assertEquals(View.GONE, intensity.getVisibility());
    }

    @Test
    public void closesWhenThePictureIsGoneAfterARestart() {
        EditPictures.reportOpenGles2();
        PhotoEditor.currentBitmap = null;
        assertTrue(Robolectric.buildActivity(EffectsActivity.class).setup().get().isFinishing());
    }
}
