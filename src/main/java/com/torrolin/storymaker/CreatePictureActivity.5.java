package com.torrolin.storymaker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.resources.DecodeOptions;
import app.resources.DrawableIds;
import app.resources.FontUtils;
import app.resources.Ids;
import app.resources.Layouts;
import app.resources.Strings;
import resources.Styles;
import app.filter.FontStore;
import app.filter.PickerCallback;
import app.media.DeviceUtils;
import app.media.ImageUtils;
import app.media.MediaHelper;
import app.media.PermissionHelper;
import app.model.ComponentInfo;
import model.GestureTouchTools;
import app.model.MaskFrameView;
import app.model.PictureDialogs;
import app.model.StickerView;
import app.model.TemplateInfo;
import app.model.TextInfo;
import callbacks.ActivityCallbacks;

import com.astuetz.PagerSlidingTabStrip;

import adapters.ColorAdapter2;
import adapters.FilterAdapter;
import adapters.ThumbnailAdapter2;

import effects.CurrentFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Activity that provides the filters and options to create a picture.
 */
public class CreatePictureActivity extends AppCompatActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        GestureTouchTools.GestureListener, View.OnDragListener, PickerCallback,
        PictureDialogs.PictureDialogListener, StickerView.StickerViewListener, ActivityCallbacks {

    String templateType;
    public FontStore filterProcessor;
    ColorAdapter2 adapter;
    String pictureSource;
    private Typeface bodyTypeface;
    private Typeface boldFont;
    SharedPreferences preferences;
    float canvasHeight2; // the height of the editor canvas
    private float scaleX;
    private float scaleY;
    float canvasWidth2; // the width of the editor canvas
    RelativeLayout stickerLayer;
    SharedPreferences.Editor preferencesEditor;
    private TextView[] labelViews;
    // declaration of RelativeLayouts
    RelativeLayout bottomPanel2;
    RelativeLayout backgroundPanel2;
    RelativeLayout bottomLayout;
    RelativeLayout fontOptions;
    RelativeLayout backgroundOptions;
    private RelativeLayout canvasLayout;
    private RelativeLayout headerLayout;
    LinearLayout editorPanel2;
    private ArrayList itemList;
    ArrayList selectedUris;
    private RecyclerView fontRecycler;
    private CurrentFilter currentFilter;
    private RecyclerView recyclerTextures;
    private RecyclerView backgroundList;
    private LinearLayout colorOptionsLayout;
    FilterAdapter editorPanel;
    // declaration of SeekBars
    private SeekBar borderSeekBar;
    SeekBar opacitySeekBar;
    private SeekBar alphaSeekBar;
    private SeekBar opacitySeekBar2;
    private SeekBar brightnessSeekBar;
    private SeekBar backgroundAlphaSeekBar;
    private TemplateInfo currentItem;
    private int currentPosition;
    RelativeLayout rotatePanel;
    ScrollView scrollView;
    private Bitmap currentBitmap;
    private Bitmap cropBitmap;
    private Animation showAnimation;
    private Animation fadeOutAnimation;
    int backgroundColorValue;
    PagerSlidingTabStrip tabStrip;
    HashMap filterByTag;
    ThumbnailAdapter2 adapterStickers;
    ThumbnailAdapter2 adapterTextures;
    private MediaHelper.SaveResult saveResult;
    HashMap bitmapByTag;
    HashMap filterIndexByPosition;
    private StoryMakerApplication app;
    ProgressDialog progressDialog;
    HashMap effectParams;
    HashMap bitmapsByIndex;
    HashMap filterNamesByIndex;
    float currentRotation;
    FrameLayout adContainer;
    int currentTab;
    private ActivityResultLauncher cameraLauncher;
    private boolean cameraPermissionAsked;
    private ActivityResultLauncher imageLauncher;
    View.OnClickListener stickerClickListener;
    GestureTouchTools.GestureListener onTouchCallback;
    public static Bitmap pictureBitmap;

    /**
     * Places one SHAPE component as a mask frame in backgroundPanel2 and fills it with its image,
     * or with an add-image placeholder when there is none. Callers pass position 0 to size - 1 in
     * order, because the call with position == size - 1 clears the per-index caches and dismisses
     * the progress dialog.
     */
    private void addStickerView(final ComponentInfo componentInfo, StoryMakerDatabase db, final int position, int size){
        float left = componentInfo.getPosX();
        float top = componentInfo.getPosY();
        float width = componentInfo.getWidth();
        float height = componentInfo.getHeight();
        // The frame is squared to its shorter side and centred on the original box. For example, a
        // 300 x 200 box becomes 200 x 200 with left moved right by 50.
        if (width > height) {
            left = left + (width - height) / 2.0F;
            width = height;
        } else if (height > width) {
            top = top + (height - width) / 2.0F;
            height = width;
        }
        final float left1 = left * scaleX;
        final float top1 = top * scaleY;
        // Width and height are truncated to whole pixels here, so the Math.round calls below only
        // convert the type. For example, 200 * 1.5 gives 300.
        final float width1 = (float) (int) (width * scaleX);
        final float height1 = (float) (int) (height * scaleY);
        // The scaled canvas values are written back into componentInfo. saveStickers later reads
        // this same object through getmComponentInfo, so what it stores is in canvas pixels, not
        // template units.
        componentInfo.setPosX(left1);
        componentInfo.setPosY(top1);
        componentInfo.setWidth(Math.round(width1));
        componentInfo.setHeight(Math.round(height1));
        currentBitmap.getWidth();
        currentBitmap.getHeight();
        /* The frame keeps the component's orientation; the placeholder and, for right angles,
           the image inside it are rotated back by that value. */
        final float orientation = componentInfo.getRotation();
        new BitmapFactory.Options().inJustDecodeBounds = true;
        byte[] fileData = JniUtils.decryptResourceJNI(this, componentInfo.getResourcePath());
        BitmapDrawable sticker = new BitmapDrawable(this.getResources(), BitmapFactory.decodeByteArray(fileData, 0, fileData.length));
       final MaskFrameView maskFrameView = new MaskFrameView(this, canvasWidth2, canvasHeight2);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Math.round(width1), Math.round(height1));
        int layoutWidth = backgroundPanel2.getWidth();
        int layoutHeight = backgroundPanel2.getHeight();

        // A frame wider than the panel gets a negative left margin equal to the overflow, and setX
        // below adds the overflow back. For example, a 1200 px frame in a 1080 px panel gives
        // diffX = -120.
        final int diffX;
        if (width1 > (float)layoutWidth) {
            diffX = (int) ((float)layoutWidth - width1);
            layoutParams.leftMargin = diffX;
        } else {
            diffX = 0;
        }

        final int diffY;
        if (height1 > (float)layoutHeight) {
            diffY = (int) ((float)layoutHeight - height1);
            layoutParams.topMargin = diffY;
        } else {
            diffY = 0;
        }

        maskFrameView.setLayoutParams(layoutParams);
        maskFrameView.setMask(sticker);
        maskFrameView.setTag(componentInfo.getResourcePath());
        maskFrameView.setOnDragListener(this);
        maskFrameView.setmComponentInfo(componentInfo);
        int stickerSize = DeviceUtils.dpToPx(this, 50.0F);
        final ImageView imageView = new ImageView(this);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(-2, -2);
        imageParams.gravity = 17;
        imageView.setLayoutParams(imageParams);
        // Only the first IMAGE child of this shape is used; any others are ignored.
        ArrayList components = db.getComponents(componentInfo.getComponentId(), "IMAGE");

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
            imageScale = componentInfo1.getScale();
            filterName = componentInfo1.getFilterName();
            filterValue = componentInfo1.getFilterValue();
            // Null is turned into "" because every later check compares the name with equals("").
            if (filterName == null) {
                filterName = "";
            }

            try {
                // Images from picked URIs are used only when the stored path is empty and the
                // template type is not "USER". Otherwise the stored file is decoded at full size.
                if (componentInfo1.getResourcePath().equals("") && !currentItem.getType().equals("USER")) {
                    // A bitmap already cached for this position is reused, and its filter name and
                    // value move from the position key to the order key.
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
                                canvasWidth2,
                                canvasHeight2,
                                new DecodeOptions()
                        );
                        bitmapByTag.put(componentInfo.getOrder(), fbitmap);
                        // pendingFilter must not be null here. A pending filter is used once, on
                        // the first image handled in this way, and then reset to "" and 0. Later
                        // frames keep their own filter.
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

                    // The first frame in the list becomes the current one.
                    if (position == 0) {
                        currentPosition = componentInfo.getOrder();
                    }

                    // Only frames filled from picked images are recorded in itemList.
                    itemList.add(componentInfo.getOrder());
                } else {
                    Bitmap decodedBitmap = ImageUtils.decodeFileByPercentage(
                            componentInfo1.getResourcePath(),
                            1.0F,
                            new DecodeOptions()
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
            // With no IMAGE child there is nothing to restore, so scale, position and filter get
            // neutral defaults.
            imageScale = 0.0F;
            imageX = 0.0F;
            imageY = 0.0F;
            filterName = "";
            filterValue = 0;
        }

        backgroundPanel2.addView(maskFrameView);
        maskFrameView.addView(imageView);
        // Negating diffX and diffY cancels the negative margins set above.
        maskFrameView.setX(left1 + diffX * -1);
        maskFrameView.setY(top1 + diffY * -1);
        maskFrameView.setRotation(orientation);
        maskFrameView.requestLayout();
        maskFrameView.postInvalidate();
        if (bitmapByTag.containsKey(componentInfo.getOrder())) {
            imageView.setTag(componentInfo.getOrder());
            // The view shows the result of applyFilterEffect, while bitmapByTag keeps the bitmap
            // that was passed in. saveStickers stores that bitmap, with the filter name and value
            // saved separately.
            if (!filterName.equals("")) {
                jp.co.cyberagent.android.gpuimage.a_2 gpuImage = new jp.co.cyberagent.android.gpuimage.a_2(this);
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

            // The add-image tap is removed so that touch gestures alone handle a filled frame.
            imageView.setOnClickListener((View.OnClickListener)null);
            imageView.setOnTouchListener(
                    (new GestureTouchTools())
                    .setRotateEnabled(true)
                    .setTranslateEnabled(true)
                    .setGestureListener(onTouchCallback)
                    .setGestureDetector(createGestureDetector())
                    .setGestureDelegate(createTouchListener())
            );

            imageView.setLayoutParams(
                (new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT)
                )
            );
            int scaleXChange = (int)width1;
            int scaleYChange = (int)height1;
            // fitScale takes the larger of the two ratios, so the image covers the whole frame and
            // the mask crops the rest. For example, in a 300 x 300 frame an image sized 300 x 200
            // gives ratios 1 and 1.5. With fitScale 1.5 the height fills 300 and the width becomes
            // 450.
            float[] scale = ImageUtils.calculateScaledSize(
                ((Bitmap) this.bitmapByTag.get(componentInfo.getOrder())).getWidth(),
                ((Bitmap) this.bitmapByTag.get(componentInfo.getOrder())).getHeight(),
                scaleXChange,
                scaleYChange,
                new DecodeOptions()
            );
            imageView.getLayoutParams().width = (int)scale[0];
            imageView.getLayoutParams().height = (int)scale[1];
            float fitScale;
            if ((float)scaleXChange / scale[0] > (float)scaleYChange / scale[1]) {
                fitScale = (float)scaleXChange / scale[0];
            } else {
                fitScale = (float)scaleYChange / scale[1];
            }

            // For user templates, the x, y, scale and rotation saved by saveStickers are restored
            // as they are. The pivot is set to the centre so the saved scale acts around the
            // middle of the image.
            if (templateType.equals("userTemplate")) {
                imageView.setX(imageX);
                imageView.setY(imageY);
                imageView.setPivotX(scale[0] / 2.0F);
                imageView.setPivotY(scale[1] / 2.0F);
                imageView.setScaleX(imageScale);
                imageView.setScaleY(imageScale);
                imageView.setRotation(currentRotation);
            } else {
                // Otherwise the image is centred in the frame before scaling. scaleXChange / 2 is
                // integer division, so an odd width such as 301 gives 150.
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
            // Tapping it goes to stickerClickListener.
            imageView.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            stickerSize,
                            stickerSize
                    )
            );
            imageView.setImageResource(DrawableIds.addImage);
            imageView.setTag(componentInfo.getOrder());
            imageView.setRotation(-orientation);
            // For example, a 300 px frame with a 150 px placeholder gives x = 150 - 75 = 75.
            imageView.setX(width1 / 2.0F - (float)(stickerSize / 2));
            imageView.setY(height1 / 2.0F - (float)(stickerSize / 2));
            imageView.setOnClickListener(this.stickerClickListener);
        }

        if (!templateType.equals("userTemplate")) {
            // This runs 500 ms later and overwrites the rotation set above for both images and
            // placeholders. Because of abs, -90 and -180 also match, but 270 does not, so those
            // frames keep the earlier rotation.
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

        if (position == size - 1) {
            // The per-index caches are emptied so the next load decodes the picked URIs again.
            // bitmapByTag and the filter maps keyed by order are kept.
            bitmapsByIndex.clear();
            filterNamesByIndex.clear();
            progressDialog.dismiss();
        }

    }
    String pendingFilter;
    int pendingSeek;
    private final int requestCode;
    int colorValue1;
    boolean permissionRequested;
    boolean adShown;
    int lastTime;
    int currentIndex;
    int filterValue;
    int effectParam;

    /**
     * The texture list feeds backgroundList and the sticker list feeds recyclerTextures.
     */
    private void setupAdapters() {
        // Texture Adapter Setup
        this.adapterTextures = new ThumbnailAdapter2(this, FontUtils.textures, this.preferences, this.app);
        this.backgroundList.setAdapter(this.adapterTextures);

        // Sticker Adapter Setup
        this.adapterStickers = new ThumbnailAdapter2(this, FontUtils.stickers, this.preferences, this.app);
        this.recyclerTextures.setAdapter(this.adapterStickers);
        this.hideTitleText();
    }
    /**
     * Only the argument "remove" resets the picture, filter and bottom panel; any other value only
     * clears frame highlights. The loop expects every child of backgroundPanel2 to be a
     * MaskFrameView whose first child is tagged with an Integer order, which addStickerView
     * ensures.
     */
    private void clearSelection(String removeAction) {
        // When 'remove' is called, clear selections and reset adapters
        if (removeAction.equals("remove")) {
            pictureBitmap = null;
            this.pictureSource = null;
            this.filterValue = 0;
            this.currentFilter = null;

            this.opacitySeekBar.setVisibility(View.GONE);

            // Reset editor selection
            FilterAdapter editorPanel = this.editorPanel;
            if (editorPanel != null) {
                editorPanel.selectByName("");
            }

            // Hide the bottom panel if it's visible with the fade-out animation
            if (this.bottomPanel2.getVisibility() == View.VISIBLE) {
                this.bottomPanel2.startAnimation(fadeOutAnimation);
                this.bottomPanel2.setVisibility(View.GONE);
            }
        }

        // Clear selection on views in background panel
        int childCount = this.backgroundPanel2.getChildCount();
        for (int i = 0; i < childCount; i++) {
            MaskFrameView maskFrameView = (MaskFrameView) this.backgroundPanel2.getChildAt(i);
            View childView = maskFrameView.getChildAt(0);

            // If the child is an ImageView and we have its Bitmap, mark it as not selected.
            if (childView instanceof ImageView) {
                Bitmap cachedBitmap = (Bitmap) this.bitmapByTag.get(((Integer) childView.getTag()).intValue());
                // Frames that have no cached bitmap are left as they are.
                if (cachedBitmap != null) {
                    ((MaskFrameView) childView.getParent()).highlighted = false;
                    ((MaskFrameView) childView.getParent()).invalidate();
                }
            }
        }
    }
    /**
     * Rebuilds both layers for a template. Editable texts and components go into stickerLayer in
     * ascending order, and shapes go into backgroundPanel2 through addStickerView.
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
            // Components are inserted after texts, so when a text and a component share an order,
            // the component wins and the text is dropped.
            editableComponents.put(componentInfo.getOrder(), componentInfo);
        }

        // Extracting the keys from the map and sorting them
        ArrayList keyList = new ArrayList(editableComponents.keySet());
        // Keys are sorted ascending so that higher orders are added later and are drawn above
        // lower ones.
        Collections.sort(keyList);

        int totalComponents = keyList.size();

        // Clearing existing views from the sticker layer
        this.stickerLayer.removeAllViews();

        // Iterating through the sorted keys to add views to the sticker layer
        for (int index = 0; index < totalComponents; index++) {
            Object component = editableComponents.get(keyList.get(index));

            // If the component is a ComponentInfo object
            if (component instanceof ComponentInfo) {
                ComponentInfo componentInfo = (ComponentInfo) component;
                // Only STICKER components get a view here; other non-image component types are
                // skipped.
                if (componentInfo.getType().equals("STICKER")) {
                    StickerView stickerView = new StickerView(this);
                    stickerView.setContainerSize(this.canvasLayout.getWidth(), this.canvasLayout.getHeight());
                    this.stickerLayer.addView(stickerView);
                    stickerView.setComponentInfo(componentInfo);
                    stickerView.applyScale(scaleX, scaleY);
                    stickerView.setStickerViewListener(this);
                    stickerView.setBorderVisibility(false);
                }
            } else {
                PictureDialogs dialog = new PictureDialogs(this);
                dialog.setContainerSize(this.canvasLayout.getWidth(), this.canvasLayout.getHeight());
                this.stickerLayer.addView(dialog);
                dialog.setTextInfo((TextInfo) component, false);
                dialog.applyScale(scaleX, scaleY);
                dialog.setPictureDialogListener(this);
                dialog.setBorderVisibility(false);
            }
        }

        // Remove all existing views from the background panel
        this.backgroundPanel2.removeAllViews();

        // If there are no shape components, dismiss the progress dialog
        if ((shapeComponents.size() == 0)) {
            // With no shapes, addStickerView never reaches its last position, so the dialog must
            // be dismissed here.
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
     * of backgroundPanel2. This assumes the list matches, in count and order, the shapes loaded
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
                    MaskFrameView maskFrameView = (MaskFrameView) this.backgroundPanel2.getChildAt(componentListIndex);

                    // get the image config (like X & Y) on the screen, to save it at database
                    ComponentInfo savedComponent = maskFrameView.getmComponentInfo();

                    long componentSaveId = 0L;

                    savedComponent.setOrder(index);
                    // The frame is re-parented to the new template, and its generated id becomes
                    // the parent of the image saved below. This is the link that addStickerView
                    // follows when it looks up the IMAGE child.
                    savedComponent.setTemplateId((int)componentId);

                    // save frame config on the screen
                    componentSaveId = (long)database.insertComponent(savedComponent, null);

                    componentListIndex++;
                    ImageView imageView = (ImageView) maskFrameView.getChildAt(0);

                    // Get the corresponding bitmap from the 'bitmapByTag' HashMap
                    Bitmap orderBitmap = (Bitmap) bitmapByTag.get(((Integer)imageView.getTag()).intValue());
                    // A frame still showing the placeholder has no cached bitmap, so only the
                    // frame itself is saved.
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
                            filePath = MediaHelper.saveImageInAppSpecificStorage(this,orderBitmap, fileName, "Sticker", new DecodeOptions());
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
                        // The saved size is the laid-out size multiplied by the current scale. The
                        // scale is also stored on its own, and that is what a user template
                        // restores.
                        stickerComponent.setWidth((int) (imageView.getWidth() * imageView.getScaleX()));
                        stickerComponent.setHeight((int)(imageView.getHeight() * imageView.getScaleY()));
                        stickerComponent.setResourcePath(filePath);
                        stickerComponent.setType("IMAGE");
                        stickerComponent.setColorType("colored");
                        stickerComponent.setColor(0);
                        stickerComponent.setOpacity(100);
                        stickerComponent.setRotation(imageView.getRotation());
                        stickerComponent.setRotationY(imageView.getRotationY());
                        stickerComponent.setEditMode("Edit");
                        stickerComponent.setLayerType(1);
                        stickerComponent.setLeftMargin(((FrameLayout.LayoutParams) imageView.getLayoutParams()).leftMargin);
                        stickerComponent.setTopMargin(((FrameLayout.LayoutParams) imageView.getLayoutParams()).topMargin);
                        stickerComponent.setScale(imageView.getScaleX());
                        stickerComponent.setFilterName( (String) filterByTag.get(((Integer)imageView.getTag()).intValue()));
                        stickerComponent.setFilterValue((Integer) filterIndexByPosition.get(((Integer) imageView.getTag()).intValue()));
                        stickerComponent.setShadowColor(0);
                        stickerComponent.setShadowSize(0);
                        stickerComponent.setMaskName("");
                        stickerComponent.setBorderName("");

                        // Insert this image configuration into the database
                        database.insertComponent(stickerComponent, null);
                        Log.e("scale is picture", imageView.getScaleX() + " ," + imageView.getScaleY());
                    }
                }
            }
        }
        return componentInfoList.size();
    }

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
                // Both buttons reset permissionRequested, do nothing more if isClickAllowed
                // refuses, and always close the source dialog.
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
                            // Both buttons share this flag, so the first rationale dialog shown
                            // from either button receives false.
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
                                    cameraPermissionAsked,
                                    PermissionHelper.PermissionType.IMAGE,
                                    imageLauncher
                                    );
                            cameraPermissionAsked=true;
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
     * Saves cropBitmap on a worker thread, with a local progress dialog that shadows the field.
     * The post-save steps run when that dialog is dismissed.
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
                            new DecodeOptions()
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
                    // After a successful save, an ad is shown when the application object is set;
                    // otherwise the share flow opens directly.
                    if (app != null) {
                        app.storyMaker.showAd(CreatePictureActivity.this, CreatePictureActivity.this);
                    } else {
                        openShare();
                    }
                }
            }
        });
    }
}
