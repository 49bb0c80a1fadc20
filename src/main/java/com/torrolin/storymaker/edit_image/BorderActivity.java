/*
 * Shows the image being edited inside a solid border and updates the preview live. The border is
 * picked through a color dialog and a width slider, and each change rebuilds the framed copy from
 * the untouched original, so borders never pile up. A held compare button swaps the preview back
 * to the original. A banner ad follows the activity lifecycle and is dropped on the first resume
 * after a purchase is detected.
 */
package com.torrolin.storymaker.edit_image;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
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

import androidx.core.content.ContextCompat;

import app.ads.BannerAd;
import app.resources.AnimRes;
import app.resources.ColorRes;
import app.resources.FontUtils;
import app.resources.Ids;
import app.resources.Layouts;

import com.torrolin.storymaker.StoryMakerApplication;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Previews a solid-color frame around the image being edited. Done writes the framed bitmap back
 * to PhotoEditor.currentBitmap; Back leaves it untouched.
 */
public class BorderActivity extends Activity{
	
	/*
	 * Views
	 */
	RelativeLayout mainLayout, containerLayout, animatedLayout;
	ImageView previewView, colorButtonView;
	Button doneButton, compareButton;
	
	/*
	 * Animations
	 */
	Animation slideInAnimation, slideOutAnimation;
	
	/*
	 * Data
	 */
	Bitmap originalBitmap, borderBitmap;
	SharedPreferences preferences;
	
	SeekBar widthSeekBar;
	TextView labelView;
	
	/**
	 * ARGB value painted behind the image; it is also passed to the color picker as its starting
	 * color, so the dialog opens on whatever color was last confirmed.
	 */
	int borderColor = 0xFFB7B3B3;
	/**
	 * Border thickness in pixels on each side. The starting value of 5 is copied into the slider
	 * in onCreate, so the slider and the first preview agree.
	 */
	int borderWidth = 5;
	private Typeface labelTypeface;
	private Typeface buttonTypeface;

    private BannerAd adController;
    private StoryMakerApplication app;
	
	/**
	 * Makes a new bitmap larger than the source by twice the width in each dimension. It fills
	 * that bitmap with the color and then draws the source offset by the width, so the color shows
	 * on all four sides. For example, a 400x300 source with width 5 gives 410x310, with the image
	 * at (5,5). A width of 0 gives a same-size copy, and the source itself is never changed.
	 */
	private Bitmap addBorder(Bitmap source,int borderWidth,int borderColor){
	    Bitmap dstBmp = Bitmap.createBitmap(source.getWidth() + borderWidth * 2, source.getHeight() + borderWidth * 2, source.getConfig());
	    Canvas canvas = new Canvas(dstBmp);
	    canvas.drawColor(borderColor);
	    canvas.drawBitmap(source, borderWidth, borderWidth, null);
	    return dstBmp;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(Layouts.activityBorder);

        if (getApplication() instanceof StoryMakerApplication) {
            app = (StoryMakerApplication)getApplication();
        }

        // Attach the banner ad to its container
        if (app != null) {
            // adController stays null when the application is not a StoryMakerApplication; every
            // later lifecycle call checks for null first.
            adController = app.storyMaker.loadBannerAd((ViewGroup) findViewById(Ids.adContainer));
        }

        // Instantiate preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        // Find views
        mainLayout = (RelativeLayout) findViewById(Ids.mainLayout);
        containerLayout = (RelativeLayout) findViewById(Ids.imageContainer);
        animatedLayout = (RelativeLayout) findViewById(Ids.optionsLayout);
        animatedLayout.setVisibility(View.INVISIBLE);
        previewView = (ImageView) findViewById(Ids.previewImage);
        doneButton = (Button) findViewById(Ids.doneButton);
        colorButtonView = (ImageView) findViewById(Ids.colorButton);
        colorButtonView.setColorFilter(ContextCompat.getColor(this, ColorRes.iconTint), PorterDuff.Mode.SRC_ATOP);
        widthSeekBar = (SeekBar) findViewById(Ids.borderSeekBar);
        labelView = (TextView) findViewById(Ids.headerText);
        compareButton = (Button) findViewById(Ids.compareButton);
        
        // Load animations
		slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AnimRes.slideIn);
		slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AnimRes.slideOut);
        
		// Show the options panel and start its animation immediately
		animatedLayout.setVisibility(View.VISIBLE);
		animatedLayout.startAnimation(slideInAnimation);
		
		// Get the image being edited; after a process restart it is gone, and there is nothing to
		// frame.
		if (PhotoEditor.currentBitmap == null){
			// The early return is required: the rest of onCreate would pass a null originalBitmap
			// to addBorder.
			finish();
			return;
		}else{
			originalBitmap = PhotoEditor.currentBitmap;
		}
		// Add border and set as image source
		borderBitmap = addBorder(originalBitmap,borderWidth,borderColor);
		previewView.setImageBitmap(borderBitmap);
		
		// Caps the border at 100 px per side, which adds up to 200 px to each dimension of the
		// saved image.
		widthSeekBar.setMax(100);
		widthSeekBar.setProgress(borderWidth);
		
		labelTypeface = FontUtils.getTitleTypeface(this);
		buttonTypeface = FontUtils.getBodyTypeface(this);
		
		labelView.setTypeface(labelTypeface);
		compareButton.setTypeface(buttonTypeface);
		
		findViewById(Ids.backButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		colorButtonView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(BorderActivity.this, borderColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
					
					@Override
					public void onCancel(AmbilWarnaDialog dialog) {}
					
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						borderColor = color;
						// Always rebuilds from originalBitmap rather than borderBitmap; otherwise
						// each new color would wrap the previous frame in another one.
						borderBitmap = addBorder(originalBitmap,borderWidth,borderColor);
						previewView.setImageBitmap(borderBitmap);
					}
				});

				colorPicker.show();
			}
		});
		
		// The listener is registered after setProgress above, so the initial progress does not
		// trigger an extra rebuild.
		widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean userChanged) {
				// Every slider step allocates a new full-size bitmap; a progress of 0 removes the
				// border entirely.
				borderWidth = progress;
				borderBitmap = addBorder(originalBitmap,borderWidth,borderColor);
				previewView.setImageBitmap(borderBitmap);
			}
		});
		
		doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Send modified image back to PhotoEditor and close activity
				PhotoEditor.currentBitmap = borderBitmap;
				finish();
			}
		});
		
		compareButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
				// Pressing shows the unframed image; releasing, or a cancelled touch, restores
				// the framed one.
				// Returning true consumes the gesture so this view keeps receiving it until
				// ACTION_UP.
				case MotionEvent.ACTION_DOWN:
					previewView.setImageBitmap(originalBitmap);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					previewView.setImageBitmap(borderBitmap);
					break;
				}
				return true;
			}
		});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adController != null) {
            adController.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adController != null) {
            adController.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After a purchase, the controller is released and set to null, so onPause and onDestroy
        // skip it from then on; otherwise the ad paused in onPause is resumed.
        if (app != null && app.hasPurchase()) {
            if (adController != null) {
                adController.release();
                adController = null;
            }
        } else if (adController != null) {
            adController.resume();
        }
    }
}
