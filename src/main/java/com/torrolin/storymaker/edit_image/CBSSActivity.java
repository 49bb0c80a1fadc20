package com.torrolin.storymaker.edit_image;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ads.BannerAd;
import app.resources.FontUtils;
import app.resources.Ids;
import app.resources.Layouts;

import com.torrolin.storymaker.FilterFactory;
import com.torrolin.storymaker.StoryMakerApplication;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Adjusts contrast, brightness, saturation and sharpness one at a time. When the user switches to
 * another slider, the current result is captured into a new image, so the earlier adjustment is
 * kept in the pixels and the next filter applies on top of it.
 */
public class CBSSActivity extends Activity {
	
	/*
	 * Views
	 */
	GPUImageView filterView;
	RelativeLayout containerLayout;
	SeekBar contrastSeekBar, brightnessSeekBar, saturationSeekBar, sharpenSeekBar;
	Button doneButton, compareButton;
	
	/*
	 * Data
	 */
	Bitmap originalBitmap;
	ImageView originalView;
	SharedPreferences preferences;
	
	private GPUImageFilter currentFilter;
	private FilterFactory.FilterAdjuster filterAdjuster;
	
	TextView headerLabel, contrastLabel, brightnessLabel, saturationLabel, sharpenLabel;
	
	/**
	 * Each flag is false only for the slider released most recently. Touching that slider again
	 * keeps the live filter, while touching any other slider first captures the current result.
	 * All flags start true, so the first touch on any slider captures.
	 */
	Boolean contrastEnabled = true;
	Boolean brightnessEnabled = true;
	Boolean saturationEnabled = true;
	Boolean sharpenEnabled = true;
	
	Typeface labelTypeface, buttonTypeface;

    private BannerAd adController;
    private StoryMakerApplication app;
	
	/**
	 * Applies a new filter to the photo
	 * 
	 * @param newFilter the filter to be applied to the photo
	 */
	private void applyFilter(final GPUImageFilter newFilter) {
		// The filter is replaced only when none is set yet or the requested one is a different
		// class. A same-class request keeps the existing filter and adjuster, so a slider resumes
		// its own adjustment. A null request is ignored once a filter exists.
		if (this.currentFilter == null || (newFilter != null && !this.currentFilter.getClass().equals(newFilter.getClass()))) {
			this.currentFilter = newFilter;
			this.filterView.setFilter(this.currentFilter);
			// The adjuster is rebuilt for the new filter, so slider progress always goes to the
			// type selected most recently.
			this.filterAdjuster = new FilterFactory.FilterAdjuster(this.currentFilter);
		}
	}
	
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(Layouts.activityCbss);

        if (getApplication() instanceof StoryMakerApplication) {
            app = (StoryMakerApplication)getApplication();
        }

        // Attach the banner ad to its container
        if (app != null) {
            adController = app.storyMaker.loadBannerAd((ViewGroup) findViewById(Ids.adContainer));
        }

        // Initialize preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        // Find views
        filterView = (GPUImageView) findViewById(Ids.gpuImageView);
        containerLayout = (RelativeLayout) findViewById(Ids.imageContainer);
        contrastSeekBar = (SeekBar) findViewById(Ids.contrastSeekBar);
        brightnessSeekBar = (SeekBar) findViewById(Ids.brightnessSeekBar);
        saturationSeekBar = (SeekBar) findViewById(Ids.saturationSeekBar);
        sharpenSeekBar = (SeekBar) findViewById(Ids.sharpenSeekBar);
        doneButton = (Button) findViewById(Ids.doneButton);
        compareButton = (Button) findViewById(Ids.compareButton);
        originalView = (ImageView) findViewById(Ids.originalImage);
        
        // All sliders start at 50. The listeners are attached later, so these calls adjust
        // nothing.
        contrastSeekBar.setProgress(50);
        brightnessSeekBar.setProgress(50);
        saturationSeekBar.setProgress(50);
        sharpenSeekBar.setProgress(50);
        
        headerLabel = (TextView) findViewById(Ids.headerText);
        contrastLabel = (TextView) findViewById(Ids.contrastText);
        brightnessLabel = (TextView) findViewById(Ids.brightnessText);
        saturationLabel = (TextView) findViewById(Ids.saturationText);
        sharpenLabel = (TextView) findViewById(Ids.sharpenText);
        
