package com.torrolin.storymaker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.resources.BackgroundNames;
import app.resources.DrawableIds;
import app.resources.ExceptionReporter;
import app.resources.Ids;
import app.resources.Layouts;
import app.resources.Strings;
import app.resources.Styles;

import com.astuetz.PagerSlidingTabStrip;
import com.torrolin.storymaker.utility.GuidelineImageView;
import com.torrolin.storymaker.utility.TextActivity;

import adapters.ThumbnailAdapter2;
import adapters.ColorAdapter2;
import adapters.FilterAdapter;
import adapters.ImageListAdapter;
import adapters.DrawableAdapter2;
import adapters.TabPagerAdapter;
import adapters.FontChooserAdapter;

import app.filter.PickerCallback;
import app.filter.FontStore;

import app.model.MultiTouchListener;
import app.model.StickerView;
import app.model.TextStickerView;

import app.effects.CurrentFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.helpers.ViewHelper;
import app.media.MediaHelper;
import app.media.DeviceUtils;
import app.model.ComponentInfo;
import app.model.BitmapLoader;
import app.model.MaskFrameView;
import app.model.TemplateInfo;
import app.model.TextInfo;

import app.callbacks.ActivityCallbacks;

import uz.shift.colorpicker.LineColorPicker;

public class CreatePictureActivity extends AppCompatActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, MultiTouchListener.TouchCallbackListener, View.OnDragListener,
        PickerCallback, TextStickerView.TouchEventListener, StickerView.TouchEventListener, ActivityCallbacks {
    /**
     * These bitmaps are static, so they are shared by every instance of this activity and outlive
     * any single one of them.
     */
    public static Bitmap finalBitmap;
    public static Bitmap editedBitmap;
    public static Bitmap frameBitmap;
    private RecyclerView filterRecycler;
    LinearLayout toolsLayout;
    ImageButton backgroundButton;
    private ImageListAdapter templateAdapter;
    LinearLayout colorLayout;
    ImageButton textToolButton;
    LinearLayout textureLayout;
    ImageButton btnStickerTool;
    private CurrentFilter currentFilter;
    String templateCategory;
    Button doneButton;
    ImageButton filterToolButton;
    private EditorHelper.Callback editorCallback;
    FrameLayout adContainer;
    ImageButton layerToolButton;
    private RelativeLayout foregroundLayer;
    GuidelineImageView guidelineImage;
    private RelativeLayout canvasLayout;
    String savedFileName;
    private StoryMakerApplication app;
    int ratioWidth;
    View canvasDivider;
    String savedFilePath;
    private ViewHelper mainViewHelper;
    View overlayView;
    String shareText;
    private ViewHelper dialogViewHelper;
    LinearLayout fontLayout;
    LinearLayout shadowLayout;
    private ActivityResultLauncher imagePickerLauncher;
    private ActivityResultLauncher cropLauncher;
    private View rootView;
    LinearLayout opacityLayout;
    LinearLayout bgColorLayout;
    boolean textEdited;
    private MediaHelper.Listener mediaListener;
    LinearLayout gravityLayout;
    private LineColorPicker textColorPicker;
    SeekBar intensitySeekBar;
    LinearLayout layerLayout;
    private LineColorPicker borderColorPicker;
    private Bitmap pictureBitmap;
    LinearLayout flipLayout;
    private LineColorPicker shadowColorPicker;
    private Bitmap originalBitmap;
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
    RelativeLayout frameContainer;
    RelativeLayout pagerLayout;
    RelativeLayout cropLayout;
    private int canvasWidth;
    RelativeLayout adjustLayout;
    private int canvasHeight;
    RelativeLayout editLayout;
    RelativeLayout filterLayout;
    RelativeLayout stickerLayer;
    RelativeLayout fontTab;
    RelativeLayout colorTab;
    RelativeLayout mainLayout;
    RelativeLayout shadowTab;
    private RelativeLayout stickerOptions;
    RelativeLayout backgroundTab;
    ImageButton lockButton;
    private Animation slideUpAnimation;
    private RelativeLayout mainContainer;
    private Animation slideDownAnimation;
    FontChooserAdapter fontAdapter;
    private RelativeLayout alignOptions;
    private Typeface titleTypeface;
    private Animation zoomAnimation;
    RelativeLayout guideLayout;
    private RelativeLayout colorPanel;
    private Typeface textTypeface;
    private SeekBar alphaSeekBar;
    private RelativeLayout opacityPanel;
    float touchX;
    private SeekBar sizeSeekBar;
    private RelativeLayout shadowPanel;
    float touchY;
    private SeekBar rotationSeekBar;
    SharedPreferences prefs;
    private RelativeLayout fontPanel;
    private ViewPager viewPager;
    private SeekBar shadowSizeSeekBar;
    DrawableAdapter2 backgroundAdapter;
    private RelativeLayout gravityPanel;
    private SeekBar textAlphaSeekBar;
    public FontStore filterProcessor;
    private RelativeLayout bgPanel;
    private TabPagerAdapter pagerAdapter;
    private SeekBar backgroundOpacitySeekBar;
    ColorAdapter2 colorAdapter;
    private RelativeLayout layerPanel;
    PagerSlidingTabStrip tabStrip;
    private RelativeLayout flipPanel;
    ThumbnailAdapter2 patternAdapter;
    private RelativeLayout lockPanel;
    TextView titleText;
    ThumbnailAdapter2 adapterTextures;
    ImageView backgroundView;
    SharedPreferences.Editor prefsEditor;
    ScrollView toolsScroll;
    ImageView backgroundImageView;
    TextView statusText;
    int selectedTab;
    ImageView selectedImageView;
    private LinearLayout colorOptionsLayout;
    private RecyclerView colorRecycler;
    private LinearLayout bottomPanel;
    private RecyclerView textureRecycler;
    private LinearLayout optionsLayout;
    ProgressDialog progressDialog;
    private RecyclerView stickerRecycler;
    private LinearLayout shapesLayout;
    private RecyclerView templateRecycler;
    ImageButton alignToggleButton;
    private final int requestCodePermission;
    private List itemList;
    String layoutMode;
    String selectedFilter;
    String templateName;
    int imageCount;
    int imageIndex;
    private String categoryName;
    private boolean isSaved;
    SeekBar currentSeekBar;
    String editedImagePath;
    int filterValue;
    private int selectedIndex;
    private float scaleX;
    private float scaleY;
    HashMap bitmapByTag;
    HashMap pathByTag;
    HashMap filterByTag;
    HashMap filterValueByTag;
    HashMap uriByTag;
    HashMap stateByTag;
    private ArrayList stickerList;
    int currentPage;
    String[] colorCodes;
    private String backgroundKey;
    private String backgroundName;
    private int colorMode;
    private int backgroundMode;
    private TemplateInfo currentTemplate;
    private int currentProgress;
    private int borderPadding;
    int stickerSize;
    private View lastSelectedView;
    private boolean isTextEditing;
    boolean colorPickerVisible;
    float lastRatio;
    private View[] tabViews;
    private ImageView[] tabIcons;
    private TextView[] tabLabels;
    String[] filterNames;
    String fontName;
    String bgDrawableName;
    String textGravity;
    int textColor;
    int shadowColor;
    int shadowProgress;
    int textAlpha;
    int bgAlpha;
    int bgColor;
    float rotationAngle;
    String[] textBgNames;
    int currentTextColor;
    int currentStickerColor;
    FilterAdapter editorAdapter;
    int columnCount;
    int rowCount;
    int backgroundIndex;
    int selectedPosition;
    ArrayList selectedUris;
    int maxImageSize;
    int blurRadius;
    jp.co.cyberagent.android.gpuimage.a_2 gpuImage;
    private View activeView;
    private long lastClickTime;
    private boolean adLoaded;
    boolean firstLoad;
    float rotationValue;
    View.OnClickListener imageClickListener;
    Bitmap tempBitmap;
    MultiTouchListener.TouchCallbackListener imageTouchCallback;
    private View.OnTouchListener backgroundTouchListener;

    public CreatePictureActivity() {
        // This request code is fixed for the lifetime of the activity.
        requestCodePermission = 4444;
        itemList = new ArrayList<>();
        layoutMode = "";
        selectedFilter = "";
        templateName = "";
        imageCount = 0;
        imageIndex = 0;
        categoryName = "";
        isSaved = false;
        currentSeekBar = null;
        editedImagePath = null;
        filterValue = 0;
        // -1 stands for no selected index.
        selectedIndex = -1;
        scaleX = 1.0f;
        scaleY = 1.0f;
        bitmapByTag = new HashMap<>();
        pathByTag = new HashMap<>();
        filterByTag = new HashMap<>();
        filterValueByTag = new HashMap<>();
        uriByTag = new HashMap<>();
        stateByTag = new HashMap<>();
        stickerList = new ArrayList<>();
        currentPage = 0;
        // 34 preset colors as #rrggbb strings.
        colorCodes = new String[]{"#ffffff", "#cccccc", "#999999", "#666666", "#333333", "#000000", "#ffee90", "#ffd700",
                "#daa520", "#e1aa24", "#b8860b", "#ccff66", "#adff2f", "#00fa9a", "#00ff7f", "#00ff00", "#32cd32",
                "#3cb371", "#99cccc", "#66cccc", "#339999", "#669999", "#006666", "#336666", "#ffcccc", "#ff9999",
                "#ff6666", "#ff3333", "#ff0033", "#cc0033", "#0084bd", "#1094cc", "#21a8d9", "#4ecbde"};
        backgroundKey = "";
        backgroundName = "";
        colorMode = -1;
        backgroundMode = 4;
        currentTemplate = null;
        currentProgress = 0;
        borderPadding = 100;
        stickerSize = 80;
        lastSelectedView = null;
        isTextEditing = false;
        colorPickerVisible = false;
        lastRatio = -1.0f;
        // The tab view, icon and label arrays must be the same length, one slot per tab. There are
        // five tabs.
        tabViews = new View[5];
        tabIcons = new ImageView[5];
        tabLabels = new TextView[5];
        // The 26 slots start as null and are passed as they stand to FilterAdapter.
        filterNames = new String[26];
        fontName = "";
        bgDrawableName = "0";
        textGravity = "C";
        // -1 is 0xFFFFFFFF, opaque white. -16777216 is 0xFF000000, opaque black.
        textColor = -1;
        shadowColor = -16777216;
        shadowProgress = 0;
        textAlpha = 100;
        bgAlpha = 0;
        bgColor = 0;
        rotationAngle = 0.0f;
        textBgNames = new String[]{"btxt6", "btxt7", "btxt8", "btxt9", "btxt10", "btxt0", "btxt1", "btxt5", "btxt2", "btxt3",
                "btxt4", "btxt11", "btxt12", "btxt13", "btxt14", "btxt15", "btxt16", "btxt17", "btxt18", "btxt19",
                "btxt20", "btxt21", "btxt22", "btxt23", "btxt24"};
        currentTextColor = Color.parseColor("#ffffff");
        currentStickerColor = Color.parseColor("#ffffff");
        editorAdapter = null;
        columnCount = 9;
        rowCount = 4;
        backgroundIndex = 0;
        selectedPosition = 0;
        selectedUris = new ArrayList<>();
        maxImageSize = 200;
        blurRadius = 25;
        gpuImage = null;
        activeView = null;
        lastClickTime = 0L;
        adLoaded = false;
        firstLoad = true;
        rotationValue = 0.0f;
        // The cast means this listener may only be attached to ImageViews. A click records the
        // view and then runs selectImage(1).
        imageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedImageView = (ImageView) view;
                selectImage(1);
            }
        };
        tempBitmap = null;
        // A touch only records the touched image as selected, and touch-up does nothing.
        imageTouchCallback = new MultiTouchListener.TouchCallbackListener() {
            @Override
            public void onTouchCallback(View view) {
                selectedImageView = (ImageView) view;
            }

            @Override
            public void onTouchUpCallback(View view) {
            }
        };
        // Touching the empty background deselects items and, in free style, reopens the filter panel
        backgroundTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                editLayout.setVisibility(View.GONE);
                cropLayout.setVisibility(View.GONE);
                adjustLayout.setVisibility(View.GONE);
                int action = event.getAction();
                // ACTION_DOWN only scrolls to the top and hides the edit panels and borders.
                // ACTION_UP resets the tab highlights and, in free style, swaps the edit and
                // sticker panels for the filter panel.
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action == MotionEvent.ACTION_UP) {
                        highlightToolIcon(0);
                        fontTab.setBackgroundResource(DrawableIds.tabUnselected);
                        colorTab.setBackgroundResource(DrawableIds.tabUnselected);
                        shadowTab.setBackgroundResource(DrawableIds.tabUnselected);
                        backgroundTab.setBackgroundResource(DrawableIds.tabUnselected);
                        if (layoutMode.equals("FREE_STYLE")) {
                            if (editLayout.getVisibility() == View.VISIBLE) {
                                editLayout.startAnimation(slideDownAnimation);
                                editLayout.setVisibility(View.GONE);
                            }
                            if (stickerOptions.getVisibility() == View.VISIBLE) {
                                stickerOptions.startAnimation(slideDownAnimation);
                                stickerOptions.setVisibility(View.GONE);
                            }
                            if (filterLayout.getVisibility() == View.GONE) {
                                filterLayout.setVisibility(View.VISIBLE);
                                filterLayout.startAnimation(slideUpAnimation);
                                // A new FilterAdapter is built each time the panel opens, so the
                                // previous highlight is lost. It is restored from selectedFilter
                                // just below.
                                editorAdapter = new FilterAdapter(CreatePictureActivity.this, filterNames);
                                filterRecycler.setAdapter(editorAdapter);
                                // An empty selectedFilter means no filter was chosen, so nothing
                                // is highlighted.
                                if (!selectedFilter.equals("")) {
                                    editorAdapter.selectByName(selectedFilter);
                                }
                            }
                        }
                    }
                } else {
                    scrollToTop();
                    hideEditPanelsAndBorders();
                }
                // Returning true consumes ACTION_DOWN, which Android requires before it delivers
                // the later ACTION_UP to this listener. Returning false would skip the whole
                // ACTION_UP branch.
                return true;
            }
        };
    }

    /**
     * Only text stickers with a visible border change alignment. All others keep their own
     * gravity.
     */
    private void applyGravityToBorders(String alignmentType) {
        View child;
        for (int i = 0; i < stickerLayer.getChildCount(); i++) {
            child = stickerLayer.getChildAt(i);
            if (child instanceof TextStickerView) {
                TextStickerView textView = (TextStickerView) child;
                if (textView.getBorderVisbilty()) {
                    textView.setTextGravity(alignmentType);
                }
            }
        }
    }

    /**
     * The canvas is sized to the picture's pixel width and height, so pictureBitmap must already
     * be set. The blurred backdrop receives a copy scaled with borderPadding, which starts at 100.
     */
    private void resizeCanvasToPicture() {
        canvasWidth = pictureBitmap.getWidth();
        canvasHeight = pictureBitmap.getHeight();
        canvasLayout.getLayoutParams().width = pictureBitmap.getWidth();
        canvasLayout.getLayoutParams().height = pictureBitmap.getHeight();
        canvasLayout.requestLayout();
        canvasLayout.postInvalidate();
        backgroundView.setImageBitmap(pictureBitmap);
        backgroundImageView.setImageBitmap(BitmapLoader.loadScaled(this, pictureBitmap, borderPadding));
        // This is posted so the layer heights are read after the requestLayout above has run. Read
        // directly here, they would be the old sizes.
        canvasLayout.post(new Runnable() {
            public void run() {
                canvasDivider.getLayoutParams().height = foregroundLayer.getHeight();
                canvasDivider.requestLayout();
                canvasDivider.postInvalidate();
                // The overlay takes half of the vertical gap left around the picture. For example,
                // a 1600 px layer and a 1000 px picture give (1600 - 1000) / 2 = 300 px. A picture
                // taller than the layer gives a negative height.
                overlayView.getLayoutParams().height = (foregroundLayer.getHeight() - pictureBitmap.getHeight()) / 2;
                overlayView.requestLayout();
                overlayView.postInvalidate();
            }
        });
    }

    /**
     * This returns the editor to its neutral state. The bottom layout is shown again only if the
     * color picker was visible. Panels and borders are hidden before the selection is cleared.
     */
    private void resetEditorPanels() {
        colorPanel.setVisibility(View.VISIBLE);
        alignOptions.setVisibility(View.VISIBLE);
        fontTab.setBackgroundResource(DrawableIds.tabUnselected);
        colorTab.setBackgroundResource(DrawableIds.tabUnselected);
        shadowTab.setBackgroundResource(DrawableIds.tabUnselected);
        backgroundTab.setBackgroundResource(DrawableIds.tabUnselected);
        highlightToolIcon(0);
        colorOptionsLayout.setVisibility(View.VISIBLE);
        alignToggleButton.setBackgroundResource(DrawableIds.buttonUnselected);
        backgroundButton.setBackgroundResource(DrawableIds.buttonUnselected);
        btnStickerTool.setBackgroundResource(DrawableIds.buttonUnselected);
        filterToolButton.setBackgroundResource(DrawableIds.buttonUnselected);
        bottomPanel.setVisibility(View.VISIBLE);
        scrollToTop();
        if (colorPickerVisible) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        hideEditPanelsAndBorders();
        clearSelection("remove");
    }

    private void resetFilterThumbnails(boolean keepVisible) {
        View child;
        for (int i = 0; i < frameContainer.getChildCount(); i++) {
            // Every child of frameContainer is cast to MaskFrameView, and its first child's tag is
            // unboxed as an Integer. Any other child type or tag throws.
            child = ((MaskFrameView) frameContainer.getChildAt(i)).getChildAt(0);
            if (child instanceof ImageView && !keepVisible) {
                // With keepVisible false, a slot with no bitmap under its tag stays hidden. Every
                // other slot is shown and redrawn with redrawPending cleared.
                if ((Bitmap) bitmapByTag.get(((Integer) child.getTag()).intValue()) == null) {
                    child.setVisibility(View.GONE);
                } else {
                    child.setVisibility(View.VISIBLE);
                    ((MaskFrameView) child.getParent()).redrawPending = false;
                    ((MaskFrameView) child.getParent()).invalidate();
                }
            } else {
                child.setVisibility(View.VISIBLE);
                ((MaskFrameView) child.getParent()).redrawPending = false;
                ((MaskFrameView) child.getParent()).invalidate();
            }
        }
        // This drops the in-progress filter edit, so a later apply starts from no filter at value
        // 0.
        editedBitmap = null;
        editedImagePath = null;
        filterValue = 0;
        currentFilter = null;
    }

    private void applyBackgroundDrawable(String drawableName) {
        for (int i = 0; i < stickerLayer.getChildCount(); i++) {
            View child = stickerLayer.getChildAt(i);
            if (child instanceof TextStickerView) {
                TextStickerView textView = (TextStickerView) child;
                if (textView.getBorderVisbilty()) {
                    // An opacity of 0 would make the new drawable invisible, so it is raised to
                    // 127 before it is applied.
                    if (backgroundOpacitySeekBar.getProgress() == 0) {
                        backgroundOpacitySeekBar.setProgress(127);
                    }
                    textView.setBgDrawable(drawableName);
                    textView.setBgAlpha(backgroundOpacitySeekBar.getProgress());
                    // A drawable background and a solid background color are exclusive here, so
                    // choosing a drawable clears the color to 0.
                    bgColor = 0;
                    ((TextStickerView) stickerLayer.getChildAt(i)).getTextInfo().setBgDrawable(drawableName);
                    // The last applied drawable and alpha are kept as the defaults for the next
                    // text.
                    bgDrawableName = textView.getBgDrawable();
                    bgAlpha = backgroundOpacitySeekBar.getProgress();
                }
            }
        }
    }

    /**
     * The color's decimal string becomes the background key. The color path uses mode 2 and the
     * texture path uses mode 3.
     */
    private void applyColorAsync(int color) {
        backgroundKey = String.valueOf(color);
        backgroundMode = 2;
        backgroundName = "";
        bottomLayout.setVisibility(View.GONE);
        colorMode = color;
        // The name passed to the task is looked up by backgroundIndex, not by the color itself.
        // backgroundIndex must therefore be within colorNames.
        new ApplyPictureTask(BackgroundNames.colorNames[backgroundIndex], "color", color).execute(new String[]{""});
    }

    /**
     * The font name is stored even when no text sticker shows a border, so it still serves as the
     * current default.
     */
    private void applyTextFont(String fontName) {
        this.fontName = fontName;
        for (int i = 0; i < stickerLayer.getChildCount(); i++) {
            View child = stickerLayer.getChildAt(i);
            if (child instanceof TextStickerView) {
                TextStickerView textView = (TextStickerView) child;
                if (textView.getBorderVisbilty()) {
                    textView.setTextFont(fontName);
                }
            }
        }
    }

    private void addTextOverlay(String drawableName, String tag) {
        ComponentInfo componentInfo = new ComponentInfo();
        // The new sticker is a 200 dp square centred on the canvas. For a 1080 px wide canvas at
        // density 3, 100 dp is 300 px, so x = 540 - 300 = 240.
        componentInfo.setPosX(canvasLayout.getWidth() / 2 - DeviceUtils.dpToPx(this, 100.0f));
        componentInfo.setPosY(canvasLayout.getHeight() / 2 - DeviceUtils.dpToPx(this, 100.0f));
        componentInfo.setWidth(DeviceUtils.dpToPx(this, 200.0f));
        componentInfo.setHeight(DeviceUtils.dpToPx(this, 200.0f));
        componentInfo.setRotation(0.0f);
        componentInfo.setDrawableName(drawableName);
        componentInfo.setFlipType(0);
        componentInfo.setAlpha(100);
        componentInfo.setType("STICKER");
        componentInfo.setId(tag);
        componentInfo.setLock(1);
        componentInfo.setLabel("Edit");
        componentInfo.setAngle(0.0f);
        final StickerView stickerView = new StickerView(this);
        stickerView.setTag(tag);
        stickerView.setMainSize(canvasLayout.getWidth(), canvasLayout.getHeight());
        stickerView.setComponentInfo(componentInfo);
        stickerLayer.addView(stickerView);
        // The listener is attached after addView and before the border is shown.
        stickerView.setStickerListener(this);
        stickerView.setBorderVisibility(true);
        // The edit panels are opened in a posted runnable so they see the sticker after it has
        // been laid out.
        stickerView.post(new Runnable() {
            public void run() {
                showEditPanels(stickerView);
            }
        });
    }

    /**
     * Selection is cleared first, then both the color and texture adapters are un-highlighted by
     * selecting the empty name.
     */
    private void applyTexture() {
        clearSelection("remove");
        backgroundKey = BackgroundNames.textureNames[backgroundIndex];
        backgroundMode = 3;
        colorAdapter.selectByName("");
        adapterTextures.selectByName("");
        backgroundName = BackgroundNames.textureNames[backgroundIndex];
        // backgroundIndex must be a valid index into textureNames, which is read three times here.
        new ApplyPictureTask(BackgroundNames.textureNames[backgroundIndex], "texture", 0).execute(new String[]{""});
    }

    /**
     * This opens the text editor for a new, empty text, sized and centred like a new sticker. The
     * result arrives under request code 908.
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
        // With no existing text info, the editor gets fixed defaults: color -1 (0xFFFFFFFF, opaque
        // white), alpha 100, shadow -16777216 (0xFF000000, opaque black) and background alpha 255.
        if (textInfo == null) {
            bundle.putString("fontName", "");
            bundle.putInt("tColor", -1);
            bundle.putInt("tAlpha", 100);
            bundle.putInt("shadowColor", -16777216);
            bundle.putInt("shadowProg", 0);
            bundle.putInt("bgDrawable", 0);
            bundle.putInt("bgColor", 0);
            bundle.putInt("bgAlpha", 255);
            bundle.putFloat("rotation", 0.0f);
        } else {
            bundle.putString("fontName", textInfo.getFontName());
            bundle.putInt("tColor", textInfo.getTextColor());
            bundle.putInt("tAlpha", textInfo.getTextAlpha());
            bundle.putInt("shadowColor", textInfo.getShadowColor());
            bundle.putInt("shadowProg", textInfo.getShadowProgress());
            bundle.putString("bgDrawable", textInfo.getBgDrawable());
            bundle.putInt("bgColor", textInfo.getBgColor());
            bundle.putInt("bgAlpha", textInfo.getBgAlpha());
            // Rotation is always sent as 0, even when copying an existing text's style.
            bundle.putFloat("rotation", 0.0f);
        }
        bundle.putString("gravity", textGravity);
        intent.putExtras(bundle);
        startActivityForResult(intent, 908);
    }

    private void showExitDialog() {
        final Dialog exitDialog = new Dialog(this, Styles.dialogTheme);
        exitDialog.setContentView(Layouts.dialogExit);
        exitDialog.setCancelable(true);
        // A failure while showing the banner is reported, but it does not stop the dialog from
        // opening.
        try {
            if (app != null) {
                app.storyMaker.showBanner((FrameLayout) exitDialog.findViewById(Ids.adContainer), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionReporter().report(e, "Exception");
        }
        TextView titleView = (TextView) exitDialog.findViewById(Ids.dialogTitle);
        titleView.setTypeface(titleTypeface);
        TextView messageView = (TextView) exitDialog.findViewById(Ids.dialogMessage);
        messageView.setTypeface(textTypeface);
        TextView discardText = (TextView) exitDialog.findViewById(Ids.btnNo);
        discardText.setTypeface(textTypeface);
        TextView confirmText = (TextView) exitDialog.findViewById(Ids.btnYes);
        confirmText.setTypeface(textTypeface);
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
                // Both layers are hidden before finish, so nothing is drawn while the activity
                // closes.
                frameContainer.setVisibility(View.INVISIBLE);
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
        exitDialog.getWindow().getAttributes().windowAnimations = Styles.dialogAnimation;
        exitDialog.show();
    }

    /**
     * This blocks input with a non-cancelable progress dialog while the template at this itemList
     * position loads. Its id is sent as a string.
     */
    private void loadTemplate(int position) {
        progressDialog = new ProgressDialog(this, Styles.dialogTheme);
        progressDialog.setMessage(getResources().getString(Strings.pleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Filter state from the previous template is cleared before loading, so it is not carried
        // over to the new one.
        editedBitmap = null;
        editedImagePath = null;
        filterValue = 0;
        currentFilter = null;
        if (editorAdapter != null) {
            editorAdapter.selectByName("");
        }
        templateAdapter.setSelectedPosition(position);
        new LoadPictureTask().execute(new String[]{"" + ((TemplateInfo) itemList.get(position)).getId()});
    }

    /**
     * The bottom bar slides up with the align options visible and the filter tool shown
     * unselected.
     */
    private void revealBottomBar() {
        filterToolButton.setBackgroundResource(DrawableIds.buttonUnselected);
        alignOptions.setVisibility(View.VISIBLE);
        mainContainer.startAnimation(slideUpAnimation);
    }
}
