/*
 * Lets the user lay one of thirty bundled frame images over the photo held in the static
 * PhotoEditor.currentBitmap, then hand the result back. onCreate reads that shared bitmap once
 * into originalBitmap. Each frame button decodes its own drawable, composes it over originalBitmap
 * with overlayBitmaps, stores the result in editedBitmap and shows it in previewImage. The compare
 * button shows the untouched photo while it is held. The save button writes editedBitmap back to
 * PhotoEditor.currentBitmap before finishing, while the back button finishes without writing
 * anything. A banner ad, when the application supplies one, is paused, resumed and destroyed with
 * the activity, and is released for good on a resume after a purchase.
 */
package com.torrolin.storymaker.edit_image;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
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
import android.widget.TextView;

import app.resources.AnimRes;
import app.resources.DrawableIds;
import app.resources.Ids;
import app.resources.Layouts;
import app.resources.FontUtils;

import com.torrolin.storymaker.StoryMakerApplication;

import app.ads.BannerAd;

public class FramesActivity extends Activity 
{
	/**
	 * Frame buttons 1 to 17 are declared here and 18 to 30 further down. onCreate binds each one
	 * to the view id and the drawable of the same number, so adding a frame means a field, a
	 * lookup and a listener that all share one number.
	 */
	Button frameButton1;
	Button frameButton2;
	Button frameButton3;
	Button frameButton4;
	Button frameButton5;
	Button frameButton6;
	Button frameButton7;
	Button frameButton8;
	Button frameButton9;
	Button frameButton10;
	Button frameButton11;
	Button frameButton12;
	Button frameButton13;
	Button frameButton14;
	Button frameButton15;
	Button frameButton16;
	Button frameButton17;

	
	SharedPreferences preferences;

	Animation entryAnimation;
	Animation exitAnimation;
	
	/**
	 * The title font goes to titleText and the body font to compareButton in onCreate; no other
	 * view in this activity gets one.
	 */
	Typeface buttonTypeface;
	Typeface titleTypeface;
	
	private StoryMakerApplication storyMakerApp;
	/**
	 * Set in onCreate only when storyMakerApp exists, and set back to null in onResume once the
	 * banner is released after a purchase; every lifecycle hook checks it for null before use.
	 */
	private BannerAd bannerAd;
	
	RelativeLayout topLayout;
	RelativeLayout bottomLayout;
	RelativeLayout loadingLayout;

	ImageView previewImage;

	Button saveButton;
	
	Button compareButton;
	
	/**
	 * The photo as it was on entry, taken from PhotoEditor.currentBitmap. It is never reassigned
	 * after onCreate, and overlayBitmaps leaves its inputs unchanged, so it stays the base for
	 * every frame and is the image the compare button shows.
	 */
	Bitmap originalBitmap;
	/**
	 * Starts as the same object as originalBitmap, then holds the latest composed result. Only the
	 * save button publishes it; leaving by the back button discards it.
	 */
	Bitmap editedBitmap;
	
	TextView titleText;
	/**
	 * Frame buttons 18 to 30, looked up and wired exactly like 1 to 17.
	 */
	Button frameButton18;
	Button frameButton19;
	Button frameButton20;
	Button frameButton21;
	Button frameButton22;
	Button frameButton23;
	Button frameButton24;
	Button frameButton25;
	Button frameButton26;
	Button frameButton27;
	Button frameButton28;
	Button frameButton29;
	Button frameButton30;
	
