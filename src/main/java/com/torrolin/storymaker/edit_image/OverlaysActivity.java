/*
 * Lets the user pick one of thirty bundled overlay images, blend it over the photo held in
 * PhotoEditor.currentBitmap at an adjustable opacity, and, on Done, write the blended result back
 * to that same static field. onCreate reads the shared photo, wires thirty overlay buttons, an
 * opacity slider, a press-and-hold compare button and a done button, then starts OverlayLoadTask.
 * That task builds a framed 206x206 preview per overlay off the UI thread and sets each one as a
 * button background. Every preview, slider step and thumbnail goes through blendBitmaps, which
 * renders into a new bitmap, so originalBitmap is only ever read. The fields overlayBitmap,
 * overlayAlpha and overlayedBitmap carry the current choice between the handlers, while a banner
 * ad follows the activity's create, pause, resume and destroy calls.
 */
package com.torrolin.storymaker.edit_image;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ads.BannerAd;
import app.resources.AnimRes;
import app.resources.DrawableIds;
import app.resources.FontUtils;
import app.resources.Ids;
import app.resources.Layouts;

import com.torrolin.storymaker.StoryMakerApplication;

/**
 * Most instance state is touched only from UI-thread callbacks; the exception is overlayAlpha,
 * which OverlayLoadTask also reads on its worker thread while it blends the thumbnails.
 */
public class OverlaysActivity extends Activity {
    RelativeLayout topLayout;
    RelativeLayout bottomLayout;
    RelativeLayout loadingLayout;
    /**
     * The number in each overlayButtonN name does not match its slot: onCreate binds
     * overlayButton20 to overlay_button_1, overlayButton30 to overlay_button_3 and overlayButton1
     * to overlay_button_12. What ties a button together is the N shared by its resource id, the
     * DrawableIds.overlay_N it decodes on click and the blendedThumbnailN it receives in
     * onPostExecute.
     */
    Button overlayButton1;
    Button overlayButton2;
    Button overlayButton3;
    Button overlayButton4;
    Button overlayButton5;
    Button overlayButton6;
    Button overlayButton7;
    Button overlayButton8;
    Button overlayButton9;
    Button overlayButton10;
    Button overlayButton11;
    Button overlayButton12;
    Button overlayButton13;
    Button overlayButton14;
    Button overlayButton15;
    Button overlayButton16;
    Button overlayButton17;
    Button overlayButton18;
    Button overlayButton19;
    Button overlayButton20;
    Button overlayButton21;
    Button overlayButton22;
    Button overlayButton23;
    Button overlayButton24;
    Button overlayButton25;
    Button overlayButton26;
    Button overlayButton27;
    Button overlayButton28;
    Button overlayButton29;
    Button overlayButton30;
    /**
     * Shows either originalBitmap or the latest overlayedBitmap; the overlay buttons, the slider
     * and the compare button all swap its content.
     */
    ImageView previewImage;
    Animation enterAnimation;
    Animation exitAnimation;
    Button compareButton;
    Button doneButton;

    SharedPreferences preferences;

    /**
     * The photo being edited, taken by reference from PhotoEditor.currentBitmap. It is passed as
     * the base to every blend and shown by the compare button, and nothing here draws into it, so
     * each blend starts from the same untouched pixels.
     */
    Bitmap originalBitmap;
    /**
     * Full-size decode of the last tapped overlay. It is null until the first overlay button is
     * tapped, and the slider reuses it, so moving the slider re-blends the same overlay rather
     * than decoding it again.
     */
    Bitmap overlayBitmap;
    /**
     * The latest blend, shown in the preview and handed back on Done. It starts as the same object
     * as originalBitmap, so pressing Done before choosing any overlay leaves the shared photo
     * unchanged.
     */
    Bitmap overlayedBitmap;

    /**
     * Range 0 to 255, set in onCreate; its progress is passed straight into blendBitmaps as the
     * overlay alpha.
     */
    SeekBar opacitySeekBar;
    /**
     * Starts at 80, the same value onCreate gives the slider, so the first blend after an overlay
     * tap matches the slider position. OverlayLoadTask also reads this field when it blends the
     * thumbnails.
     */
    int overlayAlpha = 80; // current overlay opacity, updated by the seek bar

    TextView titleText;

    /**
     * Title typeface for titleText; the body typeface below goes to the compare button.
     */
    Typeface primaryTypeface;
    Typeface secondaryTypeface;

