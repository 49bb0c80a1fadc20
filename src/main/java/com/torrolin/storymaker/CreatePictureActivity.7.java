package com.torrolin.storymaker;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.filter.FontStore;
import app.filter.PickerCallback;
import model.GestureTouchTools;
import app.model.PictureDialogs;
import app.model.StickerView;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.Ids;
import app.resources.Strings;

import com.astuetz.PagerSlidingTabStrip;
import com.torrolin.storymaker.edit_image.PhotoEditor;
import com.torrolin.storymaker.utility.GuidelineImageView;

import adapters.DrawableAdapter2;
import adapters.FilterAdapter;
import adapters.ImageListAdapter;
import adapters.TabPagerAdapter;
import adapters.ThumbnailAdapter2;

import callbacks.ActivityCallbacks;
import imagefilter.CurrentFilter;
import java.util.ArrayList;
import java.util.HashMap;

import com.torrolin.storymaker.PermissionUtils;
import uz.shift.colorpicker.LineColorPicker;
import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Every click in the screen is routed through onClick, where one if/else chain on the view id runs
 * the first matching branch only.
 */
public class CreatePictureActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, GestureTouchTools.GestureListener, View.OnDragListener, PickerCallback, PictureDialogs.PictureDialogListener, StickerView.StickerViewListener, ActivityCallbacks {
    /**
     * These bitmaps are public statics, so any class can read them without a reference to this
     * activity, and they outlive it. framebgBitmap is set just before PickColorImageActivity is
     * started.
     */
    public static Bitmap originalBitmap;
    public static Bitmap pictureBitmap;
    public static Bitmap framebgBitmap;
    ImageButton backgroundButton;
    private ImageListAdapter templateAdapter;
    ImageButton backButton;
    ImageButton btnStickerTool;
    private CurrentFilter currentFilter;
    String backgroundType;
    Button btnBack;
    ImageButton filterToolButton;
    FrameLayout adContainer;
    GuidelineImageView guidelineView;
    private RelativeLayout canvasLayout2;
    int fallbackIndex;
    LinearLayout opacityPanel;
    private ActivityResultLauncher cameraLauncher;
    LinearLayout effectsPanel;
    private ActivityResultLauncher imageLauncher;
    private View overlayView2;
    LinearLayout fontPanel;
    LinearLayout alignPanel;
    LinearLayout outlinePanel;
    private LineColorPicker  borderColorPicker;
    SeekBar opacitySeekBar;
    LinearLayout rotateOptionsLayout;
    LinearLayout flipOptionsLayout;
    private LineColorPicker  textColorPicker;
    private  Bitmap cropBitmap;
    private LineColorPicker  backgroundColorPicker;
    private Animation slideInAnimation;
    RelativeLayout rotatePanel;
    private Animation slideOutAnimation;
    RelativeLayout flipPanel;
    Button saveButton;
    RelativeLayout filterPanel2;
    private int canvasWidth;
    RelativeLayout colorAdjustPanel;
    RelativeLayout backgroundPanel;
    RelativeLayout brushPanel;
    private int canvasHeight;
    RelativeLayout alignPanelLayout;
    private int canvasOffsetX;
    RelativeLayout backgroundPanelLayout;
    RelativeLayout bottomPanel2;
    RelativeLayout stickerLayer;
    RelativeLayout stickerToolTab;
    RelativeLayout textToolTab;
    RelativeLayout mainContainer;
    RelativeLayout alignPanel2;
    private RelativeLayout canvasLayout;
    RelativeLayout alignButtonGroup;
    private RelativeLayout foregroundLayer;
    private Animation fadeOutAnimation;
    private RelativeLayout alignOptions;
    private RelativeLayout colorPanel2;
    private RelativeLayout colorTabOne;
    private RelativeLayout colorTabThree;
    private SeekBar intensitySeekBar;
    private RelativeLayout colorTabFour;
    private ViewPager pagerView;
    DrawableAdapter2 colorHelper;
    private RelativeLayout colorTabTwo;
    private SeekBar brightnessSeekBar;
    public FontStore fontStore;
    private RelativeLayout borderPanel;
    private TabPagerAdapter filterPagerAdapter;
    private SeekBar backgroundAlphaSeekBar;
    private RelativeLayout colorPanelContainer;
    PagerSlidingTabStrip tabStrip;
    private RelativeLayout backgroundOptions;
    private RelativeLayout colorOptions;
    ThumbnailAdapter2 adapterTextures;
    ScrollView scrollView;
    ImageView backgroundImageView;
    TextView titleText;
    int currentTab;
    private LinearLayout colorOptionsLayout;
    private LinearLayout bottomPanel3;
    private LinearLayout fillPanel;
    private LinearLayout backgroundPanelContainerLayout;
    ImageButton alignToggleButton;
    private final int requestCode;
    String editMode;
    String currentFontName;
    String selectedTextTag;
    int filterIntensity ;
    private String cachedName;
    SeekBar alphaSeekBar;
    String pendingFontName;
    int filterValue;
    /**
     * -1 means no position is selected. The free-style branch checks this before using it as a map
     * key.
     */
    private int currentPosition;
    private float scaleX;
    private float scaleY;
    /**
     * These maps are looked up with currentPosition as an autoboxed Integer key. filterByTag holds
     * String values and filterIndexByPosition holds Integer values.
     */
    HashMap bitmapByTag;
    HashMap filterByTag;
    HashMap filterIndexByPosition;
    int categoryIndex;
    private int colorMode;
    private int borderPadding;
    private int startTime;
    int selectedIndex;
    private View activeColorView;
    boolean isUiHidden;
    float defaultScale;
    private View[] colorButtons;
    private ImageView[] colorIconViews;
    private TextView[] labelViews;
    String backgroundColorHex;
    String templateType;
    int colorValue3;
    int colorValue1;
    int initialValue;
    int lastAlignValue;
    int backgroundColorValue;
    int currentTextColor;
    int currentStickerColor;
    FilterAdapter editorPanel;
    ArrayList selectedUris;
    /**
     * This flag is shared by the camera and gallery permission paths.
     */
    private boolean cameraPermissionAsked;
    boolean permissionRequested;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == Ids.btn_side_panel) {
            colorOptionsLayout.setVisibility(View.VISIBLE);

            alignToggleButton.setBackgroundResource(DrawableIds.bg_tool_button);
            backgroundButton.setBackgroundResource(DrawableIds.bg_tool_button);
            btnStickerTool.setBackgroundResource(DrawableIds.bg_tool_button);
            filterToolButton.setBackgroundResource(DrawableIds.bg_tool_button);

            bottomPanel3.setVisibility(View.VISIBLE);

            scrollToTop();
            hideEditPanelsAndBorders();
            clearSelection("remove");

            // This button toggles adContainer. When the container is gone it slides back to
            // translationX = getLeft(). Otherwise it slides out by -getRight(). For example, left
            // 0 and right 300 gives a translation of -300, which puts its right edge at x = 0.
            if (adContainer.getVisibility() == View.GONE) {
                btnBack.setVisibility(View.GONE);
                fontStore.setPanelVisible(true);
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

                // The 200 ms delay matches the 200 ms slide. The view becomes GONE and btnBack
                // appears only after it has left the screen. Change both durations together, or
                // the panel will vanish mid-slide or stay in place after it.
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
            // currentTab is used here as a vertical pixel offset for the scroll.
            scrollView.smoothScrollTo(0, currentTab);
        } else if (id == Ids.align_left) {
            alignText("L");
        } else if (id == Ids.align_right) {
            alignText("R");
        } else if (id == Ids.align_center) {
            alignText("C");
        } else if (id == Ids.btn_save) {
            clearSelection("remove");
            scrollToTop();
            hideEditPanelsAndBorders();
            // The container is slid away only if it is showing, so the save dialog opens without
            // it.
            if(adContainer.getVisibility() == View.VISIBLE){
                adContainer.animate()
                        .translationX(-adContainer.getRight())
                        .setDuration(200)
                        .setInterpolator(new AccelerateInterpolator())
                        .start();

                // The same 200 ms slide and delay pairing as in the side-panel branch.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adContainer.setVisibility(View.GONE);
                        btnBack.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
            stickerToolTab.setBackgroundResource(DrawableIds.bg_tab_normal);
            textToolTab.setBackgroundResource(DrawableIds.bg_tab_normal);
            alignPanel2.setBackgroundResource(DrawableIds.bg_tab_normal);
            alignButtonGroup.setBackgroundResource(DrawableIds.bg_tab_normal);
            highlightToolIcon(0);
            showSaveDialog();
        } else if (id == Ids.btn_edit_photo) {
            // The editor opens only when isClickAllowed() returns true. Otherwise the tap does
            // nothing.
            if (isClickAllowed()) {
                scrollToTop();
                hideEditPanelsAndBorders();
                stickerToolTab.setBackgroundResource(DrawableIds.bg_tab_normal);
                textToolTab.setBackgroundResource(DrawableIds.bg_tab_normal);
                alignPanel2.setBackgroundResource(DrawableIds.bg_tab_normal);
                alignButtonGroup.setBackgroundResource(DrawableIds.bg_tab_normal);
                highlightToolIcon(0);

                // Either bitmap is enough to open PhotoEditor, and free-style mode nulls
                // pictureBitmap. Result code 4444 must match the one checked when the result comes
                // back.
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
            if (bottomPanel2.getVisibility() == View.VISIBLE) {
                bottomPanel2.startAnimation(fadeOutAnimation);
                bottomPanel2.setVisibility(View.GONE);
            }
            if (foregroundLayer.getVisibility() == View.VISIBLE) {
                foregroundLayer.startAnimation(fadeOutAnimation);
                foregroundLayer.setVisibility(View.GONE);
            }
            // The sticker panel opens only when canvasLayout is hidden. A second tap while it is
            // open only closes the other panels.
            if (canvasLayout.getVisibility() != View.VISIBLE) {
                colorPanel2.setVisibility(View.VISIBLE);
                backgroundPanelLayout.setVisibility(View.GONE);
                bottomPanel2.setVisibility(View.GONE);
                btnStickerTool.setBackgroundResource(DrawableIds.bg_tool_button);
                stickerToolTab.setBackgroundResource(DrawableIds.bg_tab_selected);
                textToolTab.setBackgroundResource(DrawableIds.bg_tab_normal);
                alignPanel2.setBackgroundResource(DrawableIds.bg_tab_normal);
                alignButtonGroup.setBackgroundResource(DrawableIds.bg_tab_normal);
                highlightToolIcon(Ids.icon_sticker);
                canvasLayout.setVisibility(View.VISIBLE);
                canvasLayout.startAnimation(slideInAnimation);
            }
        } else if (id == Ids.tab_pager) {
            // The pager adapter is built on the first tap only and kept after that. The adapter
            // has to be set on pagerView before tabStrip.setViewPager, because the strip reads its
            // tabs from the pager's adapter.
            if (filterPagerAdapter == null) {
                filterPagerAdapter = new TabPagerAdapter(this, getFragmentManager());
                pagerView.setAdapter(filterPagerAdapter);
                tabStrip.setViewPager(pagerView);
                pagerView.setCurrentItem(0);
            }

            clearSelection("remove");
            colorPanel2.setVisibility(View.GONE);
            stickerToolTab.setBackgroundResource(DrawableIds.bg_tab_normal);
            textToolTab.setBackgroundResource(DrawableIds.bg_tab_normal);
            alignPanel2.setBackgroundResource(DrawableIds.bg_tab_normal);
            alignButtonGroup.setBackgroundResource(DrawableIds.bg_tab_normal);
            saveButton.setVisibility(View.GONE);
            highlightToolIcon(0);
            scrollToTop();
            hideEditPanelsAndBorders();
            filterPanel2.setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(Strings.pager_title));
        } else if (id == Ids.tab_font) {
            clearSelection("remove");
            scrollToTop();
            hideEditPanelsAndBorders();
            stickerToolTab.setBackgroundResource(DrawableIds.bg_tab_normal);
            textToolTab.setBackgroundResource(DrawableIds.bg_tab_normal);
            alignPanel2.setBackgroundResource(DrawableIds.bg_tab_normal);
            alignButtonGroup.setBackgroundResource(DrawableIds.bg_tab_normal);
            highlightToolIcon(0);
            openFontPanel();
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
            if (bottomPanel2.getVisibility() == View.VISIBLE) {
                bottomPanel2.startAnimation(fadeOutAnimation);
                bottomPanel2.setVisibility(View.GONE);
            }
            if (canvasLayout.getVisibility() == View.VISIBLE) {
                canvasLayout.startAnimation(fadeOutAnimation);
                canvasLayout.setVisibility(View.GONE);
            }
            stickerToolTab.setBackgroundResource(DrawableIds.bg_tab_normal);
            textToolTab.setBackgroundResource(DrawableIds.bg_tab_normal);
            alignPanel2.setBackgroundResource(DrawableIds.bg_tab_normal);

            // The free-style layout has no panel for this tool
            if (!editMode.equals("FREE_STYLE")) {
                // The panel opens only if foregroundLayer is not already visible. A repeat tap
                // does not restart the slide-in.
                if (foregroundLayer.getVisibility() != View.VISIBLE) {
                    alignOptions.setVisibility(View.VISIBLE);
                    backgroundPanelLayout.setVisibility(View.GONE);
                    bottomPanel2.setVisibility(View.GONE);
                    highlightToolIcon(Ids.icon_filter);
                    alignButtonGroup.setBackgroundResource(DrawableIds.bg_tab_selected);
                    filterToolButton.setBackgroundResource(DrawableIds.bg_tool_button);
                    foregroundLayer.setVisibility(View.VISIBLE);
                    foregroundLayer.startAnimation(slideInAnimation);
                }
            } else {
                highlightToolIcon(0);
            }
        } else if (id == Ids.tab_color_options) {
            // Each of the four colour tabs selects itself and shows one panel: colorTabOne shows
            // colorOptions, colorTabThree shows borderPanel, colorTabFour shows
            // colorPanelContainer and colorTabTwo shows backgroundOptions. The other three tabs
            // are set to the normal colour and their panels hidden.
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
            // permissionRequested is set before the isClickAllowed() check, so it is set even when
            // the tap is rejected.
            permissionRequested = true;
            if (isClickAllowed()) {
                PermissionUtils.PermissionKind kind = PermissionUtils.PermissionKind.CAMERA;
                // There are three paths. If the permission is granted, the dialog opens. If a
                // rationale is due, the explanation dialog is shown with the current asked flag,
                // and the flag is set after it. Otherwise the permission is requested through the
                // launcher directly.
                if (PermissionUtils.isGranted(this, kind)) {
                    showInfoDialog();
                } else if(PermissionUtils.shouldShowRationale(this, kind)) {
                    PermissionUtils.showPermissionDialog(this,getApplication().getString(Strings.permission_message),cameraPermissionAsked,kind,cameraLauncher);
                    cameraPermissionAsked = true;
                }else {
                    PermissionUtils.requestPermission(cameraLauncher, kind);
                }
            }
        } else if (id == Ids.btn_gallery) {
            permissionRequested = true;
            if (isClickAllowed()) {
                PermissionUtils.PermissionKind kind = PermissionUtils.PermissionKind.IMAGE;
                if (PermissionUtils.isGranted(this, kind)) {
                    showMessageDialog();
                } else if(PermissionUtils.shouldShowRationale(this, kind)) {
                    // The gallery branch passes and sets the same cameraPermissionAsked flag as
                    // the camera branch. A rationale shown for either kind marks the flag for
                    // both.
                    PermissionUtils.showPermissionDialog(this,getApplication().getString(Strings.permission_message),cameraPermissionAsked,kind,imageLauncher);
                    cameraPermissionAsked = true;
                }else {
                    PermissionUtils.requestPermission(imageLauncher, kind);
                }
            }
        } else if (id == Ids.btn_filter_editor) {
            openFilterEditor();
        } else if (id == Ids.tab_rotate) {
            // The rotate and flip tabs are mutually exclusive. Each shows its own options and
            // marks only itself as selected.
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
            activeColorView = overlayView2;
            scrollToTop();
            alignPanelLayout.requestLayout();
            alignPanelLayout.postInvalidate();

            // The same button opens or closes the panel depending on whether colorOptionsLayout is
            // visible now.
            if (colorOptionsLayout.getVisibility() == View.VISIBLE) {
                hideAlignPanel();
            } else {
                showColorPanel();
            }
        } else if (id == Ids.btn_toggle_bottom_panel) {
            activeColorView = overlayView2;
            scrollToTop();
            brushPanel.requestLayout();
            brushPanel.postInvalidate();

            // Toggles on bottomPanel3's current visibility.
            if (bottomPanel3.getVisibility() == View.VISIBLE) {
                hideColorPanel();
            } else {
                showBottomPanel();
            }
        } else if (id == Ids.btn_pick_color) {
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
            // Borders and selection are cleared before captureView, so the snapshot in
            // framebgBitmap is taken after both calls.
            clearChildBorders();
            clearSelection("remove");
            framebgBitmap = captureView(canvasLayout2);
            Intent intent1 = new Intent(this, PickColorImageActivity.class);
            intent1.putExtra("way", "framebg");
            intent1.putExtra("from", "createPhoto");
            intent1.putExtra("visiPosition", 0);
            intent1.putExtra("color", colorMode);
            // Request code 8624 is used only for the frame background. The other colour pickers
            // share 45670 and are told apart by the "way" extra.
            startActivityForResult(intent1, 8624);
        } else if (id == Ids.btn_sticker_color) {
            // The selected item's index is read before clearChildBorders and clearSelection run.
            // Moving this call below them would read the state after the item has been deselected.
            int visiPosition = findSelectedItemIndex();
            clearChildBorders();
            clearSelection("remove");
            framebgBitmap = captureView(canvasLayout2);
            Intent intent1 = new Intent(this, PickColorImageActivity.class);
            intent1.putExtra("way", "stkr");
            intent1.putExtra("from", "createPhoto");
            intent1.putExtra("visiPosition", visiPosition);
            intent1.putExtra("color", currentStickerColor);
            startActivityForResult(intent1, 45670);
        } else if (id == Ids.btn_text_color) {
            int visiPosition = findSelectedItemIndex();
            clearChildBorders();
            clearSelection("remove");
            framebgBitmap = captureView(canvasLayout2);
            Intent intent1 = new Intent(this, PickColorImageActivity.class);
            intent1.putExtra("way", "txtColor");
            intent1.putExtra("from", "createPhoto");
            intent1.putExtra("visiPosition", visiPosition);
            intent1.putExtra("color", currentTextColor);
            startActivityForResult(intent1, 45670);
        } else if (id == Ids.btn_text_shadow) {
            int visiPosition = findSelectedItemIndex();
            scrollToTop();
            clearChildBorders();
            clearSelection("remove");
            framebgBitmap = captureView(canvasLayout2);
            Intent intent1 = new Intent(this, PickColorImageActivity.class);
            intent1.putExtra("way", "txtShadow");
            intent1.putExtra("from", "createPhoto");
            intent1.putExtra("visiPosition", visiPosition);
            intent1.putExtra("color", colorValue1);
            startActivityForResult(intent1, 45670);
        } else if (id == Ids.btn_text_bg) {
            int visiPosition = findSelectedItemIndex();
            clearChildBorders();
            clearSelection("remove");
            framebgBitmap = captureView(canvasLayout2);
            Intent intent1 = new Intent(this, PickColorImageActivity.class);
            intent1.putExtra("way", "txtBg");
            intent1.putExtra("from", "createPhoto");
            intent1.putExtra("visiPosition", visiPosition);
            intent1.putExtra("color", backgroundColorValue);
            startActivityForResult(intent1, 45670);
        } else if  (id == Ids.btn_clear_text_bg) {
            // Alpha is reset to 0 and the adapter selection to -1 (none) even when no text item is
            // selected. Only text views whose border is visible, meaning the selected ones, lose
            // their background.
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
                        // The stored background is reset to "0" and 0 along with the view, so the
                        // next picker opens at 0.
                        backgroundColorHex = "0";
                        backgroundColorValue = 0;
                    }
                }
            }
        } else if (id == Ids.btn_pick_text_color) {
            // The picker opens at the current text colour and passes the chosen colour to
            // applyTextColor. Cancel leaves everything unchanged.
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
            // The picker opens at colorValue1, the same value sent as the shadow colour to
            // PickColorImageActivity.
            new AmbilWarnaDialog(this, colorValue1, new AmbilWarnaDialog.OnAmbilWarnaListener() {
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
            // Exactly one of the five tool panels stays visible, and highlightToolRow marks the
            // matching tab.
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
            int childCount = stickerLayer.getChildCount();
            // The millisecond clock is cast to int, which keeps only its low 32 bits, so newIndex
            // can be negative. Adding the loop index i keeps ids apart when one tap produces more
            // than one clone. Ids made this way are not checked against existing children.
            int newIndex = (int) System.currentTimeMillis();

            // Duplicate the selected text view
            for (int i = 0; i < childCount; i++) {
                View child = stickerLayer.getChildAt(i);
                if (child instanceof PictureDialogs) {
                    PictureDialogs original = (PictureDialogs) child;

                    if (original.getBorderVisbilty()) {
                        // This is called before the clone is made with its border on. That order
                        // leaves the new copy as the item whose edit panels open.
                        hideEditPanelsAndBorders();
                        PictureDialogs cloned = new PictureDialogs(this);
                        cloned.setViewSize(canvasLayout2.getWidth(), canvasLayout2.getHeight());
                        // The text clone is added to the layer before setTextInfo. The sticker
                        // clone below gets setComponentInfo before addView. Keep each order as it
                        // is when editing either branch.
                        stickerLayer.addView(cloned);
                        cloned.setTextInfo(original.getTextInfo(), false);
                        cloned.setId(newIndex + i);
                        cloned.setListener(CreatePictureActivity.this);
                        cloned.setBorderVisibility(true);
                        // showEditPanels is posted, so it runs after the clone has been added and
                        // given its text info, not inside this click.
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
                        cloned.setMainSize(canvasLayout2.getWidth(), canvasLayout2.getHeight());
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
            // Any exception from openTextEditor is caught and dropped, so a failure leaves the
            // screen unchanged.
            try {
                openTextEditor();
            } catch (Exception e) {

            }
        } else if (id == Ids.btn_toggle_fill) {
            if (fillPanel.getVisibility() == View.VISIBLE) {
                hideSpacingPanel();
            } else {
                showSpacingPanel();
            }
        } else if (id == Ids.btn_toggle_style) {
            if (backgroundPanelContainerLayout.getVisibility() == View.VISIBLE) {
                hideStylePanel();
            } else {
                showStylePanel();
            }
        } else if (id == Ids.btn_toggle_shadow) {
            if (colorPanel2.getVisibility() == View.VISIBLE) {
                hideShadowPanel();
            } else {
                showShadowPanel();
            }
        } else if (id == Ids.btn_toggle_align_options) {
            if (alignOptions.getVisibility() == View.VISIBLE) {
                hideAlignOptionsPanel();
            } else {
                showAlignOptionsPanel();
            }
        } else if (id == Ids.btn_decrease) {
            // Each tap moves by 2. SeekBar.setProgress clamps to the bar's range, so for example
            // progress 1 minus 2 becomes 0 rather than -1.
            brightnessSeekBar.setProgress(brightnessSeekBar.getProgress() - 2);
        } else if (id == Ids.btn_increase) {
            brightnessSeekBar.setProgress(brightnessSeekBar.getProgress()+2);
        } else if (id == Ids.btn_free_style) {
            // The font carried into free style comes from pendingFontName if it is non-empty.
            // Otherwise it comes from the entry stored for currentPosition, where -1 means no
            // position. If neither applies, currentFontName and filterIntensity keep their
            // previous values.
            if (pendingFontName != null && !pendingFontName.equals("")) {
                currentFontName = pendingFontName;
                filterIntensity = filterValue;
            } else if (currentPosition != -1 && !((String)filterByTag.get(currentPosition)).equals("")) {
                currentFontName = (String)filterByTag.get(currentPosition);
                filterIntensity = (Integer)filterIndexByPosition.get(currentPosition);
            }
            // The tab_filter branch checks this mode and skips opening its panel when it is set.
            editMode = "FREE_STYLE";
            // After this line only originalBitmap can satisfy the check in the edit-photo branch.
            pictureBitmap = null;
            pendingFontName = null;
            filterValue = 0;
            currentFilter = null;
            if (editorPanel != null) {
                editorPanel.selectByName("");
            }
           // A position of -1 clears the template highlight.
           templateAdapter.setSelectedPosition(-1);
            // The task gets "0" when URIs were picked or a bitmap is stored for currentPosition.
            // Otherwise it gets fallbackIndex as a string.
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

}
