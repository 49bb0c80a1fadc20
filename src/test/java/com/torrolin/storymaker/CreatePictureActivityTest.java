/*
 * Drives the story editor end to end under Robolectric: each test opens it from a database
 * template with one to three generated single-colour pictures, then acts through clicks, touches,
 * drags, dialogs and activity results and checks the pixels, views, preferences or database rows
 * that follow. The helpers share one path: openTemplate writes the pictures, builds the intent and
 * waits with settle, and frame, centre and shown read back what each frame displays. Background
 * work is let run by advancing the main looper, so most steps after a user action wait in settle
 * before asserting. The GPU filter library is replaced by a shadow that records the last filter in
 * a static field shared by all tests.
 */
package com.torrolin.storymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.media.FakeMediaStore;
import app.media.MediaHelper;
import app.model.ComponentInfo;
import app.model.MaskFrameView;
import app.model.TemplateInfo;
import app.resources.Ids;
import app.resources.Strings;

import com.torrolin.storymaker.edit_image.CropActivity;
import com.torrolin.storymaker.edit_image.FramesActivity;
import com.torrolin.storymaker.edit_image.PhotoEditor;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode makes bitmaps hold real pixels, so getPixel checks work; the qualifiers fix
 * a 320x580 dp screen at xhdpi (640x1160 px), and instrumentedPackages lets the GPUImage shadow
 * replace the library's own methods.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h580dp-xhdpi", shadows = CreatePictureActivityTest.ShadowGPUImage.class,
        instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class CreatePictureActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, because stale roots would still point at the directories of an
        // earlier test and FileProvider would reject or misplace the new files.
        forgetFileProviderRoots();
    }

    /** FileProvider keeps its roots in a static map, while each test gets new storage directories. */
    static void forgetFileProviderRoots() throws Exception {
        // Reads the static field by name through reflection; if the library renames it,
        // getDeclaredField throws and every test fails in setUp.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Writes a 60x80 PNG filled with one colour to the app cache and returns its file Uri; the
     * name comes from the colour, so Color.RED (0xFFFF0000) gives picffff0000.png and asking for
     * the same colour again overwrites the same file.
     */
    private static Uri picture(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + Integer.toHexString(color) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Runs the main looper, letting the editor's background work finish, until the check holds. */
    private static void settle(BooleanSupplier done) throws Exception {
        // At most 200 rounds of 100 ms looper time plus a 10 ms real sleep, giving background
        // threads real time to post back; that is 20 s of simulated time before giving up.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // A further 500 ms of looper time runs anything posted just as the check turned true, and
        // the final assert fails the test when the condition never held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(done.getAsBoolean());
    }

    /** Opens the editor as the template flow does: the first template with as many frames as pictures. */
    private static CreatePictureActivity open(int... colors) throws Exception {
        // Position 0 means the first template in the list that matches the number of colours.
        return openTemplate(0, colors);
    }

    /** Opens the editor as the template flow does: that template of those with as many frames as pictures. */
    static CreatePictureActivity openTemplate(int position, int... colors) throws Exception {
        // The main screen builds the database on the app's first start.
        StoryMakerDatabase db = StoryMakerDatabase.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        // Only templates whose SHAPE component count equals the number of pictures are listed, and
        // position indexes into that list, so it must be smaller than its size.
        TemplateInfo template = (TemplateInfo) db.getTemplatesWithComponentCount("SHAPE", colors.length).get(position);
        db.close();
        ArrayList<Uri> uris = new ArrayList<>();
        for (int color : colors) {
            uris.add(picture(color));
        }
        // The category name is picked by picture count, so colors must hold one to three values;
        // any other count indexes outside the array and throws.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatePictureActivity.class)
                .putParcelableArrayListExtra("arrayListUri", uris)
                .putExtra("categoryName", new String[]{"oneFrame", "twoFrame", "threeFrame"}[colors.length - 1])
                .putExtra("template_id", template.getTemplateId())
                .putExtra("ratio", "9:16")
                .putExtra("positionTemp", position);
        // The device is reported as supporting OpenGL ES 2.0 (0x20000 carries the major version in
        // its high 16 bits), which the editor's GPU image path can check before use.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        CreatePictureActivity activity = Robolectric.buildActivity(CreatePictureActivity.class, intent).setup().get();
        RelativeLayout frames = activity.findViewById(Ids.background_panel2);
        // Returns only once one frame per picture has been added and the latest dialog is hidden,
        // so callers can read frames immediately.
        settle(() -> frames.getChildCount() == colors.length && !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /** The colour in the middle of what the frame's picture shows. */
    private static int shown(CreatePictureActivity activity, int frame) {
        // Reads the centre pixel of the bitmap the frame's ImageView draws, not of what is on
        // screen, so transforms on the view do not change it.
        return centre(frame(activity, frame));
    }

    @Test
    public void eachTemplateOpensWithEachPictureInItsFrame() throws Exception {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        // Each round opens a new editor with the first n colours, covering one, two and three
        // frames; picture i must land in frame i, in order.
        for (int n = 1; n <= 3; n++) {
            CreatePictureActivity activity = open(Arrays.copyOf(colors, n));
            assertEquals(n, ((RelativeLayout) activity.findViewById(Ids.background_panel2)).getChildCount());
            for (int i = 0; i < n; i++) {
                assertEquals(colors[i], shown(activity, i));
            }
        }
    }

    /** A finger down and up at x, y of the view. */
    private static void tap(View view, float x, float y) {
        // Both events are dispatched straight to the view, so x and y are in the view's own
        // coordinates; the lift comes 50 ms after the touch.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps a row of the list that comes first in the panel (the adapters give the list the row's id). */
    private static void tapRow(CreatePictureActivity activity, int panelId, int row) {
        // Assumes the panel's first child is a RecyclerView that has laid out its rows; getChildAt
        // picks a visible row, so row is a position among shown rows, not an adapter position.
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(panelId)).getChildAt(0);
        View child = list.getChildAt(row);
        // The tap goes to the list at the row's centre rather than to the row view.
        tap(list, (child.getLeft() + child.getRight()) / 2f, (child.getTop() + child.getBottom()) / 2f);
    }

    private static int centre(ImageView view) {
        // Assumes the drawable is a BitmapDrawable and takes the integer middle; a 60x80 picture
        // is read at (30, 40).
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void anotherTemplateAndFreeStyleTakeThePicturesAlong() throws Exception {
        // Row 1 of the template panel switches to the second two-frame template, which must keep
        // both pictures in their frames.
        CreatePictureActivity activity = open(Color.RED, Color.GREEN);
        RelativeLayout frames = activity.findViewById(Ids.background_panel2);
        tapRow(activity, Ids.background_panel_container, 1);
        settle(() -> !ShadowDialog.getLatestDialog().isShowing());
        ImageView background = activity.findViewById(Ids.background);
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // The background's top-left pixel is compared with a fixed colour value for the second
        // template's background.
        assertEquals(-13070788, shown.getPixel(2, 2));
        assertEquals(2, frames.getChildCount());
        assertEquals(Color.RED, shown(activity, 0));
        assertEquals(Color.GREEN, shown(activity, 1));

        // Free style removes all frames and shows the first picture as the background.
        activity.findViewById(Ids.btn_free_style).performClick();
        settle(() -> frames.getChildCount() == 0);
        assertEquals(Color.RED, centre(background));
    }

    private static ImageView frame(CreatePictureActivity activity, int index) {
        // Each child of the frames panel is a MaskFrameView whose first child is the ImageView
        // holding the picture; index follows the order frames were added.
        return (ImageView) ((MaskFrameView) ((RelativeLayout) activity.findViewById(Ids.background_panel2)).getChildAt(index)).getChildAt(0);
    }

    /**
     * Builds an event for several fingers from x, y pairs: pointer i gets id i and the pair at 2i,
     * 2i+1, a trailing odd value is dropped, and the down time is always 0 with pressure and size
     * 1.
     */
    private static MotionEvent touch(long time, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aFramePictureComesFromTheGalleryOrTheCamera() throws Exception {
        CreatePictureActivity activity = open(Color.RED);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        ImageView picture = frame(activity, 0);
        // Advancing the looper lets earlier timers expire before the double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A double tap on the picture offers the camera and the gallery.
        picture.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 5, 5));
        picture.dispatchTouchEvent(touch(50, MotionEvent.ACTION_UP, 5, 5));
        picture.dispatchTouchEvent(touch(150, MotionEvent.ACTION_DOWN, 5, 5));
        picture.dispatchTouchEvent(touch(200, MotionEvent.ACTION_UP, 5, 5));
        ShadowDialog.getLatestDialog().findViewById(Ids.galleryButton).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery request code is checked, and the picked yellow picture is delivered back as
        // that request's result.
        assertEquals(907, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(Color.YELLOW)));
        assertEquals(Color.YELLOW, centre(frame(activity, 0)));
        // A tap beside the canvas shows the templates panel, whose filter list's "no filter" keeps the new picture.
        tap(activity.findViewById(Ids.scrollView1), 1, 1);
        activity.findViewById(Ids.btn_filter_editor).performClick();
        RecyclerView filters = (RecyclerView) ((ViewGroup) activity.findViewById(Ids.fill_panel)).getChildAt(0);
        // The filter list fills in the background, so wait until it has more than one row before
        // tapping.
        settle(() -> filters.getChildCount() > 1);
        tapRow(activity, Ids.fill_panel, 0);
        assertEquals(Color.YELLOW, centre(frame(activity, 0)));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // These times start well after the first double tap's, so the first down is not read as a
        // continuation of the earlier taps.
        picture.dispatchTouchEvent(touch(1000, MotionEvent.ACTION_DOWN, 5, 5));
        picture.dispatchTouchEvent(touch(1050, MotionEvent.ACTION_UP, 5, 5));
        picture.dispatchTouchEvent(touch(1150, MotionEvent.ACTION_DOWN, 5, 5));
        picture.dispatchTouchEvent(touch(1200, MotionEvent.ACTION_UP, 5, 5));
        ShadowDialog.getLatestDialog().findViewById(Ids.cameraButton).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(906, capture.requestCode);
        // The camera writes into this temp file, so the test fills it with a 40x40 cyan picture
        // before returning RESULT_OK with no data intent; the editor must then read the file
        // itself.
        File photo = MediaHelper.getFileFromAppSpecificTempDir(activity, "temp.jpg", null);
        Bitmap taken = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        taken.eraseColor(Color.CYAN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            taken.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(Color.CYAN, centre(frame(activity, 0)));
    }

    @Test
    public void oneFingerMovesThePictureAndTwoScaleAndTurnIt() throws Exception {
        CreatePictureActivity activity = open(Color.RED);
        ImageView picture = frame(activity, 0);
        float scale = picture.getScaleX();
        float x = picture.getX();
        float y = picture.getY();
        // A one-finger drag from (10, 10) to (40, 30) must shift the view by exactly (30, 20).
        picture.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 10, 10));
        picture.dispatchTouchEvent(touch(20, MotionEvent.ACTION_MOVE, 40, 30));
        picture.dispatchTouchEvent(touch(40, MotionEvent.ACTION_UP, 40, 30));
        assertEquals(x + 30, picture.getX(), 0.01f);
        assertEquals(y + 20, picture.getY(), 0.01f);

        // Fingers at (0, 0) and (10, 0) are 10 px apart along x; moving the second to (0, 20)
        // makes them 20 px apart along y, so the scale doubles from its starting value and the
        // rotation becomes 90 degrees.
        picture.dispatchTouchEvent(touch(100, MotionEvent.ACTION_DOWN, 0, 0));
        // The action packs the new pointer's index 1 into the pointer-index bits, as a real second
        // finger down would.
        picture.dispatchTouchEvent(touch(110, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 10, 0));
        picture.dispatchTouchEvent(touch(120, MotionEvent.ACTION_MOVE, 0, 0, 0, 20));
        assertEquals(2 * scale, picture.getScaleX(), 0.01f);
        assertEquals(90f, picture.getRotation(), 0.01f);
    }

    @Test
    public void aLongPressedPictureDroppedOnAnotherFrameSwapsWithIt() throws Exception {
        CreatePictureActivity activity = open(Color.RED, Color.GREEN);
        // The second two-frame template is used because its round frames leave corners where the
        // template shows.
        tapRow(activity, Ids.background_panel_container, 1);
        settle(() -> !ShadowDialog.getLatestDialog().isShowing());
        MaskFrameView first = (MaskFrameView) frame(activity, 0).getParent();
        MaskFrameView second = (MaskFrameView) frame(activity, 1).getParent();
        // Held in the corner of the round frame, where the template shows.
        int[] canvas = new int[2];
        // The touch is given in screen terms: the canvas's screen location plus the first frame's
        // offset plus 3 px, aiming inside that corner.
        activity.findViewById(Ids.canvas_layout).getLocationOnScreen(canvas);
        frame(activity, 0).dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, canvas[0] + first.getX() + 3, canvas[1] + first.getY() + 3));
        // One second of looper time passes the long-press timeout, so the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drag events are sent to the second frame only, as if the system had delivered the drop
        // there; the two pictures must then have changed places.
        second.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
        second.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).build());
        assertEquals(Color.GREEN, centre((ImageView) first.getChildAt(0)));
        assertEquals(Color.RED, centre((ImageView) second.getChildAt(0)));
    }

    /** The GPU is out of reach here: a filtered picture comes back grey, and the filter is kept. */
    @Implements(GPUImage.class)
    public static class ShadowGPUImage {
        /**
         * Static, so it keeps the last filter set by any GPUImage instance, across tests too,
         * until another filter is set.
         */
        static GPUImageFilter filter;

        @Implementation
        protected void setFilter(GPUImageFilter filter) {
            ShadowGPUImage.filter = filter;
        }

        @Implementation
        protected void requestRender() {
        }

        @Implementation
        protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
            // Returns a grey copy the size of the input, so a filtered frame reads back as
            // Color.GRAY while the input bitmap is left unchanged.
            Bitmap grey = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            grey.eraseColor(Color.GRAY);
            return grey;
        }
    }

    /** A finger put down on the bar, moved to the given share of its width and lifted. */
    private static void slide(SeekBar bar, float share) {
        // The finger goes down at the middle of the bar, moves to share of its width and lifts
        // there, all at half height.
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y));
        bar.dispatchTouchEvent(touch(10, MotionEvent.ACTION_MOVE, bar.getWidth() * share, y));
        bar.dispatchTouchEvent(touch(20, MotionEvent.ACTION_UP, bar.getWidth() * share, y));
    }

    @Test
    public void aFilterGoesOnTheSelectedPictureAndTheBarSetsItsStrength() throws Exception {
        CreatePictureActivity activity = open(Color.RED);
        // A single tap selects the picture and brings up the filter panel whose list then fills.
        tap(frame(activity, 0), 5, 5);
        RecyclerView filters = (RecyclerView) ((ViewGroup) activity.findViewById(Ids.fill_panel)).getChildAt(0);
        settle(() -> filters.getChildCount() > 1);
        // Row 1 must set a sepia filter on the selected picture and show the shadow's grey result.
        tapRow(activity, Ids.fill_panel, 1);
        settle(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Color.GRAY, centre(frame(activity, 0)));
        assertTrue(ShadowGPUImage.filter instanceof GPUImageSepiaToneFilter);
        SeekBar bar = activity.findViewById(Ids.filterSeekBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar starts at 50 and intensity must equal progress/50, so 50 gives 1.0 and a
        // progress of 90 gives 1.8.
        assertEquals(50, bar.getProgress());
        slide(bar, 0.9f);
        assertTrue(bar.getProgress() > 80);
        Field intensity = GPUImageColorMatrixFilter.class.getDeclaredField("intensity");
        intensity.setAccessible(true);
        assertEquals(bar.getProgress() / 50f, intensity.getFloat(ShadowGPUImage.filter), 0.01f);

        // Row 0 removes the filter and brings back the unfiltered red picture.
        tapRow(activity, Ids.fill_panel, 0);
        assertEquals(Color.RED, centre(frame(activity, 0)));
    }

    @Test
    public void inFreeStyleTheFilterGoesOnTheWholePicture() throws Exception {
        CreatePictureActivity activity = open(Color.RED);
        activity.findViewById(Ids.btn_free_style).performClick();
        RelativeLayout frames = activity.findViewById(Ids.background_panel2);
        settle(() -> frames.getChildCount() == 0);
        // With no frames left, tapping the edit image opens the filter panel for the whole
        // background.
        tap(activity.findViewById(Ids.EditImage), 5, 5);
        RecyclerView filters = (RecyclerView) ((ViewGroup) activity.findViewById(Ids.fill_panel)).getChildAt(0);
        settle(() -> filters.getChildCount() > 1);
        tapRow(activity, Ids.fill_panel, 1);
        settle(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Color.GRAY, centre(activity.findViewById(Ids.background)));
    }

    @Test
    public void thePhotoEditorsPictureComesBackIntoTheFrame() throws Exception {
        CreatePictureActivity activity = open(Color.RED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(frame(activity, 0), 5, 5);
        activity.findViewById(Ids.btn_edit_photo).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        // The edit request's intent is replayed into a real PhotoEditor, so the full editing round
        // trip runs without stubbing.
        assertEquals(4444, edit.requestCode);
        ActivityController<PhotoEditor> editor = Robolectric.buildActivity(PhotoEditor.class, edit.intent).setup();
        editor.get().findViewById(Ids.framesButton).performClick();
        FramesActivity frames = Robolectric.buildActivity(FramesActivity.class, shadowOf(editor.get()).getNextStartedActivity()).setup().get();
        frames.findViewById(Ids.frame1).performClick();
        frames.findViewById(Ids.saveButton).performClick();
        // Pausing and resuming the editor, as when the frames screen closes, lets it take up the
        // saved frame before done is pressed.
        editor.pause().resume();
        editor.get().findViewById(Ids.doneButton).performClick();
        // The editor's own result code and intent are handed back to the story editor.
        shadowOf(activity).receiveResult(edit.intent, shadowOf(editor.get()).getResultCode(), shadowOf(editor.get()).getResultIntent());
        // PhotoEditor.currentBitmap is static, so the framed picture can be read here; it must
        // differ from red and match the frame's centre.
        Bitmap framed = PhotoEditor.currentBitmap;
        int colour = framed.getPixel(framed.getWidth() / 2, framed.getHeight() / 2);
        assertNotEquals(Color.RED, colour);
        assertEquals(colour, centre(frame(activity, 0)));
    }

    @Test
    public void anOwnPhotoCroppedToTheRatioBecomesTheBackgroundAndTheBarFadesTheBackdrop() throws Exception {
        CreatePictureActivity activity = open(Color.RED);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Opening these tabs in turn reaches the gallery button for the own background photo.
        activity.findViewById(Ids.tab_sticker).performClick();
        activity.findViewById(Ids.tab_color_container).performClick();
        activity.findViewById(Ids.btn_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(Color.BLUE)));
        // Picking a picture must immediately start the crop screen with this request code.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9083, crop.requestCode);
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        cropper.findViewById(Ids.doneButton).performClick();
        // The crop result travels through the static pictureBitmap, which must have the intent's
        // 9:16 ratio (0.5625, within 0.02).
        Bitmap cropped = CreatePictureActivity.pictureBitmap;
        assertEquals(9 / 16f, cropped.getWidth() / (float) cropped.getHeight(), 0.02f);
        // The result is returned with no data intent, so the editor reads the static bitmap.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(Ids.background)).getDrawable()).getBitmap();
        assertEquals(Color.BLUE, shown.getPixel(2, 2));

        activity.findViewById(Ids.tab_filter).performClick();
        SeekBar backdrop = activity.findViewById(Ids.backgroundOpacitySeekBar);
        // Idling lets the tab switch lay out the bar so its width is known before sliding.
        shadowOf(Looper.getMainLooper()).idle();
        slide(backdrop, 0.5f);
        // The bar's progress is used directly as the image alpha, which ImageView keeps in 0 to
        // 255, so halfway lands between 100 and 155.
        assertEquals(backdrop.getProgress(), ((ImageView) activity.findViewById(Ids.EditImage)).getImageAlpha());
        assertTrue(backdrop.getProgress() > 100 && backdrop.getProgress() < 155);
    }

    @Test
    public void savedAsAnImageTheStoryGoesToTheShareScreen() throws Exception {
        // The fake provider is registered under the MediaStore authority, so the saved image can
        // be written and read back through the content resolver.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        CreatePictureActivity activity = open(Color.RED);
        activity.findViewById(Ids.btn_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(Ids.save_image).performClick();
        // Saving runs in the background; wait until the share screen has been started.
        settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("CreatePicture", share.getStringExtra("from"));
        Bitmap saved = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(share.getData()));
        int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // The middle of the saved image is checked within ranges rather than for exact red.
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 50 && Color.blue(middle) < 50);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isChangedPic", false));
    }

    @Test
    public void savedAsATemplateTheStoryKeepsItsPicturesStickerAndText() throws Exception {
        CreatePictureActivity activity = open(Color.RED);
        // The second one-frame template has a sticker and a text.
        tapRow(activity, Ids.background_panel_container, 1);
        settle(() -> !ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(Ids.btn_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(Ids.save_template).performClick();
        // The confirmation dialog appears only after saving finishes, so wait for its OK button.
        settle(() -> ShadowDialog.getLatestDialog().findViewById(Ids.dialog_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(Ids.dialog_ok).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isChangedTemp", false));

        StoryMakerDatabase db = StoryMakerDatabase.getInstance(activity);
        // The newest user template comes first in the descending list.
        TemplateInfo saved = (TemplateInfo) db.getTemplatesByTypeDesc("USER").get(0);
        assertEquals(1, db.getEditableNonImageComponents(saved.getTemplateId(), "Edit").size());
        assertEquals(1, db.getTexts(saved.getTemplateId(), "Edit").size());
        // The saved frame's picture is an IMAGE component stored under the frame's component id,
        // with its file path in resId.
        ComponentInfo frame = (ComponentInfo) db.getComponents(saved.getTemplateId(), "SHAPE").get(0);
        ComponentInfo picture = (ComponentInfo) db.getComponents(frame.getCompId(), "IMAGE").get(0);
        db.close();
        Bitmap stored = BitmapFactory.decodeFile(picture.getResId());
        assertEquals(Color.RED, stored.getPixel(stored.getWidth() / 2, stored.getHeight() / 2));
    }

    @Test
    public void theWatermarkGoesAfterTheVideoOfThePremiumScreen() throws Exception {
        CreatePictureActivity activity = open(Color.RED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View watermark = activity.findViewById(Ids.status_text);
        watermark.performClick();
        ShadowActivity.IntentForResult offer = shadowOf(activity).getNextStartedActivityForResult();
        // The watermark tap starts the premium screen with this request code.
        assertEquals(1903, offer.requestCode);
        ((StoryMakerApplication) activity.getApplication()).storyMaker.loadAds(activity);
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, offer.intent).setup().get();
        premium.findViewById(Ids.closeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.messageDialogPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The watermark stays until the premium screen's result reaches the editor, and only then
        // is it hidden.
        assertEquals(View.VISIBLE, watermark.getVisibility());
        shadowOf(activity).receiveResult(offer.intent, shadowOf(premium).getResultCode(), shadowOf(premium).getResultIntent());
        assertEquals(View.GONE, watermark.getVisibility());
    }

    @Test
    public void backClosesThePanelThenAsksBeforeLeaving() throws Exception {
        CreatePictureActivity activity = open(Color.RED);
        activity.findViewById(Ids.tab_sticker).performClick();
        View backgrounds = activity.findViewById(Ids.canvas_layout2);
        assertEquals(View.VISIBLE, backgrounds.getVisibility());
        // The first back only closes the open panel; the activity keeps running.
        activity.onBackPressed();
        assertEquals(View.GONE, backgrounds.getVisibility());
        assertFalse(activity.isFinishing());
        // With no panel open, back shows the exit dialog with an ad container and the exit title,
        // and only its Yes button finishes the activity.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertNotNull(exit.findViewById(Ids.adContainer));
        assertEquals(activity.getString(Strings.exitTitle), ((TextView) exit.findViewById(Ids.dialogTitle)).getText().toString());
        exit.findViewById(Ids.btnYes).performClick();
        assertTrue(activity.isFinishing());
    }
}
