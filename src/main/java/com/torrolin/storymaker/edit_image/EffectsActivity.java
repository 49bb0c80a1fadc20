/*
 * Lets the user pick one of 25 GPU filters for the picture in PhotoEditor.currentBitmap, preview
 * it at full size, tune its strength with a slider and write the filtered picture back. onCreate
 * loads that shared bitmap into a GPUImageView and a hidden ImageView. It then starts
 * ThumbnailTask, which renders each filter on a 200x200 copy and sets the results as the filter
 * buttons' backgrounds. Each button builds a filter through FilterFactory and passes it to
 * applyFilter, which installs it on the view, wraps it in a FilterFactory.FilterAdjuster and
 * resets the slider to 50; the slider then drives that adjuster. Apply replaces
 * PhotoEditor.currentBitmap with the filtered render and closes the screen, back closes without
 * writing, and a banner ad follows the activity lifecycle.
 */
package com.torrolin.storymaker.edit_image;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import app.ads.BannerAd;
import app.resources.AnimRes;
import app.resources.FontUtils;
import app.resources.Ids;
import app.resources.Layouts;

import com.torrolin.storymaker.FilterFactory;
import com.torrolin.storymaker.StoryMakerApplication;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Full-screen filter picker; its state lives in the fields below and is set up in onCreate before
 * any listener or the thumbnail task can use it.
 */
public class EffectsActivity extends Activity {
    /**
     * Shows the picture with the current filter; its own GPUImage produces the bitmap that apply
     * writes back.
     */
    GPUImageView gpuImageView;
    RelativeLayout bottomPanel, topPanel, slidePanel;
    SeekBar intensitySeekBar;
    TextView titleText;
    /**
     * Holds the unfiltered picture over the preview; it is shown only while the compare button is
     * held down.
     */
    ImageView originalImageView;
    /**
     * One button per FilterFactory.FilterType used here; each gets a thumbnail background from
     * ThumbnailTask and a click listener in onCreate.
     */
    Button sepiaButton, hueButton, pixelationButton,
            grayscaleButton, gammaButton, posterizeButton,
            embossButton, highlightShadowButton, rgbButton,
            monochromeButton, whiteBalanceButton, vignetteButton,
            toneCurveButton, lookupAmatorkaButton, gaussianBlurButton,
            dilationButton, kuwaharaButton, rgbDilationButton,
            toonButton, bulgeDistortionButton, exposureButton,
            swirlButton, falseColorButton, colorBalanceButton,
            levelsFilterMinButton;
    Typeface titleFont, buttonFont;
    /**
     * Same bitmap object as PhotoEditor.currentBitmap at the time onCreate ran; ThumbnailTask
     * scales it down for the button previews.
     */
    Bitmap originalBitmap;
    /**
     * Off-screen renderer used only by ThumbnailTask; it is created in onPreExecute, so it is null
     * until the task has started.
     */
    GPUImage gpuImageHelper;
    Animation slideInAnimation, slideOutAnimation;
    Button applyButton, compareButton;
    SharedPreferences prefs;
    /**
     * Stays null when the application object is not a StoryMakerApplication, which also disables
     * the banner ad and the purchase check.
     */
    private StoryMakerApplication app;
    /**
     * Null when no app reference exists or after onResume released it following a purchase, so
     * every lifecycle call checks it first.
     */
    private BannerAd adManager;
    /**
     * Filter last handed to the view; applyFilter compares the class of a new filter with it to
     * skip a repeated pick of the same type.
     */
    private GPUImageFilter currentFilter;
    /**
     * Null until the first filter is chosen; the slider listener checks for null so that moving
     * the slider before that only requests a render.
     */
    private FilterFactory.FilterAdjuster filterAdjuster;


