/*
 * Drives CreatePictureActivity end to end under Robolectric with native graphics, and checks
 * results by reading pixels, layer children and model getters instead of mocking. Each test first
 * calls open, which fills the view fields the helpers rely on. Every helper that acts then
 * advances the paused main looper, so posted work and delayed handlers run before the next check.
 * Screens the editor starts for a result are built as real activities from the captured intent and
 * operated; answer then hands their result code and intent back to the editor. Children of the
 * layer container are addressed by index, with index 0 the bottom layer.
 */
package com.torrolin.storymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torrolin.storymaker.utility.TextActivity;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import adapters.TabPagerAdapter;
import app.model.PictureDialogs;
import app.model.StickerView;
import app.resources.FontUtils;
import app.resources.Ids;
import app.resources.Strings;

/**
 * The editor's backgrounds, stickers, text, layers drawer and colour from the picture, on the
 * shipped one-frame templates: the first has a text, the second a sticker under a text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h580dp-xhdpi")
public class EditorItemsTest {
    /**
     * Cast to the app's own Application class so the tests can reach its storyMaker ads helper and
     * its billing data source.
     */
    private final StoryMakerApplication app = (StoryMakerApplication) RuntimeEnvironment.getApplication();
    /**
     * Null until open runs, so every test calls open before any helper.
     */
    private CreatePictureActivity editor;
    private RelativeLayout layers;
    private RecyclerView colours, textures, images, drawables;

    /**
     * Moves the main looper's clock forward by millis and runs everything due up to then, so
     * delayed posts such as the nudge repeat fire at predictable times.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the editor as the template flow does, with a red picture for the frame. */
    private void open(int template) throws Exception {
        // Makes AsyncTask work run inline on the calling thread, so whatever the editor loads that
        // way is done before the views below are looked up.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        editor = CreatePictureActivityTest.openTemplate(template, Color.RED);
        // The adapters give their lists other ids once they show rows.
        colours = editor.findViewById(Ids.colorRecycler);
        textures = editor.findViewById(Ids.font_TEXTURES);
        images = editor.findViewById(Ids.list);
        drawables = editor.findViewById(Ids.drawable_list);
        // The layer container whose children are the sticker and text views; the tests index them
        // by stacking order.
        layers = editor.findViewById(Ids.sticker_layer);
        // Taps on the premium items count from 1.5 s on.
        idle(2000);
    }

    /**
     * performClick skips touch handling; the half-second idle lets the panel changes it posts take
     * effect.
     */
    private void click(int id) {
        editor.findViewById(id).performClick();
        idle(500);
    }

    /**
     * Down time and event time are both now, with no meta state; the coordinates are local to the
     * view the event is dispatched to.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Goes through dispatchTouchEvent, so touch listeners and gesture handling see the events,
     * which performClick would bypass.
     */
    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle(500);
    }

    /**
     * The row must be laid out before its holder can be found: without the scroll and idle,
     * findViewHolderForAdapterPosition returns null for an off-screen position and the next line
     * throws.
     */
    private static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(500);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The tap goes to the list itself at the row's centre in the list's coordinates, so item
        // touch listeners on the list handle it; a row at left 0, right 100, top 200, bottom 260
        // is tapped at (50, 230).
        tap(list, (row.getLeft() + row.getRight()) / 2f, (row.getTop() + row.getBottom()) / 2f);
    }

    /** Taps the cell of a colour strip; the strips hold the 34 colours of the editor. */
    private void tapColour(int pickerId, int cell) {
        View picker = editor.findViewById(pickerId);
        // Each cell is a thirty-fourth of the strip's width and the tap lands mid-cell; on a 680
        // px strip, cell 27 is 20 px wide and is tapped at x = 27.5 × 20 = 550.
        tap(picker, (cell + 0.5f) * picker.getWidth() / 34, picker.getHeight() / 2f);
    }

    private int background() {
        // Plain colours are also shown as a bitmap here, since this same reading is compared with
        // Color.WHITE and Color.BLACK; the cast fails if the view ever holds another kind of
        // drawable.
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(Ids.background)).getDrawable()).getBitmap();
        return shown.getPixel(2, 2);
    }

    private int assetColour(String name) {
        // Reads the named asset's bytes through JniUtils.decryptResourceJNI, decodes them and
        // takes the pixel at (8, 8) as the colour the background should show once that asset is
        // applied.
        byte[] bytes = JniUtils.decryptResourceJNI(editor, name);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(8, 8);
    }

    private IntentForResult started() {
        // Removes and returns the oldest intent the editor started for a result, or null when
        // there is none, which is how the paid case checks that no premium screen opened.
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    private void answer(IntentForResult request, Activity screen) {
        // The result is matched to the request through the intent it was started with; the idle
        // gives the editor time to apply it.
        shadowOf(editor).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle(1000);
    }

    /** Watches the video the premium screen offers. */
    private void reward(IntentForResult premium) {
        // Every locked item these tests reach starts the premium screen with request code 1903.
        assertEquals(1903, premium.requestCode);
        // Loads ads through the application's storyMaker against the editor before the premium
        // screen is built.
        app.storyMaker.loadAds(editor);
        PremiumActivity screen = Robolectric.buildActivity(PremiumActivity.class, premium.intent).setup().get();
        // Closing the premium screen brings up a message dialog. Pressing its positive button is
        // the path these tests use to end the screen with the result that answer passes back.
        screen.findViewById(R.id.closeButton).performClick();
        idle(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.messageDialogPositive).performClick();
        answer(premium, screen);
    }

    /** Picks the colour at x, y of the editor's picture, as the colour-from-picture screen shows it. */
    private int pickColour(IntentForResult request, float x, float y, boolean save) {
        PickColorImageActivity picker = Robolectric.buildActivity(PickColorImageActivity.class, request.intent).setup().get();
        // A down event on the picker image is enough to choose a colour; no up event is needed
        // before reading the swatch.
        touch(picker.findViewById(Ids.picker_image), MotionEvent.ACTION_DOWN, x, y);
        int picked = ((ColorDrawable) picker.findViewById(Ids.selected_color).getBackground()).getColor();
        // The picker's image coordinates match the pixels of the editor's static framebgBitmap one
        // to one, so the swatch must equal that bitmap's pixel at the same point.
        assertEquals(CreatePictureActivity.framebgBitmap.getPixel((int) x, (int) y), picked);
        // On cancel the screen must finish with RESULT_CANCELED and no data. The editor is
        // answered either way, so it also has to cope with a cancelled pick.
        picker.findViewById(save ? Ids.save_button : Ids.cancel_button).performClick();
        if (!save) {
            assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
            assertNull(shadowOf(picker).getResultIntent());
        }
        answer(request, picker);
        // Returned so callers can compare a layer's colour with the exact colour shown instead of
        // a fixed one.
        return picked;
    }

    private void okColourDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Accepts the latest colour dialog with the colour it opens on, which the callers then
        // check: white for the frame background, black for a sticker.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
    }

    private TextActivity typeText(IntentForResult request, String text) {
        // The text screen uses request code 908, both when a text is added and when one is edited.
        assertEquals(908, request.requestCode);
        TextActivity screen = Robolectric.buildActivity(TextActivity.class, request.intent).setup().get();
        ((EditText) screen.findViewById(Ids.text_editor_input)).setText(text);
        // Done makes the screen's result carry the typed text; the idle inside answer lets the
        // editor add or update the layer.
        screen.findViewById(Ids.text_editor_done).performClick();
        answer(request, screen);
        return screen;
    }

    @Test
    public void theBackgroundColourComesFromTheDialogThePaletteAndThePicture() throws Exception {
        // The first template's only layer is a text.
        open(0);
        click(Ids.tab_sticker);
        // The colour-dialog button is reached as the first child of the row that holds the
        // picture-colour button.
        ViewGroup buttons = (ViewGroup) editor.findViewById(Ids.btn_frame_bg).getParent();
        buttons.getChildAt(0).performClick();
        okColourDialog();
        assertEquals(Color.WHITE, background());
        // Palette row 5 replaces the dialog's white with black.
        tapRow(colours, 5);
        assertEquals(Color.BLACK, background());

        // The frame's red picture stands at the middle of the canvas.
        click(Ids.btn_frame_bg);
        IntentForResult request = started();
        // 8624 is the request code for the colour-from-picture screen, and the "way" extra tells
        // it the colour is for the frame background.
        assertEquals(8624, request.requestCode);
        assertEquals("framebg", request.intent.getStringExtra("way"));
        pickColour(request, 270, 400, true);
        assertEquals(Color.RED, background());

        click(Ids.btn_frame_bg);
        request = started();
        // Cancelling must leave the red from the earlier save, whatever colour the picture has at
        // that corner.
        pickColour(request, 2, 2, false);
        assertEquals(Color.RED, background());

    }

    @Test
    public void texturesAndImagesAreFreeToTheTenthAndTheRestComeThroughThePremiumScreen() throws Exception {
        open(0);
        click(Ids.tab_sticker);
        click(Ids.tab_border);
        // Index 9, the tenth texture, is the last free one; index 10 is the first one the premium
        // screen guards.
        tapRow(textures, 9);
        assertEquals(assetColour(FontUtils.textures[9]), background());
        // bottom_layout stays shown while a free texture is applied; after the purchase further
        // down it is gone.
        assertEquals(View.VISIBLE, editor.findViewById(Ids.bottom_layout).getVisibility());
        // The texture's size bar redraws it and then hides the progress overlay.
        View size = editor.findViewById(Ids.alpha_seekbar);
        // A tap a quarter of the way along the bar sets its value there and triggers the redraw.
        tap(size, size.getWidth() / 4f, size.getHeight() / 2f);
        assertEquals(View.GONE, editor.findViewById(Ids.progress_layout).getVisibility());
        // A locked texture only opens the premium screen, and the background keeps texture 9 until
        // the reward comes back.
        tapRow(textures, 10);
        IntentForResult premium = started();
        assertEquals(PremiumActivity.RewardVideoDialogType.TEXTURE, premium.intent.getSerializableExtra("rewardVideoDialogType"));
        assertEquals(assetColour(FontUtils.textures[9]), background());
        reward(premium);
        assertEquals(assetColour(FontUtils.textures[10]), background());

        // Lets another 1.5 s pass, as open does, before the next locked item is tapped.
        idle(1500);
        click(Ids.tab_background_options);
        // Image 40 is past the free ones, so it opens the premium screen for a background.
        tapRow(images, 40);
        premium = started();
        assertEquals(PremiumActivity.RewardVideoDialogType.BACKGROUND, premium.intent.getSerializableExtra("rewardVideoDialogType"));
        // Bought on the premium screen.
        app.billingDataSource.recordPurchase(app.getString(Strings.inAppProductId));
        // The result says no reward was earned, so the image applies because the purchase is
        // recorded, not because of a video.
        shadowOf(editor).receiveResult(premium.intent, Activity.RESULT_OK, new Intent().putExtra("isGetRewarded", false)
                .putExtra("rewardVideoDialogType", PremiumActivity.RewardVideoDialogType.BACKGROUND));
        idle(1000);
        assertEquals(assetColour(FontUtils.backgrounds[40]), background());
        assertEquals(View.GONE, editor.findViewById(Ids.bottom_layout).getVisibility());
        // Paid, a locked item applies at once; a colour after that image still applies.
        tapRow(images, 20);
        assertNull(started());
        assertEquals(assetColour(FontUtils.backgrounds[20]), background());
        click(Ids.tab_color_options);
        tapRow(colours, 5);
        assertEquals(Color.BLACK, background());
    }

    @Test
    public void stickersComeFromTheCategoryPagerFreeToTheNinthAndTheRestThroughThePremiumScreen() throws Exception {
        open(0);
        // The sticker tab shows the category panel filter_panel2, whose pager holds 23 category
        // pages.
        click(Ids.tab_pager);
        assertEquals(View.VISIBLE, editor.findViewById(Ids.filter_panel2).getVisibility());
        ViewPager pager = editor.findViewById(Ids.view_pager);
        TabPagerAdapter categories = (TabPagerAdapter) pager.getAdapter();
        assertEquals(23, categories.getCount());
        // Page 3's fragment view only exists after the pager moves there and the looper runs.
        pager.setCurrentItem(3);
        idle(500);
        GridView sports = categories.getFragment(3).getView().findViewById(Ids.gridView);
        // Grid positions count from 0 while file names count from 1: position 8 adds sports_9.png,
        // and position 9, the first locked one, adds sports_10.png after the reward.
        sports.performItemClick(null, 8, 0);
        idle(500);
        assertEquals(View.GONE, editor.findViewById(Ids.filter_panel2).getVisibility());
        // The new sticker goes above the template's text at child 1, and starts selected with the
        // "white" colour type and the align panel shown.
        StickerView added = (StickerView) layers.getChildAt(1);
        assertEquals("stickers/sports_9.png", added.getComponentInfo().getResId());
        assertEquals("white", added.getColorType());
        assertTrue(added.getBorderVisbilty());
        assertEquals(View.VISIBLE, editor.findViewById(Ids.align_panel_layout).getVisibility());

        click(Ids.tab_pager);
        sports.performItemClick(null, 9, 0);
        idle(500);
        // The locked sticker is not added before the reward: two children remain until it lands at
        // index 2.
        assertEquals(2, layers.getChildCount());
        reward(started());
        assertEquals("stickers/sports_10.png", ((StickerView) layers.getChildAt(2)).getComponentInfo().getResId());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp-xxhdpi")
    public void whileTheStickerPagerHidesSaveTheTopBarShowsBackLayersTheTitleAndTopSideBySide() throws Exception {
        open(0);
        // This tab is reached through touch events rather than performClick.
        tap(editor.findViewById(Ids.tab_pager), 10, 10);
        View back = editor.findViewById(Ids.btn_back);
        View layersButton = editor.findViewById(Ids.btn_side_panel);
        TextView title = editor.findViewById(Ids.title);
        View top = editor.findViewById(Ids.btn_scroll);
        assertEquals(View.GONE, editor.findViewById(Ids.btn_save).getVisibility());
        // Top's right edge equals the saveButton view's width, and the title fills exactly the gap
        // from the layers button's right edge to top's left edge.
        assertEquals(editor.findViewById(Ids.saveButton).getWidth(), top.getRight());
        assertTrue(back.getRight() <= layersButton.getLeft());
        assertEquals(layersButton.getRight(), title.getLeft());
        assertEquals(top.getLeft(), title.getRight());
        assertEquals(editor.getString(Strings.pager_title), title.getText().toString());
        // The title is wider than the measured width of "Stickers" in its own paint, so a title of
        // that length fits on the bar.
        assertTrue(title.getWidth() > title.getPaint().measureText("Stickers"));
    }

    @Test
    public void theSelectedStickerTakesColourHueOpacityNudgesDuplicatesAndDeletes() throws Exception {
        // The second template's sticker is child 0, under the text at child 1.
        open(1);
        StickerView sticker = (StickerView) layers.getChildAt(0);
        // A tap inside the sticker selects it, turning its border on and showing the align panel.
        tap(sticker, 100, 100);
        assertTrue(sticker.getBorderVisbilty());
        assertEquals(View.VISIBLE, editor.findViewById(Ids.align_panel_layout).getVisibility());
        click(Ids.btn_pick_sticker_color);
        okColourDialog();
        assertEquals(Color.BLACK, sticker.getImgColor());
        // Cell 27 of this strip is #ff3333. A strip colour keeps the "white" colour type, while
        // moving the hue bar switches it to "colored".
        tapColour(Ids.shadow_color_picker, 27);
        assertEquals(Color.parseColor("#ff3333"), sticker.getImgColor());
        assertEquals("white", sticker.getColorType());
        ((SeekBar) editor.findViewById(Ids.stickerHueSeekBar)).setProgress(120);
        assertEquals(120, sticker.getHueProg());
        assertEquals("colored", sticker.getColorType());
        ((SeekBar) editor.findViewById(Ids.stickerOpacitySeekBar)).setProgress(40);
        // Opacity progress maps to alpha as progress / 100, so 40 gives 0.4.
        assertEquals(0.4f, sticker.mainImage.getAlpha(), 0.001f);

        // Held, a nudge button moves on after 200 ms every 25 ms, the centre guides showing.
        float x = sticker.getX();
        View right = editor.findViewById(Ids.mv_incr_x);
        // The first step happens on the down event itself. With a 200 ms delay and a 25 ms repeat,
        // by 300 ms the sticker has moved 1 + (300 − 200) / 25 = 5 px, hence the at-least check.
        touch(right, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(x + 1, sticker.getX(), 0.01f);
        idle(150);
        assertEquals(x + 1, sticker.getX(), 0.01f);
        idle(150);
        assertTrue(sticker.getX() >= x + 5);
        assertEquals(View.VISIBLE, editor.findViewById(Ids.guidelineView).getVisibility());
        touch(right, MotionEvent.ACTION_UP, 5, 5);
        // After the up no further steps come, so the position taken here holds through another 300
        // ms.
        x = sticker.getX();
        idle(300);
        assertEquals(x, sticker.getX(), 0.01f);
        assertEquals(View.GONE, editor.findViewById(Ids.guidelineView).getVisibility());

        // Duplicating moves the selection to the copy at child 2 and carries the opacity of 40
        // over.
        click(Ids.btn_duplicate_sticker);
        StickerView copy = (StickerView) layers.getChildAt(2);
        assertFalse(sticker.getBorderVisbilty());
        assertTrue(copy.getBorderVisbilty());
        assertEquals(40, copy.getOpecitySticker());
        // The scale handle grows the copy by twice the drag; the panel hides while it moves.
        View scale = copy.getChildAt(6);
        touch(scale, MotionEvent.ACTION_DOWN, 0, 0);
        touch(scale, MotionEvent.ACTION_MOVE, 20, 0);
        assertEquals(View.GONE, editor.findViewById(Ids.align_panel_layout).getVisibility());
        touch(scale, MotionEvent.ACTION_UP, 20, 0);
        idle(500);
        assertEquals(View.VISIBLE, editor.findViewById(Ids.align_panel_layout).getVisibility());
        assertEquals(240, copy.getLayoutParams().width);
        // Deleting the copy leaves two children and hides the align panel.
        copy.getChildAt(5).performClick();
        idle(1000);
        assertEquals(2, layers.getChildCount());
        assertEquals(View.GONE, editor.findViewById(Ids.align_panel_layout).getVisibility());
    }

    @Test
    public void aStickerDraggedToTheMiddleShowsTheCentreGuides() throws Exception {
        open(1);
        StickerView sticker = (StickerView) layers.getChildAt(0);
        // dx and dy carry the sticker's centre onto the container's centre; a 600 px wide
        // container and a sticker at x 100 that is 200 wide give dx = 300 − 200 = 100.
        float dx = layers.getWidth() / 2f - (sticker.getX() + sticker.getWidth() / 2f);
        float dy = layers.getHeight() / 2f - (sticker.getY() + sticker.getHeight() / 2f);
        touch(sticker, MotionEvent.ACTION_DOWN, 0, 0);
        // The move ends 3 px off centre on each axis and the guides still show, so the centre
        // match allows at least that much slack.
        touch(sticker, MotionEvent.ACTION_MOVE, dx + 3, dy - 3);
        idle(100);
        View guides = editor.findViewById(Ids.guidelineView);
        // The guide view is drawn into an offscreen bitmap to find the magenta lines on the
        // vertical centre near the top and on the horizontal centre near the left.
        Bitmap drawn = Bitmap.createBitmap(guides.getWidth(), guides.getHeight(), Bitmap.Config.ARGB_8888);
        guides.draw(new Canvas(drawn));
        assertEquals(Color.MAGENTA, drawn.getPixel(guides.getWidth() / 2, 10));
        assertEquals(Color.MAGENTA, drawn.getPixel(10, guides.getHeight() / 2));
        touch(sticker, MotionEvent.ACTION_UP, dx + 3, dy - 3);
        idle(500);
        assertEquals(View.GONE, guides.getVisibility());
    }

    @Test
    public void textIsAddedThroughTheTextScreenAndStyledInTheTextPanel() throws Exception {
        open(0);
        click(Ids.tab_font);
        // The text tab opens the text screen at once, with an empty text and "0" as the background
        // drawable.
        IntentForResult add = started();
        Bundle sent = add.intent.getExtras();
        assertEquals("", sent.getString("text"));
        assertEquals("0", sent.getString("bgDrawable"));
        typeText(add, "Hello");
        // The new text goes above the template's text at child 1, selected, with the brush panel
        // shown.
        PictureDialogs text = (PictureDialogs) layers.getChildAt(1);
        assertEquals("Hello", text.getTextInfo().getText());
        assertTrue(text.getBorderVisbilty());
        assertEquals(View.VISIBLE, editor.findViewById(Ids.brush_panel).getVisibility());

        click(Ids.tab_font_style);
        assertEquals(View.VISIBLE, editor.findViewById(Ids.font_panel).getVisibility());
        assertEquals(View.GONE, editor.findViewById(Ids.opacity_panel).getVisibility());
        GridView fonts = editor.findViewById(Ids.font_grid);
        // Picks the third font; the checks below compare with the grid adapter's item 2.
        fonts.performItemClick(null, 2, 0);
        // Despite its id, this strip sets the text colour (cell 5 gives black), and
        // text_color_picker below sets the shadow colour (cell 27 gives #ff3333), as the checks on
        // both layers show.
        tapColour(Ids.border_color_picker, 5);
        click(Ids.tab_effects);
        tapColour(Ids.text_color_picker, 27);
        // One press leaves the shadow value at 7, as checked below.
        click(Ids.btn_increase);
        click(Ids.tab_opacity);
        ((SeekBar) editor.findViewById(Ids.textAlphaSeekBar)).setProgress(60);
        click(Ids.tab_align);
        click(Ids.align_left);
        click(Ids.tab_outline);
        // A background colour picked first comes with alpha 127; cell 7 of this strip is #ffd700.
        tapColour(Ids.background_color_picker, 7);
        assertEquals(Color.parseColor("#ffd700"), text.getTextInfo().getBgColor());
        assertEquals(127, text.getTextInfo().getBgAlpha());
        // Row 2 of the drawable list names "btxt8".
        tapRow(drawables, 2);
        assertEquals("btxt8", text.getTextInfo().getBgDrawable());
        ((SeekBar) editor.findViewById(Ids.textBgAlphaSeekBar)).setProgress(200);
        assertEquals(200, text.getTextInfo().getBgAlpha());
        // Clearing resets the drawable, colour and alpha to "0", 0 and 0 before the duplicate is
        // made, so both layers must show the cleared values.
        click(Ids.btn_clear_text_bg);
        click(Ids.btn_duplicate_text);

        PictureDialogs copy = (PictureDialogs) layers.getChildAt(2);
        // Every style set above must hold on the original and the copy alike, while the selection
        // has moved to the copy.
        for (PictureDialogs layer : new PictureDialogs[]{text, copy}) {
            assertEquals(fonts.getAdapter().getItem(2), layer.getTextInfo().getFontName());
            assertEquals(Color.BLACK, layer.getTextColor());
            assertEquals(Color.parseColor("#ff3333"), layer.getTextInfo().getShadowColor());
            assertEquals(7, layer.getTextInfo().getShadowProg());
            assertEquals(60, layer.getTextInfo().getTextAlpha());
            assertEquals("L", layer.getTextInfo().getGravity());
            assertEquals("0", layer.getTextInfo().getBgDrawable());
            assertEquals(0, layer.getTextInfo().getBgColor());
            assertEquals(0, layer.getTextInfo().getBgAlpha());
        }
        assertFalse(text.getBorderVisbilty());
        assertTrue(copy.getBorderVisbilty());
    }

    @Test
    public void anEditAndAPickedColourGoToTheSelectedLayerNotTheTopmostOne() throws Exception {
        open(1);
        StickerView sticker = (StickerView) layers.getChildAt(0);
        PictureDialogs text = (PictureDialogs) layers.getChildAt(1);
        click(Ids.tab_pager);
        GridView offers = ((TabPagerAdapter) ((ViewPager) editor.findViewById(Ids.view_pager)).getAdapter()).getFragment(0)
                .getView().findViewById(Ids.gridView);
        // Page 0's grid position 0 adds a third layer on top, so the checks can show that edits
        // and colours skip the topmost child.
        offers.performItemClick(null, 0, 0);
        idle(500);
        StickerView top = (StickerView) layers.getChildAt(2);

        tap(text, 100, 100);
        // Editing sends the current text to the text screen, and the result updates the same layer
        // in place instead of adding one.
        click(Ids.btn_edit_text);
        IntentForResult edit = started();
        assertEquals("Hello", edit.intent.getStringExtra("text"));
        typeText(edit, "Edited");
        assertEquals(3, layers.getChildCount());
        assertEquals("Edited", text.getTextInfo().getText());

        // A text colour from the picture leaves the text's background as it was.
        int backgroundAlpha = text.getTextInfo().getBgAlpha();
        click(Ids.btn_text_color);
        IntentForResult request = started();
        // visiPosition carries the selected text's child index, here 1 rather than the top index
        // 2.
        assertEquals(1, request.intent.getIntExtra("visiPosition", -1));
        assertEquals(pickColour(request, 270, 400, true), text.getTextColor());
        assertEquals(backgroundAlpha, text.getTextInfo().getBgAlpha());
        assertTrue(text.getBorderVisbilty());

        tap(sticker, 100, 100);
        ((SeekBar) editor.findViewById(Ids.stickerHueSeekBar)).setProgress(120);
        click(Ids.btn_sticker_color);
        int picked = pickColour(started(), 270, 400, true);
        assertEquals(picked, sticker.getImgColor());
        assertEquals(new PorterDuffColorFilter(picked, PorterDuff.Mode.SRC_ATOP), sticker.mainImage.getColorFilter());
        // The topmost sticker keeps an image colour of 0.
        assertEquals(0, top.getImgColor());
    }

    @Test
    public void theLayersDrawerListsReordersAndLocksTheLayersAndThePanelsFold() throws Exception {
        open(1);
        StickerView sticker = (StickerView) layers.getChildAt(0);
        PictureDialogs text = (PictureDialogs) layers.getChildAt(1);
        // The layers button opens the ad_container drawer, holding a draggable list with one row
        // per layer.
        click(Ids.btn_side_panel);
        View drawer = editor.findViewById(Ids.ad_container);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        DragListView list = drawer.findViewById(Ids.layerList);
        RecyclerView rows = list.getRecyclerView();
        assertEquals(2, rows.getAdapter().getItemCount());

        // Rows list the top layer first, so row 1 is the sticker at child 0; once locked, its
        // unlocked value is 0 and a tap no longer selects it.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(Ids.lockIcon).performClick();
        idle(500);
        assertEquals(0, sticker.getUnlocked());
        tap(sticker, 100, 100);
        assertFalse(sticker.getBorderVisbilty());

        // The text, listed first as the top layer, is dragged below the sticker.
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        View second = rows.findViewHolderForAdapterPosition(1).itemView;
        // The drag is a down on the first row's centre and a long click, then ten moves of a fifth
        // of a row height each, two rows in all, then an up 5 px below the second row.
        touch(list, MotionEvent.ACTION_DOWN, first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f);
        first.performLongClick();
        for (int step = 1; step <= 10; step++) {
            touch(list, MotionEvent.ACTION_MOVE, first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f + step * second.getHeight() / 5f);
            idle(20);
        }
        touch(list, MotionEvent.ACTION_UP, first.getWidth() / 2f, second.getBottom() + 5);
        idle(1000);
        assertSame(text, layers.getChildAt(0));
        assertSame(sticker, layers.getChildAt(1));

        // Back closes the drawer.
        editor.onBackPressed();
        idle(500);
        assertEquals(View.GONE, drawer.getVisibility());

        tap(text, 100, 100);
        // The toggle hides bottom_panel3 while the text is selected, and a second press brings it
        // back.
        click(Ids.btn_toggle_bottom_panel);
        assertEquals(View.GONE, editor.findViewById(Ids.bottom_panel3).getVisibility());
        click(Ids.btn_toggle_bottom_panel);
        assertEquals(View.VISIBLE, editor.findViewById(Ids.bottom_panel3).getVisibility());
    }
}