        labelTypeface = FontUtils.getTitleTypeface(this);
        buttonTypeface = FontUtils.getBodyTypeface(this);
        
        headerLabel.setTypeface(labelTypeface);
        compareButton.setTypeface(buttonTypeface);
        contrastLabel.setTypeface(buttonTypeface);
        brightnessLabel.setTypeface(buttonTypeface);
        saturationLabel.setTypeface(buttonTypeface);
        sharpenLabel.setTypeface(buttonTypeface);
        
        // Retrieve bitmap image; after a process restart it is gone, and there is nothing to edit.
        if (PhotoEditor.currentBitmap == null) {
            finish();
            return;
        }
        originalBitmap = PhotoEditor.currentBitmap;
        
        // The view's ratio comes from the image dimensions, for example 1200x800 gives 1.5, so the
        // preview keeps the photo's shape.
        float imgRatio = (float)originalBitmap.getWidth() / (float)originalBitmap.getHeight();
        
        filterView.setRatio(imgRatio);
		filterView.setImage(originalBitmap);
		// The unfiltered image is kept hidden and is shown only while the compare button is held.
		originalView.setImageBitmap(originalBitmap);
		originalView.setVisibility(View.INVISIBLE);
		
		findViewById(Ids.backButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
		// Modify the contrast from the currently applied filter to preserve all modifications
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Set enabled status for this event handler
				contrastEnabled = false;
				// Marks contrast as the last slider released, and every other slider as needing a
				// capture on its next touch.
				brightnessEnabled = true;
				saturationEnabled = true;
				sharpenEnabled = true;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Store the current GPUImage bitmap and apply setImage() prior to re-applying the filter
				if (contrastEnabled) {
					// A fresh view is built over the captured bitmap, with no filter yet, so the
					// previous slider's effect is fixed in the pixels before the new filter is
					// attached below.
					// Retrieve the current photo with its modifications intact, at its own size
					Bitmap savedImage = filterView.getGPUImage().getBitmapWithFilterApplied();
					
					// Take out the old view only: the original image stays in the container
					containerLayout.removeView(filterView);
					
					// Set up and re-add filterView with the retrieved image
					filterView = new GPUImageView(getApplicationContext());
					// The ratio is recomputed from the captured bitmap rather than the original,
					// so the new view matches what was captured.
					float imgRatio = (float)savedImage.getWidth() / (float)savedImage.getHeight();
					filterView.setRatio(imgRatio);
					filterView.setImage(savedImage);
					
					// Update the filter view to show the current photo
					filterView.requestRender();
					
					// Add the filterView to the containerLayout, under the original image
					containerLayout.addView(filterView, 0);
				}
				
				// Set current contrast filter and re-apply all saved modifications
				applyFilter(FilterFactory.createFilter(CBSSActivity.this, FilterFactory.FilterType.CONTRAST));
				
				// Update the filter view to show the current photo
				filterView.requestRender();				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The adjuster stays null until the first touch on a slider selects a filter.
				// Progress changes before then only refresh the view.
				if (filterAdjuster != null) {
					filterAdjuster.adjust(progress);
				}
				
				// Update the filter view to show the current photo
				filterView.requestRender();
			}
		});
        
        // Modify the brightness from the currently applied filter to preserve all modifications
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Set enabled status for this event handler
				contrastEnabled = true;
				// Same scheme as contrast, with brightness marked as released last.
				brightnessEnabled = false;
				saturationEnabled = true;
				sharpenEnabled = true;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Store the current GPUImage bitmap and apply setImage() prior to re-applying the filter
				if (brightnessEnabled) {
					// Retrieve the current photo with its modifications intact, at its own size
					Bitmap savedImage = filterView.getGPUImage().getBitmapWithFilterApplied();
					
					// Take out the old view only: the original image stays in the container
					containerLayout.removeView(filterView);
					
					// Set up and re-add filterView with the retrieved image
					filterView = new GPUImageView(getApplicationContext());
					float imgRatio = (float)savedImage.getWidth() / (float)savedImage.getHeight();
					filterView.setRatio(imgRatio);
					filterView.setImage(savedImage);
					
					// Update the filter view to show the current photo
					filterView.requestRender();
					
					// Add the filterView to the containerLayout, under the original image
					containerLayout.addView(filterView, 0);
				}
				
				// Set current brightness filter and re-apply all saved modifications
				applyFilter(FilterFactory.createFilter(CBSSActivity.this, FilterFactory.FilterType.BRIGHTNESS));
				
				// Update the filter view to show the current photo
				filterView.requestRender();				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (filterAdjuster != null) {
					filterAdjuster.adjust(progress);
				}
				
				// Update the filter view to show the current photo
				filterView.requestRender();
			}
		});
        
        // Modify the saturation from the currently applied filter to preserve all modifications
        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Set enabled status for this event handler
				contrastEnabled = true;
				brightnessEnabled = true;
				// Same scheme as contrast, with saturation marked as released last.
				saturationEnabled = false;
				sharpenEnabled = true;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Store the current GPUImage bitmap and apply setImage() prior to re-applying the filter
				if (saturationEnabled) {
					// Retrieve the current photo with its modifications intact, at its own size
					Bitmap savedImage = filterView.getGPUImage().getBitmapWithFilterApplied();
					
					// Take out the old view only: the original image stays in the container
					containerLayout.removeView(filterView);
					
					// Set up and re-add filterView with the retrieved image
					filterView = new GPUImageView(getApplicationContext());
					float imgRatio = (float)savedImage.getWidth() / (float)savedImage.getHeight();
					filterView.setRatio(imgRatio);
					filterView.setImage(savedImage);
					
					// Update the filter view to show the current photo
					filterView.requestRender();
					
					// Add the filterView to the containerLayout, under the original image
					containerLayout.addView(filterView, 0);
				}
				
				// Set current saturation filter and re-apply all saved modifications
				applyFilter(FilterFactory.createFilter(CBSSActivity.this, FilterFactory.FilterType.SATURATION));
				
				// Update the filter view to show the current photo
				filterView.requestRender();				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (filterAdjuster != null) {
					filterAdjuster.adjust(progress);
				}
				
				// Update the filter view to show the current photo
				filterView.requestRender();
			}
		});
        
        // Modify the sharpness from the currently applied filter to preserve all modifications
        sharpenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Set enabled status for this event handler
				contrastEnabled = true;
				brightnessEnabled = true;
				saturationEnabled = true;
				// Same scheme as contrast, with sharpen marked as released last.
				sharpenEnabled = false;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Store the current GPUImage bitmap and apply setImage() prior to re-applying the filter
				if (sharpenEnabled) {
					// Retrieve the current photo with its modifications intact, at its own size
					Bitmap savedImage = filterView.getGPUImage().getBitmapWithFilterApplied();
					
					// Take out the old view only: the original image stays in the container
					containerLayout.removeView(filterView);
					
					// Set up and re-add filterView with the retrieved image
					filterView = new GPUImageView(getApplicationContext());
					float imgRatio = (float)savedImage.getWidth() / (float)savedImage.getHeight();
					filterView.setRatio(imgRatio);
					filterView.setImage(savedImage);
					
					// Update the filter view to show the current photo
					filterView.requestRender();
					
					// Add the filterView to the containerLayout, under the original image
					containerLayout.addView(filterView, 0);
				}
				
				// Set current sharpen filter and re-apply all saved modifications
				applyFilter(FilterFactory.createFilter(CBSSActivity.this, FilterFactory.FilterType.SHARPEN));
				
				// Update the filter view to show the current photo
				filterView.requestRender();				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (filterAdjuster != null) {
					filterAdjuster.adjust(progress);
				}
				
				// Update the filter view to show the current photo
				filterView.requestRender();
			}
		});
        
        
        // Go back to the PhotoEditor activity after the modified photo is stored
        doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result holds the live filter on top of the earlier adjustments.
				// Retrieve the current photo with its modifications intact, at its own size
				PhotoEditor.currentBitmap = filterView.getGPUImage().getBitmapWithFilterApplied();
				
				finish();
			}
		});
        
        compareButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
				// Holding the button reveals the unfiltered overlay and releasing it, or a
				// cancelled touch, hides it again. Returning true keeps the gesture on this view
				// until ACTION_UP.
				case MotionEvent.ACTION_DOWN:
					originalView.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					originalView.setVisibility(View.INVISIBLE);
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

        // Once a purchase is reported, the banner is released and nulled, so the later lifecycle
        // calls skip it.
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
