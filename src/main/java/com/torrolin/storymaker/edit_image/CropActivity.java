/*
 * Reads the shared picture, works out the largest centred rectangle of the requested shape, and
 * shows it as a frame over the fitted image. Crop coordinates stay in picture pixels. A layout
 * listener works out the picture's fitted scale and offset inside the container, and the touch
 * listener turns finger movement into whole-pixel moves clamped to the picture's edges. Done cuts
 * the rectangle out and writes it back to CreatePictureActivity.pictureBitmap.
 */
package com.torrolin.storymaker.edit_image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.resources.Ids;
import app.resources.Layouts;

import com.torrolin.storymaker.CreatePictureActivity;

/**
 * Crops the editor's picture (CreatePictureActivity.pictureBitmap) to the shape the editor asks
 * for: with forRatioCrop, "ratio" gives it as "w:h". The largest part of that shape is marked,
 * centred; a drag moves it. Done puts the part in pictureBitmap and returns RESULT_OK.
 */
public class CropActivity extends Activity {
    /**
     * Both views are set in onCreate, and placeFrame needs cropFrame set before the first layout.
     */
    FrameLayout cropContainer;
    View cropFrame;
    Bitmap picture;

    /**
     * The kept part, in the picture's pixels.
     */
    int cropX, cropY, cropWidth, cropHeight;

    /**
     * How the picture is fitted into the container: its scale and its top left corner there.
     */
    float scale, imageLeft, imageTop;

    /**
     * The last touch point already applied to the crop, in container coordinates.
     */
    float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(Layouts.cropActivity);

        // The picture's size is read at once, so pictureBitmap must already be set when this
        // activity starts.
        picture = CreatePictureActivity.pictureBitmap;
        // Without forRatioCrop the picture keeps its own shape.
        float ratio = picture.getWidth() / (float) picture.getHeight();
        if (getIntent().getBooleanExtra("forRatioCrop", false)) {
            // Both sides are parsed as floats, so "4:3" gives 4 / 3 ≈ 1.333.
            String[] sides = getIntent().getStringExtra("ratio").split(":");
            ratio = Float.parseFloat(sides[0]) / Float.parseFloat(sides[1]);
        }
        // Takes the full width unless that would need more height than the picture has. For a
        // 1000x1000 picture at 4:3, cropWidth = min(1000, 1333) = 1000 and cropHeight = min(1000,
        // 750) = 750.
        cropWidth = Math.min(picture.getWidth(), Math.round(picture.getHeight() * ratio));
        cropHeight = Math.min(picture.getHeight(), Math.round(cropWidth / ratio));
        // Centres the rectangle: in the 4:3 example cropX = 0 and cropY = (1000 - 750) / 2 = 125.
        cropX = (picture.getWidth() - cropWidth) / 2;
        cropY = (picture.getHeight() - cropHeight) / 2;

        ((ImageView) findViewById(Ids.cropImage)).setImageBitmap(picture);
        cropFrame = findViewById(Ids.cropFrame);
        cropContainer = (FrameLayout) findViewById(Ids.cropContainer);
        // Frame placement has to wait for layout, because scale and offsets depend on the
        // container's measured size.
        cropContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a new container size moves the frame, so placing it lays out no loop.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    // Fits the whole picture inside the container. In a 540x960 container, a
                    // 1000x750 picture gets scale = min(0.54, 1.28) = 0.54, imageLeft = 0 and
                    // imageTop = (960 - 405) / 2 = 277.5.
                    scale = Math.min((right - left) / (float) picture.getWidth(), (bottom - top) / (float) picture.getHeight());
                    imageLeft = ((right - left) - picture.getWidth() * scale) / 2;
                    imageTop = ((bottom - top) - picture.getHeight() * scale) / 2;
                    placeFrame();
                }
            }
        });
        cropContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Before the first layout scale is 0, so moves are ignored then instead of
                // dividing by zero.
                if (event.getAction() == MotionEvent.ACTION_MOVE && scale > 0) {
                    // Moves by whole picture pixels; the rest of the drag waits for the next move.
                    int dx = Math.round((event.getX() - lastX) / scale);
                    int dy = Math.round((event.getY() - lastY) / scale);
                    // Clamps the rectangle inside the picture; a crop as wide as the picture can
                    // never move sideways.
                    cropX = Math.max(0, Math.min(picture.getWidth() - cropWidth, cropX + dx));
                    cropY = Math.max(0, Math.min(picture.getHeight() - cropHeight, cropY + dy));
                    // Only the part of the finger's movement that was used is added. At scale 2,
                    // moves of 0.6 px then another 0.6 px give dx = round(0.3) = 0 and then
                    // round(0.6) = 1, after which lastX advances by 2.
                    lastX += dx * scale;
                    lastY += dy * scale;
                    placeFrame();
                } else {
                    lastX = event.getX();
                    lastY = event.getY();
                }
                // Returning true on ACTION_DOWN is what keeps the move events coming to this
                // listener.
                return true;
            }
        });

        findViewById(Ids.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(Ids.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the shared picture with a new bitmap of the kept part; the bitmap shown
                // here is not changed.
                CreatePictureActivity.pictureBitmap = Bitmap.createBitmap(picture, cropX, cropY, cropWidth, cropHeight);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Converts the picture-pixel rectangle to container pixels. With scale 0.54, imageTop 277.5
     * and a 1000x750 crop at (0, 0), the frame is 540x405 at a left margin of 0 and a top margin
     * of 278.
     */
    private void placeFrame() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(cropWidth * scale), Math.round(cropHeight * scale));
        params.leftMargin = Math.round(imageLeft + cropX * scale);
        params.topMargin = Math.round(imageTop + cropY * scale);
        cropFrame.setLayoutParams(params);
    }
}
