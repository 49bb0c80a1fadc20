/*
 * Draws a MaskFrameView holding a solid blue picture into an offscreen bitmap. It checks that the
 * mask limits where the picture shows and that setting highlighted adds an outline. Native
 * graphics mode is needed so that Canvas drawing yields real pixels.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torrolin.storymaker.JniUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskFrameViewTest {

    @Test
    public void aFrameShowsItsPictureOnlyInsideItsMaskAndIsOutlinedWhileSelected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The mask is made from the bytes JniUtils.decryptResourceJNI returns for the sticker
        // asset, decoded into a bitmap drawable.
        byte[] circle = JniUtils.decryptResourceJNI(activity, "stickers/offer_1.png");
        MaskFrameView frame = new MaskFrameView(activity, 300, 300);
        frame.setMask(new BitmapDrawable(activity.getResources(), BitmapFactory.decodeByteArray(circle, 0, circle.length)));
        ImageView picture = new ImageView(activity);
        Bitmap blue = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        picture.setImageBitmap(blue);
        picture.setScaleType(ImageView.ScaleType.FIT_XY);
        frame.addView(picture, new FrameLayout.LayoutParams(100, 100));
        // An exact 100 x 100 measure and layout makes the pixel checks below independent of the
        // 300 x 300 given to the constructor.
        frame.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 100, 100);

        Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(shown));
        assertEquals(Color.BLUE, shown.getPixel(50, 50));
        // Pixel (3, 3) lies in the corner, outside the mask's opaque area, so it stays transparent
        // while the centre shows the picture.
        assertEquals(Color.TRANSPARENT, shown.getPixel(3, 3));

        frame.highlighted = true;
        // Clearing first means the cyan found at the corner can only come from the second draw.
        shown.eraseColor(Color.TRANSPARENT);
        frame.draw(new Canvas(shown));
        assertEquals(Color.CYAN, shown.getPixel(0, 0));
    }
}
