package com.torrolin.storymaker;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.DecodeOptions;
import app.resources.FontUtils;
import app.resources.R;

import com.astuetz.PagerSlidingTabStrip;
import com.torrolin.storymaker.edit_image.CropActivity;
import com.torrolin.storymaker.utility.GuidelineImageView;

import adapters.ColorAdapter2;
import adapters.FilterAdapter;
import adapters.ImageListAdapter;
import adapters.ThumbnailAdapter2;

import app.filter.PickerCallback;

import app.font.RecyclerTouchListener;

import app.model.BitmapLoader;
import app.model.GestureTouchTools;
import app.model.PictureDialogs;
import app.model.RepeatTouchListener;
import app.model.StickerView;
import app.model.TemplateInfo;

import app.gpufilter.CurrentFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.callbacks.ActivityCallbacks;
import com.torrolin.storymaker.ColorChangeListener;
import app.loader.BitmapResultListener;
import com.torrolin.storymaker.BitmapUtils;
import com.torrolin.storymaker.UiUtils;

import uz.shift.colorpicker.LineColorPicker;

/**
 * Editor screen that builds a story picture from the images picked earlier, on either a stored
 * template or a free-style canvas. It is the target of its own click, seek bar, gesture, drag,
 * picker, dialog and sticker callbacks, so most listeners in onCreate pass "this".
 */
