/*
 * Builds an on-canvas text layer as a RelativeLayout: three stacked children fill the box, inset
 * by a margin, and three handle images sit in the corners of that margin. setTextInfo pushes a
 * TextInfo into the views and into mirrored fields. getTextInfo reads those fields back, together
 * with the view's place with the margin taken off, so the two agree on what a box is. Rotation and
 * scaling run through the handles' own touch listeners, which record the start state on
 * ACTION_DOWN and work from it on each move. Dragging and double tap go through the body listener
 * that setTouchEnabled installs.
 */
package app.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.resources.DrawableIds;
import com.torrolin.storymaker.utility.AutoResizeTextView;

/**
 * A text layer: a background (colour or drawable), a border and the text (child 2, an
 * AutoResizeTextView filling the box), with delete, rotate and scale handles while selected. The
 * body drags like a sticker, a double tap asks to edit the text, and every gesture is reported
 * through PictureDialogListener.
 */
public class PictureDialogs extends RelativeLayout implements DragTouchHelper.DragCallback {

    /**
     * A sticker's gesture callbacks and the double tap that opens the text editor.
     */
    public interface PictureDialogListener extends StickerView.StickerListener {
        void onDoubleTap();
    }

    /**
     * The first three fill the inset box and stack in the order they are added; the three handles
     * sit in the margin corners and show only with the border.
     */
    private final ImageView backgroundView, borderView, deleteHandle, rotateHandle, scaleHandle;
    private final AutoResizeTextView textView;
    /**
     * Pixel sizes fixed at construction: padding is both the margin around the box and the side of
     * each handle, and minSize is the smallest width or height that scaling allows.
     */
    private final int padding, minSize;
    private final GestureDetector doubleTapDetector;
    private PictureDialogListener listener;
    private float mainWidth, mainHeight;
    private boolean borderVisible = false;
    /**
     * 1 while the body takes touches, 0 when locked; getTextInfo saves it as isUnlocked.
     */
    private int unlocked = 1;
    public boolean touchEnabled = true;

    /**
     * Mirrors of the shown style that getTextInfo reads back; a bgDrawable of "0" means no
     * drawable background.
     */
    private String text = "", fontName = "", bgDrawable = "0", gravity = "C", editable = "Edit";
    /**
     * textAlpha is a percent and bgAlpha runs 0 to 255, matching how their setters divide them.
     */
    private int textColor, textAlpha = 100, shadowColor, shadowProg, bgColor, bgAlpha = 255;

    /**
     * Gesture state taken on ACTION_DOWN by the handle listeners and read on each ACTION_MOVE; raw
     * and centre values are screen coordinates, startX and startY are parent ones.
     */
    private float startRawX, startRawY, startX, startY, centreX, centreY;
    private int startWidth, startHeight;
    private double startAngle, startRotation;