    /**
     * Null when the Application object is not a StoryMakerApplication; in that case no ad is
     * loaded and onResume skips the purchase check.
     */
    private StoryMakerApplication app;
    /**
     * Null when no ad was loaded, or after onResume released the ad for a user with a purchase.
     * Every lifecycle method checks for null before using it.
     */
    private BannerAd adManager;

    /**
     * Returns a new bitmap grown by borderSize on each side, filled with borderColor, with bmp
     * drawn inside at (borderSize, borderSize), so only a borderSize-wide frame of the fill stays
     * visible. The task passes a 200x200 blend, 3 and white: 200 + 2*3 = 206, so the result is
     * 206x206 with the blend covering pixels 3 to 202 on each axis. The input bitmap is not
     * changed.
     */
    private Bitmap addBorder(Bitmap bmp, int borderSize, int borderColor) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        // Uses bmp's own config, so an ARGB_8888 blend from blendBitmaps yields an ARGB_8888
        // framed copy.
        Bitmap bigBmp = Bitmap.createBitmap(width + 2 * borderSize, height + 2 * borderSize, bmp.getConfig());
        Canvas canvas = new Canvas(bigBmp);

        // The fill comes first because the drawBitmap call that follows covers everything but the
        // frame. Wherever bmp has transparent pixels, this colour shows through.
        canvas.drawColor(borderColor);
        // Offset by borderSize on both axes and drawn with a null Paint, so no extra alpha or
        // filtering is applied to the copied pixels.
        canvas.drawBitmap(bmp, borderSize, borderSize, null);
        return bigBmp;
    }

    /**
     * Builds the screen, reads the shared photo and wires every control. Order matters in two
     * places: the no-title request must come before setContentView, and the null check on the
     * photo must come before anything that blends or starts the thumbnail task.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView; the platform throws if a window
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(Layouts.activity_overlays);

        // The cast is guarded, so under another Application class the activity still works,
        // without ads and without the purchase check.
        if (this.getApplication() instanceof StoryMakerApplication) {
            this.app = (StoryMakerApplication)this.getApplication();
        }
        if (this.app != null) {
            // The banner goes into the ad_container view. It is requested before the photo check,
            // so an ad is created even when the activity finishes at once below, and onDestroy
            // still disposes of it.
            this.adManager = this.app.storyMaker.loadBannerAd((ViewGroup)findViewById(Ids.ad_container));
        }
        topLayout = (RelativeLayout) findViewById(Ids.top_layout);
        bottomLayout = (RelativeLayout) findViewById(Ids.bottom_layout);
        loadingLayout = (RelativeLayout) findViewById(Ids.loading_layout);
        // Hidden here and then shown again a few lines below, together with the enter animation.
        loadingLayout.setVisibility(View.INVISIBLE);
        previewImage = (ImageView) findViewById(Ids.preview_image);
        doneButton = (Button) findViewById(Ids.done_button);
        opacitySeekBar = (SeekBar) findViewById(Ids.opacity_seekbar);
        titleText = (TextView) findViewById(Ids.title_text);
        compareButton = (Button) findViewById(Ids.compare_button);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Resource ids and field names are paired out of numeric order. Keep each pairing in step
        // with the click handler and the onPostExecute line that use the same field, or a button
        // will show one overlay's thumbnail and apply another.
        overlayButton20 = (Button) findViewById(Ids.overlay_button_1);
        overlayButton21 = (Button) findViewById(Ids.overlay_button_2);
        overlayButton30 = (Button) findViewById(Ids.overlay_button_3);
        overlayButton22 = (Button) findViewById(Ids.overlay_button_4);
        overlayButton23 = (Button) findViewById(Ids.overlay_button_5);
        overlayButton24 = (Button) findViewById(Ids.overlay_button_6);
        overlayButton25 = (Button) findViewById(Ids.overlay_button_7);
        overlayButton26 = (Button) findViewById(Ids.overlay_button_8);
        overlayButton27 = (Button) findViewById(Ids.overlay_button_9);
        overlayButton28 = (Button) findViewById(Ids.overlay_button_10);
        overlayButton29 = (Button) findViewById(Ids.overlay_button_11);
        overlayButton1 = (Button) findViewById(Ids.overlay_button_12);
        overlayButton2 = (Button) findViewById(Ids.overlay_button_13);
        overlayButton3 = (Button) findViewById(Ids.overlay_button_14);
        overlayButton4 = (Button) findViewById(Ids.overlay_button_15);
        overlayButton5 = (Button) findViewById(Ids.overlay_button_16);
        overlayButton6 = (Button) findViewById(Ids.overlay_button_17);
        overlayButton7 = (Button) findViewById(Ids.overlay_button_18);
        overlayButton8 = (Button) findViewById(Ids.overlay_button_19);
        overlayButton9 = (Button) findViewById(Ids.overlay_button_20);
        overlayButton10 = (Button) findViewById(Ids.overlay_button_21);
        overlayButton11 = (Button) findViewById(Ids.overlay_button_22);
        overlayButton12 = (Button) findViewById(Ids.overlay_button_23);
        overlayButton13 = (Button) findViewById(Ids.overlay_button_24);
        overlayButton14 = (Button) findViewById(Ids.overlay_button_25);
        overlayButton15 = (Button) findViewById(Ids.overlay_button_26);
        overlayButton16 = (Button) findViewById(Ids.overlay_button_27);
        overlayButton17 = (Button) findViewById(Ids.overlay_button_28);
        overlayButton18 = (Button) findViewById(Ids.overlay_button_29);
        overlayButton19 = (Button) findViewById(Ids.overlay_button_30);

        // Both animations are loaded with the application context; enterAnimation is played on
        // loadingLayout just below.
        enterAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AnimRes.enter);
        exitAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AnimRes.exit);

        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.startAnimation(enterAnimation);

        // After a process restart the shared bitmap is gone, and there is nothing to edit.
        if (PhotoEditor.currentBitmap == null) {
            // finish() does not end onCreate, so the return is needed to skip the blending, the
            // thumbnail task and the listeners, which all assume a non-null originalBitmap.
            finish();
            return;
        }
        // Kept by reference, not copied; blends read it and never write to it, so the shared photo
        // is untouched until Done assigns a new bitmap.
        originalBitmap = PhotoEditor.currentBitmap;
        overlayedBitmap = originalBitmap;
        // The preview starts on the plain photo; nothing is blended until an overlay is tapped.
        previewImage.setImageBitmap(originalBitmap);
        // 255 is the top of the range Drawable.setAlpha accepts, so slider progress works directly
        // as alpha: 0 hides the overlay and 255 draws it at its own full opacity.
        opacitySeekBar.setMax(255);
        // This is set before the listener below is attached, so it triggers no blend while
        // overlayBitmap is still null. The value must equal overlayAlpha's initial 80, or the
        // slider and the first blend would disagree.
        opacitySeekBar.setProgress(80);

        // Fonts
        primaryTypeface = FontUtils.getTitleTypeface(OverlaysActivity.this);
        secondaryTypeface = FontUtils.getBodyTypeface(OverlaysActivity.this);
        titleText.setTypeface(primaryTypeface);
        compareButton.setTypeface(secondaryTypeface);

        // Buttons respond to taps before the thumbnails arrive, since each click handler decodes
        // its own overlay and does not use the task's results. onPostExecute can only run on the
        // UI thread after onCreate has returned.
        new OverlayLoadTask().execute();

        // Leaves without touching PhotoEditor.currentBitmap, so the photo stays as it was before
        // this screen opened.
        findViewById(Ids.back_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OverlaysActivity.this.finish();
            }
        });

        // Each overlay click decodes the full-size resource, blends it over originalBitmap at the
        // current overlayAlpha and shows the result. Because the blend always starts from
        // originalBitmap, choosing a second overlay replaces the first instead of stacking on it.
        // The slider is made visible only after overlayBitmap has been assigned.
        overlayButton20.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // decodeResource builds a new bitmap on every tap, at the resource's full decoded
                // size, and the previous overlayBitmap reference is dropped.
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_1);
                // Worked case: with overlayAlpha at 80, the overlay's pixels are drawn at 80/255
                // of their own opacity, about 31 percent, over the photo.
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap, overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton21.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_2);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap, overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        // overlayButton30 holds slot 3, so it applies overlay_3, matching the blendedThumbnail3 it
        // receives in onPostExecute.
        overlayButton30.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_3);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap, overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton22.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_4);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap, overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton23.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_5);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap, overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton24.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_6);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap, overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton25.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_7);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap, overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton26.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_8);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap, overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton27.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_9);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap, overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton28.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_10);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap, overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton29.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_11);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap, overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        // overlayButton1 holds slot 12, so it applies overlay_12; from here to overlayButton19
        // each field number is eleven below its slot.
        overlayButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_12);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap,
                        overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_13);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap,
                        overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);

            }
        });

        overlayButton3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_14);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap,
                        overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_15);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap,
                        overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_16);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap,
                        overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_17);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap,
                        overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_18);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap,
                        overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_19);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap,
                        overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_20);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap,
                        overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton10.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_21);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap,
                        overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton11.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_22);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap,
                        overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton12.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_23);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap,
                        overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton13.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_24);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap,
                        overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton14.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_25);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap,
                        overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton15.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_26);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap,
                        overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton16.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_27);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap,
                        overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton17.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_28);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap,
                        overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton18.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_29);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap,
                        overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });

        // overlayButton19 holds the last slot and applies overlay_30, matching blendedThumbnail30.
        overlayButton19.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(
                        OverlaysActivity.this.getResources(),
                        DrawableIds.overlay_30);
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap,
                        overlayAlpha);
                previewImage.setImageBitmap(overlayedBitmap);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        });


        // Fires on every progress change, whether it comes from the user or from code. Each change
        // re-blends and replaces the preview.
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stored first, so a later overlay tap blends at the slider's value rather than at
                // the starting 80.
                overlayAlpha = progress;
                // Blending from originalBitmap, not from the previous overlayedBitmap, keeps
                // changes from compounding: moving from 80 to 200 and back to 80 gives the same
                // image as never moving.
                overlayedBitmap = blendBitmaps(originalBitmap, overlayBitmap, progress);
                previewImage.setImageBitmap(overlayedBitmap);
            }

            // Only progress changes matter; the start and end of a drag need no action.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Publishes overlayedBitmap through the same static field onCreate read from, then closes.
        // If no overlay was tapped, this is still the original object, so the shared photo is
        // unchanged.
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoEditor.currentBitmap = overlayedBitmap;
                OverlaysActivity.this.finish();
            }
        });

        // Shows the original image while pressed, the overlayed one on release
        compareButton.setOnTouchListener(new OnTouchListener() {

            // Only DOWN, UP and CANCEL change the image. Any other action, including MOVE,
            // leaves the preview as it is.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The original is shown on press; the pre-blended overlayedBitmap is kept, so
                    // release restores it without blending again.
                    previewImage.setImageBitmap(originalBitmap);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    previewImage.setImageBitmap(overlayedBitmap);
                    break;
                }
                // Returning true claims the gesture. If ACTION_DOWN were not consumed, the view
                // would get no later UP or CANCEL, and the preview could stay on the original.
                return true;
            }
        });
    }

    /**
     * Destroys the ad if one is still held. This also runs after the early finish in onCreate,
     * when the ad was loaded but nothing else was set up.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.adManager != null) {
            this.adManager.destroy();
        }
    }

    @Override
    protected void onPause() {
        // The platform call comes first, then the ad is paused if one is still held.
        super.onPause();
        if (this.adManager != null) {
            this.adManager.pause();
        }
    }

    /**
     * Checked on every resume, so a purchase recorded while this screen was in the background
     * takes effect when it returns. With a purchase the ad is released; without one it is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.app != null  &&  this.app.hasPurchase()) {
            if (this.adManager != null) {
                this.adManager.release();
                // Clearing the field makes later resume, pause and destroy calls skip the released
                // ad.
                this.adManager = null;
            }
        }
        else if (this.adManager != null) {
            this.adManager.resume();
        }
    }

    /**
     * Draws overlay over base with the given alpha (0 to 255) and returns a new ARGB_8888
     * bitmap the size of base. Neither input is changed. The overlay is stretched to base's
     * full bounds whatever its own size or aspect. For example, a 720x720 overlay on a 1080x1920
     * photo is drawn at 1080x1920. Each call allocates width*height*4 bytes: 1080*1920*4 =
     * 8,294,400 bytes for that photo. This happens on every slider step and every overlay tap.
     */
    private Bitmap blendBitmaps(Bitmap base, Bitmap overlay, int alpha) {
        // ARGB_8888 is fixed rather than taken from base, so the result always has an alpha
        // channel, whatever base's config is.
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(),
                        Bitmap.Config.ARGB_8888);
        Drawable[] drawables = new Drawable[2];
        // BitmapDrawable(Bitmap) without Resources gets no display density, which would only
        // change its intrinsic size. That size is never used, because explicit bounds are set
        // below.
        drawables[0] = new BitmapDrawable(base);
        drawables[1] = new BitmapDrawable(overlay);
        // Alpha is set on the overlay layer only, so the base is drawn at its own opacity and only
        // the overlay fades.
        drawables[1].setAlpha(alpha);
        // Layers are drawn in array order: base first, overlay on top.
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        Canvas canvas = new Canvas(result);
        // LayerDrawable passes these bounds on to each layer, so both layers fill the whole
        // canvas; this is what stretches the overlay to base's size.
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);
        return result;
    }

    /**
     * Builds one preview thumbnail per overlay in three phases: the base is scaled once on the UI
     * thread, then thirty decodes, scales, blends and frames run on a worker thread, then thirty
     * button backgrounds are set back on the UI thread. Results pass between the phases through
     * the task's own fields, and AsyncTask makes what doInBackground wrote visible to
     * onPostExecute.
     */
    class OverlayLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * A 200x200 copy of originalBitmap shared by all thirty blends, made once so the full
         * photo is not rescaled for each thumbnail.
         */
        Bitmap scaledBase;
        /**
         * rawThumbnailN holds overlay_N scaled to 200x200, and blendedThumbnailN holds that
         * overlay blended over scaledBase with a 3-pixel white frame, 206x206 in all. N follows
         * the resource, not the overlayButtonN field.
         */
        Bitmap rawThumbnail1;
        Bitmap blendedThumbnail1;
        Bitmap rawThumbnail2;
        Bitmap blendedThumbnail2;
        Bitmap rawThumbnail3;
        Bitmap blendedThumbnail3;
        Bitmap rawThumbnail4;
        Bitmap blendedThumbnail4;
        Bitmap rawThumbnail5;
        Bitmap blendedThumbnail5;
        Bitmap rawThumbnail6;
        Bitmap blendedThumbnail6;
        Bitmap rawThumbnail7;
        Bitmap blendedThumbnail7;
        Bitmap rawThumbnail8;
        Bitmap blendedThumbnail8;
        Bitmap rawThumbnail9;
        Bitmap blendedThumbnail9;
        Bitmap rawThumbnail10;
        Bitmap blendedThumbnail10;
        Bitmap rawThumbnail11;
        Bitmap blendedThumbnail11;
        Bitmap rawThumbnail12;
        Bitmap blendedThumbnail12;
        Bitmap rawThumbnail13;
        Bitmap blendedThumbnail13;
        Bitmap rawThumbnail14;
        Bitmap blendedThumbnail14;
        Bitmap rawThumbnail15;
        Bitmap blendedThumbnail15;
        Bitmap rawThumbnail16;
        Bitmap blendedThumbnail16;
        Bitmap rawThumbnail17;
        Bitmap blendedThumbnail17;
        Bitmap rawThumbnail18;
        Bitmap blendedThumbnail18;
        Bitmap rawThumbnail19;
        Bitmap blendedThumbnail19;
        Bitmap rawThumbnail20;
        Bitmap blendedThumbnail20;
        Bitmap rawThumbnail21;
        Bitmap blendedThumbnail21;
        Bitmap rawThumbnail22;
        Bitmap blendedThumbnail22;
        Bitmap rawThumbnail23;
        Bitmap blendedThumbnail23;
        Bitmap rawThumbnail24;
        Bitmap blendedThumbnail24;
        Bitmap rawThumbnail25;
        Bitmap blendedThumbnail25;
        Bitmap rawThumbnail26;
        Bitmap blendedThumbnail26;
        Bitmap rawThumbnail27;
        Bitmap blendedThumbnail27;
        Bitmap rawThumbnail28;
        Bitmap blendedThumbnail28;
        Bitmap rawThumbnail29;
        Bitmap blendedThumbnail29;
        Bitmap rawThumbnail30;
        Bitmap blendedThumbnail30;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts, so scaledBase is ready for every
            // blend. Scaling ignores the aspect ratio: a 1080x1920 photo becomes 200x200, squeezed
            // by 200/1080 across and 200/1920 down. With filter set to false, pixels are picked by
            // nearest neighbour without smoothing.
            scaledBase = Bitmap.createScaledBitmap(originalBitmap, 200, 200, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each decode loads the overlay at full size, and the next line replaces the reference
            // with a 200x200 scaled copy, so the field ends up holding only the small copy.
            rawThumbnail1 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_1);
            // Scaled to exactly the size of scaledBase, so overlay and base line up pixel for
            // pixel in the blend below.
            rawThumbnail1 = Bitmap.createScaledBitmap(rawThumbnail1, 200, 200, false);
            rawThumbnail2 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_2);
            rawThumbnail2 = Bitmap.createScaledBitmap(rawThumbnail2, 200, 200, false);
            rawThumbnail3 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_3);
            rawThumbnail3 = Bitmap.createScaledBitmap(rawThumbnail3, 200, 200, false);
            rawThumbnail4 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_4);
            rawThumbnail4 = Bitmap.createScaledBitmap(rawThumbnail4, 200, 200, false);
            rawThumbnail5 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_5);
            rawThumbnail5 = Bitmap.createScaledBitmap(rawThumbnail5, 200, 200, false);
            rawThumbnail6 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_6);
            rawThumbnail6 = Bitmap.createScaledBitmap(rawThumbnail6, 200, 200, false);
            rawThumbnail7 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_7);
            rawThumbnail7 = Bitmap.createScaledBitmap(rawThumbnail7, 200, 200, false);
            rawThumbnail8 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_8);
            rawThumbnail8 = Bitmap.createScaledBitmap(rawThumbnail8, 200, 200, false);
            rawThumbnail9 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_9);
            rawThumbnail9 = Bitmap.createScaledBitmap(rawThumbnail9, 200, 200, false);
            rawThumbnail10 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_10);
            rawThumbnail10 = Bitmap.createScaledBitmap(rawThumbnail10, 200, 200, false);
            rawThumbnail11 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_11);
            rawThumbnail11 = Bitmap.createScaledBitmap(rawThumbnail11, 200, 200, false);
            rawThumbnail12 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_12);
            rawThumbnail12 = Bitmap.createScaledBitmap(rawThumbnail12, 200, 200, false);
            rawThumbnail13 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_13);
            rawThumbnail13 = Bitmap.createScaledBitmap(rawThumbnail13, 200, 200, false);
            rawThumbnail14 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_14);
            rawThumbnail14 = Bitmap.createScaledBitmap(rawThumbnail14, 200, 200, false);
            rawThumbnail15 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_15);
            rawThumbnail15 = Bitmap.createScaledBitmap(rawThumbnail15, 200, 200, false);
            rawThumbnail16 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_16);
            rawThumbnail16 = Bitmap.createScaledBitmap(rawThumbnail16, 200, 200, false);
            rawThumbnail17 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_17);
            rawThumbnail17 = Bitmap.createScaledBitmap(rawThumbnail17, 200, 200, false);
            rawThumbnail18 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_18);
            rawThumbnail18 = Bitmap.createScaledBitmap(rawThumbnail18, 200, 200, false);
            rawThumbnail19 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_19);
            rawThumbnail19 = Bitmap.createScaledBitmap(rawThumbnail19, 200, 200, false);
            rawThumbnail20 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_20);
            rawThumbnail20 = Bitmap.createScaledBitmap(rawThumbnail20, 200, 200, false);
            rawThumbnail21 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_21);
            rawThumbnail21 = Bitmap.createScaledBitmap(rawThumbnail21, 200, 200, false);
            rawThumbnail22 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_22);
            rawThumbnail22 = Bitmap.createScaledBitmap(rawThumbnail22, 200, 200, false);
            rawThumbnail23 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_23);
            rawThumbnail23 = Bitmap.createScaledBitmap(rawThumbnail23, 200, 200, false);
            rawThumbnail24 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_24);
            rawThumbnail24 = Bitmap.createScaledBitmap(rawThumbnail24, 200, 200, false);
            rawThumbnail25 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_25);
            rawThumbnail25 = Bitmap.createScaledBitmap(rawThumbnail25, 200, 200, false);
            rawThumbnail26 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_26);
            rawThumbnail26 = Bitmap.createScaledBitmap(rawThumbnail26, 200, 200, false);
            rawThumbnail27 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_27);
            rawThumbnail27 = Bitmap.createScaledBitmap(rawThumbnail27, 200, 200, false);
            rawThumbnail28 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_28);
            rawThumbnail28 = Bitmap.createScaledBitmap(rawThumbnail28, 200, 200, false);
            rawThumbnail29 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_29);
            rawThumbnail29 = Bitmap.createScaledBitmap(rawThumbnail29, 200, 200, false);
            rawThumbnail30 = BitmapFactory.decodeResource(
                    OverlaysActivity.this.getResources(),
                    DrawableIds.overlay_30);
            rawThumbnail30 = Bitmap.createScaledBitmap(rawThumbnail30, 200, 200, false);

            // Reads overlayAlpha from this worker thread at the moment each blend runs. The
            // thumbnails show the starting strength of 80 unless the slider is moved while the
            // task is still working, in which case later thumbnails can differ in strength from
            // earlier ones.
            blendedThumbnail1 = blendBitmaps(scaledBase, rawThumbnail1,
                    overlayAlpha);
            // Replaces the 200x200 blend with its 206x206 framed copy; the unframed blend is no
            // longer referenced.
            blendedThumbnail1 = addBorder(blendedThumbnail1, 3, Color.WHITE);

            blendedThumbnail2 = blendBitmaps(scaledBase, rawThumbnail2,
                    overlayAlpha);
            blendedThumbnail2 = addBorder(blendedThumbnail2, 3, Color.WHITE);

            blendedThumbnail3 = blendBitmaps(scaledBase, rawThumbnail3,
                    overlayAlpha);
            blendedThumbnail3 = addBorder(blendedThumbnail3, 3, Color.WHITE);

            blendedThumbnail4 = blendBitmaps(scaledBase, rawThumbnail4,
                    overlayAlpha);
            blendedThumbnail4 = addBorder(blendedThumbnail4, 3, Color.WHITE);

            blendedThumbnail5 = blendBitmaps(scaledBase, rawThumbnail5,
                    overlayAlpha);
            blendedThumbnail5 = addBorder(blendedThumbnail5, 3, Color.WHITE);

            blendedThumbnail6 = blendBitmaps(scaledBase, rawThumbnail6,
                    overlayAlpha);
            blendedThumbnail6 = addBorder(blendedThumbnail6, 3, Color.WHITE);

            blendedThumbnail7 = blendBitmaps(scaledBase, rawThumbnail7,
                    overlayAlpha);
            blendedThumbnail7 = addBorder(blendedThumbnail7, 3, Color.WHITE);

            blendedThumbnail8 = blendBitmaps(scaledBase, rawThumbnail8,
                    overlayAlpha);
            blendedThumbnail8 = addBorder(blendedThumbnail8, 3, Color.WHITE);

            blendedThumbnail9 = blendBitmaps(scaledBase, rawThumbnail9,
                    overlayAlpha);
            blendedThumbnail9 = addBorder(blendedThumbnail9, 3, Color.WHITE);

            blendedThumbnail10 = blendBitmaps(scaledBase, rawThumbnail10,
                    overlayAlpha);
            blendedThumbnail10 = addBorder(blendedThumbnail10, 3, Color.WHITE);

            blendedThumbnail11 = blendBitmaps(scaledBase, rawThumbnail11,
                    overlayAlpha);
            blendedThumbnail11 = addBorder(blendedThumbnail11, 3, Color.WHITE);

            blendedThumbnail12 = blendBitmaps(scaledBase, rawThumbnail12,
                    overlayAlpha);
            blendedThumbnail12 = addBorder(blendedThumbnail12, 3, Color.WHITE);

            blendedThumbnail13 = blendBitmaps(scaledBase, rawThumbnail13,
                    overlayAlpha);
            blendedThumbnail13 = addBorder(blendedThumbnail13, 3, Color.WHITE);

            blendedThumbnail14 = blendBitmaps(scaledBase, rawThumbnail14,
                    overlayAlpha);
            blendedThumbnail14 = addBorder(blendedThumbnail14, 3, Color.WHITE);

            blendedThumbnail15 = blendBitmaps(scaledBase, rawThumbnail15,
                    overlayAlpha);
            blendedThumbnail15 = addBorder(blendedThumbnail15, 3, Color.WHITE);

            blendedThumbnail16 = blendBitmaps(scaledBase, rawThumbnail16,
                    overlayAlpha);
            blendedThumbnail16 = addBorder(blendedThumbnail16, 3, Color.WHITE);

            blendedThumbnail17 = blendBitmaps(scaledBase, rawThumbnail17,
                    overlayAlpha);
            blendedThumbnail17 = addBorder(blendedThumbnail17, 3, Color.WHITE);

            blendedThumbnail18 = blendBitmaps(scaledBase, rawThumbnail18,
                    overlayAlpha);
            blendedThumbnail18 = addBorder(blendedThumbnail18, 3, Color.WHITE);

            blendedThumbnail19 = blendBitmaps(scaledBase, rawThumbnail19,
                    overlayAlpha);
            blendedThumbnail19 = addBorder(blendedThumbnail19, 3, Color.WHITE);

            blendedThumbnail20 = blendBitmaps(scaledBase, rawThumbnail20,
                    overlayAlpha);
            blendedThumbnail20 = addBorder(blendedThumbnail20, 3, Color.WHITE);

            blendedThumbnail21 = blendBitmaps(scaledBase, rawThumbnail21,
                    overlayAlpha);
            blendedThumbnail21 = addBorder(blendedThumbnail21, 3, Color.WHITE);

            blendedThumbnail22 = blendBitmaps(scaledBase, rawThumbnail22,
                    overlayAlpha);
            blendedThumbnail22 = addBorder(blendedThumbnail22, 3, Color.WHITE);

            blendedThumbnail23 = blendBitmaps(scaledBase, rawThumbnail23,
                    overlayAlpha);
            blendedThumbnail23 = addBorder(blendedThumbnail23, 3, Color.WHITE);

            blendedThumbnail24 = blendBitmaps(scaledBase, rawThumbnail24,
                    overlayAlpha);
            blendedThumbnail24 = addBorder(blendedThumbnail24, 3, Color.WHITE);

            blendedThumbnail25 = blendBitmaps(scaledBase, rawThumbnail25,
                    overlayAlpha);
            blendedThumbnail25 = addBorder(blendedThumbnail25, 3, Color.WHITE);

            blendedThumbnail26 = blendBitmaps(scaledBase, rawThumbnail26,
                    overlayAlpha);
            blendedThumbnail26 = addBorder(blendedThumbnail26, 3, Color.WHITE);

            blendedThumbnail27 = blendBitmaps(scaledBase, rawThumbnail27,
                    overlayAlpha);
            blendedThumbnail27 = addBorder(blendedThumbnail27, 3, Color.WHITE);

            blendedThumbnail28 = blendBitmaps(scaledBase, rawThumbnail28,
                    overlayAlpha);
            blendedThumbnail28 = addBorder(blendedThumbnail28, 3, Color.WHITE);

            blendedThumbnail29 = blendBitmaps(scaledBase, rawThumbnail29,
                    overlayAlpha);
            blendedThumbnail29 = addBorder(blendedThumbnail29, 3, Color.WHITE);

            blendedThumbnail30 = blendBitmaps(scaledBase, rawThumbnail30,
                    overlayAlpha);
            blendedThumbnail30 = addBorder(blendedThumbnail30, 3, Color.WHITE);

            // The Void result carries nothing; onPostExecute reads the thumbnails from the fields.
            return null;
        }

        /**
         * Runs on the UI thread once doInBackground has finished. Each button gets the framed
         * thumbnail of the overlay its own click handler applies.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // BitmapDrawable is built with getResources(), so the thumbnail takes the display
            // density. A background drawable is sized to the view, so the button's layout size,
            // not 206x206, decides how large the thumbnail appears.
            overlayButton20.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail1));
            overlayButton21.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail2));
            // overlayButton30 holds slot 3, so it gets blendedThumbnail3, matching the overlay_3
            // it applies on click.
            overlayButton30.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail3));
            overlayButton22.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail4));
            overlayButton23.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail5));
            overlayButton24.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail6));
            overlayButton25.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail7));
            overlayButton26.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail8));
            overlayButton27.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail9));
            overlayButton28.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail10));
            overlayButton29.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail11));
            // overlayButton1 holds slot 12; from here to overlayButton19 each field gets the
            // thumbnail numbered eleven above it.
            overlayButton1.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail12));
            overlayButton2.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail13));
            overlayButton3.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail14));
            overlayButton4.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail15));
            overlayButton5.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail16));
            overlayButton6.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail17));
            overlayButton7.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail18));
            overlayButton8.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail19));
            overlayButton9.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail20));
            overlayButton10.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail21));
            overlayButton11.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail22));
            overlayButton12.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail23));
            overlayButton13.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail24));
            overlayButton14.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail25));
            overlayButton15.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail26));
            overlayButton16.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail27));
            overlayButton17.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail28));
            overlayButton18.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail29));
            // The last slot: overlayButton19 shows blendedThumbnail30, matching the overlay_30 it
            // applies on click.
            overlayButton19.setBackground(new BitmapDrawable(getResources(),
                    blendedThumbnail30));
        }
    }
}