@SuppressWarnings("deprecation")
public class CreatePictureActivity extends AppCompatActivity implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        GestureTouchTools.GestureListener,
        View.OnDragListener,
        PickerCallback,
        PictureDialogs.PictureDialogListener,
        StickerView.StickerViewListener,
        ActivityCallbacks {
    /**
     * Static, so these bitmaps outlive this activity instance and other screens can reach them
     * without passing them in an intent. pictureBitmap is the image handed to the crop screen and
     * later filtered.
     */
    public static Bitmap originalBitmap;
    public static Bitmap pictureBitmap;
    private RecyclerView colorList;
    LinearLayout optionLayout1;
    private ImageListAdapter templateAdapter;
    LinearLayout bottomToolsLayout;
    ImageButton filterToolButton;
    LinearLayout colorPanel;
    private CurrentFilter currentFilter;
    String templateType;
    ImageButton backButton;
    private RelativeLayout editorContainer;
    GuidelineImageView guidelineView;
    private RelativeLayout canvasLayout;
    String aspectRatio;
    private StoryMakerApplication app;
    int fallbackIndex;
    private BitmapResultListener adHelperFirst;
    View activeView;
    private BitmapResultListener adHelperSecond;
    private ActivityResultLauncher cameraLauncher;
    private ActivityResultLauncher imageLauncher;
    LinearLayout panelLayout;
    boolean adShown;
    private LineColorPicker borderColorPicker;
    SeekBar opacitySeekBar;
    private LineColorPicker shadowColorPicker;
    private Bitmap currentBitmap;
    private LineColorPicker textColorPicker;
    private LineColorPicker backgroundColorPicker;
    private Animation slideInAnimation;
    RelativeLayout stickerLayer;
    private Animation slideOutAnimation;
    Button saveButton;
    RelativeLayout foregroundLayer;
    RelativeLayout brushPanel;
    RelativeLayout alignPanelLayout;
    RelativeLayout bottomLayout;
    RelativeLayout fontOptions;
    RelativeLayout colorAdjustPanel;
    RelativeLayout headerLayout;
    RelativeLayout alignPanel2;
    private RelativeLayout canvasLayout2;
    RelativeLayout alignButtonGroup;
    private RelativeLayout mainContainer;
    private Animation fadeOutAnimation;
    private RelativeLayout alignOptions;
    private Typeface boldFont;
    RelativeLayout overlayLayout;
    private RelativeLayout canvasLayout3;
    private Typeface bodyTypeface;
    private RelativeLayout colorPanel2;
    float canvasWidth2;
    private RelativeLayout borderPanel;
    float canvasHeight2;
    SharedPreferences preferences;
    private RelativeLayout colorTabThree;
    private RelativeLayout colorTabFour;
    private RelativeLayout alignPanelContainer;
    ColorAdapter2 colorAdapter;
    private RelativeLayout colorPanelContainer;
    PagerSlidingTabStrip tabStrip;
    private RelativeLayout backgroundOptions;
    ThumbnailAdapter2 adapterStickers;
    private RelativeLayout colorOptions;
    TextView statusText;
    ThumbnailAdapter2 adapterTextures;
    ImageView backgroundView;
    SharedPreferences.Editor preferencesEditor;
    ScrollView scrollView;
    ImageView backgroundImageView;
    TextView titleText;
    ImageView cropImage;
    private RecyclerView fontRecycler;
    private RecyclerView backgroundList;
    ProgressDialog progressDialog;
    private RecyclerView recyclerTextures;
    private RecyclerView colorRecycler;
    private List pendingTemplates;
    String editMode;
    String currentFontName;
    int filterIntensity;
    SeekBar intensitySeekBar;
    String selectedFilterName;
    int filterValue;
    private int currentPosition;
    /**
     * These three maps share the same Integer key, the tag of an image slot: the slot's bitmap,
     * its filter name, and a numeric filter setting.
     */
    HashMap bitmapByTag;
    HashMap filterByTag;
    HashMap filterIndexByPosition;
    private ArrayList itemList;
    int initialValue;
    String[] colorHexes;
    private String backgroundKey;
    private String backgroundName;
    private int backgroundMode;
    private int canvasOffsetX;
    private int borderPadding;
    int textShadowProgress;
    private TextView[] labelViews;
    String[] filterNames;
    String fontName;
    int currentIndex;
    int textColorValue;
    int shadowColorValue;
    int bgColorValue;
    float lastScaleValue;
    int currentTextColor;
    int currentStickerColor;
    FilterAdapter editorPanel;
    int ratioWidth;
    int ratioHeight;
    int backgroundIndex;
    ArrayList selectedUris;
    int repeatInitialDelay;
    int repeatInterval;
    jp.co.cyberagent.android.gpuimage.a_2 gpuImageFilter;
    GestureTouchTools.GestureListener onTouchCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen is set before setContentView so the first layout already has the whole
        // display to work with.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_create_picture);
        getSupportActionBar().hide();
        // app stays null unless the Application is a StoryMakerApplication. Later checks treat a
        // null app as having every item unlocked.
        if (getApplication() instanceof StoryMakerApplication) {
            this.app = (StoryMakerApplication) getApplication();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        canvasWidth2 = (float) displayMetrics.widthPixels;
        // The canvas height leaves 100 dp, converted to pixels, for the tool bars. For a 1920 px
        // tall screen where 100 dp is 300 px, canvasHeight2 is 1620.
        canvasHeight2 = (float) displayMetrics.heightPixels - UiUtils.dpToPx(this, 100.0f);
        initViews();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (this.app != null) {
            adShown = app.hasPurchase();
        }
        statusText = findViewById(R.id.status_text);
        // Users with a purchase get the title text hidden.
        if (this.app!= null && app.hasPurchase()) {
            hideTitleText();
        }
        preferencesEditor = preferences.edit();
        boldFont = FontUtils.loadBoldTypeface(this);
        bodyTypeface = FontUtils.loadBodyTypeface(this);
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
        scrollView = findViewById(R.id.scrollView1);
        // Returning true consumes every touch, so the scroll view never scrolls by itself. A
        // finger-down on it only closes the open panels.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismissPanels();
                }
                return true;
            }
        });
        // Called with the result of loading a new image into the current slot. A null bitmap shows
        // the help dialog and leaves the slot unchanged.
        adHelperFirst = new BitmapResultListener() {
            @Override
            public void onBitmapResult(Bitmap bitmap) {
                if (bitmap != null) {
                    // cropImage's tag must be an Integer, or the cast throws ClassCastException.
                    // The new image starts with the first filter name and the opacity bar's
                    // current value.
                    bitmapByTag.put((Integer) cropImage.getTag(), bitmap);
                    filterByTag.put((Integer) cropImage.getTag(), filterNames[0]);
                    filterIndexByPosition.put((Integer) cropImage.getTag(), opacitySeekBar.getProgress());
                    // Clear all filter state so the filter from the previous image is not applied
                    // to the new one.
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
                    // The slot's click listener is replaced by a gesture handler that allows
                    // rotating and scaling. A later tap therefore moves the image instead of
                    // picking a new one.
                    cropImage.setOnTouchListener(new GestureTouchTools().setRotateEnabled(true).setScaleEnabled(true).setGestureListener(onTouchCallback).setGestureDetector(createGestureDetector()).setTouchListener(createTouchListener()));
                    // -2 is WRAP_CONTENT. The parent must be a FrameLayout, because the next line
                    // casts it.
                    cropImage.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
                    FrameLayout frameLayout = (FrameLayout) cropImage.getParent();
                    int frameWidth = frameLayout.getWidth();
                    int frameHeight = frameLayout.getHeight();
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    float[] scaledSize = BitmapUtils.calculateScaledSize(bitmapWidth, bitmapHeight, frameWidth, frameHeight, new DecodeOptions());
                    cropImage.getLayoutParams().width = (int) scaledSize[0];
                    cropImage.getLayoutParams().height = (int) scaledSize[1];
                    // This is the larger of the two fit ratios, so the scaled image covers the
                    // whole frame and overflow is cropped rather than leaving gaps. For a 1000x800
                    // frame and a 500x500 image, the ratios are 2.0 and 1.6, so the scale is 2.0
                    // and the image becomes 1000x1000.
                    float scaleY2 = (float) frameWidth / scaledSize[0] > (float) frameHeight / scaledSize[1] ? ((float) frameWidth / scaledSize[0]) : ((float) frameHeight / scaledSize[1]);
                    // This centres the image in the frame, and the pivot is set to the image
                    // centre so scaling keeps it centred. In the example above, x = 500 - 250 =
                    // 250. frameWidth / 2 is integer division, so an odd width such as 1001 gives
                    // 500.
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

        // Called with a freshly picked image that still needs a ratio crop. In free-style mode a
        // null bitmap is ignored silently. Otherwise it shows the help dialog.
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
                // An image is enlarged to the canvas size only when it is smaller than the canvas
                // in both dimensions. A larger image, or one larger in just one dimension, is used
                // as it is.
                if (canvasWidth2 > (float) bitmap.getWidth() && canvasHeight2 > (float) bitmap.getHeight()) {
                    scaleX = (int) canvasWidth2;
                    scaleY = (int) canvasHeight2;
                    pictureBitmap = BitmapUtils.resizeBitmap2(bitmap, scaleX, scaleY, new DecodeOptions());
                } else {
                    pictureBitmap = bitmap;
                }
                // The bitmap is not put in the intent. It travels in the static pictureBitmap
                // field. The crop result returns through onActivityResult with request code 9083.
                Intent intent = new Intent(CreatePictureActivity.this, CropActivity.class);
                intent.putExtra("forRatioCrop", true);
                intent.putExtra("ratio", aspectRatio);
                startActivityForResult(intent, 9083);
            }
        };

        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollView.setLayoutParams(scrollParams);
        scrollView.postInvalidate();
        scrollView.requestLayout();
        alignOptions = findViewById(R.id.align_options);
        canvasLayout3 = findViewById(R.id.canvas_layout2);
        canvasLayout2 = findViewById(R.id.canvas_layout);
        mainContainer = findViewById(R.id.main_container);
        RelativeLayout fontTabRighttWithStatus = findViewById(R.id.textOptions1);
        fontTabRighttWithStatus.setOnClickListener(this);
        fontOptions = findViewById(R.id.font_options);
        fontOptions.setOnClickListener(this);
        colorAdjustPanel = findViewById(R.id.colorAdjustPanel);
        colorAdjustPanel.setOnClickListener(this);
        alignPanel2 = findViewById(R.id.alignPanel2);
        alignPanel2.setOnClickListener(this);
        alignButtonGroup = findViewById(R.id.align_button_group);
        alignButtonGroup.setOnClickListener(this);

        colorPanel2 = findViewById(R.id.colorPanel2);
        borderPanel = findViewById(R.id.bottomPanel);
        colorTabThree = findViewById(R.id.tabThree);
        colorTabFour = findViewById(R.id.tabFour);
        alignPanelContainer = findViewById(R.id.align_options2);
        colorPanelContainer = findViewById(R.id.colorPanel);
        backgroundOptions = findViewById(R.id.background_options);
        colorOptions = findViewById(R.id.color_options);
        colorAdapter = new ColorAdapter2(this, colorHexes);
        colorRecycler = findViewById(R.id.colorRecycler);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(layoutManager);
        colorRecycler.setHasFixedSize(true);
        colorRecycler.setAdapter(colorAdapter);

        colorRecycler.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                clearSelection("remove");
                // Color.parseColor throws IllegalArgumentException for a malformed entry in
                // colorHexes.
                int color = Color.parseColor(colorHexes[position]);
                applyCanvasColor(color);
                adapterStickers.selectByName("");
                adapterTextures.selectByName("");
            }
        }));
        colorList = findViewById(R.id.colorList);
        final LinearLayoutManager layoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager1);
        colorList.setHasFixedSize(true);

        colorList.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 means "no filter": it drops the filter and restores the unfiltered
                // image. Every other position creates a new filter object before applying it.
                if (position != 0) {
                    gpuImageFilter = new jp.co.cyberagent.android.gpuimage.a_2(CreatePictureActivity.this);
                    if (editMode.equals("FREE_STYLE")) {
                        String selectedFilter = filterNames[position];
                        currentFontName = selectedFilter;
                        // Free-style default strengths are 25 for position 2, 0 for position 3 and
                        // 50 for all others.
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
                    gpuImageFilter = null;
                    currentFilter = null;
                    editorPanel.selectByName("");
                    opacitySeekBar.setVisibility(View.GONE);
                    if (editMode.equals("FREE_STYLE")) {
                        // The reset rebuilds from originalBitmap at canvas size rather than
                        // undoing the filter, then redraws the bordered copy with the current
                        // borderPadding.
                        currentBitmap = BitmapUtils.resizeBitmap2(originalBitmap, (int) canvasWidth2, (int) canvasHeight2, new DecodeOptions());
                        backgroundView.setImageBitmap(currentBitmap);
                        backgroundImageView.setImageBitmap(BitmapLoader.withBorder(CreatePictureActivity.this, currentBitmap, borderPadding));
                    } else {
                        cropImage.setImageBitmap(pictureBitmap);
                    }
                }
            }
        }));
        adapterStickers = new ThumbnailAdapter2(this, FontUtils.textureNames, preferences, app);
        recyclerTextures = findViewById(R.id.font_TEXTURES);
        final LinearLayoutManager layoutManager3 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerTextures.setLayoutManager(layoutManager3);
        recyclerTextures.setHasFixedSize(true);
        recyclerTextures.setAdapter(adapterStickers);
        recyclerTextures.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // The first ten textures (positions 0 to 9) are free. Any later one needs a
                // purchase; otherwise the premium screen opens with request code 1903.
                // backgroundIndex keeps the tapped position for when that screen returns.
                if ((app == null || position <= 9 || app.hasPurchase())) {
                    clearSelection("remove");
                    backgroundKey = FontUtils.textureNames[position];
                    backgroundMode = 3;
                    backgroundName =  FontUtils.textureNames[position];
                    // Choosing a texture deselects any solid colour and background, so only one
                    // background source shows as selected. backgroundMode 3 marks a texture, and 4
                    // marks a background image.
                    colorAdapter.selectByName("");
                    adapterTextures.selectByName("");
                    new ApplyPictureTask(FontUtils.textureNames[position], "texture", 0).execute(new String[]{""});
                } else if (isClickAllowed()) {
                    backgroundIndex = position;
                    Intent intent2 = new Intent(CreatePictureActivity.this, PremiumActivity.class);
                    intent2.putExtra("showRewardVideoDialog", true);
                    intent2.putExtra("rewardVideoDialogType", PremiumActivity.RewardVideoDialogType.TEXTURE);
                    CreatePictureActivity.this.startActivityForResult(intent2, 1903);
                }

            }
        }));
        adapterTextures = new ThumbnailAdapter2(this, FontUtils.backgroundNames, preferences, app);
        backgroundList = findViewById(R.id.list);
        final LinearLayoutManager layoutManager4 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        backgroundList.setLayoutManager(layoutManager4);
        backgroundList.setHasFixedSize(true);
        backgroundList.setAdapter(adapterTextures);
        backgroundList.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // This uses the same ten-free-items rule and premium path as textures, with the
                // background reward type.
                if ((app == null || position <= 9 || app.hasPurchase())) {
                    clearSelection("remove");
                    backgroundKey = FontUtils.backgroundNames[position];
                    backgroundMode = 4;
                    colorAdapter.selectByName("");
                    adapterStickers.selectByName("");
                    new ApplyPictureTask(FontUtils.backgroundNames[position], "bg", 0).execute(new String[]{""});
                } else if (isClickAllowed()) {
                    backgroundIndex = position;
                    Intent intent2 = new Intent(CreatePictureActivity.this, PremiumActivity.class);
                    intent2.putExtra("showRewardVideoDialog", true);
                    intent2.putExtra("rewardVideoDialogType", PremiumActivity.RewardVideoDialogType.BACKGROUND);
                    CreatePictureActivity.this.startActivityForResult(intent2, 1903);
                }
            }
        }));
        saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        backgroundView = findViewById(R.id.background);
        backgroundImageView = findViewById(R.id.EditImage);
        titleText = findViewById(R.id.title);
        titleText.setTypeface(boldFont);
        ((TextView) findViewById(R.id.option_label1)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.option_label2)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.option_label3)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.option_label4)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.option_label5)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.option_label6)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.option_label7)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.option_label8)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.option_label9)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.option_label10)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.option_label11)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.option_label12)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.option_label13)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.option_label14)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.option_label15)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.option_label16)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.option_label17)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.option_label18)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.option_label19)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.option_label20)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.option_label21)).setTypeface(bodyTypeface);
        ((TextView) findViewById(R.id.option_label22)).setTypeface(bodyTypeface);
        setupViewPager();
        // Extras are optional. When present, "ratio" must be a non-null "w:h" string of two
        // integers. For example, "9:16" gives ratioWidth 9 and ratioHeight 16. Any other format
        // throws when split or parsed. An empty ratio leaves both values unchanged.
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
        // The "categoryName" extra must be present. Only "freeStyle" sets editMode here.
        templateType = getIntent().getStringExtra("categoryName");
        if (templateType.equals("freeStyle"))
            editMode = "FREE_STYLE";
        int shapeTemplateIndex = getIntent().getIntExtra("positionTemp", 0);
        fallbackIndex = getIntent().getIntExtra("template_id", 0);
        StoryMakerDatabase database = StoryMakerDatabase.getInstance(getApplicationContext());
        // User templates are loaded by category. All other types load shape templates with as many
        // slots as there are selected images, so selectedUris must be non-null here. The database
        // is closed as soon as the list has been read.
        if (templateType.equals("userTemplate")) {
            pendingTemplates = database.getTemplatesByCategory("USER");
        } else {
            pendingTemplates = database.getTemplatesBySize("SHAPE", selectedUris.size());
        }
        database.close();
        // Deferred with post so it runs after onCreate has returned and the canvas is attached.
        // The load therefore sees the adapters and pickers set up below. The dialog cannot be
        // cancelled, so the user waits for the load to finish.
        canvasLayout.post(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(CreatePictureActivity.this, R.style.ProgressDialogTheme);
                progressDialog.setMessage(getResources().getString(R.string.works_hard_to_load));
                progressDialog.setCancelable(false);
                progressDialog.show();
                new LoadPictureTask().execute(new String[]{"" + fallbackIndex});
            }
        });
        templateAdapter = new ImageListAdapter(this, pendingTemplates, templateType, preferences);
        fontRecycler = findViewById(R.id.fontRecycler);
        final LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        fontRecycler.setLayoutManager(layoutManager2);
        fontRecycler.setHasFixedSize(true);
        fontRecycler.setAdapter(templateAdapter);
        // For default templates, the "template_id" extra is turned into a list index. If no
        // template matches, the "positionTemp" extra is kept.
        if (templateType.equals("defaultTemplate")) {
            for (int i = 0; i < pendingTemplates.size(); i++) {
                if (((TemplateInfo) pendingTemplates.get(i)).getTemplateId() == fallbackIndex) {
                    shapeTemplateIndex = i;
                    break;
                }
            }
        }
        // Free style starts with no template highlighted.
        if (templateType.equals("freeStyle")) {
            templateAdapter.setSelectedPosition(-1);
        } else {
            templateAdapter.setSelectedPosition(shapeTemplateIndex);
        }
        fontRecycler.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                selectTemplate(position);
            }
        }));
        fontRecycler.scrollToPosition(shapeTemplateIndex);
        optionLayout1 = findViewById(R.id.option_layout1);
        bottomToolsLayout = findViewById(R.id.bottom_tools_layout);
        colorPanel = findViewById(R.id.borderOptions);
        optionLayout1.setOnClickListener(this);
        bottomToolsLayout.setOnClickListener(this);
        colorPanel.setOnClickListener(this);
        // The hex strings are parsed once and shared by all four pickers. Index 5 is used below,
        // so colorHexes needs at least six entries.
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
        ColorChangeListener borderColorPickerListener = new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                applyTextColor(color);
            }
        };
        ColorChangeListener shadowColorPickerListener = new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                applyTextShadowColor(color);
            }
        };
        ColorChangeListener bgColorPickerListener = new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                applyBackgroundColor(color);
            }
        };
        borderColorPicker.setOnColorChangedListener(borderColorPickerListener);
        shadowColorPicker.setOnColorChangedListener(borderColorPickerListener);
        textColorPicker.setOnColorChangedListener(shadowColorPickerListener);
        backgroundColorPicker.setOnColorChangedListener(bgColorPickerListener);
        // There are two sets of nudge buttons, one for each panel, and they move the selected view
        // in the same four directions. Holding a button repeats the move using repeatInitialDelay
        // and repeatInterval.
        ImageButton decX = findViewById(R.id.mv_dec_x);
        ImageButton incX = findViewById(R.id.mv_incr_x);
        ImageButton decY = findViewById(R.id.mv_dec_y);
        ImageButton incY = findViewById(R.id.mv_incr_y);
        ImageButton decX1 = findViewById(R.id.mv_dec_x1);
        ImageButton incX1 = findViewById(R.id.mv_incr_x1);
        ImageButton decY1 = findViewById(R.id.mv_dec_y1);
        ImageButton incY1 = findViewById(R.id.mv_incr_y1);
        guidelineView = findViewById(R.id.guidelineView);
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
        // Returning false lets the touch continue to other handlers, so a finger-down closes the
        // panels without blocking gestures on the canvas.
        canvasLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismissPanels();
                }
                return false;
            }
        });
        editorContainer.setOnClickListener(null);
        editorContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismissPanels();
                }
                return false;
            }
        });
        // Closes any open edit panel and resets the tool borders before the premium screen opens
        // for the watermark. The result comes back with request code 1903, like the other premium
        // items.
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isClickAllowed()) {
                    return;
                }
                if (alignPanelLayout.getVisibility() == View.VISIBLE || brushPanel.getVisibility() == View.VISIBLE) {
                    fontOptions.setBackgroundResource(R.drawable.border);
                    colorAdjustPanel.setBackgroundResource(R.drawable.border);
                    alignPanel2.setBackgroundResource(R.drawable.border);
                    alignButtonGroup.setBackgroundResource(R.drawable.border);
                    highlightToolIcon(0);
                    scrollToTop();
                    hideEditPanelsAndBorders();
                }
                Intent intent2 = new Intent(CreatePictureActivity.this, PremiumActivity.class);
                intent2.putExtra("showRewardVideoDialog", true);
                intent2.putExtra("rewardVideoDialogType", PremiumActivity.RewardVideoDialogType.WATERMARK);
                CreatePictureActivity.this.startActivityForResult(intent2, 1903);
            }
        });
        ((RelativeLayout) findViewById(R.id.saveButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same panel closing as the watermark tap, followed by clearing the current
                // selection. Unlike that tap, this one is not gated by isClickAllowed.
                if (alignPanelLayout.getVisibility() == View.VISIBLE || brushPanel.getVisibility() == View.VISIBLE) {
                    fontOptions.setBackgroundResource(R.drawable.border);
                    colorAdjustPanel.setBackgroundResource(R.drawable.border);
                    alignPanel2.setBackgroundResource(R.drawable.border);
                    alignButtonGroup.setBackgroundResource(R.drawable.border);
                    highlightToolIcon(0);
                    scrollToTop();
                    hideEditPanelsAndBorders();
                }
                clearSelection("remove");
            }
        });
        // Activity result launchers must be registered before the activity is started. Registering
        // them later throws IllegalStateException, so they are set up here in onCreate.
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                results -> checkCameraPermission(results));

        imageLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> checkImagePermission(result)
        );
    }

}
