package com.torrolin.storymaker;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import androidx.appcompat.app.AppCompatActivity;

import com.astuetz.PagerSlidingTabStrip;
import com.torrolin.storymaker.utility.GuidelineImageView;

import adapters.ColorAdapter2;
import adapters.FontChooserAdapter;
import adapters.ThumbnailAdapter2;

import app.callbacks.ActivityCallbacks;

import app.filter.FontStore;
import app.filter.PickerCallback;

import app.model.BitmapLoader;
import app.model.GestureTouchTools;
import app.model.PictureDialogs;
import app.model.StickerView;
import app.model.TemplateInfo;

import app.media.ImageUtils;

import app.resources.DecodeOptions;
import app.resources.Strings;
import app.resources.Styles;

import java.util.ArrayList;
import java.util.HashMap;

public class CreatePictureActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, GestureTouchTools.GestureListener, View.OnDragListener, PickerCallback, PictureDialogs.PictureDialogListener, StickerView.StickerViewListener, ActivityCallbacks {
    public static Bitmap originalBitmap = null;
    ImageView backgroundImageView;
    ImageView backgroundView;
    View canvasDivider;
    View overlayView;
    ProgressDialog progressDialog;
    String editMode;
    String currentFontName;
    String backgroundType;
    GuidelineImageView guidelineView;
    RelativeLayout stickerLayer;
    private RelativeLayout canvasLayout;
    RelativeLayout bottomLayout;
    int filterIntensity;
    int pendingSeek;
    public FontStore filterProcessor;
    HashMap bitmapByTag;
    HashMap filterByTag;
    HashMap filterIndexByPosition;
    HashMap effectParams;
    HashMap bitmapsByIndex;
    HashMap idsByIndex;
    private ArrayList itemList;
    ArrayList selectedUris;
    int currentIndex;
    private Bitmap currentBitmap;
    private String backgroundName;
    String currentName;
    private String backgroundKey;
    private int backgroundMode;
    int backgroundColorValue;
    RelativeLayout canvasLayout2;
    String cachedName;
    float canvasWidth2;
    float canvasHeight2;
    private Bitmap cropBitmap;
    int lastTime;
    int ratioHeight;
    private TemplateInfo currentItem;
    private int canvasOffsetX;
    private SeekBar alphaSeekBar;
    LinearLayout fontPanel;
    private int currentPosition;
    private int borderPadding;
    private RelativeLayout colorPanelContainer;
    private RelativeLayout alignPanelContainer;
    private RelativeLayout alignOptions;
    private RelativeLayout colorPanel2;
    private RelativeLayout colorTabOne;
    private RelativeLayout borderPanel;
    private RelativeLayout colorTabThree;
    private SeekBar alphaSeekBar2;
    private RelativeLayout editorContainer;
    private RelativeLayout foregroundLayer;
    ThumbnailAdapter2 adapterTextures;
    ColorAdapter2 colorAdapter;
    LinearLayout fontPanel2;
    LinearLayout backgroundPanel;
    PagerSlidingTabStrip tabStrip;
    FontChooserAdapter bitmapProcessor;
    ThumbnailAdapter2 adapterStickers;

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * TASK TO LOAD SELECTED background template.
     */
    private class LoadPictureTask extends AsyncTask<String, Integer, Boolean> {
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
                // If parsing fails, itemId stays 0 and onPostExecute treats the load as a new
                // picture.
                itemId = Integer.parseInt(number[0]);

