/*
 * Builds and saves a frame template: a background image, texture, flat colour, bundled asset or
 * photo, cropped to the aspect ratio in the launching intent, with movable sticker, shape and text
 * views stacked in stickerCanvas above it. A child's border visibility marks it as selected, and
 * many edit actions loop over stickerCanvas and change only the children whose border is on, so
 * clearing borders deselects everything. The children report touches, rotation, scaling, centring
 * and deletion through listener callbacks here; these show or hide the edit panels and move or
 * resize editorScrollView so the selected item stays above the open panel. TextActivity,
 * PickColorImageActivity and PremiumActivity return through onActivityResult, keyed by request
 * code, and camera and gallery images arrive through onImageUriPicked. Saving draws canvasLayout
 * into a bitmap, then a worker thread stores a thumbnail, a TemplateInfo row and one row per child
 * in z-order in StoryMakerDatabase.
 */
package com.torrolin.storymaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.resources.AnimRes;
import app.resources.ArrayResources;
import app.resources.ColorRes;
import app.resources.AppErrorLogger;
import app.resources.DrawableIds;
import app.resources.FontUtils;
import app.resources.Ids;
import app.resources.Layouts;
import app.resources.Strings;
import app.resources.Styles;

import com.astuetz.PagerSlidingTabStrip;
import com.torrolin.storymaker.utility.GuidelineImageView;
import com.torrolin.storymaker.utility.HorizontalListView;
import com.torrolin.storymaker.utility.TextActivity;

import adapters.ColorAdapter;
import adapters.DecryptedImageAdapter;
import adapters.DrawableAdapter2;
import adapters.FontChooserAdapter;
import adapters.TabPagerAdapter;
import adapters.ThumbnailAdapter2;


import app.filter.LayersFragment;
import app.filter.PickerCallback;

import app.font.RecyclerTouchListener;

import app.media.DeviceUtils;
import app.media.ImageUtils;
import app.media.MediaHelper;
import app.media.PermissionHelper;

import app.model.BitmapLoader;
import app.model.ComponentInfo;
import app.model.PictureDialogs;
import app.model.RepeatTouchListener;
import app.model.StickerView;
import app.model.TemplateInfo;
import app.model.TextInfo;

import com.torrolin.storymaker.MediaPickListener;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import uz.shift.colorpicker.LineColorPicker;
import uz.shift.colorpicker.OnColorChangedListener;
import yuku.ambilwarna.AmbilWarnaDialog;

public class CreateFrameActivity extends AppCompatActivity implements View.OnClickListener, PictureDialogs.PictureDialogListener, StickerView.StickerListener, SeekBar.OnSeekBarChangeListener, PickerCallback, MediaPickListener {

    /**
     * Sent as the "from" extra with every PickColorImageActivity intent started from this screen,
     * next to the "way" extra that names the target.
     */
    private static final String FROM_ACTIVITY = "createFrame";

    /**
     * Request codes that onActivityResult tells apart. ImageUtils' camera and gallery handlers see
     * the same request code first, so these must stay distinct from each other and from the codes
     * those helpers check.
     */
    private static final int TEXT_PICKER_REQUEST = 9082;
    private static final int COLOR_PICKER_REQUEST = 45670;
    private static final int BG_COLOR_REQUEST = 8624;
    private static final int PREMIUM_REQUEST = 1903;

    /**
     * Bitmap of canvasLayout, drawn with all borders cleared, taken just before each colour-picker
     * launch. Being static and public, it outlives this instance and is replaced only by the next
     * capture.
     */
    public static Bitmap pickerBackgroundBitmap;
    /**
     * Name of the sticker that addSelectedSticker will add. onItemChanged sets it from its first
     * argument just before calling addSelectedSticker, so that order must be kept.
     */
    static String pendingStickerName = "";
    /**
     * A locked item's name and colour scheme, added if the premium screen unlocks it.
     */
    private String lockedItemName, lockedItemScheme;

    /**
     * Sticker browser panel. The sticker tool shows it, adding a sticker makes it invisible, and a
     * back press closes it before anything else.
     */
    RelativeLayout overlayPanel;
    /**
     * Default shared preferences, handed to the four thumbnail adapters and written by saveFrame
     * once a template is stored.
     */
    SharedPreferences sharedPrefs;

    /**
     * Palette used by the background colour list and all four LineColorPickers. onCreate parses
     * each entry with Color.parseColor, which throws on a malformed string, so every entry must be
     * a valid colour string.
     */
    String[] colorPalette = {
            "#ffffff",
            "#000000",
            "#4182b6",
            "#4149b6",
            "#7641b6",
            "#b741a7",
            "#c54657",
            "#d1694a",
            "#24352a",
            "#b8c847",
            "#67bb43",
            "#41b691",
            "#293b2f",
            "#1c0101",
            "#420a09",
            "#b4794b",
            "#4b86b4",
            "#93b6d2",
            "#72aa52",
            "#67aa59",
            "#fa7916",
            "#16a1fa",
            "#165efa",
            "#1697fa"
    };

    /**
     * Names shown by the sticker recycler. A tap at position p adds stickerNamesA[p] through
     * addShapeItem, so the adapter and this array must keep the same order and length.
     */
    String[] stickerNamesA = {"sh_38", "sh_39", "sh_40",
            "sh_41", "sh_42", "sh_43",
            "sh_44", "sh_45", "sh_46",
            "sh_47", "sh_48", "sh_49",
            "sh_50", "sh_51", "sh_52",
            "sh_53", "sh_54", "sh_55",
            "sh_1", "sh_37", "sh_2",
            "sh_3", "sh_4", "sh_5",
            "sh_6", "sh_7"};

    /**
     * Names for the vector recycler, with the same position contract as stickerNamesA: a tap at
     * position p adds vectorNames[p].
     */
    String[] vectorNames = {"sh_23", "sh_9", "sh_10",
            "sh_11", "sh_12", "sh_13",
            "sh_14", "sh_15", "sh_16",
            "sh_20", "sh_21", "v_4",
            "v_5", "v_6", "v_7",
            "v_8", "v_9", "v_10",
            "v_11", "v_12", "v_43",
            "v_44", "v_45", "v_46",
            "v_47", "v_48", "v_49",
            "v_50", "v_51", "v_52",
            "v_53", "v_54", "v_55",
            "v_56", "v_57", "v_58",
            "v_59", "v_60", "v_61",
            "v_62", "v_63", "v_64",
            "v_65", "v_66", "v_67",
            "v_68", "v_69", "v_70",
            "v_71", "v_72", "v_73",
            "v_74", "v_75", "v_76",
            "v_13", "v_14", "v_15",
            "v_16", "v_17", "v_18",
            "v_19", "v_20", "v_21", "v_22",
            "v_23", "v_24", "v_25",
            "v_26", "v_27", "v_28",
            "v_29", "v_30", "v_31",
            "v_32", "v_33", "v_34",
            "v_35", "v_36", "v_37",
            "v_38", "v_39", "v_40",
            "v_41", "v_42", "v_1",
            "v_2", "v_3",

    };

    /**
     * Names for the shape recycler; tap position p adds shapeNames[p].
     */
    String[] shapeNames = {"sh_26", "sh_27", "sh_28", "sh_29", "sh_30", "sh_31", "sh_32", "sh_33"};

    /**
     * Names for the second shape recycler; tap position p adds shapeNamesB[p].
     */
    String[] shapeNamesB = {"sh_34", "sh_35", "sh_36", "sh_17", "sh_18", "sh_19", "sh_22", "sh_24", "sh_25"};

    /**
     * Background drawables for text items. A tap at position p passes textStyleNames[p] to
     * setTextBgDrawable. Elsewhere "0" means a text has no drawable, so no entry here may be "0".
     */
    String[] textStyleNames = {"btxt0",
            "btxt1", "btxt2", "btxt3",
            "btxt4", "btxt5", "btxt6",
            "btxt7", "btxt8", "btxt9",
            "btxt10", "btxt11",
            "btxt12", "btxt13",
            "btxt14", "btxt15",
            "btxt16", "btxt17",
            "btxt18", "btxt19",
            "btxt20", "btxt21",
            "btxt22", "btxt23",
            "btxt24"};

    /**
     * Texture now shown as background, or "" when the background is something else.
     * loadTextureBackground returns at once on "", so moving the size bar without a texture
     * changes nothing.
     */
    String currentTextureName = "";
    /**
     * "Bg" or "Shape", set by the background and shape tools. The options toggle reads it to
     * decide which sub-panel to show or hide; the starting "" takes the "Shape" path.
     */
    String currentTab = "";
    private File tempFile = null;
    /**
     * True from editLastTextItem launching TextActivity until the text result arrives. It makes
     * the result rewrite selectedView instead of adding a new text. A non-OK result clears it, and
     * so does a failed launch.
     */
    private boolean editingText = false;
    /**
     * Source of the background, stored as the template's resource address: a bundled asset name, a
     * texture name, a colour as a decimal int string, or a picked image's Uri path.
     */
    private String currentImagePath = "";
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Animation fadeInAnimation;
    private RelativeLayout canvasLayout;
    private RelativeLayout stickerCanvas;
    private RelativeLayout progressOverlay;
    private RelativeLayout canvasContainer;
    private RelativeLayout backgroundLayout;
    private TabPagerAdapter tabAdapter;
    private RelativeLayout shapePanel;
    private LinearLayout textPanel;
    private LineColorPicker textColorPicker;
    private LineColorPicker stickerColorPicker;
    private LineColorPicker shadowColorPicker;
    private LineColorPicker bgColorPicker;
    private SeekBar sizeSeekBar, opacitySeekBar, hueSeekBar, shadowSeekBar, bgAlphaSeekBar;
    Runnable scrollRunnable;
    private View selectedView;
    private Bitmap sourceBitmap, scaledBitmap;
    /**
     * Background kind: 1 picked image, 2 flat colour, 3 texture, 4 bundled asset. saveFrame turns
     * it into the bgType string, and toggleSizeRotation uses it to rebuild the square form of the
     * same kind.
     */
    private int imageSourceType = 4;
    /**
     * Bounds every background bitmap is resized to fit: the display width, and the display height
     * less 100dp, both set in onCreate.
     */
    private float screenWidth, maxBitmapHeight;
    /**
     * Set by the texture and asset list clicks after their load call, and cleared inside the load.
     * The fade therefore plays on a load that follows an earlier list pick, not on the first one.
     */
    private boolean pendingAnimation = false;
    /**
     * Aspect ratio as width:height from the "ratio" extra, parsed in onCreate. 3:4 stays in place
     * when the intent carries no extras.
     */
    String ratioString;
    int ratioWidth = 3;
    int ratioHeight = 4;
    RelativeLayout textFontLayout;
    RelativeLayout textPickerLayout;
    RelativeLayout stickerPickerLayout;
    ScrollView editorScrollView;
    RelativeLayout optionsLayout;
    LinearLayout duplicateTextButton;
    LinearLayout duplicateStickerButton;
    LinearLayout editTextButton;
    ImageButton rotateButton;
    ImageButton shapeToggleButton;
    ImageButton stickerToggleButton;
    ImageButton textToggleButton;
    ImageButton scrollDownButton;
    LinearLayout categoryPanelOne;
    FontChooserAdapter fontAdapter;
    LinearLayout shapeTabContent;
    LinearLayout bgTabContent;
    RelativeLayout shapeTabButton;
    RelativeLayout bgTabButton;
    DrawableAdapter2 textStyleAdapter;
    /**
     * Last text-alpha progress from any text. showEditPanels pushes it back to the bar when it is
     * nonzero.
     */
    private int textAlphaValue;
    /**
     * Last flat background colour given to a text, or 0 after a drawable or a clear. It is the
     * start colour of the text-background dialog and picker.
     */
    private int lastBgColor = 0;
    /**
     * Current flat background colour. toggleSizeRotation rebuilds the square colour bitmap from
     * it, and showColorDialog opens at it.
     */
    private int lastColor = Color.WHITE;
    LinearLayout categoryPanelTwo;
    LinearLayout categoryPanelFive;
    LinearLayout categoryPanelThree;
    LinearLayout categoryPanelFour;
    LinearLayout alignCenterButton;
    LinearLayout alignRightButton;
    LinearLayout alignLeftButton;
    private RecyclerView shapeRecyclerExtra;
    private RecyclerView vectorRecycler;
    private RecyclerView stickerRecycler;
    private RecyclerView shapeRecycler;
    private LinearLayout shapeOptionsLayout;
    private RelativeLayout listTabOne;
    private RelativeLayout listTabTwo;
    private RelativeLayout listTabThree;
    private RelativeLayout listTabFour;
    private RelativeLayout panelOne;
    private RelativeLayout panelTwo;
    private RelativeLayout panelThree;
    private RelativeLayout panelFour;
    private RelativeLayout stickerListTab;
    private RelativeLayout vectorListTab;
    private RelativeLayout shapeListTab;
    private RelativeLayout shapeExtraListTab;
    /**
     * True while the canvas shows the square form built by toggleSizeRotation instead of the
     * ratio-cropped sourceBitmap. saveFrame stores it as isSquare.
     */
    private boolean bitmapRotated = false;
    int textColor = Color.parseColor("#ffffff");
    int stickerColor = Color.parseColor("#ffffff");
    FrameLayout fragmentContainer;
    PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Tabs that highlightCategory walks. Index 0 holds the fifth tab, which bindViews highlights
     * first.
     */
    private View[] categoryViews = new View[5];
    SeekBar textAlphaSeekBar = null;

    String textFontName = "";
    /**
     * "0" stands for a colour background with no drawable, matching the check in
     * handleViewSelection.
     */
    String bgDrawableName = "0";
    /**
     * Gravity code sent to TextActivity for a new text. setTextAlignment changes only existing
     * texts, not this value.
     */
    String textGravity = "C";
    int lastTextColor = -1;
    int shadowColor = Color.BLACK;
    int shadowProgress = 0;
    int maxTextAlpha = 100;
    int bgAlphaValue = 0;
    Button menuButton;
    float defaultRotation = 0;
    GuidelineImageView guidelineView;
    private Handler scrollHandler;
    /**
     * Period in milliseconds at which scrollRunnable reposts itself while a child is held.
     */
    private int scrollDelayMs = 50;
    private ImageView canvasImage;
    private int lastClickedIndex = 0;
    private Typeface typeface;
    RelativeLayout bgOptionsLayout;
    int defaultOpacity = 80;
    private View previousSelectedView = null;
    private long lastClickTime = 0;
    ImageView cornerIconOne;
    ImageView cornerIconTwo;
    ImageView cornerIconThree;
    ImageView cornerIconFour;
    /**
     * Screen Y of editorScrollView, recorded after each background layout settles.
     * realignScrollView moves the view back to it less 50dp. It stays -1 until the first posted
     * layout runnable records it.
     */
    float scrollStartY = -1;
    /**
     * Screen Y of editorScrollView at its last measurement.
     */
    float scrollAnchorY;
    /**
     * scrollAnchorY less 50dp, set in stickerScrollView. A lift smaller than this moves the scroll
     * view with setY; a larger one shrinks the view and scrolls it.
     */
    float scrollTopOffset;
    /**
     * True from the first posted runnable after a touch-down until touch-up, so a second
     * touch-down can't start a second scroll loop.
     */
    boolean touchHeld = false;
    /**
     * Scroll target of the scroll-down button. stickerScrollView sets it, and
     * stickerRemoveScrollViewPosition resets it to 0 once scrolling back would pass the top.
     */
    int stickerScrollOffset;
    int stickerScrollDelta;
    /**
     * Timing handed to the RepeatTouchListener of all eight arrow buttons.
     */
    int repeatInitialDelay = 200;
    int repeatIntervalMs = 25;

    // ActivityResultLauncher for permission requests
    private ActivityResultLauncher<String[]> imagePermissionLauncher;
    private ActivityResultLauncher<String[]> cameraPermissionLauncher;

    /**
     * Passed to PermissionHelper.showPermissionDialog and set true after any call to it, so later
     * calls receive true.
     */
    private boolean permissionRequested = false;

    /**
     * Null when the Application isn't a StoryMakerApplication. The PREMIUM_REQUEST case tests for
     * null before asking about a purchase.
     */
    private StoryMakerApplication app;
    /**
     * Drawer fragment bound to the canvas and menu button in bindViews; the menu button opens it
     * through setPanelVisible.
     */
    public LayersFragment layersFragment;

