/*
 * Hosts the picture editor: a background fills a canvas, and editable layers sit on top of it. The
 * background can be a user picture, a solid color, a texture or a bundled image. The layers are
 * StickerView and PictureDialogs children in stickerLayer, plus MaskFrameView photo frames in
 * maskFrameLayer. LoadPictureTask decodes a template's background off the UI thread, applyTemplate
 * bakes the non-editable items into it through renderOverlays, and loadComponents then rebuilds
 * the editable layers, with addStickerView filling each frame from the picked pictures. Touch
 * callbacks select one layer at a time by showing its border, and most tool methods act on
 * whichever layer has its border visible. Filters run through GPUImage, either on the whole
 * picture in FREE_STYLE mode or on the selected frame's picture. Per-frame bitmaps, filter names
 * and filter values live in maps keyed by the frame image's Integer tag, and results from other
 * screens return through request codes in onActivityResult.
 */
package com.torrolin.storymaker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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
import com.bumptech.glide.Glide;
import com.torrolin.storymaker.edit_image.CropActivity;
import com.torrolin.storymaker.edit_image.PhotoEditor;
import com.torrolin.storymaker.utility.GuidelineImageView;
import com.torrolin.storymaker.utility.TextActivity;

import adapters.ColorAdapter2;
import adapters.DrawableAdapter2;
import adapters.FilterAdapter;
import adapters.FontChooserAdapter;
import adapters.ImageListAdapter;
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
import app.model.ColorUtils;
import app.model.ComponentInfo;
import app.model.GestureTouchTools;
import app.model.MaskFrameView;
import app.model.PictureDialogs;
import app.model.RepeatTouchListener;
import app.model.StickerView;
import app.model.TemplateInfo;
import app.model.TextInfo;

import callbacks.ActivityCallbacks;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import uz.shift.colorpicker.LineColorPicker;
import uz.shift.colorpicker.OnColorChangedListener;

import v0.BitmapResultListener;

import yuku.ambilwarna.AmbilWarnaDialog;