    public PictureDialogs(Context context) {
        super(context);
        // At a density of 2.0, 25 dp becomes 50 px and 55 dp becomes 110 px.
        padding = dpToPx(25);
        minSize = dpToPx(55);
        backgroundView = new ImageView(context);
        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        borderView = new ImageView(context);
        borderView.setScaleType(ImageView.ScaleType.FIT_XY);
        borderView.setImageResource(DrawableIds.BORDER_VIEW);
        textView = new AutoResizeTextView(context);
        textView.setTextSize(400);
        textView.setMinTextSize(10f);
        deleteHandle = new ImageView(context);
        deleteHandle.setImageResource(DrawableIds.DELETE_HANDLE);
        rotateHandle = new ImageView(context);
        rotateHandle.setImageResource(DrawableIds.ROTATE_HANDLE);
        scaleHandle = new ImageView(context);
        scaleHandle.setImageResource(DrawableIds.SCALE_HANDLE);

        // Default 200 dp square; setTextInfo and the handles later edit these same params in
        // place.
        setLayoutParams(new LayoutParams(dpToPx(200), dpToPx(200)));
        // The order of adding sets the drawing order and keeps the text at child index 2:
        // background, border, text, then the handles above them.
        addView(backgroundView, boxParams());
        addView(borderView, boxParams());
        addView(textView, boxParams());
        addView(deleteHandle, handleParams(ALIGN_PARENT_TOP, ALIGN_PARENT_LEFT));
        addView(rotateHandle, handleParams(ALIGN_PARENT_BOTTOM, ALIGN_PARENT_LEFT));
        addView(scaleHandle, handleParams(ALIGN_PARENT_BOTTOM, ALIGN_PARENT_RIGHT));

        deleteHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ViewGroup) getParent()).removeView(PictureDialogs.this);
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });
        rotateHandle.setOnTouchListener(rotateTouchListener);
        scaleHandle.setOnTouchListener(scaleTouchListener);
        // Only the double tap is handled here; the body listener set up by setTouchEnabled feeds
        // it every event.
        doubleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                if (listener != null) {
                    listener.onDoubleTap();
                }
                return true;
            }
        });
        // Constructor defaults: centred text, border and handles hidden, body unlocked with drag
        // and double tap active.
        setTextGravity(gravity);
        setBorderVisibility(false);
        touchEnabled = setTouchEnabled(true);
    }

    /**
     * A fresh params object for each child, since every child keeps its own LayoutParams; the
     * margin keeps the box clear of the handle strip.
     */
    private LayoutParams boxParams() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(padding, padding, padding, padding);
        return params;
    }

    /**
     * A padding-sized square pinned to two parent edges, e.g. ALIGN_PARENT_BOTTOM with
     * ALIGN_PARENT_RIGHT for the scale corner.
     */
    private LayoutParams handleParams(int vertical, int horizontal) {
        LayoutParams params = new LayoutParams(padding, padding);
        params.addRule(vertical);
        params.addRule(horizontal);
        return params;
    }

    /**
     * Uses the system display metrics and truncates, so 25 dp at density 1.5 gives 37 px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private final OnTouchListener rotateTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Keeps ancestors from taking over the gesture once the handle is pressed.
            requestDisallowInterceptTouchEvent(true);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    int[] location = new int[2];
                    ((View) getParent()).getLocationOnScreen(location);
                    // The layer's centre in screen coordinates, to match getRawX and getRawY: the
                    // parent's screen origin, plus this view's offset in the parent, plus half its
                    // size.
                    centreX = location[0] + getX() + getWidth() / 2f;
                    centreY = location[1] + getY() + getHeight() / 2f;
                    // The finger's angle around the centre in degrees, between -180 and 180; only
                    // its change is used.
                    startAngle = Math.toDegrees(Math.atan2(event.getRawY() - centreY, event.getRawX() - centreX));
                    startRotation = getRotation();
                    if (listener != null) listener.onRotateDown(PictureDialogs.this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    double angle = Math.toDegrees(Math.atan2(event.getRawY() - centreY, event.getRawX() - centreX));
                    // Adds the angle the finger has swept to the rotation at touch down: starting
                    // from 30° with the finger moving from 0° to 90°, the layer ends at 120°.
                    // Crossing the 180° line makes the change jump by 360, which draws the same.
                    setRotation((float) (startRotation + angle - startAngle));
                    if (listener != null) listener.onRotateMove(PictureDialogs.this);
                    break;
                case MotionEvent.ACTION_UP:
                    if (listener != null) listener.onRotateUp(PictureDialogs.this);
                    break;
            }
            // Consumes every event so the handle keeps receiving the rest of the gesture.
            return true;
        }
    };

    /**
     * The drag, turned into the box's own axes, grows both sides about the centre.
     */
    private final OnTouchListener scaleTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            requestDisallowInterceptTouchEvent(true);
            // The same params object is edited and reapplied on each move.
            ViewGroup.LayoutParams params = getLayoutParams();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startRawX = event.getRawX();
                    startRawY = event.getRawY();
                    // The start size includes the margins, since these params belong to the whole
                    // layer.
                    startWidth = params.width;
                    startHeight = params.height;
                    startX = getX();
                    startY = getY();
                    if (listener != null) listener.onScaleDown(PictureDialogs.this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Undoing the layer's rotation turns the screen drag into the box's own axes.
                    double turn = Math.toRadians(-getRotation());
                    float dx = event.getRawX() - startRawX;
                    float dy = event.getRawY() - startRawY;
                    // Both sides grow, hence the 2, and minSize clamps the result. At rotation 0 a
                    // drag of 10 px to the right widens the box by 20 px; at 90° a drag of 10 px
                    // down widens it by 20 px, because down on screen runs along the box's width.
                    int width = Math.max(minSize, (int) (startWidth + 2 * (dx * Math.cos(turn) - dy * Math.sin(turn))));
                    int height = Math.max(minSize, (int) (startHeight + 2 * (dx * Math.sin(turn) + dy * Math.cos(turn))));
                    params.width = width;
                    params.height = height;
                    // Shifting by half the growth keeps the centre in place: 20 px wider moves x
                    // left by 10. The clamped size is used, so the centre also holds at minSize.
                    setX(startX - (width - startWidth) / 2f);
                    setY(startY - (height - startHeight) / 2f);
                    // Reapplying the params makes the new size take effect.
                    setLayoutParams(params);
                    if (listener != null) listener.onScaleMove(PictureDialogs.this);
                    break;
                case MotionEvent.ACTION_UP:
                    if (listener != null) listener.onScaleUp(PictureDialogs.this);
                    break;
            }
            return true;
        }
    };

    public void setTextListener(PictureDialogListener listener) {
        this.listener = listener;
    }

    public void setMainSize(float width, float height) {
        mainWidth = width;
        mainHeight = height;
    }

    /**
     * Shows the text and its style. A new layer (update false) also takes its box, place and
     * rotation from the info; an edited one (update true) keeps where it is. A layer starts
     * unlocked.
     */
    public void setTextInfo(TextInfo info, boolean update) {
        text = info.getText();
        textView.setText(text);
        setTextFont(info.getFontName());
        setTextColor(info.getTextColor());
        setTextAlpha(info.getTextAlpha());
        // The colour is stored before setTextShadowProg, which reads shadowColor when it applies
        // the shadow.
        shadowColor = info.getShadowColor();
        setTextShadowProg(info.getShadowProg());
        // A null or "0" drawable name selects the colour background; any other name is looked up
        // as a drawable resource.
        if (info.getBgDrawable() == null || info.getBgDrawable().equals("0")) {
            setBgColor(info.getBgColor());
        } else {
            setBgDrawable(info.getBgDrawable());
        }
        // Alpha comes after the background choice and works for either kind, since it sets the
        // background view's own alpha.
        setBgAlpha(info.getBgAlpha());
        setTextGravity(info.getGravity());
        // A null editable keeps the previous value, which is "Edit" for a new layer.
        if (info.getEditable() != null) {
            editable = info.getEditable();
        }
        if (!update) {
            // Stored sizes and positions are those of the inner box, so the margin is added back:
            // width 300 with padding 50 gives a 400 px layer, and posX 150 puts the view at 100.
            getLayoutParams().width = info.getWidth() + padding * 2;
            getLayoutParams().height = info.getHeight() + padding * 2;
            setX(info.getPosX() - padding);
            setY(info.getPosY() - padding);
            setRotation(info.getRotation());
            // The params were changed in place, so a layout pass is requested explicitly.
            requestLayout();
        }
    }

    /**
     * A new snapshot of the layer: the text box's place and size on the canvas, its text and
     * style.
     */
    public TextInfo getTextInfo() {
        TextInfo info = new TextInfo();
        info.setText(text);
        info.setFontName(fontName);
        info.setTextColor(textColor);
        info.setTextAlpha(textAlpha);
        info.setShadowColor(shadowColor);
        info.setShadowProg(shadowProg);
        info.setBgDrawable(bgDrawable);
        info.setBgColor(bgColor);
        info.setBgAlpha(bgAlpha);
        // The inverse of setTextInfo's placement: a view at x 80 and 260 px wide, with padding 50,
        // saves posX 130 and width 160.
        info.setPosX(getX() + padding);
        info.setPosY(getY() + padding);
        info.setWidth(getLayoutParams().width - padding * 2);
        info.setHeight(getLayoutParams().height - padding * 2);
        info.setRotation(getRotation());
        // The type is always TEXT for this layer.
        info.setType("TEXT");
        info.setIsUnlocked(unlocked);
        info.setEditable(editable);
        info.setGravity(gravity);
        return info;
    }

    /**
     * Maps a layer restored from a template onto the canvas: its box and place are multiplied by
     * the factors.
     */
    public void applyScale(float scaleX, float scaleY) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Only the inner box scales; the margins stay at padding, so the handles keep their size.
        // With padding 50, scaleX 2, view x 100 and width 400: box x 150 becomes 300, so view x is
        // 250, and inner width 300 becomes 600, so the width is 700.
        float boxX = getX() + padding;
        float boxY = getY() + padding;
        params.width = Math.round((params.width - padding * 2) * scaleX) + padding * 2;
        params.height = Math.round((params.height - padding * 2) * scaleY) + padding * 2;
        setX(boxX * scaleX - padding);
        setY(boxY * scaleY - padding);
        // Reapplying the params after editing them in place triggers the relayout.
        setLayoutParams(params);
    }

    public void setTextColor(int color) {
        textColor = color;
        textView.setTextColor(color);
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * The text's opacity in percent.
     */
    public void setTextAlpha(int alpha) {
        textAlpha = alpha;
        // 50 percent becomes 0.5, applied to the whole text view, its shadow included.
        textView.setAlpha(alpha / 100f);
    }

    public void setTextShadowColor(int color) {
        shadowColor = color;
        // Reapplies the current size with the new colour, since the shadow layer takes both
        // together.
        setTextShadowProg(shadowProg);
    }

    /**
     * The shadow's size in pixels; 0 removes it.
     */
    public void setTextShadowProg(int progress) {
        shadowProg = progress;
        // The size sets the blur radius, and half of it sets the offset right and down: 10 gives
        // radius 10 with a 5, 5 offset.
        textView.setShadowLayer(progress, progress / 2f, progress / 2f, shadowColor);
    }

    /**
     * A colour background replaces a drawable one.
     */
    public void setBgColor(int color) {
        bgColor = color;
        // Colour and drawable exclude each other; setTextInfo treats "0" as the sign of a colour
        // background.
        bgDrawable = "0";
        backgroundView.setImageDrawable(null);
        backgroundView.setBackgroundColor(color);
    }

    /**
     * The background's opacity, 0 to 255.
     */
    public void setBgAlpha(int alpha) {
        bgAlpha = alpha;
        // 128 gives about 0.5, and it applies to the colour or the drawable alike.
        backgroundView.setAlpha(alpha / 255f);
    }

    /**
     * A drawable, by its resource name, replaces a colour background; "0" leaves none.
     */
    public void setBgDrawable(String name) {
        bgDrawable = name;
        // bgColor 0 is transparent, so no colour shows under the drawable.
        bgColor = 0;
        backgroundView.setBackgroundColor(0);
        if (name.equals("0")) {
            backgroundView.setImageDrawable(null);
        } else {
            // Resolves the name to a drawable id in this app's package at run time.
            backgroundView.setImageResource(getResources().getIdentifier(name, "drawable", getContext().getPackageName()));
        }
    }

    public String getBgDrawable() {
        return bgDrawable;
    }

    /**
     * A font asset by name; an empty name or "default" (as templates store it) keeps the default
     * typeface.
     */
    public void setTextFont(String name) {
        // A null name is stored as empty, so getTextInfo never hands back null for it.
        fontName = name == null ? "" : name;
        if (!fontName.equals("") && !fontName.equals("default")) {
            // The asset is loaded again on every call.
            textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontName));
        }
    }

    /**
     * "L", "C" or "R": left, centred or right; anything else centres.
     */
    public void setTextGravity(String gravity) {
        // The stored value falls back to "C" on null; the alignment below reads the argument,
        // which also centres for null.
        this.gravity = gravity == null ? "C" : gravity;
        int horizontal = "L".equals(gravity) ? Gravity.LEFT : "R".equals(gravity) ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        // Vertical centring is always added.
        textView.setGravity(horizontal | Gravity.CENTER_VERTICAL);
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        // The border and all three handles show or hide together, so the handles can be used only
        // while the border shows.
        int visibility = visible ? VISIBLE : GONE;
        borderView.setVisibility(visibility);
        deleteHandle.setVisibility(visibility);
        rotateHandle.setVisibility(visibility);
        scaleHandle.setVisibility(visibility);
    }

    public boolean getBorderVisbilty() {
        return borderVisible;
    }

    /**
     * One-pixel nudges.
     */
    public void moveRight() {
        // Moves by one pixel, not one dp.
        setX(getX() + 1.0f);
    }

    public void moveLeft() {
        setX(getX() - 1.0f);
    }

    public void moveDown() {
        setY(getY() + 1.0f);
    }

    public void moveUp() {
        setY(getY() - 1.0f);
    }

    /**
     * Locks (false) or unlocks the body's drag and double tap; returns the state set.
     */
    public boolean setTouchEnabled(boolean enabled) {
        if (!enabled) {
            unlocked = 0;
            // Clearing the listener stops both drag and double tap on the body; the handles keep
            // their own listeners.
            setOnTouchListener(null);
            return false;
        }
        unlocked = 1;
        // A new helper is built on each unlock, and this layer is passed to attachTo as its
        // DragCallback.
        final OnTouchListener drag = new DragTouchHelper(getContext()).setDragEnabled(true).attachTo(this);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The detector sees every event, but its result is ignored; the drag helper
                // decides whether the event is consumed.
                doubleTapDetector.onTouchEvent(event);
                return drag.onTouch(view, event);
            }
        });
        return true;
    }

    public int getUnlocked() {
        return unlocked;
    }

    /**
     * The DragCallback notices are forwarded to the listener with the same view; with no listener
     * set they are dropped.
     */
    @Override
    public void onTouchCallback(View view) {
        if (listener != null) listener.onTouchDown(view);
    }

    @Override
    public void onTouchUpCallback(View view) {
        if (listener != null) listener.onTouchUp(view);
    }

    @Override
    public void notifyTouchMove(View view) {
        if (listener != null) listener.onTouchMove(view);
    }

    @Override
    public void notifyCenterX(View view) {
        if (listener != null) listener.onCenterX(view);
    }

    @Override
    public void notifyCenterY(View view) {
        if (listener != null) listener.onCenterY(view);
    }

    @Override
    public void notifyCenterXY(View view) {
        if (listener != null) listener.onCenterXY(view);
    }

    @Override
    public void notifyOtherXY(View view) {
        if (listener != null) listener.onOtherXY(view);
    }
}
