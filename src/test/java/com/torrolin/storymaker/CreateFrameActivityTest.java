/*
 * Drives CreateFrameActivity through its tool buttons, panels and canvas items as a user would,
 * then checks the canvas image, the selected items and what a save stores. Every action is
 * followed by two seconds of looper time so posted work can finish. Activities the editor starts
 * for a result are checked by class through its shadow and answered with receiveResult. Text
 * editing runs a real TextActivity on the editor's request intent and passes its result back. The
 * save tests wait for the progress dialog to end, read the stored template back from
 * StoryMakerDatabase, and the last one reopens it in CreatePictureActivity.
 */
package com.torrolin.storymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.torrolin.storymaker.utility.TextActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import adapters.TabPagerAdapter;
import app.media.MediaHelper;
import app.model.ComponentInfo;
import app.model.PictureDialogs;
import app.model.StickerView;
import app.model.TemplateInfo;
import app.model.TextInfo;
import app.resources.FontUtils;
import app.resources.Ids;
import app.resources.Strings;
import uz.shift.colorpicker.LineColorPicker;

/**
 * The free design on a 640 x 1160 px screen: its 3:4 canvas is 640 x 853.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h580dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateFrameActivityTest {

    private CreateFrameActivity editor;

    @Before
    public void open() {
        // A new editor for every test; idle lets its setup loads post their results before the
        // first click.
        editor = Robolectric.buildActivity(CreateFrameActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        // This is looper time, not real time, so work on other threads still needs the real sleeps
        // used in awaitSaved and in the reopen loop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private <T extends View> T view(int id) {
        return editor.findViewById(id);
    }

    private void click(int id) {
        // performClick skips touch dispatch, so it reaches the view even where another view covers
        // it on screen.
        view(id).performClick();
        idle();
    }

    /** A finger down and up at x, y of the view. */
    private static void tap(View view, float x, float y) {
        // Down and up share a position and are 50 ms apart, well under the long-press timeout, so
        // they count as a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void tapCentre(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    private void tapItem(int listId, int index) {
        tapItem((ViewGroup) view(listId), index);
    }

    private static void tapItem(ViewGroup list, int index) {
        View child = list.getChildAt(index);
        // The tap goes to the list at the child's centre rather than to the child itself, so the
        // list's own touch handling picks the item; the child must already be laid out.
        tap(list, child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f);
    }

    /** The shape panel's recyclers, found by place: their adapter renames them. */
    private ViewGroup shapeList(int index) {
        // The panel's first child is a container whose own child 0 is not a shape list, so shape
        // list n sits at child n + 1.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) view(Ids.shape_panel)).getChildAt(0)).getChildAt(1 + index);
    }

    private View item(int index) {
        // Items on the sticker canvas are indexed in the order they were added.
        return ((ViewGroup) view(Ids.sticker_canvas)).getChildAt(index);
    }

    private int canvasPixel() {
        // Requires the canvas image to hold a BitmapDrawable, and samples the centre of its
        // bitmap.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view(Ids.canvas_image)).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private int assetPixel(String name) {
        byte[] bytes = JniUtils.decryptResourceJNI(editor, name);
        // Decodes the bytes JniUtils.decryptResourceJNI returns for the asset and samples the
        // top-left pixel.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(0, 0);
    }

    private IntentForResult started(Class<?> screen) {
        // Takes the request off the shadow's queue, so a second call sees the next one; the class
        // check fails on any other screen.
        IntentForResult next = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    private void answer(IntentForResult request, int resultCode, Intent result) {
        // Delivered through the request's own intent so the editor can match it to the request
        // code it used.
        shadowOf(editor).receiveResult(request.intent, resultCode, result);
        idle();
    }

    /** The text editor this screen opened, given the text and closed with Done. */
    private void typeText(String text) {
        IntentForResult request = started(TextActivity.class);
        // The text editor is built on the editor's request intent, so it sees the extras the
        // editor sent; its result code and intent are then forwarded unchanged.
        TextActivity textEditor = Robolectric.buildActivity(TextActivity.class, request.intent).setup().get();
        ((EditText) textEditor.findViewById(Ids.text_editor_input)).setText(text);
        textEditor.findViewById(Ids.text_editor_done).performClick();
        answer(request, shadowOf(textEditor).getResultCode(), shadowOf(textEditor).getResultIntent());
    }

    /**
     * A solid 60 x 80 PNG, so any sampled pixel of the decoded picture has the given colour.
     */
    private static File picture(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void theMainScreenOpensTheFreeDesign() {
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.free_design).performClick();
        // Only the started activity's class is checked; the free-design screen is not built here.
        assertEquals(CreateFrameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A finger down and up at the middle of the view, given to the window as a user's tap is. */
    private void tapOnScreen(int id) {
        int[] at = new int[2];
        // The view's centre in window coordinates goes to the decor view, so the touch reaches
        // whichever view is topmost there, unlike performClick.
        view(id).getLocationInWindow(at);
        tap(editor.getWindow().getDecorView(), at[0] + view(id).getWidth() / 2f, at[1] + view(id).getHeight() / 2f);
    }

    /**
     * Polls for up to 100 rounds of 100 ms, about ten seconds, while a showing progress dialog is
     * the latest dialog. It returns as soon as that changes and does not fail when time runs out.
     */
    private void awaitSaved() throws InterruptedException {
        // The progress dialog gives way to the "saved" one once the save is done.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(100);
            idle();
        }
    }

    @Test
    public void theTopBarTakesItsTapsAfterTheCanvasMovesUpOnSaving() throws Exception {
        StoryMakerDatabase db = StoryMakerDatabase.getInstance(editor);
        click(Ids.bg_tool);
        click(Ids.list_tab_two);
        tapItem(Ids.color_list, 3);
        // Tapped by window position rather than with performClick, so the save and back buttons
        // must be the topmost views at their places after the first save.
        tapOnScreen(Ids.save_button);
        awaitSaved();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        tapOnScreen(Ids.back_button);
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        // After a save, the back button asks for confirmation with the exit_message text.
        assertEquals(editor.getString(R.string.exit_message), shadowOf(leave).getMessage().toString());
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tapOnScreen(Ids.save_button);
        awaitSaved();
        // Two user templates show that the second save went through after the exit confirmation's
        // positive button.
        assertEquals(2, db.getTemplatesByTypeDesc("USER").size());
    }

    @Test
    public void aSaveThatCannotWriteItsThumbnailSaysSoAndNotSaved() throws Exception {
        // A file where the thumbnail folder belongs keeps the folder from being made.
        assertTrue(new File(editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Thumbnail").createNewFile());
        click(Ids.save_button);
        awaitSaved();
        // A failed save is reported by a toast with the report_title string, and the progress
        // dialog is closed rather than replaced by the saved dialog.
        assertEquals(editor.getString(Strings.report_title), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTappedShapeIsSelectedOnTheCanvasAndKeepsAColourPickedAfterItsHue() {
        click(Ids.shape_tool);
        assertEquals(View.VISIBLE, view(Ids.shape_panel).getVisibility());
        click(Ids.vector_list_tab);
        // Item 1 of vector list 1 adds a SHAPE with resource sh_9, already selected with its
        // border showing.
        tapItem(shapeList(1), 1);
        StickerView shape = (StickerView) item(0);
        assertEquals("SHAPE", shape.getComponentInfo().getType());
        assertEquals("sh_9", shape.getComponentInfo().getResId());
        assertTrue(shape.getBorderVisbilty());

        // Tapping the selected shape keeps it selected and opens the sticker colour controls.
        tapCentre(shape);
        assertTrue(shape.getBorderVisbilty());
        assertEquals(View.VISIBLE, view(Ids.sticker_picker_layout).getVisibility());
        ((SeekBar) view(Ids.seek_hue)).setProgress(100);
        LineColorPicker strip = view(Ids.line_sticker_color);
        // The hue is set to 100 before the strip tap at 2.5/24 of its width; afterwards the filter
        // is the strip's colour in SRC_ATOP and the colour type becomes "white".
        tap(strip, strip.getWidth() * 2.5f / 24, 1);
        int picked = Color.parseColor("#4182b6");
        assertEquals(new PorterDuffColorFilter(picked, PorterDuff.Mode.SRC_ATOP), ((ImageView) shape.getChildAt(0)).getColorFilter());
        assertEquals("white", shape.getComponentInfo().getColorType());
    }

    @Test
    public void theDownArrowMovesTheSelectedItemDownAndTheUpArrowUp() {
        click(Ids.shape_tool);
        tapItem(shapeList(0), 0);
        float y = item(0).getY();
        // Taps near each arrow's top-left corner; each tap moves the selected item by exactly one
        // pixel.
        tap(view(Ids.down_button), 1, 1);
        assertEquals(y + 1, item(0).getY(), 0);
        tap(view(Ids.up_button_alt), 1, 1);
        assertEquals(y, item(0).getY(), 0);
    }

    @Test
    public void aStickerComesFromTheOverlayAndALockedOneThroughThePremiumScreen() {
        click(Ids.sticker_tool);
        assertEquals(View.VISIBLE, view(Ids.overlay_panel).getVisibility());
        TabPagerAdapter pages = (TabPagerAdapter) ((ViewPager) view(Ids.view_pager)).getAdapter();
        GridView grid = pages.getFragment(0).getView().findViewById(Ids.gridView);
        // Grid item 0 adds a coloured sticker from offerItems[0] at once and closes the overlay
        // panel.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        StickerView sticker = (StickerView) item(0);
        assertEquals("STICKER", sticker.getComponentInfo().getType());
        assertEquals(FontUtils.offerItems[0], sticker.getComponentInfo().getResId());
        assertEquals("colored", sticker.getComponentInfo().getColorType());
        assertTrue(view(Ids.overlay_panel).getVisibility() != View.VISIBLE);

        click(Ids.sticker_tool);
        // Position 9 opens PremiumActivity for a STICKER reward instead, and a rewarded result
        // adds offerItems[9] as the second item.
        grid.performItemClick(grid, 9, 9);
        IntentForResult premium = started(PremiumActivity.class);
        assertEquals(PremiumActivity.RewardVideoDialogType.STICKER, premium.intent.getSerializableExtra("rewardVideoDialogType"));
        answer(premium, Activity.RESULT_OK, new Intent().putExtra("isGetRewarded", true));
        assertEquals(FontUtils.offerItems[9], ((StickerView) item(1)).getComponentInfo().getResId());
    }

    @Test
    public void theBackgroundTakesAPaletteColourATextureAnImageAndTheColourDialog() {
        click(Ids.bg_tool);
        click(Ids.list_tab_two);
        tapItem(Ids.color_list, 3);
        int palette = Color.parseColor("#4149b6");
        // Item 3 of the colour list fills the canvas with that palette colour.
        assertEquals(palette, canvasPixel());

        click(Ids.list_tab_three);
        tapItem(Ids.texture_list, 1);
        assertEquals(assetPixel(FontUtils.textures[1]), canvasPixel());
        // The progress overlay is hidden again once the texture has loaded.
        assertEquals(View.GONE, view(Ids.progress_overlay).getVisibility());

        click(Ids.list_tab_four);
        tapItem(Ids.background_list, 2);
        assertEquals(assetPixel(FontUtils.backgrounds[2]), canvasPixel());

        // The colour dialog starts at the last colour, which OK applies.
        click(Ids.shape_tab_button);
        ((ViewGroup) ((ViewGroup) view(Ids.shape_tab_content)).getChildAt(0)).getChildAt(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(palette, canvasPixel());
    }

    @Test
    public void theBackgroundColourComesFromThePicture() {
        click(Ids.bg_tool);
        click(Ids.shape_tab_button);
        click(Ids.bg_color_pick_button);
        IntentForResult pick = started(PickColorImageActivity.class);
        // The request's extras name the background as the target and this editor as the caller.
        assertEquals("framebg", pick.intent.getStringExtra("way"));
        assertEquals("createFrame", pick.intent.getStringExtra("from"));
        // The picker receives the canvas as a bitmap: 640 px wide at 3:4 gives 640 x 4 / 3 =
        // 853.3, so 853 rows.
        assertEquals(853, CreateFrameActivity.pickerBackgroundBitmap.getHeight());
        // The picked colour comes back in the result's color extra and fills the canvas.
        answer(pick, Activity.RESULT_OK, new Intent().putExtra("color", Color.MAGENTA));
        assertEquals(Color.MAGENTA, canvasPixel());
    }

    @Test
    public void aTextComesFromTheTextEditorAndEditAndPickedColoursReachTheSelectedText() {
        click(Ids.text_tool);
        typeText("Hello");
        PictureDialogs text = (PictureDialogs) item(0);
        // The typed text arrives as a PictureDialogs layer, the first canvas item.
        assertEquals("Hello", text.getTextInfo().getText());

        click(Ids.shape_tool);
        // A shape is added as a second item before the text is tapped.
        tapItem(shapeList(0), 0);
        tapCentre(text);
        assertEquals(View.VISIBLE, view(Ids.text_picker_layout).getVisibility());
        click(Ids.btn_edit_text);
        // peek leaves the request queued, so typeText still finds it as the next started activity.
        IntentForResult edit = shadowOf(editor).peekNextStartedActivityForResult();
        assertEquals("Hello", edit.intent.getStringExtra("text"));
        typeText("Bye");
        assertEquals("Bye", text.getTextInfo().getText());
        // The edit changes the text in place: the canvas still holds just the text and the shape.
        assertEquals(2, ((ViewGroup) view(Ids.sticker_canvas)).getChildCount());

        click(Ids.clear_text_bg_button);
        click(Ids.text_color_pick_button);
        IntentForResult pick = started(PickColorImageActivity.class);
        // The request tells the picker which text item is selected, index 0 here.
        assertEquals(0, pick.intent.getIntExtra("visiPosition", -1));
        // The result names the text colour as the target at position 0, and the colour reaches
        // that layer.
        answer(pick, Activity.RESULT_OK, new Intent().putExtra("color", Color.RED).putExtra("way", "txtColor").putExtra("position", 0));
        assertEquals(Color.RED, text.getTextColor());
        // The background alpha stays at 0 from the earlier clear.
        assertEquals(0, text.getTextInfo().getBgAlpha());
    }

    @Test
    public void aPictureFromTheGalleryOrTheCameraBecomesTheBackground() throws Exception {
        // Both permissions are granted up front, so each button goes straight to its activity
        // request.
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        click(Ids.bg_tool);
        click(Ids.list_tab_one);
        click(Ids.gallery_button);
        IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(907, gallery.requestCode);
        File photo = picture(new File(editor.getCacheDir(), "photo.png"), Color.GREEN);
        // The picture comes back as a file URI, and its solid green fills the canvas.
        answer(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(Color.GREEN, canvasPixel());
        assertEquals(View.GONE, view(Ids.rotate_button).getVisibility());

        // Each test has its own folders, but the file provider caches the first test's roots.
        CreatePictureActivityTest.forgetFileProviderRoots();
        click(Ids.camera_button);
        IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(906, camera.requestCode);
        // The camera result carries no data, so the editor reads temp.jpg from the app-specific
        // temp folder, and the picture must be written there before answering.
        picture(MediaHelper.getFileFromAppSpecificTempDir(editor, "temp.jpg", null), Color.BLUE);
        answer(camera, Activity.RESULT_OK, null);
        assertEquals(Color.BLUE, canvasPixel());
    }

    @Test
    public void saveStoresTheFrameAsAUserTemplateWithItsThumbnailShapesAndTexts() throws Exception {
        // The app's start has built the database from an activity, as the main screen does.
        StoryMakerDatabase db = StoryMakerDatabase.getInstance(editor);
        click(Ids.shape_tool);
        // Item 0 of shape list 0, stored below as sh_38.
        tapItem(shapeList(0), 0);
        click(Ids.text_tool);
        typeText("Hello");
        click(Ids.bg_tool);
        click(Ids.list_tab_three);
        // Texture 0, with the size bar then set to 120, becomes the template's TEXTURE background,
        // resource and texture progress.
        tapItem(Ids.texture_list, 0);
        ((SeekBar) view(Ids.size_seek_bar)).setProgress(120);
        idle();

        click(Ids.save_button);
        awaitSaved();
        // This test saves once, so the only user template is at index 0.
        TemplateInfo template = (TemplateInfo) db.getTemplatesByTypeDesc("USER").get(0);
        assertTrue(new File(template.getThumbUri()).exists());
        assertEquals("TEXTURE", template.getBgType());
        assertEquals(FontUtils.textures[0], template.getResAddress());
        assertEquals(120, template.getTextureProgress());
        assertEquals(640, template.getWidth());
        // The stored size is the canvas's 640 x 853 pixels, not the screen's.
        assertEquals(853, template.getHeight());
        ComponentInfo shape = (ComponentInfo) db.getComponents(template.getTemplateId(), "SHAPE").get(0);
        assertEquals("sh_38", shape.getResId());
        assertEquals(100, shape.getStcOpacity());
        assertEquals(1, shape.getIsUnlocked());
        TextInfo text = (TextInfo) db.getTexts(template.getTemplateId(), "Edit").get(0);
        assertEquals("Hello", text.getText());
        // Saved, whether the dialog closes by OK or by Back.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(editor).getBoolean("isChangedTemp", false));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // My Work opens it in the editor: the shape as a picture slot, the text as a layer.
        Intent open = new Intent(editor, CreatePictureActivity.class).putExtra("arrayListUri", new ArrayList<Uri>())
                .putExtra("categoryName", "userTemplate").putExtra("template_id", template.getTemplateId())
                .putExtra("ratio", "9:16").putExtra("positionTemp", 0);
        CreatePictureActivity pictureEditor = Robolectric.buildActivity(CreatePictureActivity.class, open).setup().get();
        // Real sleeps with idling, up to about five seconds, until the sticker layer gains its
        // first child.
        for (int i = 0; i < 50 && ((ViewGroup) pictureEditor.findViewById(Ids.sticker_layer)).getChildCount() == 0; i++) {
            Thread.sleep(100);
            idle();
        }
        // The one saved shape becomes the only child of background_panel2.
        assertEquals(1, ((ViewGroup) pictureEditor.findViewById(Ids.background_panel2)).getChildCount());
        assertEquals("Hello", ((PictureDialogs) ((ViewGroup) pictureEditor.findViewById(Ids.sticker_layer)).getChildAt(0)).getTextInfo().getText());
    }
}
