/*
 * Tests MediaHelper and ImageUtils against FakeMediaStore under Robolectric. It covers saving a
 * bitmap to shared and app-specific storage, sharing a saved picture through a chooser, listing
 * albums and folder contents by extension, and deleting. Before each test, setUp registers the
 * fake provider and starts SharingActivity. addImage fills the store with raw rows, while
 * savePicture goes through MediaHelper.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import adapters.CategoryAdapter;
import app.resources.Ids;
import callback.DeleteCallback;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaHelperTest {
    /**
     * Each logged failure is kept as its message plus the throwable's text, so a failing assertion
     * shows what went wrong.
     */
    private final List<String> errors = new ArrayList<>();
    private final ErrorLogger logger = (throwable, message) -> errors.add(message + ": " + throwable);
    private SharingActivity activity;

    /** Keeps the access modes that the activity grants on uris. */
    public static class SharingActivity extends Activity {
        /**
         * Holds the modeFlags of every grant in call order.
         */
        final List<Integer> grants = new ArrayList<>();

        @Override
        public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
            grants.add(modeFlags);
            // Still passes the grant on, so recording does not change the behaviour under test.
            super.grantUriPermission(toPackage, uri, modeFlags);
        }
    }

    @Before
    public void setUp() {
        // Registered before the activity is built, so every resolver call from the first one on
        // reaches the in-memory table.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(SharingActivity.class).setup().get();
    }

    private Uri savePicture(String name) {
        MediaHelper.SaveResult saved = MediaHelper.saveImage(activity, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), name, "Story Maker", logger);
        // A null uri fails the test, with MediaHelper's own message as the reason.
        assertNotNull(saved.message, saved.uri);
        return saved.uri;
    }

    @Test
    public void savesAPictureAndSharesItWithTheStoreLink() throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        MediaHelper.SaveResult saved = MediaHelper.saveImage(activity, picture, "story.jpg", "Story Maker", logger);
        assertEquals("Saved Successfully", saved.message);
        // saveImage recycles the bitmap it was given, so callers must not draw it afterwards.
        assertTrue(picture.isRecycled());

        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.chat";
        target.activityInfo.name = "com.example.chat.ShareActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), target);
        ImageUtils.shareMedia(activity, saved.uri, "Story Maker", "Made with ", false, MediaHelper.MediaType.IMAGE, logger);
        Intent chooser = null;
        // The chooser is started some time after shareMedia returns, so this polls up to 100 times
        // at 50 ms, about 5 s.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        // The text is the given prefix followed by the store link.
        assertEquals("Made with https://play.google.com/store/apps/details?id=com.torrolin.storymaker", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream goes out through the app's own provider authority, not the media store's.
        assertEquals("com.torrolin.storymaker.provider", stream.getAuthority());
        try (InputStream shared = activity.getContentResolver().openInputStream(stream)) {
            // Reading the shared uri back yields the same 40 px wide picture.
            assertEquals(40, BitmapFactory.decodeStream(shared).getWidth());
        }
        // Exactly one grant, and it is read-only.
        assertEquals(Collections.singletonList(Intent.FLAG_GRANT_READ_URI_PERMISSION), activity.grants);
        assertEquals(Collections.emptyList(), errors);
    }

    private void addImage(String folder, String name, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        // Giving DATA makes FakeMediaStore keep this path, so the folder name becomes the album
        // name.
        values.put(MediaStore.Images.Media.DATA, new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder + "/" + name).getPath());
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void listsTheAlbumsWithTheirPictureCounts() {
        addImage("Camera", "a.jpg", "image/jpeg");
        addImage("Camera", "b.png", "image/png");
        addImage("Trips", "c.jpg", "image/jpeg");
        // The gif is outside the extensions passed below, so it counts toward no album.
        addImage("Camera", "d.gif", "image/gif");

        CategoryAdapter albums = new CategoryAdapter(activity, MediaHelper.getImagesUrisGroupByFolder(activity,
                new String[]{"png", "jpg", "jpeg"}, MediaHelper.SortOrder.NAME_ASC, logger));

        assertEquals(2, albums.getCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < albums.getCount(); i++) {
            TextView title = albums.getView(i, null, new FrameLayout(activity)).findViewById(Ids.itemText);
            TextView count = albums.getView(i, null, new FrameLayout(activity)).findViewById(Ids.itemCount);
            rows.add(title.getText() + " " + count.getText());
        }
        // Traced: Camera holds a.jpg and b.png, giving 2; Trips holds c.jpg, giving 1; d.gif is
        // left out.
        assertEquals(Arrays.asList("Camera 2", "Trips 1"), rows);
        // Each album item is the list of its pictures, two for Camera.
        assertEquals(2, ((List<?>) albums.getItem(0)).size());
    }

    @Test
    public void noExtensionListsNoAlbums() {
        addImage("Camera", "a.jpg", "image/jpeg");
        // An empty extension array matches nothing, even though a jpg is stored.
        assertTrue(MediaHelper.getImagesUrisGroupByFolder(activity, new String[0], MediaHelper.SortOrder.DATE_DESC, logger).isEmpty());
    }

    @Test
    public void savesInAppStorageAndClosesTheFile() throws Exception {
        String path = MediaHelper.saveImageInAppSpecificStorage(activity, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), "thumb.png", "Thumbnail", logger);
        List<String> openFiles = new ArrayList<>();
        // Each entry under /proc/self/fd links to a file this process holds open, so the saved
        // file must not be among them.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // Descriptors that close while the list is being read have no link left and are
            // skipped.
            try {
                openFiles.add(Files.readSymbolicLink(fd.toPath()).toString());
            } catch (IOException closed) {
            }
        }
        // Canonical path, because the links point to resolved paths.
        assertFalse(openFiles.contains(new File(path).getCanonicalPath()));
        assertEquals(40, BitmapFactory.decodeFile(path).getWidth());
        assertEquals(Collections.emptyList(), errors);
    }

    @Test
    public void deletesASavedPictureAndReportsOneAlreadyGone() {
        Uri picture = savePicture("story.png");
        savePicture("other.png");
        // Both saved pngs are found in the Story Maker folder.
        assertEquals(2, MediaHelper.getAllImageUrisFromFolder(activity, "Story Maker", new String[]{"png"}, MediaHelper.SortOrder.DATE_DESC, logger).size());
        List<String> results = new ArrayList<>();
        DeleteCallback callback = new DeleteCallback() {
            @Override
            public void onSuccess() {
                results.add("deleted");
            }

            @Override
            public void onFailure(String message) {
                results.add(message);
            }
        };

        MediaHelper.deleteMedia(activity, picture, callback, logger);
        // The same uri again: its row is already gone, so this delete finds nothing.
        MediaHelper.deleteMedia(activity, picture, callback, logger);

        // The second delete reports a failure message rather than success.
        assertEquals(Arrays.asList("deleted", "Unable to delete 1 media."), results);
        // A null extension filter lists every picture in the folder, unlike the empty array above.
        List<Uri> left = MediaHelper.getAllImageUrisFromFolder(activity, "Story Maker", null, MediaHelper.SortOrder.DATE_DESC, logger);
        assertEquals(1, left.size());
        assertTrue(!left.contains(picture));
        // assertNull on the list itself, so a failure prints the logged errors.
        assertNull(errors.isEmpty() ? null : errors);
    }
}
