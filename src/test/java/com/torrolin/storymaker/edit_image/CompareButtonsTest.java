/*
 * Runs the same Compare press-and-cancel check over all five editing tools. The bitmap tools swap
 * the preview's bitmap to the original while the button is held. The two GPUImage tools show a
 * separate original view instead, so each kind gets its own helper. Both helpers reset
 * currentBitmap to the shared picture before building a tool.
 */
package com.torrolin.storymaker.edit_image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import app.resources.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each tool's Compare shows the original while held; a cancelled touch (the finger slides off,
 * a dialog takes the window) must end it as a release does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompareButtonsTest {
    /**
     * One bitmap serves every tool, so identity checks can tell the original from a result.
     */
    private final Bitmap picture = EditPictures.solid(20, 10, Color.RED);

    @Test
    public void aCancelledTouchShowsTheResultAgainInEveryTool() {
        // Called once: the device configuration it sets lasts for the whole test, covering both
        // GPUImage tools below.
        EditPictures.reportOpenGles2();
        assertPreviewComesBack(BorderActivity.class, Ids.compareButton, Ids.previewImage);
        assertPreviewComesBack(FramesActivity.class, Ids.compareButton, Ids.previewImage);
        // The overlay tool's ids are in snake case, hence the separate id arguments.
        assertPreviewComesBack(OverlaysActivity.class, Ids.compare_button, Ids.preview_image);
        assertOriginalHides(CBSSActivity.class);
        assertOriginalHides(EffectsActivity.class);
    }

    private void assertPreviewComesBack(Class<? extends Activity> tool, int compareId, int previewId) {
        PhotoEditor.currentBitmap = picture;
        Activity activity = Robolectric.buildActivity(tool).setup().get();
        View preview = activity.findViewById(previewId);
        // Taken before the touch so the cancel can be checked against this exact object.
        Bitmap result = EditPictures.shown(preview);
        // (1, 1) lies near the button's top-left corner, inside its bounds.
        EditPictures.touch(activity.findViewById(compareId), MotionEvent.ACTION_DOWN, 1, 1);
        assertSame(picture, EditPictures.shown(preview));
        EditPictures.touch(activity.findViewById(compareId), MotionEvent.ACTION_CANCEL, 1, 1);
        assertSame(result, EditPictures.shown(preview));
    }

    private void assertOriginalHides(Class<? extends Activity> tool) {
        PhotoEditor.currentBitmap = picture;
        Activity activity = Robolectric.buildActivity(tool).setup().get();
        View original = activity.findViewById(Ids.originalImage);
        EditPictures.touch(activity.findViewById(Ids.compareButton), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(View.VISIBLE, original.getVisibility());
        EditPictures.touch(activity.findViewById(Ids.compareButton), MotionEvent.ACTION_CANCEL, 1, 1);
        assertEquals(View.INVISIBLE, original.getVisibility());
    }
}
