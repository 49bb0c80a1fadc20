package com.torrolin.storymaker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.resources.DecodeOptions;
import app.resources.DrawableIds;
import app.resources.Ids;
import app.resources.Layouts;
import app.resources.Strings;
import resources.Styles;

import com.astuetz.PagerSlidingTabStrip;
import com.torrolin.storymaker.utility.GuidelineImageView;

import adapters.DrawableAdapter2;
import adapters.FontChooserAdapter;
import adapters.TabPagerAdapter;

import app.filter.PickerCallback;

import app.media.DeviceUtils;
import app.media.ImageUtils;

import app.model.BitmapLoader;
import app.model.ColorDialogs;
import app.model.PictureDialogs;
import app.model.StickerView;
import app.model.TemplateInfo;
import app.model.TextInfo;

import gpufilter.CurrentFilter;

import callbacks.ActivityCallbacks;

import uz.shift.colorpicker.LineColorPicker;

public class CreatePictureActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorDialogs.ColorDialogListener, View.OnDragListener, PickerCallback, PictureDialogs.PictureDialogListener, StickerView.StickerListener, ActivityCallbacks {

    /**
     * Static, so these bitmaps outlive this activity instance and are shared by every instance.
     */
    public static Bitmap originalBitmap;
    public static Bitmap pictureBitmap;
    ImageButton colorToolButton;
    ImageButton backgroundButton;
    ImageButton btnStickerTool;
    private CurrentFilter currentFilter;
    ImageButton filterToolButton;
    private FilterFactory.FilterHelper currentFilterHelper;
    ImageButton btnFilterTool;
    GuidelineImageView guidelineView;
    private RelativeLayout canvasLayout;
    private View overlayView2;
    private LineColorPicker borderColorPicker;
    SeekBar intensitySeekBar;
    private LineColorPicker shadowColorPicker;
    private Bitmap currentBitmap;
    LinearLayout filterPanel;
    private LineColorPicker textColorPicker;
    private Bitmap cropBitmap;
    LinearLayout backgroundPanel;
    private LineColorPicker backgroundColorPicker;
    LinearLayout fontPanel2;
    LinearLayout fontPanel3;
    RelativeLayout backgroundPanel2;
    private int savedProgress;
    RelativeLayout selectPhoto;
    RelativeLayout flipPanel;
    RelativeLayout brushPanel;
    RelativeLayout alignPanelLayout;
    RelativeLayout backgroundPanelLayout;
    RelativeLayout bottomPanel2;
    RelativeLayout stickerLayer;
    RelativeLayout fontOptions;
    RelativeLayout colorAdjustPanel;
    RelativeLayout filterPanel2;
    private RelativeLayout shadowPanelLayout;
    RelativeLayout alignOptions;
    private Animation fadeInAnimation;
    private RelativeLayout spacingPanelLayout;
    private Animation fadeOutAnimation;
    FontChooserAdapter bitmapProcessor;
    private RelativeLayout spacingOptionsLayout;
    private Typeface boldFont;
    private Animation showAnimation;
    private RelativeLayout alignPanel2;
    private Typeface bodyTypeface;
    private SeekBar opacitySeekBar2;
    private SeekBar borderSeekBar;
    float canvasWidth2;
    float canvasHeight2;
    private ViewPager pagerView;
    DrawableAdapter2 colorHelper;
    private SeekBar brightnessSeekBar;
    private RelativeLayout colorPanelContainer;
    private TabPagerAdapter filterPagerAdapter;
    private SeekBar backgroundAlphaSeekBar;
    private RelativeLayout alignPanelContainer;
    PagerSlidingTabStrip tabStrip;
    private RelativeLayout alignButtonGroup;
    ImageView backgroundView;
    ImageView backgroundImageView;
    ImageView cropImage;
    private LinearLayout colorOptionsLayout;
    private RecyclerView fontRecycler;
    private LinearLayout bottomPanel3;
    private LinearLayout backgroundPanelContainerLayout;
    ProgressDialog progressDialog;
    private LinearLayout fillPanel;
    ImageButton alignToggleButton;
    private final int requestCode;
    String editMode;
    String currentFontName;
    int filterIntensity;
    private boolean borderVisible;
    SeekBar textSeekBar;
    String templateFilterName;
    int filterValue;
    int currentIndex;
    private int canvasOffsetX;
    private int borderPadding;
    private View activeColorView;
    float lastScaleValue;
    private View[] colorButtons;
    private ImageView[] colorIconViews;
    private TextView[] labelViews;
    String[] filterNames;
    String cachedName;
    String backgroundColorHex;
    String fontName;
    int colorValue3;
    int colorValue1;
    int filterValue2;
    int backgroundIndex;
    int lastAlignValue;
    int backgroundColorValue;
    float backgroundAlpha2;
    int currentTextColor;
    int currentStickerColor;
    int selectedItemIndex;
    jp.co.cyberagent.android.gpuimage.a_2 gpuImage;
    private long lastClickTime;
    Bitmap secondEditedBitmap;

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
                // Discarding closes the activity without saving anything.
                finish();
            }
        });
        Button cancelBtn = (Button) dialog.findViewById(Ids.btn_save);
        cancelBtn.setTypeface(bodyTypeface);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Not cancelable, so the user cannot dismiss it while the template is applied.
                progressDialog = new ProgressDialog(CreatePictureActivity.this, Styles.progress_dialog);
                progressDialog.setMessage(getResources().getString(Strings.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
                // A white bitmap of the template's size is created. currentBitmap is rescaled to
                // the canvas size, truncated to whole pixels, and the template is applied only if
                // the bitmap was created.
                cropBitmap = BitmapLoader.createColorBitmap(Color.parseColor("#ffffff"), template.getWidth(), template.getHeight());
                currentBitmap = ImageUtils.resizeBitmap2(currentBitmap, (int) canvasWidth2, (int) canvasHeight2, new DecodeOptions());
                if (cropBitmap != null) {
                    applyTemplate(cropBitmap, template);
                }
            }
        });
        dialog.show();
    }

    private void showBackgroundPanel() {
        backgroundButton.setBackgroundResource(DrawableIds.tool_btn_active);
        backgroundPanelContainerLayout.setVisibility(View.VISIBLE);
        backgroundPanelLayout.startAnimation(fadeInAnimation);
    }

    private Bitmap applyFilterEffect(String effectName, int value, Bitmap bitmap, jp.co.cyberagent.android.gpuimage.a_2 gpuImage) {
        // valueOf throws IllegalArgumentException when the name is not a FilterType constant, and
        // NullPointerException on null. In applyFilterAsync both are caught by the worker.
        FilterFactory.FilterType filterType = FilterFactory.FilterType.valueOf(effectName);
        CurrentFilter filter = FilterFactory.createFilter(this, filterType);
        gpuImage.m(filter);
        FilterFactory.FilterHelper filterHelper = new FilterFactory.FilterHelper(filter);
        // The intensity is set on the filter before the bitmap is rendered from gpuImage below.
        filterHelper.setIntensity(value);
        gpuImage.k();
        return gpuImage.h(bitmap);
    }

    private void showShadowPanel() {
        btnStickerTool.setBackgroundResource(DrawableIds.tool_btn_active);
        alignPanel2.setVisibility(View.VISIBLE);
        shadowPanelLayout.startAnimation(fadeInAnimation);
    }

    private void showColorPanel() {
        colorToolButton.setBackgroundResource(DrawableIds.tool_btn_active);
        bottomPanel3.setVisibility(View.VISIBLE);
        brushPanel.startAnimation(showAnimation);
        // The scroll adjustment is posted so it runs after this layout pass, when the panel's new
        // size is known.
        brushPanel.requestLayout();
        brushPanel.postInvalidate();
        brushPanel.post(new Runnable() {
            @Override
            public void run() {
                adjustScrollView(overlayView2);
            }
        });
    }

    /**
     * Returns the TextInfo of the last PictureDialogs child, which is the one drawn on top, or
     * null if the layer holds none.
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

    private boolean isClickAllowed() {
        // Prevent double-click within a certain time period
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return false;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
    }

    private void applyFilter(CurrentFilter filter, int intensity) {
        // The filter is replaced only when none is set yet or the new one is of a different class.
        // Picking the same filter type again, even with another intensity, changes nothing here.
        if (this.currentFilter == null || (filter != null && !this.currentFilter.getClass().equals(filter.getClass()))) {
            currentFilter = filter;
            gpuImage.m(currentFilter);
            currentFilterHelper = new FilterFactory.FilterHelper(currentFilter);
            intensitySeekBar.setVisibility(currentFilterHelper.isIntensityVisible() ? View.VISIBLE : View.GONE);
            intensitySeekBar.setProgress(intensity);
            currentFilterHelper.setIntensity(intensity);
            gpuImage.k();
        }
    }

    private void selectView(final View selectedView, String type) {
        fontOptions.setBackgroundResource(DrawableIds.tab_bg_normal);
        colorAdjustPanel.setBackgroundResource(DrawableIds.tab_bg_normal);
        filterPanel2.setBackgroundResource(DrawableIds.tab_bg_normal);
        alignOptions.setBackgroundResource(DrawableIds.tab_bg_normal);
        highlightToolIcon(0);
        // Remembered so the panel hide/show methods can later scroll this view into place.
        overlayView2 = selectedView;
        if (type.equals("hideboder")) {
            hideEditPanelsAndBorders();
        }
        if (selectedView instanceof StickerView) {
            brushPanel.setVisibility(View.GONE);
            alignPanelLayout.setVisibility(View.GONE);
            StickerView stickerView = (StickerView) selectedView;
            this.currentStickerColor = stickerView.getImgColor();
            shadowColorPicker.setSelectedColor(stickerView.getImgColor());
            opacitySeekBar2.setProgress(stickerView.getOpecitySticker());
        }
        if (selectedView instanceof PictureDialogs) {
            PictureDialogs myTextView = (PictureDialogs) selectedView;
            TextInfo textInfo = myTextView.getTextInfo();
            alignPanelLayout.setVisibility(View.GONE);
            brushPanel.setVisibility(View.GONE);
            this.bitmapProcessor.selectFont(textInfo.getFontName());
            int textColor = myTextView.getTextColor();
            this.currentTextColor = textColor;
            borderColorPicker.setSelectedColor(textColor);
            textColorPicker.setSelectedColor(textInfo.getShadowColor());
            // A background drawable of "0" means the text uses a plain color. This matches the "0"
            // written by applyBackgroundColor. Otherwise the color picker is cleared to 0.
            if (!textInfo.getBgDrawable().equals("0")) {
                backgroundColorPicker.setSelectedColor(0);
            } else {
                colorHelper.setSelectedPosition(-1);
                backgroundColorPicker.setSelectedColor(textInfo.getBgColor());
            }
            textSeekBar.setProgress(textInfo.getTextAlpha());
            brightnessSeekBar.setProgress(textInfo.getShadowProgress());
            backgroundAlphaSeekBar.setProgress(textInfo.getBgAlpha());
        }
        if (guidelineView.getVisibility() == View.GONE) {
            guidelineView.setVisibility(View.VISIBLE);
        }
    }

    private void hideSpacingPanel() {
        filterToolButton.setBackgroundResource(DrawableIds.tool_btn_inactive);
        spacingPanelLayout.startAnimation(fadeOutAnimation);
        spacingOptionsLayout.setVisibility(View.GONE);
    }

    /**
     * Stickers and text both hide the same two panels. Any other view leaves them as they are.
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
        bottomPanel2.startAnimation(fadeOutAnimation);
        fillPanel.setVisibility(View.GONE);
    }

    private void showEditPanels(final View view) {
        // When the selected view differs from activeColorView, the color options are reopened and
        // every tool button is shown as active.
        if (activeColorView != overlayView2) {
            colorOptionsLayout.setVisibility(View.VISIBLE);
            alignToggleButton.setBackgroundResource(DrawableIds.tool_btn_active);
            colorToolButton.setBackgroundResource(DrawableIds.tool_btn_active);
            btnStickerTool.setBackgroundResource(DrawableIds.tool_btn_active);
            filterToolButton.setBackgroundResource(DrawableIds.tool_btn_active);
            bottomPanel3.setVisibility(View.VISIBLE);
        }
        if (view instanceof PictureDialogs) {
            // Shown and animated only when hidden, so reselecting the same kind of view does not
            // restart the animation.
            if (brushPanel.getVisibility() == View.GONE) {
                brushPanel.setVisibility(View.VISIBLE);
                brushPanel.startAnimation(fadeInAnimation);
                filterPanel2.setBackgroundResource(DrawableIds.tab_bg_selected);
                highlightToolIcon(Ids.text_tab);
                brushPanel.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustScrollView(view);
                    }
                });
            }
            // A saved progress of 0 is treated as nothing saved, and the seek bar is left as is.
            if ((savedProgress != 0)) {
                textSeekBar.setProgress(savedProgress);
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
        if (bottomPanel2.getVisibility() == View.VISIBLE) {
            bottomPanel2.startAnimation(fadeOutAnimation);
            bottomPanel2.setVisibility(View.GONE);
        }
        shadowPanelLayout.setVisibility(View.GONE);
        spacingPanelLayout.setVisibility(View.GONE);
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
                adjustScrollView(overlayView2);
            }
        });
    }

    /**
     * Applies only to text children whose border is visible, meaning the selected ones. Unselected
     * text is untouched.
     */
    private void applyBackgroundColor(int color) {
        int childCount = stickerLayer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = stickerLayer.getChildAt(i);
            if (childView instanceof PictureDialogs) {
                PictureDialogs myTextView = (PictureDialogs) childView;
                if (myTextView.getBorderVisbilty()) {
                    // A background alpha of 0 would make the new color invisible, so it is raised
                    // to 127, about half of 255, first.
                    if (backgroundAlphaSeekBar.getProgress() == 0) {
                        backgroundAlphaSeekBar.setProgress(127);
                    }
                    myTextView.setBgAlpha(backgroundAlphaSeekBar.getProgress());
                    myTextView.setBgColor(color);
                    backgroundColorValue = color;
                    // "0" marks the background as a color rather than a drawable; selectView reads
                    // it back that way.
                    backgroundColorHex = "0";
                    colorHelper.setSelectedPosition(-1);
                }
            }
        }
    }

    private void hideBackgroundPanel() {
        backgroundButton.setBackgroundResource(DrawableIds.tool_btn_inactive);
        backgroundPanelLayout.startAnimation(fadeOutAnimation);
        backgroundPanelContainerLayout.setVisibility(View.GONE);
    }

    /**
     * Colors every selected child. Stickers also get border progress 1 and color type "white";
     * text children get the new text color. Both update the matching picker.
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
                    this.colorValue3 = color;
                    currentTextColor = color;
                    borderColorPicker.setSelectedColor(color);
                    colorHelper.setSelectedPosition(-1);
                }
            }
        }
    }

    private void hideShadowPanel() {
        btnStickerTool.setBackgroundResource(DrawableIds.tool_btn_inactive);
        shadowPanelLayout.startAnimation(fadeOutAnimation);
        alignPanel2.setVisibility(View.GONE);
    }

    /**
     * Moves every selected child by one step. Only "incrX", "decX", "incrY" and "decY" move
     * anything; any other string still refreshes the guidelines.
     */
    private void moveSelectedView(String direction) {
        int childCount = stickerLayer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = stickerLayer.getChildAt(i);
            if (childView instanceof StickerView) {
                StickerView stickerView = (StickerView) childView;
                if (stickerView.getBorderVisbilty()) {
                    if (direction.equals("incrX")) {
                        stickerView.incrementX();
                    }
                    if (direction.equals("decX")) {
                        stickerView.decrementX();
                    }
                    if (direction.equals("incrY")) {
                        stickerView.incrementY();
                    }
                    if (direction.equals("decY")) {
                        stickerView.decrementY();
                    }
                }
            }
            if (childView instanceof PictureDialogs) {
                PictureDialogs myTextView = (PictureDialogs) childView;
                if (myTextView.getBorderVisbilty()) {
                    if (direction.equals("incrX")) {
                        myTextView.incrementX();
                    }
                    if (direction.equals("decX")) {
                        myTextView.decrementX();
                    }
                    if (direction.equals("incrY")) {
                        myTextView.incrementY();
                    }
                    if (direction.equals("decY")) {
                        myTextView.decrementY();
                    }
                }
            }
            // This check runs for every child, not just the moved one, so the guidelines left on
            // screen reflect the last child in stickerLayer.
            int canvasWidth = canvasLayout.getWidth();
            float canvasHeight = canvasLayout.getHeight();
            int viewWidth = childView.getWidth();
            int viewHeight = childView.getHeight();
            int viewCenterX = (int) (childView.getX() + viewWidth / 2);
            int viewCenterY = (int) (childView.getY() + viewHeight / 2);
            // A center counts as aligned only within 1 px of the canvas middle. With a width of
            // 1080 the middle is 540, and since viewCenterX is an int it must be exactly 540.
            // viewWidth / 2 is integer division before the X offset is added.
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
        colorToolButton.setBackgroundResource(DrawableIds.tool_btn_inactive);
        brushPanel.startAnimation(fadeOutAnimation);
        bottomPanel3.setVisibility(View.GONE);
        brushPanel.requestLayout();
        brushPanel.postInvalidate();
        brushPanel.post(new Runnable() {
            @Override
            public void run() {
                adjustScrollView(overlayView2);
            }
        });
    }

    private void applyTextShadowColor(int color) {
        int childCount = stickerLayer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = stickerLayer.getChildAt(i);
            if (childView instanceof PictureDialogs) {
                PictureDialogs myTextView = (PictureDialogs) childView;
                if (myTextView.getBorderVisbilty()) {
                    // A shadow progress of 0 would hide the new shadow color, so it is raised to 5
                    // first.
                    if (brightnessSeekBar.getProgress() == 0) {
                        brightnessSeekBar.setProgress(5);
                    }
                    myTextView.setTextShadowColor(color);
                    this.colorValue1 = color;
                }
            }
        }
    }

    private Bitmap captureView(View view) {
        Bitmap bitmap;
        try {
            // ARGB_8888 uses 4 bytes per pixel, so a 1080x1920 view needs about 8.3 MB.
            // createBitmap throws if the view has not been laid out and its width or height is 0.
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } finally {
            // Runs even when createBitmap throws.
            view.destroyDrawingCache();
        }
        return bitmap;
    }

    private void applyFilterAsync(final int position) {
        final ProgressDialog progressDialog = new ProgressDialog(this, Styles.progress_dialog);
        CharSequence filterMessage = DeviceUtils.getStyledText(this, bodyTypeface, Strings.please_wait);
        progressDialog.setMessage(filterMessage);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The filter runs off the main thread; any Error or Exception is caught so that dismiss()
        // below is always reached and the non-cancelable dialog never stays up. On failure the
        // views keep whatever bitmap the field already held.
        Thread filterThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // FREE_STYLE filters originalBitmap into currentBitmap. Every other mode
                    // filters pictureBitmap into secondEditedBitmap, and the listener below shows
                    // the matching one.
                    if (editMode.equals("FREE_STYLE")) {
                        currentBitmap = applyFilterEffect(currentFontName, filterIntensity, originalBitmap, gpuImage);
                    } else {
                        secondEditedBitmap = applyFilterEffect(templateFilterName, filterValue, pictureBitmap, gpuImage);
                    }
                    // Holds the progress dialog on screen for at least one second, even when the
                    // filter finishes sooner.
                    Thread.sleep(1000);
                } catch (Error | Exception e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        });
        filterThread.start();

        // The views are updated here, on the main thread, once the worker dismisses the dialog.
        // The one-second sleep in the worker keeps the dialog up at least that long.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (editMode.equals("FREE_STYLE")) {
                    backgroundView.setImageBitmap(currentBitmap);
                    backgroundImageView.setImageBitmap(BitmapLoader.transformBitmap(CreatePictureActivity.this, currentBitmap, borderPadding));
                    CurrentFilter filter = FilterFactory.createFilter(CreatePictureActivity.this, FilterFactory.FilterType.valueOf(filterNames[position]));
                    applyFilter(filter, filterIntensity);
                } else {
                    cropImage.setImageBitmap(secondEditedBitmap);
                    CurrentFilter filter = FilterFactory.createFilter(CreatePictureActivity.this, FilterFactory.FilterType.valueOf(filterNames[position]));
                    applyFilter(filter, filterValue);
                }
            }
        });
    }

    private void setupViewPager() {
        this.tabStrip = (PagerSlidingTabStrip) findViewById(Ids.tabs);
        this.pagerView = (ViewPager) findViewById(Ids.view_pager);
        this.filterPagerAdapter = new TabPagerAdapter(this, getFragmentManager());
        this.pagerView.setAdapter(this.filterPagerAdapter);
        this.tabStrip.setViewPager(this.pagerView);
        this.tabStrip.setAllCaps(false);
        // The tab text size is given in pixels, converted from 15 dp for the device's density.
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
                // currentIndex follows the selected tab page.
                currentIndex = position;
            }
        });
    }
}
