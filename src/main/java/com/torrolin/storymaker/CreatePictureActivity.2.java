package com.torrolin.storymaker;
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
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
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
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.astuetz.PagerSlidingTabStrip;
import com.torrolin.storymaker.utility.TextActivity;

import adapters.FontChooserAdapter;
import adapters.ImageListAdapter;
import adapters.ThumbnailAdapter2;

import callbacks.ActivityCallbacks;

import app.filter.FontStore;
import app.filter.PickerCallback;

import app.media.DeviceUtils;
import app.media.ImageUtils;
import app.media.MediaHelper;

import app.model.ColorUtils;
import app.model.ComponentInfo;
import model.GestureHelper;
import app.model.PictureDialogs;
import app.model.StickerView;
import app.model.TemplateInfo;
import app.model.TextInfo;

import app.resources.DecodeOptions;
import app.resources.DrawableIds;
import app.resources.Ids;
import app.resources.Layouts;
import app.resources.Strings;
import resources.Styles;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import uz.shift.colorpicker.LineColorPicker;

/**
 * Editor screen for a story picture. It handles tool panels, sticker and text layers, saving as an
 * image or a user template, and feedback mail.
 */
public class CreatePictureActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        GestureHelper.GestureListener, View.OnDragListener, PickerCallback, PictureDialogs.PictureDialogListener,
        StickerView.StickerViewListener, ActivityCallbacks {
    TextView statusText;
    ImageView backgroundImageView;
    Button btnBack;
    ImageButton btnStickerTool;
    ImageButton btnFilterTool;
    ImageButton backButton;
    ProgressDialog progressDialog;
    private RecyclerView colorList;
    public FontStore filterProcessor;
    FontChooserAdapter bitmapProcessor;
    int filterIntensity;
    String editMode;
    String templateType;
    private final int requestCode;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    SeekBar intensitySeekBar;
    String backgroundType;
    String currentFontName;
    LinearLayout bottomPanel;
    LinearLayout fontPanel;
    int currentIndex;
    ThumbnailAdapter2 adapterTextures;
    HashMap bitmapsByIndex;

    RelativeLayout bottomPanel2;
    ImageButton alignToggleButton;

    LinearLayout alignPanel;
    LinearLayout filterPanel;
    LinearLayout colorPanel;

    RelativeLayout backgroundPanel2;
    LinearLayout backgroundPanel;
    String aspectRatio;
    int ratioHeight;
    LinearLayout bottomToolsLayout;
    View canvasDivider;
    HashMap idsByIndex;
    private RecyclerView backgroundList;
    boolean adShown;
    private RecyclerView recyclerTextures;
    ImageView currentImageView;
    private Animation fadeInAnimation;
    private float scaleX;
    private float scaleY;
    private RelativeLayout canvasLayout;
    private Bitmap currentBitmap;
    private String backgroundKey;
    public static Bitmap originalBitmap;
    private RelativeLayout mainContainer;
    private RelativeLayout colorPanel2;
    private LineColorPicker textColorPicker;
    private LineColorPicker shadowColorPicker;
    private SeekBar alphaSeekBar2;
    private SeekBar opacitySeekBar2;
    LinearLayout fontPanel3;
    private RelativeLayout borderPanel;
    private boolean borderVisible;
    private Animation showAnimation;
    int fallbackIndex;
    private Bitmap cropBitmap;
    private TemplateInfo currentItem;
    private ArrayList itemList;
    RelativeLayout alignPanelLayout;
    RelativeLayout fontOptions;
    RelativeLayout colorAdjustPanel;
    RelativeLayout alignPanel2;
    RelativeLayout alignButtonGroup;
    private RecyclerView fontRecycler;
    private Typeface boldFont;
    private ImageListAdapter templateAdapter;
    private Typeface bodyTypeface;
    private List pendingTemplates;
    private LinearLayout fillPanel;
    private LineColorPicker backgroundColorPicker;
    RelativeLayout stickerLayer;
    int currentStickerColor;
    private View overlayView2;
    private LinearLayout colorOptionsLayout;
    private int colorMode;
    int backgroundColorValue;
    private RecyclerView colorRecycler;
    private int backgroundMode;
    private LinearLayout bottomPanel3;
    ImageView backgroundView;
    private View.OnTouchListener defaultTouchListener;
    private Animation slideOutAnimation;
    private RelativeLayout alignPanelContainer;
    private RelativeLayout canvasLayout2;
    private LineColorPicker borderColorPicker;
    private SeekBar alphaSeekBar;
    private RelativeLayout colorOptionsLayout2;
    PagerSlidingTabStrip tabStrip;
    float canvasWidth2;
    float canvasHeight2;
    String templateName;
    int backgroundColorValue2;
    private RelativeLayout backgroundOptions2;
    int currentTab;

    private Bitmap renderOverlays(Bitmap baseBitmap, int templateId, boolean includeText) {
        StoryMakerDatabase db = StoryMakerDatabase.getInstance(this.getApplicationContext());
        ArrayList textItems = null;
        // textItems stays null when includeText is false. The loop that reads it is guarded by the
        // same flag.
        if (includeText)
            textItems = db.getTexts(templateId, "NotEdit");
        ArrayList compItems = db.getEditableComponents(templateId, "NotEdit");
        db.close();
        // Text and component entries share one id space here. A component whose id equals a text
        // id replaces that text entry, because components are added second.
        HashMap allItems = new HashMap<>();

        if (includeText) {
            for (Object obj : textItems) {
                allItems.put(((TextInfo) obj).getId(), obj);
            }
        }
        for (Object obj : compItems) {
            ComponentInfo item = (ComponentInfo) obj;
            allItems.put(item.getId(), item);
        }
        // Items are drawn in the order of their ids
        List keyList = new ArrayList<>(allItems.keySet());
        Collections.sort(keyList);
        int itemCount = keyList.size();
        float templateWidth = currentItem.getWidth();
        float templateHeight = currentItem.getHeight();
        float bitmapWidth = baseBitmap.getWidth();
        float bitmapHeight = baseBitmap.getHeight();
        scaleX = bitmapWidth / templateWidth;
        scaleY = bitmapHeight / templateHeight;
        // These scale factors live in fields because drawOverlayItem reads them, so they must be
        // set before any item is drawn. Example: a template 1080 wide drawn onto a 540 wide bitmap
        // gives scaleX = 0.5.
        Bitmap outputBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());
        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(baseBitmap, 0, 0, null);
        ComponentInfo compItem = null;
        // Only ComponentInfo entries are painted in this loop. Any type other than "STICKER" is
        // drawn as a shape.
        for (int i = 0; i < itemCount; i++) {
            Object obj = allItems.get(keyList.get(i));
            if (obj instanceof ComponentInfo) {
                compItem = (ComponentInfo) obj;
                if (compItem.getType().equals("STICKER"))
                    drawOverlayItem(canvas, compItem, "STICKER");
                else
                    drawOverlayItem(canvas, compItem, "SHAPE");
            }
        }
        return outputBitmap;
    }

    /**
     * Shows the report dialog. The mail action opens an email composer with the given feedback
     * text and device info attached.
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
                // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps. If none
                // is installed, ActivityNotFoundException is caught and only logged, after the
                // dialog is already gone.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("mailto:"));
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(Strings.support_email)});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(Strings.app_name) + " V1.5 7");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(Strings.report_message) + " " + getResources().getString(Strings.report_screen) + ".\n\n" + feedback + "\n\n" + getResources().getString(Strings.device_info) + "\n" + DeviceUtils.getDeviceInfo(CreatePictureActivity.this));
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

    private void saveAsTemplate() {
        // The canvas is captured between these two calls, with the status text hidden so it does
        // not appear in the thumbnail. Its earlier visibility is restored afterwards.
        setEditingHidden(false);
        int visibility = statusText.getVisibility();
        statusText.setVisibility(View.GONE);
        Bitmap bitmap = captureView(canvasLayout);
        setEditingHidden(true);
        statusText.setVisibility(visibility);
        final ProgressDialog progressDialog = new ProgressDialog(this, Styles.DialogTheme);
        progressDialog.setMessage(DeviceUtils.createTypefaceSpannedText(this, bodyTypeface, Strings.saving));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Save thumbnail and background, then store the template
        Thread workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String thumbnailName = "Thumb_" + System.currentTimeMillis() + ".png";
                String thumbnailPath = null;
                // Save Bitmap to storage and get path
                try {
                    thumbnailPath = MediaHelper.saveImageInAppSpecificStorage(CreatePictureActivity.this, bitmap, thumbnailName, "Thumbnail", new DecodeOptions());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Information for inserting into database
                if (null != thumbnailPath) {
                    TemplateInfo template = new TemplateInfo();
                    template.setName("");
                    template.setThumbnailPath(thumbnailPath);
                    template.setSource("USER");
                    if (null != currentItem) {
                        template.setParentId(currentItem.getId());
                    } else {
                        template.setParentId(0);
                    }
                    template.setWidth(canvasLayout.getWidth());
                    template.setHeight(canvasLayout.getHeight());
                    template.setAlphaProgress(alphaSeekBar.getProgress());
                    template.setBackgroundKey(backgroundKey);
                    template.setBackgroundAlphaProgress(alphaSeekBar2.getProgress());

                    // backgroundMode 1 (user image) stores the saved file path in place of
                    // backgroundKey. If that save fails, the stored key becomes null. Modes 2 to 4
                    // keep backgroundKey and set only the type; any other mode leaves the type
                    // unset.
                    if (backgroundMode == 1) {
                        String backgroundName = "Background_" + System.currentTimeMillis() + ".png";
                        // Save Bitmap to storage and get path
                        String backgroundPath = null;
                        try {
                            backgroundPath = MediaHelper.saveImageInAppSpecificStorage(CreatePictureActivity.this, originalBitmap, backgroundName, "Background", new DecodeOptions());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        template.setBackgroundKey(backgroundPath);
                        template.setBackgroundType("USER_IMAGE");
                        Log.i("testing", "Copy Path : " + backgroundPath);
                    }
                    if (backgroundMode == 2) {
                        template.setBackgroundType("COLOR");
                    }
                    if (backgroundMode == 3) {
                        template.setBackgroundType("TEXTURE");
                    }
                    if (backgroundMode == 4) {
                        template.setBackgroundType("BG_IMAGE");
                    }

                    template.setFontName(currentFontName);
                    template.setFilterIntensity(filterIntensity);
                    template.setLeftMargin(0);
                    template.setTopMargin(0);
                    template.setEditMode(editMode);
                    template.setComment("");
                    long templateId = 0;
                    StoryMakerDatabase db = StoryMakerDatabase.getInstance(CreatePictureActivity.this.getApplicationContext());
                    // The template row must be inserted first, because its id is passed to
                    // saveStickers and applyTextEffects. The sticker result id is in turn passed
                    // to applyTextEffects.
                    templateId = db.insertTemplate(template, null);
                    int saveStickerResultId = saveStickers(templateId, db);

                    applyTextEffects(templateId, db, saveStickerResultId);
                    // The user template list is reloaded while the database is still open, then
                    // shown by the dismiss listener.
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
                        // The flag is written for every template type except "selectTemplate".
                        // commit() writes it synchronously before the dialog closes.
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
    private void showBottomPanel() {
        btnFilterTool.setBackgroundResource(DrawableIds.tool_selected);
        fillPanel.setVisibility(View.VISIBLE);
        bottomPanel2.startAnimation(fadeInAnimation);
    }
    /**
     * Edits the topmost layer: it takes the last child of stickerLayer. This requires at least one
     * child, and that child must be a PictureDialogs.
     */
    private void openTextEditor() {
        borderVisible = true;
        RelativeLayout frameLayout = stickerLayer;
        int childCount = frameLayout.getChildCount();
        PictureDialogs customImageView = (PictureDialogs) frameLayout.getChildAt(childCount - 1);
        TextInfo textInfo = customImageView.getTextInfo();
        Intent intent = new Intent(CreatePictureActivity.this, TextActivity.class);
        Bundle bundle = new Bundle();
        bundle.putFloat("X", textInfo.getX());
        bundle.putFloat("Y", textInfo.getY());
        bundle.putInt("wi", textInfo.getWidth());
        bundle.putInt("he", textInfo.getHeight());
        bundle.putString("text", textInfo.getText());

        bundle.putString("fontName", textInfo.getFontName());
        bundle.putInt("tColor", textInfo.getTextColor());
        bundle.putInt("tAlpha", textInfo.getTextAlpha());

        bundle.putInt("shadowColor", textInfo.getShadowColor());
        bundle.putInt("shadowProg", textInfo.getShadowProgress());

        bundle.putString("bgDrawable", textInfo.getBackgroundDrawable());
        bundle.putInt("bgColor", textInfo.getBackgroundColor());
        bundle.putInt("bgAlpha", textInfo.getBackgroundAlpha());
        bundle.putFloat("rotation", textInfo.getRotation());
        bundle.putString("gravity", textInfo.getGravity());

        intent.putExtras(bundle);
        // The edited text comes back as the result for request code 908.
        startActivityForResult(intent, 908);
    }
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment is in the container. The transaction is not added to
        // the back stack, so Back does not restore the previous fragment.
        fragmentTransaction.replace(Ids.fragment_container, fragment, "fragment");
        fragmentTransaction.commit();
    }

    private void drawOverlayItem(Canvas canvas, ComponentInfo compInfo, String type) {
        float x = compInfo.getX();
        float y = compInfo.getY();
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

        // Integer division happens before the cast, so an odd size drops the half pixel. Example:
        // a target width of 101 gives a pivot of 50.
        float pivotX = (float) (targetWidth / 2);
        float pivotY = (float) (targetHeight / 2);

        float rotation = compInfo.getRotation();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image bounds. Those bounds feed the sample size used by
        // the real decode below.
        options.inJustDecodeBounds = true;
        byte[] data = JniUtils.decryptResourceJNI(CreatePictureActivity.this, compInfo.getEncryptedPath());
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        BitmapFactory.Options siz = new BitmapFactory.Options();
        // The sample size is chosen against the smaller of the two canvas dimensions.
        int criticalSize = (int) (canvasWidth2 < canvasHeight2 ? canvasWidth2 : canvasHeight2);
        siz.inSampleSize = ImageUtils.calculateInSampleSize(options.outWidth, options.outHeight, criticalSize);
        options.inJustDecodeBounds = false;
        // inScaled false keeps the decoded size free of density scaling, so only inSampleSize
        // shrinks it. The second decode uses siz, not options.
        siz.inScaled = false;
        Bitmap decodedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, siz);

        Bitmap sourceBitmap = Bitmap.createScaledBitmap(decodedBitmap, targetWidth, targetHeight, true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (type.equals("SHAPE"))
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        else {
            // Opacity runs 0..100 and maps to 0..255 alpha. Example: 50 gives round(127.5) = 128.
            paint.setAlpha(Math.round(compInfo.getOpacity() / 100.0f * 255.0f));
            ColorFilter colorFilter = null;

            if (compInfo.getColorName().equals("white")) {
                if (compInfo.getTintColor() == 0) {
                    // A multiply of -1 (0xFFFFFFFF) with an add of 0 leaves the colours unchanged.
                    // A tint of 0 therefore means "no tint".
                    colorFilter = new LightingColorFilter(0x000000, -1);
                } else {
                    colorFilter = new LightingColorFilter(0x000000, compInfo.getTintColor());
                }
            } else {
                if (compInfo.getHue() == 0) {
                    colorFilter = new LightingColorFilter(0x000000, -1);
                } else if (compInfo.getHue() == 360) {
                    // A multiply of 0xFF000000 zeroes the RGB channels, so hue 360 draws the
                    // sticker black.
                    colorFilter = new LightingColorFilter(0x000000, -16777216);
                } else if (compInfo.getHue() >= 1 && compInfo.getHue() <= 5) {
                    colorFilter = null;
                } else {
                    colorFilter = ColorUtils.createHueFilter(compInfo.getHue());
                }
            }
            paint.setColorFilter(colorFilter);
        }
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // Apply rotation and flipping
        Matrix matrix = new Matrix();
        // preRotate and then preScale give the order flip, rotate, translate. Flip and rotation
        // both happen around the item's own centre, and only then is it moved to its mapped
        // position. Reordering these calls moves the pivot.
        matrix.preRotate(rotation, pivotX, pivotY);

        if (compInfo.getFlip() != 0.0f) {
            matrix.preScale(-1.0f, 1.0f, pivotX, pivotY);
        }

        matrix.postTranslate(mappedX, mappedY);

        // Draw the bitmap on the canvas with applied transformations
        canvas.drawBitmap(sourceBitmap, matrix, paint);
        // The scaled copy is used only for this draw, so it is released right away.
        sourceBitmap.recycle(); // Clean up bitmap resources
    }
    private void showSaveDialog() {
        final Dialog dialog = new Dialog(CreatePictureActivity.this);
        // requestFeature must be called before setContentView, otherwise the window rejects it.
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
                // The capture is resized to the stored canvas size before saving.
                cropBitmap = ImageUtils.resizeBitmap2(cropBitmap, (int) canvasWidth2, (int) canvasHeight2, new DecodeOptions());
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
    private void applyTemplate(Bitmap bitmap, TemplateInfo item) {
        // With a template and a non free-style mode, overlays are baked into the bitmap. The
        // background then ignores touches: returning false leaves the event unconsumed.
        if ((item != null) && !editMode.equals("FREE_STYLE")) {
            currentBitmap = renderOverlays(bitmap, item.getTemplateId(), true);
            backgroundImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
            });
        } else {
            // A null font name is normalised to "" so the empty check below cannot throw. An empty
            // name means no filter is applied.
            if (currentFontName == null)
                currentFontName = "";
            if (!currentFontName.equals("")) {
                GPUImage filter = new GPUImage(this);
                currentBitmap = applyFilterEffect(currentFontName, filterIntensity, bitmap, filter);
            } else {
                currentBitmap = bitmap;
            }
            backgroundImageView.setOnTouchListener(defaultTouchListener);
        }
        if (canvasLayout2.getVisibility() == View.VISIBLE) {
            fontOptions.setBackgroundResource(DrawableIds.tab_selected);
            colorAdjustPanel.setBackgroundResource(DrawableIds.tab_unselected);
            alignPanel2.setBackgroundResource(DrawableIds.tab_unselected);
            alignButtonGroup.setBackgroundResource(DrawableIds.tab_unselected);
            highlightToolIcon(Ids.default_tool);
        } else {
            fontOptions.setBackgroundResource(DrawableIds.tab_unselected);
            colorAdjustPanel.setBackgroundResource(DrawableIds.tab_unselected);
            alignPanel2.setBackgroundResource(DrawableIds.tab_unselected);
            alignButtonGroup.setBackgroundResource(DrawableIds.tab_unselected);
            highlightToolIcon(0);
        }
        // Both layers are emptied before the new template's components are loaded.
        resetEditorState();
        stickerLayer.removeAllViews();
        backgroundPanel2.removeAllViews();
        // The listener is replaced on every call. Components load only after the slide-out
        // animation ends. Without a template, the progress dialog is dismissed instead, so it must
        // already exist.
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

    private void showMenuPanel() {
        btnStickerTool.setBackgroundResource(DrawableIds.tool_selected);
        colorOptionsLayout.setVisibility(View.VISIBLE);
        alignPanelLayout.startAnimation(showAnimation);
        alignPanelLayout.requestLayout();
        alignPanelLayout.postInvalidate();

        // The post runs after the pending layout pass, so adjustScrollView sees the panel's
        // measured size.
        alignPanelLayout.post(new Runnable() {
            @Override
            public void run() {
                adjustScrollView(overlayView2);
            }
        });
    }

}
