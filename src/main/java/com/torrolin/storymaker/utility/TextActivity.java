/*
 * Lets the user edit a text layer's text, font, colours, shadow, background and alignment while
 * the EditText shows the result. onCreate loads the incoming extras into fields, builds the
 * colour, drawable and font pickers, and calls updatePreview. Every picker, seek bar and button
 * writes the matching field and calls updatePreview again. Done packs the fields and the typed
 * text into the result.
 */
package com.torrolin.storymaker.utility;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import adapters.FontChooserAdapter;
import app.resources.ArrayResources;
import app.resources.Ids;
import app.resources.Layouts;

/**
 * Edits one text layer for CreatePictureActivity and CreateFrameActivity. It reads the text's
 * properties from the extras X, Y, wi, he, text, fontName, tColor, tAlpha, shadowColor, shadowProg,
 * bgDrawable, bgColor, bgAlpha, rotation and gravity, and returns the same keys with RESULT_OK when
 * Done is pressed. Cancel and Back return nothing. Position, size and rotation go back unchanged.
 */
public class TextActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Colours offered in each of the three colour rows, parsed with Color.parseColor when the
     * swatches are built.
     */
    String[] colorPalette = {"#ffffff", "#000000", "#4182b6", "#4149b6", "#7641b6", "#b741a7",
            "#c54657", "#d1694a", "#d1a54a", "#8bc34a", "#41b691", "#607d8b"};

    /**
     * Position, size and rotation are only carried through to the result; nothing here changes
     * them.
     */
    float posX, posY, rotation;
    int width, height;
    String fontName, bgDrawable, gravity;
    /**
     * textAlpha is used as a percent (100 is opaque), while bgAlpha is used directly as a 0 to 255
     * drawable alpha.
     */
    int textColor, textAlpha, shadowColor, shadowProgress, bgColor, bgAlpha;

    EditText textInput;
    FontChooserAdapter fontAdapter;
    SeekBar alphaSeekBar, shadowSeekBar, bgAlphaSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activityText);

        // Assumes the caller always passes extras; the defaults below cover only missing keys.
        Bundle bundle = getIntent().getExtras();
        posX = bundle.getFloat("X", 0);
        posY = bundle.getFloat("Y", 0);
        width = bundle.getInt("wi", 0);
        height = bundle.getInt("he", 0);
        fontName = bundle.getString("fontName", "");
        textColor = bundle.getInt("tColor", Color.WHITE);
        textAlpha = bundle.getInt("tAlpha", 100);
        shadowColor = bundle.getInt("shadowColor", Color.BLACK);
        shadowProgress = bundle.getInt("shadowProg", 0);
        // A drawable name, or "0" for none; an int sent under this key is read as "0".
        bgDrawable = bundle.getString("bgDrawable", "0");
        bgColor = bundle.getInt("bgColor", 0);
        bgAlpha = bundle.getInt("bgAlpha", 255);
        rotation = bundle.getFloat("rotation", 0);
        gravity = bundle.getString("gravity", "C");

        textInput = findViewById(Ids.text_editor_input);
        textInput.setText(bundle.getString("text", ""));
        alphaSeekBar = findViewById(Ids.text_editor_alpha);
        shadowSeekBar = findViewById(Ids.text_editor_shadow);
        bgAlphaSeekBar = findViewById(Ids.text_editor_bg_alpha);
        // The seek bars get their values before the listeners are attached, so loading fires no
        // change callbacks; updatePreview at the end applies everything once.
        alphaSeekBar.setProgress(textAlpha);
        shadowSeekBar.setProgress(shadowProgress);
        bgAlphaSeekBar.setProgress(bgAlpha);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        shadowSeekBar.setOnSeekBarChangeListener(this);
        bgAlphaSeekBar.setOnSeekBarChangeListener(this);

        addColorSwatches((LinearLayout) findViewById(Ids.text_editor_colors), "txtColor");
        addColorSwatches((LinearLayout) findViewById(Ids.text_editor_shadow_colors), "txtShadow");
        addColorSwatches((LinearLayout) findViewById(Ids.text_editor_bg_colors), "txtBg");
        LinearLayout drawableRow = findViewById(Ids.text_editor_bg_drawables);
        // Builds 25 swatches named btxt0 to btxt24, each looked up by name at runtime; the name
        // itself is what gets stored as the background.
        for (int i = 0; i <= 24; i++) {
            // Copied into a final local so each click listener keeps its own name.
            final String drawableName = "btxt" + i;
            ImageView swatch = new ImageView(this);
            swatch.setImageResource(getResources().getIdentifier(drawableName, "drawable", getPackageName()));
            swatch.setScaleType(ImageView.ScaleType.CENTER_CROP);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setBgDrawable(drawableName);
                }
            });
            drawableRow.addView(swatch, swatchParams());
        }

        fontAdapter = new FontChooserAdapter(this, getResources().getStringArray(ArrayResources.font_names));
        // Called before the grid gets the adapter so the incoming font is already marked.
        fontAdapter.selectFont(fontName);
        GridView fontGrid = findViewById(Ids.text_editor_fonts);
        fontGrid.setAdapter(fontAdapter);
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is the asset path handed back as fontName and loaded with
                // createFromAsset.
                fontName = (String) fontAdapter.getItem(position);
                fontAdapter.setSelectedIndex(position);
                textInput.setTypeface(Typeface.createFromAsset(getAssets(), fontName));
            }
        });
        // An empty name or "default" (as templates store it) keeps the default typeface, as on
        // the text layer.
        if (!fontName.equals("") && !fontName.equals("default")) {
            textInput.setTypeface(Typeface.createFromAsset(getAssets(), fontName));
        }

        findViewById(Ids.text_editor_done).setOnClickListener(this);
        findViewById(Ids.text_editor_cancel).setOnClickListener(this);
        findViewById(Ids.text_editor_clear_bg).setOnClickListener(this);
        findViewById(Ids.text_editor_left).setOnClickListener(this);
        findViewById(Ids.text_editor_center).setOnClickListener(this);
        findViewById(Ids.text_editor_right).setOnClickListener(this);
        // Applies the loaded colours, shadow, background and gravity to the editor before first
        // display.
        updatePreview();
    }

    private LinearLayout.LayoutParams swatchParams() {
        // 40dp square swatches, e.g. 80px at density 2; the 4px margins are raw pixels.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(4, 4, 4, 4);
        return params;
    }

    /**
     * One plain square per palette colour; way says which colour a tap sets, as the editors'
     * "txtColor", "txtShadow" and "txtBg".
     */
    private void addColorSwatches(LinearLayout row, final String way) {
        // Each swatch captures its own colour and way in the click listener.
        for (String hex : colorPalette) {
            final int color = Color.parseColor(hex);
            View swatch = new View(this);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setPickedColor(color, way);
                }
            });
            row.addView(swatch, swatchParams());
        }
    }

    /**
     * As in the editors, a shadow colour raises a zero shadow to 5, and a background colour
     * replaces the drawable and raises a zero background alpha to 127, so the choice shows.
     */
    private void setPickedColor(int color, String way) {
        if (way.equals("txtColor")) {
            textColor = color;
        } else if (way.equals("txtShadow")) {
            shadowColor = color;
            // The new progress passes through onProgressChanged, which stores it in shadowProgress
            // before updatePreview runs.
            if (shadowSeekBar.getProgress() == 0) {
                shadowSeekBar.setProgress(5);
            }
        } else {
            // Any way other than the two above counts as the background colour.
            bgColor = color;
            bgDrawable = "0";
            if (bgAlphaSeekBar.getProgress() == 0) {
                // As with the shadow, the seek bar's callback stores 127 in bgAlpha.
                bgAlphaSeekBar.setProgress(127);
            }
        }
        updatePreview();
    }

    /**
     * The drawable replaces the background colour, which becomes 0.
     */
    private void setBgDrawable(String drawableName) {
        bgDrawable = drawableName;
        bgColor = 0;
        // The background alpha is raised to 127 here too, when it is zero.
        if (bgAlphaSeekBar.getProgress() == 0) {
            bgAlphaSeekBar.setProgress(127);
        }
        updatePreview();
    }

    private void updatePreview() {
        // The alpha in textColor is replaced: tAlpha 50 gives 50 * 255 / 100 = 127.
        textInput.setTextColor(Color.argb(textAlpha * 255 / 100, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
        // Radius equals the progress, offset half of it in both directions: progress 10 gives
        // radius 10 shifted by 5,5. Progress 0 gives radius 0, which removes the shadow.
        textInput.setShadowLayer(shadowProgress, shadowProgress / 2f, shadowProgress / 2f, shadowColor);
        // "0" means no drawable, so the plain colour is used.
        if (bgDrawable.equals("0")) {
            textInput.setBackgroundColor(bgColor);
        } else {
            textInput.setBackgroundResource(getResources().getIdentifier(bgDrawable, "drawable", getPackageName()));
        }
        // mutate keeps the alpha change on this background instead of on drawables shared with
        // other views.
        if (textInput.getBackground() != null) {
            textInput.getBackground().mutate().setAlpha(bgAlpha);
        }
        // Any value other than "L" or "R" centres the text.
        if (gravity.equals("L")) {
            textInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (gravity.equals("R")) {
            textInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            textInput.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == Ids.text_editor_done) {
            Bundle bundle = new Bundle();
            bundle.putFloat("X", posX);
            bundle.putFloat("Y", posY);
            bundle.putInt("wi", width);
            bundle.putInt("he", height);
            // The text is read from the editor only at this point, so edits are never copied into
            // a field while typing.
            bundle.putString("text", textInput.getText().toString());
            bundle.putString("fontName", fontName);
            bundle.putInt("tColor", textColor);
            bundle.putInt("tAlpha", textAlpha);
            bundle.putInt("shadowColor", shadowColor);
            bundle.putInt("shadowProg", shadowProgress);
            bundle.putString("bgDrawable", bgDrawable);
            bundle.putInt("bgColor", bgColor);
            bundle.putInt("bgAlpha", bgAlpha);
            bundle.putFloat("rotation", rotation);
            bundle.putString("gravity", gravity);
            Intent result = new Intent();
            result.putExtras(bundle);
            setResult(RESULT_OK, result);
            finish();
        } else if (viewId == Ids.text_editor_cancel) {
            // Leaves without setResult, so the caller receives RESULT_CANCELED.
            onBackPressed();
        } else if (viewId == Ids.text_editor_clear_bg) {
            // As in the editors: no colour, no drawable and a background alpha of 0.
            bgColor = 0;
            bgDrawable = "0";
            // Setting progress to 0 runs onProgressChanged, which also sets bgAlpha to 0.
            bgAlphaSeekBar.setProgress(0);
            updatePreview();
        } else if (viewId == Ids.text_editor_left) {
            // One-letter codes, the same ones read from the gravity extra.
            gravity = "L";
            updatePreview();
        } else if (viewId == Ids.text_editor_center) {
            gravity = "C";
            updatePreview();
        } else if (viewId == Ids.text_editor_right) {
            gravity = "R";
            updatePreview();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each seek bar feeds only its own field; the value is used as is, with no scaling.
        int seekBarId = seekBar.getId();
        if (seekBarId == Ids.text_editor_alpha) {
            textAlpha = progress;
        } else if (seekBarId == Ids.text_editor_shadow) {
            shadowProgress = progress;
        } else if (seekBarId == Ids.text_editor_bg_alpha) {
            bgAlpha = progress;
        }
        // Runs on every step of a drag, so the preview follows the thumb.
        updatePreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
