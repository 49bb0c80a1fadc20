/*
 * Acts as the hub of the photo tools. It takes the editor's picture into the static currentBitmap,
 * starts a tool activity for each button, and shows currentBitmap again whenever it comes back to
 * the front. The tools and this screen share the picture only through that static field. Done
 * returns RESULT_OK with a "Change" extra that tells the editor which of its pictures was edited.
 */
package com.torrolin.storymaker.edit_image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.resources.Ids;
import app.resources.Layouts;

import com.torrolin.storymaker.CreatePictureActivity;

/**
 * Shows the picture being edited and opens the five tools on it. The tools read and write the
 * picture through currentBitmap; Done hands it back to the editor with RESULT_OK.
 */
public class PhotoEditor extends Activity {

    /**
     * The picture being edited, shared with the tools and read back by the editor.
     */
    public static Bitmap currentBitmap;

    /**
     * Shows currentBitmap; onResume sets it again each time.
     */
    ImageView previewImage;

    /**
     * "1" when the picture is the selected frame's picture, "0" when it is the whole picture.
     */
    String change;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(Layouts.photoEditor);

        // The editor's frame picture when one is selected, otherwise its whole picture.
        if (CreatePictureActivity.pictureBitmap != null) {
            // Shares the same Bitmap object; no copy is made here.
            currentBitmap = CreatePictureActivity.pictureBitmap;
            change = "1";
        } else {
            currentBitmap = CreatePictureActivity.originalBitmap;
            change = "0";
        }
        previewImage = (ImageView) findViewById(Ids.previewImage);

        openOnClick(Ids.borderButton, BorderActivity.class);
        openOnClick(Ids.adjustButton, CBSSActivity.class);
        openOnClick(Ids.effectsButton, EffectsActivity.class);
        openOnClick(Ids.framesButton, FramesActivity.class);
        openOnClick(Ids.overlaysButton, OverlaysActivity.class);

        findViewById(Ids.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(Ids.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor reads "Change" to know whether the result belongs to the selected
                // frame or to the whole picture.
                setResult(RESULT_OK, new Intent().putExtra("Change", change));
                finish();
            }
        });
    }

    /**
     * Tools are started with startActivity, not for a result. Their output comes back only through
     * currentBitmap, and onResume redraws it.
     */
    private void openOnClick(int buttonId, final Class<? extends Activity> tool) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PhotoEditor.this, tool));
            }
        });
    }

    /**
     * A tool that is done has written its result into currentBitmap before it finished.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this is where the picture is first shown.
        previewImage.setImageBitmap(currentBitmap);
    }
}
