/*
 * Checks ratio crop on a 200x100 picture, red on the left half and blue on the right. The picture
 * is passed in through CreatePictureActivity.pictureBitmap, with the forRatioCrop and 1:1 extras.
 * Done must replace pictureBitmap with the crop and return RESULT_OK. The colour at each side of
 * the crop shows where the square sat.
 */
package com.torrolin.storymaker.edit_image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import app.resources.Ids;

import com.torrolin.storymaker.CreatePictureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
    private CropActivity activity;

    /** A 200x100 picture, red on the left half, blue on the right, cropped to 1:1. */
    @Before
    public void openOnAPicture() {
        Bitmap picture = EditPictures.solid(200, 100, Color.RED);
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                picture.setPixel(x, y, Color.BLUE);
            }
        }
        CreatePictureActivity.pictureBitmap = picture;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("forRatioCrop", true).putExtra("ratio", "1:1");
        // setup takes the activity through create, start, resume and visible.
        activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
    }

    @Test
    public void keepsTheMiddleSquareAndReturnsIt() {
        activity.findViewById(Ids.doneButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap cropped = CreatePictureActivity.pictureBitmap;
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
        // The centred 100x100 square spans x 50 to 149, so its column 0 is red (x 50) and column
        // 99 is blue (x 149).
        assertEquals(Color.RED, cropped.getPixel(0, 50));
        assertEquals(Color.BLUE, cropped.getPixel(99, 50));
    }

    @Test
    public void aDragMovesTheSquareUpToThePicturesEdge() {
        View container = activity.findViewById(Ids.cropContainer);
        EditPictures.touch(container, MotionEvent.ACTION_DOWN, 10, 10);
        // A move far past the right edge must stop at that edge. The square then spans x 100 to
        // 199, all blue, and keeps its width of 100.
        EditPictures.touch(container, MotionEvent.ACTION_MOVE, 5000, 10);
        activity.findViewById(Ids.doneButton).performClick();
        Bitmap cropped = CreatePictureActivity.pictureBitmap;
        assertEquals(100, cropped.getWidth());
        assertEquals(Color.BLUE, cropped.getPixel(0, 50));
    }
}
