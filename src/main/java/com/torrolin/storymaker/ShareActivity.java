/*
 * Shows a full-screen preview of an image and lets the user share it, rate the app or email
 * feedback, with banner and more-apps ads around it. onCreate wires every view, reads the image
 * URI and a "from" extra from the launching intent, and shows a save-location dialog when that
 * extra is CreatePicture. Tab clicks reach onClick, which sets tab backgrounds by array index and
 * then calls highlightTab and showPanel. A "feedBack" preference, set on rate or email, decides in
 * onCreate whether the feedback prompt or the more-apps section shows, and onActivityResult makes
 * the same switch on return.
 */
package com.torrolin.storymaker;

import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.ads.BannerAd;
import app.ads.MoreAppsAd;
import app.media.ImageUtils;
import app.media.MediaHelper;
import app.resources.ColorRes;
import app.resources.AppErrorLogger;
import app.resources.DrawableIds;
import app.resources.FontUtils;
import app.resources.Ids;
import app.resources.Layouts;
import app.resources.Plurals;
import app.resources.Strings;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import callbacks.ActivityCallbacks;

public class ShareActivity extends
		AppCompatActivity
		implements
		View.OnClickListener,
		ActivityCallbacks{
	
	// media storage
	private Uri imageUri;
	/**
	 * Filled from the launching intent's "from" extra; only the value CreatePicture, compared
	 * ignoring case, opens the save-location dialog in onCreate.
	 */
	private String fromSource = null;

	// Fonts
	private Typeface titleTypeface, bodyTypeface;
		
	// UI elements	
	ImageButton homeButton;

	SubsamplingScaleImageView imageView;
	Button shareButton;

    Button developerButton;
	RelativeLayout adLayout;
	
	// array to track the panel we're currently showing
	View tabViews[] = new View[3];
	RelativeLayout panels[] = new RelativeLayout[3];
	TextView tabLabels[] = new TextView[3];
	
	// feedback prompt and options layouts
    LinearLayout feedbackLayout, optionsLayout;

	/**
	 * prefs is read in onCreate for the "feedBack" flag, and prefsEditor writes that flag in
	 * onClick before the rate or email screen opens.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	private BannerAd bannerAd;
	/**
	 * Stays null when the running Application is not a StoryMakerApplication; the banner,
	 * more-apps, interstitial and purchase calls all check it first.
	 */
	private StoryMakerApplication app;

	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// The flag and the mask are both FLAG_FULLSCREEN, so the status bar is hidden for this
		// window.
		getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,
		    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(Layouts.shareActivity);
		getSupportActionBar().hide();

		Application application = getApplication();
		if (application instanceof StoryMakerApplication) {
			app = (StoryMakerApplication) application;
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefsEditor = prefs.edit();

		if (app != null) {
			// The returned banner is kept so onPause, onResume and onDestroy can pause, resume,
			// release or destroy it.
			bannerAd = app.storyMaker.loadBannerAd(findViewById(Ids.bannerContainer));// container where the banner ad will be displayed.

			// style of the more apps section
			MoreAppsAd.MoreAppsStyle moreAppsStyle = new MoreAppsAd.MoreAppsStyle();

			moreAppsStyle.textColor = getResources().getColor(ColorRes.moreAppsText);

			moreAppsStyle.titleFont = "ROBOTO-REGULAR_0.TTF";

			moreAppsStyle.backgroundColor = getResources().getColor(ColorRes.moreAppsBackground);

			moreAppsStyle.textFont="ROBOTO-REGULAR_0.TTF";

			moreAppsStyle.dividerColor= getResources().getColor(ColorRes.moreAppsText);

			// The more-apps section is loaded here even if the feedback check below then hides its
			// container.
			app.storyMaker.showMoreApps(
					this,
					findViewById(Ids.moreAppsContainer),// container where the more apps ad will be displayed.
					moreAppsStyle
			);
		}

		// get font
		titleTypeface = FontUtils.getTitleTypeface(this);
		bodyTypeface = FontUtils.getBodyTypeface(this);

		// Both the outer layout and the inner view of each tab are registered, so a tap on either
		// one reaches the same branch in onClick.
		findViewById(Ids.middleTabLayout).setOnClickListener(this);
		findViewById(Ids.leftTabLayout).setOnClickListener(this);
		findViewById(Ids.rightTabLayout).setOnClickListener(this);
		findViewById(Ids.middleTabInner).setOnClickListener(this);
		findViewById(Ids.leftTabInner).setOnClickListener(this);
		findViewById(Ids.rightTabInner).setOnClickListener(this);
		findViewById(Ids.emailFeedbackButton).setOnClickListener(this);
		findViewById(Ids.emailFeedbackLink).setOnClickListener(this);
		findViewById(Ids.rateAppButton).setOnClickListener(this);

		this.tabViews[0] = findViewById(Ids.leftTabBackground);
		this.tabViews[1] = findViewById(Ids.middleTabBackground);
		this.tabViews[2] = findViewById(Ids.rightTabBackground);		
		
		this.tabLabels[0] = findViewById(Ids.leftTabLabel);
		this.tabLabels[1] = findViewById(Ids.middleTabLabel);
		this.tabLabels[2] = findViewById(Ids.rightTabLabel);
		
		this.panels[0] = findViewById(Ids.leftPanel);
		this.panels[1] = findViewById(Ids.middlePanel);
		this.panels[2] = findViewById(Ids.rightPanel);		

		this.panels[0].setOnClickListener(this);
		this.panels[1].setOnClickListener(this);
		this.panels[2].setOnClickListener(this);

		feedbackLayout = findViewById(Ids.feedbackLayout);
	    optionsLayout = findViewById(Ids.optionsLayout);

		// once feedback was given, show the more apps section instead of the feedback prompt
	    boolean hasGivenFeedback = prefs.getBoolean("feedBack", false);

		// The flag defaults to false, so a first visit shows the feedback prompt; after a tap on
		// rate or email stores true, the next onCreate shows the more-apps container instead.
		if (hasGivenFeedback) {
			feedbackLayout.setVisibility(View.GONE);
			findViewById(Ids.moreAppsContainer).setVisibility(View.VISIBLE);
		} else {
			feedbackLayout.setVisibility(View.VISIBLE);
			findViewById(Ids.moreAppsContainer).setVisibility(View.GONE);
		}
		
		// Set fonts
		((TextView) findViewById(Ids.shareTitleText)).setTypeface(titleTypeface);
		((TextView) findViewById(Ids.middleTabLabel)).setTypeface(bodyTypeface);
		((TextView) findViewById(Ids.leftTabLabel)).setTypeface(bodyTypeface);
		((TextView) findViewById(Ids.rightTabLabel)).setTypeface(bodyTypeface);
		((TextView) findViewById(Ids.middleTabCaption)).setTypeface(bodyTypeface);
		((TextView) findViewById(Ids.leftTabCaption)).setTypeface(bodyTypeface);
		((TextView) findViewById(Ids.rightTabCaption)).setTypeface(bodyTypeface);
		((TextView) findViewById(Ids.shareHeaderText)).setTypeface(bodyTypeface);
		((TextView) findViewById(Ids.shareMessageText)).setTypeface(bodyTypeface);
		((TextView) findViewById(Ids.emailFeedbackText)).setTypeface(bodyTypeface);
		((TextView) findViewById(Ids.emailFeedbackHint)).setTypeface(bodyTypeface);
		((TextView) findViewById(Ids.laterFeedbackText)).setTypeface(bodyTypeface);
		((TextView) findViewById(Ids.laterFeedbackHint)).setTypeface(bodyTypeface);
		((TextView) findViewById(Ids.rateAppText)).setTypeface(bodyTypeface);
		((TextView) findViewById(Ids.rateAppHint)).setTypeface(bodyTypeface);
		((TextView) findViewById(Ids.feedbackFooterText)).setTypeface(bodyTypeface);
		((TextView) findViewById(Ids.shareSubtitleText)).setTypeface(bodyTypeface);
		((TextView) findViewById(Ids.shareFooterText)).setTypeface(bodyTypeface);
	
		//load the view that will display the image
		imageView = findViewById(Ids.previewImage);
		
		// UI elements
		homeButton = findViewById(Ids.homeButton);
		shareButton = findViewById(Ids.shareButton);

		developerButton = findViewById(Ids.developerButton);
		
		((TextView) findViewById(Ids.headerTitleText)).setTypeface(titleTypeface);
		((TextView) findViewById(Ids.imageCaptionText)).setTypeface(bodyTypeface);
		((TextView) findViewById(Ids.imageHintText)).setTypeface(bodyTypeface);
		
		// if we passed an intent then get what it is
		if (getIntent() != null) {

			// The same URI feeds the preview below and, later, shareImage.
			this.imageUri = getIntent().getData();
			fromSource = getIntent().getStringExtra("from");
		}
		
	    // Any Error or Exception from setting the preview is caught and dropped, so onCreate goes
	    // on to wire the remaining listeners.
	    try {

			this.imageView.setImage(
					ImageSource.uri(this.imageUri)
			);

	    } catch (Error e1) {}
	    catch (Exception e2) {}
		
		// The null check comes first so a missing "from" extra does not reach equalsIgnoreCase.
		if (this.fromSource != null && fromSource.equalsIgnoreCase("CreatePicture")) {
		
			// create the dialog
			final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
			dialog.setContentView(Layouts.saveInfoDialog);
			dialog.setCancelable(true);
		
			// get the instruction labels, set their font and set the text
			TextView titleLabel = dialog.findViewById(Ids.dialogTitle);
			titleLabel.setTypeface(titleTypeface);
			
			TextView subtitleLabel = dialog.findViewById(Ids.dialogMessage);
			subtitleLabel.setTypeface(bodyTypeface);

			TextView infoLabel = dialog.findViewById(Ids.dialogInfo);
			infoLabel.setTypeface(bodyTypeface);
			
			TextView exitLabel = dialog.findViewById(Ids.dialogCloseButton);
			exitLabel.setTypeface(bodyTypeface);
			
			Resources resources = getResources();
			
			titleLabel.setText(resources.getString(Strings.savedDialogTitle));

			// Environment.DIRECTORY_PICTURES is the standard "Pictures" folder name, joined with
			// the app's folder name to tell the user where the image was saved.
			subtitleLabel.setText(getString(Strings.savedLocationMessage) + " " + Environment.DIRECTORY_PICTURES + " -> Story Maker");
			exitLabel.setText(resources.getString(Strings.dialogCloseText));
			infoLabel.setVisibility(View.GONE);

			exitLabel.setOnClickListener(
					new View.OnClickListener() {

				@Override
				@RequiresApi(api = 23)
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// The animation is set on the window before show() so the opening transition already
			// uses it.
			dialog.getWindow().getAttributes().windowAnimations = Plurals.dialogAnimation;	        
			dialog.show();
		}
		
		findViewById(Ids.backButton).setOnClickListener(
				new View.OnClickListener() {

			public void onClick(View v) {

				onBackPressed();

			}
		});
		
		// load up the home screen and clear the activities above it...
		homeButton.setOnClickListener(
				new View.OnClickListener() {

			public void onClick(View v) {

				// go back to home screen..
				Intent newIntent = new Intent(
						getApplicationContext(),
						TabMainActivity.class
				);

				// reuse the home screen and clear the top before we call it
				newIntent.addFlags(
						Intent.FLAG_ACTIVITY_SINGLE_TOP
				);
				newIntent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP
				);
				
				// do it.
				startActivity(newIntent);
				finish();
			}
		});
		
		// share button
		shareButton.setOnClickListener(
				new View.OnClickListener() {

			public void onClick(View v) {
			// With an app present, sharing goes through showInterstitial, which gets this activity
			// both as the host and as its ActivityCallbacks receiver.
			if (app != null) {
				app.storyMaker.showInterstitial(
						ShareActivity.this,
						ShareActivity.this
				);
			}
			else {
				shareImage();
			}
			}
		});

		// open the developer page on the Play Store
		developerButton.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The developer id comes from a string resource and is appended to the
						// Play Store developer page address.
						String url = "https://play.google.com/store/apps/developer?id=" + getResources().getString(Strings.developerId);

						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}
				});
		
		adLayout = findViewById(Ids.adLayout);
	}

	protected void onDestroy() {
		super.onDestroy();
		// bannerAd is null here when no app was found or when onResume already released it for a
		// purchaser.
		if (bannerAd != null) {
			bannerAd.destroy();
		}
	}

	// Hide the feedback prompt once we have returned from it
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both the rate and the email launches use 2299; resultCode and data are not checked, so
		// coming back by any route hides the prompt and shows more apps.
		if (requestCode==2299) {
		
			feedbackLayout.setVisibility(View.GONE);
			findViewById(Ids.moreAppsContainer).setVisibility(View.VISIBLE);
		}
	}
	
	// handle clicks
	@Override
	public void onClick(View v) {

		int clickedId = v.getId();

		if ((clickedId == Ids.emailFeedbackButton) || (clickedId == Ids.emailFeedbackLink)) {

			// remember that we gave feedback
			this.prefsEditor.putBoolean("feedBack", true);
			// commit writes the flag synchronously before the email app opens, so it is stored
			// even if this process ends while the user is away.
			prefsEditor.commit();
			
			sendFeedbackEmail();
		}
		else if (clickedId == Ids.rateAppButton) {
			
			// remember that we gave feedback
			this.prefsEditor.putBoolean("feedBack", true);
			prefsEditor.commit();

			// The store page is built from this app's own package name.
			String storeUrl = "https://play.google.com/store/apps/details?id=" + this.getPackageName();

			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(storeUrl));
			
			// the result hides the feedback prompt when we come back
			startActivityForResult(i, 2299);
		}
		
		// Navigation tabs
		else if ((clickedId == Ids.middleTabInner) || (clickedId == Ids.middleTabLayout)) {
		
			// Each tab branch follows the same order: hide optionsLayout, set all three
			// backgrounds with exactly one selected, color the labels, then show the matching
			// panel.
			this.optionsLayout.setVisibility(View.GONE);
		
		    this.tabViews[0].setBackgroundResource(DrawableIds.tabLeftNormal);
	 	    this.tabViews[1].setBackgroundResource(DrawableIds.tabMiddleSelected);
		    this.tabViews[2].setBackgroundResource(DrawableIds.tabRightNormal);	 
			
	 	    this.highlightTab(Ids.middleTabLabel);
			this.showPanel(Ids.middlePanel);
		}
		else if ((clickedId == Ids.leftTabInner) || (clickedId == Ids.leftTabLayout)) {

			this.optionsLayout.setVisibility(View.GONE);
		
		    this.tabViews[0].setBackgroundResource(DrawableIds.tabLeftSelected);
	 	    this.tabViews[1].setBackgroundResource(DrawableIds.tabMiddleNormal);
		    this.tabViews[2].setBackgroundResource(DrawableIds.tabRightNormal);	

		    this.highlightTab(Ids.leftTabLabel);
		    this.showPanel(Ids.leftPanel);			
		}
		else if ((clickedId == Ids.rightTabInner) || (clickedId == Ids.rightTabLayout)) {
		
			this.optionsLayout.setVisibility(View.GONE);
			
		    this.tabViews[0].setBackgroundResource(DrawableIds.tabLeftNormal);
	 	    this.tabViews[1].setBackgroundResource(DrawableIds.tabMiddleNormal);
		    this.tabViews[2].setBackgroundResource(DrawableIds.tabRightSelected);	 

		    this.highlightTab(Ids.rightTabLabel);
		    this.showPanel(Ids.rightPanel);
		}
		
	}
	
	// shows the title panel
	public void showPanel(int panelId) {
	
		// Compares each panel's view id with panelId; the match becomes VISIBLE and every other
		// panel GONE. For example, showPanel(Ids.middlePanel) shows panels[1] and hides panels[0]
		// and panels[2]; an id matching none hides all three.
		for (int i=0; i<panels.length; i++) {
		
			if (this.panels[i].getId() == panelId) {
				this.panels[i].setVisibility(View.VISIBLE);
			}
			else {
				this.panels[i].setVisibility(View.GONE);
			}
		}
	}
	
	// highlights the tab
	public void highlightTab(int labelId) {
		
		// Same matching as showPanel, applied to the label text colors: the label whose id equals
		// labelId gets the selected color and the other two get the normal color.
		for (int i=0; i<tabLabels.length; i++) {
		
			if (this.tabLabels[i].getId() == labelId) {
				this.tabLabels[i].setTextColor(
						ContextCompat.getColor(this, ColorRes.tabSelectedText));
			}
			else {
				this.tabLabels[i].setTextColor(
						ContextCompat.getColor(this, ColorRes.tabNormalText));
			}
		}
	}
	
	// opens an e-mail draft for feedback
	private void sendFeedbackEmail() {

	 	// Subject and body go through Uri.encode so spaces and symbols survive inside the mailto
	 	// query; the address is inserted as it is.
	 	String uriText = "mailto:" + getResources().getString(Strings.feedbackEmail) +
	    			  "?cc=" + "" +   
	                  "&subject=" + Uri.encode(getResources().getString(Strings.appName) + " " + "V 1.5 7") +
	                  "&body=" + Uri.encode(getResources().getString(Strings.feedbackBody));
	    
			Uri uri = Uri.parse(uriText);

			// ACTION_SENDTO with a mailto URI limits handlers to email apps; when none is
			// installed, the launch throws ActivityNotFoundException, which the catch turns into a
			// short toast.
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			sendIntent.setData(uri);
		    
		    try {
		    
		    	startActivityForResult(sendIntent, 2299);
		    }
		    catch (ActivityNotFoundException e) {
		    
		        Toast.makeText(
		    		this,
		    		getResources().getString(Strings.noEmailAppMessage),
		    		Toast.LENGTH_SHORT)
		    		.show();
			}
		}
		
	// share the image with any compatible app
	@Override
	public void shareImage() {
		// Sharing needs app because app.hasPurchase() is passed to shareMedia; the message body is
		// the prefix, a space, the app name, a period, a space and the suffix.
		if (app != null) {
			String body = getResources().getString(Strings.shareMessagePrefix) + " " + getResources().getString(Strings.appName) + ". " + getResources().getString(Strings.shareMessageSuffix);

			AppErrorLogger errorLogger = new AppErrorLogger();

			ImageUtils.shareMedia(
					this,
					imageUri,
					getResources().getString(Strings.appName),
					body,
					app.hasPurchase(),
					MediaHelper.MediaType.IMAGE, errorLogger
			);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (bannerAd != null) {
			// Paused here and resumed in onResume, unless onResume has released it for a
			// purchaser.
			bannerAd.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// For a purchaser, the banner is released and set to null the first time through, so later
		// onPause, onResume and onDestroy calls skip it; anyone else has it resumed.
		if (app != null && app.hasPurchase()) {
			if (bannerAd != null) {
				bannerAd.release();
				bannerAd = null;
			}
		} else {
			if (bannerAd != null) {
				bannerAd.resume();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
