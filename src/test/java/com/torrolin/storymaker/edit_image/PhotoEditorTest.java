/*
 * Checks the photo editor hub. It shows the picture it is given, and each tool button starts its
 * tool. Done returns RESULT_OK with a Change extra and leaves the picture in
 * PhotoEditor.currentBitmap. The second test plays a full round trip through the border tool by
 * hand, since Robolectric does not run a started activity itself.
 */
package com.torrolin.storymaker.edit_image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.resources.Ids;

import com.torrolin.storymaker.CreatePictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {

    @Test
    public void showsTheWholePictureOpensEachToolAndHandsThePictureBack() {
        Bitmap whole = EditPictures.solid(40, 30, Color.GREEN);
        // With pictureBitmap null, the editor falls back to originalBitmap.
        CreatePictureActivity.pictureBitmap = null;
        CreatePictureActivity.originalBitmap = whole;
        PhotoEditor editor = Robolectric.buildActivity(PhotoEditor.class).setup().get();
        assertSame(whole, EditPictures.shown(editor.findViewById(Ids.previewImage)));

        int[] buttons = {Ids.borderButton, Ids.adjustButton, Ids.effectsButton, Ids.framesButton, Ids.overlaysButton};
        Class<?>[] tools = {BorderActivity.class, CBSSActivity.class, EffectsActivity.class, FramesActivity.class, OverlaysActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            editor.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the started intents in order, one per click, so index i
            // must match tools[i].
            assertEquals(tools[i].getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        }

        editor.findViewById(Ids.doneButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // No tool ran, so Change is "0"; after a tool's result it is "1".
        assertEquals("0", shadowOf(editor).getResultIntent().getStringExtra("Change"));
        assertSame(whole, PhotoEditor.currentBitmap);
    }

    @Test
    public void aToolsResultIsShownAndReturnedAsTheFramePicture() {
        CreatePictureActivity.pictureBitmap = EditPictures.solid(20, 10, Color.RED);
        CreatePictureActivity.originalBitmap = EditPictures.solid(40, 30, Color.GREEN);
        ActivityController<PhotoEditor> controller = Robolectric.buildActivity(PhotoEditor.class).setup();
        PhotoEditor editor = controller.get();

        editor.findViewById(Ids.borderButton).performClick();
        Intent border = shadowOf(editor).getNextStartedActivity();
        // The editor is paused while the tool runs and resumed after the tool's Done, as on a
        // device; the preview is read only after the resume.
        controller.pause();
        BorderActivity tool = Robolectric.buildActivity(BorderActivity.class, border).setup().get();
        tool.findViewById(Ids.doneButton).performClick();
        controller.resume();

        Bitmap framed = EditPictures.shown(editor.findViewById(Ids.previewImage));
        // 30 = 20 + two 5-pixel borders: the tool framed pictureBitmap (20 wide), not
        // originalBitmap (40 wide).
        assertEquals(30, framed.getWidth());
        editor.findViewById(Ids.doneButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("1", shadowOf(editor).getResultIntent().getStringExtra("Change"));
        assertSame(framed, PhotoEditor.currentBitmap);
    }
}