@SuppressWarnings("deprecation")
public class CreatePictureActivity extends AppCompatActivity implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        GestureTouchTools.GestureListener,
        View.OnDragListener,
        PickerCallback,
        PictureDialogs.PictureDialogListener,
        StickerView.StickerListener,
        ActivityCallbacks {
    public static Bitmap finalBitmap;
    /**
     * Picture of the frame that was last selected, copied from bitmapByTag in onTouchSelect, or
     * null when no frame picture is selected. Frame filters read it, and most resets set it back
     * to null. It also carries the camera or gallery picture from adHelperSecond to the crop
     * result handled under 9083.
     */
    public static Bitmap pictureBitmap;
    public static Bitmap frameBitmap;
    /**
     * Unfiltered background picture kept at decoded size, so filters and resizes can always start
     * again from it. FREE_STYLE filtering reads this bitmap rather than currentBitmap.
     * saveAsTemplate copies it to app storage when backgroundMode is 1.
     */
    public static Bitmap originalBitmap;
    /**
     * Background currently shown on the canvas, already fitted to the canvas limits and with
     * template overlays baked in. Its pixel size sets the canvas size, and the long-press drag
     * test reads its pixels. Being static, it outlives the activity, so onDestroy recycles it.
     */
    public static Bitmap currentBitmap;
    /**
     * FilterAdapter draws its previews from currentBitmap, or from this bitmap when there is none.
     */
    public static Bitmap defaultBitmap;
    private RecyclerView colorList;
    RelativeLayout toolsLayout;
    ImageButton backgroundButton;
    private ImageListAdapter templateAdapter;
    LinearLayout colorLayout;
    ImageButton textToolButton;
    LinearLayout textureLayout;
    ImageButton btnStickerTool;
    /**
     * Filter currently installed on gpuImage by applyFilter. applyFilter only swaps when this is
     * null or of another class, so the resets set it to null to force the next chosen filter in.
     */
    private GPUImageFilter currentFilter;
    String templateCategory;
    Button doneButton;
    ImageButton filterToolButton;
    FrameLayout adContainer;
    ImageButton layerToolButton;
    private RelativeLayout editorContainer;
    GuidelineImageView guidelineView;
    private RelativeLayout canvasLayout;
    String savedFileName;
    private StoryMakerApplication app;
    int ratioWidth;
    View canvasDivider;
    String savedFilePath;
    View overlayView;
    String shareText;
    LinearLayout fontLayout;
    LinearLayout shadowLayout;
    private ActivityResultLauncher imagePickerLauncher;
    private ActivityResultLauncher cropLauncher;
    private View rootView;
    LinearLayout opacityLayout;
    LinearLayout bgColorLayout;
    boolean textEdited;
    LinearLayout gravityLayout;
    private LineColorPicker textColorPicker;
    SeekBar intensitySeekBar;
    LinearLayout layerLayout;
    private LineColorPicker borderColorPicker;
    LinearLayout flipLayout;
    private LineColorPicker shadowColorPicker;
    LinearLayout lockLayout;
    private LineColorPicker backgroundColorPicker;
    LinearLayout eraseLayout;
    LinearLayout duplicateLayout;
    private Animation fadeInAnimation;
    RelativeLayout topBar;
    private Animation fadeOutAnimation;
    Button saveButton;
    RelativeLayout textPanel;
    private int maxWidth;
    RelativeLayout stickerPanelLayout;
    RelativeLayout bottomLayout;
    RelativeLayout maskFrameLayer;
    RelativeLayout pagerLayout;
    private RelativeLayout backgroundTabPanel;
    /**
     * Canvas size in pixels, copied from currentBitmap by resizeCanvasToPicture. The long-press
     * drag test uses these values as bounds before it reads a pixel.
     */
    private int canvasWidth;
    private RelativeLayout mainContainer;
    private int canvasHeight;
    RelativeLayout brushPanel;
    RelativeLayout filterListPanel;
    RelativeLayout stickerLayer;
    RelativeLayout fontOptions;
    RelativeLayout colorAdjustPanel;
    RelativeLayout mainLayout;
    RelativeLayout textTab;
    RelativeLayout alignPanelLayout;
    RelativeLayout alignButtonGroup;
    ImageButton lockButton;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    /**
     * Font grid adapter; selectView highlights the selected text's font in it, and a grid click
     * applies the font to the selected text.
     */
    FontChooserAdapter bitmapProcessor;
    private RelativeLayout alignOptions;
    private Typeface boldFont;
    private Animation showAnimation;
    RelativeLayout guideLayout;
    private RelativeLayout backgroundPanelBody;
    private Typeface bodyTypeface;
    private SeekBar alphaSeekBar;
    LinearLayout opacityPanel;
    float touchX;
    private SeekBar sizeSeekBar;
    LinearLayout shadowPanel;
    float touchY;
    private SeekBar rotationSeekBar;
    SharedPreferences preferences;
    LinearLayout fontPanel;
    private ViewPager pagerView;
    private SeekBar brightnessSeekBar;
    /**
     * Adapter for the text background drawables. setSelectedPosition(-1) clears its highlight
     * whenever a plain color replaces a drawable.
     */
    DrawableAdapter2 colorHelper;
    private RelativeLayout gravityPanel;
    /**
     * Side panel fragment, attached in initViews to adContainer, btnBack and stickerLayer.
     */
    public LayersFragment layersFragment;
    private RelativeLayout bgPanel;
    private TabPagerAdapter filterPagerAdapter;
    private SeekBar backgroundAlphaSeekBar;
    ColorAdapter2 colorAdapter;
    private RelativeLayout layerPanel;
    PagerSlidingTabStrip tabStrip;
    RelativeLayout flipPanel;
    ThumbnailAdapter2 patternAdapter;
    private RelativeLayout lockPanel;
    TextView titleText;
    ThumbnailAdapter2 adapterTextures;
    ImageView backgroundView;
    SharedPreferences.Editor preferencesEditor;
    ScrollView scrollView;
    ImageView backgroundImageView;
    TextView statusText;
    int selectedTab;
    ImageView cropImage;
    private LinearLayout colorOptionsLayout;
    private RecyclerView colorRecycler;
    private LinearLayout textPanelBody;
    private RecyclerView textureRecycler;
    private LinearLayout optionsLayout;
    ProgressDialog progressDialog;
    private RecyclerView stickerRecycler;
    private LinearLayout shapesLayout;
    private RecyclerView templateRecycler;
    ImageButton alignToggleButton;
    /**
     * Always 4444, the same value used as the PhotoEditor request code in onClick and matched in
     * onActivityResult.
     */
    private final int requestCode;
    /**
     * Orders of the frames that received a picture from selectedUris, in frame position order.
     * LoadPictureTask reads it to carry those pictures into the next template and then clears it.
     */
    private ArrayList itemList;
    /**
     * Either "" for template editing or "FREE_STYLE". It decides whether filters act on the whole
     * background or on the selected frame, and LoadPictureTask overwrites it from the template's
     * fieldThree.
     */
    String editMode;
    /**
     * Name of the filter applied to the whole picture in FREE_STYLE mode, or "" for none;
     * filterIntensity holds its strength. saveAsTemplate stores this name as the template's filter
     * type.
     */
    String currentFontName;
    String templateName;
    int imageCount;
    int imageIndex;
    private String categoryName;
    private boolean isSaved;
    SeekBar currentSeekBar;
    /**
     * Filter name of the selected frame picture, read from filterByTag in onTouchSelect. Null and
     * "" both mean the frame has no filter.
     */
    String selectedFilterName;
    /**
     * Strength of selectedFilterName, on the 0 to 100 scale used by opacitySeekBar.
     */
    int filterValue;
    /**
     * Integer tag, which is the component order, of the selected frame picture, or -1 before any
     * frame is chosen. It is the key into bitmapByTag, filterByTag and filterIndexByPosition.
     */
    private int currentPosition;
    /**
     * Bitmap pixels per template unit, set by renderOverlays. addStickerView and the applyScale
     * calls in loadComponents reuse these values, so renderOverlays must run for a template before
     * its components load. Both start at 1.
     */
    private float scaleX;
    private float scaleY;
    /**
     * Per-frame state keyed by the frame image's Integer tag: the unfiltered picture here, its
     * filter name in filterByTag and its filter value in filterIndexByPosition. A frame whose key
     * has no entry keeps its add-image placeholder.
     */
    HashMap bitmapByTag;
    HashMap filterByTag;
    HashMap filterIndexByPosition;
    /**
     * Carry-over copies keyed by frame position (0, 1, …) instead of by tag. LoadPictureTask fills
     * them before the tag maps are cleared, and addStickerView consumes them for the new
     * template's frames. effectParams holds the matching filter values.
     */
    HashMap bitmapsByIndex;
    HashMap filterNamesByIndex;
    HashMap effectParams;
    private ArrayList stickerList;
    int currentPage;
    /**
     * Palette shared by the background color list and the four LineColorPicker views. onCreate
     * parses every entry with Color.parseColor, so each must be a valid color string.
     */
    String[] colorHexes;
    /**
     * Identifier of the current background: a texture or background name, or for colors the color
     * int as a decimal string. saveAsTemplate stores it as resAddress.
     */
    private String backgroundKey;
    /**
     * Name of the chosen texture, or "" when the background is not a texture. The texture alpha
     * bar re-renders only when this is set.
     */
    private String backgroundName;
    /**
     * Last background color chosen, -1 until one is picked. The background color dialogs open with
     * it.
     */
    private int colorMode;
    /**
     * Background source: 1 user picture, 2 solid color, 3 texture, 4 bundled background image.
     * saveAsTemplate maps these to USER_IMAGE, COLOR, TEXTURE and BG_IMAGE.
     */
    private int backgroundMode;
    /**
     * Template loaded by LoadPictureTask. renderOverlays, ApplyPictureTask and saveStickers read
     * its id and size, so they need it non-null.
     */
    private TemplateInfo currentItem;
    private int currentProgress;
    private int borderPadding;
    int stickerSize;
    /**
     * Layer chosen by the last touch in selectView. The panel show and hide methods scroll it into
     * view after layout.
     */
    private View selectedLayer;
    /**
     * True while TextActivity edits an existing layer. The 908 result then replaces that layer's
     * text instead of adding a new layer, and the flag is cleared.
     */
    private boolean borderVisible;
    boolean colorPickerVisible;
    float lastRatio;
    /**
     * Five tab rows, five tool icons and their five labels, all filled in initViews.
     * highlightToolRow and highlightToolIcon loop over every slot, so each slot must be set.
     */
    private View[] colorButtons;
    private ImageView[] colorIconViews;
    private TextView[] labelViews;
    /**
     * Filter names by list position. Index 0 is "" and means no filter. Every other entry is
     * passed to FilterFactory.FilterType.valueOf, so it must match a constant name exactly.
     */
    String[] filterNames;
    String fontName;
    String backgroundColorHex;
    String cachedName;
    /**
     * Last text style values. The color helpers and each TextActivity result refresh them, and the
     * color pickers open with some of them.
     */
    int selectedTextColor;
    int textShadowColor;
    int textShadowProgress;
    int lastAlignValue;
    int bgAlphaProgress;
    int backgroundColorValue;
    float lastScaleValue;
    String[] textBgNames;
    int currentTextColor;
    int currentStickerColor;
    /**
     * Filter list adapter, rebuilt each time the filter list opens. It is null until then, so
     * every reset checks it before clearing its highlight.
     */
    FilterAdapter editorPanel;
    int columnCount;
    int rowCount;
    int backgroundIndex;
    int selectedPosition;
    /**
     * Pictures handed in through the "arrayListUri" extra. Entry k fills the k-th frame of a
     * template when no picture is carried over for that position.
     */
    ArrayList selectedUris;
    int maxImageSize;
    int blurRadius;
    /**
     * GPUImage whose filter the strength bar adjusts. A filter pick sets a new instance and the
     * no-filter item sets null, so releasing the strength bar renders nothing after that item.
     */
    GPUImage gpuImage;
    private View activeView;
    /**
     * Time of the last accepted click in elapsed-realtime milliseconds, read by isClickAllowed.
     */
    private long lastClickTime;
    /**
     * Whether a purchase existed when the activity was created. onResume rebuilds the thumbnail
     * adapters when a purchase exists and this is false.
     */
    boolean adShown;
    boolean firstLoad;
    float rotationValue;
    View.OnClickListener imageClickListener;
    Bitmap tempBitmap;
    GestureTouchTools.GestureListener imageTouchCallback;
    private View.OnTouchListener backgroundTouchListener;

    /**
     * Field defaults. Several fields declared further down the class, such as pendingFilter,
     * repeatInitialDelay and repeatInterval, are also initialized here, so they are set before
     * onCreate reads them.
     */
    public CreatePictureActivity() {
        requestCode = 4444;
        itemList = new ArrayList<>();
        editMode = "";
        currentFontName = "";
        pendingFilter = "";
        templateName = "";
        imageCount = 0;
        imageIndex = 0;
        categoryName = "";
        isSaved = false;
        currentSeekBar = null;
        selectedFilterName = null;
        filterValue = 0;
        currentPosition = -1;
        scaleX = 1.0f;
        scaleY = 1.0f;
        bitmapByTag = new HashMap<>();
        bitmapsByIndex = new HashMap<>();
        filterByTag = new HashMap<>();
        filterIndexByPosition = new HashMap<>();
        filterNamesByIndex = new HashMap<>();
        effectParams = new HashMap<>();
        stickerList = new ArrayList<>();
        currentPage = 0;
        colorHexes = new String[]{"#ffffff", "#cccccc", "#999999", "#666666", "#333333", "#000000", "#ffee90", "#ffd700",
                "#daa520", "#e1aa24", "#b8860b", "#ccff66", "#adff2f", "#00fa9a", "#00ff7f", "#00ff00", "#32cd32",
                "#3cb371", "#99cccc", "#66cccc", "#339999", "#669999", "#006666", "#336666", "#ffcccc", "#ff9999",
                "#ff6666", "#ff3333", "#ff0033", "#cc0033", "#0084bd", "#1094cc", "#21a8d9", "#4ecbde"};
        backgroundKey = "";
        backgroundName = "";
        colorMode = -1;
        backgroundMode = 4;
        currentItem = null;
        currentProgress = 0;
        borderPadding = 100;
        stickerSize = 80;
        selectedLayer = null;
        borderVisible = false;
        colorPickerVisible = false;
        lastRatio = -1.0f;
        colorButtons = new View[5];
        colorIconViews = new ImageView[5];
        labelViews = new TextView[5];
        filterNames = new String[26];
        fontName = "";
        // The string "0" means the text has no drawable background; selectView tests for it to
        // choose which background value the pickers show.
        backgroundColorHex = "0";
        // Gravity sent to TextActivity for new text. "C" is the code the center-align button
        // passes to applyGravityToBorders.
        cachedName = "C";
        selectedTextColor = Color.WHITE;
        textShadowColor = Color.BLACK;
        textShadowProgress = 0;
        // Last text alpha received from TextActivity, starting at full 100.
        lastAlignValue = 100;
        bgAlphaProgress = 0;
        backgroundColorValue = 0;
        lastScaleValue = 0.0f;
        textBgNames = new String[]{"btxt6", "btxt7", "btxt8", "btxt9", "btxt10", "btxt0", "btxt1", "btxt5", "btxt2", "btxt3",
                "btxt4", "btxt11", "btxt12", "btxt13", "btxt14", "btxt15", "btxt16", "btxt17", "btxt18", "btxt19",
                "btxt20", "btxt21", "btxt22", "btxt23", "btxt24"};
        // White for both, the starting selection of the text and sticker color pickers.
        currentTextColor = Color.parseColor("#ffffff");
        currentStickerColor = Color.parseColor("#ffffff");
        editorPanel = null;
        columnCount = 9;
        rowCount = 4;
        backgroundIndex = 0;
        selectedPosition = 0;
        selectedUris = new ArrayList<>();
        // Press-and-hold timing for the move buttons: the first repeat comes after 200 ms, then
        // one every 25 ms.
        repeatInitialDelay = 200;
        repeatInterval = 25;
        gpuImage = null;
        activeView = null;
        lastClickTime = 0L;
        adShown = false;
        firstLoad = true;
        rotationValue = 0.0f;
        // The cast means this listener may only be attached to ImageViews. A click records the
        // view and then runs showImageSourceDialog(1).
        imageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImage = (ImageView) view;
                showImageSourceDialog(1);
            }
        };
        tempBitmap = null;
        // Gesture callback for frame images. The touched image becomes cropImage, the frame that
        // picture results and filter results go to. Release does nothing here; onTouchRelease in
        // createTouchListener handles it.
        imageTouchCallback = new GestureTouchTools.GestureListener() {
            @Override
            public void onTouchCallback(View view) {
                cropImage = (ImageView) view;
            }

            @Override
            public void onTouchUpCallback(View view) {
            }
        };
        // Touching the empty background deselects items and, in free style, reopens the filter panel
        backgroundTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every touch event, moves included, closes the brush panel, the background tab
                // panel and the filter tool panel before the action is checked.
                brushPanel.setVisibility(View.GONE);
                backgroundTabPanel.setVisibility(View.GONE);
                mainContainer.setVisibility(View.GONE);
                int action = event.getAction();
                // ACTION_DOWN deselects all layers. ACTION_UP clears the tab highlights and, in
                // FREE_STYLE, swaps the edit panels for the whole-picture filter list.
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action == MotionEvent.ACTION_UP) {
                        highlightToolIcon(0);
                        fontOptions.setBackgroundResource(DrawableIds.tabUnselected);
                        colorAdjustPanel.setBackgroundResource(DrawableIds.tabUnselected);
                        textTab.setBackgroundResource(DrawableIds.tabUnselected);
                        alignButtonGroup.setBackgroundResource(DrawableIds.tabUnselected);
                        if (editMode.equals("FREE_STYLE")) {
                            if (brushPanel.getVisibility() == View.VISIBLE) {
                                brushPanel.startAnimation(slideOutAnimation);
                                brushPanel.setVisibility(View.GONE);
                            }
                            if (alignPanelLayout.getVisibility() == View.VISIBLE) {
                                alignPanelLayout.startAnimation(slideOutAnimation);
                                alignPanelLayout.setVisibility(View.GONE);
                            }
                            showFilterList();
                        }
                    }
                } else {
                    scrollToTop();
                    hideEditPanelsAndBorders();
                }
                // Returning true consumes the gesture, so later events of it, including ACTION_UP,
                // keep coming to this listener.
                return true;
            }
        };
    }

    /**
     * Sets the alignment on every text layer whose border is visible, which is the selected one.
     * The codes "L", "R" and "C" come from the align buttons; stickers are skipped.
     */
    private void applyGravityToBorders(String alignmentType) {
        View child;
        for (int i = 0; i < stickerLayer.getChildCount(); i++) {
            child = stickerLayer.getChildAt(i);
            if (child instanceof PictureDialogs) {
                PictureDialogs textView = (PictureDialogs) child;
                if (textView.getBorderVisbilty()) {
                    textView.setTextGravity(alignmentType);
                }
            }
        }
    }

    /**
     * The canvas is sized to the picture's pixel width and height, so currentBitmap must already
     * be set. The blurred backdrop receives a copy scaled with borderPadding, which starts at 100.
     */
    private void resizeCanvasToPicture() {
        canvasWidth = currentBitmap.getWidth();
        canvasHeight = currentBitmap.getHeight();
        canvasLayout.getLayoutParams().width = currentBitmap.getWidth();
        canvasLayout.getLayoutParams().height = currentBitmap.getHeight();
        canvasLayout.requestLayout();
        canvasLayout.postInvalidate();
        backgroundView.setImageBitmap(currentBitmap);
        backgroundImageView.setImageBitmap(BitmapLoader.withBorder(this, currentBitmap, borderPadding));
        // Posted so the heights are read after the new canvas size has been laid out. The overlay
        // gets half of the leftover height, which centers the canvas: a 1600 px container and a
        // 1000 px bitmap give a 300 px overlay.
        canvasLayout.post(new Runnable() {
            public void run() {
                canvasDivider.getLayoutParams().height = editorContainer.getHeight();
                canvasDivider.requestLayout();
                canvasDivider.postInvalidate();
                overlayView.getLayoutParams().height = (editorContainer.getHeight() - currentBitmap.getHeight()) / 2;
                overlayView.requestLayout();
                overlayView.postInvalidate();
            }
        });
    }

    /**
     * Returns the editor to idle on a touch down outside the layers. Tabs and tool buttons lose
     * their highlight, option bodies become visible, the scroll returns to the top, borders turn
     * off and the frame picture state is cleared.
     */
    private void resetEditorPanels() {
        backgroundPanelBody.setVisibility(View.VISIBLE);
        alignOptions.setVisibility(View.VISIBLE);
        fontOptions.setBackgroundResource(DrawableIds.tabUnselected);
        colorAdjustPanel.setBackgroundResource(DrawableIds.tabUnselected);
        textTab.setBackgroundResource(DrawableIds.tabUnselected);
        alignButtonGroup.setBackgroundResource(DrawableIds.tabUnselected);
        highlightToolIcon(0);
        colorOptionsLayout.setVisibility(View.VISIBLE);
        alignToggleButton.setBackgroundResource(DrawableIds.buttonUnselected);
        backgroundButton.setBackgroundResource(DrawableIds.buttonUnselected);
        btnStickerTool.setBackgroundResource(DrawableIds.buttonUnselected);
        filterToolButton.setBackgroundResource(DrawableIds.buttonUnselected);
        textPanelBody.setVisibility(View.VISIBLE);
        scrollToTop();
        if (colorPickerVisible) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        hideEditPanelsAndBorders();
        clearSelection("remove");
    }

    /**
     * saveAsTemplate calls this with false before capturing the canvas and with true afterwards.
     * With false, a frame whose tag has no bitmap hides its add-image placeholder, so the
     * placeholder is not captured. With true, or for children that are not ImageViews, everything
     * is shown again. Both passes drop frame highlights and the selected picture's filter state.
     */
    private void resetFilterThumbnails(boolean keepVisible) {
        View child;
        for (int i = 0; i < maskFrameLayer.getChildCount(); i++) {
            // Every child of maskFrameLayer is cast to MaskFrameView, and its first child's tag is
            // unboxed as an Integer. Any other child type or tag throws.
            child = ((MaskFrameView) maskFrameLayer.getChildAt(i)).getChildAt(0);
            if (child instanceof ImageView && !keepVisible) {
                if ((Bitmap) bitmapByTag.get(((Integer) child.getTag()).intValue()) == null) {
                    child.setVisibility(View.GONE);
                } else {
                    child.setVisibility(View.VISIBLE);
                    ((MaskFrameView) child.getParent()).highlighted = false;
                    ((MaskFrameView) child.getParent()).invalidate();
                }
            } else {
                child.setVisibility(View.VISIBLE);
                ((MaskFrameView) child.getParent()).highlighted = false;
                ((MaskFrameView) child.getParent()).invalidate();
            }
        }
        pictureBitmap = null;
        selectedFilterName = null;
        filterValue = 0;
        currentFilter = null;
    }

    /**
     * Gives the selected text layer a drawable background. If the background alpha bar is at 0, it
     * is raised to 127, about half of 255, so the drawable is visible; that setProgress also runs
     * onProgressChanged for the bar. The plain color value is cleared because the drawable
     * replaces it.
     */
    private void applyBackgroundDrawable(String drawableName) {
        for (int i = 0; i < stickerLayer.getChildCount(); i++) {
            View child = stickerLayer.getChildAt(i);
            if (child instanceof PictureDialogs) {
                PictureDialogs textView = (PictureDialogs) child;
                if (textView.getBorderVisbilty()) {
                    if (backgroundAlphaSeekBar.getProgress() == 0) {
                        backgroundAlphaSeekBar.setProgress(127);
                    }
                    textView.setBgDrawable(drawableName);
                    textView.setBgAlpha(backgroundAlphaSeekBar.getProgress());
                    backgroundColorValue = 0;
                    ((PictureDialogs) stickerLayer.getChildAt(i)).getTextInfo().setBgDrawable(drawableName);
                    backgroundColorHex = textView.getBgDrawable();
                    bgAlphaProgress = backgroundAlphaSeekBar.getProgress();
                }
            }
        }
    }

    /**
     * Starts replacing the background with a solid color. backgroundMode 2 and the key are set
     * first, so a later template save records a color background. The texture controls in
     * bottomLayout are hidden.
     */
    private void applyColorAsync(int color) {
        backgroundKey = String.valueOf(color);
        backgroundMode = 2;
        backgroundName = "";
        bottomLayout.setVisibility(View.GONE);
        colorMode = color;
        // The color task reads only the color value; the key is passed as its name.
        new ApplyPictureTask(backgroundKey, "color", color).execute(new String[]{""});
    }

    /**
     * Remembers the font and applies it to each text layer whose border is visible.
     */
    private void applyTextFont(String fontName) {
        this.fontName = fontName;
        for (int i = 0; i < stickerLayer.getChildCount(); i++) {
            View child = stickerLayer.getChildAt(i);
            if (child instanceof PictureDialogs) {
                PictureDialogs textView = (PictureDialogs) child;
                if (textView.getBorderVisbilty()) {
                    textView.setTextFont(fontName);
                }
            }
        }
    }

    /**
     * Adds a new StickerView, with drawableName as its resource id and tag as both its view tag
     * and its color type. It is a 200 dp square centered on the canvas: on a 1080 px wide canvas
     * where 100 dp is 300 px, posX is 540 − 300 = 240 and the width is 600. The edit panels open
     * in a post, after the sticker has been laid out.
     */
    private void addTextOverlay(String drawableName, String tag) {
        ComponentInfo componentInfo = new ComponentInfo();
        componentInfo.setPosX(canvasLayout.getWidth() / 2 - DeviceUtils.dpToPx(this, 100.0f));
        componentInfo.setPosY(canvasLayout.getHeight() / 2 - DeviceUtils.dpToPx(this, 100.0f));
        componentInfo.setWidth(DeviceUtils.dpToPx(this, 200.0f));
        componentInfo.setHeight(DeviceUtils.dpToPx(this, 200.0f));
        componentInfo.setRotation(0.0f);
        componentInfo.setResId(drawableName);
        componentInfo.setYRotation(0);
        componentInfo.setStcOpacity(100);
        componentInfo.setType("STICKER");
        componentInfo.setColorType(tag);
        componentInfo.setIsUnlocked(1);
        componentInfo.setEditable("Edit");
        componentInfo.setScaleXy(0.0f);
        final StickerView stickerView = new StickerView(this);
        stickerView.setTag(tag);
        stickerView.setMainSize(canvasLayout.getWidth(), canvasLayout.getHeight());
        stickerView.setComponentInfo(componentInfo);
        stickerLayer.addView(stickerView);
        stickerView.setStickerListener(this);
        stickerView.setBorderVisibility(true);
        stickerView.post(new Runnable() {
            public void run() {
                showEditPanels(stickerView);
            }
        });
    }

    /**
     * Applies the texture at backgroundIndex, the item that was tapped before the PremiumActivity
     * flow. It runs after that flow succeeds, and the color and background lists lose their
     * highlights.
     */
    private void applyTexture() {
        clearSelection("remove");
        backgroundKey = FontUtils.textures[backgroundIndex];
        backgroundMode = 3;
        colorAdapter.selectByName("");
        adapterTextures.selectByName("");
        backgroundName = FontUtils.textures[backgroundIndex];
        new ApplyPictureTask(FontUtils.textures[backgroundIndex], "texture", 0).execute(new String[]{""});
    }

    /**
     * Opens TextActivity for a new text layer, positioned as a 200 dp square centered on
     * stickerLayer. When any text layer exists, findTextInfo returns the last one, so the new text
     * starts with that layer's font, colors, shadow and background. Otherwise the defaults below
     * are sent. The result comes back under request code 908.
     */
    private void launchTextActivity() {
        Intent intent = new Intent(this, TextActivity.class);
        Bundle bundle = new Bundle();
        TextInfo textInfo = findTextInfo();
        bundle.putFloat("X", (float) (stickerLayer.getWidth() / 2 - DeviceUtils.dpToPx(this, 100.0f)));
        bundle.putFloat("Y", (float) (stickerLayer.getHeight() / 2 - DeviceUtils.dpToPx(this, 100.0f)));
        bundle.putInt("wi", DeviceUtils.dpToPx(this, 200.0f));
        bundle.putInt("he", DeviceUtils.dpToPx(this, 200.0f));
        bundle.putString("text", "");
        if (textInfo == null) {
            bundle.putString("fontName", "");
            // As ARGB ints, -1 is opaque white and -16777216 is opaque black.
            bundle.putInt("tColor", -1);
            bundle.putInt("tAlpha", 100);
            bundle.putInt("shadowColor", -16777216);
            bundle.putInt("shadowProg", 0);
            bundle.putString("bgDrawable", "0");
            bundle.putInt("bgColor", 0);
            bundle.putInt("bgAlpha", 255);
            bundle.putFloat("rotation", 0.0f);
        } else {
            bundle.putString("fontName", textInfo.getFontName());
            bundle.putInt("tColor", textInfo.getTextColor());
            bundle.putInt("tAlpha", textInfo.getTextAlpha());
            bundle.putInt("shadowColor", textInfo.getShadowColor());
            bundle.putInt("shadowProg", textInfo.getShadowProg());
            bundle.putString("bgDrawable", textInfo.getBgDrawable());
            bundle.putInt("bgColor", textInfo.getBgColor());
            bundle.putInt("bgAlpha", textInfo.getBgAlpha());
            bundle.putFloat("rotation", 0.0f);
        }
        // cachedName holds the gravity of the last text edit, "C" at first.
        bundle.putString("gravity", cachedName);
        intent.putExtras(bundle);
        startActivityForResult(intent, 908);
    }

    /**
     * Asks before leaving the editor. The native ad loads only when the application is a
     * StoryMakerApplication, and any failure there is logged so the dialog still shows.
     */
    private void showExitDialog() {
        final Dialog exitDialog = new Dialog(this, Styles.DialogTheme);
        exitDialog.setContentView(Layouts.dialogExit);
        exitDialog.setCancelable(true);
        try {
            if (app != null) {
                app.storyMaker.loadNativeAd((FrameLayout) exitDialog.findViewById(Ids.adContainer), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            new AppErrorLogger().log(e, "Exception");
        }
        TextView titleView = (TextView) exitDialog.findViewById(Ids.dialogTitle);
        titleView.setTypeface(boldFont);
        TextView messageView = (TextView) exitDialog.findViewById(Ids.dialogMessage);
        messageView.setTypeface(bodyTypeface);
        TextView discardText = (TextView) exitDialog.findViewById(Ids.btnNo);
        discardText.setTypeface(bodyTypeface);
        TextView confirmText = (TextView) exitDialog.findViewById(Ids.btnYes);
        confirmText.setTypeface(bodyTypeface);
        Resources res = getResources();
        titleView.setText(res.getString(Strings.exitTitle));
        messageView.setText(res.getString(Strings.exitMessage));
        confirmText.setText(res.getString(Strings.yes));
        discardText.setText(res.getString(Strings.no));
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = 23)
            public void onClick(View v) {
                exitDialog.dismiss();
                maskFrameLayer.setVisibility(View.INVISIBLE);
                stickerLayer.setVisibility(View.INVISIBLE);
                finish();
            }
        });
        discardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitDialog.getWindow().getAttributes().windowAnimations = Styles.DialogAnimation;
        exitDialog.show();
    }

    /**
     * Switches to the template at a list position. The progress dialog stays up until loading
     * ends; it is closed by loadComponents, by the last addStickerView call, or by
     * LoadPictureTask's failure path. Frame filter state is reset because the frames are rebuilt.
     */
    private void loadTemplate(int position) {
        progressDialog = new ProgressDialog(this, Styles.DialogTheme);
        progressDialog.setMessage(getResources().getString(Strings.pleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        pictureBitmap = null;
        selectedFilterName = null;
        filterValue = 0;
        currentFilter = null;
        if (editorPanel != null) {
            editorPanel.selectByName("");
        }
        templateAdapter.setSelectedPosition(position);
        // The task receives the template id as a string. pendingTemplates must still hold the list
        // the adapter shows, so the position maps to the template that was tapped.
        new LoadPictureTask().execute(new String[]{"" + ((TemplateInfo) pendingTemplates.get(position)).getTemplateId()});
    }

    /**
     * Pairs with hideSpacingPanel; btn_toggle_align_options chooses between them by alignOptions'
     * visibility.
     */
    private void revealBottomBar() {
        filterToolButton.setBackgroundResource(DrawableIds.buttonUnselected);
        alignOptions.setVisibility(View.VISIBLE);
        mainContainer.startAnimation(slideInAnimation);
    }

    Button btnBack;
    ImageButton btnFilterTool;
    ImageButton backButton;
    int filterIntensity;
    String templateType;
    String backgroundType;
    LinearLayout bottomPanel;
    int currentIndex;

    LinearLayout alignPanel;
    LinearLayout filterPanel;
    LinearLayout colorPanel;

    LinearLayout backgroundPanel;
    String aspectRatio;
    int ratioHeight;
    LinearLayout bottomToolsLayout;
    private RecyclerView backgroundList;
    private RecyclerView recyclerTextures;
    private SeekBar backdropAlphaSeekBar;
    LinearLayout fontPanel3;
    private RelativeLayout borderPanel;
    int fallbackIndex;
    private Bitmap cropBitmap;
    private RecyclerView fontRecycler;
    private List pendingTemplates;
    private LinearLayout fillPanel;
    private RelativeLayout alignPanelContainer;
    private RelativeLayout colorOptionsLayout2;
    float maxCanvasWidth;
    float maxCanvasHeight;
    int backgroundColorValue2;
    private RelativeLayout backgroundOptions2;
    int currentTab;

    /**
     * Returns a new bitmap the size of baseBitmap with the template's non-editable items drawn
     * over it. As a side effect it sets scaleX and scaleY, the pixels per template unit: a 1080
     * unit wide template on a 720 px bitmap gives 0.667. Every later component placement reuses
     * these factors.
     */
    private Bitmap renderOverlays(Bitmap baseBitmap, int templateId, boolean includeText) {
        StoryMakerDatabase db = StoryMakerDatabase.getInstance(this.getApplicationContext());
        ArrayList textItems = null;
        if (includeText)
            textItems = db.getTexts(templateId, "NotEdit");
        ArrayList compItems = db.getEditableComponents(templateId, "NotEdit");
        db.close();
        HashMap allItems = new HashMap<>();

        // Items go into one map keyed by order. Components are inserted second, so a component
        // that shares an order with a text replaces it.
        if (includeText) {
            for (Object obj : textItems) {
                allItems.put(((TextInfo) obj).getOrder(), obj);
            }
        }
        for (Object obj : compItems) {
            ComponentInfo item = (ComponentInfo) obj;
            allItems.put(item.getOrder(), item);
        }
        // Items are drawn in the order of their ids
        List keyList = new ArrayList<>(allItems.keySet());
        // With ascending keys, a higher order is drawn later and covers the lower ones.
        Collections.sort(keyList);
        int itemCount = keyList.size();
        float templateWidth = currentItem.getWidth();
        float templateHeight = currentItem.getHeight();
        float bitmapWidth = baseBitmap.getWidth();
        float bitmapHeight = baseBitmap.getHeight();
        scaleX = bitmapWidth / templateWidth;
        scaleY = bitmapHeight / templateHeight;
        // The items are drawn on a copy, so baseBitmap itself stays unchanged.
        Bitmap outputBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());
        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(baseBitmap, 0, 0, null);
        ComponentInfo compItem = null;
        for (int i = 0; i < itemCount; i++) {
            Object obj = allItems.get(keyList.get(i));
            if (obj instanceof ComponentInfo) {
                compItem = (ComponentInfo) obj;
                // Any type other than STICKER is drawn as a shape, which erases where it is
                // opaque.
                if (compItem.getType().equals("STICKER"))
                    drawOverlayItem(canvas, compItem, "STICKER");
                else
                    drawOverlayItem(canvas, compItem, "SHAPE");
            }
        }
        return outputBitmap;
    }

    /**
     * Shown when saving returned no uri; feedback is the message MediaHelper returned. The send
     * button hands a prefilled report, with device information, to an email app.
     */
    private void showFeedbackDialog(final String feedback) {
        final Dialog signDialog = new Dialog(CreatePictureActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        signDialog.setContentView(Layouts.message_dialog);
        signDialog.setCancelable(true);
        TextView title1 = (TextView) signDialog.findViewById(Ids.dialog_title);
        title1.setTypeface(boldFont);
        TextView feedTitle1 = (TextView) signDialog.findViewById(Ids.dialog_message);
        feedTitle1.setTypeface(bodyTypeface);
        TextView mail = (TextView) signDialog.findViewById(Ids.dialog_mail);
        mail.setTypeface(bodyTypeface);
        TextView okay = (TextView) signDialog.findViewById(Ids.dialog_ok);
        okay.setTypeface(bodyTypeface);

        Resources resources = this.getResources();
        title1.setText(resources.getString(Strings.report_title));
        feedTitle1.setText(getResources().getString(Strings.report_message) + " " + getResources().getString(Strings.report_screen) + ". " + getResources().getString(Strings.report_request));
        okay.setText(resources.getString(Strings.cancel));
        mail.setText(resources.getString(Strings.send_mail));

        okay.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                signDialog.dismiss();
            }
        });
        mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signDialog.dismiss();
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a bare mailto: uri limits the choice to email apps; the
                // recipient comes from EXTRA_EMAIL.
                sendIntent.setData(Uri.parse("mailto:"));
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(Strings.support_email)});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(Strings.app_name) + " V1.5 7");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(Strings.report_message) + " " + getResources().getString(Strings.report_screen) + ".\n\n" + feedback + "\n\n" + getResources().getString(Strings.device_info) + "\n" + DeviceUtils.getDeviceInfo(CreatePictureActivity.this));
                // With no email app installed, startActivity throws ActivityNotFoundException; it
                // is caught so the editor keeps running.
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        });

        signDialog.getWindow().getAttributes().windowAnimations = Styles.DialogAnimation;
        signDialog.show();
    }

    /**
     * Stores the current design as a USER template. The canvas is captured on the UI thread, with
     * empty placeholders and the watermark hidden so they stay out of the thumbnail. Files and
     * rows are written on a worker thread. The confirmation runs from the progress dialog's
     * dismiss listener, which is delivered on the UI thread.
     */
    private void saveAsTemplate() {
        resetFilterThumbnails(false);
        int visibility = statusText.getVisibility();
        statusText.setVisibility(View.GONE);
        Bitmap bitmap = captureView(canvasLayout);
        resetFilterThumbnails(true);
        statusText.setVisibility(visibility);
        final ProgressDialog progressDialog = new ProgressDialog(this, Styles.DialogTheme);
        progressDialog.setMessage(DeviceUtils.createTypefaceSpannedText(this, bodyTypeface, Strings.saving));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Save thumbnail and background, then store the template
        Thread workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The millisecond timestamp keeps each thumbnail file name distinct.
                String thumbnailName = "Thumb_" + System.currentTimeMillis() + ".png";
                String thumbnailPath = null;
                // Save Bitmap to storage and get path
                try {
                    thumbnailPath = MediaHelper.saveImageInAppSpecificStorage(CreatePictureActivity.this, bitmap, thumbnailName, "Thumbnail", new AppErrorLogger());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Information for inserting into database
                if (null != thumbnailPath) {
                    // Rows are written only when the thumbnail was saved; a failed save leaves
                    // thumbnailPath null and nothing is stored.
                    TemplateInfo template = new TemplateInfo();
                    template.setFrameUri("");
                    template.setThumbUri(thumbnailPath);
                    template.setType("USER");
                    if (null != currentItem) {
                        // fieldOne keeps the id of the template this design came from, or 0 when
                        // there is none.
                        template.setFieldOne(currentItem.getTemplateId());
                    } else {
                        template.setFieldOne(0);
                    }
                    template.setWidth(canvasLayout.getWidth());
                    template.setHeight(canvasLayout.getHeight());
                    // Texture alpha, background key and backdrop alpha are stored, so
                    // LoadPictureTask can rebuild the same background later.
                    template.setTextureProgress(alphaSeekBar.getProgress());
                    template.setResAddress(backgroundKey);
                    template.setBlurProgress(backdropAlphaSeekBar.getProgress());

                    // A user picture has no bundled name, so originalBitmap is copied to app
                    // storage and resAddress becomes that file path. LoadPictureTask decodes it
                    // from there for USER_IMAGE.
                    if (backgroundMode == 1) {
                        String backgroundName = "Background_" + System.currentTimeMillis() + ".png";
                        // Save Bitmap to storage and get path
                        String backgroundPath = null;
                        try {
                            backgroundPath = MediaHelper.saveImageInAppSpecificStorage(CreatePictureActivity.this, originalBitmap, backgroundName, "Background", new AppErrorLogger());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        template.setResAddress(backgroundPath);
                        template.setBgType("USER_IMAGE");
                        Log.i("testing", "Copy Path : " + backgroundPath);
                    }
                    if (backgroundMode == 2) {
                        template.setBgType("COLOR");
                    }
                    if (backgroundMode == 3) {
                        template.setBgType("TEXTURE");
                    }
                    if (backgroundMode == 4) {
                        template.setBgType("BG_IMAGE");
                    }

                    // currentFontName and filterIntensity hold the FREE_STYLE filter. fieldThree
                    // stores editMode, which LoadPictureTask restores when the template is opened.
                    template.setFilterType(currentFontName);
                    template.setFilterSeekValue(filterIntensity);
                    template.setFieldTwo(0);
                    template.setFieldThree(editMode);
                    template.setFieldFour("");
                    long templateId = 0;
                    StoryMakerDatabase db = StoryMakerDatabase.getInstance(CreatePictureActivity.this.getApplicationContext());
                    // The template row must be inserted first, because its id is passed to
                    // saveStickers and saveLayers. The sticker result id is in turn passed
                    // to saveLayers.
                    templateId = db.insertTemplate(template, null);
                    int saveStickerResultId = saveStickers(templateId, db);

                    saveLayers(templateId, db, saveStickerResultId);
                    // For the user template list, the rows are read again while the database is
                    // still open, so the dismiss listener can show the new list.
                    if (templateType.equals("userTemplate")) {
                        pendingTemplates = db.getTemplatesByTypeDesc("USER");
                    }
                    db.close();
                    // Recycle bitmaps
                    bitmap.recycle();
                }
                // Dismiss progress dialog
                progressDialog.dismiss();
            }
        });

        workerThread.start();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The rebuilt adapter selects position 0, the head of the list returned by
                // getTemplatesByTypeDesc.
                if (templateType.equals("userTemplate")) {
                    templateAdapter = new ImageListAdapter(CreatePictureActivity.this, pendingTemplates, templateType, preferences);
                    fontRecycler.setAdapter(templateAdapter);
                    templateAdapter.setSelectedPosition(0);
                }
                // Confirm that the template was saved
                final Dialog alertDialog = new Dialog(CreatePictureActivity.this, Styles.DialogTheme);
                alertDialog.setContentView(Layouts.message_dialog);
                alertDialog.setCancelable(true);
                TextView title = (TextView) alertDialog.findViewById(Ids.dialog_title);
                title.setTypeface(boldFont);
                TextView msg = (TextView) alertDialog.findViewById(Ids.dialog_message);
                msg.setTypeface(bodyTypeface);
                TextView mail = (TextView) alertDialog.findViewById(Ids.dialog_mail);
                mail.setTypeface(bodyTypeface);
                TextView cancel = (TextView) alertDialog.findViewById(Ids.dialog_ok);
                cancel.setTypeface(bodyTypeface);

                Resources resources = CreatePictureActivity.this.getResources();
                title.setText(resources.getString(Strings.saved_title));
                msg.setText(resources.getString(Strings.saved_message));
                cancel.setText(resources.getString(Strings.ok));
                mail.setVisibility(View.GONE);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onClick(View v) {
                        // isChangedTemp is recorded unless the editor was opened with categoryName
                        // "selectTemplate".
                        if (!templateType.equals("selectTemplate")) {
                            preferencesEditor.putBoolean("isChangedTemp", true);
                            preferencesEditor.commit();
                        }
                        alertDialog.dismiss();
                    }
                });
                alertDialog.getWindow().getAttributes().windowAnimations = Styles.DialogAnimation;
                alertDialog.show();
            }
        });
    }
    /**
     * Pairs with hideStylePanel through btn_toggle_fill, which checks fillPanel's visibility.
     */
    private void showBottomPanel() {
        btnFilterTool.setBackgroundResource(DrawableIds.tool_selected);
        fillPanel.setVisibility(View.VISIBLE);
        filterListPanel.startAnimation(fadeInAnimation);
    }
    /**
     * Edits the selected layer, the first one with a visible border. That layer must be a
     * PictureDialogs.
     */
    private void openTextEditor() {
        borderVisible = true;
        RelativeLayout frameLayout = stickerLayer;
        // findSelectedItemIndex returns 0 when no layer is selected, so child 0 is used then. A
        // failed cast, or a null child on an empty layer, throws here; both callers, btn_edit_text
        // and onDoubleTap, catch it.
        PictureDialogs customImageView = (PictureDialogs) frameLayout.getChildAt(findSelectedItemIndex());
        TextInfo textInfo = customImageView.getTextInfo();
        Intent intent = new Intent(CreatePictureActivity.this, TextActivity.class);
        Bundle bundle = new Bundle();
        bundle.putFloat("X", textInfo.getPosX());
        bundle.putFloat("Y", textInfo.getPosY());
        bundle.putInt("wi", textInfo.getWidth());
        bundle.putInt("he", textInfo.getHeight());
        bundle.putString("text", textInfo.getText());

        bundle.putString("fontName", textInfo.getFontName());
        bundle.putInt("tColor", textInfo.getTextColor());
        bundle.putInt("tAlpha", textInfo.getTextAlpha());

        bundle.putInt("shadowColor", textInfo.getShadowColor());
        bundle.putInt("shadowProg", textInfo.getShadowProg());

        bundle.putString("bgDrawable", textInfo.getBgDrawable());
        bundle.putInt("bgColor", textInfo.getBgColor());
        bundle.putInt("bgAlpha", textInfo.getBgAlpha());
        bundle.putFloat("rotation", textInfo.getRotation());
        bundle.putString("gravity", textInfo.getGravity());

        intent.putExtras(bundle);
        startActivityForResult(intent, 908);
    }
    /**
     * Replaces whatever is in the fragment container. The commit runs asynchronously, so the
     * fragment is not yet attached when this returns.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(Ids.fragment_container, fragment, "fragment");
        fragmentTransaction.commit();
    }

    /**
     * Draws one item onto the output canvas. The item's box is first reduced to a centered square
     * on its shorter side: a 300 by 200 box moves x right by 50 and becomes 200 by 200. That
     * square is then mapped to bitmap pixels with scaleX and scaleY, so renderOverlays must
     * already have set them.
     */
    private void drawOverlayItem(Canvas canvas, ComponentInfo compInfo, String type) {
        float x = compInfo.getPosX();
        float y = compInfo.getPosY();
        float width = compInfo.getWidth();
        float height = compInfo.getHeight();

        // Fit the item into a centered square
        if (width > height) {
            float diff = width - height;
            x += diff / 2.0f;
            width = height;
        } else if (height > width) {
            float diff = height - width;
            y += diff / 2.0f;
            height = width;
        }

        float mappedX = x * scaleX;
        float mappedY = y * scaleY;
        int targetWidth = (int) (width * scaleX);
        int targetHeight = (int) (height * scaleY);

        float pivotX = (float) (targetWidth / 2);
        float pivotY = (float) (targetHeight / 2);

        float rotation = compInfo.getRotation();

        // The first decode reads only the image bounds. calculateInSampleSize compares those
        // bounds with the shorter canvas side, so the full decode stays small.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        byte[] data = JniUtils.decryptResourceJNI(CreatePictureActivity.this, compInfo.getResId());
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        int criticalSize = (int) (maxCanvasWidth < maxCanvasHeight ? maxCanvasWidth : maxCanvasHeight);
        decodeOptions.inSampleSize = ImageUtils.calculateInSampleSize(options.outWidth, options.outHeight, criticalSize);
        options.inJustDecodeBounds = false;
        // inScaled false keeps the decoded size free of density scaling, so only inSampleSize
        // shrinks it. The second decode uses decodeOptions, not options.
        decodeOptions.inScaled = false;
        Bitmap decodedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);

        // The decoded image is stretched to the target width and height, which may change its
        // aspect ratio.
        Bitmap sourceBitmap = Bitmap.createScaledBitmap(decodedBitmap, targetWidth, targetHeight, true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_OUT clears the destination where the shape is opaque, cutting the shape out of what
        // was drawn below it.
        if (type.equals("SHAPE"))
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        else {
            // Opacity is stored as a percentage: 50 becomes round(127.5) = 128 out of 255.
            paint.setAlpha(Math.round(compInfo.getStcOpacity() / 100.0f * 255.0f));
            ColorFilter colorFilter = null;

            // A LightingColorFilter multiplies each channel, and multiplying by -1 (opaque white)
            // leaves colors unchanged. White-type stickers are tinted with stcColor, where 0 means
            // no tint.
            if (compInfo.getColorType().equals("white")) {
                if (compInfo.getStcColor() == 0) {
                    colorFilter = new LightingColorFilter(0x000000, -1);
                } else {
                    colorFilter = new LightingColorFilter(0x000000, compInfo.getStcColor());
                }
            } else {
                // Other stickers use the hue value. 0 keeps the colors, 360 multiplies by opaque
                // black so every pixel turns black, 1 to 5 applies no filter, and any other value
                // goes through ColorUtils.createHueFilter.
                if (compInfo.getStcHue() == 0) {
                    colorFilter = new LightingColorFilter(0x000000, -1);
                } else if (compInfo.getStcHue() == 360) {
                    colorFilter = new LightingColorFilter(0x000000, -16777216);
                } else if (compInfo.getStcHue() >= 1 && compInfo.getStcHue() <= 5) {
                    colorFilter = null;
                } else {
                    colorFilter = ColorUtils.createHueFilter(compInfo.getStcHue());
                }
            }
            paint.setColorFilter(colorFilter);
        }
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // Apply rotation and flipping
        Matrix matrix = new Matrix();
        // preRotate and preScale act in reverse of their call order. The image is therefore
        // flipped first, then rotated about its center, and last moved by postTranslate to its
        // mapped position.
        matrix.preRotate(rotation, pivotX, pivotY);

        if (compInfo.getYRotation() != 0.0f) {
            matrix.preScale(-1.0f, 1.0f, pivotX, pivotY);
        }

        matrix.postTranslate(mappedX, mappedY);

        // Draw the bitmap on the canvas with applied transformations
        canvas.drawBitmap(sourceBitmap, matrix, paint);
        sourceBitmap.recycle(); // Clean up bitmap resources
    }
    /**
     * Offers saving as an image or as a template. The image path captures the canvas, fits it
     * within the canvas limits and saves a JPEG, since saveImageAsync(false) picks the .jpg name.
     */
    private void showSaveDialog() {
        final Dialog dialog = new Dialog(CreatePictureActivity.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(Layouts.save_dialog);

        TextView btnCrop = (TextView) dialog.findViewById(Ids.save_image);
        btnCrop.setText(getResources().getString(Strings.save_image));
        btnCrop.setTypeface(bodyTypeface);
        btnCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cropBitmap = captureView(canvasLayout);
                cropBitmap = ImageUtils.resizeBitmap(cropBitmap, (int) maxCanvasWidth, (int) maxCanvasHeight, new AppErrorLogger());
                saveImageAsync(false);
            }
        });
        TextView btnSave = (TextView) dialog.findViewById(Ids.save_template);
        btnSave.setText(getResources().getString(Strings.save_template));
        btnSave.setTypeface(bodyTypeface);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveAsTemplate();
            }
        });
        TextView btnBack =  (TextView) dialog.findViewById(Ids.save_cancel);
        btnBack.setTypeface(bodyTypeface);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = Styles.DialogAnimation;
        dialog.show();
    }
    /**
     * Shows a loaded background and rebuilds the layers. For a template outside FREE_STYLE,
     * non-editable items and texts are baked into the bitmap, and the background's touch listener
     * returns false without acting. Otherwise the FREE_STYLE filter, if any, is applied again and
     * the background gets backgroundTouchListener. Both layers are emptied, and the template's
     * components load only when the canvas slide-out animation ends.
     */
    private void applyTemplate(Bitmap bitmap, TemplateInfo item) {
        if ((item != null) && !editMode.equals("FREE_STYLE")) {
            currentBitmap = renderOverlays(bitmap, item.getTemplateId(), true);
            backgroundImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
            });
        } else {
            if (currentFontName == null)
                currentFontName = "";
            if (!currentFontName.equals("")) {
                GPUImage filter = new GPUImage(this);
                currentBitmap = applyFilterEffect(currentFontName, filterIntensity, bitmap, filter);
            } else {
                currentBitmap = bitmap;
            }
            backgroundImageView.setOnTouchListener(backgroundTouchListener);
        }
        resizeCanvasToPicture();
        // The sticker tab stays highlighted while its panel is open; otherwise every tab is
        // cleared.
        if (backgroundTabPanel.getVisibility() == View.VISIBLE) {
            fontOptions.setBackgroundResource(DrawableIds.tab_selected);
            colorAdjustPanel.setBackgroundResource(DrawableIds.tab_unselected);
            textTab.setBackgroundResource(DrawableIds.tab_unselected);
            alignButtonGroup.setBackgroundResource(DrawableIds.tab_unselected);
            highlightToolIcon(Ids.icon_sticker);
        } else {
            fontOptions.setBackgroundResource(DrawableIds.tab_unselected);
            colorAdjustPanel.setBackgroundResource(DrawableIds.tab_unselected);
            textTab.setBackgroundResource(DrawableIds.tab_unselected);
            alignButtonGroup.setBackgroundResource(DrawableIds.tab_unselected);
            highlightToolIcon(0);
        }
        // The selection is forgotten before the layers are emptied, so no field keeps pointing at
        // a removed view.
        resetEditorState();
        stickerLayer.removeAllViews();
        maskFrameLayer.removeAllViews();
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Load the template's components once the animation finishes
                if (item != null)
                    loadComponents(item.getTemplateId());
                else
                    progressDialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        canvasLayout.startAnimation(slideOutAnimation);
    }

    /**
     * The layers are about to be emptied, so the selected layer is forgotten and its edit panels
     * and guides are closed.
     */
    private void resetEditorState() {
        selectedLayer = null;
        activeColorView = null;
        brushPanel.setVisibility(View.GONE);
        alignPanelLayout.setVisibility(View.GONE);
        guidelineView.setVisibility(View.GONE);
    }

    /**
     * Pairs with hideAlignPanel. The scroll adjustment is posted so it measures the panel after
     * layout.
     */
    private void showMenuPanel() {
        alignToggleButton.setBackgroundResource(DrawableIds.tool_selected);
        colorOptionsLayout.setVisibility(View.VISIBLE);
        alignPanelLayout.startAnimation(showAnimation);
        alignPanelLayout.requestLayout();
        alignPanelLayout.postInvalidate();

        alignPanelLayout.post(new Runnable() {
            @Override
            public void run() {
                adjustScrollView(selectedLayer);
            }
        });
    }

    private FilterFactory.FilterAdjuster currentFilterHelper;
    SeekBar opacitySeekBar;
    LinearLayout fontPanel2;
    private int savedProgress;
    RelativeLayout selectPhoto;
    RelativeLayout backgroundPanelLayout;
    private SeekBar borderSeekBar;
    private RelativeLayout colorPanelContainer;
    private LinearLayout backgroundPanelContainerLayout;
    private int backdropAlpha;
    private View activeColorView;
    int filterValue2;
    float backgroundAlpha2;
    int selectedItemIndex;
    Bitmap secondEditedBitmap;

    /**
     * Shown when a template's background failed to load. Discard closes the editor. The other
     * button retries with a plain white bitmap of the template's size, which applyTemplate then
     * uses in place of the missing background.
     */
    private void showDiscardDialog(final TemplateInfo template) {
        final Dialog dialog = new Dialog(CreatePictureActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(Layouts.discard_dialog);
        TextView txt1 = (TextView) dialog.findViewById(Ids.dialog_title);
        txt1.setTypeface(boldFont);
        TextView txt2 = (TextView) dialog.findViewById(Ids.dialog_message);
        txt2.setTypeface(bodyTypeface);
        Button okBtn = (Button) dialog.findViewById(Ids.btn_discard);
        okBtn.setTypeface(bodyTypeface);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        Button cancelBtn = (Button) dialog.findViewById(Ids.btn_save);
        cancelBtn.setTypeface(bodyTypeface);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                progressDialog = new ProgressDialog(CreatePictureActivity.this, Styles.ProgressDialogTheme);
                progressDialog.setMessage(getResources().getString(Strings.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
                cropBitmap = BitmapLoader.createColorBitmap(Color.parseColor("#ffffff"), template.getWidth(), template.getHeight());
                currentBitmap = ImageUtils.resizeBitmap(currentBitmap, (int) maxCanvasWidth, (int) maxCanvasHeight, new AppErrorLogger());
                if (cropBitmap != null) {
                    applyTemplate(cropBitmap, template);
                }
            }
        });
        dialog.show();
    }

    /**
     * Pairs with hideBackgroundPanel through btn_toggle_style, which checks the container's
     * visibility.
     */
    private void showBackgroundPanel() {
        backButton.setBackgroundResource(DrawableIds.tool_btn_active);
        backgroundPanelContainerLayout.setVisibility(View.VISIBLE);
        backgroundPanelLayout.startAnimation(fadeInAnimation);
    }

    /**
     * Renders bitmap through one named filter and returns the filtered copy. effectName must be a
     * FilterType constant name, or valueOf throws IllegalArgumentException. value is the 0 to 100
     * strength handed to FilterAdjuster. The GPUImage's earlier filter does not matter, because it
     * is replaced here.
     */
    private Bitmap applyFilterEffect(String effectName, int value, Bitmap bitmap, GPUImage gpuImage) {
        FilterFactory.FilterType filterType = FilterFactory.FilterType.valueOf(effectName);
        GPUImageFilter filter = FilterFactory.createFilter(this, filterType);
        gpuImage.setFilter(filter);
        FilterFactory.FilterAdjuster filterHelper = new FilterFactory.FilterAdjuster(filter);
        filterHelper.adjust(value);
        gpuImage.requestRender();
        return gpuImage.getBitmapWithFilterApplied(bitmap);
    }

    /**
     * Pairs with hideShadowPanel through btn_toggle_shadow, which checks backgroundPanelBody's
     * visibility.
     */
    private void showShadowPanel() {
        btnStickerTool.setBackgroundResource(DrawableIds.tool_btn_active);
        backgroundPanelBody.setVisibility(View.VISIBLE);
        backgroundTabPanel.startAnimation(fadeInAnimation);
    }

    /**
     * Pairs with hideColorPanel. The scroll adjustment is posted so it measures after brushPanel's
     * new layout.
     */
    private void showColorPanel() {
        backgroundButton.setBackgroundResource(DrawableIds.tool_btn_active);
        textPanelBody.setVisibility(View.VISIBLE);
        brushPanel.startAnimation(showAnimation);
        brushPanel.requestLayout();
        brushPanel.postInvalidate();
        brushPanel.post(new Runnable() {
            @Override
            public void run() {
                adjustScrollView(selectedLayer);
            }
        });
    }

    /**
     * Returns the TextInfo of the last text layer in stickerLayer, the topmost one, or null when
     * there is no text layer.
     */
    private TextInfo findTextInfo() {
        int childCount = stickerLayer.getChildCount();
        TextInfo textInfo = null;
        for (int i = 0; i < childCount; i++) {
            View childView = stickerLayer.getChildAt(i);
            if (childView instanceof PictureDialogs) {
                PictureDialogs myTextView = (PictureDialogs) childView;
                textInfo = myTextView.getTextInfo();
            }
        }
        return textInfo;
    }

    /**
     * Allows at most one action per 1500 ms. Rejected clicks do not move the timestamp: after an
     * accepted click at 10000 ms, a click at 11000 ms is rejected and one at 11600 ms is accepted.
     */
    private boolean isClickAllowed() {
        // Prevent double-click within a certain time period
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return false;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
    }

    /**
     * Installs filter on gpuImage only when no filter is set or the new one is of another class,
     * so picking the same filter twice keeps the current strength. The strength bar is shown only
     * for adjustable filters. Setting it to intensity also runs onProgressChanged, which adjusts
     * the filter.
     */
    private void applyFilter(GPUImageFilter filter, int intensity) {
        if (this.currentFilter == null || (filter != null && !this.currentFilter.getClass().equals(filter.getClass()))) {
            currentFilter = filter;
            gpuImage.setFilter(currentFilter);
            currentFilterHelper = new FilterFactory.FilterAdjuster(currentFilter);
            opacitySeekBar.setVisibility(currentFilterHelper.isAdjustable() ? View.VISIBLE : View.GONE);
            opacitySeekBar.setProgress(intensity);
            currentFilterHelper.adjust(intensity);
            gpuImage.requestRender();
        }
    }

    /**
     * Makes selectedView the selected layer and loads its values into the tools. With "hideboder",
     * every other border is turned off first. The setProgress calls run onProgressChanged, which
     * writes the same values back to the now selected layer.
     */
    private void selectView(final View selectedView, String type) {
        fontOptions.setBackgroundResource(DrawableIds.tab_bg_normal);
        colorAdjustPanel.setBackgroundResource(DrawableIds.tab_bg_normal);
        textTab.setBackgroundResource(DrawableIds.tab_bg_normal);
        alignButtonGroup.setBackgroundResource(DrawableIds.tab_bg_normal);
        highlightToolIcon(0);
        selectedLayer = selectedView;
        if (type.equals("hideboder")) {
            hideEditPanelsAndBorders();
        }
        if (selectedView instanceof StickerView) {
            brushPanel.setVisibility(View.GONE);
            alignPanelLayout.setVisibility(View.GONE);
            StickerView stickerView = (StickerView) selectedView;
            stickerView.setBorderVisibility(true);
            this.currentStickerColor = stickerView.getImgColor();
            shadowColorPicker.setSelectedColor(stickerView.getImgColor());
            sizeSeekBar.setProgress(stickerView.getOpecitySticker());
        }
        if (selectedView instanceof PictureDialogs) {
            PictureDialogs myTextView = (PictureDialogs) selectedView;
            myTextView.setBorderVisibility(true);
            TextInfo textInfo = myTextView.getTextInfo();
            alignPanelLayout.setVisibility(View.GONE);
            brushPanel.setVisibility(View.GONE);
            this.bitmapProcessor.selectFont(textInfo.getFontName());
            int textColor = myTextView.getTextColor();
            this.currentTextColor = textColor;
            borderColorPicker.setSelectedColor(textColor);
            textColorPicker.setSelectedColor(textInfo.getShadowColor());
            // A text with a drawable background shows color 0 in the background picker. A text
            // with a plain color clears the drawable highlight and shows that color.
            if (!textInfo.getBgDrawable().equals("0")) {
                backgroundColorPicker.setSelectedColor(0);
            } else {
                colorHelper.setSelectedPosition(-1);
                backgroundColorPicker.setSelectedColor(textInfo.getBgColor());
            }
            intensitySeekBar.setProgress(textInfo.getTextAlpha());
            brightnessSeekBar.setProgress(textInfo.getShadowProg());
            backgroundAlphaSeekBar.setProgress(textInfo.getBgAlpha());
        }
        // Guidelines appear while a layer is being touched; showEditPanels hides them again on
        // release.
        if (guidelineView.getVisibility() == View.GONE) {
            guidelineView.setVisibility(View.VISIBLE);
        }
    }

    private void hideSpacingPanel() {
        filterToolButton.setBackgroundResource(DrawableIds.tool_btn_inactive);
        mainContainer.startAnimation(fadeOutAnimation);
        alignOptions.setVisibility(View.GONE);
    }

    /**
     * Called while a layer is moved, rotated or scaled, so the panels do not cover it. Both layer
     * types close the same two panels, and any other view changes nothing.
     */
    private void hideEditPanels(View editingView) {
        if (editingView instanceof StickerView) {
            brushPanel.setVisibility(View.GONE);
            alignPanelLayout.setVisibility(View.GONE);
        }
        if (editingView instanceof PictureDialogs) {
            brushPanel.setVisibility(View.GONE);
            alignPanelLayout.setVisibility(View.GONE);
        }
    }

    private void hideStylePanel() {
        btnFilterTool.setBackgroundResource(DrawableIds.tool_btn_inactive);
        filterListPanel.startAnimation(fadeOutAnimation);
        fillPanel.setVisibility(View.GONE);
    }

    /**
     * Opens the edit panel that matches the layer: brushPanel for text, alignPanelLayout for
     * stickers. The tool toggles reset unless activeColorView still equals selectedLayer, the
     * layer a toggle was last used on, so a toggle's state survives for that layer. Panels that
     * are already open are not animated again, and the other panels and the guidelines close.
     */
    private void showEditPanels(final View view) {
        if (activeColorView != selectedLayer) {
            colorOptionsLayout.setVisibility(View.VISIBLE);
            alignToggleButton.setBackgroundResource(DrawableIds.tool_btn_active);
            backgroundButton.setBackgroundResource(DrawableIds.tool_btn_active);
            btnStickerTool.setBackgroundResource(DrawableIds.tool_btn_active);
            filterToolButton.setBackgroundResource(DrawableIds.tool_btn_active);
            textPanelBody.setVisibility(View.VISIBLE);
        }
        if (view instanceof PictureDialogs) {
            if (brushPanel.getVisibility() == View.GONE) {
                brushPanel.setVisibility(View.VISIBLE);
                brushPanel.startAnimation(fadeInAnimation);
                textTab.setBackgroundResource(DrawableIds.tab_bg_selected);
                highlightToolIcon(Ids.text_tab);
                brushPanel.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustScrollView(view);
                    }
                });
            }
            // savedProgress is the last text alpha bar value, where 0 means no value has been set
            // yet.
            if ((savedProgress != 0)) {
                intensitySeekBar.setProgress(savedProgress);
            }
        }
        if (view instanceof StickerView) {
            if (alignPanelLayout.getVisibility() == View.GONE) {
                alignPanelLayout.setVisibility(View.VISIBLE);
                alignPanelLayout.startAnimation(fadeInAnimation);
                colorAdjustPanel.setBackgroundResource(DrawableIds.tab_bg_selected);
                highlightToolIcon(Ids.sticker_tab);
                alignPanelLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustScrollView(view);
                    }
                });
            }
        }
        if (backgroundPanelLayout.getVisibility() == View.VISIBLE) {
            backgroundPanelLayout.startAnimation(fadeOutAnimation);
            backgroundPanelLayout.setVisibility(View.GONE);
        }
        if (filterListPanel.getVisibility() == View.VISIBLE) {
            filterListPanel.startAnimation(fadeOutAnimation);
            filterListPanel.setVisibility(View.GONE);
        }
        backgroundTabPanel.setVisibility(View.GONE);
        mainContainer.setVisibility(View.GONE);
        if (guidelineView.getVisibility() == View.VISIBLE) {
            guidelineView.setVisibility(View.GONE);
        }

    }

    private void hideAlignPanel() {
        alignToggleButton.setBackgroundResource(DrawableIds.tool_btn_inactive);
        alignPanelLayout.startAnimation(fadeOutAnimation);
        colorOptionsLayout.setVisibility(View.GONE);
        alignPanelLayout.requestLayout();
        alignPanelLayout.postInvalidate();
        alignPanelLayout.post(new Runnable() {
            @Override
            public void run() {
                adjustScrollView(selectedLayer);
            }
        });
    }

    /**
     * Applies a plain background color to the selected text layer. An alpha bar at 0 is raised to
     * 127 so the color shows, and backgroundColorHex "0" records that no drawable is in use.
     */
    private void applyBackgroundColor(int color) {
        int childCount = stickerLayer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = stickerLayer.getChildAt(i);
            if (childView instanceof PictureDialogs) {
                PictureDialogs myTextView = (PictureDialogs) childView;
                if (myTextView.getBorderVisbilty()) {
                    if (backgroundAlphaSeekBar.getProgress() == 0) {
                        backgroundAlphaSeekBar.setProgress(127);
                    }
                    myTextView.setBgAlpha(backgroundAlphaSeekBar.getProgress());
                    myTextView.setBgColor(color);
                    backgroundColorValue = color;
                    backgroundColorHex = "0";
                    colorHelper.setSelectedPosition(-1);
                }
            }
        }
    }

    private void hideBackgroundPanel() {
        backButton.setBackgroundResource(DrawableIds.tool_btn_inactive);
        backgroundPanelLayout.startAnimation(fadeOutAnimation);
        backgroundPanelContainerLayout.setVisibility(View.GONE);
    }

    /**
     * Colors the selected layer, whether sticker or text. For stickers the hue bar is reset first;
     * if its value changes, onProgressChanged marks the sticker "colored", so
     * setColorType("white") must come after it to keep the tint.
     */
    private void applyTextColor(int color) {
        int childCount = stickerLayer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = stickerLayer.getChildAt(i);
            if (childView instanceof StickerView) {
                StickerView stickerView = (StickerView) childView;
                if (stickerView.getBorderVisbilty()) {
                    borderSeekBar.setProgress(1);
                    stickerView.setColor(color);
                    stickerView.setColorType("white");
                    this.currentStickerColor = color;
                    shadowColorPicker.setSelectedColor(color);
                }
            }
            if (childView instanceof PictureDialogs) {
                PictureDialogs myTextView = (PictureDialogs) childView;
                if (myTextView.getBorderVisbilty()) {
                    myTextView.setTextColor(color);
                    this.selectedTextColor = color;
                    currentTextColor = color;
                    borderColorPicker.setSelectedColor(color);
                    colorHelper.setSelectedPosition(-1);
                }
            }
        }
    }

    private void hideShadowPanel() {
        btnStickerTool.setBackgroundResource(DrawableIds.tool_btn_inactive);
        backgroundTabPanel.startAnimation(fadeOutAnimation);
        backgroundPanelBody.setVisibility(View.GONE);
    }

    /**
     * Nudges each selected layer one step in the given direction. The direction codes are "incrX",
     * "decX", "incrY" and "decY", sent by the repeat buttons.
     */
    private void moveSelectedView(String direction) {
        int childCount = stickerLayer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = stickerLayer.getChildAt(i);
            if (childView instanceof StickerView) {
                StickerView stickerView = (StickerView) childView;
                if (stickerView.getBorderVisbilty()) {
                    if (direction.equals("incrX")) {
                        stickerView.moveRight();
                    }
                    if (direction.equals("decX")) {
                        stickerView.moveLeft();
                    }
                    if (direction.equals("incrY")) {
                        stickerView.moveDown();
                    }
                    if (direction.equals("decY")) {
                        stickerView.moveUp();
                    }
                }
            }
            if (childView instanceof PictureDialogs) {
                PictureDialogs myTextView = (PictureDialogs) childView;
                if (myTextView.getBorderVisbilty()) {
                    if (direction.equals("incrX")) {
                        myTextView.moveRight();
                    }
                    if (direction.equals("decX")) {
                        myTextView.moveLeft();
                    }
                    if (direction.equals("incrY")) {
                        myTextView.moveDown();
                    }
                    if (direction.equals("decY")) {
                        myTextView.moveUp();
                    }
                }
            }
            int canvasWidth = canvasLayout.getWidth();
            float canvasHeight = canvasLayout.getHeight();
            int viewWidth = childView.getWidth();
            int viewHeight = childView.getHeight();
            int viewCenterX = (int) (childView.getX() + viewWidth / 2);
            int viewCenterY = (int) (childView.getY() + viewHeight / 2);
            // The center test excludes both ends of a 1 px margin, so with integer centers only
            // the exact value counts: on a 1080 px wide canvas, only a center of 540 shows the
            // vertical guideline.
            boolean snapToCenterX = (float) viewCenterX > ((float) canvasWidth / 2.0f) - 1.0f && (float) viewCenterX < ((float) canvasWidth / 2.0f) + 1.0f;
            boolean snapToCenterY = (float) viewCenterY > (canvasHeight / 2.0f) - 1.0f && (float) viewCenterY < (canvasHeight / 2.0f) + 1.0f;
            if (snapToCenterX && snapToCenterY) {
                guidelineView.showGuidelines(true, true);
            } else if (snapToCenterX) {
                guidelineView.showGuidelines(true, false);
            } else if (snapToCenterY) {
                guidelineView.showGuidelines(false, true);
            } else {
                guidelineView.showGuidelines(false, false);
            }
        }
    }

    private void hideColorPanel() {
        backgroundButton.setBackgroundResource(DrawableIds.tool_btn_inactive);
        brushPanel.startAnimation(fadeOutAnimation);
        textPanelBody.setVisibility(View.GONE);
        brushPanel.requestLayout();
        brushPanel.postInvalidate();
        brushPanel.post(new Runnable() {
            @Override
            public void run() {
                adjustScrollView(selectedLayer);
            }
        });
    }

    /**
     * Applies a shadow color to the selected text. A shadow size of 0 is raised to 5 so the color
     * becomes visible.
     */
    private void applyTextShadowColor(int color) {
        int childCount = stickerLayer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = stickerLayer.getChildAt(i);
            if (childView instanceof PictureDialogs) {
                PictureDialogs myTextView = (PictureDialogs) childView;
                if (myTextView.getBorderVisbilty()) {
                    if (brightnessSeekBar.getProgress() == 0) {
                        brightnessSeekBar.setProgress(5);
                    }
                    myTextView.setTextShadowColor(color);
                    this.textShadowColor = color;
                }
            }
        }
    }

    /**
     * Renders the view as it looks now into a new ARGB_8888 bitmap of its current size. A view
     * that has not been laid out has a width or height of 0, and createBitmap throws for that.
     */
    private Bitmap captureView(View view) {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } finally {
            view.destroyDrawingCache();
        }
        return bitmap;
    }

    /**
     * Runs the filter on a worker thread behind a progress dialog, then shows the result from the
     * dismiss listener on the UI thread. FREE_STYLE filters originalBitmap into the background.
     * Otherwise pictureBitmap is filtered into secondEditedBitmap for cropImage. The caller must
     * already have created gpuImage, as the filter list click does.
     */
    private void applyFilterAsync(final int position) {
        final ProgressDialog progressDialog = new ProgressDialog(this, Styles.ProgressDialogTheme);
        CharSequence filterMessage = DeviceUtils.createTypefaceSpannedText(this, bodyTypeface, Strings.please_wait);
        progressDialog.setMessage(filterMessage);
        progressDialog.setCancelable(false);
        progressDialog.show();

        Thread filterThread = new Thread(new Runnable() {
            public void run() {
                try {
                    if (editMode.equals("FREE_STYLE")) {
                        currentBitmap = applyFilterEffect(currentFontName, filterIntensity, originalBitmap, gpuImage);
                    } else {
                        secondEditedBitmap = applyFilterEffect(selectedFilterName, filterValue, pictureBitmap, gpuImage);
                    }
                    // The extra second keeps the dialog visible. Any error, including out of
                    // memory, is printed, and the dialog still closes.
                    Thread.sleep(1000);
                } catch (Error | Exception e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        });
        filterThread.start();

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (editMode.equals("FREE_STYLE")) {
                    backgroundView.setImageBitmap(currentBitmap);
                    backgroundImageView.setImageBitmap(BitmapLoader.withBorder(CreatePictureActivity.this, currentBitmap, borderPadding));
                    GPUImageFilter filter = FilterFactory.createFilter(CreatePictureActivity.this, FilterFactory.FilterType.valueOf(filterNames[position]));
                    // applyFilter then installs the same filter on gpuImage, so the strength bar
                    // can adjust it live.
                    applyFilter(filter, filterIntensity);
                } else {
                    cropImage.setImageBitmap(secondEditedBitmap);
                    GPUImageFilter filter = FilterFactory.createFilter(CreatePictureActivity.this, FilterFactory.FilterType.valueOf(filterNames[position]));
                    applyFilter(filter, filterValue);
                }
            }
        });
    }

    /**
     * Builds the tab strip over the pager; currentIndex follows the selected page.
     */
    private void setupViewPager() {
        this.tabStrip = (PagerSlidingTabStrip) findViewById(Ids.tabs);
        this.pagerView = (ViewPager) findViewById(Ids.view_pager);
        this.filterPagerAdapter = new TabPagerAdapter(this, getFragmentManager());
        this.pagerView.setAdapter(this.filterPagerAdapter);
        this.tabStrip.setViewPager(this.pagerView);
        this.tabStrip.setAllCaps(false);
        this.tabStrip.setTextSize(DeviceUtils.dpToPx(this, 15.0F));
        this.tabStrip.setTypeface(bodyTypeface, 0);
        this.pagerView.setCurrentItem(0);
        this.pagerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
            }
        });
    }

    public static Bitmap bitmap_save;

    String drawableName;
    private ActivityResultLauncher cameraLauncher;
    LinearLayout effectsPanel;
    private ActivityResultLauncher imageLauncher;
    private View contentView;
    LinearLayout outlinePanel;
    RelativeLayout rotatePanel;
    RelativeLayout progressLayout;
    RelativeLayout backgroundType1;
    RelativeLayout backgroundType2;
    RelativeLayout foregroundLayer;
    ImageButton backButton2;
    RelativeLayout canvasLayout3;
    private RelativeLayout stickerOptionsLayout;
    private LinearLayout textOptionsLayout;
    String selectedText;
    float defaultScale;
    /**
     * Camera requests read and set cameraPermissionAsked, image requests imagePermissionAsked.
     */
    private boolean cameraPermissionAsked;
    private boolean imagePermissionAsked;
    float currentRotation;
    View.OnClickListener clickListener;

    /**
     * Finds and wires views used across the class. onCreate calls it after maxCanvasWidth is
     * known, because alphaSeekBar's range comes from it, and before any code that reads these
     * fields.
     */
    private void initViews() {

        canvasLayout3 = findViewById(Ids.canvas_layout3);
        canvasDivider = findViewById(Ids.canvas_divider);
        overlayView = findViewById(Ids.overlay_view);
        adContainer = findViewById(Ids.ad_container);
        btnBack = findViewById(Ids.btn_back);
        btnBack.setOnClickListener(this);

        editorContainer = findViewById(Ids.editor_container);
        canvasLayout = findViewById(Ids.canvas_layout);
        stickerLayer = findViewById(Ids.sticker_layer);
        toolsLayout = findViewById(Ids.tools_layout);
        progressLayout = findViewById(Ids.progress_layout);
        foregroundLayer = findViewById(Ids.foreground_layer);

        colorOptionsLayout = findViewById(Ids.color_options_layout);
        backgroundPanelContainerLayout = findViewById(Ids.background_panel_container);
        fillPanel = findViewById(Ids.fill_panel);

        maskFrameLayer = findViewById(Ids.background_panel2);
        alphaSeekBar = findViewById(Ids.alpha_seekbar);
        bottomLayout = findViewById(Ids.bottom_layout);
        backgroundAlphaSeekBar = findViewById(Ids.textBgAlphaSeekBar);
        sizeSeekBar = findViewById(Ids.stickerOpacitySeekBar);
        brightnessSeekBar = findViewById(Ids.textShadowSeekBar);
        borderSeekBar = findViewById(Ids.stickerHueSeekBar);
        backgroundAlphaSeekBar.setOnSeekBarChangeListener(this);
        sizeSeekBar.setOnSeekBarChangeListener(this);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        borderSeekBar.setOnSeekBarChangeListener(this);

        foregroundLayer.setOnClickListener(this);

        fontPanel2 = findViewById(Ids.font_panel2);
        fontPanel3 = findViewById(Ids.font_panel3);
        fontPanel = findViewById(Ids.font_panel);

        fontPanel2.setOnClickListener(this);
        fontPanel3.setOnClickListener(this);
        fontPanel.setOnClickListener(this);

        backgroundButton = findViewById(Ids.btn_toggle_bottom_panel);
        backButton = findViewById(Ids.btn_toggle_style);
        btnStickerTool = findViewById(Ids.btn_toggle_shadow);
        filterToolButton = findViewById(Ids.btn_toggle_align_options);

        backButton2 = findViewById(Ids.back_button2);
        backButton2.setOnClickListener(this);

        btnFilterTool = findViewById(Ids.btn_toggle_fill);
        alignToggleButton = findViewById(Ids.btn_toggle_color_options);

        // A view of another type under this id throws ClassCastException.
        this.backdropAlphaSeekBar = findViewById(Ids.backgroundOpacitySeekBar);
        // These bars already have their listeners, so the calls run onProgressChanged.
        // stickerLayer is still empty, so no layer changes. The backdrop bar's listener is
        // attached only after its value is set.
        borderSeekBar.setProgress(1);
        backdropAlphaSeekBar.setMax(255);
        brightnessSeekBar.setProgress(0);
        sizeSeekBar.setProgress(0);
        backdropAlphaSeekBar.setProgress(backdropAlpha);
        backdropAlphaSeekBar.setOnSeekBarChangeListener(this);
        // Truncates toward zero. For example, maxCanvasWidth = 1000 gives max 700 and a start of
        // 350. If maxCanvasWidth is still 0 here, both are 0.
        int maxAlpha = (int) (maxCanvasWidth * 0.7);
        alphaSeekBar.setMax(maxAlpha);
        alphaSeekBar.setProgress((int) (maxAlpha * 0.5));
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            // Touching the bar with no texture chosen shows a hint. Releasing it with a texture
            // re-renders that texture through ApplyPictureTask, which receives alphaSeekBar
            // itself.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (backgroundName.equals("")) {
                    Toast.makeText(CreatePictureActivity.this, getResources().getString(Strings.no_texture_selected), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!backgroundName.equals("")) {
                    // progressLayout is hidden again in ApplyPictureTask.onPostExecute.
                    progressLayout.setVisibility(View.VISIBLE);

                    backgroundMode = 3;
                    new ApplyPictureTask(backgroundName, "texture", 0).execute(new String[]{""});
                }
            }
        });
        saveButton = findViewById(Ids.btn_save);
        saveButton.setOnClickListener(this);
        canvasLayout.setOnClickListener(this);
        textOptionsLayout = findViewById(Ids.text_options_layout);
        // Later in onCreate, after initViews, textTab is set again to the Text tab (tab_font).
        textTab = findViewById(Ids.align_panel2);
        alignPanelLayout = findViewById(Ids.align_panel_layout);
        brushPanel = findViewById(Ids.brush_panel);
        backgroundPanelLayout = findViewById(Ids.background_panel_layout);
        filterListPanel = findViewById(Ids.bottom_panel2);
        stickerPagerPanel = findViewById(Ids.filter_panel2);

        fadeInAnimation = AnimationUtils.loadAnimation(CreatePictureActivity.this, AnimRes.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(CreatePictureActivity.this, AnimRes.fade_out);
        showAnimation = AnimationUtils.loadAnimation(CreatePictureActivity.this, AnimRes.show);

        intensitySeekBar = findViewById(Ids.textAlphaSeekBar);
        opacitySeekBar = findViewById(Ids.filterSeekBar);
        // Filter strength runs from 0 to 100 and starts in the middle.
        opacitySeekBar.setProgress(50);
        opacitySeekBar.setMax(100);

        intensitySeekBar.setOnSeekBarChangeListener(this);
        opacitySeekBar.setOnSeekBarChangeListener(this);

        borderColorPicker = findViewById(Ids.border_color_picker);
        shadowColorPicker = findViewById(Ids.shadow_color_picker);
        textColorPicker = findViewById(Ids.text_color_picker);
        backgroundColorPicker = findViewById(Ids.background_color_picker);

        // The panels consume clicks so they do not reach the views beneath them
        textOptionsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });

        colorOptionsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });

        backgroundPanelContainerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });

        fillPanel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });

        opacityPanel = findViewById(Ids.opacity_panel);
        effectsPanel = findViewById(Ids.effects_panel);
        outlinePanel = findViewById(Ids.outline_panel);
        alignPanel = findViewById(Ids.align_panel);

        bottomPanel = findViewById(Ids.bottom_panel);

        colorButtons[0] = (RelativeLayout) findViewById(Ids.tab_opacity);
        colorButtons[1] = (RelativeLayout) findViewById(Ids.tab_effects);
        colorButtons[2] = (RelativeLayout) findViewById(Ids.tab_font_style);
        colorButtons[3] = (RelativeLayout) findViewById(Ids.tab_align);
        colorButtons[4] = (RelativeLayout) findViewById(Ids.tab_outline);
        // highlightToolIcon matches icons by view id, so only these five ids can be highlighted.
        colorIconViews[0] = findViewById(Ids.icon_sticker);
        colorIconViews[1] = findViewById(Ids.sticker_tab);
        colorIconViews[2] = findViewById(Ids.text_tab);
        colorIconViews[3] = findViewById(Ids.icon_filter);
        colorIconViews[4] = findViewById(Ids.freeStyleTool);
        labelViews[0] = findViewById(Ids.label1);
        labelViews[1] = findViewById(Ids.label2);
        labelViews[2] = findViewById(Ids.label3);
        labelViews[3] = findViewById(Ids.label4);
        labelViews[4] = findViewById(Ids.label5);
        filterNames[0] = "";
        filterNames[1] = "SEPIA";
        filterNames[2] = "HUE";
        filterNames[3] = "PIXELATION";
        filterNames[4] = "GRAYSCALE";
        filterNames[5] = "GAMMA";
        filterNames[6] = "POSTERIZE";
        filterNames[7] = "EMBOSS";
        filterNames[8] = "HIGHLIGHT_SHADOW";
        filterNames[9] = "RGB";
        filterNames[10] = "MONOCHROME";
        filterNames[11] = "WHITE_BALANCE";
        filterNames[12] = "VIGNETTE";
        filterNames[13] = "TONE_CURVE";
        filterNames[14] = "LOOKUP_AMATORKA";
        filterNames[15] = "GAUSSIAN_BLUR";
        filterNames[16] = "DILATION";
        filterNames[17] = "KUWAHARA";
        filterNames[18] = "RGB_DILATION";
        filterNames[19] = "TOON";
        filterNames[20] = "EXPOSURE";
        filterNames[21] = "SWIRL";
        filterNames[22] = "FALSE_COLOR";
        filterNames[23] = "COLOR_BALANCE";
        filterNames[24] = "LEVELS_FILTER_MIN";
        filterNames[25] = "BULGE_DISTORTION";
        // Opacity is the first tab row shown, so that row starts highlighted.
        highlightToolRow(Ids.tab_opacity);

        // The grid adapter gets its own copy of the font-name array from resources. Clicks read
        // names back through the adapter, not from textBgNames.
        bitmapProcessor = new FontChooserAdapter(this, getResources().getStringArray(ArrayResources.font_names));

        GridView gridView = findViewById(Ids.font_grid);
        gridView.setAdapter(bitmapProcessor);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView adapterView, View view, int i, long j) {
                String item = (String) bitmapProcessor.getItem(i);
                CreatePictureActivity.this.applyTextFont(item);
                bitmapProcessor.setSelectedIndex(i);
            }
        });
        // The list adapter and the click handler both use textBgNames. A click position therefore
        // indexes the same array the list was built from.
        colorHelper = new DrawableAdapter2(this, textBgNames);
        RecyclerView recyclerView = findViewById(Ids.drawable_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, 0, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(colorHelper);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.ItemClickCallback() {
            public void onItemClick(View view, int i) {
                applyBackgroundDrawable(CreatePictureActivity.this.textBgNames[i]);
                backgroundColorPicker.setColorSelected(false);
            }
        }));

        rotatePanel = findViewById(Ids.tab_rotate);
        flipPanel = findViewById(Ids.tab_flip);
        rotateOptionsLayout = findViewById(Ids.rotate_options_layout);
        flipOptionsLayout = findViewById(Ids.flip_options_layout);
        textPanelBody = findViewById(Ids.bottom_panel3);

        fontOptions = findViewById(Ids.tab_sticker);

        rotatePanel.setOnClickListener(this);
        flipPanel.setOnClickListener(this);

        // LayersFragment gets the side panel, its back button and stickerLayer. showFragment
        // commits it straight away.
        layersFragment = new LayersFragment();
        layersFragment.attach(adContainer, btnBack, stickerLayer);
        showFragment(layersFragment);
    }

    /**
     * Result handler for cameraLauncher; the permission is checked again through PermissionHelper
     * rather than from the results map. If granted, the camera opens. Otherwise the rationale
     * dialog is shown, with cameraPermissionAsked telling it whether it was shown before, and the
     * flag is then set.
     */
    private void checkCameraPermission(Map map) {
        PermissionHelper.PermissionType kind = PermissionHelper.PermissionType.CAMERA;

        if (PermissionHelper.isGranted(this, kind)) {
            showInfoDialog();
        } else {
            PermissionHelper.showPermissionDialog(
                    this,
                    getApplication().getString(Strings.permission_rationale),
                    cameraPermissionAsked,
                    kind,
                    cameraLauncher
            );
            cameraPermissionAsked = true;
        }
    }

    /**
     * Shown when a chosen picture could not be turned into a bitmap; only the first message line
     * is used.
     */
    private void showHelpDialog() {

        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(Layouts.help_dialog);
        dialog.setCancelable(true);
        TextView txtDialogTitle = dialog.findViewById(Ids.dialog_title);
        txtDialogTitle.setTypeface(boldFont);
        TextView txtDialogText = dialog.findViewById(Ids.dialog_text);
        txtDialogText.setTypeface(bodyTypeface);
        TextView txtDialogText1 = dialog.findViewById(Ids.dialog_text2);
        txtDialogText1.setTypeface(bodyTypeface);
        TextView txtDialogButton = dialog.findViewById(Ids.dialog_button);
        txtDialogButton.setTypeface(bodyTypeface);

        Resources resources = getResources();

        txtDialogTitle.setText(resources.getString(Strings.help_dialog_title));
        txtDialogText.setText(resources.getString(Strings.help_dialog_text));
        txtDialogButton.setText(resources.getString(Strings.help_dialog_button));
        txtDialogText1.setVisibility(View.GONE);

        txtDialogButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = Styles.DialogAnimation;
        dialog.show();
    }

    /**
     * Same flow as checkCameraPermission, but for image access through imageLauncher and its own
     * imagePermissionAsked flag.
     */
    private void checkImagePermission(Map map) {
        PermissionHelper.PermissionType kind = PermissionHelper.PermissionType.IMAGE;

        if (PermissionHelper.isGranted(this, kind)) {
            showMessageDialog();
        } else {
            PermissionHelper.showPermissionDialog(
                    this,
                    getApplication().getString(Strings.permission_rationale),
                    imagePermissionAsked,
                    kind,
                    imageLauncher
            );
            imagePermissionAsked = true;
        }
    }

    // declaration of RelativeLayouts
    private RelativeLayout backgroundOptions;
    private RelativeLayout headerLayout;
    LinearLayout editorPanel2;
    ThumbnailAdapter2 adapterStickers;
    private MediaHelper.SaveResult saveResult;

    /**
     * Places one SHAPE component as a mask frame in maskFrameLayer and fills it with its image,
     * or with an add-image placeholder when there is none. Callers pass position 0 to size - 1 in
     * order, because the call with position == size - 1 clears the per-index caches and dismisses
     * the progress dialog.
     */
    private void addStickerView(final ComponentInfo componentInfo, StoryMakerDatabase db, final int position, int size){
        // The box becomes a centered square on its shorter side, as in drawOverlayItem, and is
        // scaled to canvas pixels. The scaled values are written back into componentInfo, so the
        // frame's ComponentInfo that saveStickers later stores holds canvas pixels, not template
        // units.
        float left = componentInfo.getPosX();
        float top = componentInfo.getPosY();
        float width = componentInfo.getWidth();
        float height = componentInfo.getHeight();
        if (width > height) {
            left = left + (width - height) / 2.0F;
            width = height;
        } else if (height > width) {
            top = top + (height - width) / 2.0F;
            height = width;
        }
        final float scaledLeft = left * scaleX;
        final float scaledTop = top * scaleY;
        final float scaledWidth = (float) (int) (width * scaleX);
        final float scaledHeight = (float) (int) (height * scaleY);
        componentInfo.setPosX(scaledLeft);
        componentInfo.setPosY(scaledTop);
        componentInfo.setWidth(Math.round(scaledWidth));
        componentInfo.setHeight(Math.round(scaledHeight));
        currentBitmap.getWidth();
        currentBitmap.getHeight();
        /* The frame keeps the component's orientation; the placeholder and, for right angles,
           the image inside it are rotated back by that value. */
        final float orientation = componentInfo.getRotation();
        new BitmapFactory.Options().inJustDecodeBounds = true;
        byte[] fileData = JniUtils.decryptResourceJNI(this, componentInfo.getResId());
        // The frame's mask is the component's image, decoded at full size.
        BitmapDrawable sticker = new BitmapDrawable(this.getResources(), BitmapFactory.decodeByteArray(fileData, 0, fileData.length));
       final MaskFrameView maskFrameView = new MaskFrameView(this, maxCanvasWidth, maxCanvasHeight);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Math.round(scaledWidth), Math.round(scaledHeight));
        int layoutWidth = maskFrameLayer.getWidth();
        int layoutHeight = maskFrameLayer.getHeight();

        // A frame wider than the layer gets a negative left margin of layoutWidth − scaledWidth,
        // and setX below adds the same amount back. For example, a 1100 px frame in a 1000 px
        // layer gets a diffX of −100. Heights are handled the same way.
        final int diffX;
        if (scaledWidth > (float)layoutWidth) {
            diffX = (int) ((float)layoutWidth - scaledWidth);
            layoutParams.leftMargin = diffX;
        } else {
            diffX = 0;
        }

        final int diffY;
        if (scaledHeight > (float)layoutHeight) {
            diffY = (int) ((float)layoutHeight - scaledHeight);
            layoutParams.topMargin = diffY;
        } else {
            diffY = 0;
        }

        maskFrameView.setLayoutParams(layoutParams);
        maskFrameView.setMask(sticker);
        maskFrameView.setTag(componentInfo.getResId());
        maskFrameView.setOnDragListener(this);
        maskFrameView.setmComponentInfo(componentInfo);
        // This local 50 dp size, not the stickerSize field, sizes the add-image placeholder.
        int stickerSize = DeviceUtils.dpToPx(this, 50.0F);
        final ImageView imageView = new ImageView(this);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(-2, -2);
        imageParams.gravity = 17;
        imageView.setLayoutParams(imageParams);
        // The picture that filled this frame, if any, is stored as an IMAGE component looked up by
        // the frame's compId.
        ArrayList components = db.getComponents(componentInfo.getCompId(), "IMAGE");

        String filterName;
        float imageScale;
        float imageY;
        float imageX;
        int filterValue;
        if (components.size() > 0) {
            ComponentInfo componentInfo1 = (ComponentInfo)components.get(0);
            imageX = componentInfo1.getPosX();
            imageY = componentInfo1.getPosY();
            componentInfo1.getWidth();
            componentInfo1.getHeight();
            currentRotation = componentInfo1.getRotation();
            imageScale = componentInfo1.getScaleXy();
            filterName = componentInfo1.getFilterType();
            filterValue = componentInfo1.getFilterSeekValue();
            if (filterName == null) {
                filterName = "";
            }

            try {
                // Bundled templates keep no picture file, so resId is empty. The frame is filled
                // from the picture carried over for this position, or failing that from the picked
                // uri at the same position. Frames with a file path, as in user templates, decode
                // that file instead.
                if (componentInfo1.getResId().equals("") && !currentItem.getType().equals("USER")) {
                    if (bitmapsByIndex.get(position) != null) {
                        bitmapByTag.put(componentInfo.getOrder(), (Bitmap)bitmapsByIndex.get(position));
                        filterByTag.put(componentInfo.getOrder(), (String)filterNamesByIndex.get(position));
                        filterIndexByPosition.put(componentInfo.getOrder(), (Integer)effectParams.get(position));
                        filterName = (String)filterNamesByIndex.get(position);
                        filterValue = (Integer)effectParams.get(position);
                    } else {
                        final Bitmap fbitmap =  ImageUtils.decodeUriForScreen(
                                this,
                                (Uri) selectedUris.get(position),
                                maxCanvasWidth,
                                maxCanvasHeight,
                                new AppErrorLogger()
                        );
                        bitmapByTag.put(componentInfo.getOrder(), fbitmap);
                        // pendingFilter carries a FREE_STYLE filter into the first frame that gets
                        // a fresh picture and is then cleared, so later frames keep their own
                        // stored filters.
                        if (pendingFilter.equals("")) {
                            filterByTag.put(componentInfo.getOrder(), filterName);
                            filterIndexByPosition.put(componentInfo.getOrder(), filterValue);
                        } else {
                            filterByTag.put(componentInfo.getOrder(), pendingFilter);
                            filterIndexByPosition.put(componentInfo.getOrder(), pendingSeek);
                            filterName = pendingFilter;
                            filterValue = pendingSeek;
                            pendingFilter = "";
                            pendingSeek = 0;
                        }
                    }

                    // The first frame becomes the selected position for later picture actions.
                    if (position == 0) {
                        currentPosition = componentInfo.getOrder();
                    }

                    // Records this frame's order, so the next template load can carry its picture
                    // over by position.
                    itemList.add(componentInfo.getOrder());
                } else {
                    Bitmap decodedBitmap = ImageUtils.decodeFileByPercentage(
                            componentInfo1.getResId(),
                            1.0F,
                            new AppErrorLogger()
                    );
                    bitmapByTag.put(componentInfo.getOrder(), decodedBitmap);
                    if (position == 0) {
                        currentPosition = componentInfo.getOrder();
                    }

                    if (pendingFilter.equals("")) {
                        filterByTag.put(componentInfo.getOrder(), filterName);
                        filterIndexByPosition.put(componentInfo.getOrder(), filterValue);
                    } else {
                        filterByTag.put(componentInfo.getOrder(), pendingFilter);
                        filterIndexByPosition.put(componentInfo.getOrder(), pendingSeek);
                        filterName = pendingFilter;
                        filterValue = pendingSeek;
                        pendingFilter = "";
                        pendingSeek = 0;
                    }
                }
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }
        } else {
            imageScale = 0.0F;
            imageX = 0.0F;
            imageY = 0.0F;
            filterName = "";
            filterValue = 0;
        }

        maskFrameLayer.addView(maskFrameView);
        maskFrameView.addView(imageView);
        maskFrameView.setX(scaledLeft + diffX * -1);
        maskFrameView.setY(scaledTop + diffY * -1);
        maskFrameView.setRotation(orientation);
        maskFrameView.requestLayout();
        maskFrameView.postInvalidate();
        // A frame with an entry shows its picture, filtered for display only. bitmapByTag keeps
        // the unfiltered picture, and the filter name and value stay in the side maps, so they can
        // be changed or saved later.
        if (bitmapByTag.containsKey(componentInfo.getOrder())) {
            imageView.setTag(componentInfo.getOrder());
            if (!filterName.equals("")) {
                GPUImage gpuImage = new GPUImage(this);
                Bitmap filteredBitmap = this.applyFilterEffect(
                        filterName,
                        filterValue,
                        (Bitmap)bitmapByTag.get(componentInfo.getOrder()),
                        gpuImage
                );
                imageView.setImageBitmap(filteredBitmap);
            } else {
                imageView.setImageBitmap((Bitmap)bitmapByTag.get(componentInfo.getOrder()));
            }

            // The image reacts to drag, rotate, double tap and selection through GestureTouchTools
            // instead of a click listener.
            imageView.setOnClickListener((View.OnClickListener)null);
            imageView.setOnTouchListener(
                    (new GestureTouchTools())
                    .setRotateEnabled(true)
                    .setTranslateEnabled(true)
                    .setGestureListener(imageTouchCallback)
                    .setGestureDetector(createGestureDetector())
                    .setTouchListener(createTouchListener())
            );

            imageView.setLayoutParams(
                (new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT)
                )
            );
            int scaleXChange = (int)scaledWidth;
            int scaleYChange = (int)scaledHeight;
            // fitScale is the larger of the two frame-to-image ratios, so the scaled picture
            // covers the whole frame. If calculateScaledSize returns 400 by 300 for a 400 by 400
            // frame, the ratios are 1 and 1.333, and 1.333 is used.
            float[] scale = ImageUtils.calculateScaledSize(
                ((Bitmap) this.bitmapByTag.get(componentInfo.getOrder())).getWidth(),
                ((Bitmap) this.bitmapByTag.get(componentInfo.getOrder())).getHeight(),
                scaleXChange,
                scaleYChange,
                new AppErrorLogger()
            );
            imageView.getLayoutParams().width = (int)scale[0];
            imageView.getLayoutParams().height = (int)scale[1];
            float fitScale;
            if ((float)scaleXChange / scale[0] > (float)scaleYChange / scale[1]) {
                fitScale = (float)scaleXChange / scale[0];
            } else {
                fitScale = (float)scaleYChange / scale[1];
            }

            // User templates restore the saved position, scale and rotation; other templates
            // center the picture and scale it to cover the frame.
            if (templateType.equals("userTemplate")) {
                imageView.setX(imageX);
                imageView.setY(imageY);
                imageView.setPivotX(scale[0] / 2.0F);
                imageView.setPivotY(scale[1] / 2.0F);
                imageView.setScaleX(imageScale);
                imageView.setScaleY(imageScale);
                imageView.setRotation(currentRotation);
            } else {
                imageView.setX((float)(scaleXChange / 2) - scale[0] / 2.0F);
                imageView.setY((float)(scaleYChange / 2) - scale[1] / 2.0F);
                imageView.setPivotX(scale[0] / 2.0F);
                imageView.setPivotY(scale[1] / 2.0F);
                imageView.setScaleX(fitScale);
                imageView.setScaleY(fitScale);
                imageView.setRotation(currentRotation);
            }

        } else {
            // The placeholder is a fixed 50 dp square, counter-rotated so it appears upright.
            // Tapping it goes to imageClickListener.
            imageView.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            stickerSize,
                            stickerSize
                    )
            );
            imageView.setImageResource(DrawableIds.addImage);
            imageView.setTag(componentInfo.getOrder());
            imageView.setRotation(-orientation);
            imageView.setX(scaledWidth / 2.0F - (float)(stickerSize / 2));
            imageView.setY(scaledHeight / 2.0F - (float)(stickerSize / 2));
            imageView.setOnClickListener(this.imageClickListener);
        }

        // After 500 ms, frames at 0, 90, 180 or 360 degrees counter-rotate their image so it looks
        // upright. Frames at other angles leave the image tilted with them. User templates are
        // skipped because their saved rotation already applies.
        if (!templateType.equals("userTemplate")) {
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    float angle = Math.abs(orientation);
                    if (angle == 90.0F || angle == 180.0F || angle == 0.0F || angle == 360.0F) {
                        imageView.setRotation(-orientation);
                    }

                }
            }, 500L);
        }

        // Only the last frame ends the load: the carry-over maps are cleared and the progress
        // dialog started by the loader is dismissed.
        if (position == size - 1) {
            bitmapsByIndex.clear();
            filterNamesByIndex.clear();
            progressDialog.dismiss();
        }

    }
    String pendingFilter;
    int pendingSeek;
    boolean permissionRequested;
    int effectParam;

    /**
     * Rebuilds both thumbnail lists from the same sources and hides the watermark; it runs when a
     * purchase is found.
     */
    private void setupAdapters() {
        // Texture Adapter Setup
        this.adapterTextures = new ThumbnailAdapter2(this, FontUtils.backgrounds, this.preferences, this.app);
        this.backgroundList.setAdapter(this.adapterTextures);

        // Sticker Adapter Setup
        this.adapterStickers = new ThumbnailAdapter2(this, FontUtils.textures, this.preferences, this.app);
        this.recyclerTextures.setAdapter(this.adapterStickers);
        this.hideTitleText();
    }
    /**
     * Only the argument "remove" resets the picture, filter and bottom panel; any other value only
     * clears frame highlights. The loop expects every child of maskFrameLayer to be a
     * MaskFrameView whose first child is tagged with an Integer order, which addStickerView
     * ensures.
     */
    private void clearSelection(String removeAction) {
        // When 'remove' is called, clear selections and reset adapters
        if (removeAction.equals("remove")) {
            pictureBitmap = null;
            this.selectedFilterName = null;
            this.filterValue = 0;
            this.currentFilter = null;

            this.opacitySeekBar.setVisibility(View.GONE);

            // Reset editor selection
            FilterAdapter editorPanel = this.editorPanel;
            if (editorPanel != null) {
                editorPanel.selectByName("");
            }

            // Hide the bottom panel if it's visible with the fade-out animation
            if (this.filterListPanel.getVisibility() == View.VISIBLE) {
                this.filterListPanel.startAnimation(fadeOutAnimation);
                this.filterListPanel.setVisibility(View.GONE);
            }
        }

        // Clear selection on views in background panel
        int childCount = this.maskFrameLayer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            MaskFrameView maskFrameView = (MaskFrameView) this.maskFrameLayer.getChildAt(i);
            View childView = maskFrameView.getChildAt(0);

            // If the child is an ImageView and we have its Bitmap, mark it as not selected.
            if (childView instanceof ImageView) {
                Bitmap cachedBitmap = (Bitmap) this.bitmapByTag.get(((Integer) childView.getTag()).intValue());
                if (cachedBitmap != null) {
                    ((MaskFrameView) childView.getParent()).highlighted = false;
                    ((MaskFrameView) childView.getParent()).invalidate();
                }
            }
        }
    }
    /**
     * Rebuilds both layers for a template. Editable texts and components go into stickerLayer in
     * ascending order, and shapes go into maskFrameLayer through addStickerView.
     */
    private void loadComponents(int templateId) {
        StoryMakerDatabase db = StoryMakerDatabase.getInstance(this.getApplicationContext());

        // Fetching components from database
        ArrayList shapeComponents = db.getComponents(templateId, "SHAPE");
        ArrayList textEditComponents = db.getTexts(templateId, "Edit");
        ArrayList stickerEditComponents = db.getEditableNonImageComponents(templateId, "Edit");
        db.close();

        // Using HashMap to keep editable components sorted by their key
        HashMap editableComponents = new HashMap();

        // Adding text edit components to the map
        for (TextInfo textInfo : (ArrayList<TextInfo>) textEditComponents) {
            editableComponents.put(textInfo.getOrder(), textInfo);
        }

        // Adding sticker edit components to the map, potentially overwriting some entries
        for (ComponentInfo componentInfo : (ArrayList<ComponentInfo>) stickerEditComponents) {
            editableComponents.put(componentInfo.getOrder(), componentInfo);
        }

        // Extracting the keys from the map and sorting them
        ArrayList keyList = new ArrayList(editableComponents.keySet());
        Collections.sort(keyList);

        int totalComponents = keyList.size();

        // Clearing existing views from the sticker layer
        this.stickerLayer.removeAllViews();

        // Iterating through the sorted keys to add views to the sticker layer
        for (int index = 0; index < totalComponents; index++) {
            // Children are added in ascending order, so each later one draws above the earlier
            // ones.
            Object component = editableComponents.get(keyList.get(index));

            // If the component is a ComponentInfo object
            if (component instanceof ComponentInfo) {
                ComponentInfo componentInfo = (ComponentInfo) component;
                // Editable components of any type other than STICKER add no view here.
                if (componentInfo.getType().equals("STICKER")) {
                    StickerView stickerView = new StickerView(this);
                    // The main size is set before the component, and applyScale then maps template
                    // units with the factors renderOverlays set. Layers start without borders, so
                    // none is selected after loading.
                    stickerView.setMainSize(this.canvasLayout.getWidth(), this.canvasLayout.getHeight());
                    this.stickerLayer.addView(stickerView);
                    stickerView.setComponentInfo(componentInfo);
                    stickerView.applyScale(scaleX, scaleY);
                    stickerView.setStickerListener(this);
                    stickerView.setBorderVisibility(false);
                }
            } else {
                PictureDialogs dialog = new PictureDialogs(this);
                dialog.setMainSize(this.canvasLayout.getWidth(), this.canvasLayout.getHeight());
                this.stickerLayer.addView(dialog);
                dialog.setTextInfo((TextInfo) component, false);
                dialog.applyScale(scaleX, scaleY);
                dialog.setTextListener(this);
                dialog.setBorderVisibility(false);
            }
        }

        // Remove all existing views from the background panel
        this.maskFrameLayer.removeAllViews();

        // If there are no shape components, dismiss the progress dialog
        if ((shapeComponents.size() == 0)) {
            // Without shapes nothing else would close the dialog, so it is dismissed here;
            // otherwise the last addStickerView call dismisses it.
            progressDialog.dismiss();
        } else {
            // Loop through each shape component
            for (int index = 0; index < shapeComponents.size(); index++) {
                ComponentInfo componentInfo = (ComponentInfo) shapeComponents.get(index);
                addStickerView(componentInfo, db, index, shapeComponents.size());
            }
        }
    }

    /**
     * Non-sticker components are paired with frames by sequence: the k-th one takes the k-th child
     * of maskFrameLayer. This assumes the list matches, in count and order, the shapes loaded
     * into the panel. The return value is the full list size, including entries that are not
     * ComponentInfo.
     */
    private int saveStickers(long componentId, StoryMakerDatabase database) {
        ArrayList componentInfoList = database.getEditableComponents(this.currentItem.getTemplateId(), "NotEdit");

        // Iterating through all the editable components
        int componentListIndex = 0;
        for (int index = 0; index < componentInfoList.size(); ++index) {
            Object editableComponent = componentInfoList.get(index);

            // If the editable component is of type ComponentInfo
            if (editableComponent instanceof ComponentInfo) {

                // Check if we editable component is a sticker
                if (((ComponentInfo)editableComponent).getType().equals("STICKER")) {
                    ComponentInfo componentInfo = (ComponentInfo) componentInfoList.get(index);

                    // Set the position of this sticker in its overlay
                    componentInfo.setOrder(index);
                    // Set the parent component ID for this sticker
                    componentInfo.setTemplateId((int)componentId);
                    // Insert the sticker into the database
                    database.insertComponent(componentInfo, null);

                } else {
                    // if it's not a sticker save the image (picture) that is on it
                    // get the next image frame placed in the background panel
                    MaskFrameView maskFrameView = (MaskFrameView) this.maskFrameLayer.getChildAt(componentListIndex);

                    // get the image config (like X & Y) on the screen, to save it at database
                    ComponentInfo savedComponent = maskFrameView.getmComponentInfo();

                    long componentSaveId = 0L;

                    // The frame row keeps its index in this list as its order, the same rule used
                    // for stickers. The id returned by the insert becomes the image row's template
                    // id, which links the picture to its frame.
                    savedComponent.setOrder(index);
                    savedComponent.setTemplateId((int)componentId);

                    // save frame config on the screen
                    componentSaveId = (long)database.insertComponent(savedComponent, null);

                    componentListIndex++;
                    ImageView imageView = (ImageView) maskFrameView.getChildAt(0);

                    // Get the corresponding bitmap from the 'bitmapByTag' HashMap
                    Bitmap orderBitmap = (Bitmap) bitmapByTag.get(((Integer)imageView.getTag()).intValue());
                    // A frame without a picture is stored without an image row.
                    if (orderBitmap != null) {
                        Log.e("seek value 1", "" + filterIndexByPosition.get(Integer.valueOf(((Integer) imageView.getTag()).intValue())));
                        // Generate a unique filename using the current timestamp
                        String fileName = "Sticker_" + System.currentTimeMillis() + ".png";

                        // Save the bitmap in app-specific storage
                        String filePath;
                        try {
                            if (false) {
                                // the helper can throw IOException without declaring it
                                throw (IOException) null;
                            }
                            // The unfiltered picture is written to storage; the filter name and
                            // value go into the row so loading can apply them again.
                            filePath = MediaHelper.saveImageInAppSpecificStorage(this,orderBitmap, fileName, "Sticker", new AppErrorLogger());
                        } catch (IOException e) {
                            e.printStackTrace();
                            filePath = null;
                        }

                        // Create a new ComponentInfo object to store information about this image
                        ComponentInfo stickerComponent = new ComponentInfo();

                        // Set properties for the ComponentInfo object
                        stickerComponent.setTemplateId((int)componentSaveId);
                        stickerComponent.setPosX(imageView.getX());
                        stickerComponent.setPosY(imageView.getY());
                        // The stored size is the displayed size: a 300 px wide image at scale 1.5
                        // is stored as 450.
                        stickerComponent.setWidth((int) (imageView.getWidth() * imageView.getScaleX()));
                        stickerComponent.setHeight((int)(imageView.getHeight() * imageView.getScaleY()));
                        stickerComponent.setResId(filePath);
                        stickerComponent.setType("IMAGE");
                        stickerComponent.setColorType("colored");
                        stickerComponent.setStcColor(0);
                        stickerComponent.setStcOpacity(100);
                        stickerComponent.setRotation(imageView.getRotation());
                        stickerComponent.setYRotation(imageView.getRotationY());
                        stickerComponent.setEditable("Edit");
                        stickerComponent.setFieldOne(1);
                        stickerComponent.setLeftMargin(((FrameLayout.LayoutParams) imageView.getLayoutParams()).leftMargin);
                        stickerComponent.setTopMargin(((FrameLayout.LayoutParams) imageView.getLayoutParams()).topMargin);
                        stickerComponent.setScaleXy(imageView.getScaleX());
                        stickerComponent.setFilterType( (String) filterByTag.get(((Integer)imageView.getTag()).intValue()));
                        stickerComponent.setFilterSeekValue((Integer) filterIndexByPosition.get(((Integer) imageView.getTag()).intValue()));
                        stickerComponent.setFieldTwo(0);
                        stickerComponent.setFieldThree("");
                        stickerComponent.setFieldFour("");

                        // Insert this image configuration into the database
                        database.insertComponent(stickerComponent, null);
                        Log.e("scale is picture", imageView.getScaleX() + " ," + imageView.getScaleY());
                    }
                }
            }
        }
        // saveLayers uses this count as the first order for stickerLayer children. With 4 baked
        // items, child 0 gets order 4, so editable layers stay above the baked ones.
        return componentInfoList.size();
    }

    /**
     * Lets the user fill a frame from the camera or the gallery. permissionRequested false sends
     * the picture to adHelperFirst, which puts it into cropImage. Without permission, a rationale
     * dialog or a direct request follows. The dialog closes even when the click was throttled.
     */
    private void showImageSourceDialog(int index) {
        Dialog imageSourceDialog = new Dialog(this);
        imageSourceDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        imageSourceDialog.setContentView(Layouts.imageSourceDialog);
        ((TextView) imageSourceDialog.findViewById(Ids.dialogTitle)).setTypeface(this.boldFont);
        Button b1 = (Button) imageSourceDialog.findViewById(Ids.cameraButton);
        b1.setTypeface( this.bodyTypeface);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionRequested = false;
                if (isClickAllowed()) {
                    boolean hasPermission = PermissionHelper.isGranted(CreatePictureActivity.this, PermissionHelper.PermissionType.CAMERA);
                    if (hasPermission) {
                        showInfoDialog();
                    } else {

                        boolean shouldShowRationale = PermissionHelper.shouldShowRationale(CreatePictureActivity.this, PermissionHelper.PermissionType.CAMERA);

                        if (shouldShowRationale) {
                            // Show a dialog to explain why the permission is needed
                            PermissionHelper.showPermissionDialog(
                                    CreatePictureActivity.this,
                                    getApplication().getString(Strings.permissionRationale),
                                    cameraPermissionAsked,
                                    PermissionHelper.PermissionType.CAMERA,
                                    cameraLauncher
                            );
                            // The first rationale dialog for the camera receives false.
                            cameraPermissionAsked=true;
                        } else {
                            // Request the permission directly
                            PermissionHelper.requestPermission(
                                    cameraLauncher,
                                    PermissionHelper.PermissionType.CAMERA
                            );
                        }
                    }

                }
                imageSourceDialog.dismiss();
            }
        });
        Button b2 = (Button) imageSourceDialog.findViewById(Ids.galleryButton);
        b2.setTypeface(this.bodyTypeface);
        b2.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               permissionRequested = false;
               if (isClickAllowed()) {
                   boolean hasPermission = PermissionHelper.isGranted(CreatePictureActivity.this, PermissionHelper.PermissionType.IMAGE);
                   if (hasPermission) {
                       showMessageDialog();
                   } else {

                       boolean shouldShowRationale = PermissionHelper.shouldShowRationale(CreatePictureActivity.this, PermissionHelper.PermissionType.IMAGE);

                        if (shouldShowRationale) {
                            // Show a dialog to explain why the permission is needed
                            PermissionHelper.showPermissionDialog(
                                    CreatePictureActivity.this,
                                    getApplication().getString(Strings.permissionRationale),
                                    imagePermissionAsked,
                                    PermissionHelper.PermissionType.IMAGE,
                                    imageLauncher
                                    );
                            imagePermissionAsked=true;
                        } else {
                            // Request the permission directly
                            PermissionHelper.requestPermission(
                                    imageLauncher,
                                    PermissionHelper.PermissionType.IMAGE
                            );
                        }

                   }
               }
              imageSourceDialog.dismiss();
            }
        });
        imageSourceDialog.show();
    }

    /**
     * Saves cropBitmap, which the caller must set, as Photo_<time>.png or .jpg through MediaHelper
     * on a worker thread. The dismiss listener runs on the UI thread: it records isChangedPic,
     * then shows the feedback dialog when no uri came back. Otherwise it goes on through the
     * interstitial, or straight to shareImage when there is no StoryMakerApplication.
     */
    private void saveImageAsync(boolean saveAsPng) {
        // Create a new progress dialog to show during save operation
        ProgressDialog progressDialog = new ProgressDialog(CreatePictureActivity.this, Styles.ProgressDialogTheme);
        progressDialog.setMessage(DeviceUtils.createTypefaceSpannedText(CreatePictureActivity.this, bodyTypeface, Strings.savingMessage));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Start a new thread for the save operation
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Generate a unique file name based on the current timestamp
                    String prefix = "Photo_" + System.currentTimeMillis();
                    String filename = saveAsPng ? prefix + ".png" : prefix + ".jpg";

                    // Save the image to local storage
                     saveResult = MediaHelper.saveImage(
                            CreatePictureActivity.this,
                            cropBitmap,
                            filename,
                            "Story Maker",
                            new AppErrorLogger()
                    );

                    // Sleep for a second so the progress dialog stays visible
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    // ignored
                }
                progressDialog.dismiss();
            }
        }).start();

        // Set an OnDismissListener to handle post-save operations
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Update shared preferences to indicate that picture has changed
                preferencesEditor.putBoolean("isChangedPic", true);
                preferencesEditor.commit();

                // If no uri came back, show the returned message
                if (saveResult.uri == null) {
                    showFeedbackDialog(saveResult.message);
                } else {
                    if (app != null) {
                        app.storyMaker.showInterstitial(CreatePictureActivity.this, CreatePictureActivity.this);
                    } else {
                        shareImage();
                    }
                }
            }
        });
    }

    int initialValue;
    String pendingFilePath;
    private BitmapResultListener adHelperFirst;
    String selectedItemName;
    private BitmapResultListener adHelperSecond;
    LinearLayout fontPickerRow;
    RelativeLayout stickerPagerPanel;
    private RelativeLayout colorTabOne;
    private RelativeLayout colorTabTwo;
    private RelativeLayout colorTabThree;
    private RelativeLayout colorTabFour;
    private LinearLayout simpleWordChoice;
    int colorValue2;
    private int shadowProgress2;
    private boolean isDragging;

    // Stores every layer of the canvas under the given template id, text layers directly, the rest through applyComponentInfo.
    private void saveLayers(long templateId, StoryMakerDatabase dbHandler, int startOrder) {
        int count = stickerLayer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = stickerLayer.getChildAt(i);
            if (child instanceof PictureDialogs) {
                TextInfo textInfo = ((PictureDialogs) child).getTextInfo();
                textInfo.setTemplateId((int) templateId);
                // Orders continue after the baked items, so the stacking is kept when the template
                // is reloaded.
                textInfo.setOrder(startOrder + i);
                textInfo.setType("TEXT");
                dbHandler.insertText(textInfo, null);
            } else {
                // Non-text children go through applyComponentInfo with id 2018, which reads them
                // from stickerLayer as StickerView.
                applyComponentInfo(templateId, i, 2018, dbHandler, startOrder + i);
            }
        }
    }

    /**
     * Applies the bundled background at backgroundIndex once the premium flow has succeeded.
     */
    private void resetBackground() {
        clearSelection("remove");
        backgroundKey = FontUtils.backgrounds[backgroundIndex];
        backgroundMode = 4;
        colorAdapter.selectByName("");
        adapterStickers.selectByName("");
        new ApplyPictureTask(FontUtils.backgrounds[backgroundIndex], "bg", 0).execute("");
    }

    /**
     * Tints the icon whose id equals viewId and resets the rest; 0 matches no icon and clears them
     * all. In FREE_STYLE, the freeStyleTool icon always keeps the accent color.
     */
    public void highlightToolIcon(int viewId) {
        for (int i = 0; i < colorIconViews.length; i++) {
            if (colorIconViews[i].getId() == viewId) {
                if (editMode.equals("FREE_STYLE")) {
                    if (colorIconViews[i].getId() == Ids.freeStyleTool) {
                        colorIconViews[i].setColorFilter(ContextCompat.getColor(this, ColorRes.accentColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
                        labelViews[i].setTextColor(ContextCompat.getColor(this, ColorRes.accentColor));
                    } else {
                        colorIconViews[i].setColorFilter(ContextCompat.getColor(this, ColorRes.selectedColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
                        labelViews[i].setTextColor(ContextCompat.getColor(this, ColorRes.selectedColor));
                    }
                } else {
                    colorIconViews[i].setColorFilter(ContextCompat.getColor(this, ColorRes.selectedColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    labelViews[i].setTextColor(ContextCompat.getColor(this, ColorRes.selectedColor));
                }
            } else if (editMode.equals("FREE_STYLE")) {
                if (colorIconViews[i].getId() == Ids.freeStyleTool) {
                    colorIconViews[i].setColorFilter(ContextCompat.getColor(this, ColorRes.accentColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    labelViews[i].setTextColor(ContextCompat.getColor(this, ColorRes.accentColor));
                } else {
                    colorIconViews[i].setColorFilter(null);
                    labelViews[i].setTextColor(ContextCompat.getColor(this, ColorRes.normalColor));
                }
            } else {
                colorIconViews[i].setColorFilter(null);
                labelViews[i].setTextColor(ContextCompat.getColor(this, ColorRes.normalColor));
            }
        }
    }

    /**
     * Loads the selected layer's opacity into the shared intensity bar. When the value changes,
     * setProgress runs onProgressChanged for textAlphaSeekBar, which stores it in savedProgress
     * and applies it to selected texts.
     */
    public void syncOpacityWithSelection() {
        int count = stickerLayer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = stickerLayer.getChildAt(i);
            if (view instanceof StickerView) {
                StickerView sticker = (StickerView) view;
                if (sticker.getBorderVisbilty()) {
                    intensitySeekBar.setProgress(sticker.getComponentInfo().getStcOpacity());
                }
            } else if (view instanceof PictureDialogs) {
                PictureDialogs textLayer = (PictureDialogs) view;
                if (textLayer.getBorderVisbilty()) {
                    intensitySeekBar.setProgress(textLayer.getTextInfo().getTextAlpha());
                }
            }
        }
    }

    /**
     * Colors the one tab row whose id matches and resets the others.
     */
    public void highlightToolRow(int viewId) {
        for (int i = 0; i < colorButtons.length; i++) {
            if (colorButtons[i].getId() == viewId) {
                colorButtons[i].setBackgroundColor(ContextCompat.getColor(this, ColorRes.selectedRowColor));
            } else {
                colorButtons[i].setBackgroundColor(ContextCompat.getColor(this, ColorRes.normalRowColor));
            }
        }
    }

    /**
     * Index of the first child whose border is visible. It is 0 both when child 0 is selected and
     * when nothing is, so callers cannot tell these cases apart.
     */
    public int findSelectedItemIndex() {
        int selectedIndex = 0;
        int count = stickerLayer.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = stickerLayer.getChildAt(i);

            if (child instanceof StickerView && ((StickerView) child).getBorderVisbilty() ||
                    child instanceof PictureDialogs && ((PictureDialogs) child).getBorderVisbilty()) {
                selectedIndex = i;
                break;
            }
        }

        return selectedIndex;
    }

    @Override
    public void onItemSelected(String name, String uri) {
        pendingFilePath = name;
        selectedItemName = uri;
        if (isClickAllowed()) {
            Intent i = new Intent(this, PremiumActivity.class);
            i.putExtra("showRewardVideoDialog", true);
            i.putExtra("rewardVideoDialogType", PremiumActivity.RewardVideoDialogType.STICKER);
            startActivityForResult(i, 1903);
        }
    }

    // Scrolls so that the given view stays between the top of the scroll view and the options panel.
    public void adjustScrollView(View view) {
        if (view == null) {
            return;
        }

        // Screen positions of the scroll view's top and of the divider. onPostExecute and
        // resizeCanvasToPicture size the divider to the editor container.
        int[] scrollLocation = new int[2];
        scrollView.getLocationOnScreen(scrollLocation);
        int scrollViewTop = scrollLocation[1];

        int[] overlayLocation2 = new int[2];
        canvasDivider.getLocationOnScreen(overlayLocation2);
        int divider = overlayLocation2[1];

        float width = view.getWidth();
        float height = view.getHeight();
        float left = view.getX();
        // View y is measured inside the canvas. Adding the scroll view's top and the overlay above
        // the canvas, and subtracting the current scroll, gives the view's top on screen.
        float top = view.getY() + scrollViewTop + overlayView.getHeight() - scrollView.getScrollY();
        float rotation = view.getRotation();

        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(left, top, left + width, top + height);

        // The rotated bounding box is used, so a tilted layer is measured by its real extent.
        matrix.postRotate(
                rotation,
                left + width / 2,
                top + height / 2
        );
        matrix.mapRect(viewRect);

        int maxOverlay = (int) Math.max(viewRect.top, viewRect.bottom);

        int[] panelLocation = new int[2];
        if (view instanceof StickerView) {
            colorOptionsLayout.getLocationOnScreen(panelLocation);
        } else {
            textOptionsLayout.getLocationOnScreen(panelLocation);
        }
        int panel = panelLocation[1];

        int minScroll = (int) Math.min(viewRect.top, viewRect.bottom);
        int belowCanvas = divider - canvasLayout.getHeight();

        // belowDownLimit means the layer reaches under the options panel; inUpperRegion means it
        // starts above the scroll view's top. When both hold, no scroll can fix both, so nothing
        // moves.
        boolean belowDownLimit = maxOverlay > panel && divider >= panel;
        boolean inUpperRegion = minScroll < scrollViewTop && belowCanvas <= scrollViewTop;

        if (belowDownLimit && inUpperRegion) return;

        // Scroll down
        if (belowDownLimit && !isDragging) {
            // Scrolls by the overlap, but not so far that the divider rises above the panel. A
            // bottom of 1500 and a panel at 1200 give 300; with the divider at 1400, 1400 − 300
            // falls below 1200, so only 200 is scrolled. No downward scroll happens during a drag.
            int scrollDelta = maxOverlay - panel;
            int targetScroll = scrollView.getScrollY() + scrollDelta;

            if (divider - scrollDelta < panel) {
                targetScroll = divider - panel + scrollView.getScrollY();
            }

            scrollView.smoothScrollTo(0, targetScroll);
        }

        // Scroll up
        if (inUpperRegion) {
            // Scrolls up by the smaller of two distances: to the layer's top and to the canvas
            // top.
            int reverse1 = scrollViewTop - minScroll;
            int reverse2 = scrollViewTop - belowCanvas;

            int scrollDelta = reverse1 > reverse2 ? reverse2 : reverse1;

            scrollView.smoothScrollTo(0, scrollView.getScrollY() - scrollDelta);
        }
    }

    /**
     * Closes the sticker pager, restores the title and save button, and adds the chosen sticker.
     * isFree rebuilds the thumbnail lists and hides the watermark.
     */
    @Override
    public void onItemChanged(String filePath, String drawableName, boolean isFree) {
        stickerPagerPanel.setVisibility(View.GONE);
        titleText.setText(getResources().getString(Strings.defaultTitle));
        saveButton.setVisibility(View.VISIBLE);
        if (backgroundTabPanel.getVisibility() == View.VISIBLE) {
            backgroundTabPanel.startAnimation(fadeOutAnimation);
            backgroundTabPanel.setVisibility(View.GONE);
        }
        if (mainContainer.getVisibility() == View.VISIBLE) {
            mainContainer.startAnimation(fadeOutAnimation);
            mainContainer.setVisibility(View.GONE);
        }

        if (isFree) {
            adapterTextures = new ThumbnailAdapter2(this, FontUtils.backgrounds, preferences, app);
            backgroundList.setAdapter(adapterTextures);

            adapterStickers = new ThumbnailAdapter2(this, FontUtils.textures, preferences, app);
            recyclerTextures.setAdapter(adapterStickers);

            hideTitleText();
        }
        // runIfEnabled hands its arguments to addTextOverlay in swapped order, so filePath becomes
        // the sticker's resource id and drawableName becomes its tag and color type.
        runIfEnabled(drawableName, filePath, true);
    }

    /**
     * Needs saveResult from a finished saveImageAsync; ShareActivity receives its uri.
     */
    @Override
    public void shareImage() {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.setData(saveResult.uri);
        intent.putExtra("from", "CreatePicture");
        startActivity(intent);
    }

    /**
     * Applies a color from PickColorImageActivity to the layer at findEffectIndex, chosen by way.
     * A color of 0 changes no layer and only closes the edit panels.
     */
    public void applyColorToSelection(int color, String way, int findEffectIndex) {
        if (color == 0) {
            scrollToTop();
            if (brushPanel.getVisibility() == View.VISIBLE) {
                brushPanel.startAnimation(fadeOutAnimation);
                brushPanel.setVisibility(View.GONE);
            }
            if (alignPanelLayout.getVisibility() == View.VISIBLE) {
                alignPanelLayout.startAnimation(fadeOutAnimation);
                alignPanelLayout.setVisibility(View.GONE);
            }

        } else if (way.equals("txtShadow")) {
            // Each branch acts only when the layer at findEffectIndex, the one selected when the
            // picker was opened, has the matching type. Its border is turned back on and the
            // color goes to it.
            View selected = stickerLayer.getChildAt(findEffectIndex);

            if (selected instanceof PictureDialogs) {
                PictureDialogs tv = (PictureDialogs) stickerLayer.getChildAt(findEffectIndex);
                tv.setBorderVisibility(true);

                if (brightnessSeekBar.getProgress() == 0) {
                    brightnessSeekBar.setProgress(5);
                }

                textShadowColor = color;
                ((PictureDialogs) selected).setTextShadowColor(color);
                textColorPicker.setColorSelected(false);
            }
        } else if (way.equals("txtBg")) {
            View selected = stickerLayer.getChildAt(findEffectIndex);

            if (selected instanceof PictureDialogs) {
                PictureDialogs tv = (PictureDialogs) stickerLayer.getChildAt(findEffectIndex);
                tv.setBorderVisibility(true);

                // A background alpha of 0 is raised to 127 so the new color can be seen.
                if (backgroundAlphaSeekBar.getProgress() == 0) {
                    backgroundAlphaSeekBar.setProgress(127);
                }

                backgroundColorValue = color;
                backgroundColorHex = "0";

                PictureDialogs tv2 = (PictureDialogs) selected;
                tv2.setBgColor(color);
                tv2.setBgAlpha(backgroundAlphaSeekBar.getProgress());
                backgroundColorPicker.setColorSelected(false);
                colorHelper.setSelectedPosition(-1);
            }
        } else if (way.equals("txtColor")) {
            View selected = stickerLayer.getChildAt(findEffectIndex);

            if (selected instanceof PictureDialogs) {
                PictureDialogs tv = (PictureDialogs) stickerLayer.getChildAt(findEffectIndex);
                tv.setBorderVisibility(true);

                currentTextColor = color;
                ((PictureDialogs) selected).setTextColor(color);
                borderColorPicker.setColorSelected(false);
            }
        } else if (way.equals("stkr")) {
            View selected = stickerLayer.getChildAt(findEffectIndex);

            if (selected instanceof StickerView) {
                StickerView sticker = (StickerView) stickerLayer.getChildAt(findEffectIndex);
                sticker.setBorderVisibility(true);

                currentStickerColor = color;

                StickerView selectedSticker = (StickerView) selected;
                // The hue reset clears the tint, so it runs before setColor.
                borderSeekBar.setProgress(1);
                selectedSticker.setColor(color);
                selectedSticker.setColorType("white");
                shadowColorPicker.setColorSelected(false);
            }
        }
    }

    /**
     * Picture results are routed by permissionRequested: true, set by the background buttons, goes
     * to adHelperSecond; false, set by the frame dialog, goes to adHelperFirst. Both ImageUtils
     * handlers run for every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (permissionRequested) {
            ImageUtils.processCameraResult(this, requestCode, resultCode, adHelperSecond,new AppErrorLogger());
            ImageUtils.processGalleryResult(this, requestCode, resultCode, intent, adHelperSecond,new AppErrorLogger());
        } else {
            ImageUtils.processCameraResult(this, requestCode, resultCode, adHelperFirst,new AppErrorLogger());
            ImageUtils.processGalleryResult(this, requestCode, resultCode, intent, adHelperFirst,new AppErrorLogger());
        }

        if (resultCode == Activity.RESULT_OK) {
            // 9083 is the CropActivity result for a new background picture, started from
            // adHelperSecond.
            if (requestCode == 9083) {
                backgroundMode = 1;

                // pictureBitmap must already be set when this result arrives. The picture is
                // scaled to the canvas size held in maxCanvasWidth and maxCanvasHeight.
                originalBitmap = ImageUtils.resizeBitmap(pictureBitmap, (int) maxCanvasWidth, (int) maxCanvasHeight, new AppErrorLogger());
                if (editMode.equals("FREE_STYLE")) {
                    currentBitmap = originalBitmap;
                } else {
                    // In template mode, the non-editable items are drawn over the new picture
                    // without texts, and the frame filter state is reset.
                    currentBitmap = renderOverlays(originalBitmap, currentItem.getTemplateId(), false);
                    pictureBitmap = null;
                    selectedFilterName = null;
                    filterValue = 0;
                    currentFilter = null;
                }
                backgroundView.setImageBitmap(currentBitmap);
                backgroundImageView.setImageBitmap(BitmapLoader.withBorder(this, currentBitmap, borderPadding));

                canvasLayout.getLayoutParams().height = currentBitmap.getHeight();
                canvasLayout.getLayoutParams().width = currentBitmap.getWidth();
                canvasLayout.postInvalidate();
                canvasLayout.requestLayout();

                // The canvas color is cleared so only the picture shows.
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
                canvasLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        canvasDivider.getLayoutParams().height = editorContainer.getHeight();
                        canvasDivider.requestLayout();
                        canvasDivider.postInvalidate();

                        overlayView.getLayoutParams().height = (editorContainer.getHeight() - currentBitmap.getHeight()) / 2;
                        overlayView.requestLayout();
                        overlayView.postInvalidate();
                    }
                });

                // No bundled item matches a user picture, so all three lists lose their
                // highlights.
                colorAdapter.selectByName("");
                adapterStickers.selectByName("");
                adapterTextures.selectByName("");
            }

            // 908 is the TextActivity result; missing extras fall back to the defaults shown. The
            // same values are kept in the fields below as the last text style.
            if (requestCode == 908) {
                Bundle bundle = intent.getExtras();
                TextInfo textInfo = new TextInfo();
                textInfo.setPosX(bundle.getFloat("X", 0));
                textInfo.setPosY(bundle.getFloat("Y", 0));
                textInfo.setWidth(bundle.getInt("wi", DeviceUtils.dpToPx(this, 200)));
                textInfo.setHeight(bundle.getInt("he", DeviceUtils.dpToPx(this, 200)));
                textInfo.setText(bundle.getString("text", ""));
                textInfo.setFontName(bundle.getString("fontName", ""));
                textInfo.setTextColor(bundle.getInt("tColor", Color.parseColor("#4149b6")));
                textInfo.setTextAlpha(bundle.getInt("tAlpha", 100));
                textInfo.setShadowColor(bundle.getInt("shadowColor", Color.parseColor("#7641b6")));
                textInfo.setShadowProg(bundle.getInt("shadowProg", 5));
                textInfo.setBgColor(bundle.getInt("bgColor", 0));
                textInfo.setBgDrawable(bundle.getString("bgDrawable", "0"));
                textInfo.setBgAlpha(bundle.getInt("bgAlpha", 255));
                textInfo.setRotation(bundle.getFloat("rotation",0));
                textInfo.setGravity(bundle.getString("gravity",""));

                fontName = bundle.getString("fontName","");
                selectedTextColor = bundle.getInt("tColor", Color.parseColor("#4149b6"));
                textShadowColor = bundle.getInt("shadowColor", Color.parseColor("#7641b6"));
                textShadowProgress = bundle.getInt("shadowProg", 0);
                lastAlignValue = bundle.getInt("tAlpha", 100);
                backgroundColorHex = bundle.getString("bgDrawable", "0");
                bgAlphaProgress = bundle.getInt("bgAlpha", 255);
                lastScaleValue = bundle.getFloat("rotation", 0);
                backgroundColorValue = bundle.getInt("bgColor",0);
                cachedName = bundle.getString("gravity","");

                // borderVisible means the text editor was opened for the selected layer, which is
                // then updated in place and the flag cleared. Otherwise a new text layer is added
                // on top and selected.
                if (borderVisible) {
                    PictureDialogs tv = (PictureDialogs) stickerLayer.getChildAt(findSelectedItemIndex());
                    tv.setTextInfo(textInfo, true);
                    borderVisible = false;
                } else {
                    final PictureDialogs tv = new PictureDialogs(this);
                    tv.setMainSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                    stickerLayer.addView(tv);
                    tv.setTextInfo(textInfo, false);
                    tv.setTextListener(this);
                    tv.setBorderVisibility(true);
                    // The empty argument only removes frame highlights and keeps the selected
                    // picture and its filter.
                    clearSelection("");
                    syncOpacityWithSelection();
                    tv.post(new Runnable() {
                        @Override
                        public void run() {
                            showEditPanels(tv);
                        }
                                   });
                }
            }

            // 45670 is the PickColorImageActivity result for a layer color; way says which
            // property and position says which layer.
            if (requestCode == 45670) {
                applyColorToSelection(intent.getIntExtra("color", -1), intent.getStringExtra("way"), intent.getIntExtra("position", 0));
            }

            // 8624 is the picker result for the background color.
            if (requestCode == 8624) {
                applyColorAsync(intent.getIntExtra("color", -1));
            }
            // 4444 is the PhotoEditor result. "1" means the frame picture was edited: it replaces
            // the picture stored under currentPosition and keeps that frame's filter. Any other
            // value means the background was edited: it becomes originalBitmap and the canvas is
            // resized.
            if (requestCode == 4444) {
                String state = intent.getExtras().getString("Change");
                if (state.equals("1")) {
                    pictureBitmap = PhotoEditor.currentBitmap;
                    bitmapByTag.put(currentPosition, pictureBitmap);
                    filterByTag.put(currentPosition, selectedFilterName);
                    filterIndexByPosition.put(currentPosition, filterValue);
                    cropImage.setImageBitmap(pictureBitmap);
                } else {
                    originalBitmap = PhotoEditor.currentBitmap;
                    currentBitmap = ImageUtils.resizeBitmap(originalBitmap, (int) maxCanvasWidth, (int) maxCanvasHeight, new AppErrorLogger());
                    resizeCanvasToPicture();
                }
            }

            // 1903 is the PremiumActivity result. With a purchase, the lists unlock and the action
            // waiting for the dialog type runs. With a rewarded video, only that action runs, and
            // WATERMARK hides the watermark. After a purchase, the result also reaches the pager's
            // current fragment.
            if (requestCode == 1903) {
                Serializable extra = null;
                PremiumActivity.RewardVideoDialogType type = null;
                if (intent != null && intent.getExtras() != null) {
                    extra = intent.getSerializableExtra("rewardVideoDialogType");
                    if (extra instanceof PremiumActivity.RewardVideoDialogType) type = (PremiumActivity.RewardVideoDialogType) extra;
                }

                if (app != null && app.hasPurchase()) {
                    setupAdapters();
                    hideTitleText();
                    if(type != null){
                        if(type == PremiumActivity.RewardVideoDialogType.STICKER){
                            onItemChanged(pendingFilePath, selectedItemName,false);
                        }else if(type == PremiumActivity.RewardVideoDialogType.BACKGROUND){
                            resetBackground();
                        }else if(type == PremiumActivity.RewardVideoDialogType.TEXTURE){
                            applyTexture();
                        }
                    }

                    if (pagerView != null && pagerView.getChildCount() != 0) {
                        if (filterPagerAdapter.getFragment(pagerView.getCurrentItem()) != null) {
                            filterPagerAdapter.getFragment(pagerView.getCurrentItem()).onActivityResult(requestCode, resultCode, intent);
                        }
                    }
                } else if (intent != null && intent.getBooleanExtra("isGetRewarded", false)) {
                    if (type != null) {
                        if (type == PremiumActivity.RewardVideoDialogType.WATERMARK) {
                            hideTitleText();
                        }else if(type == PremiumActivity.RewardVideoDialogType.STICKER){
                            onItemChanged(pendingFilePath, selectedItemName,false);
                        }else if(type == PremiumActivity.RewardVideoDialogType.BACKGROUND){
                            resetBackground();
                        }else if(type == PremiumActivity.RewardVideoDialogType.TEXTURE){
                            applyTexture();
                        }
                    }
                }
            }
        } else if (requestCode == 908) {
            // A cancelled text edit clears borderVisible, so the next text result adds a new
            // layer.
            borderVisible = false;
        }
    }

    /**
     * Back closes the first open panel in this order: sticker pager, background tab, filter tab,
     * sticker panel, text panel, side layers panel. Only when none is open does it ask about
     * leaving.
     */
    @Override
    public void onBackPressed() {
        if (stickerPagerPanel.getVisibility() == View.VISIBLE) {
            stickerPagerPanel.setVisibility(View.GONE);
            titleText.setText(getResources().getString(Strings.defaultTitle));
            saveButton.setVisibility(View.VISIBLE);
            colorAdjustPanel.setBackgroundResource(DrawableIds.panelBackground);
        } else if (backgroundTabPanel.getVisibility() == View.VISIBLE) {
            backgroundTabPanel.startAnimation(fadeOutAnimation);
            backgroundTabPanel.setVisibility(View.GONE);
            fontOptions.setBackgroundResource(DrawableIds.panelBackground);
            highlightToolIcon(0);
        } else if (mainContainer.getVisibility() == View.VISIBLE) {
            mainContainer.startAnimation(fadeOutAnimation);
            mainContainer.setVisibility(View.GONE);
            alignButtonGroup.setBackgroundResource(DrawableIds.panelBackground);
            highlightToolIcon(0);
        } else if (alignPanelLayout.getVisibility() == View.VISIBLE) {
            alignPanelLayout.startAnimation(fadeOutAnimation);
            alignPanelLayout.setVisibility(View.GONE);
            colorAdjustPanel.setBackgroundResource(DrawableIds.panelBackground);
            highlightToolIcon(0);
            scrollToTop();
            hideEditPanelsAndBorders();
        } else if (brushPanel.getVisibility() == View.VISIBLE) {
            brushPanel.startAnimation(fadeOutAnimation);
            brushPanel.setVisibility(View.GONE);
            textTab.setBackgroundResource(DrawableIds.panelBackground);
            highlightToolIcon(0);
            scrollToTop();
            hideEditPanelsAndBorders();
        } else if (adContainer.getVisibility() == View.VISIBLE) {
            // The side panel slides left by its right edge over 200 ms, and after the same delay
            // it is hidden and btnBack returns.
            adContainer.animate().translationX(-adContainer.getRight()).setDuration(200).setInterpolator(new AccelerateInterpolator()).start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adContainer.setVisibility(View.GONE);
                    btnBack.setVisibility(View.VISIBLE);
                }
            }, 200);
        } else {
            showExitDialog();
        }
    }

    public static Bitmap framebgBitmap;
    LinearLayout rotateOptionsLayout;
    LinearLayout flipOptionsLayout;
    private RelativeLayout colorOptions;
    String selectedTextTag;
    int categoryIndex;
    private int startTime;
    int selectedIndex;
    boolean isUiHidden;

    /**
     * Central click handler for every view registered with this activity; each branch matches one
     * view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Toggles the layers side panel after clearing every selection. A hidden panel slides in;
        // a visible one slides out and is hidden after 200 ms.
        if (id == Ids.btn_side_panel) {
            colorOptionsLayout.setVisibility(View.VISIBLE);

            alignToggleButton.setBackgroundResource(DrawableIds.bg_tool_button);
            backgroundButton.setBackgroundResource(DrawableIds.bg_tool_button);
            btnStickerTool.setBackgroundResource(DrawableIds.bg_tool_button);
            filterToolButton.setBackgroundResource(DrawableIds.bg_tool_button);

            textPanelBody.setVisibility(View.VISIBLE);

            scrollToTop();
            hideEditPanelsAndBorders();
            clearSelection("remove");

            if (adContainer.getVisibility() == View.GONE) {
                btnBack.setVisibility(View.GONE);
                layersFragment.setPanelVisible(true);
                adContainer.setVisibility(View.VISIBLE);
                btnBack.setVisibility(View.GONE);
                adContainer.animate()
                        .translationX(adContainer.getLeft())
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
            } else {
                adContainer.setVisibility(View.VISIBLE);
                adContainer.animate()
                        .translationX(-adContainer.getRight())
                        .setDuration(200)
                        .setInterpolator(new AccelerateInterpolator())
                        .start();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adContainer.setVisibility(View.GONE);
                        btnBack.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        } else if (id == Ids.btn_back) {
            clearSelection("remove");
            onBackPressed();
        } else if (id == Ids.btn_scroll) {
            scrollView.smoothScrollTo(0, currentTab);
        } else if (id == Ids.align_left) {
            applyGravityToBorders("L");
        } else if (id == Ids.align_right) {
            applyGravityToBorders("R");
        } else if (id == Ids.align_center) {
            applyGravityToBorders("C");
        } else if (id == Ids.btn_save) {
            // Selections, panels and the side panel are closed before the save dialog, so none of
            // them is captured.
            clearSelection("remove");
            scrollToTop();
            hideEditPanelsAndBorders();
            if(adContainer.getVisibility() == View.VISIBLE){
                adContainer.animate()
                        .translationX(-adContainer.getRight())
                        .setDuration(200)
                        .setInterpolator(new AccelerateInterpolator())
                        .start();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adContainer.setVisibility(View.GONE);
                        btnBack.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
            fontOptions.setBackgroundResource(DrawableIds.bg_tab_normal);
            colorAdjustPanel.setBackgroundResource(DrawableIds.bg_tab_normal);
            textTab.setBackgroundResource(DrawableIds.bg_tab_normal);
            alignButtonGroup.setBackgroundResource(DrawableIds.bg_tab_normal);
            highlightToolIcon(0);
            showSaveDialog();
        } else if (id == Ids.btn_edit_photo) {
            if (isClickAllowed()) {
                scrollToTop();
                hideEditPanelsAndBorders();
                fontOptions.setBackgroundResource(DrawableIds.bg_tab_normal);
                colorAdjustPanel.setBackgroundResource(DrawableIds.bg_tab_normal);
                textTab.setBackgroundResource(DrawableIds.bg_tab_normal);
                alignButtonGroup.setBackgroundResource(DrawableIds.bg_tab_normal);
                highlightToolIcon(0);

                // PhotoEditor needs a picture, either the selected frame's or the background's;
                // without one, a hint is shown instead.
                if (pictureBitmap != null || originalBitmap != null) {
                    startActivityForResult(new Intent(this, PhotoEditor.class), 4444);
                } else {
                    Toast.makeText(this, getResources().getString(Strings.no_image), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == Ids.tab_sticker) {
            clearSelection("remove");
            scrollToTop();
            clearChildBorders();
            if (brushPanel.getVisibility() == View.VISIBLE) {
                brushPanel.startAnimation(fadeOutAnimation);
                brushPanel.setVisibility(View.GONE);
            }
            if (alignPanelLayout.getVisibility() == View.VISIBLE) {
                alignPanelLayout.startAnimation(fadeOutAnimation);
                alignPanelLayout.setVisibility(View.GONE);
            }
            if (backgroundPanelLayout.getVisibility() == View.VISIBLE) {
                backgroundPanelLayout.startAnimation(fadeOutAnimation);
                backgroundPanelLayout.setVisibility(View.GONE);
            }
            if (filterListPanel.getVisibility() == View.VISIBLE) {
                filterListPanel.startAnimation(fadeOutAnimation);
                filterListPanel.setVisibility(View.GONE);
            }
            if (mainContainer.getVisibility() == View.VISIBLE) {
                mainContainer.startAnimation(fadeOutAnimation);
                mainContainer.setVisibility(View.GONE);
            }
            // The background panel opens only when backgroundTabPanel is hidden. A second tap while it is
            // open only closes the other panels.
            if (backgroundTabPanel.getVisibility() != View.VISIBLE) {
                backgroundPanelBody.setVisibility(View.VISIBLE);
                backgroundPanelLayout.setVisibility(View.GONE);
                filterListPanel.setVisibility(View.GONE);
                btnStickerTool.setBackgroundResource(DrawableIds.bg_tool_button);
                fontOptions.setBackgroundResource(DrawableIds.bg_tab_selected);
                colorAdjustPanel.setBackgroundResource(DrawableIds.bg_tab_normal);
                textTab.setBackgroundResource(DrawableIds.bg_tab_normal);
                alignButtonGroup.setBackgroundResource(DrawableIds.bg_tab_normal);
                highlightToolIcon(Ids.icon_sticker);
                backgroundTabPanel.setVisibility(View.VISIBLE);
                backgroundTabPanel.startAnimation(slideInAnimation);
            }
        } else if (id == Ids.tab_pager) {
            // The pager adapter is created on demand if it is missing. The save button is hidden
            // while the pager is open; onBackPressed and onItemChanged show it again.
            if (filterPagerAdapter == null) {
                filterPagerAdapter = new TabPagerAdapter(this, getFragmentManager());
                pagerView.setAdapter(filterPagerAdapter);
                tabStrip.setViewPager(pagerView);
                pagerView.setCurrentItem(0);
            }

            clearSelection("remove");
            backgroundPanelBody.setVisibility(View.GONE);
            fontOptions.setBackgroundResource(DrawableIds.bg_tab_normal);
            colorAdjustPanel.setBackgroundResource(DrawableIds.bg_tab_normal);
            textTab.setBackgroundResource(DrawableIds.bg_tab_normal);
            alignButtonGroup.setBackgroundResource(DrawableIds.bg_tab_normal);
            saveButton.setVisibility(View.GONE);
            highlightToolIcon(0);
            scrollToTop();
            hideEditPanelsAndBorders();
            stickerPagerPanel.setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(Strings.pager_title));
        } else if (id == Ids.tab_font) {
            // Closes everything and opens TextActivity for a new text layer.
            clearSelection("remove");
            scrollToTop();
            hideEditPanelsAndBorders();
            fontOptions.setBackgroundResource(DrawableIds.bg_tab_normal);
            colorAdjustPanel.setBackgroundResource(DrawableIds.bg_tab_normal);
            textTab.setBackgroundResource(DrawableIds.bg_tab_normal);
            alignButtonGroup.setBackgroundResource(DrawableIds.bg_tab_normal);
            highlightToolIcon(0);
            launchTextActivity();
        } else if (id == Ids.tab_filter) {
            clearSelection("remove");
            scrollToTop();
            clearChildBorders();
            if (brushPanel.getVisibility() == View.VISIBLE) {
                brushPanel.startAnimation(fadeOutAnimation);
                brushPanel.setVisibility(View.GONE);
            }
            if (alignPanelLayout.getVisibility() == View.VISIBLE) {
                alignPanelLayout.startAnimation(fadeOutAnimation);
                alignPanelLayout.setVisibility(View.GONE);
            }
            if (backgroundPanelLayout.getVisibility() == View.VISIBLE) {
                backgroundPanelLayout.startAnimation(fadeOutAnimation);
                backgroundPanelLayout.setVisibility(View.GONE);
            }
            if (filterListPanel.getVisibility() == View.VISIBLE) {
                filterListPanel.startAnimation(fadeOutAnimation);
                filterListPanel.setVisibility(View.GONE);
            }
            if (backgroundTabPanel.getVisibility() == View.VISIBLE) {
                backgroundTabPanel.startAnimation(fadeOutAnimation);
                backgroundTabPanel.setVisibility(View.GONE);
            }
            fontOptions.setBackgroundResource(DrawableIds.bg_tab_normal);
            colorAdjustPanel.setBackgroundResource(DrawableIds.bg_tab_normal);
            textTab.setBackgroundResource(DrawableIds.bg_tab_normal);

            // The free-style layout has no panel for this tool
            if (!editMode.equals("FREE_STYLE")) {
                // The panel opens only if mainContainer is not already visible. A repeat tap
                // does not restart the slide-in.
                if (mainContainer.getVisibility() != View.VISIBLE) {
                    alignOptions.setVisibility(View.VISIBLE);
                    backgroundPanelLayout.setVisibility(View.GONE);
                    filterListPanel.setVisibility(View.GONE);
                    highlightToolIcon(Ids.icon_filter);
                    alignButtonGroup.setBackgroundResource(DrawableIds.bg_tab_selected);
                    filterToolButton.setBackgroundResource(DrawableIds.bg_tool_button);
                    mainContainer.setVisibility(View.VISIBLE);
                    mainContainer.startAnimation(slideInAnimation);
                }
            } else {
                highlightToolIcon(0);
            }
        } else if (id == Ids.tab_color_options) {
            // Each of the four color tabs highlights itself and shows its own panel while hiding
            // the other three.
            colorTabOne.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tab_selected));
            colorTabThree.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tab_normal));
            colorTabFour.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tab_normal));
            colorTabTwo.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tab_normal));
            borderPanel.setVisibility(View.GONE);
            colorPanelContainer.setVisibility(View.GONE);
            backgroundOptions.setVisibility(View.GONE);
            colorOptions.setVisibility(View.VISIBLE);
        } else if (id == Ids.tab_border) {
            colorTabOne.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tab_normal));
            colorTabThree.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tab_selected));
            colorTabFour.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tab_normal));
            colorTabTwo.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tab_normal));
            borderPanel.setVisibility(View.VISIBLE);
            colorPanelContainer.setVisibility(View.GONE);
            backgroundOptions.setVisibility(View.GONE);
            colorOptions.setVisibility(View.GONE);
        } else if (id == Ids.tab_color_container) {
            colorTabOne.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tab_normal));
            colorTabThree.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tab_normal));
            colorTabFour.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tab_selected));
            colorTabTwo.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tab_normal));
            borderPanel.setVisibility(View.GONE);
            colorPanelContainer.setVisibility(View.VISIBLE);
            backgroundOptions.setVisibility(View.GONE);
            colorOptions.setVisibility(View.GONE);
        } else if (id == Ids.tab_background_options) {
            colorTabOne.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tab_normal));
            colorTabThree.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tab_normal));
            colorTabFour.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tab_normal));
            colorTabTwo.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tab_selected));
            borderPanel.setVisibility(View.GONE);
            colorPanelContainer.setVisibility(View.GONE);
            backgroundOptions.setVisibility(View.VISIBLE);
            colorOptions.setVisibility(View.GONE);
        }

        else if (id == Ids.btn_camera) {
            // The background buttons set permissionRequested, so the picture goes to
            // adHelperSecond and then on to cropping. Without permission, the rationale dialog is
            // used when the system asks for an explanation; otherwise the permission is requested
            // directly.
            permissionRequested = true;
            if (isClickAllowed()) {
                PermissionHelper.PermissionType kind = PermissionHelper.PermissionType.CAMERA;
                if (PermissionHelper.isGranted(this, kind)) {
                    showInfoDialog();
                } else if(PermissionHelper.shouldShowRationale(this, kind)) {
                    PermissionHelper.showPermissionDialog(this,getApplication().getString(Strings.permission_message),cameraPermissionAsked,kind,cameraLauncher);
                    cameraPermissionAsked = true;
                }else {
                    PermissionHelper.requestPermission(cameraLauncher, kind);
                }
            }
        } else if (id == Ids.btn_gallery) {
            permissionRequested = true;
            if (isClickAllowed()) {
                PermissionHelper.PermissionType kind = PermissionHelper.PermissionType.IMAGE;
                if (PermissionHelper.isGranted(this, kind)) {
                    showMessageDialog();
                } else if(PermissionHelper.shouldShowRationale(this, kind)) {
                    PermissionHelper.showPermissionDialog(this,getApplication().getString(Strings.permission_message),imagePermissionAsked,kind,imageLauncher);
                    imagePermissionAsked = true;
                }else {
                    PermissionHelper.requestPermission(imageLauncher, kind);
                }
            }
        } else if (id == Ids.btn_filter_editor) {
            openFilterEditor();
        } else if (id == Ids.tab_rotate) {
            rotateOptionsLayout.setVisibility(View.VISIBLE);
            flipOptionsLayout.setVisibility(View.GONE);
            rotatePanel.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tab_selected));
            flipPanel.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tab_normal));
        } else if (id == Ids.tab_flip) {
            rotateOptionsLayout.setVisibility(View.GONE);
            flipOptionsLayout.setVisibility(View.VISIBLE);
            flipPanel.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tab_selected));
            rotatePanel.setBackgroundColor(ContextCompat.getColor(this, ColorRes.tab_normal));
        }  else if (id == Ids.btn_toggle_color_options) {
            // activeColorView records the layer this toggle was used on, so showEditPanels keeps
            // the toggle state while that layer stays selected.
            activeColorView = selectedLayer;
            scrollToTop();
            alignPanelLayout.requestLayout();
            alignPanelLayout.postInvalidate();

            if (colorOptionsLayout.getVisibility() == View.VISIBLE) {
                hideAlignPanel();
            } else {
                showMenuPanel();
            }
        } else if (id == Ids.btn_toggle_bottom_panel) {
            activeColorView = selectedLayer;
            scrollToTop();
            brushPanel.requestLayout();
            brushPanel.postInvalidate();

            // Toggles on textPanelBody's current visibility.
            if (textPanelBody.getVisibility() == View.VISIBLE) {
                hideColorPanel();
            } else {
                showColorPanel();
            }
        } else if (id == Ids.btn_pick_color) {
            // Colors the selected layer from a picker that opens at color 0.
            new AmbilWarnaDialog(this, 0, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    applyTextColor(color);
                }
                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                }
            }).show();
        } else if (id == Ids.btn_frame_bg) {
            // The canvas is captured into the static framebgBitmap for PickColorImageActivity.
            // Borders and frame highlights are turned off first, so they are not drawn into the
            // capture.
            clearChildBorders();
            clearSelection("remove");
            framebgBitmap = captureView(canvasLayout);
            Intent colorPickIntent = new Intent(this, PickColorImageActivity.class);
            colorPickIntent.putExtra("way", "framebg");
            colorPickIntent.putExtra("from", "createPhoto");
            colorPickIntent.putExtra("visiPosition", 0);
            colorPickIntent.putExtra("color", colorMode);
            startActivityForResult(colorPickIntent, 8624);
        } else if (id == Ids.btn_sticker_color) {
            // The selected index is read before clearChildBorders, because it is found through
            // visible borders; the picker returns it as position.
            int visiPosition = findSelectedItemIndex();
            clearChildBorders();
            clearSelection("remove");
            framebgBitmap = captureView(canvasLayout);
            Intent colorPickIntent = new Intent(this, PickColorImageActivity.class);
            colorPickIntent.putExtra("way", "stkr");
            colorPickIntent.putExtra("from", "createPhoto");
            colorPickIntent.putExtra("visiPosition", visiPosition);
            colorPickIntent.putExtra("color", currentStickerColor);
            startActivityForResult(colorPickIntent, 45670);
        } else if (id == Ids.btn_text_color) {
            int visiPosition = findSelectedItemIndex();
            clearChildBorders();
            clearSelection("remove");
            framebgBitmap = captureView(canvasLayout);
            Intent colorPickIntent = new Intent(this, PickColorImageActivity.class);
            colorPickIntent.putExtra("way", "txtColor");
            colorPickIntent.putExtra("from", "createPhoto");
            colorPickIntent.putExtra("visiPosition", visiPosition);
            colorPickIntent.putExtra("color", currentTextColor);
            startActivityForResult(colorPickIntent, 45670);
        } else if (id == Ids.btn_text_shadow) {
            int visiPosition = findSelectedItemIndex();
            scrollToTop();
            clearChildBorders();
            clearSelection("remove");
            framebgBitmap = captureView(canvasLayout);
            Intent colorPickIntent = new Intent(this, PickColorImageActivity.class);
            colorPickIntent.putExtra("way", "txtShadow");
            colorPickIntent.putExtra("from", "createPhoto");
            colorPickIntent.putExtra("visiPosition", visiPosition);
            colorPickIntent.putExtra("color", textShadowColor);
            startActivityForResult(colorPickIntent, 45670);
        } else if (id == Ids.btn_text_bg) {
            int visiPosition = findSelectedItemIndex();
            clearChildBorders();
            clearSelection("remove");
            framebgBitmap = captureView(canvasLayout);
            Intent colorPickIntent = new Intent(this, PickColorImageActivity.class);
            colorPickIntent.putExtra("way", "txtBg");
            colorPickIntent.putExtra("from", "createPhoto");
            colorPickIntent.putExtra("visiPosition", visiPosition);
            colorPickIntent.putExtra("color", backgroundColorValue);
            startActivityForResult(colorPickIntent, 45670);
        } else if  (id == Ids.btn_clear_text_bg) {
            // Setting the alpha bar to 0 runs onProgressChanged, which clears the selected text's
            // background alpha; the text's background color is cleared after that.
            backgroundAlphaSeekBar.setProgress(0);

            colorHelper.setSelectedPosition(-1);

            int count = stickerLayer.getChildCount();

            // Clear the background of the selected text view
            for (int i = 0; i < count; i++) {
                View child = stickerLayer.getChildAt(i);

                if (child instanceof PictureDialogs) {
                    PictureDialogs textView = (PictureDialogs) child;

                    if (textView.getBorderVisbilty()) {
                        textView.setBgColor(0);
                        backgroundColorHex = "0";
                        backgroundColorValue = 0;
                    }
                }
            }
        } else if (id == Ids.btn_pick_text_color) {
            new AmbilWarnaDialog(this, currentTextColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    applyTextColor(color);
                }
                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                }
            }).show();
        } else if (id == Ids.btn_pick_sticker_color) {
            // The sticker color picker also goes through applyTextColor, which colors a selected
            // sticker or a selected text alike.
            new AmbilWarnaDialog(this, currentStickerColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    applyTextColor(color);
                }
                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                }
            }).show();
        } else if (id == Ids.btn_pick_shadow_color) {
            // The picker opens at textShadowColor, the same value sent as the shadow colour to
            // PickColorImageActivity.
            new AmbilWarnaDialog(this, textShadowColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    applyTextShadowColor(color);
                }
                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                }
            }).show();
        } else if (id == Ids.btn_pick_text_bg) {
            new AmbilWarnaDialog(this, backgroundColorValue, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog,  int color) {
                    applyBackgroundColor(color);
                }
                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                }
            }).show();
        } else if (id == Ids.tab_opacity) {
            // Each of the five tab rows shows its own option panel, hides the other four, and
            // highlights its row.
            opacityPanel.setVisibility(View.VISIBLE);
            effectsPanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.GONE);
            alignPanel.setVisibility(View.GONE);
            outlinePanel.setVisibility(View.GONE);
            highlightToolRow(Ids.tab_opacity);
        } else if (id == Ids.tab_effects) {
            opacityPanel.setVisibility(View.GONE);
            effectsPanel.setVisibility(View.VISIBLE);
            fontPanel.setVisibility(View.GONE);
            alignPanel.setVisibility(View.GONE);
            outlinePanel.setVisibility(View.GONE);
            highlightToolRow(Ids.tab_effects);
        } else if (id == Ids.tab_font_style) {
            opacityPanel.setVisibility(View.GONE);
            effectsPanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.VISIBLE);
            alignPanel.setVisibility(View.GONE);
            outlinePanel.setVisibility(View.GONE);
            highlightToolRow(Ids.tab_font_style);
        } else if (id == Ids.tab_align) {
            opacityPanel.setVisibility(View.GONE);
            effectsPanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.GONE);
            alignPanel.setVisibility(View.VISIBLE);
            outlinePanel.setVisibility(View.GONE);
            highlightToolRow(Ids.tab_align);
        } else if (id == Ids.tab_outline) {
            opacityPanel.setVisibility(View.GONE);
            effectsPanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.GONE);
            alignPanel.setVisibility(View.GONE);
            outlinePanel.setVisibility(View.VISIBLE);
            highlightToolRow(Ids.tab_outline);
        } else if (id == Ids.btn_duplicate_text) {
            // Clones the selected text. newIndex plus the loop index gives the clone its id.
            // childCount is read before the clone is added, so the loop never reaches the clone.
            // hideEditPanelsAndBorders deselects the original, so only the clone ends up selected.
            int childCount = stickerLayer.getChildCount();
            int newIndex = (int) System.currentTimeMillis();

            // Duplicate the selected text view
            for (int i = 0; i < childCount; i++) {
                View child = stickerLayer.getChildAt(i);
                if (child instanceof PictureDialogs) {
                    PictureDialogs original = (PictureDialogs) child;

                    if (original.getBorderVisbilty()) {
                        hideEditPanelsAndBorders();
                        PictureDialogs cloned = new PictureDialogs(this);
                        cloned.setMainSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                        stickerLayer.addView(cloned);
                        cloned.setTextInfo(original.getTextInfo(), false);
                        cloned.setId(newIndex + i);
                        cloned.setTextListener(CreatePictureActivity.this);
                        cloned.setBorderVisibility(true);
                        cloned.post(new Runnable() {
                            @Override
                            public void run() {
                                showEditPanels(cloned);
                            }
                        });
                    }
                }
            }
        } else if (id == Ids.btn_duplicate_sticker) {
            // Clones the selected sticker the same way as text clones.
            int childCount = stickerLayer.getChildCount();
            int newIndex = (int) System.currentTimeMillis();

            // Duplicate the selected sticker
            for (int i = 0; i < childCount; i++) {
                View child = stickerLayer.getChildAt(i);

                if (child instanceof StickerView) {
                    StickerView original = (StickerView) child;

                    if (original.getBorderVisbilty()) {
                        hideEditPanelsAndBorders();
                        StickerView cloned = new StickerView(this);
                        cloned.setMainSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                        cloned.setComponentInfo(original.getComponentInfo());
                        cloned.setId(newIndex + i);
                        stickerLayer.addView(cloned);
                        cloned.setStickerListener(CreatePictureActivity.this);
                        cloned.setBorderVisibility(true);
                        cloned.post(new Runnable() {
                            @Override
                            public void run() {
                                showEditPanels(cloned);
                            }
                        });
                    }
                }
            }
        } else if (id == Ids.btn_edit_text) {
            // Failures from openTextEditor, such as a sticker at the selected index, are caught
            // here.
            try {
                openTextEditor();
            } catch (Exception e) {

            }
        } else if (id == Ids.btn_toggle_fill) {
            if (fillPanel.getVisibility() == View.VISIBLE) {
                hideStylePanel();
            } else {
                showBottomPanel();
            }
        } else if (id == Ids.btn_toggle_style) {
            if (backgroundPanelContainerLayout.getVisibility() == View.VISIBLE) {
                hideBackgroundPanel();
            } else {
                showBackgroundPanel();
            }
        } else if (id == Ids.btn_toggle_shadow) {
            if (backgroundPanelBody.getVisibility() == View.VISIBLE) {
                hideShadowPanel();
            } else {
                showShadowPanel();
            }
        } else if (id == Ids.btn_toggle_align_options) {
            if (alignOptions.getVisibility() == View.VISIBLE) {
                hideSpacingPanel();
            } else {
                revealBottomBar();
            }
        } else if (id == Ids.btn_decrease) {
            // Steps the shadow size down or up by 2; SeekBar clamps the value to its range.
            brightnessSeekBar.setProgress(brightnessSeekBar.getProgress() - 2);
        } else if (id == Ids.btn_increase) {
            brightnessSeekBar.setProgress(brightnessSeekBar.getProgress()+2);
        } else if (id == Ids.btn_free_style) {
            // The font carried into free style comes from selectedFilterName if it is non-empty.
            // Otherwise it comes from the entry stored for currentPosition, where -1 means no
            // position. If neither applies, currentFontName and filterIntensity keep their
            // previous values.
            if (selectedFilterName != null && !selectedFilterName.equals("")) {
                currentFontName = selectedFilterName;
                filterIntensity = filterValue;
            } else if (currentPosition != -1 && !((String)filterByTag.get(currentPosition)).equals("")) {
                currentFontName = (String)filterByTag.get(currentPosition);
                filterIntensity = (Integer)filterIndexByPosition.get(currentPosition);
            }
            // Switching mode drops the frame filter state and unselects the template list before
            // the picture loads.
            editMode = "FREE_STYLE";
            pictureBitmap = null;
            selectedFilterName = null;
            filterValue = 0;
            currentFilter = null;
            if (editorPanel != null) {
                editorPanel.selectByName("");
            }
           templateAdapter.setSelectedPosition(-1);
            // Loading "0" runs LoadPictureTask's no-template path. That path takes the first
            // picked uri, or when there is none, the selected frame's picture. Without either,
            // fallbackIndex reloads the starting template.
            if (selectedUris.size() != 0) {
                new LoadPictureTask().execute(new String[]{"0"});
            } else if (currentPosition != -1) {
                if (bitmapByTag.get(currentPosition) != null) {
                    new LoadPictureTask().execute(new String[]{"0"});
                } else {
                    new LoadPictureTask().execute(new String[]{"" + fallbackIndex});
                }
            } else {
                new LoadPictureTask().execute(new String[]{"" + fallbackIndex});
            }
        }
    }

    /**
     * Opens the filter list for the whole picture, as a tap on the free-style background does,
     * with the current free-style filter highlighted.
     */
    private void openFilterEditor() {
        scrollToTop();
        hideEditPanelsAndBorders();
        showFilterList();
    }

    private void showFilterList() {
        if (filterListPanel.getVisibility() == View.GONE) {
            filterListPanel.setVisibility(View.VISIBLE);
            filterListPanel.startAnimation(slideInAnimation);
            // A new FilterAdapter is built each time the panel opens, so the previous highlight
            // is lost. It is restored from currentFontName just below.
            editorPanel = new FilterAdapter(CreatePictureActivity.this, filterNames);
            colorList.setAdapter(editorPanel);
            // An empty currentFontName means no filter was chosen, so nothing is highlighted.
            if (!currentFontName.equals("")) {
                editorPanel.selectByName(currentFontName);
            }
        }
    }

    LinearLayout optionLayout1;
    LinearLayout panelLayout;
    RelativeLayout overlayLayout;
    int textColorValue;
    int shadowColorValue;
    int bgColorValue;
    int repeatInitialDelay;
    int repeatInterval;

    /**
     * Sets up the window, canvas limits, views, listeners, adapters and intent extras. The first
     * template loads once canvasLayout has been laid out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(Layouts.activity_create_picture);
        getSupportActionBar().hide();
        if (getApplication() instanceof StoryMakerApplication) {
            this.app = (StoryMakerApplication) getApplication();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        maxCanvasWidth = (float) displayMetrics.widthPixels;
        // The canvas height leaves 100 dp, converted to pixels, for the tool bars. For a 1920 px
        // tall screen where 100 dp is 300 px, maxCanvasHeight is 1620.
        maxCanvasHeight = (float) displayMetrics.heightPixels - DeviceUtils.dpToPx(this, 100.0f);
        initViews();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (this.app != null) {
            // adShown records whether a purchase existed at start; onResume compares against it.
            adShown = app.hasPurchase();
        }
        statusText = findViewById(Ids.status_text);
        // Users with a purchase get the watermark (statusText) hidden.
        if (this.app!= null && app.hasPurchase()) {
            hideTitleText();
        }
        preferencesEditor = preferences.edit();
        boldFont = FontUtils.getTitleTypeface(this);
        bodyTypeface = FontUtils.getBodyTypeface(this);
        slideInAnimation = AnimationUtils.loadAnimation(this, AnimRes.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(this, AnimRes.slide_out_bottom);
        scrollView = findViewById(Ids.scrollView1);
        // Returning true consumes every touch that reaches the scroll view itself, so it never
        // scrolls by finger; only smoothScrollTo moves it.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    resetEditorPanels();
                }
                return true;
            }
        });
        // Puts a new picture into cropImage, the frame being filled. The picture is stored
        // unfiltered, with filter "" and the current strength bar value. The view's tint and
        // offsets are reset, and gestures with scaling are enabled. The image is then centered and
        // scaled to cover the frame, as in addStickerView; a null bitmap shows the help dialog.
        adHelperFirst = new BitmapResultListener() {
            @Override
            public void onBitmapResult(Bitmap bitmap) {
                if (bitmap != null) {
                    bitmapByTag.put((Integer) cropImage.getTag(), bitmap);
                    filterByTag.put((Integer) cropImage.getTag(), filterNames[0]);
                    filterIndexByPosition.put((Integer) cropImage.getTag(), opacitySeekBar.getProgress());
                    pictureBitmap = null;
                    selectedFilterName = null;
                    filterValue = 0;
                    currentFilter = null;
                    if (editorPanel != null) {
                        editorPanel.selectByName("");
                    }
                    cropImage.setColorFilter(0);
                    cropImage.setTranslationX(0);
                    cropImage.setTranslationY(0);
                    cropImage.setImageBitmap(bitmap);
                    cropImage.setOnClickListener(null);
                    cropImage.setOnTouchListener(new GestureTouchTools().setRotateEnabled(true).setScaleEnabled(true).setGestureListener(imageTouchCallback).setGestureDetector(createGestureDetector()).setTouchListener(createTouchListener()));
                    cropImage.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
                    FrameLayout frameLayout = (FrameLayout) cropImage.getParent();
                    int frameWidth = frameLayout.getWidth();
                    int frameHeight = frameLayout.getHeight();
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    float[] scaledSize = ImageUtils.calculateScaledSize(bitmapWidth, bitmapHeight, frameWidth, frameHeight, new AppErrorLogger());
                    cropImage.getLayoutParams().width = (int) scaledSize[0];
                    cropImage.getLayoutParams().height = (int) scaledSize[1];
                    // The larger ratio wins, so the image covers the frame. If calculateScaledSize
                    // returns 600 by 400 for a 600 by 600 frame, the ratios are 1 and 1.5, and 1.5
                    // is used.
                    float scaleY2 = (float) frameWidth / scaledSize[0] > (float) frameHeight / scaledSize[1] ? ((float) frameWidth / scaledSize[0]) : ((float) frameHeight / scaledSize[1]);
                    cropImage.setX((frameWidth / 2) - (scaledSize[0] / 2.0f));
                    float scaleY = (frameHeight / 2) - (scaledSize[1] / 2.0f);
                    cropImage.setY(scaleY);
                    float scaleX1 = scaledSize[0] / 2.0f;
                    cropImage.setPivotX(scaleX1);
                    float scaleY3 = scaledSize[1] / 2.0f;
                    cropImage.setPivotY(scaleY3);
                    cropImage.setScaleX(scaleY2);
                    cropImage.setScaleY(scaleY2);
                    clearSelection("remove");
                } else {
                    showHelpDialog();
                }
            }
        };

        // Receives a background picture. A picture smaller than the canvas on both sides is first
        // resized to the canvas limits. CropActivity then crops it to the chosen ratio and returns
        // under 9083. A null picture shows help only outside FREE_STYLE.
        adHelperSecond = new BitmapResultListener() {
            @Override
            public void onBitmapResult(Bitmap bitmap) {
                if (bitmap == null) {
                    if (!editMode.equals("FREE_STYLE")) {
                        showHelpDialog();
                        return;
                    } else {
                        return;
                    }
                }
                int scaleY;
                int scaleX;
                if (maxCanvasWidth > (float) bitmap.getWidth() && maxCanvasHeight > (float) bitmap.getHeight()) {
                    scaleX = (int) maxCanvasWidth;
                    scaleY = (int) maxCanvasHeight;
                    pictureBitmap = ImageUtils.resizeBitmap(bitmap, scaleX, scaleY, new AppErrorLogger());
                } else {
                    pictureBitmap = bitmap;
                }
                Intent intent = new Intent(CreatePictureActivity.this, CropActivity.class);
                intent.putExtra("forRatioCrop", true);
                intent.putExtra("ratio", aspectRatio);
                startActivityForResult(intent, 9083);
            }
        };

        // The scroll view wraps its content height and is centered in its parent.
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollView.setLayoutParams(scrollParams);
        scrollView.postInvalidate();
        scrollView.requestLayout();
        alignOptions = findViewById(Ids.align_options);
        backgroundTabPanel = findViewById(Ids.canvas_layout2);
        mainContainer = findViewById(Ids.main_container);
        RelativeLayout freeStyleTab = findViewById(Ids.btn_free_style);
        freeStyleTab.setOnClickListener(this);
        fontOptions.setOnClickListener(this);
        colorAdjustPanel = findViewById(Ids.tab_pager);
        colorAdjustPanel.setOnClickListener(this);
        textTab = findViewById(Ids.tab_font);
        textTab.setOnClickListener(this);
        alignButtonGroup = findViewById(Ids.tab_filter);
        alignButtonGroup.setOnClickListener(this);

        backgroundPanelBody = findViewById(Ids.colorPanel2);
        borderPanel = findViewById(Ids.bottomPanel);
        colorTabOne = findViewById(Ids.tabOne);
        colorTabTwo = findViewById(Ids.tabTwo);
        colorTabThree = findViewById(Ids.tabThree);
        colorTabFour = findViewById(Ids.tabFour);
        alignPanelContainer = findViewById(Ids.align_options2);
        colorPanelContainer = findViewById(Ids.colorPanel);
        backgroundOptions = findViewById(Ids.background_options);
        colorOptions = findViewById(Ids.color_options);
        colorAdapter = new ColorAdapter2(this, colorHexes);
        colorRecycler = findViewById(Ids.colorRecycler);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(layoutManager);
        colorRecycler.setHasFixedSize(true);
        colorRecycler.setAdapter(colorAdapter);

        // A tap on a color swatch clears the frame selection and starts the solid-color
        // background.
        colorRecycler.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                clearSelection("remove");
                int color = Color.parseColor(colorHexes[position]);
                applyColorAsync(color);
                adapterStickers.selectByName("");
                adapterTextures.selectByName("");
            }
        }));
        colorList = findViewById(Ids.colorList);
        final LinearLayoutManager layoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager1);
        colorList.setHasFixedSize(true);

        // Item 0 removes the filter: FREE_STYLE shows the resized original again, and otherwise
        // cropImage gets the unfiltered frame picture. Any other item builds a new GPUImage and
        // filters in the background.
        colorList.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                if (position != 0) {
                    gpuImage = new GPUImage(CreatePictureActivity.this);
                    if (editMode.equals("FREE_STYLE")) {
                        String selectedFilter = filterNames[position];
                        currentFontName = selectedFilter;
                        // Starting strengths are 25 for HUE, 0 for PIXELATION and 50 for the rest;
                        // in template mode PIXELATION also starts at 50.
                        if (position == 2) {
                            filterIntensity = 25;
                        } else if (position == 3) {
                            filterIntensity = 0;
                        } else {
                            filterIntensity = 50;
                        }
                        editorPanel.selectByName(selectedFilter);
                        applyFilterAsync(position);
                    } else if (pictureBitmap != null) {
                        selectedFilterName = filterNames[position];
                        if (position == 2) {
                            filterValue = 25;
                        } else {
                            filterValue = 50;
                        }
                        filterByTag.put(currentPosition, selectedFilterName);
                        filterIndexByPosition.put(currentPosition, filterValue);
                        editorPanel.selectByName(selectedFilterName);
                        applyFilterAsync(position);
                    }
                } else {
                    gpuImage = null;
                    currentFilter = null;
                    editorPanel.selectByName("");
                    opacitySeekBar.setVisibility(View.GONE);
                    if (editMode.equals("FREE_STYLE")) {
                        currentBitmap = ImageUtils.resizeBitmap(originalBitmap, (int) maxCanvasWidth, (int) maxCanvasHeight, new AppErrorLogger());
                        backgroundView.setImageBitmap(currentBitmap);
                        backgroundImageView.setImageBitmap(BitmapLoader.withBorder(CreatePictureActivity.this, currentBitmap, borderPadding));
                    } else if (pictureBitmap != null) {
                        cropImage.setImageBitmap(pictureBitmap);
                    }
                }
            }
        }));
        adapterStickers = new ThumbnailAdapter2(this, FontUtils.textures, preferences, app);
        recyclerTextures = findViewById(Ids.font_TEXTURES);
        final LinearLayoutManager layoutManager3 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerTextures.setLayoutManager(layoutManager3);
        recyclerTextures.setHasFixedSize(true);
        recyclerTextures.setAdapter(adapterStickers);
        recyclerTextures.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // The first ten items, positions 0 to 9, are free. The rest need a purchase or a
                // rewarded unlock, which saves the index and opens PremiumActivity. Without a
                // StoryMakerApplication, every item is free.
                if ((app == null || position <= 9 || app.hasPurchase())) {
                    clearSelection("remove");
                    backgroundKey = FontUtils.textures[position];
                    backgroundMode = 3;
                    backgroundName =  FontUtils.textures[position];
                    colorAdapter.selectByName("");
                    adapterTextures.selectByName("");
                    new ApplyPictureTask(FontUtils.textures[position], "texture", 0).execute(new String[]{""});
                } else if (isClickAllowed()) {
                    backgroundIndex = position;
                    Intent premiumIntent = new Intent(CreatePictureActivity.this, PremiumActivity.class);
                    premiumIntent.putExtra("showRewardVideoDialog", true);
                    premiumIntent.putExtra("rewardVideoDialogType", PremiumActivity.RewardVideoDialogType.TEXTURE);
                    CreatePictureActivity.this.startActivityForResult(premiumIntent, 1903);
                }

            }
        }));
        adapterTextures = new ThumbnailAdapter2(this, FontUtils.backgrounds, preferences, app);
        backgroundList = findViewById(Ids.list);
        final LinearLayoutManager layoutManager4 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        backgroundList.setLayoutManager(layoutManager4);
        backgroundList.setHasFixedSize(true);
        backgroundList.setAdapter(adapterTextures);
        backgroundList.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // The same rule applies to bundled backgrounds, which use backgroundMode 4.
                if ((app == null || position <= 9 || app.hasPurchase())) {
                    clearSelection("remove");
                    backgroundKey = FontUtils.backgrounds[position];
                    backgroundMode = 4;
                    colorAdapter.selectByName("");
                    adapterStickers.selectByName("");
                    new ApplyPictureTask(FontUtils.backgrounds[position], "bg", 0).execute(new String[]{""});
                } else if (isClickAllowed()) {
                    backgroundIndex = position;
                    Intent premiumIntent = new Intent(CreatePictureActivity.this, PremiumActivity.class);
                    premiumIntent.putExtra("showRewardVideoDialog", true);
                    premiumIntent.putExtra("rewardVideoDialogType", PremiumActivity.RewardVideoDialogType.BACKGROUND);
                    CreatePictureActivity.this.startActivityForResult(premiumIntent, 1903);
                }
            }
        }));
        backgroundView = findViewById(Ids.background);
        backgroundImageView = findViewById(Ids.EditImage);
        titleText = findViewById(Ids.title);
        titleText.setTypeface(boldFont);
        ((TextView) findViewById(Ids.option_label1)).setTypeface(bodyTypeface);
        ((TextView) findViewById(Ids.option_label2)).setTypeface(bodyTypeface);
        ((TextView) findViewById(Ids.option_label3)).setTypeface(bodyTypeface);
        ((TextView) findViewById(Ids.option_label4)).setTypeface(bodyTypeface);
        ((TextView) findViewById(Ids.option_label5)).setTypeface(bodyTypeface);
        ((TextView) findViewById(Ids.option_label6)).setTypeface(bodyTypeface);
        ((TextView) findViewById(Ids.option_label7)).setTypeface(bodyTypeface);
        ((TextView) findViewById(Ids.option_label8)).setTypeface(bodyTypeface);
        ((TextView) findViewById(Ids.option_label9)).setTypeface(bodyTypeface);
        ((TextView) findViewById(Ids.option_label10)).setTypeface(bodyTypeface);
        ((TextView) findViewById(Ids.option_label11)).setTypeface(bodyTypeface);
        ((TextView) findViewById(Ids.option_label12)).setTypeface(bodyTypeface);
        ((TextView) findViewById(Ids.option_label13)).setTypeface(bodyTypeface);
        ((TextView) findViewById(Ids.option_label14)).setTypeface(bodyTypeface);
        ((TextView) findViewById(Ids.option_label15)).setTypeface(bodyTypeface);
        ((TextView) findViewById(Ids.option_label16)).setTypeface(bodyTypeface);
        ((TextView) findViewById(Ids.option_label17)).setTypeface(bodyTypeface);
        ((TextView) findViewById(Ids.option_label18)).setTypeface(bodyTypeface);
        ((TextView) findViewById(Ids.option_label19)).setTypeface(bodyTypeface);
        ((TextView) findViewById(Ids.option_label20)).setTypeface(bodyTypeface);
        ((TextView) findViewById(Ids.option_label21)).setTypeface(bodyTypeface);
        ((TextView) findViewById(Ids.option_label22)).setTypeface(bodyTypeface);
        setupViewPager();
        // ratio has the form "w:h", so "9:16" gives ratioWidth 9 and ratioHeight 16. An empty
        // ratio leaves both at 0.
        Bundle gotBasket = getIntent().getExtras();
        if (gotBasket != null) {
            selectedUris = gotBasket.getParcelableArrayList("arrayListUri");
            aspectRatio = getIntent().getExtras().getString("ratio");
            if (!aspectRatio.equals("")) {
                String[] aspectRatioValues = aspectRatio.split(":");
                ratioWidth = Integer.parseInt(aspectRatioValues[0]);
                ratioHeight = Integer.parseInt(aspectRatioValues[1]);
            }
        }
        // categoryName decides both the mode and the template list. "freeStyle" switches to
        // FREE_STYLE, "userTemplate" lists the user's templates, and any other value lists SHAPE
        // templates queried with the number of picked pictures.
        templateType = getIntent().getStringExtra("categoryName");
        if (templateType.equals("freeStyle"))
            editMode = "FREE_STYLE";
        int shapeTemplateIndex = getIntent().getIntExtra("positionTemp", 0);
        fallbackIndex = getIntent().getIntExtra("template_id", 0);
        StoryMakerDatabase database = StoryMakerDatabase.getInstance(getApplicationContext());
        if (templateType.equals("userTemplate")) {
            pendingTemplates = database.getTemplatesByTypeDesc("USER");
        } else {
            pendingTemplates = database.getTemplatesWithComponentCount("SHAPE", selectedUris.size());
        }
        database.close();
        // Posted so loading starts after canvasLayout is attached and measured. fallbackIndex is
        // the template id, and 0 means a free-style picture.
        canvasLayout.post(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(CreatePictureActivity.this, Styles.ProgressDialogTheme);
                progressDialog.setMessage(getResources().getString(Strings.works_hard_to_load));
                progressDialog.setCancelable(false);
                progressDialog.show();
                new LoadPictureTask().execute(new String[]{"" + fallbackIndex});
            }
        });
        templateAdapter = new ImageListAdapter(this, pendingTemplates, templateType, preferences);
        fontRecycler = findViewById(Ids.fontRecycler);
        final LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        fontRecycler.setLayoutManager(layoutManager2);
        fontRecycler.setHasFixedSize(true);
        fontRecycler.setAdapter(templateAdapter);
        // For "defaultTemplate", the list index of the starting template is found by its id, so
        // that entry can be highlighted and scrolled to.
        if (templateType.equals("defaultTemplate")) {
            for (int i = 0; i < pendingTemplates.size(); i++) {
                if (((TemplateInfo) pendingTemplates.get(i)).getTemplateId() == fallbackIndex) {
                    shapeTemplateIndex = i;
                    break;
                }
            }
        }
        if (templateType.equals("freeStyle")) {
            templateAdapter.setSelectedPosition(-1);
        } else {
            templateAdapter.setSelectedPosition(shapeTemplateIndex);
        }
        fontRecycler.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                loadTemplate(position);
            }
        }));
        fontRecycler.scrollToPosition(shapeTemplateIndex);
        optionLayout1 = findViewById(Ids.option_layout1);
        bottomToolsLayout = findViewById(Ids.bottom_tools_layout);
        colorPanel = findViewById(Ids.borderOptions);
        optionLayout1.setOnClickListener(this);
        bottomToolsLayout.setOnClickListener(this);
        colorPanel.setOnClickListener(this);
        // The palette is parsed once and shared by all four pickers; index 5 is "#000000", black.
        int colorIntValues[] = new int[colorHexes.length];
        for (int i = 0; i < colorHexes.length; i++) {
            colorIntValues[i] = Color.parseColor(colorHexes[i]);
        }
        borderColorPicker.setColors(colorIntValues);
        shadowColorPicker.setColors(colorIntValues);
        textColorPicker.setColors(colorIntValues);
        backgroundColorPicker.setColors(colorIntValues);
        borderColorPicker.setSelectedColor(currentTextColor);
        shadowColorPicker.setSelectedColor(currentStickerColor);
        textColorPicker.setSelectedColor(colorIntValues[5]);
        backgroundColorPicker.setSelectedColor(colorIntValues[5]);
        int currentBorderColor = borderColorPicker.getColor();
        int currentShadowColor = shadowColorPicker.getColor();
        int currentTextShadowColor = textColorPicker.getColor();
        int currentBgColor = backgroundColorPicker.getColor();
        applyTextColor(currentBorderColor);
        applyTextColor(currentShadowColor);
        applyTextShadowColor(currentTextShadowColor);
        applyBackgroundColor(currentBgColor);
        OnColorChangedListener borderColorPickerListener = new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                applyTextColor(color);
            }
        };
        OnColorChangedListener shadowColorPickerListener = new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                applyTextShadowColor(color);
            }
        };
        OnColorChangedListener bgColorPickerListener = new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                applyBackgroundColor(color);
            }
        };
        borderColorPicker.setOnColorChangedListener(borderColorPickerListener);
        shadowColorPicker.setOnColorChangedListener(borderColorPickerListener);
        textColorPicker.setOnColorChangedListener(shadowColorPickerListener);
        backgroundColorPicker.setOnColorChangedListener(bgColorPickerListener);
        ImageButton decX = findViewById(Ids.mv_dec_x);
        ImageButton incX = findViewById(Ids.mv_incr_x);
        ImageButton decY = findViewById(Ids.mv_dec_y);
        ImageButton incY = findViewById(Ids.mv_incr_y);
        ImageButton decX1 = findViewById(Ids.mv_dec_x1);
        ImageButton incX1 = findViewById(Ids.mv_incr_x1);
        ImageButton decY1 = findViewById(Ids.mv_dec_y1);
        ImageButton incY1 = findViewById(Ids.mv_incr_y1);
        guidelineView = findViewById(Ids.guidelineView);
        // Press and hold repeats the move; both sets of buttons move the same selected layer.
        decX.setOnTouchListener(new RepeatTouchListener(repeatInitialDelay, repeatInterval, guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("decX");
            }
        }));
        incX.setOnTouchListener(new RepeatTouchListener(repeatInitialDelay, repeatInterval, guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("incrX");
            }
        }));
        decY.setOnTouchListener(new RepeatTouchListener(repeatInitialDelay, repeatInterval, guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("decY");
            }
        }));
        incY.setOnTouchListener(new RepeatTouchListener(repeatInitialDelay, repeatInterval, guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("incrY");
            }
        }));
        decX1.setOnTouchListener(new RepeatTouchListener(repeatInitialDelay, repeatInterval, guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("decX");
            }
        }));
        incX1.setOnTouchListener(new RepeatTouchListener(repeatInitialDelay, repeatInterval, guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("incrX");
            }
        }));
        decY1.setOnTouchListener(new RepeatTouchListener(repeatInitialDelay, repeatInterval, guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("decY");
            }
        }));
        incY1.setOnTouchListener(new RepeatTouchListener(repeatInitialDelay, repeatInterval, guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("incrY");
            }
        }));
        // Returning false lets touches still reach the layers and frames.
        canvasLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    resetEditorPanels();
                }
                return false;
            }
        });
        editorContainer.setOnClickListener(null);
        editorContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    resetEditorPanels();
                }
                return false;
            }
        });
        // A tap on the watermark closes any open edit panels, then opens PremiumActivity to remove
        // the watermark.
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isClickAllowed()) {
                    return;
                }
                if (alignPanelLayout.getVisibility() == View.VISIBLE || brushPanel.getVisibility() == View.VISIBLE) {
                    fontOptions.setBackgroundResource(DrawableIds.border);
                    colorAdjustPanel.setBackgroundResource(DrawableIds.border);
                    textTab.setBackgroundResource(DrawableIds.border);
                    alignButtonGroup.setBackgroundResource(DrawableIds.border);
                    highlightToolIcon(0);
                    scrollToTop();
                    hideEditPanelsAndBorders();
                }
                Intent premiumIntent = new Intent(CreatePictureActivity.this, PremiumActivity.class);
                premiumIntent.putExtra("showRewardVideoDialog", true);
                premiumIntent.putExtra("rewardVideoDialogType", PremiumActivity.RewardVideoDialogType.WATERMARK);
                CreatePictureActivity.this.startActivityForResult(premiumIntent, 1903);
            }
        });
        ((RelativeLayout) findViewById(Ids.saveButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alignPanelLayout.getVisibility() == View.VISIBLE || brushPanel.getVisibility() == View.VISIBLE) {
                    fontOptions.setBackgroundResource(DrawableIds.border);
                    colorAdjustPanel.setBackgroundResource(DrawableIds.border);
                    textTab.setBackgroundResource(DrawableIds.border);
                    alignButtonGroup.setBackgroundResource(DrawableIds.border);
                    highlightToolIcon(0);
                    scrollToTop();
                    hideEditPanelsAndBorders();
                }
                clearSelection("remove");
            }
        });
        // Registered in onCreate, since registerForActivityResult must be called before the
        // activity is started.
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                results -> checkCameraPermission(results));

        imageLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> checkImagePermission(result)
        );
    }

    RelativeLayout colorPanelView;
    private RecyclerView recyclerView;
    private LinearLayout extraOptionsLayout;
    String cachedPath;
    String cachedType;
    int textOptionValue;
    private View draggedView;

    /**
     * After a layer is deleted, its panels close, the tool toggles reset and the guidelines hide.
     */
    @Override
    public void onDelete() {
        alignToggleButton.setBackgroundResource( DrawableIds.toolButtonNormal );
        backgroundButton.setBackgroundResource( DrawableIds.toolButtonNormal );
        colorOptionsLayout.setVisibility( View.VISIBLE );
        textPanelBody.setVisibility( View.VISIBLE );
        scrollToTop();
        if ( this.alignPanelLayout.getVisibility() == View.VISIBLE ) {
            this.alignPanelLayout.startAnimation( this.fadeOutAnimation );
            this.alignPanelLayout.setVisibility( View.GONE );
            this.colorAdjustPanel.setBackgroundResource( DrawableIds.tabNormal );
            highlightToolIcon( 0 );
        }
        if ( this.brushPanel.getVisibility() == View.VISIBLE ) {
            this.brushPanel.startAnimation( this.fadeOutAnimation );
            this.brushPanel.setVisibility( View.GONE );
            this.textTab.setBackgroundResource( DrawableIds.tabNormal );
            highlightToolIcon( 0 );
        }
        this.guidelineView.setVisibility( View.GONE );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Glide's disk cache has to be cleared off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Glide.get(CreatePictureActivity.this).clearDiskCache();
                    Thread.sleep( 100 );
                } catch ( InterruptedException e ) {
                    e.printStackTrace();
                }
            }
        } ).start();
        Glide.get(this).clearMemory();
        this.stickerLayer = null;
        this.alignOptions = null;
        this.borderPanel = null;
        this.backgroundTabPanel = null;
        this.mainContainer = null;
        this.colorTabOne = null;
        this.backgroundPanelBody = null;
        this.colorTabThree = null;
        this.colorTabFour = null;
        this.alignPanelContainer = null;
        this.colorPanelContainer = null;
        this.backgroundOptions = null;
        this.colorOptions = null;
        this.backgroundView = null;
        this.backgroundImageView = null;
        this.cropImage = null;
        this.recyclerView = null;
        this.templateAdapter = null;
        this.intensitySeekBar = null;
        // The static bitmaps outlive this activity instance, so they are recycled and dropped
        // here.
        if ( this.currentBitmap != null ) {
            this.currentBitmap.recycle();
            this.currentBitmap = null;
        }
        if ( this.cropBitmap != null ) {
            this.cropBitmap.recycle();
            this.cropBitmap = null;
        }
        if ( pictureBitmap != null ) {
            pictureBitmap.recycle();
            pictureBitmap = null;
        }
        if ( framebgBitmap != null ) {
            framebgBitmap.recycle();
            framebgBitmap = null;
        }
        if ( originalBitmap != null ) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        this.slideInAnimation = null;
        this.slideOutAnimation = null;
        this.saveButton = null;
        this.bitmapByTag = null;
        this.selectedFilterName = null;
        this.filterValue = 0;
        this.currentFilter = null;
        this.effectParams = null;
        this.filterNamesByIndex = null;
        this.itemList = null;
        this.selectedUris = null;
        this.pagerView = null;
        this.filterPagerAdapter = null;
        this.tabStrip = null;
        this.titleText = null;
        this.statusText = null;
        this.currentItem = null;
        this.optionLayout1 = null;
        this.bottomToolsLayout = null;
        this.bottomPanel = null;
        this.adContainer = null;
        this.btnBack = null;
        this.editorContainer = null;
        this.canvasLayout = null;
        this.opacityPanel = null;
        this.effectsPanel = null;
        this.outlinePanel = null;
        this.fontPanel = null;
        this.alignPanel = null;
        this.filterPanel = null;
        this.backgroundPanel = null;
        this.rotatePanel = null;
        this.flipPanel = null;
        this.fontPanel2 = null;
        this.fontPanel3 = null;
        this.shadowPanel = null;
        this.colorPanelView = null;
        this.bottomLayout = null;
        this.maskFrameLayer = null;
        this.stickerPagerPanel = null;
        this.brushPanel = null;
        this.alignPanelLayout = null;
        this.backgroundPanelLayout = null;
        this.filterListPanel = null;
        this.fontOptions = null;
        this.colorAdjustPanel = null;
        this.textTab = null;
        this.alignButtonGroup = null;
        this.fadeInAnimation = null;
        this.fadeOutAnimation = null;
        this.showAnimation = null;
        this.backdropAlphaSeekBar = null;
        this.borderSeekBar = null;
        this.alphaSeekBar = null;
        this.backdropAlphaSeekBar = null;
        this.brightnessSeekBar = null;
        this.backgroundAlphaSeekBar = null;
        this.scrollView = null;
        this.colorOptionsLayout = null;
        this.textPanelBody = null;
        this.backgroundPanelContainerLayout = null;
        this.extraOptionsLayout = null;
        this.alignToggleButton = null;
        this.backgroundButton = null;
        this.btnStickerTool = null;
        this.filterToolButton = null;
        this.btnFilterTool = null;
        this.backButton = null;
        this.guidelineView = null;
        this.borderColorPicker = null;
        this.shadowColorPicker = null;
        this.textColorPicker = null;
        this.backgroundColorPicker = null;
        this.backButton2 = null;
        this.bitmapProcessor = null;
        this.colorHelper = null;
        this.layersFragment = null;
        this.colorAdapter = null;
        this.adapterStickers = null;
        this.adapterTextures = null;
        this.progressDialog = null;
        FontUtils.release();
    }

    /**
     * A double tap on a text layer edits it; on failure, recoverFromError resets borderVisible.
     */
    @Override
    public void onDoubleTap() {
        try {
            openTextEditor();
        } catch ( Exception e ) {
            e.printStackTrace();
            recoverFromError();
        }
    }

    /**
     * openTextEditor sets borderVisible before it reads the selected layer. When it fails, the flag
     * is cleared again, so the next text result adds a new layer instead of overwriting that one.
     */
    private void recoverFromError() {
        borderVisible = false;
    }

    /**
     * Dropping a frame image onto another frame swaps the two pictures; draggedView was set by the
     * long press. Scale and offsets are reset, and each image takes the rotation the other one
     * had, so every frame keeps its orientation. Tags move with their views, so bitmapByTag
     * entries still match their pictures. A drop on the same frame changes nothing.
     */
    @Override
    public boolean onDrag(View view, DragEvent event) {
        switch ( event.getAction() ) {
            case DragEvent.ACTION_DROP:
                View draggedView = this.draggedView;
                ViewGroup oldScrapeContainer = ( ViewGroup ) draggedView.getParent();
                ViewGroup newScrapeContainer = ( MaskFrameView ) view;
                View oldScrapeContent;
                float oldPicRotation;
                float scrapeRotation;
                // If we're dropping into a new parent...
                if ( oldScrapeContainer != newScrapeContainer ) {
                    // Remove the old views
                    oldScrapeContainer.removeView( draggedView );
                    oldScrapeContent = newScrapeContainer.getChildAt( 0 );
                    // Record rotation
                    oldPicRotation = draggedView.getRotation();
                    scrapeRotation = oldScrapeContent.getRotation();
                    newScrapeContainer.removeAllViews();
                    // and reset everything
                    draggedView.setScaleX( 1.0f );
                    draggedView.setScaleY( 1.0f );
                    oldScrapeContent.setScaleX( 1.0f );
                    oldScrapeContent.setScaleY( 1.0f );

                    draggedView.setTranslationX( 0.0f );
                    draggedView.setTranslationY( 0.0f );
                    oldScrapeContent.setTranslationX( 0.0f );
                    oldScrapeContent.setTranslationY( 0.0f );
                    draggedView.setRotation( scrapeRotation );
                    oldScrapeContent.setRotation( oldPicRotation );
                    // Reset the layout params
                    FrameLayout.LayoutParams draggedLayout = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT );
                    draggedLayout.gravity = Gravity.CENTER;
                    FrameLayout.LayoutParams pictureLayout = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT );
                    pictureLayout.gravity = Gravity.CENTER;
                    draggedView.setLayoutParams( draggedLayout );
                    oldScrapeContent.setLayoutParams( pictureLayout );
                    // Swap the views between the two parents
                    newScrapeContainer.addView( draggedView );
                    oldScrapeContainer.addView( oldScrapeContent );
                }
        }
        return true;
    }

    /**
     * Routes a bar change to the selected layer or to the matching setting. Branches also run when
     * code calls setProgress with a new value, not only on user drags.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean p4) {
        View v;
        int index;
        int id = seekBar.getId();

        if ( id == Ids.stickerOpacitySeekBar ) {
            index = 0;
            while ( index < this.stickerLayer.getChildCount() ) {
                v = this.stickerLayer.getChildAt( index );
                if ( v instanceof StickerView ) {
                    if ( ( ( StickerView ) v ).getBorderVisbilty() ) {
                        ( ( StickerView ) v ).setOpacity( progress );
                    }
                }
                index++;
            }
        } else if ( id == Ids.stickerHueSeekBar ) {
            index = 0;
            while ( index < this.stickerLayer.getChildCount() ) {
                v = this.stickerLayer.getChildAt( index );
                if ( v instanceof StickerView ) {
                    if ( ( ( StickerView ) v ).getBorderVisbilty() ) {
                        ( ( StickerView ) v ).setHueProg( progress );
                        ( ( StickerView ) v ).setColorType( "colored" );
                    }
                }
                index++;
            }
        } else if ( id == Ids.initialValueSeekBar ) {
            this.initialValue = progress;
        } else if ( id == Ids.filterSeekBar ) {
            // Filter strength adjusts the live GPUImage filter; the bitmap is only rendered again
            // on release, in onStopTrackingTouch.
            if ( this.currentFilterHelper != null ) {
                this.currentFilterHelper.adjust( progress );
            }
        } else if ( id == Ids.backgroundOpacitySeekBar ) {
            this.backdropAlpha = progress;
            // A progress of 0 is recorded in backdropAlpha but not applied, so the image keeps its
            // previous alpha. setImageAlpha takes values from 0 to 255.
            if ( progress != 0 ) {
                this.backgroundImageView.setImageAlpha( progress );
            }
        } else if ( id == Ids.textAlphaSeekBar ) {
            this.savedProgress = progress;
            index = 0;
            while ( index < this.stickerLayer.getChildCount() ) {
                v = this.stickerLayer.getChildAt( index );
                if ( v instanceof PictureDialogs ) {
                    if ( ( ( PictureDialogs ) v ).getBorderVisbilty() ) {
                        ( ( PictureDialogs ) v ).setTextAlpha( progress );
                    }
                }
                index++;
            }
        } else if ( id == Ids.textShadowSeekBar ) {
            index = 0;
            while ( index < this.stickerLayer.getChildCount() ) {
                v = this.stickerLayer.getChildAt( index );
                if ( v instanceof PictureDialogs ) {
                    if ( ( ( PictureDialogs ) v ).getBorderVisbilty() ) {
                        ( ( PictureDialogs ) v ).setTextShadowProg( progress );
                        this.textShadowProgress = progress;
                    }
                }
                index++;
            }
        } else if ( id == Ids.textBgAlphaSeekBar ) {
            index = 0;
            while ( index < this.stickerLayer.getChildCount() ) {
                v = this.stickerLayer.getChildAt( index );
                if ( v instanceof PictureDialogs ) {
                    if ( ( ( PictureDialogs ) v ).getBorderVisbilty() ) {
                        ( ( PictureDialogs ) v ).setBgAlpha( progress );
                        this.bgAlphaProgress = progress;
                    }
                }
                index++;
            }
        }
    }

    /**
     * If a purchase appeared after launch, the thumbnail lists are rebuilt when the activity
     * resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if ( this.app != null && !this.adShown ) {
            if ( this.app.hasPurchase() ) {
                setupAdapters();
            }
        }
    }

    /**
     * Rotating or scaling selects the layer without turning off other borders.
     */
    @Override
    public void onRotateDown(View view) {
        selectView( view, "viewboder" );
    }

    @Override
    public void onScaleDown(View view) {
        selectView( view, "viewboder" );
    }

    /**
     * Touching the hue bar clears the sticker color picker's selection.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if ( seekBar.getId() == Ids.stickerHueSeekBar ) {
            this.shadowColorPicker.setColorSelected( false );
        }
    }

    /**
     * Releasing the filter bar renders the filter on the full picture: originalBitmap in
     * FREE_STYLE, or pictureBitmap for the selected frame, whose stored strength is updated too.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if ( seekBar.getId() == Ids.filterSeekBar ) {
            if ( this.gpuImage != null ) {
                if ( this.editMode.equals( "FREE_STYLE" ) ) {
                    this.filterIntensity = this.opacitySeekBar.getProgress();
                    this.currentBitmap = this.gpuImage.getBitmapWithFilterApplied( originalBitmap );
                    this.backgroundView.setImageBitmap( this.currentBitmap );
                    this.backgroundImageView.setImageBitmap( BitmapLoader.withBorder( this, this.currentBitmap, this.borderPadding ) );
                } else if ( pictureBitmap != null ) {
                    filterIndexByPosition.put( this.currentPosition, this.opacitySeekBar.getProgress() );
                    this.cropImage.setImageBitmap( this.gpuImage.getBitmapWithFilterApplied( pictureBitmap ) );
                }
            }
        }
    }

    /**
     * Keeps the frame picture state, closes panels and borders, then restores the text alpha and
     * loads the selected layer's opacity.
     */
    @Override
    public void onTouchCallback(View view) {
        clearSelection( "" );
        hideEditPanelsAndBorders();
        if ( this.savedProgress != 0 ) {
            this.intensitySeekBar.setProgress( this.savedProgress );
        }
        syncOpacityWithSelection();
    }

    /**
     * Touching a layer selects it alone; isDragging stays false until a move arrives.
     */
    @Override
    public void onTouchDown(View view) {
        this.isDragging = false;
        clearSelection( "remove" );
        selectView( view, "hideboder" );
    }

    /**
     * isDragging blocks the downward auto-scroll in adjustScrollView while the layer moves.
     */
    @Override
    public void onTouchMove(View view) {
        this.isDragging = true;
        hideEditPanels( view );
        adjustScrollView( view );
    }

    /**
     * Releasing a layer opens its edit panel again.
     */
    @Override
    public void onTouchUp(View view) {
        this.isDragging = false;
        showEditPanels( view );
    }

    /**
     * Deselects every layer and closes the text, sticker, filter, background tab and filter tab
     * panels, then shows backgroundPanelLayout again.
     */
    public void hideEditPanelsAndBorders() {
        for ( int i = 0; i < this.stickerLayer.getChildCount(); ++i ) {
            View view = this.stickerLayer.getChildAt( i );
            if ( view instanceof StickerView ) {
                ( ( StickerView ) view ).setBorderVisibility( false );
            }
            if ( view instanceof PictureDialogs ) {
                ( ( PictureDialogs ) view ).setBorderVisibility( false );
            }
        }
        if ( this.brushPanel.getVisibility() == View.VISIBLE ) {
            this.brushPanel.startAnimation( this.fadeOutAnimation );
            this.brushPanel.setVisibility( View.GONE );
        }
        if ( this.alignPanelLayout.getVisibility() == View.VISIBLE ) {
            this.alignPanelLayout.startAnimation( this.fadeOutAnimation );
            this.alignPanelLayout.setVisibility( View.GONE );
        }
        if ( this.filterListPanel.getVisibility() == View.VISIBLE ) {
            this.filterListPanel.startAnimation( this.fadeOutAnimation );
            this.filterListPanel.setVisibility( View.GONE );
        }
        if ( this.backgroundPanelLayout.getVisibility() == View.GONE ) {
            this.backgroundPanelLayout.setVisibility( View.VISIBLE );
            this.backgroundPanelLayout.startAnimation( this.fadeInAnimation );
        }
        if ( this.backgroundTabPanel.getVisibility() == View.VISIBLE ) {
            this.backgroundTabPanel.startAnimation( this.fadeOutAnimation );
            this.backgroundTabPanel.setVisibility( View.GONE );

            this.fontOptions.setBackgroundResource( DrawableIds.tabNormal );
            highlightToolIcon( 0 );
        }
        if ( this.mainContainer.getVisibility() == View.VISIBLE ) {
            this.mainContainer.startAnimation( this.fadeOutAnimation );
            this.mainContainer.setVisibility( View.GONE );

            this.alignButtonGroup.setBackgroundResource( DrawableIds.tabNormal );
            highlightToolIcon( 0 );
        }
    }

    /**
     * Only turns off borders and leaves the panels as they are.
     */
    public void clearChildBorders() {
        for ( int index = 0; index < this.stickerLayer.getChildCount(); ++index ) {
            View v = this.stickerLayer.getChildAt( index );
            if ( v instanceof StickerView ) {
                ( ( StickerView ) v ).setBorderVisibility( false );
            }
            if ( v instanceof PictureDialogs ) {
                ( ( PictureDialogs ) v ).setBorderVisibility( false );
            }
        }
    }

    /**
     * Background color picker, opened at colorMode, the last chosen background color.
     */
    public void showColorDialog(View view) {
        AmbilWarnaDialog colorDialog = new AmbilWarnaDialog( this, this.colorMode, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                applyColorAsync( color );
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {

            }
        } );
        colorDialog.show();
    }

    /**
     * Stores one layer as a component row. With id 2018, as saveLayers passes it, child position
     * of stickerLayer is read as a StickerView. Its ComponentInfo is changed in place, with
     * template id, type and order set, before the insert.
     */
    public void applyComponentInfo(long componentId, int position, int id, StoryMakerDatabase db, int identifier) {
        ComponentInfo componentInfo = null;
        // 2017 marks a shape, which lives in the background panel instead of the sticker layer
        if ( id == 2017 ) {
            componentInfo = ( ( StickerView ) this.maskFrameLayer.getChildAt( position ) ).getComponentInfo();
        } else {
            componentInfo = ( ( StickerView ) this.stickerLayer.getChildAt( position ) ).getComponentInfo();
        }
        componentInfo.setTemplateId( ( int ) componentId );
        if ( id == 2017 ) {
            componentInfo.setType( "SHAPE" );
        } else {
            componentInfo.setType( "STICKER" );
        }
        componentInfo.setOrder( identifier );
        db.insertComponent( componentInfo, null );
    }

    /**
     * A double tap on a frame image reopens the camera or gallery choice to replace the picture.
     * onDown returns true, because GestureDetector needs the down event to detect the taps that
     * follow.
     */
    private GestureDetector createGestureDetector() {
        return new GestureDetector( this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent m) {
                showImageSourceDialog( 1 );
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent m) {
                return true;
            }

            @Override
            public boolean onDown(MotionEvent m) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent m) {
                super.onLongPress( m );
            }
        } );
    }

    /**
     * Touch handling for frame images: a long press starts a drag, a touch selects the frame, and
     * a release opens its filter list.
     */
    private GestureTouchTools.GestureDelegate createTouchListener() {
        return new GestureTouchTools.GestureDelegate() {
            @Override
            public void onLongPress(View view, MotionEvent motionEvent) {
                // Keeps parents such as the scroll view from taking over the gesture.
                view.getParent().requestDisallowInterceptTouchEvent( true );
                try {
                    if ( motionEvent.getPointerCount() == 1 ) {
                        int[] bitmapOrigin = new int[2];
                        canvasLayout.getLocationOnScreen( bitmapOrigin );
                        int bitmapOriginX = bitmapOrigin[0];
                        int bitmapOriginY = bitmapOrigin[1];
                        // Converts the raw touch to canvas pixels: a touch at screen x 500 on a
                        // canvas starting at 100 gives 400. Points outside the canvas are rejected
                        // before getPixel, which would throw for them.
                        int xPos = ( int ) ( motionEvent.getRawX() - ( float ) bitmapOriginX );
                        int yPos = ( int ) ( motionEvent.getRawY() - ( float ) bitmapOriginY );
                        // Check whether the current touch is inside the bitmap
                        boolean touchedTransparentPixel = xPos < 0 || yPos < 0 || xPos >= canvasWidth || yPos >= canvasHeight || currentBitmap.getPixel( xPos, yPos ) == 0;
                        if ( !touchedTransparentPixel ) {
                            // Touched a non-transparent pixel, begin the drag!
                            draggedView = view;
                            view.startDrag( null, new View.DragShadowBuilder( view ), view, 0 );
                        }
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }

            // Selects the touched frame: its tag becomes currentPosition, its picture and filter
            // are loaded, and the frame is highlighted. Returning false lets the gesture continue.
            @Override
            public boolean onTouchSelect(View view, MotionEvent motionEvent) {
                clearSelection( "remove" );
                if ( backgroundTabPanel.getVisibility() == View.VISIBLE ) {
                    backgroundTabPanel.startAnimation( fadeOutAnimation );
                    backgroundTabPanel.setVisibility( View.GONE );
                }
                if ( mainContainer.getVisibility() == View.VISIBLE ) {
                    mainContainer.startAnimation( fadeOutAnimation );
                    mainContainer.setVisibility( View.GONE );
                }
                if ( view instanceof ImageView ) {
                    cropImage = ( ImageView ) view;
                    int pos = ( Integer ) cropImage.getTag();
                    currentPosition = pos;
                    pictureBitmap = ( Bitmap ) bitmapByTag.get( pos );
                    selectedFilterName = ( String ) filterByTag.get( pos );
                    // Unboxing requires filterIndexByPosition to already hold an entry for this tag. A
                    // missing entry throws here.
                    filterValue = ( Integer ) filterIndexByPosition.get( pos );
                    fontOptions.setBackgroundResource( DrawableIds.tabNormal );
                    colorAdjustPanel.setBackgroundResource( DrawableIds.tabNormal );
                    textTab.setBackgroundResource( DrawableIds.tabNormal );
                    alignButtonGroup.setBackgroundResource( DrawableIds.tabNormal );
                    highlightToolIcon( 0 );
                    if ( alignPanelLayout.getVisibility() == View.VISIBLE || brushPanel.getVisibility() == View.VISIBLE ) {
                        scrollToTop();
                        hideEditPanelsAndBorders();
                    }
                    ( ( MaskFrameView ) view.getParent() ).highlighted = true;
                    ( ( MaskFrameView ) view.getParent() ).invalidate();
                    Log.e( "seek value 2", "" + filterIndexByPosition.get( pos ) );
                }
                return false;
            }

            // With a frame picture selected, the filter list replaces the background panel and
            // highlights the frame's filter. The strength bar shows only for a nonzero value.
            // clearSelection("remove") in onTouchSelect already cleared currentFilter, so
            // applyFilter installs this filter on the new GPUImage.
            @Override
            public void onTouchRelease(View view, MotionEvent motionEvent) {
                if ( pictureBitmap != null ) {
                    if ( backgroundPanelLayout.getVisibility() == View.VISIBLE ) {
                        backgroundPanelLayout.startAnimation( fadeOutAnimation );
                        backgroundPanelLayout.setVisibility( View.GONE );
                    }
                    if ( filterListPanel.getVisibility() == View.GONE ) {
                        filterListPanel.setVisibility( View.VISIBLE );
                        filterListPanel.startAnimation( fadeInAnimation );
                        editorPanel = new FilterAdapter( CreatePictureActivity.this, filterNames );
                        colorList.setAdapter( editorPanel );
                        editorPanel.selectByName( selectedFilterName );
                    }
                    if ( !selectedFilterName.equals( "" ) ) {
                        if ( filterValue != 0 ) {
                            opacitySeekBar.setVisibility( View.VISIBLE );
                            opacitySeekBar.setProgress( filterValue );
                        } else {
                            opacitySeekBar.setVisibility( View.GONE );
                        }
                        gpuImage = new GPUImage( CreatePictureActivity.this );
                        applyFilter( FilterFactory.createFilter( CreatePictureActivity.this, FilterFactory.FilterType.valueOf( selectedFilterName ) ), filterValue );
                    }
                }
            }
        };
    }

    private void hideTitleText() {
        this.statusText.setVisibility( View.GONE );
    }

    private void scrollToTop() {
        this.scrollView.smoothScrollTo( 0, 0 );
    }

    /**
     * Adds the sticker only when enabled is true; onItemChanged always passes true.
     */
    private void runIfEnabled(String flag, String defaultValue, boolean enabled) {
        if ( enabled ) {
            this.addTextOverlay( defaultValue, flag );
        }
    }

    public void showInfoDialog() {
        // Starts camera capture through ImageUtils with a fresh AppErrorLogger.
        ImageUtils.captureImageFromCamera( this, new AppErrorLogger() );
    }

    /**
     * Opens a gallery chooser titled with the localized string.
     */
    public void showMessageDialog() {
        Resources resources = this.getResources();
        ImageUtils.selectImageFromGallery( this, resources.getString( Strings.selectImageTitle ), new AppErrorLogger() );
    }

    /**
     * Layer drags report which center the layer reached; the guideline view shows the matching
     * lines.
     */
    @Override
    public void onCenterX(View view) {
        guidelineView.showGuidelines( true, false );
    }

    @Override
    public void onCenterXY(View view) {
        guidelineView.showGuidelines( true, true );
    }

    String currentName;

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * TASK TO LOAD SELECTED background template.
     */
    private class LoadPictureTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * item stays null for id 0, the free-style path. bitmap stays null when decoding fails,
         * which onPostExecute handles.
         */
        TemplateInfo item = null;
        Bitmap bitmap = null;
        int itemId = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... number) {
            try {
                // The argument is a template id as a string; 0 means loading a picture instead of
                // a template.
                itemId = Integer.parseInt(number[0]);

                if (itemId != 0) {
                    StoryMakerDatabase database = StoryMakerDatabase.getInstance(CreatePictureActivity.this);
                    item = database.getTemplate(itemId);
                    database.close();

                    currentItem = item;
                    // The template's backdrop alpha is applied later, in onPostExecute.
                    backdropAlpha = item.getBlurProgress();

                    // Before the maps are cleared, pictures from the current frames are copied by
                    // position, so the frames of the next bundled template get them back. The
                    // frame recorded k-th in itemList provides index k. With an empty itemList,
                    // every index gets the entry stored under key 0.
                    if (!item.getType().equals("USER")) {
                        if (bitmapByTag.size() != 0) {
                            for (int i = 0; i < bitmapByTag.size(); i++) {
                                if (itemList.size() != 0) {
                                    bitmapsByIndex.put(i, (Bitmap) bitmapByTag.get(itemList.get(i)));
                                    filterNamesByIndex.put(i, (String) filterByTag.get(itemList.get(i)));
                                    effectParams.put(i, (Integer) filterIndexByPosition.get(itemList.get(i)));
                                } else {
                                    bitmapsByIndex.put(i, (Bitmap) bitmapByTag.get(0));
                                    filterNamesByIndex.put(i, (String) filterByTag.get(0));
                                    effectParams.put(i, (Integer) filterIndexByPosition.get(0));
                                }
                            }
                        } else {
                            // With no frame pictures, an active FREE_STYLE filter is kept as
                            // pendingFilter for the first new frame.
                            if (!currentFontName.equals("")) {
                                pendingFilter = currentFontName;
                                pendingSeek = filterIntensity;
                            }
                        }
                    }
                    bitmapByTag.clear();
                    itemList.clear();
                    // The template decides the mode, so a saved FREE_STYLE design reopens in
                    // FREE_STYLE.
                    editMode = item.getFieldThree();
                    // The shipped templates store no filter type; "" means no filter.
                    currentFontName = item.getFilterType() == null ? "" : item.getFilterType();
                    filterIntensity = item.getFilterSeekValue();

                    //Extract background image
                    if (item.getBgType().equals("USER_IMAGE")) {
                        // Each background type sets backgroundMode and the matching list
                        // highlight, then builds a bitmap fitted to the canvas.
                        backgroundMode = 1;
                        String path = item.getResAddress();
                        bitmap = ImageUtils.decodeSampledFile(path, maxCanvasWidth, maxCanvasHeight, new AppErrorLogger());
                        // The decoded picture is kept unresized in originalBitmap for filters and
                        // edits.
                        originalBitmap = bitmap;
                        bitmap = ImageUtils.resizeBitmap(bitmap, (int) maxCanvasWidth, (int) maxCanvasHeight, new AppErrorLogger());
                    }

                    //Extract solid color background
                    if (item.getBgType().equals("COLOR")) {
                        backgroundMode = 2;
                        backgroundKey = item.getResAddress();
                        colorAdapter.selectByName(backgroundKey);
                        adapterStickers.selectByName("");
                        adapterTextures.selectByName("");
                        // resAddress holds the color int as a decimal string, as applyColorAsync
                        // stores it; "-1", for example, gives opaque white.
                        bitmap = BitmapLoader.createColorBitmap(Integer.parseInt(item.getResAddress()), item.getWidth(), item.getHeight());
                        bitmap = ImageUtils.resizeBitmap(bitmap, (int) maxCanvasWidth, (int) maxCanvasHeight, new AppErrorLogger());
                    }

                    //Extract texture image
                    if (item.getBgType().equals("TEXTURE")) {
                        backgroundMode = 3;
                        backgroundKey = item.getResAddress();
                        adapterStickers.selectByName(backgroundKey);
                        colorAdapter.selectByName("");
                        adapterTextures.selectByName("");
                        alphaSeekBar.setProgress(item.getTextureProgress());
                        backgroundName = item.getResAddress();
                        if (item.getIsSquare() == 1) {
                            // Shape mode 1 passes maxCanvasWidth for both sides, so the texture is
                            // square.
                            bitmap = BitmapLoader.createTextureBitmap(CreatePictureActivity.this, item.getResAddress(), (int) maxCanvasWidth, (int) maxCanvasWidth, alphaSeekBar);
                        } else {
                            bitmap = BitmapLoader.createTextureBitmap(CreatePictureActivity.this, item.getResAddress(), item.getWidth(), item.getHeight(), alphaSeekBar);
                        }
                        bitmap = ImageUtils.resizeBitmap(bitmap, (int) maxCanvasWidth, (int) maxCanvasHeight, new AppErrorLogger());
                    }

                    //Extract background template
                    if (item.getBgType().equals("BG_IMAGE")) {
                        backgroundMode = 4;
                        backgroundKey = item.getResAddress();
                        adapterTextures.selectByName(backgroundKey);
                        colorAdapter.selectByName("");
                        adapterStickers.selectByName("");
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        byte arrayData[] = JniUtils.decryptResourceJNI(CreatePictureActivity.this, item.getResAddress());
                        BitmapFactory.decodeByteArray(arrayData, 0, arrayData.length, options);
                        // Two-pass decode as in drawOverlayItem; the result is then cropped to the
                        // picked ratio and fitted to the canvas.
                        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                        decodeOptions.inSampleSize = ImageUtils.calculateInSampleSize(options.outWidth, options.outHeight, (int) (maxCanvasWidth < maxCanvasHeight ? maxCanvasWidth : maxCanvasHeight));
                        options.inJustDecodeBounds = false;
                        decodeOptions.inScaled = false;
                        bitmap = BitmapFactory.decodeByteArray(arrayData, 0, arrayData.length, decodeOptions);
                        bitmap = BitmapLoader.cropToRatio(bitmap, ratioWidth, ratioHeight);
                        bitmap = ImageUtils.resizeBitmap(bitmap, (int) maxCanvasWidth, (int) maxCanvasHeight, new AppErrorLogger());
                        // Square templates mask the image with applyShape and resize it to the
                        // template size.
                        if (item.getIsSquare() == 1) {
                            bitmap = BitmapLoader.applyShape(bitmap);
                            bitmap = ImageUtils.resizeBitmap(bitmap, item.getWidth(), item.getHeight(), new AppErrorLogger());
                        }
                    }
                } else {
                    // Free style: the first picked uri is decoded with its longest side up to the
                    // longer canvas side, so a 1080 by 1620 canvas allows 1620. Without uris, the
                    // selected frame's picture is used.
                    backgroundMode = 1;
                    if (selectedUris.size() != 0) {
                        bitmap = ImageUtils.decodeUriByMaxDim(CreatePictureActivity.this, (Uri) selectedUris.get(0), (int) maxCanvasWidth > (int) maxCanvasHeight ? (int) maxCanvasWidth : (int) maxCanvasHeight, new AppErrorLogger());
                    } else {
                        bitmap = (Bitmap) bitmapByTag.get(currentPosition);
                    }
                    originalBitmap = bitmap;
                    bitmap = ImageUtils.resizeBitmap(bitmap, (int) maxCanvasWidth, (int) maxCanvasHeight, new AppErrorLogger());
                }
            } catch (Exception | Error ex) {
                // Any failure, including out of memory, is printed and leaves bitmap null.
                ex.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            //If page edit, set the background image alpha value
            if (itemId != 0) {
                // Texture backgrounds show their alpha controls. Free-style loads set the backdrop
                // alpha to 0, which makes the blurred backdrop fully transparent.
                if (item.getBgType().equals("TEXTURE")) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
                backdropAlphaSeekBar.setProgress(backdropAlpha);
            } else {
                backdropAlpha = 0;
            }
            backgroundImageView.setImageAlpha(backdropAlpha);
            if (bitmap != null) { //apply the selected picture & template
                applyTemplate(bitmap, item);
            } else {
                progressDialog.dismiss();
                // A failed template load offers discard or retry; a failed free-style picture only
                // closes the dialog.
                if (!(backgroundMode == 1 && itemId == 0)) {
                    showDiscardDialog(item);
                }
            }
        }
    }

    /**
     * Apply the selected background, texture or color to the current template
     */
    public class ApplyPictureTask extends AsyncTask<String, Integer, String> {
        /**
         * This task's own progress dialog covers only this task and is separate from the
         * activity's field.
         */
        private ProgressDialog progressDialog;
        String resourceName;
        String mode;
        int colorValue;
        Bitmap resultBitmap = null;

        /**
         * mode is "bg", "texture" or "color". resourceName is the background or texture name, or
         * the color key, and colorValue is used only in color mode.
         */
        public ApplyPictureTask(String resourceName, String mode, int colorValue) {
            this.resourceName = resourceName;
            this.mode = mode;
            this.colorValue = colorValue;
        }

        @Override
        protected void onPreExecute() {
            //Show loading spinner dialog
            progressDialog = new ProgressDialog(CreatePictureActivity.this, Styles.ProgressDialogTheme);
            progressDialog.setMessage(getResources().getString(Strings.progressMessage));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... number) {
            // Every mode rebuilds currentBitmap with the template's non-editable items drawn over
            // it, without texts, and then makes a bordered copy for the blurred backdrop.
            // currentItem must be set.
            if (mode.equals("bg")) {
                // Clearing backgroundName records that no texture is active, which the texture
                // alpha bar checks.
                backgroundName = "";
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                byte arrayData[] = JniUtils.decryptResourceJNI(CreatePictureActivity.this, resourceName);
                BitmapFactory.decodeByteArray(arrayData, 0, arrayData.length, options);
                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inSampleSize = ImageUtils.calculateInSampleSize(options.outWidth, options.outHeight, (int) (maxCanvasWidth < maxCanvasHeight ? maxCanvasWidth : maxCanvasHeight));
                options.inJustDecodeBounds = false;
                decodeOptions.inScaled = false;
                cropBitmap = BitmapFactory.decodeByteArray(arrayData, 0, arrayData.length, decodeOptions);
                cropBitmap = BitmapLoader.cropToRatio(cropBitmap, ratioWidth, ratioHeight);
                cropBitmap = ImageUtils.resizeBitmap(cropBitmap, (int) maxCanvasWidth, (int) maxCanvasHeight, new AppErrorLogger());
                if (currentItem.getIsSquare() == 1) {
                    cropBitmap = BitmapLoader.applyShape(cropBitmap);
                    cropBitmap = ImageUtils.resizeBitmap(cropBitmap, currentItem.getWidth(), currentItem.getHeight(), new AppErrorLogger());
                }
                currentBitmap = renderOverlays(cropBitmap, currentItem.getTemplateId(), false);
            } else if (mode.equals("texture")) {
                // The texture keeps the current background's size.
                currentBitmap = BitmapLoader.createTextureBitmap(CreatePictureActivity.this, resourceName, currentBitmap.getWidth(), currentBitmap.getHeight(), alphaSeekBar);
                currentBitmap = renderOverlays(currentBitmap, currentItem.getTemplateId(), false);
            } else if (mode.equals("color")) {
                Bitmap tempBitmap = BitmapLoader.createColorBitmap(colorValue, currentBitmap.getWidth(), currentBitmap.getHeight());
                // Square templates mask the color with applyShape.
                if (currentItem.getIsSquare() == 1) {
                    tempBitmap = BitmapLoader.applyShape(tempBitmap);
                }
                currentBitmap = renderOverlays(tempBitmap, currentItem.getTemplateId(), false);
                currentBitmap = ImageUtils.resizeBitmap(currentBitmap, (int) maxCanvasWidth, (int) maxCanvasHeight, new AppErrorLogger());
            }
            resultBitmap = BitmapLoader.withBorder(CreatePictureActivity.this, currentBitmap, borderPadding);
            return "yes";
        }

        @Override
        protected void onPostExecute(String result) {
            // Hides the spinner and the progressLayout shown by the alpha bar. The texture
            // controls appear only in texture mode; color mode leaves them as applyColorAsync set
            // them.
            progressDialog.dismiss();
            progressLayout.setVisibility(View.GONE);
            if (mode.equals("bg")) {
                bottomLayout.setVisibility(View.GONE);
            } else if (mode.equals("texture")) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            backgroundView.setImageBitmap(currentBitmap);
            if (resultBitmap != null) {
                backgroundImageView.setImageBitmap(resultBitmap);
            }
            // The canvas is resized to the new background, and the divider and overlay are sized
            // after layout, as in resizeCanvasToPicture.
            canvasLayout.getLayoutParams().height = currentBitmap.getHeight();
            canvasLayout.getLayoutParams().width = currentBitmap.getWidth();
            canvasLayout.postInvalidate();
            canvasLayout.requestLayout();

            canvasLayout.post(new Runnable() {
                @Override
                public void run() {
                    canvasDivider.getLayoutParams().height = editorContainer.getHeight();
                    canvasDivider.requestLayout();
                    canvasDivider.postInvalidate();
                    //Set additional views to match the parent height and center effect
                    overlayView.getLayoutParams().height = (editorContainer.getHeight() - currentBitmap.getHeight()) / 2;
                    overlayView.requestLayout();
                    overlayView.postInvalidate();
                }
            });
        }
    }

    /**
     * While a layer rotates or scales its panels stay hidden, and they come back when the gesture
     * ends.
     */
    @Override
    public void onRotateMove(View view) {
        hideEditPanels(view);
    }

    @Override
    public void onRotateUp(View view) {
        showEditPanels(view);
    }

    @Override
    public void onScaleMove(View view) {
        hideEditPanels(view);
    }

    @Override
    public void onScaleUp(View view) {
        showEditPanels(view);
    }

    @Override
    public void onTouchUpCallback(View view) {

    }

    @Override
    public void onCenterY(View view) {
        guidelineView.showGuidelines(false, true);

    }

    @Override
    public void onOtherXY(View view) {
        guidelineView.showGuidelines(false, false);
    }
}
