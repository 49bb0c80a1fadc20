/*
 * Checks, under Robolectric, that the image picker's album grid labels each picture with its pixel
 * size and approximate file size. A real JPEG is written to external storage and registered in
 * FakeMediaStore. The picker is then started, the test waits for the album list to fill, opens the
 * first album and inflates the first grid cell.
 */
package adapters;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrolin.storymaker.ImagePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import app.media.FakeMediaStore;
import app.resources.Ids;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageInfoAdapterTest {

    @Test
    public void anAlbumsGridShowsEachPicturesSizeReadThroughItsContentUri() throws Exception {
        // Routes every resolver call on MediaStore.AUTHORITY to the in-memory FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg");
        photo.getParentFile().mkdirs();
        // A real 400x200 file on disk, so the size shown is read from the picture itself.
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ContentValues values = new ContentValues();
        // With DATA given, FakeMediaStore keeps this path and names the bucket after its folder,
        // Camera.
        values.put(MediaStore.Images.Media.DATA, photo.getPath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Robolectric.setupActivity(android.app.Activity.class).getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent().putExtra("max", 2).putExtra("handleButton", "yes").putExtra("ratio", "9:16");
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        ListView albums = picker.findViewById(Ids.O1);
        // The album list gets its adapter only after work that outlasts setup, so this polls up to
        // 100 times at 50 ms, about 5 s, idling the main looper each round.
        for (int i = 0; i < 100 && albums.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Position 0 is the only album, Camera.
        albums.performItemClick(null, 0, 0);
        GridView images = picker.findViewById(Ids.b2);

        TextView info = images.getAdapter().getView(0, null, images).findViewById(Ids.imageInfo);
        String text = info.getText().toString();
        // The KB figure is left open because it depends on the encoded JPEG's length.
        assertTrue(text, text.startsWith("400*200px (~") && text.endsWith("KB)"));
    }
}
