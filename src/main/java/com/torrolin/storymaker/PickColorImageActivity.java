/*
 * Shows a background bitmap held by another activity and lets the user tap or drag over it to
 * sample a pixel colour, which is previewed in a swatch. The from extra chooses the source bitmap.
 * Save returns the colour together with the way and visiPosition values the activity was started
 * with, so the caller can tell where to apply it.
 */
package com.torrolin.storymaker;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.FontUtils;
import app.resources.Ids;
import app.resources.Layouts;

public class PickColorImageActivity extends Activity {

    /**
     * Overwritten in onCreate from the color extra, which defaults to 0 (fully transparent) when
     * it is absent.
     */
    int pickedColor = Color.WHITE;
    float xCur, yCur;
    String way;
    int visiblePosition = 0;
    String from;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(Layouts.activity_pick_color_image);

        way = getIntent().getStringExtra("way");
        from = getIntent().getStringExtra("from");
        visiblePosition = getIntent().getIntExtra("visiPosition", 0);
        pickedColor = getIntent().getIntExtra("color", 0);
        ImageView pickerImage = findViewById(Ids.picker_image);
        TextView headerText = findViewById(Ids.pick_color_title);

        // Apply typeface
        headerText.setTypeface(FontUtils.getBodyTypeface(this));

        // The bitmap comes from a static field of CreatePictureActivity or CreateFrameActivity, so
        // that activity must set it before this one starts; the touch handler samples the same
        // field.
        if (from.equals("createPhoto")) {
            pickerImage.setImageBitmap(CreatePictureActivity.framebgBitmap);
        } else {
            pickerImage.setImageBitmap(CreateFrameActivity.pickerBackgroundBitmap);
        }
        ImageView save = findViewById(Ids.save_button);
        ImageView cancel = findViewById(Ids.cancel_button);
        ImageView selectedColor = findViewById(Ids.selected_color);
        selectedColor.setBackgroundColor(pickedColor);

        // Touch x and y, in view pixels, are used directly as bitmap coordinates for getPixel.
        // getPixel throws IllegalArgumentException for points outside the bitmap, and the catch
        // blocks absorb it.
        pickerImage.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();

                // DOWN and MOVE sample the colour in the same way, so both a tap and a drag update
                // the swatch live.
                if (action == MotionEvent.ACTION_DOWN) {
                    xCur = event.getX();
                    yCur = event.getY();
                    try {
                        if (from.equals("createPhoto")) {
                            pickedColor = CreatePictureActivity.framebgBitmap.getPixel((int) xCur, (int) yCur);
                        } else {
                            pickedColor = CreateFrameActivity.pickerBackgroundBitmap.getPixel((int) xCur, (int) yCur);
                        }
                        selectedColor.setBackgroundColor(pickedColor);
                    } catch (IllegalArgumentException e) {
                        // Off the picture: the colour last shown stays picked.
                        e.printStackTrace();
                    }
                } else if (action == MotionEvent.ACTION_MOVE) {
                    xCur = event.getX();
                    yCur = event.getY();
                    try {
                        if (from.equals("createPhoto")) {
                            pickedColor = CreatePictureActivity.framebgBitmap.getPixel((int) xCur, (int) yCur);
                        } else {
                            pickedColor = CreateFrameActivity.pickerBackgroundBitmap.getPixel((int) xCur, (int) yCur);
                        }
                        selectedColor.setBackgroundColor(pickedColor);
                    } catch (IllegalArgumentException e) {
                        // Off the picture: the colour last shown stays picked.
                        e.printStackTrace();
                    }
                }
                // Returning true claims the gesture at ACTION_DOWN, which keeps the ACTION_MOVE
                // events arriving.
                return true;
            }

        });

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The way and position extras are echoed back unchanged from the launching intent.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("color", pickedColor);
                resultIntent.putExtra("way", way);
                resultIntent.putExtra("position", visiblePosition);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // No result is set on this path, so the caller receives RESULT_CANCELED.
                onBackPressed();
            }
        });

    }
}