                if (itemId != 0) {
                    StoryMakerDatabase database = StoryMakerDatabase.getInstance(CreatePictureActivity.this);
                    item = database.getTemplate(itemId);
                    database.close();

                    currentItem = item;
                    // Holds the template opacity. It is later passed to setImageAlpha, whose range
                    // is 0 to 255.
                    canvasOffsetX = item.getOpacity();

                    if (!item.getCategory().equals("USER")) {
                        // For non-USER templates, copy the per-tag state into index-keyed maps.
                        // This must run before bitmapByTag and itemList are cleared below, or the
                        // state is lost.
                        if (bitmapByTag.size() != 0) {
                            for (int i = 0; i < bitmapByTag.size(); i++) {
                                if (itemList.size() != 0) {
                                    bitmapsByIndex.put(i, (Bitmap) bitmapByTag.get(itemList.get(i)));
                                    effectParams.put(i, (String) filterByTag.get(itemList.get(i)));
                                    idsByIndex.put(i, (Integer) filterIndexByPosition.get(itemList.get(i)));
                                } else {
                                    bitmapsByIndex.put(i, (Bitmap) bitmapByTag.get(0));
                                    effectParams.put(i, (String) filterByTag.get(0));
                                    idsByIndex.put(i, (Integer) filterIndexByPosition.get(0));
                                }
                            }
                        } else {
                            if (!currentFontName.equals("")) {
                                backgroundType = currentFontName;
                                pendingSeek = filterIntensity;
                            }
                        }
                    }
                    bitmapByTag.clear();
                    itemList.clear();
                    editMode = item.getEditMode();
                    currentFontName = item.getFontName();
                    filterIntensity = item.getFilterIntensity();


                    //Extract background image
                    if (item.getBackgroundType().equals("USER_IMAGE")) {
                        backgroundMode = 1;
                        String path = item.getBackgroundValue();
                        bitmap = ImageUtils.decodeFile(path, canvasWidth2, canvasHeight2, new DecodeOptions());
                        // Keeps the decoded image before it is resized to the canvas. The field is
                        // static, so every instance shares it.
                        originalBitmap = bitmap;
                        bitmap = ImageUtils.resizeBitmap(bitmap, (int) canvasWidth2, (int) canvasHeight2, new DecodeOptions());
                    }

                    //Extract solid color background
                    if (item.getBackgroundType().equals("COLOR")) {
                        backgroundMode = 2;
                        backgroundKey = item.getBackgroundValue();
                        colorAdapter.selectByName(backgroundKey);
                        adapterStickers.selectByName("");
                        adapterTextures.selectByName("");
                        // A COLOR value must be a decimal integer string. A NumberFormatException
                        // falls into the catch and leaves bitmap null.
                        bitmap = BitmapLoader.createColorBitmap(Integer.parseInt(item.getBackgroundValue()), item.getWidth(), item.getHeight());
                        bitmap = ImageUtils.resizeBitmap(bitmap, (int) canvasWidth2, (int) canvasHeight2, new DecodeOptions());
                    }

                    //Extract texture image
                    if (item.getBackgroundType().equals("TEXTURE")) {
                        backgroundMode = 3;
                        backgroundKey = item.getBackgroundValue();
                        adapterStickers.selectByName(backgroundKey);
                        colorAdapter.selectByName("");
                        adapterTextures.selectByName("");
                        alphaSeekBar.setProgress(item.getTextureProgress());
                        backgroundName = item.getBackgroundValue();
                        if (item.getShapeMode() == 1) {
                            // Shape mode 1 passes canvasWidth2 for both sides, so the texture is
                            // square.
                            bitmap = BitmapLoader.createTextureBitmap(CreatePictureActivity.this, item.getBackgroundValue(), (int) canvasWidth2, (int) canvasWidth2, alphaSeekBar);
                        } else {
                            bitmap = BitmapLoader.createTextureBitmap(CreatePictureActivity.this, item.getBackgroundValue(), item.getWidth(), item.getHeight(), alphaSeekBar);
                        }
                        bitmap = ImageUtils.resizeBitmap(bitmap, (int) canvasWidth2, (int) canvasHeight2, new DecodeOptions());
                    }

                    //Extract background template
                    if (item.getBackgroundType().equals("BG_IMAGE")) {
                        backgroundMode = 4;
                        backgroundKey = item.getBackgroundValue();
                        adapterTextures.selectByName(backgroundKey);
                        colorAdapter.selectByName("");
                        adapterStickers.selectByName("");
                        // Two-pass decode. The first pass reads only the bounds, so no pixels are
                        // allocated for the decrypted resource.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        byte arrayData[] = JniUtils.decryptResourceJNI(CreatePictureActivity.this, item.getBackgroundValue());
                        BitmapFactory.decodeByteArray(arrayData, 0, arrayData.length, options);
                        BitmapFactory.Options options2 = new BitmapFactory.Options();
                        // Sample size is computed against the smaller canvas side. For example, a
                        // 1080x1920 canvas targets 1080.
                        options2.inSampleSize = ImageUtils.calculateInSampleSize(options.outWidth, options.outHeight, (int) (canvasWidth2 < canvasHeight2 ? canvasWidth2 : canvasHeight2));
                        options.inJustDecodeBounds = false;
                        // Turns off density scaling, so the decoded size depends only on the
                        // sample size.
                        options2.inScaled = false;
                        bitmap = BitmapFactory.decodeByteArray(arrayData, 0, arrayData.length, options2);
                        bitmap = BitmapLoader.cropToRatio(bitmap, lastTime, ratioHeight);
                        bitmap = ImageUtils.resizeBitmap(bitmap, (int) canvasWidth2, (int) canvasHeight2, new DecodeOptions());
                        // Shaped templates are shaped at canvas size, then resized back to the
                        // template's own width and height.
                        if (item.getShapeMode() == 1) {
                            bitmap = BitmapLoader.applyShape(bitmap);
                            bitmap = ImageUtils.resizeBitmap(bitmap, item.getWidth(), item.getHeight(), new DecodeOptions());
                        }
                    }
                } else {
                    backgroundMode = 1;
                    if (selectedUris.size() != 0) {
                        // Only the first selected Uri is used. It is decoded against the larger
                        // canvas side, e.g. 1920 for a 1080x1920 canvas.
                        bitmap = ImageUtils.decodeUri(CreatePictureActivity.this, (Uri) selectedUris.get(0), (int) canvasWidth2 > (int) canvasHeight2 ? (int) canvasWidth2 : (int) canvasHeight2, new DecodeOptions());
                    } else {
                        // With no Uri selected, the bitmap stored under currentPosition is used
                        // instead.
                        bitmap = (Bitmap) bitmapByTag.get(currentPosition);
                    }
                    originalBitmap = bitmap;
                    bitmap = ImageUtils.resizeBitmap(bitmap, (int) canvasWidth2, (int) canvasHeight2, new DecodeOptions());
                }
            } catch (Exception | Error ex) {
                ex.printStackTrace();
            }
            // Always reports true, even after a failure. Any Exception or Error, including running
            // out of memory while decoding, is only printed, so onPostExecute must tell failure
            // from success by whether bitmap is still null.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            //If page edit, set the background image alpha value
            if (itemId != 0) {
                // The bottom panel is shown only for texture backgrounds.
                if (item.getBackgroundType().equals("TEXTURE")) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
                alphaSeekBar2.setProgress(canvasOffsetX);
            } else {
                // A new picture has no stored opacity, so the overlay image is set fully
                // transparent.
                canvasOffsetX = 0;
            }
            backgroundImageView.setImageAlpha(canvasOffsetX);
            // A null bitmap means nothing could be decoded. A brand-new picture (itemId 0, mode 1)
            // just closes the dialog; any other case offers the discard dialog for the item.
            if (bitmap != null) { //apply the selected picture & template
                applyTemplate(bitmap, item);
            } else {
                progressDialog.dismiss();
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
        private ProgressDialog progressDialog;
        String resourceName;
        String mode;
        int colorValue;
        Bitmap resultBitmap = null;

        public ApplyPictureTask(String resourceName, String mode, int colorValue) {
            this.resourceName = resourceName;
            this.mode = mode;
            this.colorValue = colorValue;
        }

        @Override
        protected void onPreExecute() {
            //Show loading spinner dialog
            progressDialog = new ProgressDialog(CreatePictureActivity.this, Styles.progressDialogTheme);
            progressDialog.setMessage(getResources().getString(Strings.progressMessage));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * "texture" and "color" take their size from currentBitmap, and every mode reads
         * currentItem. A template load must finish before this task runs. Any other mode keeps
         * currentBitmap as it is.
         */
        @Override
        protected String doInBackground(String... number) {
            if (mode.equals("bg")) {
                // Clears backgroundName so that a background image replaces any earlier texture
                // name.
                backgroundName = "";
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                byte arrayData[] = JniUtils.decryptResourceJNI(CreatePictureActivity.this, resourceName);
                BitmapFactory.decodeByteArray(arrayData, 0, arrayData.length, options);
                BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inSampleSize = ImageUtils.calculateInSampleSize(options.outWidth, options.outHeight, (int) (canvasWidth2 < canvasHeight2 ? canvasWidth2 : canvasHeight2));
                options.inJustDecodeBounds = false;
                options2.inScaled = false;
                cropBitmap = BitmapFactory.decodeByteArray(arrayData, 0, arrayData.length, options2);
                // Same two-pass decode as LoadPictureTask. The background is cropped and sized
                // before the overlays are drawn on it.
                cropBitmap = BitmapLoader.cropToRatio(cropBitmap, lastTime, ratioHeight);
                cropBitmap = ImageUtils.resizeBitmap(cropBitmap, (int) canvasWidth2, (int) canvasHeight2, new DecodeOptions());
                if (currentItem.getShapeMode() == 1) {
                    cropBitmap = BitmapLoader.applyShape(cropBitmap);
                    cropBitmap = ImageUtils.resizeBitmap(cropBitmap, currentItem.getWidth(), currentItem.getHeight(), new DecodeOptions());
                }
                currentBitmap = renderOverlays(cropBitmap, currentItem.getOverlayIndex(), false);
            } else if (mode.equals("texture")) {
                currentBitmap = BitmapLoader.createTextureBitmap(CreatePictureActivity.this, resourceName, currentBitmap.getWidth(), currentBitmap.getHeight(), alphaSeekBar);
                currentBitmap = renderOverlays(currentBitmap, currentItem.getOverlayIndex(), false);
            } else if (mode.equals("color")) {
                Bitmap tempBitmap = BitmapLoader.createColorBitmap(colorValue, currentBitmap.getWidth(), currentBitmap.getHeight());
                if (currentItem.getShapeMode() == 1) {
                    tempBitmap = BitmapLoader.applyShape(tempBitmap);
                }
                currentBitmap = renderOverlays(tempBitmap, currentItem.getOverlayIndex(), false);
                // Only the color path resizes after drawing the overlays. The other paths already
                // work at canvas size or take their size from currentBitmap.
                currentBitmap = ImageUtils.resizeBitmap(currentBitmap, (int) canvasWidth2, (int) canvasHeight2, new DecodeOptions());
            }
            resultBitmap = BitmapLoader.createOverlayBitmap(CreatePictureActivity.this, currentBitmap, borderPadding);
            return "yes";
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            if (mode.equals("bg")) {
                bottomLayout.setVisibility(View.GONE);
            } else if (mode.equals("texture")) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            backgroundView.setImageBitmap(currentBitmap);
            // Keeps the previous overlay image if none was produced.
            if (resultBitmap != null) {
                backgroundImageView.setImageBitmap(resultBitmap);
            }
            // The canvas is sized to the bitmap's pixel size.
            canvasLayout.getLayoutParams().height = currentBitmap.getHeight();
            canvasLayout.getLayoutParams().width = currentBitmap.getWidth();
            canvasLayout.postInvalidate();
            canvasLayout.requestLayout();

            // Posting defers this until the canvas layout pass runs, so editorContainer's height
            // is read after the resize.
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

    @Override
    public void onRotateMove(View view) {
        // Edit panels stay hidden while a sticker is rotated or scaled and come back on release.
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
        // The second argument is true only when the view is centered on Y. onOtherXY passes false
        // for both.
        guidelineView.showGuidelines(false, true);

    }

    @Override
    public void onOtherXY(View view) {
        guidelineView.showGuidelines(false, false);
    }
}
