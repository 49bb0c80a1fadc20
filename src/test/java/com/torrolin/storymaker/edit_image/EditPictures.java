/*
 * Helpers shared by the editor tests. They build plain colour bitmaps, read the bitmap an
 * ImageView shows, send a single touch event to a view, and make Robolectric report OpenGL ES 2.0
 * so GPUImage views can start.
 */
package com.torrolin.storymaker.edit_image;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Pictures and touches for the photo editor's tests.
 */
final class EditPictures {
    static Bitmap solid(int width, int height, int color) {
        // ARGB_8888 keeps each colour exact, so getPixel gives back what was erased or set.
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        return picture;
    }

    static Bitmap shown(View imageView) {
        // Throws ClassCastException unless the view is an ImageView showing a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Robolectric's device reports no OpenGL ES; GPUImage refuses to start without 2.0. */
    static void reportOpenGles2() {
        ConfigurationInfo info = new ConfigurationInfo();
        // The high 16 bits hold the major version and the low 16 bits the minor, so 0x20000 is
        // 2.0.
        info.reqGlEsVersion = 0x20000;
        Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(info);
    }

    private EditPictures() {
    }
}
