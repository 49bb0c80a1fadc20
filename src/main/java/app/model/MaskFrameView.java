/*
 * A FrameLayout that clips its child to a mask drawable. dispatchDraw renders the mask into a
 * bitmap sized to the view and caches it. Inside an offscreen layer it then draws the mask, the
 * children over it, and the mask again in DST_IN mode, so only pixels where the mask is opaque
 * survive. The ComponentInfo is only held here for other code to read.
 */
package app.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

/**
 * A template frame: its picture (the child) shows only where the mask is opaque; with no picture
 * the mask itself shows. While highlighted the frame is outlined.
 */
public class MaskFrameView extends FrameLayout {
    public boolean highlighted = false;
    private Drawable mask;
    private Bitmap maskBitmap;
    private ComponentInfo mComponentInfo;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint();

    /**
     * The outline is as thick as a hundred-and-fiftieth of the canvas's longer side.
     */
    public MaskFrameView(Context context, float canvasWidth, float canvasHeight) {
        super(context);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.CYAN);
        // A 1500x1000 canvas gives a 10 px line, and small canvases keep a 2 px minimum.
        outlinePaint.setStrokeWidth(Math.max(2f, Math.max(canvasWidth, canvasHeight) / 150f));
    }

    public void setMask(Drawable mask) {
        this.mask = mask;
        // Dropping the cache makes the next draw render the new mask.
        maskBitmap = null;
        invalidate();
    }

    public void setmComponentInfo(ComponentInfo componentInfo) {
        mComponentInfo = componentInfo;
    }

    public ComponentInfo getmComponentInfo() {
        return mComponentInfo;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With no mask, or before layout has given the view a size, the children draw unclipped
        // and no zero-size bitmap is created.
        if (mask == null || getWidth() == 0 || getHeight() == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // The cached mask is redrawn only when the view's size changes, not on every frame.
        if (maskBitmap == null || maskBitmap.getWidth() != getWidth() || maskBitmap.getHeight() != getHeight()) {
            maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mask.setBounds(0, 0, getWidth(), getHeight());
            mask.draw(new Canvas(maskBitmap));
        }
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        // Drawing the mask first is what makes it visible when there is no child.
        canvas.drawBitmap(maskBitmap, 0, 0, null);
        super.dispatchDraw(canvas);
        // DST_IN keeps what is already in the layer only where the mask has alpha, scaled by that
        // alpha.
        canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        // Restoring the layer composites the clipped result onto the real canvas.
        canvas.restoreToCount(layer);
        if (highlighted) {
            // Drawn after the layer is restored, so the outline is not cut away by the mask.
            canvas.drawRect(0, 0, getWidth(), getHeight(), outlinePaint);
        }
    }
}
