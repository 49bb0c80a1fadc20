/*
 * Checks ImageUtils' decoding, resizing, size reading and gallery-result handling on a real JPEG.
 * The file is stored 400x200, with an EXIF orientation that makes it 200x400 upright. Every test
 * also checks that nothing reached the ErrorLogger, whose messages collect in errors.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import v0.BitmapResultListener;
import v0.UriResultListener;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {
    private final List<String> errors = new ArrayList<>();
    private final ErrorLogger logger = (throwable, message) -> errors.add(message + ": " + throwable);
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A 400x200 JPEG whose EXIF data says it shows upright turned a quarter clockwise.
     */
    private Uri photoOnItsSide() throws Exception {
        File file = new File(context.getCacheDir(), "photo.jpg");
        // Stored landscape, so a result that ignored the EXIF tag would come out 400 wide instead
        // of 200.
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return Uri.fromFile(file);
    }

    @Test
    public void decodesAPhotoUprightWithinTheScreenAndScalesIt() throws Exception {
        // Traced: the upright 200x400 scaled by 1/4 fits 100x100 as 50x100, keeping the 1:2 shape.
        Bitmap decoded = ImageUtils.decodeUriForScreen(context, photoOnItsSide(), 100, 100, logger);
        assertEquals(50, decoded.getWidth());
        assertEquals(100, decoded.getHeight());

        // A scale of 0.3 brings 50x100 to 15x30 inside the 30x30 box.
        Bitmap resized = ImageUtils.resizeBitmap(decoded, 30, 30, logger);
        assertEquals(15, resized.getWidth());
        assertEquals(30, resized.getHeight());
        assertEquals(Collections.emptyList(), errors);
    }

    @Test
    public void readsThePhotoSizeUpright() throws Exception {
        // Width comes first, after the quarter turn is applied.
        assertArrayEquals(new int[]{200, 400}, ImageUtils.getImageDimensionsWithExif(context, photoOnItsSide(), logger));
        assertEquals(Collections.emptyList(), errors);
    }

    @Test
    public void aPickedPhotoReachesEitherKindOfListener() throws Exception {
        Intent picked = new Intent().setData(photoOnItsSide());
        List<Object> results = new ArrayList<>();
        // Both listener types have one abstract method, since sizes is a constant, so a method
        // reference fits either.
        UriResultListener uriListener = results::add;
        BitmapResultListener bitmapListener = results::add;

        // Of the four results only two reach a listener, and the canceled one never does; results
        // holds the Uri first, then the Bitmap.
        ImageUtils.processGalleryResult(context, 906, Activity.RESULT_OK, picked, uriListener, logger);
        ImageUtils.processGalleryResult(context, 907, Activity.RESULT_CANCELED, picked, uriListener, logger);
        ImageUtils.processGalleryResult(context, 907, Activity.RESULT_OK, picked, uriListener, logger);
        ImageUtils.processGalleryResult(context, 907, Activity.RESULT_OK, picked, bitmapListener, logger);

        assertEquals(2, results.size());
        assertEquals(picked.getData(), results.get(0));
        Bitmap bitmap = (Bitmap) results.get(1);
        // The shared sizes {0, 0, 1} mean no box and a factor of 1, so the upright 200x400 size
        // comes through unscaled.
        assertEquals(200, bitmap.getWidth());
        assertEquals(400, bitmap.getHeight());
        assertEquals(Collections.emptyList(), errors);
    }
}
