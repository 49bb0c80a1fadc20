package com.torrolin.storymaker;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import resources.AnimRes;
import app.resources.ArrayResources;
import app.resources.Ids;
import app.resources.Layouts;
import app.resources.Strings;
import resources.Styles;

import com.torrolin.storymaker.utility.GuidelineImageView;

import adapters.DrawableAdapter;
import adapters.DrawableAdapter2;
import adapters.FontChooserAdapter;

import app.filter.FontStore;
import app.filter.PickerCallback;

import app.font.RecyclerTouchListener;

import app.model.ColorDialogs;
import app.model.PictureDialogs;
import app.model.StickerView;

import com.torrolin.storymaker.PermissionUtils;

import callbacks.ActivityCallbacks;

import java.util.HashMap;
import java.util.Map;

import uz.shift.colorpicker.LineColorPicker;

/**
 * Editor screen that registers itself as the listener for clicks, seek bars, drags, pickers,
 * dialogs and stickers. Most views are looked up once in initViews and kept in these fields.
 */
public class CreatePictureActivity extends AppCompatActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, ColorDialogs.ColorDialogListener, View.OnDragListener, PickerCallback,
        PictureDialogs.PictureDialogListener, StickerView.StickerListener, ActivityCallbacks {

    /**
     * Static, so the bitmap belongs to the class rather than to one activity instance and stays
     * reachable after this activity is gone.
     */
    public static Bitmap bitmap_save;

    ImageButton backButton;
    ImageButton btnFilterTool;
    ImageButton btnStickerTool;
    Button btnBack;
    ImageButton filterToolButton;
    FrameLayout adContainer;
    ImageButton btnExtraTool;
    private RelativeLayout editorContainer;
    GuidelineImageView guidelineView;
    private RelativeLayout canvasLayout;
    int canvasHeight;
    View canvasDivider;
    String drawableName;
    View overlayView;
    String fontName;
    LinearLayout opacityPanel;
    private ActivityResultLauncher cameraLauncher;
    LinearLayout effectsPanel;
    private ActivityResultLauncher imageLauncher;
    private View contentView;
    LinearLayout outlinePanel;
    LinearLayout alignPanel;
    LinearLayout bottomPanel;
    private LineColorPicker borderColorPicker;
    SeekBar opacitySeekBar;
    LinearLayout bottomPanel3;
    private LineColorPicker shadowColorPicker;
    LinearLayout fontOptions;
    private LineColorPicker textColorPicker;
    LinearLayout fontPanel2;
    private LineColorPicker backgroundColorPicker;
    LinearLayout fontPanel;
    LinearLayout fontPanel3;
    RelativeLayout rotatePanel;
    RelativeLayout flipPanel;
    Button saveButton;
    RelativeLayout toolsLayout;
    RelativeLayout progressLayout;
    RelativeLayout backgroundPanel2;
    RelativeLayout alignPanel2;
    private int canvasWidth;
    RelativeLayout alignPanelLayout;
    private int backgroundMode;
    RelativeLayout backgroundPanelLayout;
    RelativeLayout bottomPanel2;
    RelativeLayout stickerLayer;
    RelativeLayout backgroundType1;
    RelativeLayout backgroundType2;
    RelativeLayout foregroundLayer;
    RelativeLayout brushPanel;
    private RelativeLayout alignOptions;
    RelativeLayout colorAdjustPanel;
    ImageButton backButton2;
    private Animation fadeInAnimation;
    private RelativeLayout mainContainer;
    private Animation fadeOutAnimation;
    FontChooserAdapter bitmapProcessor;
    private RelativeLayout canvasLayout2;
    private Typeface boldFont;
    private Animation showAnimation;
    RelativeLayout canvasLayout3;
    private Typeface bodyTypeface;
    private SeekBar backgroundAlphaSeekBar;
    private RelativeLayout stickerOptionsLayout;
    float canvasWidth2;
    private SeekBar borderSeekBar;
    private SeekBar alphaSeekBar;
    private SeekBar opacitySeekBar2;
    DrawableAdapter2 adapterFonts;
    private SeekBar brightnessSeekBar;
    public FontStore filterProcessor;
    private SeekBar sizeSeekBar;
    SharedPreferences.Editor editor;
    private LinearLayout colorOptionsLayout;
    private LinearLayout textOptionsLayout;
    private LinearLayout backgroundPanelContainerLayout;
    private LinearLayout fillPanel;
    ImageButton backgroundButton;
    String backgroundType;
    String selectedText;
    int filterIntensity;
    SeekBar intensitySeekBar;
    HashMap effectParams;
    int currentIndex;
    private String backgroundName;
    private int mode;
    private int canvasOffsetX;
    float defaultScale;
    private View[] colorButtons;
    private ImageView[] colorIconViews;
    private TextView[] labelViews;
    String[] filterNames;
    String[] fontNames;
    int fallbackIndex;
    DrawableAdapter mAdapter;
    /**
     * Both checkCameraPermission and checkImagePermission read and set this one flag. After either
     * request, the other check also passes true.
     */
    private boolean cameraPermissionAsked = false;
    float currentRotation;
    View.OnClickListener clickListener;

    /**
     * Each findViewById here returns null if the current content view lacks that id. The later
     * setter calls would then throw NullPointerException.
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

        backgroundPanel2 = findViewById(Ids.background_panel2);
        alphaSeekBar = findViewById(Ids.alpha_seekbar);
        backgroundAlphaSeekBar = findViewById(Ids.background_alpha_seekbar);
        sizeSeekBar = findViewById(Ids.size_seekbar);
        brightnessSeekBar = findViewById(Ids.brightness_seekbar);
        borderSeekBar = findViewById(Ids.border_seekbar);
        // These listeners are attached before the setProgress calls below. Any of those calls that
        // changes a value reaches onProgressChanged with fromUser false.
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

        backgroundButton = findViewById(Ids.background_button);
        backButton = findViewById(Ids.back_button);
        btnStickerTool = findViewById(Ids.btn_sticker_tool);
        filterToolButton = findViewById(Ids.filter_tool_button);

        backButton2 = findViewById(Ids.back_button2);
        backButton2.setOnClickListener(this);

        btnFilterTool = findViewById(Ids.btn_filter_tool);
        btnExtraTool = findViewById(Ids.btn_extra_tool);

        // The cast is unchecked at compile time. A view of another type under this id throws
        // ClassCastException.
        this.opacitySeekBar2 = (SeekBar) findViewById(Ids.opacity_seekbar2);
        // A SeekBar starts at 0, so setting 1 is a real change and notifies this activity's
        // listener. Setting 0 on the next bars normally does not.
        borderSeekBar.setProgress(1);
        // 255 matches the 0–255 range of an 8-bit alpha channel.
        opacitySeekBar2.setMax(255);
        brightnessSeekBar.setProgress(0);
        sizeSeekBar.setProgress(0);
        // Set before the listener on the next line is attached, so this starting value is never
        // delivered to onProgressChanged.
        opacitySeekBar2.setProgress(canvasOffsetX);
        opacitySeekBar2.setOnSeekBarChangeListener(this);
        // Truncates toward zero. For example, canvasWidth2 = 1000 gives max 700 and a start of
        // 350. If canvasWidth2 is still 0 here, both are 0.
        int maxAlpha = (int) (canvasWidth2 * 0.7);
        alphaSeekBar.setMax(maxAlpha);
        alphaSeekBar.setProgress((int) (maxAlpha * 0.5));
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // backgroundName must be non-null by the time the bar is touched. An empty name
                // means no texture has been chosen.
                if (backgroundName.equals("")) {
                    Toast.makeText(CreatePictureActivity.this, getResources().getString(Strings.no_texture_selected), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Texture work starts only when the drag ends, so one drag queues at most one
                // task.
                if (!backgroundName.equals("")) {
                    // The progress overlay is shown before the task starts so it covers the work
                    // from the start.
                    progressLayout.setVisibility(View.VISIBLE);

                    // mode is set before the task is created so anything reading it during or
                    // after the task sees 3.
                    mode = 3;
                    new ApplyPictureTask(backgroundName, "texture", 0).execute(new String[]{""});
                }
            }
        });
        saveButton = findViewById(Ids.save_button);
        saveButton.setOnClickListener(this);
        canvasLayout.setOnClickListener(this);
        textOptionsLayout = findViewById(Ids.text_options_layout);
        alignPanel2 = findViewById(Ids.align_panel2);
        alignPanelLayout = findViewById(Ids.align_panel_layout);
        backgroundPanelLayout = findViewById(Ids.background_panel_layout);
        bottomPanel2 = findViewById(Ids.bottom_panel2);

        fadeInAnimation = AnimationUtils.loadAnimation(CreatePictureActivity.this, AnimRes.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(CreatePictureActivity.this, AnimRes.fade_out);
        showAnimation = AnimationUtils.loadAnimation(CreatePictureActivity.this, AnimRes.show);

        intensitySeekBar = findViewById(Ids.intensity_seekbar);
        opacitySeekBar = findViewById(Ids.opacity_seekbar);
        // setProgress runs before setMax. The default max is already 100, so 50 is kept. A smaller
        // max applied afterwards would clamp it.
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

        // colorButtons, colorIconViews and labelViews must already exist with at least five slots.
        // Otherwise these writes throw.
        colorButtons[0] = (RelativeLayout) findViewById(Ids.color_button1);
        colorButtons[1] = (RelativeLayout) findViewById(Ids.color_button2);
        colorButtons[2] = (RelativeLayout) findViewById(Ids.color_button3);
        colorButtons[3] = (RelativeLayout) findViewById(Ids.color_button4);
        colorButtons[4] = (RelativeLayout) findViewById(Ids.color_button5);
        colorIconViews[0] = findViewById(Ids.color_icon1);
        colorIconViews[1] = findViewById(Ids.color_icon2);
        colorIconViews[2] = findViewById(Ids.color_icon3);
        colorIconViews[3] = findViewById(Ids.color_icon4);
        colorIconViews[4] = findViewById(Ids.color_icon5);
        labelViews[0] = findViewById(Ids.label1);
        labelViews[1] = findViewById(Ids.label2);
        labelViews[2] = findViewById(Ids.label3);
        labelViews[3] = findViewById(Ids.label4);
        labelViews[4] = findViewById(Ids.label5);
        // filterNames must already hold at least 26 slots. Each name is tied to its index, so
        // moving one changes which filter that position stands for.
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
        highlightToolRow(Ids.color_button1);


        // The grid adapter gets its own copy of the font-name array from resources. Clicks read
        // names back through the adapter, not from fontNames.
        bitmapProcessor = new FontChooserAdapter(this, getResources().getStringArray(ArrayResources.font_names));

        GridView gridView = findViewById(Ids.font_grid);
        gridView.setAdapter(bitmapProcessor);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView adapterView, View view, int i, long j) {
                String item = (String) bitmapProcessor.getItem(i);
                // The font is applied before the adapter's selected index moves, so the highlight
                // follows a selection that has already been made.
                CreatePictureActivity.this.selectFont(item);
                bitmapProcessor.setSelectedIndex(i);
            }
        });
        // The list adapter and the click handler both use fontNames. A click position therefore
        // indexes the same array the list was built from.
        adapterFonts = new DrawableAdapter2(this, fontNames);
        RecyclerView recyclerView = findViewById(Ids.drawable_list);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, 0, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapterFonts);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.ItemClickCallback() {
            public void onItemClick(View view, int i) {
                selectDrawable(CreatePictureActivity.this.fontNames[i]);
                // Picking a drawable clears the background color picker's selection, so a drawable
                // and a color are not both shown as chosen.
                backgroundColorPicker.setColorSelected(false);
            }
        }));

        rotatePanel = findViewById(Ids.rotate_panel);
        flipPanel = findViewById(Ids.flip_panel);
        bottomPanel3 = findViewById(Ids.bottom_panel3);

        fontOptions = findViewById(Ids.font_options);

        rotatePanel.setOnClickListener(this);
        flipPanel.setOnClickListener(this);

        filterProcessor = new FontStore();
        // The ad container, back button and sticker layer are handed over before the fragment is
        // shown.
        filterProcessor.attachAds(adContainer, btnBack, stickerLayer);
        showFragment(filterProcessor);
    }

    /**
     * If the camera permission is granted, the info dialog opens at once. Otherwise the request
     * goes through cameraLauncher and the dialog does not open here.
     */
    private void checkCameraPermission(Map map) {
        PermissionUtils.PermissionKind kind = PermissionUtils.PermissionKind.CAMERA;

        if (PermissionUtils.isGranted(this, kind)) {
            showInfoDialog();
        } else {
            // The flag passed here holds its value from before this call. It becomes true only
            // after the request has been started.
            PermissionUtils.showPermissionDialog(
                    this,
                    getApplication().getString(Strings.permission_rationale),
                    cameraPermissionAsked,
                    kind,
                    cameraLauncher
            );
            cameraPermissionAsked = true;
        }
    }

    private void showHelpDialog() {

        // Builds a new dialog on every call. Nothing here keeps a reference, so repeated calls can
        // stack dialogs.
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
        // Only the title, the first text and the button are filled in. The second text view is
        // hidden rather than left empty.
        txtDialogText1.setVisibility(View.GONE);

        txtDialogButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Written into the window attributes before show(), so the animation applies when the
        // dialog opens.
        dialog.getWindow().getAttributes().windowAnimations = Styles.dialog_animation;
        dialog.show();
    }


    /**
     * Same flow as checkCameraPermission, but for image access through imageLauncher. It shares
     * the cameraPermissionAsked flag.
     */
    private void checkImagePermission(Map map) {
        PermissionUtils.PermissionKind kind = PermissionUtils.PermissionKind.IMAGE;

        if (PermissionUtils.isGranted(this, kind)) {
            showMessageDialog();
        } else {
            PermissionUtils.showPermissionDialog(
                    this,
                    getApplication().getString(Strings.permission_rationale),
                    cameraPermissionAsked,
                    kind,
                    imageLauncher
            );
            cameraPermissionAsked = true;
        }
    }

}