	/**
	 * Draws frame over photo into a new ARGB_8888 bitmap the size of photo. Both layers get the same
	 * bounds, so a frame of any size is stretched to fit the photo, and the photo shows only where
	 * the frame is transparent. Neither input is changed. Example: a 1080x1920 photo and a 500x800
	 * frame give a 1080x1920 result with the frame scaled up to cover all of it.
	 */
	private Bitmap overlayBitmaps(Bitmap photo,Bitmap frame)		
	{
		// ARGB_8888 takes four bytes per pixel, so a 1080x1920 photo makes a new bitmap of
		// 1080*1920*4 = 8,294,400 bytes, allocated again on every frame tap.
		Bitmap bmOverlay = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
		Drawable[] layers = new Drawable[2];
		// Layers draw in index order, so the photo at index 0 goes down first and the frame at
		// index 1 paints over it.
		layers[0] = new BitmapDrawable(photo);
		layers[1] = new BitmapDrawable(frame);
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		Canvas canvas = new Canvas(bmOverlay);
		// A new drawable has empty bounds and would draw nothing, so the bounds must be set before
		// draw. They match the canvas, which has the photo's size.
		layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		// draw paints into bmOverlay through the canvas. The canvas is not kept, and the returned
		// bitmap is the only result.
		layerDrawable.draw(canvas);
		return bmOverlay;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// The no-title feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);//hide statusbar of Android 
		// Every findViewById below depends on this layout being set first; without it the lookups
		// would return null.
		setContentView(Layouts.framesActivity);
		// storyMakerApp stays null when the application is another type. In that case no banner is
		// loaded, bannerAd stays null, and every lifecycle hook skips it.
		if(getApplication() instanceof StoryMakerApplication)
			storyMakerApp=(StoryMakerApplication)getApplication();
		// The banner is placed into the adContainer view of this layout, so this call has to come
		// after setContentView.
		if(storyMakerApp!=null)
		bannerAd=storyMakerApp.storyMaker.loadBannerAd((ViewGroup)findViewById(Ids.adContainer));

		topLayout = (RelativeLayout) findViewById(Ids.topLayout);
		bottomLayout = (RelativeLayout) findViewById(Ids.bottomLayout);
		loadingLayout = (RelativeLayout) findViewById(Ids.loadingLayout);
		loadingLayout.setVisibility(View.INVISIBLE);

		previewImage = (ImageView) findViewById(Ids.previewImage);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		saveButton = (Button) findViewById(Ids.saveButton);	

		titleText = (TextView) findViewById(Ids.titleText);
		compareButton = (Button) findViewById(Ids.compareButton);

		// The view ids from Ids pair by number with the DrawableIds used in the listeners below.
		// For example, the view frame7 ends up drawing DrawableIds.frame7.
		frameButton1 = (Button) findViewById(Ids.frame1);
		frameButton2 = (Button) findViewById(Ids.frame2);
		frameButton3 = (Button) findViewById(Ids.frame3);
		frameButton4 = (Button) findViewById(Ids.frame4);
		frameButton5 = (Button) findViewById(Ids.frame5);
		frameButton6 = (Button) findViewById(Ids.frame6);
		frameButton7 = (Button) findViewById(Ids.frame7);
		frameButton8 = (Button) findViewById(Ids.frame8);
		frameButton9 = (Button) findViewById(Ids.frame9);
		frameButton10 = (Button) findViewById(Ids.frame10);
		frameButton11 = (Button) findViewById(Ids.frame11);
		frameButton12 = (Button) findViewById(Ids.frame12);
		frameButton13 = (Button) findViewById(Ids.frame13);
		frameButton14 = (Button) findViewById(Ids.frame14);
		frameButton15 = (Button) findViewById(Ids.frame15);
		frameButton16 = (Button) findViewById(Ids.frame16);
		frameButton17 = (Button) findViewById(Ids.frame17);
		frameButton18 = (Button) findViewById(Ids.frame18);
		frameButton19 = (Button) findViewById(Ids.frame19);
		frameButton20 = (Button) findViewById(Ids.frame20);
		frameButton21 = (Button) findViewById(Ids.frame21);
		frameButton22 = (Button) findViewById(Ids.frame22);
		frameButton23 = (Button) findViewById(Ids.frame23);
		frameButton24 = (Button) findViewById(Ids.frame24);
		frameButton25 = (Button) findViewById(Ids.frame25);
		frameButton26 = (Button) findViewById(Ids.frame26);
		frameButton27 = (Button) findViewById(Ids.frame27);
		frameButton28 = (Button) findViewById(Ids.frame28);
		frameButton29 = (Button) findViewById(Ids.frame29);
		frameButton30 = (Button) findViewById(Ids.frame30);
		entryAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AnimRes.enter);
		exitAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AnimRes.exit);
	
		// The loading layout, hidden a few lines above, is shown here with the entry animation.
		loadingLayout.setVisibility(View.VISIBLE);
		loadingLayout.startAnimation(entryAnimation);

		// After a process restart the shared bitmap is gone, and there is nothing to frame.
		if (PhotoEditor.currentBitmap == null) {
			// finish() does not end onCreate by itself. The return is what stops the lines below
			// from showing a null bitmap and wiring listeners that would compose over null.
			finish();
			return;
		}
		// Both fields point at the same bitmap object until a frame is chosen, and the preview
		// shows the untouched photo until then. Saving before any frame tap therefore writes back
		// the very bitmap that was read.
		originalBitmap = editedBitmap = PhotoEditor.currentBitmap;
		previewImage.setImageBitmap(originalBitmap);

		titleTypeface = FontUtils.getTitleTypeface(this);
		buttonTypeface = FontUtils.getBodyTypeface(this);

		titleText.setTypeface(titleTypeface);
		compareButton.setTypeface(buttonTypeface);
		
	

		//go back button
		findViewById(Ids.backButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Leaves without touching PhotoEditor.currentBitmap, so the photo keeps the state
				// it had on entry and editedBitmap is dropped.
				finish();
			}
		});

		//frame1
		frameButton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The frame is decoded from resources on every tap and not cached, so each tap
				// costs a full decode. The decoded bitmap is referenced only inside this click.
				Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame1);
				// Composing from originalBitmap rather than editedBitmap makes frames replace each
				// other instead of stacking. Tapping frame 1 and then frame 2 shows the photo with
				// frame 2 only.
				editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
				// Showing the new bitmap right away keeps the preview in step with editedBitmap,
				// which the compare button restores on release.
				previewImage.setImageBitmap(editedBitmap);
			}
		});
		
		//frame2
		frameButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same steps as frame 1; only the drawable id changes, and each tap again starts
				// from originalBitmap.
				Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame2);
				editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
				previewImage.setImageBitmap(editedBitmap);
			}
		});
		
		//frame3
		frameButton3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame3);
				editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
				previewImage.setImageBitmap(editedBitmap);
			}
		});
		
		//frame4
		frameButton4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame4);
				editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
				previewImage.setImageBitmap(editedBitmap);
			}
		});
		
		//frame 5
		frameButton5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame5);
				editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
				previewImage.setImageBitmap(editedBitmap);
			}
		});
		
		//frame 6
		frameButton6.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame6);
				editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
				previewImage.setImageBitmap(editedBitmap);
			}
		});
		
		//frame 7
		frameButton7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame7);
				editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
				previewImage.setImageBitmap(editedBitmap);
			}
		});
		
		//frame8
		frameButton8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame8);
				editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
				previewImage.setImageBitmap(editedBitmap);
			}
		});
		
		//frame 9
		frameButton9.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame9);
				editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
				previewImage.setImageBitmap(editedBitmap);
			}
		});
		
		//frame 10
		frameButton10.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame10);
				editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
				previewImage.setImageBitmap(editedBitmap);
			
				
			}
		});
		
		//frame 11
		frameButton11.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame11);
				editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
				previewImage.setImageBitmap(editedBitmap);
			
			}
		});
		
		//frame 12
		frameButton12.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame12);
				editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
				previewImage.setImageBitmap(editedBitmap);
			      
				
			}
		});
		
		//frame 13
		frameButton13.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame13);
				editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
				previewImage.setImageBitmap(editedBitmap);
				
			}
		});
		
		//frame 14
		frameButton14.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame14);
				editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
				
				previewImage.setImageBitmap(editedBitmap);
				
			}
		});
		
		//frame 15
		frameButton15.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame15);
				editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
				previewImage.setImageBitmap(editedBitmap);
				
			}
		});
		
		//frame 16
		frameButton16.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame16);
				editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
				previewImage.setImageBitmap(editedBitmap);
				
				
			}
		});
		
		//frame 17
		frameButton17.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame17);
				editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
				previewImage.setImageBitmap(editedBitmap);
			
				
			}
		});
		
		//frame 18
				frameButton18.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame18);
						editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
						previewImage.setImageBitmap(editedBitmap);
					
						
					}
				});
			
				//frame 19
				frameButton19.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame19);
						editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
						previewImage.setImageBitmap(editedBitmap);
						
						
					}
				});
			
				//frame 20
				frameButton20.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame20);
						editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
						previewImage.setImageBitmap(editedBitmap);
				
						
					}
				});
				
				//frame 21
				frameButton21.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame21);
						editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
						previewImage.setImageBitmap(editedBitmap);
					
						
					}
				});
				
				//frame 22
				frameButton22.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame22);
						editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
						previewImage.setImageBitmap(editedBitmap);
					
						
					}
				});
				
				//frame 23
				frameButton23.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame23);
						editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
						previewImage.setImageBitmap(editedBitmap);
					
						
					}
				});
				
				//frame 24
				frameButton24.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame24);
						editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
						previewImage.setImageBitmap(editedBitmap);
					
						
					}
				});
				
				//frame 25
				frameButton25.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame25);
						editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
						previewImage.setImageBitmap(editedBitmap);
					
						
					}
				});
				
				//frame 26
				frameButton26.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame26);
						editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
						previewImage.setImageBitmap(editedBitmap);
						
					}
				});
				
				//frame 27
				frameButton27.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame27);
						editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
						previewImage.setImageBitmap(editedBitmap);

						
					}
				});
				
				//frame 28
				frameButton28.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame28);
						editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
						previewImage.setImageBitmap(editedBitmap);
						
					}
				});
				
				//frame 29
				frameButton29.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame29);
						editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
						previewImage.setImageBitmap(editedBitmap);
						
					}
				});
				
				//frame 30
				frameButton30.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Last of the thirty frame listeners. They differ only in the button field
						// and the drawable id they use, so a change to the compose step has to be
						// made in each of them.
						Bitmap frameBitmap=BitmapFactory.decodeResource(FramesActivity.this.getResources(), DrawableIds.frame30);
						editedBitmap=overlayBitmaps(originalBitmap,frameBitmap);
						previewImage.setImageBitmap(editedBitmap);
						}
				});
		
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// The shared static field is the hand-off back to the editor that opened this
				// screen. It is set before finish, so the value is in place when this activity
				// ends.
				PhotoEditor.currentBitmap = editedBitmap;
				finish();
			}
		});
		//compare button listener to know the difference b/w the original and the edited image
		compareButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// While the button is held the untouched photo shows. On release, or when the touch
				// is cancelled, the current edit shows again.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					previewImage.setImageBitmap(originalBitmap);
				} 
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					previewImage.setImageBitmap(editedBitmap);
				}
				// Returning true consumes each event, which this listener needs in order to keep
				// receiving the gesture after ACTION_DOWN. Returning false there would mean the
				// ACTION_UP that restores editedBitmap never arrives. ACTION_MOVE matches neither
				// branch, so the preview keeps showing the original photo while the finger moves.
				return true;
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// bannerAd can be null here if no banner was loaded or a purchase released it.
		if(bannerAd!=null)bannerAd.destroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses only a banner that still exists. After a purchase release in onResume, bannerAd
		// is null and this does nothing.
		if(bannerAd!=null)bannerAd.pause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The purchase check runs on every resume. When storyMakerApp reports a purchase, the
		// banner is released and the field is cleared, so later pause, resume and destroy calls
		// skip it. Otherwise an existing banner is resumed. When the application is not a
		// StoryMakerApplication, both storyMakerApp and bannerAd are null and neither branch acts.
		if(storyMakerApp!=null&&storyMakerApp.hasPurchase()&&bannerAd!=null)
		{
		bannerAd.release();
		bannerAd=null;
		}
		else
			if(bannerAd!=null)bannerAd.resume();
	}
}
