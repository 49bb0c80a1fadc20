package com.torrolin.storymaker;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.filter.FontStore;
import app.filter.PickerCallback;
import app.media.ImageUtils;
import app.model.BitmapLoader;
import app.model.ComponentInfo;
import model.GestureTouchTools;
import app.model.MaskFrameView;
import app.model.PictureDialogs;
import app.model.StickerView;
import app.model.TemplateInfo;
import app.resources.DecodeOptions;
import app.resources.DrawableIds;
import app.resources.FontUtils;
import app.resources.Ids;
import app.resources.Strings;

import com.astuetz.PagerSlidingTabStrip;
import com.bumptech.glide.Glide;
import com.torrolin.storymaker.utility.GuidelineImageView;

import adapters.ColorAdapter2;
import adapters.DrawableAdapter2;
import adapters.FilterAdapter;
import adapters.FontChooserAdapter;
import adapters.ImageListAdapter;
import adapters.TabPagerAdapter;
import adapters.ThumbnailAdapter2;

import editor.CurrentFilter;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import uz.shift.colorpicker.LineColorPicker;

import yuku.ambilwarna.AmbilWarnaDialog;

import callbacks.ActivityCallbacks;

public class CreatePictureActivity extends AppCompatActivity
        implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        GestureTouchTools.GestureListener,
        View.OnDragListener,
        PickerCallback,
        PictureDialogs.PictureDialogListener,
        StickerView.StickerViewListener,
        ActivityCallbacks {

    /**
     * These static bitmaps outlive any one instance. onDestroy recycles and nulls them, so any
     * other holder can no longer draw them afterwards.
     */
    public static Bitmap originalBitmap;
    public static Bitmap pictureBitmap;
    public static Bitmap framebgBitmap;
    private RecyclerView colorList;
    LinearLayout optionLayout1;
    ImageButton backgroundButton;
    private ImageListAdapter templateAdapter;
    LinearLayout bottomToolsLayout;
    ImageButton btnFilterTool;
    LinearLayout bottomPanel;
    ImageButton btnStickerTool;
    private CurrentFilter currentFilter;
    Button btnBack;
    ImageButton filterToolButton;
    private FilterFactory.FilterCallback currentFilterHelper;
    FrameLayout adContainer;
    ImageButton backButton;
    private RelativeLayout editorContainer;
    GuidelineImageView guidelineView;
    private RelativeLayout canvasLayout;
    private StoryMakerApplication app;
    View overlayView;
    LinearLayout opacityPanel;
    LinearLayout effectsPanel;
    LinearLayout outlinePanel;
    LinearLayout fontPanel;
    boolean adShown;
    LinearLayout alignPanel;
    private LineColorPicker borderColorPicker;
    SeekBar opacitySeekBar;
    LinearLayout filterPanel;
    private LineColorPicker shadowColorPicker;
    private Bitmap currentBitmap;
    LinearLayout backgroundPanel;
    private LineColorPicker textColorPicker;
    private Bitmap cropBitmap;
    LinearLayout fontPanel2;
    private LineColorPicker backgroundColorPicker;
    LinearLayout fontPanel3;
    LinearLayout shadowPanel;
    private Animation slideInAnimation;
    RelativeLayout rotatePanel;
    private Animation slideOutAnimation;
    RelativeLayout flipPanel;
    Button saveButton;
    RelativeLayout colorPanelView;
    private int savedProgress;
    RelativeLayout bottomLayout;
    RelativeLayout backgroundPanel2;
    RelativeLayout filterPanel2;
    RelativeLayout brushPanel;
    private int canvasWidth;
    RelativeLayout alignPanelLayout;
    private int canvasHeight;
    RelativeLayout backgroundPanelLayout;
    RelativeLayout bottomPanel2;
    RelativeLayout stickerLayer;
    RelativeLayout fontOptions;
    RelativeLayout colorAdjustPanel;
    RelativeLayout foregroundLayer;
    RelativeLayout alignPanel2;
    private RelativeLayout canvasLayout2;
    RelativeLayout alignButtonGroup;
    ImageButton backButton2;
    private Animation fadeInAnimation;
    private RelativeLayout mainContainer;
    private Animation fadeOutAnimation;
    FontChooserAdapter bitmapProcessor;
    private RelativeLayout alignOptions;
    private Animation showAnimation;
    private RelativeLayout borderPanel;
    private SeekBar opacitySeekBar2;
    private RelativeLayout colorTabOne;
    private SeekBar borderSeekBar;
    private RelativeLayout colorPanel2;
    private SeekBar alphaSeekBar;
    private RelativeLayout colorTabThree;
    private ViewPager pagerView;
    private SeekBar alphaSeekBar2;
    DrawableAdapter2 colorHelper;
    private RelativeLayout colorTabFour;
    private SeekBar brightnessSeekBar;
    public FontStore filterProcessor;
    private RelativeLayout alignPanelContainer;
    private TabPagerAdapter filterPagerAdapter;
    private SeekBar backgroundAlphaSeekBar;
    ColorAdapter2 colorAdapter;
    private RelativeLayout colorPanelContainer;
    PagerSlidingTabStrip tabStrip;
    private RelativeLayout backgroundOptions;
    ThumbnailAdapter2 adapterStickers;
    private RelativeLayout colorOptions;
    TextView titleText;
    ThumbnailAdapter2 adapterTextures;
    ImageView backgroundView;
    ScrollView scrollView;
    ImageView backgroundImageView;
    TextView statusText;
    ImageView cropImage;
    private LinearLayout colorOptionsLayout;
    private RecyclerView recyclerView;
    private LinearLayout bottomPanel3;
    private LinearLayout backgroundPanelContainerLayout;
    ProgressDialog progressDialog;
    private LinearLayout extraOptionsLayout;
    ImageButton alignToggleButton;
    private final int requestCode;
    String editMode;
    int filterIntensity;
    SeekBar intensitySeekBar;
    String selectedFilterName;
    int filterValue;
    private int currentPosition;
    /**
     * These maps share one key, the Integer tag of a picture cell. They hold that cell's bitmap,
     * filter name and filter intensity.
     */
    HashMap bitmapByTag;
    HashMap filterByTag;
    HashMap effectParams;
    HashMap tagStateMap;
    HashMap tagDataMap;
    private ArrayList itemList;
    int selectedIndex;
    private int colorMode;
    private TemplateInfo currentItem;
    private int canvasOffsetX;
    private int borderPadding;
    int initialValue;
    private boolean isDragging;
    String[] filterNames;
    String cachedName;
    String cachedPath;
    String cachedType;
    int textShadowProgress;
    int bgAlphaProgress;
    int textOptionValue;
    FilterAdapter editorPanel;
    ArrayList selectedUris;
    GPUImage gpuImageFilter;
    private View draggedView;

    /**
     * After an item is deleted, the tool buttons and panels go back to their default state and the
     * alignment guides are hidden.
     */
    @Override
    public void onDelete() {
        alignToggleButton.setBackgroundResource( DrawableIds.toolButtonNormal );
        backgroundButton.setBackgroundResource( DrawableIds.toolButtonNormal );
        colorOptionsLayout.setVisibility( View.VISIBLE );
        bottomPanel3.setVisibility( View.VISIBLE );
        scrollToTop();
        // The align and brush panels are closed only if open, so the fade-out animation never runs
        // on a hidden panel.
        if ( this.alignPanelLayout.getVisibility() == View.VISIBLE ) {
            this.alignPanelLayout.startAnimation( this.fadeOutAnimation );
            this.alignPanelLayout.setVisibility( View.GONE );
            this.colorAdjustPanel.setBackgroundResource( DrawableIds.tabNormal );
            highlightToolIcon( 0 );
        }
        if ( this.brushPanel.getVisibility() == View.VISIBLE ) {
            this.brushPanel.startAnimation( this.fadeOutAnimation );
            this.brushPanel.setVisibility( View.GONE );
            this.alignPanel2.setBackgroundResource( DrawableIds.tabNormal );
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
        // Glide requires clearMemory on the main thread, which is why it stays outside the worker
        // thread above.
        Glide.get(this).clearMemory();
        this.stickerLayer = null;
        this.alignOptions = null;
        this.borderPanel = null;
        this.canvasLayout2 = null;
        this.mainContainer = null;
        this.colorTabOne = null;
        this.colorPanel2 = null;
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
        if ( this.currentBitmap != null ) {
            this.currentBitmap.recycle();
            this.currentBitmap = null;
        }
        if ( this.cropBitmap != null ) {
            this.cropBitmap.recycle();
            this.cropBitmap = null;
        }
        // Recycling a bitmap makes it unusable for drawing. Nulling the static field lets later
        // null checks skip it instead of touching a recycled bitmap.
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
        this.tagStateMap = null;
        this.tagDataMap = null;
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
        this.backgroundPanel2 = null;
        this.filterPanel2 = null;
        this.brushPanel = null;
        this.alignPanelLayout = null;
        this.backgroundPanelLayout = null;
        this.bottomPanel2 = null;
        this.fontOptions = null;
        this.colorAdjustPanel = null;
        this.alignPanel2 = null;
        this.alignButtonGroup = null;
        this.fadeInAnimation = null;
        this.fadeOutAnimation = null;
        this.showAnimation = null;
        this.opacitySeekBar2 = null;
        this.borderSeekBar = null;
        this.alphaSeekBar = null;
        this.alphaSeekBar2 = null;
        this.brightnessSeekBar = null;
        this.backgroundAlphaSeekBar = null;
        this.scrollView = null;
        this.colorOptionsLayout = null;
        this.bottomPanel3 = null;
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
        this.filterProcessor = null;
        this.colorAdapter = null;
        this.adapterStickers = null;
        this.adapterTextures = null;
        this.progressDialog = null;
        FontUtils.clear();
    }

    /**
     * A failure while opening the text editor is logged and recovered from rather than ending the
     * activity.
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

    @Override
    public boolean onDrag(View view, DragEvent event) {
        // Only ACTION_DROP does any work. Every other action, including ACTION_DRAG_STARTED, still
        // returns true, and a listener must do that to keep receiving the later drop.
        switch ( event.getAction() ) {
            case DragEvent.ACTION_DROP:
                View draggedView = this.draggedView;
                ViewGroup oldScrapeContainer = ( ViewGroup ) draggedView.getParent();
                // Each MaskFrameView holds its picture as its single child at index 0.
                ViewGroup newScrapeContainer = ( MaskFrameView ) view;
                View oldScrapeContent;
                float oldPicRotation;
                float scrapeRotation;
                // If we're dropping into a new parent...
                if ( oldScrapeContainer != newScrapeContainer ) {
                    // Remove the old views
                    oldScrapeContainer.removeView( draggedView );
                    // Must be read before removeAllViews, or the target's current picture would be
                    // lost.
                    oldScrapeContent = newScrapeContainer.getChildAt( 0 );
                    // Record rotation
                    oldPicRotation = draggedView.getRotation();
                    scrapeRotation = oldScrapeContent.getRotation();
                    // A view can have only one parent. Both pictures are detached (the dragged one
                    // above, this one here) before either addView call.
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

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean p4) {
        View v;
        int index;
        int id = seekBar.getId();

        // Each branch applies the value only to children whose border is visible, which is how the
        // selected items are marked.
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
            if ( this.currentFilterHelper != null ) {
                this.currentFilterHelper.onProgress( progress );
            }
        } else if ( id == Ids.backgroundOpacitySeekBar ) {
            this.canvasOffsetX = progress;
            // A progress of 0 is recorded in canvasOffsetX but not applied, so the image keeps its
            // previous alpha. setImageAlpha takes values from 0 to 255.
            if ( progress != 0 ) {
                this.backgroundImageView.setImageAlpha( progress );
            }
        } else if ( id == Ids.textAlphaSeekBar ) {
            // Saved even when no text item is selected. onTouchCallback later restores a non-zero
            // value into intensitySeekBar.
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
                        // Only updated when a selected text item actually received the value.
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

    @Override
    public void onResume() {
        super.onResume();
        // Adapters are set up here only when the application object exists, adShown is false and a
        // purchase is present.
        if ( this.app != null && !this.adShown ) {
            if ( this.app.hasPurchase() ) {
                setupAdapters();
            }
        }
    }

    @Override
    public void onRotateDown(View view) {
        selectView( view, "viewboder" );
    }

    @Override
    public void onScaleDown(View view) {
        selectView( view, "viewboder" );
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Starting a hue drag clears the selection mark in shadowColorPicker.
        if ( seekBar.getId() == Ids.stickerHueSeekBar ) {
            this.shadowColorPicker.setColorSelected( false );
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Filtering renders a full bitmap, so it runs once when the user releases the bar rather
        // than on every progress step.
        if ( seekBar.getId() == Ids.filterSeekBar ) {
            if ( this.gpuImageFilter != null ) {
                // editMode must be non-null. In FREE_STYLE the whole original image is filtered
                // and both background views refresh. Otherwise only the selected cell's picture is
                // filtered.
                if ( this.editMode.equals( "FREE_STYLE" ) ) {
                    this.filterIntensity = this.opacitySeekBar.getProgress();
                    this.currentBitmap = this.gpuImageFilter.getBitmapWithFilterApplied( originalBitmap );
                    this.backgroundView.setImageBitmap( this.currentBitmap );
                    this.backgroundImageView.setImageBitmap( BitmapLoader.loadBitmap( this, this.currentBitmap, this.borderPadding ) );
                } else if ( pictureBitmap != null ) {
                    // Stored under the selected cell's tag, so re-selecting that cell restores the
                    // same intensity.
                    effectParams.put( this.currentPosition, this.opacitySeekBar.getProgress() );
                    this.cropImage.setImageBitmap( this.gpuImageFilter.getBitmapWithFilterApplied( pictureBitmap ) );
                }
            }
        }
    }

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
     * isDragging is true only between a move and the following touch up or down. Panels are hidden
     * while moving and shown again on release.
     */
    @Override
    public void onTouchDown(View view) {
        this.isDragging = false;
        clearSelection( "remove" );
        selectView( view, "hideboder" );
    }

    @Override
    public void onTouchMove(View view) {
        this.isDragging = true;
        hideEditPanels( view );
        adjustScrollView( view );
    }

    @Override
    public void onTouchUp(View view) {
        this.isDragging = false;
        showEditPanels( view );
    }

    /**
     * Deselects every sticker and text item and closes the editing panels. It leaves the
     * background panel as the one panel shown.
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
        if ( this.bottomPanel2.getVisibility() == View.VISIBLE ) {
            this.bottomPanel2.startAnimation( this.fadeOutAnimation );
            this.bottomPanel2.setVisibility( View.GONE );
        }
        if ( this.backgroundPanelLayout.getVisibility() == View.GONE ) {
            this.backgroundPanelLayout.setVisibility( View.VISIBLE );
            this.backgroundPanelLayout.startAnimation( this.fadeInAnimation );
        }
        if ( this.canvasLayout2.getVisibility() == View.VISIBLE ) {
            this.canvasLayout2.startAnimation( this.fadeOutAnimation );
            this.canvasLayout2.setVisibility( View.GONE );

            // Resetting the tab background and the tool icon keeps the tab row matched with the
            // panel that was just closed.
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
     * Same deselection as hideEditPanelsAndBorders, but leaves every panel as it is.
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

    public void showColorDialog(View view) {
        // colorMode is the dialog's starting colour. Cancelling leaves every colour unchanged.
        AmbilWarnaDialog colorDialog = new AmbilWarnaDialog( this, this.colorMode, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                applyPickedColor( color );
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {

            }
        } );
        colorDialog.show();
    }

    /**
     * position indexes a child in the layer chosen by id, and that child must be a StickerView.
     * identifier, not position, is what gets stored as the component's position.
     */
    public void applyComponentInfo(long componentId, int position, int id, StoryMakerDatabase db, int identifier) {
        ComponentInfo componentInfo = null;
        // 2017 marks a shape, which lives in the background panel instead of the sticker layer
        if ( id == 2017 ) {
            componentInfo = ( ( StickerView ) this.backgroundPanel2.getChildAt( position ) ).getComponentInfo();
        } else {
            componentInfo = ( ( StickerView ) this.stickerLayer.getChildAt( position ) ).getComponentInfo();
        }
        // The long id is narrowed to int, so ids beyond the int range are truncated.
        componentInfo.setComponentId( ( int ) componentId );
        if ( id == 2017 ) {
            componentInfo.setType( "SHAPE" );
        } else {
            componentInfo.setType( "STICKER" );
        }
        componentInfo.setPosition( identifier );
        db.insertComponent( componentInfo, null );
    }

    private GestureDetector createGestureDetector() {
        return new GestureDetector( this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent m) {
                // A double tap on the picture area opens the image source dialog.
                showImageSourceDialog( 1 );
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent m) {
                return true;
            }

            @Override
            public boolean onDown(MotionEvent m) {
                // Returning true from onDown claims the gesture from its first event, so later
                // taps can be recognised as a double tap.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent m) {
                super.onLongPress( m );
            }
        } );
    }

    private GestureTouchTools.GestureDelegate createTouchListener() {
        return new GestureTouchTools.GestureDelegate() {
            @Override
            public void onLongPress(View view, MotionEvent motionEvent) {
                // Keeps parent views such as the scroll view from intercepting the touch stream
                // while a long press may turn into a drag.
                view.getParent().requestDisallowInterceptTouchEvent( true );
                try {
                    if ( motionEvent.getPointerCount() == 1 ) {
                        // Converts the raw screen touch into coordinates relative to
                        // canvasLayout's top-left corner. For example, a raw X of 340 with the
                        // canvas origin at 100 gives xPos 240.
                        int[] bitmapOrigin = new int[2];
                        canvasLayout.getLocationOnScreen( bitmapOrigin );
                        int bitmapOriginX = bitmapOrigin[0];
                        int bitmapOriginY = bitmapOrigin[1];
                        int xPos = ( int ) ( motionEvent.getRawX() - ( float ) bitmapOriginX );
                        int yPos = ( int ) ( motionEvent.getRawY() - ( float ) bitmapOriginY );
                        // Check whether the current touch is inside the bitmap
                        boolean touchedTransparentPixel = xPos < 0 || yPos < 0 || xPos > canvasWidth || yPos > canvasHeight || currentBitmap.getPixel( xPos, yPos ) == 0;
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

            @Override
            public boolean onTouchSelect(View view, MotionEvent motionEvent) {
                clearSelection( "remove" );
                if ( canvasLayout2.getVisibility() == View.VISIBLE ) {
                    canvasLayout2.startAnimation( fadeOutAnimation );
                    canvasLayout2.setVisibility( View.GONE );
                }
                if ( mainContainer.getVisibility() == View.VISIBLE ) {
                    mainContainer.startAnimation( fadeOutAnimation );
                    mainContainer.setVisibility( View.GONE );
                }
                if ( view instanceof ImageView ) {
                    cropImage = ( ImageView ) view;
                    // Each selectable picture must carry an Integer tag. That tag is the key into
                    // all three per-cell maps.
                    int pos = ( Integer ) cropImage.getTag();
                    currentPosition = pos;
                    pictureBitmap = ( Bitmap ) bitmapByTag.get( pos );
                    selectedFilterName = ( String ) filterByTag.get( pos );
                    // Unboxing requires effectParams to already hold an entry for this tag. A
                    // missing entry throws here.
                    filterValue = ( Integer ) effectParams.get( pos );
                    fontOptions.setBackgroundResource( DrawableIds.tabNormal );
                    colorAdjustPanel.setBackgroundResource( DrawableIds.tabNormal );
                    alignPanel2.setBackgroundResource( DrawableIds.tabNormal );
                    alignButtonGroup.setBackgroundResource( DrawableIds.tabNormal );
                    highlightToolIcon( 0 );
                    if ( alignPanelLayout.getVisibility() == View.VISIBLE || brushPanel.getVisibility() == View.VISIBLE ) {
                        scrollToTop();
                        hideEditPanelsAndBorders();
                    }
                    ( ( MaskFrameView ) view.getParent() ).needsRedraw = true;
                    ( ( MaskFrameView ) view.getParent() ).invalidate();
                    Log.e( "seek value 2", "" + effectParams.get( pos ) );
                }
                return false;
            }

            @Override
            public void onTouchRelease(View view, MotionEvent motionEvent) {
                // Runs only while a picture cell is selected, which onTouchSelect marks by setting
                // pictureBitmap.
                if ( pictureBitmap != null ) {
                    if ( backgroundPanelLayout.getVisibility() == View.VISIBLE ) {
                        backgroundPanelLayout.startAnimation( fadeOutAnimation );
                        backgroundPanelLayout.setVisibility( View.GONE );
                    }
                    // The filter list is rebuilt only when the panel was hidden. When it is
                    // already open, the existing adapter and its selection are kept.
                    if ( bottomPanel2.getVisibility() == View.GONE ) {
                        bottomPanel2.setVisibility( View.VISIBLE );
                        bottomPanel2.startAnimation( fadeInAnimation );
                        editorPanel = new FilterAdapter( CreatePictureActivity.this, filterNames );
                        colorList.setAdapter( editorPanel );
                        editorPanel.selectByName( selectedFilterName );
                    }
                    if ( !selectedFilterName.equals( "" ) ) {
                        // An intensity of 0 hides the intensity bar. The filter is still
                        // re-applied with that value.
                        if ( filterValue != 0 ) {
                            opacitySeekBar.setVisibility( View.VISIBLE );
                            opacitySeekBar.setProgress( filterValue );
                        } else {
                            opacitySeekBar.setVisibility( View.GONE );
                        }
                        gpuImageFilter = new GPUImage( CreatePictureActivity.this );
                        // valueOf throws IllegalArgumentException unless the stored name matches a
                        // FilterType constant exactly. An empty name means no filter and is
                        // skipped above.
                        applyFilter( FilterFactory.create( CreatePictureActivity.this, FilterFactory.FilterType.valueOf( selectedFilterName ) ), filterValue );
                    }
                }
            }
        };
    }

    private void hideTitleText() {
        this.titleText.setVisibility( View.GONE );
    }

    private void scrollToTop() {
        this.scrollView.smoothScrollTo( 0, 0 );
    }

    /**
     * Passes defaultValue before flag, the reverse of this method's own parameter order.
     */
    private void runIfEnabled(String flag, String defaultValue, boolean enabled) {
        if ( enabled ) {
            this.notifyItemPicked( defaultValue, flag );
        }
    }

    public void showInfoDialog() {
        // Starts camera capture through ImageUtils with fresh default DecodeOptions.
        ImageUtils.captureImageFromCamera( this, new DecodeOptions() );
    }

    public void showMessageDialog() {
        Resources resources = this.getResources();
        // Starts a gallery pick titled with the selectImageTitle string.
        ImageUtils.selectImageFromGallery( this, resources.getString( Strings.selectImageTitle ), new DecodeOptions() );
    }

    @Override
    public void onCenterX(View view) {
        // Passes (true, false), while onCenterXY passes (true, true). Only the second flag differs
        // between the two cases.
        guidelineView.setCenterGuides( true, false );
    }

    @Override
    public void onCenterXY(View view) {
        guidelineView.setCenterGuides( true, true );
    }

}