    // Ignores clicks that follow the previous accepted one within 1.5 seconds
    private boolean isClickAllowed() {
        final long minClickInterval = 1500;
        // elapsedRealtime ignores wall-clock changes, so a clock set backwards can't block clicks
        // for long. lastClickTime starts at 0, so the first click passes. A rejected click doesn't
        // reset the window; only accepted clicks do.
        if (SystemClock.elapsedRealtime() - lastClickTime < minClickInterval) {
            return false;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
    }

    /**
     * Switches the canvas between the ratio-cropped sourceBitmap and a square form of it. Portrait
     * sources get a screenWidth square; landscape ones get a maxBitmapHeight square. A texture or
     * colour is drawn anew at that size, and an image is cropped by BitmapLoader.cropToRatio with
     * equal sides, then fitted to the screen bounds. Example: a 1080×1440 colour background with
     * screenWidth 1080 becomes a 1080×1080 square. Layout changes are posted so they apply after
     * any pending layout pass.
     */
    private void toggleSizeRotation() {
        int height = sourceBitmap.getHeight();
        int width = sourceBitmap.getWidth();
        // A square source has no other shape to switch to, so the button does nothing then and
        // bitmapRotated keeps its value.
        if (height != width) {
            if (!bitmapRotated) {
                if (height > width) {
                    // scaledBitmap is built from the current kind of background, so the square
                    // form matches what is on screen.
                    if (imageSourceType == 3) {
                        scaledBitmap = BitmapLoader.createTextureBitmap(CreateFrameActivity.this, currentTextureName, (int) screenWidth, (int) screenWidth, sizeSeekBar);
                    } else if (imageSourceType == 2) {
                        scaledBitmap = BitmapLoader.createColorBitmap(lastColor, (int) screenWidth, (int) screenWidth);
                    } else {
                        Bitmap tempBitmap = BitmapLoader.cropToRatio(sourceBitmap, width, width);
                        scaledBitmap = ImageUtils.resizeBitmap(tempBitmap, (int) screenWidth, (int) maxBitmapHeight,new AppErrorLogger());
                    }
                } else {
                    if (imageSourceType == 3) {
                        scaledBitmap = BitmapLoader.createTextureBitmap(CreateFrameActivity.this, currentTextureName, (int) maxBitmapHeight, (int) maxBitmapHeight, sizeSeekBar);
                    } else if (imageSourceType == 2) {
                        scaledBitmap = BitmapLoader.createColorBitmap(lastColor, (int) maxBitmapHeight, (int) maxBitmapHeight);
                    } else {
                        Bitmap tempBitmap = BitmapLoader.cropToRatio(sourceBitmap, height, height);
                        scaledBitmap = ImageUtils.resizeBitmap(tempBitmap, (int) screenWidth, (int) maxBitmapHeight,new AppErrorLogger());
                    }
                }

                // The flag and button change at once, while the posted runnable reads scaledBitmap
                // later. scaledBitmap must not be reassigned before that runnable runs.
                bitmapRotated = true;
                rotateButton.animate().setDuration(800).rotation(360).start();
                rotateButton.setBackgroundResource(DrawableIds.rotate_square);
                // Set the height and width of the layout
                canvasLayout.post(new Runnable() {
                    public void run() {
                        canvasLayout.getLayoutParams().height = scaledBitmap.getHeight();
                        canvasLayout.getLayoutParams().width = scaledBitmap.getWidth();
                        canvasLayout.postInvalidate();
                        canvasLayout.requestLayout();
                        canvasImage.setImageBitmap(scaledBitmap);
                        resizeCanvas(scaledBitmap);
                        // The scroll view's screen position is read only after the new size is
                        // laid out, which gives realignScrollView a correct anchor.
                        editorScrollView.post(new Runnable() {
                            public void run() {
                                int[] scrollViewLocation = new int[2];
                                editorScrollView.getLocationOnScreen(scrollViewLocation);
                                scrollAnchorY = scrollViewLocation[1];
                                scrollStartY = scrollAnchorY;
                            }
                        });
                    }
                });

            } else {
                // Back to sourceBitmap, which the square branch never altered, so nothing has to
                // be rebuilt.
                bitmapRotated = false;
                rotateButton.animate().setDuration(800).rotation(-360).start();
                rotateButton.setBackgroundResource(DrawableIds.rotate_original);

                canvasLayout.post(new Runnable() {
                    public void run() {
                        canvasLayout.getLayoutParams().height = sourceBitmap.getHeight();
                        canvasLayout.getLayoutParams().width = sourceBitmap.getWidth();
                        canvasLayout.postInvalidate();
                        canvasLayout.requestLayout();
                        canvasImage.setImageBitmap(sourceBitmap);
                        resizeCanvas(sourceBitmap);
                        editorScrollView.post(new Runnable() {
                            public void run() {
                                int[] scrollViewLocation = new int[2];
                                editorScrollView.getLocationOnScreen(scrollViewLocation);
                                scrollAnchorY = scrollViewLocation[1];
                                scrollStartY = scrollAnchorY;
                            }
                        });
                    }
                });

            }
        }
    }

    /**
     * Selects the touched item and syncs the colour pickers and seek bars to it. Any string other
     * than "hideboder" keeps the existing borders, as rotate and scale gestures do. The guide
     * overlay is shown while the gesture runs.
     */
    private void handleViewSelection(View clickedView, String hideViewborder) {
        selectedView = clickedView;
        if (hideViewborder.equals("hideboder")) clearSelectionBorders();

        if (clickedView instanceof StickerView) {
            textPickerLayout.setVisibility(View.GONE);
            stickerPickerLayout.setVisibility(View.GONE);
            StickerView currentSticker = ((StickerView) clickedView);
            currentSticker.setBorderVisibility(true);
            stickerColor = currentSticker.getImgColor();
            stickerColorPicker.setSelectedColor(currentSticker.getImgColor());
            // setProgress fires onProgressChanged, which writes this opacity back to the sticker
            // and to any other sticker still bordered, as rotate and scale keep borders.
            opacitySeekBar.setProgress(currentSticker.getOpecitySticker());
        }

        if (clickedView instanceof PictureDialogs) {

            PictureDialogs selectedTextView = ((PictureDialogs) clickedView);
            selectedTextView.setBorderVisibility(true);
            TextInfo info = selectedTextView.getTextInfo();
            stickerPickerLayout.setVisibility(View.GONE);
            textPickerLayout.setVisibility(View.GONE);
            // The font grid, colour pickers and seek bars are moved to the text's stored values,
            // so the panel opens showing that text's settings.
            fontAdapter.selectFont(info.getFontName());
            textColor = selectedTextView.getTextColor();
            textColorPicker.setSelectedColor(textColor);
            shadowColorPicker.setSelectedColor(info.getShadowColor());
            // Only a colour background ("0") syncs the background picker. Position 500 lies past
            // the last of the textStyleNames entries, so no style cell shows as selected.
            if (info.getBgDrawable().equals("0")) {
                textStyleAdapter.setSelectedPosition(500);
                bgColorPicker.setSelectedColor(info.getBgColor());
            }
            // Each setProgress runs onProgressChanged, which applies the same value to this text,
            // now bordered, and to any other bordered text.
            textAlphaSeekBar.setProgress(info.getTextAlpha());
            shadowSeekBar.setProgress(info.getShadowProg());
            bgAlphaSeekBar.setProgress(info.getBgAlpha());
        }

        // The guides show while a gesture is under way; showEditPanels hides them at its end.
        if (guidelineView.getVisibility() == View.GONE) {
            guidelineView.setVisibility(View.VISIBLE);
        }

        optionsLayout.setVisibility(View.GONE);
    }

    /**
     * Runs on every move of a touch, rotate or scale gesture and hides both edit panels while the
     * item is dragged. Views of any other type leave the panels as they are.
     */
    private void hideEditPanels(View clickedView) {
        if (clickedView instanceof StickerView) {
            textPickerLayout.setVisibility(View.GONE);
            stickerPickerLayout.setVisibility(View.GONE);
        }
        if (clickedView instanceof PictureDialogs) {
            textPickerLayout.setVisibility(View.GONE);
            stickerPickerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs when a gesture ends. Unless the item is the one that was selected when a panel toggle
     * was last pressed, both toggles reset to on and their contents show. The matching panel
     * slides in only if hidden, and stickerScrollView is posted so it measures the panel after
     * layout.
     */
    private void showEditPanels(View clickedView) {
        if (previousSelectedView != selectedView) {
            shapeOptionsLayout.setVisibility(View.VISIBLE);
            shapeToggleButton.setBackgroundResource(DrawableIds.toggle_on);
            stickerToggleButton.setBackgroundResource(DrawableIds.toggle_on);
            textPanel.setVisibility(View.VISIBLE);
        }

        if (clickedView instanceof PictureDialogs) {
            if (textPickerLayout.getVisibility() == View.GONE) {
                textPickerLayout.setVisibility(View.VISIBLE);
                textPickerLayout.startAnimation(slideInAnimation);
                textPickerLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        stickerScrollView(clickedView);
                    }
                });
            }

            // textAlphaValue is the last text-alpha from any text. When it is nonzero it reaches
            // the selected text through onProgressChanged.
            if (textAlphaValue != 0) {
                textAlphaSeekBar.setProgress(textAlphaValue);
            }

        }

        if (clickedView instanceof StickerView) {
            if (stickerPickerLayout.getVisibility() == View.GONE) {
                stickerPickerLayout.setVisibility(View.VISIBLE);
                stickerPickerLayout.startAnimation(slideInAnimation);
                stickerPickerLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        stickerScrollView(clickedView);
                    }
                });

            }

        }

        // The guides belong to the gesture and are hidden once it ends.
        if (guidelineView.getVisibility() == View.VISIBLE) {
            guidelineView.setVisibility(View.GONE);
        }
    }

    /**
     * Gives every bordered text a flat background colour. Alpha is raised from 0 to 127 first so
     * the colour can be seen; that setProgress also reaches the text through onProgressChanged.
     * bgDrawableName becomes "0" because a colour replaces any drawable.
     */
    private void applyBgColor(int newColor) {
        int childCount = stickerCanvas.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = stickerCanvas.getChildAt(i);
            if (childView instanceof PictureDialogs) {
                PictureDialogs textView = (PictureDialogs) childView;
                if (textView.getBorderVisbilty()) {
                    if (bgAlphaSeekBar.getProgress() == 0) {
                        bgAlphaSeekBar.setProgress(127);
                    }
                    textView.setBgAlpha(bgAlphaSeekBar.getProgress());
                    textView.setBgColor(newColor);
                    lastBgColor = newColor;
                    bgDrawableName = "0";
                }
            }
        }
    }

    /**
     * Applies one colour to every bordered child: stickers take it as a tint, texts as text
     * colour. The text and sticker picker listeners and three colour dialogs call it.
     */
    private void applyTextColor(int newColor) {
        int childCount = stickerCanvas.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = stickerCanvas.getChildAt(i);
            if (childView instanceof StickerView) {
                StickerView imageView = (StickerView) childView;
                if (imageView.getBorderVisbilty()) {
                    // setProgress fires onProgressChanged synchronously. That marks selected
                    // stickers as "colored" with hue 1 and clears their tint, so it runs before
                    // setColor, and setColorType("white") must stay after it, or the sticker keeps
                    // the "colored" type.
                    hueSeekBar.setProgress(1);
                    imageView.setColor(newColor);
                    imageView.setColorType("white");
                    stickerColor = newColor;
                    stickerColorPicker.setSelectedColor(newColor);
                }
            } else if (childView instanceof PictureDialogs) {
                PictureDialogs textView = (PictureDialogs) childView;
                if (textView.getBorderVisbilty()) {
                    textView.setTextColor(newColor);
                    lastTextColor = newColor;
                    textColor = newColor;
                    textColorPicker.setSelectedColor(newColor);
                }
            }
        }
    }

    /**
     * Moves every bordered child one step in the given direction, "incrX", "decX", "incrY" or
     * "decY"; the step size is set by each view's move methods. Any other string moves nothing,
     * but the guides are still refreshed for selectedView.
     */
    private void moveSelectedView(String way) {
        int childCount = stickerCanvas.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = stickerCanvas.getChildAt(i);
            if (childView instanceof StickerView) {
                if (((StickerView) childView).getBorderVisbilty()) {
                    if (way.equals("incrX")) {
                        ((StickerView) childView).moveRight();
                    }

                    if (way.equals("decX")) {
                        ((StickerView) childView).moveLeft();
                    }

                    if (way.equals("incrY")) {
                        ((StickerView) childView).moveDown();
                    }

                    if (way.equals("decY")) {
                        ((StickerView) childView).moveUp();
                    }
                }
            }

            if (childView instanceof PictureDialogs) {
                PictureDialogs textView = (PictureDialogs) childView;
                if (textView.getBorderVisbilty()) {
                    if (way.equals("incrX")) {
                        ((PictureDialogs) childView).moveRight();
                    }

                    if (way.equals("decX")) {
                        ((PictureDialogs) childView).moveLeft();
                    }

                    if (way.equals("incrY")) {
                        ((PictureDialogs) childView).moveDown();
                    }

                    if (way.equals("decY")) {
                        ((PictureDialogs) childView).moveUp();
                    }
                }

            }

            // Only the selected item, the one the arrows move, sets the guides.
            if (childView != selectedView) {
                continue;
            }
            // Centre of the selected child in canvas pixels. An axis counts as aligned when the
            // centre lies strictly within 1px of the canvas centre. Example: width 1080 gives
            // centre 540, so only an int centre X of 540 fits between 539 and 541; width 1081
            // gives 540.5, which allows 540 or 541.
            float canvasWidth = canvasLayout.getWidth();
            float canvasHeight = canvasLayout.getHeight();
            int childWidth = childView.getWidth();
            int childHeight = childView.getHeight();
            int childPositionX = (int) (childView.getX() + childWidth / 2);
            int childPositionY = (int) (childView.getY() + childHeight / 2);


            float threshold = 1;
            boolean xAxisAligned = childPositionX > (canvasWidth / 2) - threshold && childPositionX < (canvasWidth / 2) + threshold;
            boolean yAxisAligned = childPositionY > (canvasHeight / 2) - threshold && childPositionY < (canvasHeight / 2) + threshold;

            if (xAxisAligned && yAxisAligned) {
                guidelineView.showGuidelines(true, true);
            } else if (xAxisAligned) {
                // Center X only
                guidelineView.showGuidelines(true, false);
            } else if (yAxisAligned) {
                // Center Y only
                guidelineView.showGuidelines(false, true);
            } else {
                // No alignment
                guidelineView.showGuidelines(false, false);
            }


        }
    }

    /**
     * Sets the shadow colour of every bordered text. A shadow progress of 0 would hide it, so the
     * bar is raised to 5 first, and that value reaches the text through onProgressChanged.
     */
    private void applyShadowColor(int newColor) {
        int childCount = stickerCanvas.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = stickerCanvas.getChildAt(i);
            if (childView instanceof PictureDialogs) {
                PictureDialogs textView = (PictureDialogs) childView;
                if (textView.getBorderVisbilty()) {
                    if (shadowSeekBar.getProgress() == 0) {
                        shadowSeekBar.setProgress(5);
                    }
                    textView.setTextShadowColor(newColor);
                    shadowColor = newColor;
                }
            }
        }
    }

    /**
     * Replaces the background with a flat colour. The new bitmap takes sourceBitmap's current size
     * before being fitted to the screen bounds, so the ratio crop carries over. In square mode a
     * screenWidth square is shown, while sourceBitmap keeps the ratio form for a later switch
     * back.
     */
    private void setColorBackground(int color) {
        // The colour is stored as a decimal int string; opaque white, 0xFFFFFFFF, becomes "-1".
        currentImagePath = String.valueOf(color);
        imageSourceType = 2;
        currentTextureName = "";
        progressOverlay.setVisibility(View.GONE);
        lastColor = color;
        rotateButton.setVisibility(View.VISIBLE);
        // Needs an existing sourceBitmap for its size; the asset load at the end of onCreate
        // provides the first one.
        int height = sourceBitmap.getHeight();
        int width = sourceBitmap.getWidth();
        sourceBitmap = BitmapLoader.createColorBitmap(color, width, height);
        sourceBitmap = ImageUtils.resizeBitmap(sourceBitmap, (int) (screenWidth), (int) (maxBitmapHeight),new AppErrorLogger());
        if (!bitmapRotated) {
            // Two nested posts: the first sizes canvasLayout and requests layout, and the second
            // runs after that pass and sizes the inner layers to match.
            canvasLayout.post(new Runnable() {
                public void run() {

                    canvasLayout.getLayoutParams().height = sourceBitmap.getHeight();
                    canvasLayout.getLayoutParams().width = sourceBitmap.getWidth();
                    canvasLayout.postInvalidate();
                    canvasLayout.requestLayout();

                    // Post a runnable to resize the canvas image view, set the bitmap, and set the background color
                    canvasLayout.post(new Runnable() {
                        public void run() {
                            resizeCanvas(sourceBitmap);
                            canvasImage.setImageBitmap(sourceBitmap);
                            // Transparent, so only the image view's bitmap is seen.
                            canvasLayout.setBackgroundColor(0);
                            editorScrollView.post(new Runnable() {
                                public void run() {
                                    int[] scrollViewLocation = new int[2];
                                    editorScrollView.getLocationOnScreen(scrollViewLocation);
                                    scrollAnchorY = scrollViewLocation[1];
                                    scrollStartY = scrollAnchorY;
                                }
                            });
                        }
                    });
                }
            });

        } else {
            // The square uses screenWidth for both sides whatever the source's orientation.
            scaledBitmap = BitmapLoader.createColorBitmap(color, (int) screenWidth, (int) screenWidth);

            canvasLayout.post(new Runnable() {
                public void run() {
                    // Set the height and width of the layout
                    canvasLayout.getLayoutParams().height = scaledBitmap.getHeight();
                    canvasLayout.getLayoutParams().width = scaledBitmap.getWidth();
                    canvasLayout.postInvalidate();
                    canvasLayout.requestLayout();
                    // Post a runnable to resize the canvas and set the scaled bitmap and background color
                    canvasLayout.post(new Runnable() {
                        public void run() {
                            resizeCanvas(scaledBitmap);
                            canvasImage.setImageBitmap(scaledBitmap);
                            canvasLayout.setBackgroundColor(0);
                            editorScrollView.post(new Runnable() {
                                public void run() {
                                    int[] scrollViewLocation = new int[2];
                                    editorScrollView.getLocationOnScreen(scrollViewLocation);
                                    scrollAnchorY = scrollViewLocation[1];
                                    scrollStartY = scrollAnchorY;
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Loads a bundled background from the bytes JniUtils.decryptResourceJNI returns, decoded with
     * subsampling, then cropped to the ratio and fitted to the screen bounds. Square mode is
     * re-entered for the new image if it was on.
     */
    private void loadBackgroundAsset(String name) {
        // Clearing the texture name stops later size-bar changes from reloading a texture over
        // this image.
        currentTextureName = "";
        progressOverlay.setVisibility(View.GONE);
        rotateButton.setVisibility(View.VISIBLE);

        // The first decode reads only the dimensions, no pixels, so inSampleSize can be chosen
        // before the full decode.
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        byte[] imageData = JniUtils.decryptResourceJNI(this,name);
        BitmapFactory.decodeByteArray(imageData, 0, imageData.length, boundsOptions);

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // The smaller of the two screen bounds is the target size given to calculateInSampleSize
        // with the source's width and height.
        float targetSize = screenWidth < maxBitmapHeight ? screenWidth : maxBitmapHeight;
        decodeOptions.inSampleSize = ImageUtils.calculateInSampleSize(boundsOptions.outWidth, boundsOptions.outHeight, (int) targetSize);

        boundsOptions.inJustDecodeBounds = false;
        // decodeOptions is a fresh Options, so it decodes pixels, and inScaled false skips density
        // scaling, keeping the sampled size.
        decodeOptions.inScaled = false;
        sourceBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, decodeOptions);
        // This activity's cropToRatio trims the decoded image to ratioWidth:ratioHeight before it
        // is resized.
        sourceBitmap = cropToRatio(sourceBitmap, ratioWidth, ratioHeight);
        sourceBitmap = ImageUtils.resizeBitmap(sourceBitmap, (int) (screenWidth), (int) (maxBitmapHeight), new AppErrorLogger());

        canvasLayout.post(new Runnable() {
            public void run() {
                canvasLayout.getLayoutParams().height = sourceBitmap.getHeight();
                canvasLayout.getLayoutParams().width = sourceBitmap.getWidth();
                canvasLayout.postInvalidate();
                canvasLayout.requestLayout();
                resizeCanvas(sourceBitmap);
                canvasImage.setImageBitmap(sourceBitmap);
                canvasLayout.setBackgroundColor(0);
                editorScrollView.post(new Runnable() {
                    public void run() {
                        int[] scrollViewLocation = new int[2];
                        editorScrollView.getLocationOnScreen(scrollViewLocation);
                        scrollAnchorY = scrollViewLocation[1];
                        scrollStartY = scrollAnchorY;
                    }
                });
            }
        });

        // Clearing the flag first makes toggleSizeRotation rebuild the square from the new
        // sourceBitmap and set it again. If the new image is square, the toggle does nothing and
        // square mode ends.
        if (bitmapRotated) {
            bitmapRotated = false;
            toggleSizeRotation();
        }
        // pendingAnimation is cleared after this check, whatever its value.
        if (pendingAnimation) {
            canvasImage.startAnimation(fadeInAnimation);
        }
        pendingAnimation = false;
    }

    /**
     * Adds a 200dp square StickerView centred on the canvas, typed "SHAPE", tinted grey, locked,
     * not editable, with its border on. Borders already on are left as they are.
     */
    private void addShapeItem(String name) {

        ComponentInfo item = new ComponentInfo();
        // Positions are the top-left corner: canvas centre less half the 200dp size. Example at
        // density 3: 100dp is 300px, so a 1080px-wide canvas gives posX 540 − 300 = 240.
        item.setPosX(canvasLayout.getWidth() / 2 - dpToPx(this, 100));
        item.setPosY(canvasLayout.getHeight() / 2 - dpToPx(this, 100));
        item.setWidth(dpToPx(this, 200));
        item.setHeight(dpToPx(this, 200));
        item.setRotation(0);
        item.setResId(name);
        item.setYRotation(0);
        item.setStcOpacity(100);
        item.setType("SHAPE");
        item.setColorType("white");
        item.setIsUnlocked(1);
        item.setEditable("NotEdit");
        item.setScaleXy(0);
        StickerView sticker = new StickerView(this);
        sticker.setMainSize(canvasLayout.getWidth(), canvasLayout.getHeight());
        sticker.setComponentInfo(item);
        sticker.setColor(Color.GRAY);
        stickerCanvas.addView(sticker);
        sticker.setStickerListener(this);
        sticker.setLocked(true);
        sticker.setBorderVisibility(true);

    }

    /**
     * Adds a 200dp sticker centred as addShapeItem does, but typed "STICKER", editable, and with
     * its colour type from the second argument. The sticker browser is hidden afterwards.
     */
    private void addStickerItem(String stickerName, String stickerPath) {

        ComponentInfo item = new ComponentInfo();
        item.setPosX(canvasLayout.getWidth() / 2 - dpToPx(this, 100));
        item.setPosY(canvasLayout.getHeight() / 2 - dpToPx(this, 100));
        item.setWidth(dpToPx(this, 200));
        item.setHeight(dpToPx(this, 200));
        item.setRotation(0);
        item.setResId(stickerName);
        item.setYRotation(0);
        item.setStcOpacity(100);
        item.setType("STICKER");
        item.setColorType(stickerPath);
        item.setIsUnlocked(1);
        item.setEditable("Edit");
        item.setScaleXy(0);
        StickerView sticker = new StickerView(this);
        sticker.setMainSize(canvasLayout.getWidth(), canvasLayout.getHeight());
        sticker.setComponentInfo(item);
        stickerCanvas.addView(sticker);
        sticker.setStickerListener(this);
        sticker.setBorderVisibility(true);
        overlayPanel.setVisibility(View.INVISIBLE);

    }

    /**
     * Opens TextActivity for a new text with default values. Since editingText is false, the
     * result adds a text item. X and Y centre a 200dp box on stickerCanvas, as for stickers.
     */
    private void openTextEditor() {
        Intent textEditIntent = new Intent(this, TextActivity.class);
        Bundle bundle = new Bundle();
        bundle.putFloat("X", stickerCanvas.getWidth() / 2 - dpToPx(this, 100));
        bundle.putFloat("Y", stickerCanvas.getHeight() / 2 - dpToPx(this, 100));
        bundle.putInt("wi", dpToPx(this, 200));
        bundle.putInt("he", dpToPx(this, 200));
        bundle.putString("text", getResources().getString(Strings.default_text));
        bundle.putString("fontName", "");
        bundle.putInt("tColor", -1);
        bundle.putInt("tAlpha", 100);
        bundle.putInt("shadowColor", Color.BLACK);
        bundle.putInt("shadowProg", 0);
        bundle.putString("bgDrawable", "0");
        bundle.putInt("bgColor", 0);
        bundle.putInt("bgAlpha", 255);
        bundle.putFloat("rotation", 0);
        bundle.putString("gravity", textGravity);
        textEditIntent.putExtras(bundle);
        startActivityForResult(textEditIntent, TEXT_PICKER_REQUEST);
    }

    /**
     * Draws the named texture at sourceBitmap's current size, using the size bar's setting. The
     * progress overlay stays up until the posted layout runs. An empty name does nothing, so the
     * size bar does nothing when no texture is chosen.
     */
    private void loadTextureBackground(String textureName) {

        if (!textureName.equals("")) {
            progressOverlay.setVisibility(View.VISIBLE);
            currentTextureName = textureName;
            // The current sourceBitmap size keeps the ratio crop already in place.
            sourceBitmap = BitmapLoader.createTextureBitmap(CreateFrameActivity.this, textureName, sourceBitmap.getWidth(), sourceBitmap.getHeight(), sizeSeekBar);
            canvasLayout.post(new Runnable() {
                public void run() {

                    canvasLayout.getLayoutParams().height = sourceBitmap.getHeight();
                    canvasLayout.getLayoutParams().width = sourceBitmap.getWidth();
                    canvasLayout.postInvalidate();
                    canvasLayout.requestLayout();
                    resizeCanvas(sourceBitmap);
                    canvasImage.setImageBitmap(sourceBitmap);
                    canvasLayout.setBackgroundColor(0);
                    progressOverlay.setVisibility(View.GONE);
                }
            });

            // Same square rebuild as in loadBackgroundAsset, so square mode survives a new texture
            // or size change.
            if (bitmapRotated) {
                bitmapRotated = false;
                toggleSizeRotation();
            }
            if (pendingAnimation) {
                canvasImage.startAnimation(fadeInAnimation);
            }
            pendingAnimation = false;
        }
    }

    /**
     * Writes sourceBitmap as a PNG named from the current time in milliseconds into app-specific
     * storage under "Background", and returns its path, or null on any exception. For a picked
     * image, the template then points at this copy instead of the Uri path. It is called from
     * saveFrame's worker thread.
     */
    private String saveBackgroundCopy() {
        try {
            // Generate a unique filename
            String originalFileName = "Photo_" + System.currentTimeMillis();
            String fileName = originalFileName + ".png";
            return MediaHelper.saveImageInAppSpecificStorage(CreateFrameActivity.this, sourceBitmap, fileName, "Background", new AppErrorLogger());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Clears borders so they are not drawn, captures canvasLayout, then saves on a worker thread
     * behind a progress dialog that can't be cancelled. The dialog's dismiss listener reports the
     * result.
     */
    private void saveFrame() {
        clearSelectionBorders();

        // Captured here, before the thread starts, because drawing views belongs on the UI thread.
        Bitmap frameBitmap = captureLayoutBitmap(canvasLayout);
        final ProgressDialog progress = ProgressDialog.show(
                this,
                "",
                DeviceUtils.createTypefaceSpannedText(this, typeface, Strings.saving_message),
                true);
        progress.setCancelable(false);
        // Set once the template and its items are stored.
        final boolean[] saved = {false};

        // Steps in order: thumbnail, template row, one row per child, preference flag, then
        // dismiss. A null thumbnail path skips every database write, and saved stays false.
        new Thread(new Runnable() {
            public void run() {
                StoryMakerDatabase database = null;

                try {
                    // The thumbnail is the snapshot scaled by BitmapLoader.scaleBitmap with 200
                    // and 200.
                    Bitmap thumbBitmap = BitmapLoader.scaleBitmap(frameBitmap, 200, 200);
                    String thumbPath = saveThumbnail(thumbBitmap);

                    if (thumbPath != null) {
                        TemplateInfo templateData = new TemplateInfo();
                        templateData.setFrameUri("");
                        templateData.setThumbUri(thumbPath);
                        templateData.setType("USER");
                        // isSquare records whether the square form was on screen when saved.
                        if (bitmapRotated) {
                            templateData.setIsSquare(1);
                        } else {
                            templateData.setIsSquare(0);
                        }
                        templateData.setWidth(canvasLayout.getWidth());
                        templateData.setHeight(canvasLayout.getHeight());
                        // The size seek bar's progress is stored as the texture size.
                        templateData.setTextureProgress(sizeSeekBar.getProgress());
                        // currentImagePath is the default address. For a picked image it is
                        // replaced by the copy's path, which is null if that copy failed.
                        templateData.setResAddress(currentImagePath);

                        if (imageSourceType == 1) {
                            String copyPath = saveBackgroundCopy();
                            templateData.setResAddress(copyPath);
                            templateData.setBgType("USER_IMAGE");
                            Log.i("testing", "Copy Path : " + copyPath);
                        }

                        if (imageSourceType == 2) {
                            templateData.setBgType("COLOR");
                        }
                        if (imageSourceType == 3) {
                            templateData.setBgType("TEXTURE");
                        }
                        if (imageSourceType == 4) {
                            templateData.setBgType("BG_IMAGE");
                        }
                        templateData.setFieldOne(0);
                        templateData.setFieldTwo(0);
                        templateData.setFieldThree("");
                        templateData.setFieldFour("");

                        database = StoryMakerDatabase.getInstance(getApplicationContext());
                        // The returned id links every item row to this template; saved turns true
                        // only if it isn't -1.
                        long recordId = database.insertTemplate(templateData, null);

                        // Save components from canvas
                        saveCanvasItems(recordId, database);
                        // Tells My Work to reload its templates, as the picture editor does.
                        sharedPrefs.edit().putBoolean("isChangedTemp", true).commit();
                        saved[0] = recordId != -1;
                    }

                } catch (Exception ex) {
                    Log.i("testing", "Exception " + ex.getMessage());
                    ex.printStackTrace();

                } finally {
                    // The database is closed even when a write throws.
                    if (database != null) {
                        database.close();
                    }
                }

                // Dismissing fires the listener below. Dialog.dismiss can be called from any
                // thread, which is why this works from the worker.
                progress.dismiss();
            }

        }).start();

        // The "saved" dialog appears when the progress dialog is dismissed after a save that
        // stored the template; a failed save shows a short error instead. The worker thread
        // dismisses it after the save attempt.
        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                          @Override
                                          public void onDismiss(DialogInterface dialogInterface) {
                                              if (!saved[0]) {
                                                  Toast.makeText(CreateFrameActivity.this, Strings.report_title, Toast.LENGTH_SHORT).show();
                                                  return;
                                              }
                                              AlertDialog alertDialog = new AlertDialog.Builder(CreateFrameActivity.this, android.R.style.Theme_DeviceDefault_Dialog)
                                                      .setTitle(DeviceUtils.createTypefaceSpannedText(CreateFrameActivity.this, typeface, Strings.saved_title))
                                                      .setIcon(DrawableIds.dialog_icon)
                                                      .setMessage(DeviceUtils.createTypefaceSpannedText(CreateFrameActivity.this, typeface, Strings.saved_message))
                                                      .setNegativeButton(DeviceUtils.createTypefaceSpannedText(CreateFrameActivity.this, typeface, Strings.ok_button), new DialogInterface.OnClickListener() {
                                                          public void onClick(DialogInterface dialog, int id) {
                                                          }
                                                      })
                                                      .create();

                                              // Set before show so the dialog opens with
                                              // DialogAnimation.
                                              alertDialog.getWindow().getAttributes().windowAnimations = Styles.DialogAnimation;
                                              alertDialog.show();
                                          }
                                      }
        );

    }

    /**
     * Opens TextActivity on the selected text, the item last touched. editingText tells
     * onActivityResult to update that text in place rather than add a new text.
     */
    private void editLastTextItem() {
        try {
            editingText = true;
            // Casting fails if selectedView is a sticker, and a null selectedView fails on
            // getTextInfo. The catch then clears editingText and closes all panels, so no result
            // is left waiting.
            PictureDialogs editTextView = ((PictureDialogs) selectedView);
            TextInfo textDetails = editTextView.getTextInfo();
            Intent textEditor = new Intent(this, TextActivity.class);
            Bundle textBundle = new Bundle();
            // Every TextInfo field is sent so TextActivity opens on the text as it is;
            // onActivityResult reads the same keys back.
            textBundle.putFloat("X", textDetails.getPosX());
            textBundle.putFloat("Y", textDetails.getPosY());
            textBundle.putInt("wi", textDetails.getWidth());
            textBundle.putInt("he", textDetails.getHeight());
            textBundle.putString("text", textDetails.getText());
            textBundle.putString("fontName", textDetails.getFontName());
            textBundle.putInt("tColor", textDetails.getTextColor());
            textBundle.putInt("tAlpha", textDetails.getTextAlpha());
            textBundle.putInt("shadowColor", textDetails.getShadowColor());
            textBundle.putInt("shadowProg", textDetails.getShadowProg());
            textBundle.putString("bgDrawable", textDetails.getBgDrawable());
            textBundle.putInt("bgColor", textDetails.getBgColor());
            textBundle.putInt("bgAlpha", textDetails.getBgAlpha());
            textBundle.putFloat("rotation", textDetails.getRotation());
            textBundle.putString("gravity", textDetails.getGravity());
            textEditor.putExtras(textBundle);
            startActivityForResult(textEditor, TEXT_PICKER_REQUEST);
        } catch (Exception ex) {
            ex.printStackTrace();
            editingText = false;
            hideAllPanels();
        }
    }

    /**
     * Turns the options toggle off and hides both the background and shape sub-panels.
     * optionsLayout itself stays visible, so showOptionsPanel can fill it again.
     */
    private void hideOptionsPanel() {
        textToggleButton.setBackgroundResource(DrawableIds.toggle_off);
        optionsLayout.startAnimation(slideOutAnimation);
        if (currentTab.equals("Bg")) {
            shapePanel.setVisibility(View.GONE);
            bgOptionsLayout.setVisibility(View.GONE);

        } else {
            bgOptionsLayout.setVisibility(View.GONE);
            shapePanel.setVisibility(View.GONE);
        }

    }

    /**
     * Hides the sticker edit controls, then posts stickerScrollView so the lift is measured
     * against the shorter panel once it is laid out.
     */
    private void hideShapePanel() {
        shapeToggleButton.setBackgroundResource(DrawableIds.toggle_off);
        stickerPickerLayout.startAnimation(slideOutAnimation);
        shapeOptionsLayout.setVisibility(View.GONE);
        stickerPickerLayout.requestLayout();
        stickerPickerLayout.postInvalidate();
        stickerPickerLayout.post(new Runnable() {
            @Override
            public void run() {
                stickerScrollView(selectedView);
            }
        });

    }

    /**
     * Text counterpart of hideShapePanel: hides textPanel and posts stickerScrollView for the
     * shorter text panel.
     */
    private void hideTextPanel() {
        stickerToggleButton.setBackgroundResource(DrawableIds.toggle_off);
        textPickerLayout.startAnimation(slideOutAnimation);
        textPanel.setVisibility(View.GONE);
        textPickerLayout.requestLayout();
        textPickerLayout.postInvalidate();
        textPickerLayout.post(new Runnable() {
            @Override
            public void run() {
                stickerScrollView(selectedView);
            }
        });
    }

    /**
     * Binds the pager to the tab strip and opens page 0. The page listener is empty, so a tab
     * change only moves the pager.
     */
    private void setupTabs() {
        tabStrip = findViewById(Ids.tab_strip);
        viewPager = findViewById(Ids.view_pager);
        tabAdapter = new TabPagerAdapter(this, getFragmentManager());
        viewPager.setAdapter(tabAdapter);

        tabStrip.setViewPager(viewPager);

        viewPager.setCurrentItem(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Finds and wires most edit-panel views. Each seek bar gets this activity as listener before
     * its initial progress is set, so those setProgress calls run onProgressChanged, which changes
     * nothing because stickerCanvas has no children yet. Ends by attaching the layers fragment to
     * the container, menu button and canvas.
     */
    private void bindViews() {
        fragmentContainer = (FrameLayout) findViewById(Ids.fragment_container);
        menuButton = (Button) findViewById(Ids.menu_button);
        menuButton.setOnClickListener(this);
        backgroundLayout = findViewById(Ids.background_layout);
        stickerCanvas = findViewById(Ids.sticker_canvas);
        textFontLayout = findViewById(Ids.text_bg_layout);
        shapeOptionsLayout = findViewById(Ids.shape_options);
        canvasContainer = findViewById(Ids.canvas_container);
        opacitySeekBar = findViewById(Ids.seek_opacity);
        bgAlphaSeekBar = findViewById(Ids.seek_bg_alpha);
        shadowSeekBar = findViewById(Ids.seek_shadow);
        hueSeekBar = findViewById(Ids.seek_hue);
        opacitySeekBar.setOnSeekBarChangeListener(this);
        bgAlphaSeekBar.setOnSeekBarChangeListener(this);
        shadowSeekBar.setOnSeekBarChangeListener(this);
        hueSeekBar.setOnSeekBarChangeListener(this);
        duplicateTextButton = (LinearLayout) findViewById(Ids.btn_dup_text);
        duplicateStickerButton = (LinearLayout) findViewById(Ids.btn_dup_sticker);
        editTextButton = (LinearLayout) findViewById(Ids.btn_edit_text);
        duplicateTextButton.setOnClickListener(this);
        duplicateStickerButton.setOnClickListener(this);
        editTextButton.setOnClickListener(this);
        shapeToggleButton = findViewById(Ids.shape_button);
        stickerToggleButton = findViewById(Ids.sticker_button);
        textToggleButton = findViewById(Ids.text_button);
        scrollDownButton = findViewById(Ids.scroll_down_button);
        scrollDownButton.setOnClickListener(this);
        // Hue 1 is the value applyTextColor and applyPickedColor also set before tinting a
        // sticker.
        hueSeekBar.setProgress(1);
        shadowSeekBar.setProgress(0);
        bgAlphaSeekBar.setProgress(0);
        textPanel = findViewById(Ids.text_panel);
        textPickerLayout = (RelativeLayout) findViewById(Ids.text_picker_layout);
        stickerPickerLayout = (RelativeLayout) findViewById(Ids.sticker_picker_layout);
        optionsLayout = (RelativeLayout) findViewById(Ids.options_layout);
        textAlphaSeekBar = (SeekBar) findViewById(Ids.seek_text_alpha);
        textAlphaSeekBar.setOnSeekBarChangeListener(this);
        textColorPicker = (LineColorPicker) findViewById(Ids.line_text_color);
        stickerColorPicker = (LineColorPicker) findViewById(Ids.line_sticker_color);
        shadowColorPicker = (LineColorPicker) findViewById(Ids.line_shadow_color);
        bgColorPicker = (LineColorPicker) findViewById(Ids.line_text_bg_color);
        // Empty click listeners make these panels consume taps, so a tap on them ends there
        // instead of passing to a view underneath.
        textPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consume the event
            }
        });
        shapeOptionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consume the event
            }
        });

        // Category Panels
        categoryPanelOne = findViewById(Ids.category_panel_one);
        categoryPanelTwo = findViewById(Ids.category_panel_two);
        categoryPanelThree = findViewById(Ids.category_panel_three);
        categoryPanelFour = findViewById(Ids.category_panel_four);
        categoryPanelFive = findViewById(Ids.category_panel_five);

        //text layout panels

        categoryViews[0] = (RelativeLayout) findViewById(Ids.category_tab_five);
        categoryViews[1] = (RelativeLayout) findViewById(Ids.category_tab_one);
        categoryViews[2] = (RelativeLayout) findViewById(Ids.category_tab_two);
        categoryViews[3] = (RelativeLayout) findViewById(Ids.category_tab_three);
        categoryViews[4] = (RelativeLayout) findViewById(Ids.category_tab_four);
        // Matches categoryViews[0], the fifth tab, so the first highlight agrees with the array.
        highlightCategory(Ids.category_tab_five);

        fontAdapter = new FontChooserAdapter(this, getResources().getStringArray(ArrayResources.font_names));
        GridView fontGrid = findViewById(Ids.font_grid);
        fontGrid.setAdapter(fontAdapter);
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The font is applied to bordered texts before the grid marks the cell as
                // selected.
                String selectedFont = (String) fontAdapter.getItem(position);
                setTextFont(selectedFont);
                fontAdapter.setSelectedIndex(position);
            }
        });

        textStyleAdapter = new DrawableAdapter2(this, textStyleNames);
        RecyclerView drawableRecycler = (RecyclerView) findViewById(Ids.text_bg_recycler);
        drawableRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        drawableRecycler.setHasFixedSize(true);
        drawableRecycler.setAdapter(textStyleAdapter);
        drawableRecycler.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View currentView, int clickedPosition) {
                setTextBgDrawable(textStyleNames[clickedPosition]);
            }
        }));

        bgTabButton = (RelativeLayout) findViewById(Ids.bg_tab_button);
        shapeTabButton = (RelativeLayout) findViewById(Ids.shape_tab_button);
        bgTabContent = (LinearLayout) findViewById(Ids.bg_tab_content);
        shapeTabContent = (LinearLayout) findViewById(Ids.shape_tab_content);
        bgTabButton.setOnClickListener(this);
        shapeTabButton.setOnClickListener(this);

        layersFragment = new LayersFragment();
        layersFragment.attach(fragmentContainer, menuButton, stickerCanvas);
        showToolbarFragment(layersFragment);
    }

    /**
     * The map passed in is not read; permission is checked again through PermissionHelper. If
     * granted, the gallery opens; if not, the explanation dialog is shown with
     * imagePermissionLauncher.
     */
    private void onImagePermissionResult(Map<String, Boolean> isGranted) {
        // Check if the required permissions are granted
        if (PermissionHelper.isGranted(CreateFrameActivity.this, PermissionHelper.PermissionType.IMAGE)) {
            // Permission is granted
            ImageUtils.selectImageFromGallery(this, getResources().getString(Strings.select_image),new AppErrorLogger());
        } else {
            PermissionHelper.showPermissionDialog(CreateFrameActivity.this, getApplication().getString(Strings.permission_message), permissionRequested, PermissionHelper.PermissionType.IMAGE, imagePermissionLauncher);
            permissionRequested = true;
        }

    }

    /**
     * Camera counterpart of onImagePermissionResult: opens the camera if permission holds,
     * otherwise shows the explanation dialog with cameraPermissionLauncher.
     */
    private void onCameraPermissionResult(Map<String, Boolean> isGranted) {
        // Check if the required permissions are granted
        if (PermissionHelper.isGranted(CreateFrameActivity.this, PermissionHelper.PermissionType.CAMERA)) {
            // Permission is granted
            openCamera();

        } else {
            PermissionHelper.showPermissionDialog(CreateFrameActivity.this, getApplication().getString(Strings.permission_message), permissionRequested, PermissionHelper.PermissionType.CAMERA, cameraPermissionLauncher);
            permissionRequested = true;
        }

    }

    /**
     * Gives the container, sticker layer, guide view and image view exactly the bitmap's size, so
     * item positions, guides and the snapshot share the bitmap's pixel space.
     */
    private void resizeCanvas(Bitmap bitmap) {
        canvasContainer.getLayoutParams().height = bitmap.getHeight();
        canvasContainer.getLayoutParams().width = bitmap.getWidth();
        canvasContainer.postInvalidate();
        canvasContainer.requestLayout();

        stickerCanvas.getLayoutParams().height = bitmap.getHeight();
        stickerCanvas.getLayoutParams().width = bitmap.getWidth();
        stickerCanvas.postInvalidate();
        stickerCanvas.requestLayout();

        guidelineView.getLayoutParams().height = bitmap.getHeight();
        guidelineView.getLayoutParams().width = bitmap.getWidth();
        guidelineView.postInvalidate();
        guidelineView.requestLayout();

        canvasImage.getLayoutParams().height = bitmap.getHeight();
        canvasImage.getLayoutParams().width = bitmap.getWidth();
        canvasImage.postInvalidate();
        canvasImage.requestLayout();

    }

    /**
     * Puts editorScrollView back at scrollStartY less 50dp and resets it to a centred wrap-content
     * view, undoing the moves and height changes stickerScrollView makes. Y is set again in a post
     * so the position holds after the new params are applied.
     */
    private void realignScrollView() {
        int[] scrollViewLocation = new int[2];
        editorScrollView.getLocationOnScreen(scrollViewLocation);
        float screenY = scrollViewLocation[1];
        float origin = DeviceUtils.dpToPx(this, 50);
        // Compares the current screen Y with 50dp in pixels; if they match, Y is left alone in
        // both places.
        if (screenY != origin) {
            editorScrollView.setY(scrollStartY - DeviceUtils.dpToPx(CreateFrameActivity.this, 50));
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        editorScrollView.setLayoutParams(params);
        editorScrollView.postInvalidate();
        editorScrollView.requestLayout();
        editorScrollView.post(new Runnable() {
            public void run() {
                if (screenY != origin) {
                    editorScrollView.setY(scrollStartY - DeviceUtils.dpToPx(CreateFrameActivity.this, 50));
                }
            }
        });
    }

    /**
     * PNG under "Thumbnail" with a "raw1-" prefix and the current time. A null return makes
     * saveFrame skip every database write.
     */
    private String saveThumbnail(Bitmap thumbBitmap) {
        String customFileName = "raw1-" + System.currentTimeMillis() + ".png";
        try {
            return MediaHelper.saveImageInAppSpecificStorage(CreateFrameActivity.this, thumbBitmap, customFileName, "Thumbnail", new AppErrorLogger());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes each child with its index as the order, 0 being the bottom-most in the layout's
     * drawing order. Texts go to insertText typed "TEXT"; any other child is cast to StickerView
     * by saveStickerItem.
     */
    private void saveCanvasItems(long templateId, StoryMakerDatabase db) {
        int totalViews = stickerCanvas.getChildCount();
        for (int i = 0; i < totalViews; i++) {
            View childView = stickerCanvas.getChildAt(i);
            if (childView instanceof PictureDialogs) {
                PictureDialogs draggableView = (PictureDialogs) childView;
                TextInfo info = draggableView.getTextInfo();
                info.setTemplateId((int) templateId);
                info.setOrder(i);
                info.setType("TEXT");
                db.insertText(info, null);
            } else {
                saveStickerItem(templateId, i, db);
            }
        }
    }

    /**
     * Sets the gravity code "L", "R" or "C" on every bordered text; new texts still start with
     * textGravity.
     */
    private void setTextAlignment(String alignment) {
        int childCount = stickerCanvas.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = stickerCanvas.getChildAt(i);
            if (childView instanceof PictureDialogs) {
                PictureDialogs textView = (PictureDialogs) childView;
                if (textView.getBorderVisbilty()) {
                    textView.setTextGravity(alignment);
                }
            }
        }
    }

    /**
     * Resets the editor: both edit toggles and the options toggle on, their contents visible,
     * scroll view realigned, each open panel slid out, and all borders cleared. Taps on the canvas
     * call it, as do several tools before they open.
     */
    private void hideAllPanels() {
        shapeOptionsLayout.setVisibility(View.VISIBLE);
        shapeToggleButton.setBackgroundResource(DrawableIds.toggle_on);
        stickerToggleButton.setBackgroundResource(DrawableIds.toggle_on);
        textToggleButton.setBackgroundResource(DrawableIds.toggle_on);
        textPanel.setVisibility(View.VISIBLE);
        realignScrollView();
        if (textPickerLayout.getVisibility() == View.VISIBLE) {
            textPickerLayout.startAnimation(slideOutAnimation);
            textPickerLayout.setVisibility(View.GONE);
        }

        if (optionsLayout.getVisibility() == View.VISIBLE) {
            optionsLayout.startAnimation(slideOutAnimation);
            optionsLayout.setVisibility(View.GONE);
        }

        if (stickerPickerLayout.getVisibility() == View.VISIBLE) {
            stickerPickerLayout.startAnimation(slideOutAnimation);
            stickerPickerLayout.setVisibility(View.GONE);
        }

        if (bgOptionsLayout.getVisibility() == View.VISIBLE) {
            bgOptionsLayout.startAnimation(slideOutAnimation);
            bgOptionsLayout.setVisibility(View.GONE);
        }

        if (shapePanel.getVisibility() == View.VISIBLE) {
            shapePanel.startAnimation(slideOutAnimation);
            shapePanel.setVisibility(View.GONE);
        }

        clearSelectionBorders();

    }

    /**
     * Gives every bordered text a drawable background, raising alpha from 0 to 127 as applyBgColor
     * does. lastBgColor becomes 0 because a drawable replaces the flat colour.
     */
    private void setTextBgDrawable(String drawableName) {
        int totalViews = stickerCanvas.getChildCount();
        for (int i = 0; i < totalViews; i++) {
            View childView = stickerCanvas.getChildAt(i);
            if (childView instanceof PictureDialogs) {
                PictureDialogs textView = (PictureDialogs) childView;
                if (textView.getBorderVisbilty()) {
                    if (bgAlphaSeekBar.getProgress() == 0) {
                        bgAlphaSeekBar.setProgress(127);
                    }
                    textView.setBgDrawable(drawableName);
                    textView.setBgAlpha(bgAlphaSeekBar.getProgress());
                    lastBgColor = 0;
                    ((PictureDialogs) stickerCanvas.getChildAt(i)).getTextInfo().setBgDrawable(drawableName);
                    bgDrawableName = textView.getBgDrawable();
                    bgAlphaValue = bgAlphaSeekBar.getProgress();
                }

            }
        }
    }

    /**
     * Records the font and applies it to every bordered text.
     */
    private void setTextFont(String fontName) {
        textFontName = fontName;
        int totalViews = stickerCanvas.getChildCount();
        for (int i = 0; i < totalViews; i++) {
            View childView = stickerCanvas.getChildAt(i);

            if (childView instanceof PictureDialogs) {
                PictureDialogs textView = ((PictureDialogs) childView);
                if (textView.getBorderVisbilty()) {
                    textView.setTextFont(fontName);
                }
            }
        }
    }

    /**
     * The negative button finishes the activity without saving; the positive one only closes the
     * dialog.
     */
    private void confirmExit() {
        AlertDialog alertDialog = new AlertDialog.Builder(CreateFrameActivity.this, android.R.style.Theme_DeviceDefault_Dialog)
                .setTitle(DeviceUtils.createTypefaceSpannedText(CreateFrameActivity.this, typeface, Strings.exit_title))
                .setIcon(DrawableIds.dialog_icon)
                .setMessage(DeviceUtils.createTypefaceSpannedText(CreateFrameActivity.this, typeface, Strings.exit_message))
                .setNegativeButton(DeviceUtils.createTypefaceSpannedText(CreateFrameActivity.this, typeface, Strings.exit_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CreateFrameActivity.this.finish();
                    }
                })
                .setPositiveButton(DeviceUtils.createTypefaceSpannedText(CreateFrameActivity.this, typeface, Strings.cancel_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create();

        alertDialog.getWindow().getAttributes().windowAnimations = Styles.DialogAnimation;
        alertDialog.show();

    }

    /**
     * Turns the options toggle on, shows the sub-panel that currentTab names, and slides
     * optionsLayout in.
     */
    private void showOptionsPanel() {
        textToggleButton.setBackgroundResource(DrawableIds.toggle_on);
        if (currentTab.equals("Bg")) {
            shapePanel.setVisibility(View.GONE);
            bgOptionsLayout.setVisibility(View.VISIBLE);

        } else {
            bgOptionsLayout.setVisibility(View.GONE);
            shapePanel.setVisibility(View.VISIBLE);

        }

        optionsLayout.startAnimation(slideInAnimation);
    }

    /**
     * Replaces whatever fragment_container holds, under the tag "fragment".
     */
    private void showToolbarFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(Ids.fragment_container, fragment, "fragment").commit();
    }

    /**
     * Shows the sticker edit controls and posts stickerScrollView so the lift is measured against
     * the taller panel.
     */
    private void showShapePanel() {
        shapeToggleButton.setBackgroundResource(DrawableIds.toggle_on);
        shapeOptionsLayout.setVisibility(View.VISIBLE);
        stickerPickerLayout.startAnimation(slideInAnimation);
        stickerPickerLayout.requestLayout();
        stickerPickerLayout.postInvalidate();
        stickerPickerLayout.post(new Runnable() {
            @Override
            public void run() {
                stickerScrollView(selectedView);
            }
        });

    }

    /**
     * Text counterpart of showShapePanel, showing textPanel and posting the same scroll check.
     */
    private void showTextPanel() {
        stickerToggleButton.setBackgroundResource(DrawableIds.toggle_on);
        textPanel.setVisibility(View.VISIBLE);
        textPickerLayout.startAnimation(slideInAnimation);
        textPickerLayout.requestLayout();
        textPickerLayout.postInvalidate();
        textPickerLayout.post(new Runnable() {
            @Override
            public void run() {
                stickerScrollView(selectedView);
            }
        });
    }

    /**
     * Crops the bitmap to the aspect ratio aspectX:aspectY by trimming one axis equally on both
     * sides. finalWidth is the target width for the full height and finalHeight is the target
     * height for the full width. At most one of the two crops can apply, and an exact ratio
     * returns the input bitmap unchanged.
     */
    public Bitmap cropToRatio(Bitmap original, int aspectX, int aspectY) {
        float originalWidth = original.getWidth();
        float originalHeight = original.getHeight();
        float finalHeight = scaledHeight(aspectX, aspectY, originalWidth, originalHeight);
        float finalWidth = scaledWidth(aspectX, aspectY, originalWidth, originalHeight);
        Bitmap result = original;
        // The image is too wide for the ratio, so columns are trimmed from both sides. At 3:4 a
        // 1200x800 image gives finalWidth 3*800/4 = 600, an offset of 300, and a 600x800 result.
        if (finalWidth < originalWidth) {
            int offset = (int) ((originalWidth - finalWidth) / 2);
            result = Bitmap.createBitmap(original, offset, 0, (int) finalWidth, (int) originalHeight);
        }
        // The image is too tall for the ratio, so rows are trimmed from the top and bottom. At 3:4
        // a 600x1200 image gives finalHeight 4*600/3 = 800, an offset of 200, and a 600x800 result.
        if (finalHeight < originalHeight) {
            int offset = (int) ((originalHeight - finalHeight) / 2);
            result = Bitmap.createBitmap(original, 0, offset, (int) originalWidth, (int) finalHeight);
        }

        if (finalWidth == originalWidth && finalHeight == originalHeight) {
            result = original;
        }
        return result;
    }

    /**
     * Index of the first bordered child in drawing order. It returns 0 both for an empty canvas
     * and when nothing is bordered; applyPickedColor checks the child's type before using it.
     */
    public int findSelectedIndex() {
        int selectedIndex = 0;
        if (stickerCanvas.getChildCount() > 0) {
            int totalViews = stickerCanvas.getChildCount();
            for (int i = 0; i < totalViews; i++) {
                View selectedView = stickerCanvas.getChildAt(i);
                if (selectedView instanceof StickerView) {
                    boolean borderVisible = ((StickerView) selectedView).getBorderVisbilty();
                    if (borderVisible) {
                        selectedIndex = i;
                        break;
                    }
                } else if (selectedView instanceof PictureDialogs) {
                    PictureDialogs textView = ((PictureDialogs) selectedView);
                    boolean borderVisible = (textView.getBorderVisbilty());
                    if (borderVisible) {
                        selectedIndex = i;
                        break;
                    }

                }

            }

        }
        return selectedIndex;
    }

    /**
     * Takes a sticker name and colour scheme, clears borders and panels, then adds the sticker
     * with its border on. PREMIUM_REQUEST also calls it with the stored locked item; isReplace is
     * not read.
     */
    @Override
    public void onItemChanged(String oldPath, String newPath, boolean isReplace) {
        clearSelectionBorders();
        overlayPanel.setVisibility(View.GONE);
        optionsLayout.setVisibility(View.GONE);
        pendingStickerName = oldPath;
        addSelectedSticker(newPath);
    }

    /**
     * Loads a camera or gallery image: decoded at scale 1.0, cropped to the ratio, fitted to the
     * screen bounds. Square mode is turned off and the rotate button hidden for picked images.
     */
    @Override
    public void onImageUriPicked(Uri imageUri) {
        sourceBitmap = ImageUtils.decodeUriByPercentage(this, imageUri, 1.0f,new AppErrorLogger());
        sourceBitmap = cropToRatio(sourceBitmap, ratioWidth, ratioHeight);
        sourceBitmap = ImageUtils.resizeBitmap(sourceBitmap, (int) (screenWidth), (int) (maxBitmapHeight),new AppErrorLogger());
        rotateButton.setVisibility(View.GONE);
        canvasLayout.post(new Runnable() {
            public void run() {
                canvasLayout.getLayoutParams().height = sourceBitmap.getHeight();
                canvasLayout.getLayoutParams().width = sourceBitmap.getWidth();
                canvasLayout.setBackgroundColor(0);
                canvasLayout.postInvalidate();
                canvasLayout.requestLayout();
                canvasLayout.post(new Runnable() {
                    public void run() {

                        resizeCanvas(sourceBitmap);
                        canvasImage.setImageBitmap(sourceBitmap);
                        canvasLayout.setBackgroundColor(0);
                    }
                });
            }
        });

        // The Uri path is recorded, but saveFrame stores the path of a saved copy for this kind.
        currentImagePath = imageUri.getPath();
        imageSourceType = 1;
        currentTextureName = "";
        bitmapRotated = false;
    }

    /**
     * Applies a colour returned by the picker. way selects the target: "txtShadow", "txtBg",
     * "txtColor" or "stkr". position is the index from findSelectedIndex taken before the picker
     * opened. Its border is turned back on, because borders were cleared for the screenshot, and
     * the colour goes to it.
     */
    public void applyPickedColor(int colorPicked, String way, int position) {
        // A colour of 0, which is transparent, is handled as a cancel: the panels close and
        // nothing is recoloured.
        if (colorPicked != 0) {
            if (way.equals("txtShadow")) {
                View pickedView = stickerCanvas.getChildAt(position);
                if (pickedView instanceof PictureDialogs) {
                    // Each branch checks the type of the child at position, restores its border
                    // and applies the colour to it.
                    PictureDialogs selectedTextView = ((PictureDialogs) stickerCanvas.getChildAt(position));
                    selectedTextView.setBorderVisibility(true);
                    if (shadowSeekBar.getProgress() == 0) {
                        shadowSeekBar.setProgress(5);
                    }
                    shadowColor = colorPicked;
                    selectedTextView.setTextShadowColor(colorPicked);
                }

            } else if (way.equals("txtBg")) {
                View pickedView = stickerCanvas.getChildAt(position);
                if (pickedView instanceof PictureDialogs) {
                    PictureDialogs selectedTextView = ((PictureDialogs) stickerCanvas.getChildAt(position));
                    selectedTextView.setBorderVisibility(true);
                    if (bgAlphaSeekBar.getProgress() == 0) {
                        bgAlphaSeekBar.setProgress(127);
                    }
                    lastBgColor = colorPicked;
                    bgDrawableName = "0";
                    selectedTextView.setBgColor(colorPicked);
                    selectedTextView.setBgAlpha(bgAlphaSeekBar.getProgress());
                }
            } else if (way.equals("txtColor")) {
                View pickedView = stickerCanvas.getChildAt(position);
                if (pickedView instanceof PictureDialogs) {
                    PictureDialogs selectedTextView = ((PictureDialogs) stickerCanvas.getChildAt(position));
                    selectedTextView.setBorderVisibility(true);
                    textColor = colorPicked;
                    selectedTextView.setTextColor(colorPicked);
                }
            } else if (way.equals("stkr")) {
                View pickedView = stickerCanvas.getChildAt(position);
                if (pickedView instanceof StickerView) {
                    StickerView selectedSticker = ((StickerView) stickerCanvas.getChildAt(position));
                    selectedSticker.setBorderVisibility(true);
                    stickerColor = colorPicked;
                    // Same order as applyTextColor: the hue reset marks the sticker "colored"
                    // through onProgressChanged, then the tint, then the "white" type.
                    hueSeekBar.setProgress(1);
                    selectedSticker.setColor(colorPicked);
                    selectedSticker.setColorType("white");
                }

            }
        } else {
            // Cancel path: realign the scroll view and close any open edit or options panel.
            realignScrollView();
            if (textPickerLayout.getVisibility() == View.VISIBLE) {
                textPickerLayout.startAnimation(slideOutAnimation);
                textPickerLayout.setVisibility(View.GONE);
            }
            if (stickerPickerLayout.getVisibility() == View.VISIBLE) {
                stickerPickerLayout.startAnimation(slideOutAnimation);
                stickerPickerLayout.setVisibility(View.GONE);
            }
            if (optionsLayout.getVisibility() == View.VISIBLE) {
                optionsLayout.startAnimation(slideOutAnimation);
                optionsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns off every child's border. As borders mark the selection, this deselects all; it runs
     * before each snapshot so borders aren't drawn into it.
     */
    public void clearSelectionBorders() {
        int totalViews = stickerCanvas.getChildCount();
        for (int i = 0; i < totalViews; i++) {
            View childView = stickerCanvas.getChildAt(i);
            if (childView instanceof PictureDialogs) {
                ((PictureDialogs) childView).setBorderVisibility(false);
            }
            if (childView instanceof StickerView) {
                ((StickerView) childView).setBorderVisibility(false);
            }
        }
    }

    /**
     * Casts the child at index to StickerView; saveCanvasItems calls it only for children that
     * aren't texts.
     */
    public void saveStickerItem(long templateId, int index, StoryMakerDatabase db) {
        StickerView stickerView = (StickerView) stickerCanvas.getChildAt(index);
        ComponentInfo stickerData = stickerView.getComponentInfo();
        stickerData.setTemplateId((int) templateId);
        stickerData.setOrder(index);
        db.insertComponent(stickerData, null);
    }

    /**
     * ImageUtils' camera and gallery handlers get every result first. Then only OK results are
     * applied; a non-OK text result clears editingText so a later new text isn't taken as an edit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera (906) and gallery (907) results come back through onImageUriPicked.
        ImageUtils.processCameraResult(this, requestCode, resultCode, this, new AppErrorLogger());
        ImageUtils.processGalleryResult(this, requestCode, resultCode, data, this, new AppErrorLogger());
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TEXT_PICKER_REQUEST:
                    overlayPanel.setVisibility(View.GONE);
                    optionsLayout.setVisibility(View.GONE);
                    // Keys match those sent by openTextEditor and editLastTextItem; the defaults
                    // apply only if TextActivity leaves a key out.
                    Bundle bundle = data.getExtras();
                    TextInfo textData = new TextInfo();
                    textData.setPosX(bundle.getFloat("X", 0));
                    textData.setPosY(bundle.getFloat("Y", 0));
                    textData.setWidth(bundle.getInt("wi", dpToPx(this, 200)));
                    textData.setHeight(bundle.getInt("he", dpToPx(this, 200)));
                    textData.setText(bundle.getString("text", ""));
                    textData.setFontName(bundle.getString("fontName", ""));
                    textData.setTextColor(bundle.getInt("tColor", Color.parseColor("#4149b6")));
                    textData.setTextAlpha(bundle.getInt("tAlpha", 100));
                    textData.setShadowColor(bundle.getInt("shadowColor", Color.parseColor("#7641b6")));
                    textData.setShadowProg(bundle.getInt("shadowProg", 5));
                    textData.setBgColor(bundle.getInt("bgColor", 0));
                    textData.setBgDrawable(bundle.getString("bgDrawable", "0"));
                    textData.setBgAlpha(bundle.getInt("bgAlpha", 255));
                    textData.setRotation(bundle.getFloat("rotation", 0));
                    textData.setGravity(bundle.getString("gravity", ""));

                    // Edits replace the selected text's data, matching what editLastTextItem opened.
                    if (editingText) {
                        PictureDialogs textView = (PictureDialogs) selectedView;
                        textView.setTextInfo(textData, false);
                        editingText = false;
                    } else {
                        PictureDialogs textView = new PictureDialogs(CreateFrameActivity.this);
                        textView.setMainSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                        stickerCanvas.addView(textView);
                        textView.setTextInfo(textData, false);
                        // The listener lets gestures on the new text reach this activity's
                        // callbacks.
                        textView.setTextListener(this);
                        textView.setBorderVisibility(true);
                    }
                    break;

                case COLOR_PICKER_REQUEST:
                    // Colour, target and the index recorded when the picker opened come back from
                    // PickColorImageActivity. A missing colour defaults to white, so it doesn't
                    // take the cancel path.
                    int colorPicked = data.getIntExtra("color", Color.WHITE);
                    String way = data.getStringExtra("way");
                    int position = data.getIntExtra("position", 0);
                    applyPickedColor(colorPicked, way, position);
                    break;

                case BG_COLOR_REQUEST:
                    int color = data.getIntExtra("color", Color.WHITE);
                    // A background colour goes through setColorBackground, which keeps square mode
                    // if it was on.
                    setColorBackground(color);
                    break;

                case PREMIUM_REQUEST:
                    // A purchase or a watched reward video adds the item that was locked.
                    if ((app != null && app.hasPurchase()) || data.getBooleanExtra("isGetRewarded", false)) {
                        onItemChanged(lockedItemName, lockedItemScheme, false);
                    }
                    break;

            }
        } else if (requestCode == TEXT_PICKER_REQUEST) {
            editingText = false;
        }

    }

    /**
     * Closes the topmost layer in a fixed order: sticker browser, sticker panel, text panel,
     * options, then layers drawer. With nothing open it asks to exit. Closing an edit panel also
     * deselects.
     */
    @Override
    public void onBackPressed() {
        if (overlayPanel.getVisibility() == View.VISIBLE) {
            overlayPanel.setVisibility(View.GONE);
        } else if (stickerPickerLayout.getVisibility() == View.VISIBLE) {
            stickerPickerLayout.startAnimation(slideOutAnimation);
            stickerPickerLayout.setVisibility(View.GONE);
            realignScrollView();
            clearSelectionBorders();
        } else if (textPickerLayout.getVisibility() == View.VISIBLE) {
            textPickerLayout.startAnimation(slideOutAnimation);
            textPickerLayout.setVisibility(View.GONE);
            realignScrollView();
            clearSelectionBorders();
        } else if (optionsLayout.getVisibility() == View.VISIBLE) {
            optionsLayout.startAnimation(slideOutAnimation);
            optionsLayout.setVisibility(View.GONE);
        } else if (fragmentContainer.getVisibility() == View.VISIBLE) {
            // Slides the drawer left by its right edge, then hides it and shows the menu button
            // once the 200ms slide ends.
            fragmentContainer.animate()
                    .translationX(-fragmentContainer.getRight()).setDuration(200)
                    .setInterpolator(new AccelerateInterpolator()).start();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragmentContainer.setVisibility(View.GONE);
                    menuButton.setVisibility(View.VISIBLE);
                }
            }, 200);
        } else {
            confirmExit();
        }
    }

    /**
     * Dispatches each view wired to this listener by its id.
     */
    @Override
    public void onClick(View clickedView) {
        int viewID = clickedView.getId();

        if (viewID == Ids.menu_button) {
            // Opening slides the drawer to its left edge; closing slides it out and hides it after
            // 200ms, as onBackPressed does.
            clearSelectionBorders();
            hideAllPanels();
            if (fragmentContainer.getVisibility() == View.GONE) {
                menuButton.setVisibility(View.GONE);
                layersFragment.setPanelVisible(true);
                fragmentContainer.setVisibility(View.VISIBLE);
                menuButton.setVisibility(View.GONE);
                fragmentContainer.animate()
                        .translationX(fragmentContainer.getLeft()).setDuration(200)
                        .setInterpolator(new DecelerateInterpolator()).start();
            } else {
                fragmentContainer.setVisibility(View.VISIBLE);
                fragmentContainer.animate()
                        .translationX(-fragmentContainer.getRight()).setDuration(200)
                        .setInterpolator(new AccelerateInterpolator()).start();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragmentContainer.setVisibility(View.GONE);
                        menuButton.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        } else if (viewID == Ids.back_button) {
            confirmExit();
        } else if (viewID == Ids.align_left) {
            setTextAlignment("L");
        } else if (viewID == Ids.align_right) {
            setTextAlignment("R");
        } else if (viewID == Ids.align_center) {
            setTextAlignment("C");
        } else if (viewID == Ids.save_button) {
            // The drawer is closed and borders cleared before saveFrame captures the canvas.
            hideAllPanels();
            if (fragmentContainer.getVisibility() == View.VISIBLE) {
                fragmentContainer.animate()
                        .translationX(-fragmentContainer.getRight()).setDuration(200)
                        .setInterpolator(new AccelerateInterpolator()).start();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragmentContainer.setVisibility(View.GONE);
                        menuButton.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
            saveFrame();
        } else if (viewID == Ids.rotate_button) {
            // Panels close first so the canvas can change size without panels on top of it.
            hideAllPanels();
            toggleSizeRotation();
        } else if (viewID == Ids.bg_tool) {
            // Shows the options panel on the background page; currentTab remembers the choice for
            // the options toggle.
            currentTab = "Bg";
            textToggleButton.setBackgroundResource(DrawableIds.toggle_on);
            realignScrollView();
            clearSelectionBorders();
            if (textPickerLayout.getVisibility() == View.VISIBLE) {
                textPickerLayout.startAnimation(slideOutAnimation);
                textPickerLayout.setVisibility(View.GONE);
            }

            if (stickerPickerLayout.getVisibility() == View.VISIBLE) {
                stickerPickerLayout.startAnimation(slideOutAnimation);
                stickerPickerLayout.setVisibility(View.GONE);
            }
            progressOverlay.setVisibility(View.GONE);

            shapePanel.setVisibility(View.GONE);
            bgOptionsLayout.setVisibility(View.VISIBLE);
            optionsLayout.setVisibility(View.VISIBLE);
        } else if (viewID == Ids.shape_tool) {
            // Same as the background tool but with the shape page, and currentTab set to "Shape".
            currentTab = "Shape";
            textToggleButton.setBackgroundResource(DrawableIds.toggle_on);
            realignScrollView();
            clearSelectionBorders();
            if (textPickerLayout.getVisibility() == View.VISIBLE) {
                textPickerLayout.startAnimation(slideOutAnimation);
                textPickerLayout.setVisibility(View.GONE);
            }

            if (stickerPickerLayout.getVisibility() == View.VISIBLE) {
                stickerPickerLayout.startAnimation(slideOutAnimation);
                stickerPickerLayout.setVisibility(View.GONE);
            }
            progressOverlay.setVisibility(View.GONE);

            shapePanel.setVisibility(View.VISIBLE);
            bgOptionsLayout.setVisibility(View.GONE);
            optionsLayout.setVisibility(View.VISIBLE);
        } else if (viewID == Ids.sticker_tool) {
            // hideAllPanels also clears borders; the browser opens only if it isn't already
            // showing.
            hideAllPanels();
            if (overlayPanel.getVisibility() != View.VISIBLE) {

                progressOverlay.setVisibility(View.GONE);
                bgOptionsLayout.setVisibility(View.GONE);
                shapePanel.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.GONE);
                overlayPanel.setVisibility(View.VISIBLE);
            }

        } else if (viewID == Ids.text_tool) {
            // New texts start with nothing selected; the result adds a text with its border on.
            hideAllPanels();
            progressOverlay.setVisibility(View.GONE);
            clearSelectionBorders();
            openTextEditor();
        } else if (viewID == Ids.canvas_image) {
            hideAllPanels();
        } else if (viewID == Ids.background_layout) {
            hideAllPanels();
        } else if (viewID == Ids.canvas_layout) {
            hideAllPanels();
        } else if (viewID == Ids.list_tab_one) {
            // Tab one shows panelFour, tab two panelOne, tab three panelTwo and tab four
            // panelThree; onCreate clicks tab four at start.
            listTabOne.setBackgroundResource(DrawableIds.tab_selected_bg);
            listTabTwo.setBackgroundResource(DrawableIds.tab_normal_bg);
            listTabThree.setBackgroundResource(DrawableIds.tab_normal_bg);
            listTabFour.setBackgroundResource(DrawableIds.tab_normal_bg);
            panelOne.setVisibility(View.GONE);
            panelTwo.setVisibility(View.GONE);
            panelThree.setVisibility(View.GONE);
            panelFour.setVisibility(View.VISIBLE);
        } else if (viewID == Ids.list_tab_two) {
            listTabOne.setBackgroundResource(DrawableIds.tab_normal_bg);
            listTabTwo.setBackgroundResource(DrawableIds.tab_selected_bg);
            listTabThree.setBackgroundResource(DrawableIds.tab_normal_bg);
            listTabFour.setBackgroundResource(DrawableIds.tab_normal_bg);
            panelOne.setVisibility(View.VISIBLE);
            panelTwo.setVisibility(View.GONE);
            panelThree.setVisibility(View.GONE);
            panelFour.setVisibility(View.GONE);
        } else if (viewID == Ids.list_tab_three) {
            listTabOne.setBackgroundResource(DrawableIds.tab_normal_bg);
            listTabTwo.setBackgroundResource(DrawableIds.tab_normal_bg);
            listTabThree.setBackgroundResource(DrawableIds.tab_selected_bg);
            listTabFour.setBackgroundResource(DrawableIds.tab_normal_bg);
            panelOne.setVisibility(View.GONE);
            panelTwo.setVisibility(View.VISIBLE);
            panelThree.setVisibility(View.GONE);
            panelFour.setVisibility(View.GONE);
        } else if (viewID == Ids.list_tab_four) {
            listTabOne.setBackgroundResource(DrawableIds.tab_normal_bg);
            listTabTwo.setBackgroundResource(DrawableIds.tab_normal_bg);
            listTabThree.setBackgroundResource(DrawableIds.tab_normal_bg);
            listTabFour.setBackgroundResource(DrawableIds.tab_selected_bg);
            panelOne.setVisibility(View.GONE);
            panelTwo.setVisibility(View.GONE);
            panelThree.setVisibility(View.VISIBLE);
            panelFour.setVisibility(View.GONE);
        } else if (viewID == Ids.camera_button) {
            Toast.makeText(this, "Camera Button", Toast.LENGTH_SHORT).show();
            // Debounced by isClickAllowed. If granted, the camera opens; if a rationale is due,
            // the explanation dialog shows; otherwise the system request goes through
            // cameraPermissionLauncher.
            if (isClickAllowed()) {
                if (PermissionHelper.isGranted(CreateFrameActivity.this, PermissionHelper.PermissionType.CAMERA)) {
                    // Permission is granted
                    openCamera();
                } else if (PermissionHelper.shouldShowRationale(CreateFrameActivity.this, PermissionHelper.PermissionType.CAMERA)) {
                    PermissionHelper.showPermissionDialog(CreateFrameActivity.this, getApplication().getString(Strings.permission_message), permissionRequested, PermissionHelper.PermissionType.CAMERA, cameraPermissionLauncher);
                    permissionRequested = true;
                } else {
                    PermissionHelper.requestPermission(cameraPermissionLauncher, PermissionHelper.PermissionType.CAMERA);
                }

            }


        } else if (viewID == Ids.gallery_button) {
            Toast.makeText(this, "Gallery Button", Toast.LENGTH_SHORT).show();
            // Same three-way flow as the camera button, for image permission and the gallery.
            if (isClickAllowed()) {
                if (PermissionHelper.isGranted(CreateFrameActivity.this, PermissionHelper.PermissionType.IMAGE)) {
                    // Permission is granted
                    ImageUtils.selectImageFromGallery(this, getResources().getString(Strings.choose_image),new AppErrorLogger());
                } else if (PermissionHelper.shouldShowRationale(CreateFrameActivity.this, PermissionHelper.PermissionType.IMAGE)) {
                    PermissionHelper.showPermissionDialog(CreateFrameActivity.this, getApplication().getString(Strings.permission_message), permissionRequested, PermissionHelper.PermissionType.IMAGE, imagePermissionLauncher);
                    permissionRequested = true;
                } else {
                    PermissionHelper.requestPermission(imagePermissionLauncher, PermissionHelper.PermissionType.IMAGE);
                }

            }

        } else if (viewID == Ids.sticker_list_tab) {
            // Each of these four tabs highlights itself and shows one recycler, hiding the other
            // three.
            stickerListTab.setBackgroundResource(DrawableIds.tab_selected_bg);
            vectorListTab.setBackgroundResource(DrawableIds.tab_normal_bg);
            shapeListTab.setBackgroundResource(DrawableIds.tab_normal_bg);
            shapeExtraListTab.setBackgroundResource(DrawableIds.tab_normal_bg);
            stickerRecycler.setVisibility(View.VISIBLE);
            vectorRecycler.setVisibility(View.GONE);
            shapeRecycler.setVisibility(View.GONE);
            shapeRecyclerExtra.setVisibility(View.GONE);
        } else if (viewID == Ids.vector_list_tab) {
            stickerListTab.setBackgroundResource(DrawableIds.tab_normal_bg);
            vectorListTab.setBackgroundResource(DrawableIds.tab_selected_bg);
            shapeListTab.setBackgroundResource(DrawableIds.tab_normal_bg);
            shapeExtraListTab.setBackgroundResource(DrawableIds.tab_normal_bg);
            stickerRecycler.setVisibility(View.GONE);
            vectorRecycler.setVisibility(View.VISIBLE);
            shapeRecycler.setVisibility(View.GONE);
            shapeRecyclerExtra.setVisibility(View.GONE);
        } else if (viewID == Ids.shape_list_tab) {
            stickerListTab.setBackgroundResource(DrawableIds.tab_normal_bg);
            vectorListTab.setBackgroundResource(DrawableIds.tab_normal_bg);
            shapeListTab.setBackgroundResource(DrawableIds.tab_selected_bg);
            shapeExtraListTab.setBackgroundResource(DrawableIds.tab_normal_bg);
            stickerRecycler.setVisibility(View.GONE);
            vectorRecycler.setVisibility(View.GONE);
            shapeRecycler.setVisibility(View.VISIBLE);
            shapeRecyclerExtra.setVisibility(View.GONE);
        } else if (viewID == Ids.shape_extra_list_tab) {
            stickerListTab.setBackgroundResource(DrawableIds.tab_normal_bg);
            vectorListTab.setBackgroundResource(DrawableIds.tab_normal_bg);
            shapeListTab.setBackgroundResource(DrawableIds.tab_normal_bg);
            shapeExtraListTab.setBackgroundResource(DrawableIds.tab_selected_bg);
            stickerRecycler.setVisibility(View.GONE);
            vectorRecycler.setVisibility(View.GONE);
            shapeRecycler.setVisibility(View.GONE);
            shapeRecyclerExtra.setVisibility(View.VISIBLE);
        } else if (viewID == Ids.bg_tab_button) {
            // These two tabs switch between background and shape content and colour the tab
            // buttons to match.
            bgTabContent.setVisibility(View.VISIBLE);
            shapeTabContent.setVisibility(View.GONE);
            bgTabButton.setBackgroundColor(ContextCompat.getColor(CreateFrameActivity.this, ColorRes.tab_selected));
            shapeTabButton.setBackgroundColor(ContextCompat.getColor(CreateFrameActivity.this, ColorRes.tab_normal));
        } else if (viewID == Ids.shape_tab_button) {
            bgTabContent.setVisibility(View.GONE);
            shapeTabContent.setVisibility(View.VISIBLE);
            shapeTabButton.setBackgroundColor(ContextCompat.getColor(CreateFrameActivity.this, ColorRes.tab_selected));
            bgTabButton.setBackgroundColor(ContextCompat.getColor(CreateFrameActivity.this, ColorRes.tab_normal));
        } else if (viewID == Ids.shape_button) {
            //shapesButton
            previousSelectedView = selectedView;
            // previousSelectedView records the selection when the toggle is pressed, so
            // showEditPanels won't reset the toggles for that same item.
            realignScrollView();
            stickerPickerLayout.requestLayout();
            stickerPickerLayout.postInvalidate();
            if (shapeOptionsLayout.getVisibility() == View.VISIBLE) {
                hideShapePanel();
            } else {
                showShapePanel();
            }
        } else if (viewID == Ids.sticker_button) {
            //stickerButton
            previousSelectedView = selectedView;
            // Same record for the text toggle.
            realignScrollView();
            textPickerLayout.requestLayout();
            textPickerLayout.postInvalidate();

            if (textPanel.getVisibility() == View.VISIBLE) {
                hideTextPanel();
            } else {
                showTextPanel();
            }


        } else if (viewID == Ids.text_button) {
            // Options toggle: the visibility of the sub-panel currentTab names decides whether it
            // hides or shows.
            optionsLayout.requestLayout();
            optionsLayout.postInvalidate();
            int panelVisibility;
            if (currentTab.equals("Bg")) {
                // Check visibility of bgOptionsLayout
                panelVisibility = bgOptionsLayout.getVisibility();
            } else {
                // Check visibility of shapePanel
                panelVisibility = shapePanel.getVisibility();
            }

            if (panelVisibility == View.VISIBLE) {
                hideOptionsPanel();
            } else {
                showOptionsPanel();
            }


        } else if (viewID == Ids.scroll_down_button) {
            // Scroll to the desired position
            editorScrollView.smoothScrollTo(0, stickerScrollOffset);
        } else if (viewID == Ids.color_dialog_button) {
            // A colour dialog starting at 0 whose result goes to every bordered sticker and text
            // through applyTextColor.
            AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, 0, new AmbilWarnaDialog.OnAmbilWarnaListener() {

                public void onCancel(AmbilWarnaDialog dialog) {
                    // User pressed Cancel button; do nothing
                }

                public void onOk(AmbilWarnaDialog dialog, int color) {
                    applyTextColor(color);
                }
            });
            dialog.show();
        } else if (viewID == Ids.bg_color_pick_button) {
            // Borders are cleared before the capture so the picker shows the canvas without them;
            // the colour returns under BG_COLOR_REQUEST.
            clearSelectionBorders();
            pickerBackgroundBitmap = captureLayoutBitmap(canvasLayout);
            Intent intent = new Intent(this, PickColorImageActivity.class);
            intent.putExtra("way", "framebg");
            intent.putExtra("from", FROM_ACTIVITY);
            intent.putExtra("visiPosition", 0);
            intent.putExtra("color", Color.WHITE);
            startActivityForResult(intent, BG_COLOR_REQUEST);
        } else if (viewID == Ids.sticker_color_pick_button) {
            // The index is taken before borders are cleared, since clearing would lose which child
            // was selected; applyPickedColor turns its border back on.
            int lastIndex = findSelectedIndex();
            clearSelectionBorders();
            pickerBackgroundBitmap = captureLayoutBitmap(canvasLayout);
            Intent intent = new Intent(this, PickColorImageActivity.class);
            intent.putExtra("way", "stkr");
            intent.putExtra("from", FROM_ACTIVITY);
            intent.putExtra("visiPosition", lastIndex);
            intent.putExtra("color", stickerColor);
            startActivityForResult(intent, COLOR_PICKER_REQUEST);
        } else if (viewID == Ids.text_color_pick_button) {
            int lastIndex = findSelectedIndex();
            clearSelectionBorders();
            pickerBackgroundBitmap = captureLayoutBitmap(canvasLayout);
            Intent intent = new Intent(this, PickColorImageActivity.class);
            intent.putExtra("way", "txtColor");
            intent.putExtra("from", FROM_ACTIVITY);
            intent.putExtra("visiPosition", lastIndex);
            intent.putExtra("color", textColor);
            startActivityForResult(intent, COLOR_PICKER_REQUEST);
        } else if (viewID == Ids.shadow_color_pick_button) {
            int lastIndex = findSelectedIndex();
            clearSelectionBorders();
            pickerBackgroundBitmap = captureLayoutBitmap(canvasLayout);
            Intent intent = new Intent(this, PickColorImageActivity.class);
            intent.putExtra("way", "txtShadow");
            intent.putExtra("from", FROM_ACTIVITY);
            intent.putExtra("visiPosition", lastIndex);
            intent.putExtra("color", shadowColor);
            startActivityForResult(intent, COLOR_PICKER_REQUEST);
        } else if (viewID == Ids.text_bg_color_pick_button) {
            int lastIndex = findSelectedIndex();
            clearSelectionBorders();
            pickerBackgroundBitmap = captureLayoutBitmap(canvasLayout);
            Intent intent = new Intent(this, PickColorImageActivity.class);
            intent.putExtra("way", "txtBg");
            intent.putExtra("from", FROM_ACTIVITY);
            intent.putExtra("visiPosition", lastIndex);
            intent.putExtra("color", lastBgColor);
            startActivityForResult(intent, COLOR_PICKER_REQUEST);
        } else if (viewID == Ids.clear_text_bg_button) {
            // Alpha goes to 0 first, and that reaches bordered texts through onProgressChanged;
            // then each bordered text's background becomes transparent.
            bgAlphaSeekBar.setProgress(0);
            textStyleAdapter.setSelectedPosition(500);
            int totalViews = stickerCanvas.getChildCount();
            for (int i = 0; i < totalViews; i++) {
                View childView = stickerCanvas.getChildAt(i);
                if (childView instanceof PictureDialogs) {
                    PictureDialogs textView = (PictureDialogs) childView;
                    if (textView.getBorderVisbilty()) {
                        textView.setBgColor(Color.TRANSPARENT);
                        bgDrawableName = "0";
                        lastBgColor = 0;
                    }
                }
            }
        } else if (viewID == Ids.text_color_dialog_button) {
            // Dialog starting at textColor; OK recolours every bordered child.
            AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, textColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {

                public void onCancel(AmbilWarnaDialog dialog) {
                    // User pressed Cancel button; do nothing
                }

                public void onOk(AmbilWarnaDialog dialog, int color) {
                    applyTextColor(color);
                }
            });
            dialog.show();

        } else if (viewID == Ids.sticker_color_dialog_button) {
            // Dialog starting at stickerColor; it goes through applyTextColor, which recolours
            // bordered stickers and texts alike.
            AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, stickerColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {

                public void onCancel(AmbilWarnaDialog dialog) {
                    // User pressed Cancel button; do nothing
                }

                public void onOk(AmbilWarnaDialog dialog, int color) {
                    applyTextColor(color);
                }
            });
            dialog.show();
        } else if (viewID == Ids.shadow_color_dialog_button) {
            // Dialog starting at shadowColor for bordered texts' shadows.
            AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, shadowColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {

                public void onCancel(AmbilWarnaDialog dialog) {
                    // User pressed Cancel button; do nothing
                }

                public void onOk(AmbilWarnaDialog dialog, int color) {
                    applyShadowColor(color);
                }
            });
            dialog.show();
        } else if (viewID == Ids.text_bg_color_dialog_button) {
            // Dialog starting at lastBgColor for bordered texts' backgrounds.
            AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, lastBgColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {

                public void onCancel(AmbilWarnaDialog dialog) {
                    // User pressed Cancel button; do nothing
                }

                public void onOk(AmbilWarnaDialog dialog, int color) {
                    applyBgColor(color);
                }
            });
            dialog.show();
        } else if (viewID == Ids.category_tab_one) {
            // Each category tab shows its own panel, hides the other four and highlights itself.
            categoryPanelOne.setVisibility(View.VISIBLE);
            categoryPanelTwo.setVisibility(View.GONE);
            categoryPanelThree.setVisibility(View.GONE);
            categoryPanelFour.setVisibility(View.GONE);
            categoryPanelFive.setVisibility(View.GONE);
            highlightCategory(Ids.category_tab_one);
        } else if (viewID == Ids.category_tab_two) {
            categoryPanelOne.setVisibility(View.GONE);
            categoryPanelTwo.setVisibility(View.VISIBLE);
            categoryPanelThree.setVisibility(View.GONE);
            categoryPanelFour.setVisibility(View.GONE);
            categoryPanelFive.setVisibility(View.GONE);
            highlightCategory(Ids.category_tab_two);
        } else if (viewID == Ids.category_tab_three) {
            categoryPanelOne.setVisibility(View.GONE);
            categoryPanelTwo.setVisibility(View.GONE);
            categoryPanelThree.setVisibility(View.VISIBLE);
            categoryPanelFour.setVisibility(View.GONE);
            categoryPanelFive.setVisibility(View.GONE);
            highlightCategory(Ids.category_tab_three);
        } else if (viewID == Ids.category_tab_four) {
            categoryPanelOne.setVisibility(View.GONE);
            categoryPanelTwo.setVisibility(View.GONE);
            categoryPanelThree.setVisibility(View.GONE);
            categoryPanelFour.setVisibility(View.VISIBLE);
            categoryPanelFive.setVisibility(View.GONE);
            highlightCategory(Ids.category_tab_four);
        } else if (viewID == Ids.category_tab_five) {
            categoryPanelOne.setVisibility(View.GONE);
            categoryPanelTwo.setVisibility(View.GONE);
            categoryPanelThree.setVisibility(View.GONE);
            categoryPanelFour.setVisibility(View.GONE);
            categoryPanelFive.setVisibility(View.VISIBLE);
            highlightCategory(Ids.category_tab_five);
        } else if (viewID == Ids.btn_dup_text) {
            // Copies a bordered text. Borders are cleared inside the loop and the copy is added
            // past totalViews, so only the first bordered original is copied; later originals no
            // longer have a border. The id is the current time cast to int plus i.
            int totalViews = stickerCanvas.getChildCount();
            int newId = (int) System.currentTimeMillis();
            for (int i = 0; i < totalViews; i++) {
                View childView = stickerCanvas.getChildAt(i);
                if (childView instanceof PictureDialogs) {
                    PictureDialogs textView = (PictureDialogs) childView;
                    if (textView.getBorderVisbilty()) {
                        clearSelectionBorders();
                        PictureDialogs newTextView = new PictureDialogs(CreateFrameActivity.this);
                        newTextView.setMainSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                        stickerCanvas.addView(newTextView);
                        newTextView.setTextInfo(textView.getTextInfo(), false);
                        newTextView.setId(newId + i);
                        newTextView.setTextListener(this);
                        newTextView.setBorderVisibility(true);
                        // Posted so the copy has been laid out before showEditPanels measures it.
                        newTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                showEditPanels(newTextView);
                            }
                        });
                    }
                }
            }
        } else if (viewID == Ids.btn_dup_sticker) {
            // Same flow for stickers: only the first bordered sticker is copied, since clearing
            // removes the other borders.
            int totalViews = stickerCanvas.getChildCount();
            int newId = (int) System.currentTimeMillis();
            for (int i = 0; i < totalViews; i++) {
                View childView = stickerCanvas.getChildAt(i);
                if (childView instanceof StickerView) {
                    StickerView imageView = (StickerView) childView;
                    if (imageView.getBorderVisbilty()) {
                        StickerView newImageView = new StickerView(CreateFrameActivity.this);
                        newImageView.setMainSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                        clearSelectionBorders();
                        newImageView.setComponentInfo(imageView.getComponentInfo());
                        newImageView.setId(newId + i);
                        stickerCanvas.addView(newImageView);
                        newImageView.setStickerListener(this);
                        newImageView.setBorderVisibility(true);
                        newImageView.post(new Runnable() {
                            @Override
                            public void run() {
                                showEditPanels(newImageView);
                            }
                        });
                    }
                }
            }
        } else if (viewID == Ids.btn_edit_text) {
            editLastTextItem();
        } else if (viewID == Ids.shadow_decrease_button) {
            // Steps of 2; SeekBar clamps the value to its range, and the change reaches bordered
            // texts through onProgressChanged.
            shadowSeekBar.setProgress(shadowSeekBar.getProgress() - 2);

        } else if (viewID == Ids.shadow_increase_button) {
            shadowSeekBar.setProgress(shadowSeekBar.getProgress() + 2);

        }
    }

    /**
     * Sets up the full-screen window, reads the ratio, measures the screen, binds views and
     * adapters, loads a random bundled background, sets up pickers, arrow buttons and the
     * auto-scroll runnable, and registers the permission launchers. registerForActivityResult must
     * run before the activity is started, which is why it is called here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setContentView(Layouts.activity_create_frame);
        getSupportActionBar().hide();
        if (getApplication() instanceof StoryMakerApplication)
            app = (StoryMakerApplication) getApplication();
        typeface = Typeface.createFromAsset(getAssets(), "Daiichi.ttf");
        Bundle extras = getIntent().getExtras();
        // When extras are present they must hold "ratio" as two integers around a colon, e.g.
        // "9:16" gives ratioWidth 9 and ratioHeight 16.
        if (extras != null) {
            ratioString = extras.getString("ratio");
            String[] parts = ratioString.split(":");
            ratioWidth = Integer.parseInt(parts[0]);
            ratioHeight = Integer.parseInt(parts[1]);
        }

        slideInAnimation = AnimationUtils.loadAnimation(this, AnimRes.slide_in);
        slideOutAnimation = AnimationUtils.loadAnimation(this, AnimRes.slide_out);
        fadeInAnimation = AnimationUtils.loadAnimation(this, AnimRes.fade_in);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // widthPixels and heightPixels of the default display; maxBitmapHeight keeps 100dp free.
        screenWidth = displayMetrics.widthPixels;
        maxBitmapHeight = (displayMetrics.heightPixels - DeviceUtils.dpToPx(this, 100));
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        overlayPanel = findViewById(Ids.overlay_panel);

        bgOptionsLayout = findViewById(Ids.bg_options_layout);
        shapePanel = findViewById(Ids.shape_panel);
        backgroundLayout = findViewById(Ids.background_layout);
        canvasLayout = findViewById(Ids.canvas_layout);
        canvasLayout.setOnClickListener(this);
        canvasContainer = findViewById(Ids.canvas_container);
        stickerCanvas = findViewById(Ids.sticker_canvas);
        listTabOne = findViewById(Ids.list_tab_one);
        listTabTwo = findViewById(Ids.list_tab_two);
        listTabThree = findViewById(Ids.list_tab_three);
        listTabFour = findViewById(Ids.list_tab_four);
        panelOne = findViewById(Ids.panel_one);
        panelTwo = findViewById(Ids.panel_two);
        panelThree = findViewById(Ids.panel_three);
        panelFour = findViewById(Ids.panel_four);
        stickerListTab = (RelativeLayout) findViewById(Ids.sticker_list_tab);
        vectorListTab = (RelativeLayout) findViewById(Ids.vector_list_tab);
        shapeListTab = (RelativeLayout) findViewById(Ids.shape_list_tab);
        shapeExtraListTab = (RelativeLayout) findViewById(Ids.shape_extra_list_tab);
        bindViews();

        stickerRecycler = findViewById(Ids.sticker_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        stickerRecycler.setLayoutManager(layoutManager);
        stickerRecycler.setHasFixedSize(true);
        // Taps in all four lists go through addShapeItem, so each adds a locked "SHAPE" view.
        ThumbnailAdapter2 stickerThumbnailAdapter = new ThumbnailAdapter2(this, stickerNamesA, sharedPrefs, app);
        stickerRecycler.setAdapter(stickerThumbnailAdapter);
        stickerRecycler.addOnItemTouchListener(new RecyclerTouchListener(CreateFrameActivity.this, new RecyclerTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View currentView, int clickedPosition) {
                addShapeItem(stickerNamesA[clickedPosition]);
            }
        }));

        vectorRecycler = findViewById(Ids.vector_recycler);
        LinearLayoutManager vectorLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        vectorRecycler.setLayoutManager(vectorLayoutManager);
        vectorRecycler.setHasFixedSize(true);
        ThumbnailAdapter2 vectorAdapter = new ThumbnailAdapter2(this, vectorNames, sharedPrefs, app);
        vectorRecycler.setAdapter(vectorAdapter);
        vectorRecycler.addOnItemTouchListener(new RecyclerTouchListener(CreateFrameActivity.this, new RecyclerTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View currentView, int clickedPosition) {
                addShapeItem(vectorNames[clickedPosition]);
            }
        }));


        shapeRecycler = findViewById(Ids.shape_recycler);
        LinearLayoutManager shapeLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        shapeRecycler.setLayoutManager(shapeLayoutManager);
        shapeRecycler.setHasFixedSize(true);
        ThumbnailAdapter2 shapeAdapter = new ThumbnailAdapter2(this, shapeNames, sharedPrefs, app);
        shapeRecycler.setAdapter(shapeAdapter);
        shapeRecycler.addOnItemTouchListener(new RecyclerTouchListener(CreateFrameActivity.this, new RecyclerTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View currentView, int clickedPosition) {
                addShapeItem(shapeNames[clickedPosition]);
            }
        }));

        shapeRecyclerExtra = findViewById(Ids.shape_extra_recycler);
        LinearLayoutManager shapeLayoutManagerB = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        shapeRecyclerExtra.setLayoutManager(shapeLayoutManagerB);
        shapeRecyclerExtra.setHasFixedSize(true);

        ThumbnailAdapter2 shapeAdapterB = new ThumbnailAdapter2(this, shapeNamesB, sharedPrefs, app);
        shapeRecyclerExtra.setAdapter(shapeAdapterB);
        shapeRecyclerExtra.addOnItemTouchListener(new RecyclerTouchListener(CreateFrameActivity.this, new RecyclerTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View currentView, int clickedPosition) {
                addShapeItem(shapeNamesB[clickedPosition]);
            }
        }));

        guidelineView = (GuidelineImageView) findViewById(Ids.guideline_view);

        progressOverlay = findViewById(Ids.progress_overlay);
        canvasImage = findViewById(Ids.canvas_image);
        canvasImage.setOnClickListener(this);
        LinearLayout btnBg = (LinearLayout) findViewById(Ids.bg_tool);
        btnBg.setOnClickListener(this);
        LinearLayout btnStickers = (LinearLayout) findViewById(Ids.sticker_tool);
        btnStickers.setOnClickListener(this);
        LinearLayout btnShapes = (LinearLayout) findViewById(Ids.shape_tool);
        btnShapes.setOnClickListener(this);
        LinearLayout btnText = (LinearLayout) findViewById(Ids.text_tool);
        btnText.setOnClickListener(this);

        rotateButton = findViewById(Ids.rotate_button);
        cornerIconOne = (ImageView) findViewById(Ids.corner_icon_one);
        cornerIconTwo = (ImageView) findViewById(Ids.corner_icon_two);
        cornerIconThree = (ImageView) findViewById(Ids.corner_icon_three);
        cornerIconFour = (ImageView) findViewById(Ids.corner_icon_four);
        sizeSeekBar = (SeekBar) findViewById(Ids.size_seek_bar);
        // Max is 70% of the screen width and progress starts at half of it; e.g. 1080px gives max
        // 756 and progress 378. The listener is set afterwards, so these two calls load no
        // texture.
        sizeSeekBar.setMax((int) (screenWidth * 0.7));
        sizeSeekBar.setProgress((int) ((sizeSeekBar.getMax()) * 0.5));
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each progress change rebuilds the texture at the new setting; with no texture
                // the call returns at once.
                loadTextureBackground(currentTextureName);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Warns at the start of a drag when no texture is chosen.
                if (currentTextureName.equals("")) {
                    Toast.makeText(CreateFrameActivity.this, getResources().getString(Strings.select_texture_first), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        HorizontalListView colorList = findViewById(Ids.color_list);
        colorList.setAdapter(new ColorAdapter(this, colorPalette));
        colorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setColorBackground(Color.parseColor(colorPalette[position]));
            }
        });

        HorizontalListView textureList = findViewById(Ids.texture_list);
        DecryptedImageAdapter textureAdapter = new DecryptedImageAdapter(this, FontUtils.textures);
        textureList.setAdapter(textureAdapter);
        textureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentImagePath = FontUtils.textures[position];
                // Type and path are set before the load so a save in between stores the texture.
                imageSourceType = 3;
                loadTextureBackground(FontUtils.textures[position]);
                pendingAnimation = true;
            }
        });

        HorizontalListView backgroundList = findViewById(Ids.background_list);
        DecryptedImageAdapter bgAdapter = new DecryptedImageAdapter(this, FontUtils.backgrounds);
        backgroundList.setAdapter(bgAdapter);
        backgroundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String bgName = FontUtils.backgrounds[position];
                // Bundled asset: type 4, with its name kept as the path.
                currentImagePath = bgName;
                imageSourceType = 4;
                loadBackgroundAsset(FontUtils.backgrounds[position]);
                pendingAnimation = true;
            }
        });
        editorScrollView = findViewById(Ids.editor_scroll_view);
        // The listener consumes the scroll view's own touches, so it moves only under code
        // control.
        editorScrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        editorScrollView.setLayoutParams(params);
        editorScrollView.postInvalidate();
        editorScrollView.requestLayout();

        backgroundLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Clear selection borders when touching the background
                    clearSelectionBorders();
                }
                // Returning false lets children still handle the same touch after the borders are
                // cleared.
                return false; // Allow child views to handle click events

            }
        });
        // Runs the tab-four branch of onClick, showing panelThree.
        listTabFour.performClick();

        // Picks a random asset name from "b1" to "b65": Math.random() * 65 + 1 lies in [1, 66) and
        // the cast truncates it.
        currentImagePath = "b" + String.valueOf((int) (Math.random() * 65 + 1));
        imageSourceType = 4;
        loadBackgroundAsset(currentImagePath);
        setupTabs();
        ((TextView) findViewById(Ids.font_title)).setTypeface(typeface, Typeface.BOLD);

        ((TextView) findViewById(Ids.title_text)).setTypeface(typeface, Typeface.BOLD);

        ((TextView) findViewById(Ids.subtitle_text)).setTypeface(typeface, Typeface.BOLD);

        ((TextView) findViewById(Ids.sticker_text)).setTypeface(typeface, Typeface.BOLD);

        ((TextView) findViewById(Ids.list_item_one_text)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) findViewById(Ids.list_item_two_text)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) findViewById(Ids.list_item_three_text)).setTypeface(typeface, Typeface.BOLD);

        ((TextView) findViewById(Ids.list_item_five_text)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) findViewById(Ids.list_item_six_text)).setTypeface(typeface, Typeface.BOLD);

        ((TextView) findViewById(Ids.txt_label_select_bg)).setTypeface(typeface, Typeface.BOLD);

        ((TextView) findViewById(Ids.txt_label_btn_add_text)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) findViewById(Ids.txt_label_txt_alpha)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) findViewById(Ids.txt_label_txt_shadow)).setTypeface(typeface, Typeface.BOLD);

        alignLeftButton = (LinearLayout) findViewById(Ids.align_left);
        alignRightButton = (LinearLayout) findViewById(Ids.align_right);
        alignCenterButton = (LinearLayout) findViewById(Ids.align_center);
        alignLeftButton.setOnClickListener(this);
        alignRightButton.setOnClickListener(this);
        alignCenterButton.setOnClickListener(this);

        // Palette strings parsed once into ints for the four LineColorPickers.
        final int colorCount = colorPalette.length;
        final int[] colors = new int[colorCount];

        for (int i = 0; i < colorCount; i++) {
            colors[i] = Color.parseColor(colorPalette[i]);
        }

        textColorPicker.setColors(colors);
        stickerColorPicker.setColors(colors);
        shadowColorPicker.setColors(colors);
        bgColorPicker.setColors(colors);
        textColorPicker.setSelectedColor(textColor);
        stickerColorPicker.setSelectedColor(stickerColor);
        // The shadow and background pickers start on the sixth palette entry.
        shadowColorPicker.setSelectedColor(colors[5]);
        bgColorPicker.setSelectedColor(colors[5]);

        int textColor = textColorPicker.getColor();
        int stickerColor = stickerColorPicker.getColor();
        int shadowColorPickerColor = shadowColorPicker.getColor();
        int bgColorPickerColor = bgColorPicker.getColor();

        // stickerCanvas has no children yet, so none of these four calls reaches an item.
        applyTextColor(textColor);
        applyTextColor(stickerColor);
        applyShadowColor(shadowColorPickerColor);
        applyBgColor(bgColorPickerColor);

        OnColorChangedListener colorChangeListener = new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                applyTextColor(color);
            }
        };

        OnColorChangedListener colorShadowChangeListener = new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                applyShadowColor(color);
            }
        };

        OnColorChangedListener colorBgChangeListener = new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                applyBgColor(color);
            }
        };

        // The sticker picker shares the text listener, so a pick there recolours bordered texts as
        // well as bordered stickers.
        textColorPicker.setOnColorChangedListener(colorChangeListener);
        stickerColorPicker.setOnColorChangedListener(colorChangeListener);

        shadowColorPicker.setOnColorChangedListener(colorShadowChangeListener);
        bgColorPicker.setOnColorChangedListener(colorBgChangeListener);

        ImageButton leftButton = (ImageButton) findViewById(Ids.left_button);
        ImageButton rightButton = (ImageButton) findViewById(Ids.right_button);
        ImageButton downButton = (ImageButton) findViewById(Ids.down_button);
        ImageButton upButton = (ImageButton) findViewById(Ids.up_button);

        ImageButton leftAltButton = (ImageButton) findViewById(Ids.left_button_alt);
        ImageButton rightAltButton = (ImageButton) findViewById(Ids.right_button_alt);
        ImageButton downAltButton = (ImageButton) findViewById(Ids.down_button_alt);
        ImageButton upAltButton = (ImageButton) findViewById(Ids.up_button_alt);

        // All eight arrow buttons, the main set and the alternate set, move the selection through
        // RepeatTouchListener with the shared timing and the guide view.
        leftButton.setOnTouchListener(new RepeatTouchListener(repeatInitialDelay, repeatIntervalMs, guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveSelectedView("decX");
            }
        }));

        rightButton.setOnTouchListener(new RepeatTouchListener(repeatInitialDelay, repeatIntervalMs, guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveSelectedView("incrX");
            }
        }));

        downButton.setOnTouchListener(new RepeatTouchListener(repeatInitialDelay, repeatIntervalMs, guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveSelectedView("incrY");
            }
        }));


        upButton.setOnTouchListener(new RepeatTouchListener(repeatInitialDelay, repeatIntervalMs, guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveSelectedView("decY");

            }
        }));

        leftAltButton.setOnTouchListener(new RepeatTouchListener(repeatInitialDelay, repeatIntervalMs, guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveSelectedView("decX");

            }
        }));
        rightAltButton.setOnTouchListener(new RepeatTouchListener(repeatInitialDelay, repeatIntervalMs, guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveSelectedView("incrX");

            }
        }));
        downAltButton.setOnTouchListener(new RepeatTouchListener(repeatInitialDelay, repeatIntervalMs, guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveSelectedView("incrY");

            }
        }));
        upAltButton.setOnTouchListener(new RepeatTouchListener(repeatInitialDelay, repeatIntervalMs, guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveSelectedView("decY");

            }
        }));

        scrollHandler = new Handler();
        // Reposts itself every scrollDelayMs while a child is held, so
        // stickerRemoveScrollViewPosition runs throughout a drag; onTouchUp removes it.
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (editorScrollView != null) {
                    stickerRemoveScrollViewPosition(selectedView);
                }
                // Schedule the next scroll
                scrollHandler.postDelayed(this, scrollDelayMs);
            }
        };


        // Both launchers request several permissions at once and route the results to the handlers
        // above.
        imagePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), isGranted -> {
            onImagePermissionResult(isGranted);
        });

        cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), isGranted -> {
            onCameraPermissionResult(isGranted);

        });


    }

    /**
     * Resets the editor after the listener reports a delete: toggles on, scroll realigned, edit
     * and options panels slid out, guides hidden.
     */
    @Override
    public void onDelete() {
        shapeOptionsLayout.setVisibility(View.VISIBLE);
        shapeToggleButton.setBackgroundResource(DrawableIds.toggle_on);
        stickerToggleButton.setBackgroundResource(DrawableIds.toggle_on);
        textPanel.setVisibility(View.VISIBLE);
        realignScrollView();

        if (stickerPickerLayout.getVisibility() == View.VISIBLE) {
            stickerPickerLayout.startAnimation(slideOutAnimation);
            stickerPickerLayout.setVisibility(View.GONE);
        }

        if (textPickerLayout.getVisibility() == View.VISIBLE) {
            textPickerLayout.startAnimation(slideOutAnimation);
            textPickerLayout.setVisibility(View.GONE);
        }
        if (optionsLayout.getVisibility() == View.VISIBLE) {
            optionsLayout.startAnimation(slideOutAnimation);
            optionsLayout.setVisibility(View.GONE);
        }

        guidelineView.setVisibility(View.GONE);
    }

    /**
     * One listener for five bars; each applies progress only to bordered children of the matching
     * type. It also runs for programmatic setProgress calls, which is how several methods push
     * values into the selection. fromUser isn't read.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int seekBarId = seekBar.getId();

        if (seekBarId == Ids.seek_opacity) {
            int totalViews = stickerCanvas.getChildCount();
            for (int i = 0; i < totalViews; i++) {
                View childView = stickerCanvas.getChildAt(i);
                if (childView instanceof StickerView) {
                    StickerView imageView = (StickerView) childView;
                    if (imageView.getBorderVisbilty()) {
                        imageView.setOpacity(progress);

                    }

                }
            }
        } else if (seekBarId == Ids.seek_hue) {
            int totalViews = stickerCanvas.getChildCount();
            for (int i = 0; i < totalViews; i++) {
                View childView = stickerCanvas.getChildAt(i);
                if (childView instanceof StickerView) {
                    StickerView imageView = (StickerView) childView;
                    if (imageView.getBorderVisbilty()) {
                        imageView.setHueProg(progress);
                        // Any hue change marks the sticker "colored"; applyTextColor relies on
                        // this to reset the type only after its own setProgress.
                        imageView.setColorType("colored");
                    }
                }
            }

        } else if (seekBarId == Ids.seek_text_alpha) {
            // Recorded even when no text is bordered, for showEditPanels to reuse.
            textAlphaValue = progress;
            int totalViews = stickerCanvas.getChildCount();
            for (int i = 0; i < totalViews; i++) {
                View childView = stickerCanvas.getChildAt(i);
                if (childView instanceof PictureDialogs) {
                    PictureDialogs textView = (PictureDialogs) childView;
                    if (textView.getBorderVisbilty()) {
                        textView.setTextAlpha(progress);

                    }
                }
            }
        } else if (seekBarId == Ids.seek_shadow) {
            int totalViews = stickerCanvas.getChildCount();
            for (int i = 0; i < totalViews; i++) {
                View childView = stickerCanvas.getChildAt(i);
                if (childView instanceof PictureDialogs) {
                    PictureDialogs textView = (PictureDialogs) childView;
                    if (textView.getBorderVisbilty()) {
                        textView.setTextShadowProg(progress);
                        shadowProgress = progress;
                    }
                }
            }

        } else if (seekBarId == Ids.seek_bg_alpha) {
            int totalViews = stickerCanvas.getChildCount();
            for (int i = 0; i < totalViews; i++) {
                View childView = stickerCanvas.getChildAt(i);
                if (childView instanceof PictureDialogs) {
                    PictureDialogs textView = (PictureDialogs) childView;
                    if (textView.getBorderVisbilty()) {
                        textView.setBgAlpha(progress);
                        bgAlphaValue = progress;
                    }
                }
            }

        }

    }

    /**
     * Rotate and scale start like a touch but pass "viewboder", keeping other items bordered.
     */
    @Override
    public void onRotateDown(View rotateView) {
        handleViewSelection(rotateView, "viewboder");
    }

    /**
     * Gesture end shows the edit panel for the item and hides the guides.
     */
    @Override
    public void onRotateUp(View rotateView) {
        showEditPanels(rotateView);

    }

    @Override
    public void onRotateMove(View rotateView) {
        hideEditPanels(rotateView);
    }

    @Override
    public void onScaleDown(View scaleView) {
        handleViewSelection(scaleView, "viewboder");

    }

    @Override
    public void onScaleUp(View scaleView) {
        showEditPanels(scaleView);
    }

    @Override
    public void onScaleMove(View scaleView) {
        hideEditPanels(scaleView);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Selects the touched item, clearing other borders, then starts the auto-scroll loop in a
     * post; touchHeld stops a second touch-down from starting a second loop.
     */
    @Override
    public void onTouchDown(View sourceView) {

        handleViewSelection(sourceView, "hideboder");
        if (!touchHeld) {
            stickerPickerLayout.post(new Runnable() {
                @Override
                public void run() {
                    touchHeld = true;
                    // Start auto-scrolling when the view is touched
                    scrollHandler.post(scrollRunnable);

                }
            });
        }
    }

    /**
     * Guide callbacks from the view during a drag, matching the guide logic moveSelectedView uses
     * for the arrow buttons.
     */
    @Override
    public void onCenterX(View sourceView) {
        guidelineView.showGuidelines(true, false);
    }

    @Override
    public void onCenterXY(View sourceView) {
        guidelineView.showGuidelines(true, true);
    }

    @Override
    public void onCenterY(View sourceView) {
        guidelineView.showGuidelines(false, true);
    }

    @Override
    public void onOtherXY(View sourceView) {
        guidelineView.showGuidelines(false, false);
    }

    /**
     * The edit panels stay hidden while the item is dragged.
     */
    @Override
    public void onTouchMove(View sourceView) {
        hideEditPanels(sourceView);
    }

    /**
     * Stops the scroll loop and shows the edit panel again.
     */
    @Override
    public void onTouchUp(View sourceView) {
        touchHeld = false;
        scrollHandler.removeCallbacks(scrollRunnable);
        showEditPanels(sourceView);

    }

    /**
     * Colours the tab whose id matches and resets the other four.
     */
    public void highlightCategory(int selectedId) {
        for (int i = 0; i < categoryViews.length; i++) {
            if (categoryViews[i].getId() == selectedId) {
                // Highlight the selected category
                categoryViews[i].setBackgroundColor(ContextCompat.getColor(CreateFrameActivity.this, ColorRes.tab_selected));
            } else {
                // Unhighlight the other categories
                categoryViews[i].setBackgroundColor(ContextCompat.getColor(CreateFrameActivity.this, ColorRes.tab_normal));
            }
        }
    }

    /**
     * A double tap opens the editor on selectedView; a sticker there makes editLastTextItem close
     * all panels.
     */
    @Override
    public void onDoubleTap() {
        editLastTextItem();
    }

    /**
     * A locked item opens the premium screen with its sticker offer.
     */
    @Override
    public void onItemSelected(String category, String path) {
        // Kept for PREMIUM_REQUEST, which adds this item if the premium screen unlocks it.
        lockedItemName = category;
        lockedItemScheme = path;
        Intent intent = new Intent(this, PremiumActivity.class);
        intent.putExtra("showRewardVideoDialog", true);
        intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardVideoDialogType.STICKER);
        startActivityForResult(intent, PREMIUM_REQUEST);
    }

    /**
     * Opens a colour dialog at lastColor; OK makes that colour the background.
     */
    public void showColorDialog(View v) {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, lastColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog ambilWarnaDialog) {

            }

            @Override
            public void onOk(AmbilWarnaDialog ambilWarnaDialog, int color) {
                setColorBackground(color);
            }
        });
        dialog.show();
    }

    /**
     * While dragging, if the item's rotated bounds rise above the scroll view's top, it scrolls
     * back up by a quarter of the overlap and grows the view by the same quarter. Once scrolling
     * back would pass 0, the offset resets and the view returns to wrap-content.
     */
    public void stickerRemoveScrollViewPosition(View view) {
        int[] scrollViewLocation = new int[2];
        editorScrollView.getLocationOnScreen(scrollViewLocation);
        float position = scrollViewLocation[1];
        float width = view.getWidth();
        float height = view.getHeight();
        float x = view.getX();
        // Item Y as screen Y: its Y in the canvas plus the scroll view's screen Y, less the
        // current offset.
        float y = view.getY() + position - stickerScrollOffset;
        float rotation;

        if (view instanceof StickerView) {
            rotation = ((StickerView) view).getRotation();
        } else if (view instanceof PictureDialogs) {
            rotation = ((PictureDialogs) view).getRotation();
        } else {
            rotation = ((ImageView) view).getRotation();
        }

        // Rotating the box about its centre and mapping it gives the axis-aligned bounds; a 100×50
        // box at 90° maps to 50×100.
        Matrix matrix = new Matrix();
        RectF rect = new RectF(x, y, x + width, y + height);
        matrix.postRotate(rotation, x + width / 2, y + height / 2);
        matrix.mapRect(rect);
        float min = Math.min(rect.top, rect.bottom);
        // Example: scroll view at 200 and box top at 120 give diff 80; with scrollY 300 the target
        // is 300 − 20 = 280, and the height grows by 20.
        if (position > min) {
            float diff = (int) (position - min);
            try {
                float scrollY = editorScrollView.getScrollY();
                if (scrollY > 0) {
                    float scroll = scrollY - ((int) (diff) / 4);
                    if (scroll >= 0) {
                        editorScrollView.smoothScrollTo(0, (int) (scroll));
                        // Add extra space to bottom of scroll container
                        float increase = editorScrollView.getHeight() + (diff / 4);
                        editorScrollView.getLayoutParams().height = (int) increase;
                        editorScrollView.postInvalidate();
                        editorScrollView.requestLayout();
                    } else {
                        // The offset is cleared so the scroll-down button won't scroll back to the
                        // old position.
                        stickerScrollOffset = 0;
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        editorScrollView.setLayoutParams(params);
                        editorScrollView.postInvalidate();
                        editorScrollView.requestLayout();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After a panel opens, lifts the scroll view so the selected item's rotated bottom edge stays
     * above the panel's top. A small lift uses setY; a larger one shrinks the view and sets
     * stickerScrollOffset, and the final post clicks the scroll-down button to go there. A null
     * view does nothing.
     */
    public void stickerScrollView(View view) {
        if (view != null) {
            int[] normalPos = new int[2];
            view.getLocationOnScreen(normalPos);
            float width = view.getWidth();
            float height = view.getHeight();
            float rotation;

            if (view instanceof StickerView) {
                rotation = ((StickerView) view).getRotation();
            } else {
                // Anything that isn't a StickerView is cast to PictureDialogs.
                rotation = ((PictureDialogs) view).getRotation();
            }

            {
                int[] scrollViewLocation = new int[2];
                editorScrollView.getLocationOnScreen(scrollViewLocation);
                scrollAnchorY = scrollViewLocation[1];
                float x = view.getX();
                float y = view.getY() + scrollAnchorY;


                // The 50dp matches the margin realignScrollView uses.
                scrollTopOffset = scrollAnchorY - DeviceUtils.dpToPx(this, 50);

                Matrix matrix = new Matrix();
                RectF rect = new RectF(x, y, x + width, y + height);
                matrix.postRotate(rotation, x + width / 2, y + height / 2);
                matrix.mapRect(rect);
                // Bottom of the rotated bounds in screen Y, found the same way as in
                // stickerRemoveScrollViewPosition.
                float max = Math.max(rect.top, rect.bottom);
                float scrollY = editorScrollView.getScrollY();

                // Content already scrolled off the top no longer counts toward the bottom edge.
                if (scrollY > 0) {
                    max = max - scrollY;
                }
                int[] textActionPanelPos = new int[2];
                if (view instanceof StickerView) {
                    shapeOptionsLayout.getLocationOnScreen(textActionPanelPos);
                } else {
                    textPanel.getLocationOnScreen(textActionPanelPos);
                }
                float textActionPanelY = textActionPanelPos[1];

                // Capped at the scroll view's bottom, so an item past it counts as ending there.
                if (scrollAnchorY + editorScrollView.getHeight() < max) {
                    max = scrollAnchorY + editorScrollView.getHeight();
                }
                // Example: bottom 1500 and panel top 1200 give a lift of 300; if scrollTopOffset
                // is 400, the view simply moves up 300 more.
                if (max > textActionPanelY) {
                    int diff = (int) (max - textActionPanelY);
                    stickerScrollOffset = diff;
                    stickerScrollDelta = diff;

                    if (stickerScrollOffset < scrollTopOffset) {
                        float ypos = scrollAnchorY - DeviceUtils.dpToPx(this, 50);
                        editorScrollView.setY(ypos - stickerScrollOffset);

                    } else {
                        int currentY = editorScrollView.getScrollY();
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        editorScrollView.setLayoutParams(params);
                        editorScrollView.postInvalidate();
                        editorScrollView.requestLayout();
                        // Part of the lift beyond what moving can give; the view shrinks by it and
                        // the offset grows by it.
                        int shift = (int) (max - scrollTopOffset - textActionPanelY);
                        int adjustment = editorScrollView.getHeight() - shift;
                        stickerScrollOffset = currentY + shift;
                        editorScrollView.getLayoutParams().height = adjustment;
                        editorScrollView.postInvalidate();
                        editorScrollView.requestLayout();

                    }

                    editorScrollView.post(new Runnable() {
                        public void run() {
                            // Keeps the view from going above the screen top before scrolling to
                            // stickerScrollOffset.
                            if (editorScrollView.getY() < 0) {
                                editorScrollView.setY(0);
                            }
                            scrollDownButton.performClick();
                        }
                    });
                }
            }
        }
    }

    /**
     * Height for the full width at a:b, b × width / a; 3:4 and width 600 give 800.
     */
    private float scaledHeight(int a, int b, float original_width, float original_height) {
        return (b * original_width) / a;
    }

    /**
     * Width for the full height at a:b, a × height / b; 3:4 and height 800 give 600.
     */
    private float scaledWidth(int a, int b, float original_width, float original_height) {
        return (a * original_height) / b;
    }


    private void openCamera() {
        ImageUtils.captureImageFromCamera(this,new AppErrorLogger());
    }

    /**
     * Pairs the name stored by onItemChanged with the given path.
     */
    private void addSelectedSticker(String stickerPath) {
        addStickerItem(pendingStickerName, stickerPath);
    }

    /**
     * Uses the system display density, not the Context passed in, and truncates; 100dp at density
     * 2.75 gives 275.
     */
    public int dpToPx(Context c, int dp) {
        float px = (dp * Resources.getSystem().getDisplayMetrics().density);
        return (int) px;
    }

    /**
     * Draws the layout into a new ARGB_8888 bitmap of its current size. Bitmap.createBitmap throws
     * when either side is 0, so the layout must have been laid out first.
     */
    private Bitmap captureLayoutBitmap(RelativeLayout layout) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bgCanvas = new Canvas(bitmap);
            layout.draw(bgCanvas);
            return bitmap;
        } finally {
            layout.destroyDrawingCache();
        }
    }


}
