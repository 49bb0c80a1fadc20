/*
 * Static bitmap helpers for editor backgrounds: plain colour fills, textures decoded from an asset
 * and tiled by a shader, centred crops to an aspect ratio, and downscaled copies. Every method
 * returns a new bitmap, except that cropToRatio (and so applyShape) hands back its input when no
 * trimming is needed.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.SeekBar;

import com.torrolin.storymaker.JniUtils;

/**
 * Backgrounds for the editors: solid colours, tiled textures, ratio crops and the soft backdrop
 * behind the canvas.
 */
public class BitmapLoader {

    public static Bitmap createColorBitmap(int color, int width, int height) {
        // Each side is clamped to at least 1 px because Bitmap.createBitmap rejects a zero or
        // negative size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Tiles the named texture asset over width x height; a tile is as wide as the size bar's
     * progress (at least 1 px).
     */
    public static Bitmap createTextureBitmap(Context context, String name, int width, int height, SeekBar sizeBar) {
        byte[] data = JniUtils.decryptResourceJNI(context, name);
        Bitmap tile = BitmapFactory.decodeByteArray(data, 0, data.length);
        int tileWidth = Math.max(1, sizeBar.getProgress());
        // The tile keeps the texture's aspect ratio: a 200x100 texture with progress 50 gives a
        // 50x25 tile. Integer division can reach 0, hence the floor of 1.
        int tileHeight = Math.max(1, tileWidth * tile.getHeight() / tile.getWidth());
        tile = Bitmap.createScaledBitmap(tile, tileWidth, tileHeight, true);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // REPEAT on both axes lets one drawPaint fill the whole bitmap with copies of the tile,
        // starting at the top-left corner.
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        new Canvas(bitmap).drawPaint(paint);
        return bitmap;
    }

    /**
     * Cuts the middle of the bitmap to the ratio ratioWidth:ratioHeight, trimming one axis evenly
     * on both sides.
     */
    public static Bitmap cropToRatio(Bitmap bitmap, int ratioWidth, int ratioHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        // First try the full width. The long cast keeps width * ratioHeight from overflowing int;
        // 1000x800 at 16:9 gives 562 rows, which fit.
        int cropHeight = (int) ((long) width * ratioHeight / ratioWidth);
        // If the full width would need more rows than exist, the full height is used instead:
        // 1000x500 at 1:1 needs 1000 > 500 rows, so the crop becomes 500x500.
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * ratioWidth / ratioHeight);
        }
        // When the ratio already matches, the same object comes back, so recycling the result also
        // recycles the input.
        if (cropWidth == width && cropHeight == height) {
            return bitmap;
        }
        // Halving the surplus centres the crop; for 1000x500 cut to 500x500 the left edge is (1000
        // - 500) / 2 = 250.
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    /**
     * The square shape of a template: the middle square of the bitmap.
     */
    public static Bitmap applyShape(Bitmap bitmap) {
        return cropToRatio(bitmap, 1, 1);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The soft backdrop: the bitmap shrunk so its longer side is size px; shown stretched, it
     * blurs.
     */
    public static Bitmap withBorder(Context context, Bitmap bitmap, int size) {
        // Scaling by size over the longer side keeps the aspect ratio: 1200x800 with size 60 gives
        // factor 0.05 and a 60x40 bitmap. Both sides are floored at 1 px.
        float factor = size / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
                Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
    }

    public static Bitmap loadResizedBitmap(Activity activity, int resId, int width, int height) {
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), resId), width, height, true);
    }
}