    /**
     * Builds the 25 button previews: a 200x200 scaled copy is made on the UI thread, each filter
     * is run on a worker thread, and the buttons are updated back on the UI thread.
     */
    class ThumbnailTask extends
            AsyncTask<Void, Void, Void> {


        /**
         * One preview per filter button, all created from the same scaled thumbnail.
         */
        Bitmap sepiaThumb, hueThumb, pixelationThumb,
                grayscaleThumb, gammaThumb, posterizeThumb,
                embossThumb, highlightShadowThumb, rgbThumb,
                monochromeThumb, whiteBalanceThumb, vignetteThumb,
                toneCurveThumb, lookupAmatorkaThumb, gaussianBlurThumb,
                dilationThumb, kuwaharaThumb, rgbDilationThumb,
                toonThumb, bulgeDistortionThumb, exposureThumb,
                swirlThumb, falseColorThumb, colorBalanceThumb,
                levelsFilterMinThumb;

        /**
         * Runs on the UI thread before doInBackground, so the thumbnail and the renderer both
         * exist when the worker starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The thumbnail is always square whatever the picture's shape; a 1080x1920 picture is
            // squeezed to 200x200 here.
            int thumbWidth = 200, thumbHeight = 200;
            // The last argument false turns off bilinear filtering, giving a cheaper,
            // nearest-pixel scale that is good enough for small previews.
            Bitmap thumbnail = Bitmap.createScaledBitmap(originalBitmap,
                    thumbWidth, thumbHeight, false);
            // Every preview field starts as a reference to the same 200x200 bitmap, and
            // doInBackground replaces each with the result of its own filter.
            sepiaThumb = hueThumb = pixelationThumb = grayscaleThumb
                    = gammaThumb = posterizeThumb = embossThumb
                    = highlightShadowThumb = rgbThumb
                    = monochromeThumb = whiteBalanceThumb
                    = vignetteThumb = toneCurveThumb
                    = lookupAmatorkaThumb = gaussianBlurThumb
                    = dilationThumb = kuwaharaThumb
                    = rgbDilationThumb = toonThumb
                    = bulgeDistortionThumb = exposureThumb
                    = swirlThumb = falseColorThumb = colorBalanceThumb
                    = levelsFilterMinThumb = thumbnail;
            // The application context is passed so the renderer does not hold on to the activity.
            gpuImageHelper = new GPUImage(getApplicationContext());
        }

        /**
         * Each block below sets one filter on the shared renderer, renders the thumbnail with it
         * and frames the result; the steps run strictly in order because the renderer holds only
         * one filter at a time.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // the changes made here will not be reflected in the original image
            // only on the miniatures

            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.SEPIA));
            // The returned bitmap replaces the field, so the reference to the shared thumbnail is
            // dropped here.
            sepiaThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(sepiaThumb);
            // A 3-pixel white frame turns the 200x200 result into a 206x206 bitmap.
            sepiaThumb = addBorder(sepiaThumb, 3, Color.WHITE);

            // Same render-and-frame steps as the sepia block, for the hue filter; the blocks that
            // follow repeat them for the other filters.
            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.HUE));
            hueThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(hueThumb);
            hueThumb = addBorder(hueThumb, 3, Color.WHITE);

            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.PIXELATION));
            pixelationThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(pixelationThumb);
            pixelationThumb = addBorder(pixelationThumb, 3, Color.WHITE);

            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.GRAYSCALE));
            grayscaleThumb = gpuImageHelper.getBitmapWithFilterApplied(grayscaleThumb);
            grayscaleThumb = addBorder(grayscaleThumb, 3, Color.WHITE);

            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.GAMMA));
            gammaThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(gammaThumb);
            gammaThumb = addBorder(gammaThumb, 3, Color.WHITE);

            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.POSTERIZE));
            posterizeThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(posterizeThumb);
            posterizeThumb = addBorder(posterizeThumb, 3, Color.WHITE);

            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.EMBOSS));
            embossThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(embossThumb);
            embossThumb = addBorder(embossThumb, 3, Color.WHITE);

            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.HIGHLIGHT_SHADOW));
            highlightShadowThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(highlightShadowThumb);
            highlightShadowThumb = addBorder(highlightShadowThumb, 3, Color.WHITE);

            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.RGB));
            rgbThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(rgbThumb);
            rgbThumb = addBorder(rgbThumb, 3, Color.WHITE);

            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.MONOCHROME));
            monochromeThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(monochromeThumb);
            monochromeThumb = addBorder(monochromeThumb, 3, Color.WHITE);

            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.WHITE_BALANCE));
            whiteBalanceThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(whiteBalanceThumb);
            whiteBalanceThumb = addBorder(whiteBalanceThumb, 3, Color.WHITE);

            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.VIGNETTE));
            vignetteThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(vignetteThumb);
            vignetteThumb = addBorder(vignetteThumb, 3, Color.WHITE);

            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.TONE_CURVE));
            toneCurveThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(toneCurveThumb);
            toneCurveThumb = addBorder(toneCurveThumb, 3, Color.WHITE);

            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.LOOKUP_AMATORKA));
            lookupAmatorkaThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(lookupAmatorkaThumb);
            lookupAmatorkaThumb = addBorder(lookupAmatorkaThumb, 3, Color.WHITE);

            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.GAUSSIAN_BLUR));
            gaussianBlurThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(gaussianBlurThumb);
            gaussianBlurThumb = addBorder(gaussianBlurThumb, 3, Color.WHITE);

            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.DILATION));
            dilationThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(dilationThumb);
            dilationThumb = addBorder(dilationThumb, 3, Color.WHITE);

            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.KUWAHARA));
            kuwaharaThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(kuwaharaThumb);
            kuwaharaThumb = addBorder(kuwaharaThumb, 3, Color.WHITE);

            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.RGB_DILATION));
            rgbDilationThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(rgbDilationThumb);
            rgbDilationThumb = addBorder(rgbDilationThumb, 3, Color.WHITE);

            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.TOON));
            toonThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(toonThumb);
            toonThumb = addBorder(toonThumb, 3, Color.WHITE);

            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.BULGE_DISTORTION));
            bulgeDistortionThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(bulgeDistortionThumb);
            bulgeDistortionThumb = addBorder(bulgeDistortionThumb, 3, Color.WHITE);

            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.EXPOSURE));
            exposureThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(exposureThumb);
            exposureThumb = addBorder(exposureThumb, 3, Color.WHITE);

            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.SWIRL));
            swirlThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(swirlThumb);
            swirlThumb = addBorder(swirlThumb, 3, Color.WHITE);

            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.FALSE_COLOR));
            falseColorThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(falseColorThumb);
            falseColorThumb = addBorder(falseColorThumb, 3, Color.WHITE);

            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.COLOR_BALANCE));
            colorBalanceThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(colorBalanceThumb);
            colorBalanceThumb = addBorder(colorBalanceThumb, 3, Color.WHITE);

            // Last preview; after this block every field holds its own framed 206x206 bitmap.
            gpuImageHelper.setFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.LEVELS_FILTER_MIN));
            levelsFilterMinThumb = gpuImageHelper
                    .getBitmapWithFilterApplied(levelsFilterMinThumb);
            levelsFilterMinThumb = addBorder(levelsFilterMinThumb, 3, Color.WHITE);


            // The task has no result; the previews are handed over through the fields.
            return null;
        }

        /**
         * Runs on the UI thread once doInBackground returns, which is why the button backgrounds
         * are set here and not in the worker.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Each preview becomes the background drawable of its button, scaled by the button's
            // own size and the app's resources.
            sepiaButton
                    .setBackground(new BitmapDrawable(getResources(), sepiaThumb));
            hueButton
                    .setBackground(new BitmapDrawable(getResources(), hueThumb));
            pixelationButton.setBackground(new BitmapDrawable(getResources(),
                    pixelationThumb));
            grayscaleButton.setBackground(new BitmapDrawable(getResources(),
                    grayscaleThumb));
            gammaButton
                    .setBackground(new BitmapDrawable(getResources(), gammaThumb));
            posterizeButton.setBackground(new BitmapDrawable(getResources(),
                    posterizeThumb));
            embossButton
                    .setBackground(new BitmapDrawable(getResources(), embossThumb));
            highlightShadowButton.setBackground(new BitmapDrawable(getResources(),
                    highlightShadowThumb));

            rgbButton
                    .setBackground(new BitmapDrawable(getResources(), rgbThumb));
            monochromeButton.setBackground(new BitmapDrawable(getResources(),
                    monochromeThumb));
            whiteBalanceButton.setBackground(new BitmapDrawable(getResources(),
                    whiteBalanceThumb));
            vignetteButton.setBackground(new BitmapDrawable(getResources(),
                    vignetteThumb));

            toneCurveButton.setBackground(new BitmapDrawable(getResources(),
                    toneCurveThumb));
            lookupAmatorkaButton.setBackground(new BitmapDrawable(getResources(),
                    lookupAmatorkaThumb));
            gaussianBlurButton.setBackground(new BitmapDrawable(getResources(),
                    gaussianBlurThumb));
            dilationButton.setBackground(new BitmapDrawable(getResources(),
                    dilationThumb));
            kuwaharaButton.setBackground(new BitmapDrawable(getResources(),
                    kuwaharaThumb));
            rgbDilationButton.setBackground(new BitmapDrawable(getResources(),
                    rgbDilationThumb));
            toonButton.setBackground(new BitmapDrawable(getResources(),
                    toonThumb));
            bulgeDistortionButton.setBackground(new BitmapDrawable(getResources(),
                    bulgeDistortionThumb));
            exposureButton.setBackground(new BitmapDrawable(getResources(),
                    exposureThumb));
            swirlButton.setBackground(new BitmapDrawable(getResources(),
                    swirlThumb));
            falseColorButton.setBackground(new BitmapDrawable(getResources(),
                    falseColorThumb));
            colorBalanceButton.setBackground(new BitmapDrawable(getResources(),
                    colorBalanceThumb));
            // Last of the 25 buttons; every button now shows its filter applied to the picture.
            levelsFilterMinButton.setBackground(new BitmapDrawable(getResources(),
                    levelsFilterMinThumb));


        }
    }

    /**
     * Returns a new bitmap with a solid frame of the given width around the source; for a 200x200
     * source and width 3 the result is 206x206, with the source drawn from (3,3) to (203,203).
     */
    private Bitmap addBorder(Bitmap resource, int width, int color) {
        // Each side grows by width, so both dimensions grow by twice the width; the source's pixel
        // config is reused.
        Bitmap dstBmp = Bitmap.createBitmap(resource.getWidth() + width * 2,
                resource.getHeight() + width * 2, resource.getConfig());
        Canvas canvas = new Canvas(dstBmp);
        // Fills the whole bitmap with the frame colour; the source drawn next covers all but the
        // outer band.
        canvas.drawColor(color);
        // A null paint draws the pixels unchanged.
        canvas.drawBitmap(resource, width, width, null);
        return dstBmp;
    }

    /**
     * Applies a new filter and recreates the adjuster for it.
     */
    private void applyFilter(GPUImageFilter newFilter) {
        //Prevent re-applying same filter type
        if (currentFilter != null && newFilter == null) return;
        // Filters are compared by class, not by instance, because every click builds a new filter
        // object; picking the same type twice keeps the current filter and its slider position.
        if (currentFilter != null && newFilter != null && currentFilter.getClass().equals(newFilter.getClass()))
            return;

        // The field is updated before the adjuster is built, so the slider listener always works
        // on the filter the view shows.
        currentFilter = newFilter;
        // Replaces whatever filter the view had; GPUImageView holds one filter at a time.
        gpuImageView.setFilter(currentFilter);

        //Initialize adjuster for this filter
        filterAdjuster = new FilterFactory.FilterAdjuster(currentFilter);

        // Show slider only if effect needs intensity
        intensitySeekBar.setVisibility(filterAdjuster.isAdjustable() ? View.VISIBLE : View.GONE);

        // Default starting point
        intensitySeekBar.setProgress(50);
        // Needed even though setProgress was just called: a SeekBar does not call its listener
        // when the value is unchanged, so if the slider was already at 50 the new filter would
        // otherwise keep its default strength.
        filterAdjuster.adjust(intensitySeekBar.getProgress());

        // Redraws the preview with the adjusted filter.
        gpuImageView.requestRender();
    }

    /**
     * Builds the screen, loads the shared picture, starts the thumbnail task and wires every
     * button; if there is no picture to edit it finishes before any listener is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as window features cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // All the view lookups below depend on this layout being set first.
        setContentView(Layouts.activityEffects);

        //keep a reference to the application
        if (getApplication() instanceof StoryMakerApplication) {
            app = (StoryMakerApplication) getApplication();
        }

        //create an AdManager instance
        if (app != null) {
            // The returned manager is kept so the lifecycle methods can pause, resume, release and
            // destroy the ad.
            adManager = app.storyMaker.loadBannerAd((ViewGroup) findViewById(Ids.adContainer));
        }

        topPanel = (RelativeLayout) findViewById(Ids.topPanel);
        bottomPanel = (RelativeLayout) findViewById(Ids.bottomPanel);
        slidePanel = (RelativeLayout) findViewById(Ids.slidePanel);
        // Made invisible here and visible again just before the slide-in animation starts, so the
        // panel appears through the animation.
        slidePanel.setVisibility(View.INVISIBLE);
        gpuImageView = (GPUImageView) findViewById(Ids.gpuImageView);
        applyButton = (Button) findViewById(Ids.applyButton);
        intensitySeekBar = (SeekBar) findViewById(Ids.intensitySeekBar);
        // Set before the change listener is attached, so this initial value triggers no
        // adjustment.
        intensitySeekBar.setProgress(50);
        titleText = (TextView) findViewById(Ids.titleText);
        prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        compareButton = (Button) findViewById(Ids.compareButton);
        originalImageView = (ImageView) findViewById(Ids.originalImage);
        sepiaButton = (Button) findViewById(Ids.sepiaButton);
        hueButton = (Button) findViewById(Ids.hueButton);
        pixelationButton = (Button) findViewById(Ids.pixelationButton);
        grayscaleButton = (Button) findViewById(Ids.grayscaleButton);
        gammaButton = (Button) findViewById(Ids.gammaButton);
        posterizeButton = (Button) findViewById(Ids.posterizeButton);
        embossButton = (Button) findViewById(Ids.embossButton);
        highlightShadowButton = (Button) findViewById(Ids.highlightShadowButton);
        rgbButton = (Button) findViewById(Ids.rgbButton);
        monochromeButton = (Button) findViewById(Ids.monochromeButton);
        whiteBalanceButton = (Button) findViewById(Ids.whiteBalanceButton);
        vignetteButton = (Button) findViewById(Ids.vignetteButton);
        toneCurveButton = (Button) findViewById(Ids.toneCurveButton);
        lookupAmatorkaButton = (Button) findViewById(Ids.lookupAmatorkaButton);
        gaussianBlurButton = (Button) findViewById(Ids.gaussianBlurButton);
        dilationButton = (Button) findViewById(Ids.dilationButton);
        kuwaharaButton = (Button) findViewById(Ids.kuwaharaButton);
        rgbDilationButton = (Button) findViewById(Ids.rgbDilationButton);
        toonButton = (Button) findViewById(Ids.toonButton);
        bulgeDistortionButton = (Button) findViewById(Ids.bulgeDistortionButton);
        exposureButton = (Button) findViewById(Ids.exposureButton);
        swirlButton = (Button) findViewById(Ids.swirlButton);
        falseColorButton = (Button) findViewById(Ids.falseColorButton);
        colorBalanceButton = (Button) findViewById(Ids.colorBalanceButton);
        levelsFilterMinButton = (Button) findViewById(Ids.levelsFilterMinButton);

        // The slide-out animation is loaded but only the slide-in one is started in this class.
        slideInAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), AnimRes.slideIn);
        slideOutAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), AnimRes.slideOut);
        slidePanel.setVisibility(View.VISIBLE);
        // The panel slides in while the rest of onCreate goes on.
        slidePanel.startAnimation(slideInAnimation);
        // After a process restart PhotoEditor.currentBitmap is gone, and there is nothing to edit.
        if (PhotoEditor.currentBitmap == null) {
            // The return stops onCreate here, so no task is started and no listeners are attached.
            finish();
            return;
        }
        // Example: a 1080x1920 image gives a ratio of 0.5625.
        float ratio = ((float) PhotoEditor.currentBitmap.getWidth())
                / ((float) PhotoEditor.currentBitmap.getHeight());
        // The ratio makes the preview keep the picture's shape instead of stretching to the view.
        gpuImageView.setRatio(ratio);
        // Shares the bitmap object; it is not copied.
        originalBitmap = PhotoEditor.currentBitmap;
        gpuImageView.setImage(originalBitmap);
        originalImageView.setImageBitmap(originalBitmap);
        // Hidden until the compare button is pressed; it sits ready with the same picture the
        // preview started from.
        originalImageView.setVisibility(View.INVISIBLE);

        // Fonts are applied only to the title and the compare button.
        titleFont = FontUtils.getTitleTypeface(EffectsActivity.this);
        buttonFont = FontUtils.getBodyTypeface(EffectsActivity.this);
        titleText.setTypeface(titleFont);
        compareButton.setTypeface(buttonFont);

        // Started after originalBitmap is set, since onPreExecute scales it right away.
        new ThumbnailTask().execute();

        // Back closes the screen without touching PhotoEditor.currentBitmap, so any filter chosen
        // here is dropped.
        findViewById(Ids.backButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each filter button builds a new filter of its type and hands it to applyFilter; the
        // requestRender that follows also redraws when applyFilter returned early for a repeated
        // pick.
        sepiaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.SEPIA));
                gpuImageView.requestRender();
            }
        });
        // Same pattern as the sepia button; every button below differs only in its FilterType.
        hueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.HUE));
                gpuImageView.requestRender();
            }
        });
        pixelationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.PIXELATION));
                gpuImageView.requestRender();
            }
        });
        grayscaleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.GRAYSCALE));
                gpuImageView.requestRender();
            }
        });
        gammaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.GAMMA));
                gpuImageView.requestRender();
            }
        });
        posterizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.POSTERIZE));
                gpuImageView.requestRender();
            }
        });
        embossButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.EMBOSS));
                gpuImageView.requestRender();
            }
        });
        highlightShadowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.HIGHLIGHT_SHADOW));
                gpuImageView.requestRender();
            }
        });
        rgbButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.RGB));
                gpuImageView.requestRender();
            }
        });
        monochromeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.MONOCHROME));
                gpuImageView.requestRender();
            }
        });
        whiteBalanceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.WHITE_BALANCE));
                gpuImageView.requestRender();
            }
        });
        vignetteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.VIGNETTE));
                gpuImageView.requestRender();
            }
        });
        toneCurveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.TONE_CURVE));
                gpuImageView.requestRender();
            }
        });
        lookupAmatorkaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.LOOKUP_AMATORKA));
                gpuImageView.requestRender();
            }
        });
        gaussianBlurButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.GAUSSIAN_BLUR));
                gpuImageView.requestRender();
            }
        });
        dilationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.DILATION));
                gpuImageView.requestRender();
            }
        });
        kuwaharaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.KUWAHARA));
                gpuImageView.requestRender();
            }
        });
        rgbDilationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.RGB_DILATION));
                gpuImageView.requestRender();
            }
        });
        toonButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.TOON));
                gpuImageView.requestRender();
            }
        });
        bulgeDistortionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.BULGE_DISTORTION));
                gpuImageView.requestRender();
            }
        });
        exposureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.EXPOSURE));
                gpuImageView.requestRender();
            }
        });
        swirlButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.SWIRL));
                gpuImageView.requestRender();
            }
        });
        falseColorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.FALSE_COLOR));
                gpuImageView.requestRender();
            }
        });
        colorBalanceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.COLOR_BALANCE));
                gpuImageView.requestRender();
            }
        });
        levelsFilterMinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(FilterFactory.createFilter(EffectsActivity.this, FilterFactory.FilterType.LEVELS_FILTER_MIN));
                gpuImageView.requestRender();
            }
        });
        // The slider only scales the current filter; whether it is shown at all is decided in
        // applyFilter.
        intensitySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            // No work is needed when a drag starts or stops, only when the value changes.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Also called when applyFilter resets the slider to a different value; by then
            // filterAdjuster already belongs to the new filter.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // apply changes to the current filter
                // but only if filter has been applied


                if (filterAdjuster != null) filterAdjuster.adjust(progress);
                // Redraws even when no adjuster exists yet, which leaves the picture unchanged.
                gpuImageView.requestRender();
            }
        });

        // Writes the filtered picture back to the shared field that onCreate read, then closes the
        // screen.
        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter is rendered on the picture at its own size, not the view's.
                PhotoEditor.currentBitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                // Closing right after the write means the next screen reads the updated picture.
                finish();
            }
        });

        // Pressing the button shows the original image and releasing it, or a cancelled touch,
        // hides it again. Other actions leave the visibility as it is.
        compareButton.setOnTouchListener(new OnTouchListener() {
            // Only the press, release and cancel of the gesture are handled, as the comment above
            // says.
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // getAction is compared directly with the single-pointer actions, which are the
                // only ones this switch expects.
                switch (event.getAction()) {
                    // A cancelled gesture hides the original just like a release, so it cannot
                    // stay stuck on screen.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        originalImageView.setVisibility(View.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        originalImageView.setVisibility(View.VISIBLE);
                        break;
                }
                // Returning true consumes every touch event, so the button's own click handling
                // never runs for these touches.
                return true;
            }
        });

    }

    //destroy the adManager when the activity is destroyed
    @Override
    protected void onDestroy() {
        // The superclass runs first, then the ad is torn down if it still exists.
        super.onDestroy();
        // After a purchase onResume has already released the ad and cleared the field, so this
        // check skips it.
        if (adManager != null) {
            adManager.destroy();
        }
    }

    //pause adManager when this activity enters in the background
    @Override
    protected void onPause() {
        // The superclass call comes first, as the activity lifecycle requires.
        super.onPause();
        if (adManager != null) {
            adManager.pause();
        }
    }

    //resume adManager when this activity is running
    @Override
    protected void onResume() {
        // Called each time the screen comes back to the front, so a purchase made meanwhile takes
        // effect on the next resume.
        super.onResume();

        //if the user has purchased the app, remove the ads since they won't be needed
        //if not, resume adManager
        if (app != null && app.hasPurchase()) {
            // Once released and set to null, the ad is skipped by onPause and onDestroy and never
            // comes back in this activity.
            if (adManager != null) {
                // Released before the field is cleared so the ad's resources are freed while the
                // reference still exists.
                adManager.release();
                adManager = null;
            }
        } else {
            // Without a purchase, or with no app reference, the existing ad simply resumes.
            if (adManager != null) {
                adManager.resume();
            }
        }
    }
}
