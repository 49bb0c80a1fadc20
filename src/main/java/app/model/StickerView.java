/*
 * Shows a sticker on a canvas as a RelativeLayout frame that holds the image and five small handle
 * images. The scale handle resizes the frame about its centre, measured along the sticker's own
 * rotated axes. The rotate handle turns the whole frame and snaps near 0, 90 and 180 degrees. The
 * flip handle mirrors the image, and the delete handle plays an animation and then removes the
 * frame. Dragging the body is handled by DragTouchHelper, whose callbacks are passed on to the
 * StickerListener. State is saved through ComponentInfo: getComponentInfo takes a snapshot,
 * setComponentInfo restores one (setMainSize must be called first), and applyScale then maps it
 * onto another canvas size.
 */
package app.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.media.DeviceUtils;
import app.resources.AnimRes;
import app.resources.DrawableIds;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torrolin.storymaker.JniUtils;

public class StickerView extends RelativeLayout  implements DragTouchHelper.DragCallback {

    /**
     * Written only when a scale gesture ends; getComponentInfo reports startLeftMargin and
     * startTopMargin, not these fields.
     */
    private int savedLeftMargin = 0;
    private int savedTopMargin = 0;
    /**
     * Built from the two saved margins as "left,top"; for example, margins 12 and -40 give
     * "12,-40".
     */
    private String savedPosition = "0,0";
    /**
     * Copied into ComponentInfo through setScaleXy; the code here never assigns it, so 0 is what
     * gets saved.
     */
    private float scaleFactor = 0f;
    private ComponentInfo componentInfo;
    private Context context;
    /**
     * The last flat colour given to setColor; it is used on restore only when colorType is
     * "white".
     */
    private int imageColor = 0;
    /**
     * Opacity as a percentage, where 100 is fully opaque; setOpacity divides it by 100 to get the
     * view alpha.
     */
    private int opacity = 100;
    private String colorType = "colored";
    /**
     * Switches between "Edit" and "NotEdit" each time the edit handle is clicked, and is saved
     * through setEditable.
     */
    private String editMode = "Edit";
    /**
     * Replaced in initView by 25dp in pixels. It is the inset between the frame and the image on
     * each side, so the frame is the image size plus two paddings.
     */
    private int padding = 35;
    /**
     * Hue value passed to setHueProg, where 0, 360 and 1 to 5 are special cases. It is used on
     * restore whenever colorType is not "white".
     */
    private int hueProgress = 1;
    /**
     * 1 when touch dragging is on and 0 when it is off; setTouchEnabled keeps it in step.
     */
    private int unlocked = 1;

    public ImageView mainImage;
    private ImageView scaleHandle, borderView, flipHandle, deleteHandle, rotateHandle, editHandle;
    /**
     * handleSize limits the unattached resize listener and minSize limits the scale handle.
     * frameWidth and frameHeight hold the frame size after the last gesture or restore.
     */
    private int handleSize, minSize, frameWidth, frameHeight;
    private float rotationAngle, flipAngle;
    private String drawableId;


                                             /* View Scale and Translate: start */

    int startWidth, startHeight, parentWidth, parentHeight, startTouchX, startTouchY, currentWidth, currentHeight, startLeftMargin;
    int startTopMargin;
    /**
     * Canvas size from setMainSize. setComponentInfo compares the frame against it to place
     * stickers that are wider or taller than the canvas.
     */
    float mainWidth = 0, mainHeight = 0;
    /**
     * flipEnabled decides whether setBorderVisibility shows the flip handle; a SHAPE sticker
     * clears it on restore.
     */
    private boolean locked = false, flipEnabled = true, borderVisible = false;
    Animation showAnimation,fadeInAnimation,deleteAnimation;
    /**
     * Set by initView from the return value of setTouchEnabled; later calls to setTouchEnabled do
     * not update it.
     */
    public boolean touchEnabled = true;

    /**
     * Resizes like the scale handle, but keeps the top-left margin and limits the size against
     * handleSize. When the new size is larger than the parent, it moves the margin to parentSize
     * minus newSize, which is negative.
     */
    private OnTouchListener resizeTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                LayoutParams layoutParams = (LayoutParams) getLayoutParams();
                // The action is not masked, so only single-pointer DOWN, MOVE and UP reach a case;
                // every event is still consumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(listener!=null)
                            listener.onScaleDown(StickerView.this);
                        invalidate();
                        startTouchX = x;
                        startTouchY = y;
                        startWidth = getWidth();
                        startHeight = getHeight();
                        parentWidth = ((RelativeLayout)getParent()).getWidth();
                        parentHeight = ((RelativeLayout)getParent()).getHeight();
                        int[] pos = new int[2]; getLocationOnScreen(pos);
                        startLeftMargin = layoutParams.leftMargin;
                        startTopMargin = layoutParams.topMargin;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        currentWidth = getWidth();
                        currentHeight = getHeight();
                        if(listener!=null)
                            listener.onScaleMove(StickerView.this);
                        // atan2 returns -180 to 180 degrees, and the next line moves negative
                        // angles into 0 to 360 before the sticker's rotation is subtracted.
                        float angle = (float)Math.toDegrees(Math.atan2(y - startTouchY,x - startTouchX));
                        if (angle < 0) angle = 360 + angle;
                        int offsetX = (x - startTouchX);
                        int offsetY = y - startTouchY;
                        double distance = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
                        offsetX = (int) (distance * Math.cos(Math.toRadians(angle-getRotation())));
                        offsetY = (int) (distance * Math.sin(Math.toRadians(angle-getRotation())));
                        int newWidth = (startWidth + 2 * offsetX);
                        int newHeight = (startHeight + 2 * (offsetY));
                        if(newWidth > handleSize){
                            layoutParams.width = newWidth;
                            // For example, with parentWidth 1000 and a new width of 1100,
                            // leftMargin becomes -100, so the frame spills past its left edge.
                            if((startWidth + 2 * offsetX) > parentWidth)
                                layoutParams.leftMargin=parentWidth - newWidth ;
                        }
                        if(newHeight > handleSize){
                            layoutParams.height = newHeight;
                            if((startHeight + 2 * offsetY) > parentHeight)
                                layoutParams.topMargin=parentHeight - newHeight ;
                        }
                        setLayoutParams(layoutParams);
                        performLongClick();
                        break;
                    case MotionEvent.ACTION_UP:

                        // The final size is kept in frameWidth and frameHeight, and the margins
                        // are kept as the new start values.
                        frameWidth = getLayoutParams().width;
                        frameHeight = getLayoutParams().height;
                        startLeftMargin = ((LayoutParams) getLayoutParams()).leftMargin;
                        startTopMargin = ((LayoutParams) getLayoutParams()).topMargin;
                        if(listener!=null)
                            listener.onScaleUp(StickerView.this);
                        break;
                }
                return true;
        }
    };
    private StickerListener listener = null;
    double startRotation = 0, startAngle = 0, angleOffset = 0;
    float centerX = 0, centerY = 0;


    /**
     * Turns the whole frame around its on-screen centre. The angle offset taken on DOWN keeps the
     * sticker from jumping to the finger's angle.
     */
    private OnTouchListener rotateTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The view is the rotate handle, so its parent is this sticker. Calling
            // requestDisallowInterceptTouchEvent on it stops ancestor layouts from taking over the
            // gesture.
            ViewGroup parent = (StickerView) view.getParent();
            int action = event.getAction();
            // disallow parent to intercept touch while rotating
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if(parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    if(listener!=null)
                        listener.onRotateDown(StickerView.this);
                    Rect rect = new Rect();
                    ((View)view.getParent()).getGlobalVisibleRect(rect);
                    centerX = rect.exactCenterX();
                    centerY = rect.exactCenterY();
                    startRotation = ((View)view.getParent()).getRotation();
                    startAngle = Math.atan2((centerY - event.getRawY()), (centerX - event.getRawX())) * 180 / Math.PI;
                    // For example, if the frame is at 10 degrees and the touch starts at 45
                    // degrees around the centre, the offset is -35.
                    angleOffset = startRotation - startAngle;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    if(listener!=null)
                    listener.onRotateMove(StickerView.this);
                    currentAngle = Math.atan2((centerY - event.getRawY()), (centerX - event.getRawX())) * 180 / Math.PI;
                    // Continuing the example, moving the finger to 130 degrees gives 95. That is
                    // within 5 of 90, so the checks below snap it to 90.
                    float finalAngle = (float) (currentAngle + angleOffset);
                    ((View)view.getParent()).setRotation(finalAngle);
                    if(Math.abs(90 - Math.abs(finalAngle)) <= 5){
                        if( finalAngle > 0) finalAngle = 90;
                        else finalAngle = -90;
                    }
                    // Any angle within 5 of 0, in either direction, becomes 0.
                    if(Math.abs(0 - Math.abs(finalAngle)) <= 5){
                        if( finalAngle > 0) finalAngle = 0;
                        else finalAngle = -0;
                    }
                    // Near 180 the sign of the raw angle is kept, so 177 becomes 180 and -177
                    // becomes -180.
                    if(Math.abs(180 - Math.abs(finalAngle)) <= 5){
                        if( finalAngle > 0) finalAngle = 180;
                        else finalAngle = -180;
                    }
                    ((View)view.getParent()).invalidate();
                    ((View)view.getParent()).requestLayout();
                    ((View)view.getParent()).setRotation(finalAngle);
                    break;
                case MotionEvent.ACTION_UP:
                    if(listener!=null)
                        listener.onRotateUp(StickerView.this);
                    break;
            }
            return true;
        }
    };
    double currentAngle = 0;

    /**
     * Resizes the frame symmetrically. Each axis changes by twice the drag offset, and the margin
     * shifts back by one offset, so the centre stays in place.
     */
    private OnTouchListener scaleTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            ViewGroup parent = (StickerView)view.getParent();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            LayoutParams layoutParams = (LayoutParams) getLayoutParams();
            // The action is not masked, so pointer-down and pointer-up events for extra fingers
            // fall through and are still consumed.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if(parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    if(listener!=null)
                        listener.onScaleDown(StickerView.this);
                    invalidate();
                    startTouchX = x;
                    startTouchY = y;
                    startWidth = getWidth();
                    startHeight = getHeight();
                    int[] pos = new int[2]; getLocationOnScreen(pos);
                    startLeftMargin = layoutParams.leftMargin;
                    // These start margins are also what getComponentInfo reports as the left and
                    // top margins.
                    startTopMargin = layoutParams.topMargin;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    if(listener!=null)
                        listener.onScaleMove(StickerView.this);
                    // The drag direction is measured in screen degrees and then made relative to
                    // the sticker's rotation, so the drag is projected onto the sticker's own
                    // axes.
                    float angle = (float)Math.toDegrees(Math.atan2(y - startTouchY,x - startTouchX));
                    if (angle < 0) angle = 360 + angle;
                    int offsetX = (x - startTouchX);
                    int offsetY = y - startTouchY;
                    // The drag's length is taken before offsetX is replaced by its projection.
                    double distance = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
                    // For example, with rotation 90 a drag 30px right gives an angle of 0, so
                    // offsetX is about 0 and offsetY is -30. The height shrinks by 60 while the
                    // width stays the same.
                    offsetX = (int) (distance * Math.cos(Math.toRadians(angle-getRotation())));
                    offsetY = (int) (distance * Math.sin(Math.toRadians(angle-getRotation())));
                    int newWidth = (startWidth + 2 * offsetX);
                    int newHeight = (startHeight + 2 * (offsetY));
                    // With rotation 0 and a 30px drag to the right, a width of 400 becomes 460 and
                    // leftMargin drops by 30. The new width is applied only if it is larger than
                    // minSize.
                    if(newWidth > minSize){
                        layoutParams.width = newWidth;
                        layoutParams.leftMargin = startLeftMargin - offsetX;
                    }
                    if(newHeight > minSize){
                        layoutParams.height = newHeight;
                        layoutParams.topMargin = startTopMargin - offsetY;
                    }
                    setLayoutParams(layoutParams);
                    // Fires the view's long-click handling on every move step of the scale
                    // gesture.
                    performLongClick();
                    break;
                case MotionEvent.ACTION_UP:
                    frameWidth = getLayoutParams().width;
                    frameHeight = getLayoutParams().height;
                    savedLeftMargin = ((LayoutParams) getLayoutParams()).leftMargin;
                    savedTopMargin = ((LayoutParams) getLayoutParams()).topMargin;
                    // Margins 12 and -40 become "12,-40".
                    savedPosition = String.valueOf(savedLeftMargin) + "," + String.valueOf(savedTopMargin);
                    if(listener!=null)
                    listener.onScaleUp(StickerView.this);
                    break;
            }

            return true;
        }
    };

                                             /* View Scale and Translate: end */
    public StickerView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Receives gesture phases from the handles and the drag helper, and is told when deletion
     * finishes. Each call is skipped while no listener is set.
     */
    public interface StickerListener{
        void onDelete();
        void onScaleDown(View view);
        void onScaleUp(View view);
        void onScaleMove(View view);
        void onRotateDown(View view);
        void onRotateMove(View view);
        void onRotateUp(View view);
        void onTouchDown(View view);
        void onTouchMove(View view);
        void onTouchUp(View view);
        void onCenterX(View view);
        void onCenterY(View view);
        void onCenterXY(View view);
        void onOtherXY(View view);
    }


    private String type;

    /**
     * Creates the image and handle views, sizes them in dp, and adds them in order. Because later
     * children draw on top, the image is at the bottom and the scale handle is at the top. Only
     * the rotate and scale handles get touch listeners; the flip, edit and delete handles respond
     * to clicks. The animations are loaded here, so the handlers and setBgDrawable depend on
     * initView having run.
     */
    public void initView(Context context) {
        this.context = context;
        mainImage = new ImageView(this.context);
        scaleHandle = new ImageView(this.context);
        borderView = new ImageView(this.context);
        flipHandle = new ImageView(this.context);
        rotateHandle = new ImageView(this.context);
        editHandle = new ImageView(this.context);
        deleteHandle = new ImageView(this.context);

        // Padding and handleSize are both 25dp; minSize is 55dp and the starting frame is 200dp
        // square.
        padding = dpToPx(this.context, 25);
                                            /* Image Properties: start */
        handleSize = dpToPx(this.context, 25);
        minSize = dpToPx(this.context, 55);
        frameWidth = dpToPx(this.context, 200);
        frameHeight = dpToPx(this.context, 200);
        scaleHandle.setImageResource(DrawableIds.SCALE_HANDLE);
        borderView.setImageResource(DrawableIds.BORDER_VIEW);
        flipHandle.setImageResource(DrawableIds.FLIP_HANDLE);
        rotateHandle.setImageResource(DrawableIds.ROTATE_HANDLE);
        editHandle.setImageResource(DrawableIds.EDIT_HANDLE);
        deleteHandle.setImageResource(DrawableIds.DELETE_HANDLE);

        LayoutParams layoutParams = new LayoutParams(frameWidth, frameHeight);
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams scaleParams = new LayoutParams(handleSize, handleSize); scaleParams.addRule(ALIGN_PARENT_BOTTOM); scaleParams.addRule(ALIGN_PARENT_RIGHT);
        LayoutParams flipParams = new LayoutParams(handleSize, handleSize); flipParams.addRule(ALIGN_PARENT_TOP); flipParams.addRule(ALIGN_PARENT_RIGHT);
        LayoutParams rotateParams = new LayoutParams(handleSize, handleSize); rotateParams.addRule(ALIGN_PARENT_BOTTOM); rotateParams.addRule(ALIGN_PARENT_LEFT);
        LayoutParams editParams = new LayoutParams(handleSize, handleSize); editParams.addRule(ALIGN_PARENT_TOP); editParams.addRule(CENTER_HORIZONTAL);
        LayoutParams deleteParams = new LayoutParams(handleSize, handleSize); deleteParams.addRule(ALIGN_PARENT_TOP); deleteParams.addRule(ALIGN_PARENT_LEFT);
        LayoutParams borderParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        setLayoutParams(layoutParams);
        setBackgroundResource(DrawableIds.BORDER_BACKGROUND);
                                            /* Add Layouts: start */

        /*MainImage*/ addView(mainImage); mainImage.setLayoutParams(imageParams);
        /*Border View*/ addView(borderView); borderView.setLayoutParams(borderParams);borderView.setScaleType(ImageView.ScaleType.FIT_XY);borderView.setTag("border_iv");
        /*Flip Handler*/ addView(flipHandle); flipHandle.setLayoutParams(flipParams);
        /*Rotate Handler*/ addView(rotateHandle); rotateHandle.setLayoutParams(rotateParams);rotateHandle.setOnTouchListener(rotateTouchListener);
        /*Edit Handler*/ addView(editHandle); editHandle.setLayoutParams(editParams);
        /*Delete Handler*/ addView(deleteHandle); deleteHandle.setLayoutParams(deleteParams);
        /*Scale Handler*/ addView(scaleHandle); scaleHandle.setLayoutParams(scaleParams);scaleHandle.setOnTouchListener(scaleTouchListener); scaleHandle.setTag("scale_iv");

                                            /* Handler Actions: start */

        flipHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the Y-axis rotation between 0 and -180. Any other value, such as a
                // restored flip of 180, becomes -180 on the first click.
                mainImage.setRotationY((mainImage.getRotationY()  == -180f) ? 0 : -180f);
                mainImage.invalidate();
                requestLayout();
            }
        });
        editHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(editMode.equals("Edit")){
                    editMode = "NotEdit";
                    editHandle.setImageResource(DrawableIds.EDIT_DISABLED_HANDLE);
                }
                else {
                    editMode = "Edit";
                    editHandle.setImageResource(DrawableIds.EDIT_HANDLE);
                }
            }
        });
        deleteHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parent is captured at click time because the view is removed only when the
                // animation ends.
                final ViewGroup parent = (ViewGroup) getParent();
                deleteAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The sticker is removed before onDelete is called, so the listener sees
                        // it already detached.
                        parent.removeView(StickerView.this);
                        if (listener != null)
                            listener.onDelete();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mainImage.startAnimation(deleteAnimation);
                // The border and handles are hidden at once, while the image keeps animating.
                setBorderVisibility(false);
            }
        });
        // This is the rotation at construction time; setComponentInfo later replaces it with the
        // saved value.
        rotationAngle = getRotation();
        showAnimation = AnimationUtils.loadAnimation(getContext(), AnimRes.show);
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), AnimRes.FADE_IN);
        deleteAnimation = AnimationUtils.loadAnimation(getContext(), AnimRes.DELETE);

        // Turns dragging on by default and sets unlocked to 1.
        touchEnabled = setTouchEnabled(true);
    }

    /**
     * These DragCallback methods pass each event to the listener when one is set, and drop it when
     * the listener is null.
     */
    @Override
    public void notifyTouchMove(View view) {
        if(listener!=null)
        listener.onTouchMove(view);

    }
    @Override
    public void notifyOtherXY(View view) {
        if(listener!=null)
        listener.onOtherXY(view);
    }

    @Override
    public void notifyCenterY(View view) {
        if(listener!=null)
        listener.onCenterY(view);
    }

    @Override
    public void notifyCenterXY(View view) {
        if(listener!=null)
       listener.onCenterXY(view);
    }

    @Override
    public void notifyCenterX(View view) {
        if(listener!=null)
        listener.onCenterX(view);
    }


    /**
     * Each call with true builds a new DragTouchHelper, attaches it to this view and installs it
     * as the touch listener. Passing false removes the listener, so the body no longer drags. The
     * return value echoes the flag.
     */
    public boolean setTouchEnabled(boolean enabled) {
        if (enabled) {
            unlocked = 1;
            setOnTouchListener(new DragTouchHelper(context).setDragEnabled(true).attachTo(this));
            return true;
        }
        unlocked = 0;
        setOnTouchListener(null);
        return false;
    }

    public void onMeasureCallback(float width, float height) {
    }

    /**
     * Uses the system display density and truncates; for example, 25dp at density 2.75 is 68.75,
     * which becomes 68.
     */
    public int dpToPx(Context context, int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Moves the sticker by one pixel of translation; the layout margins are not changed.
     */
    public void moveDown() {
        setY(getY() + 1.0f);
    }

    public void moveLeft() {
        setX(getX() - 1.0f);
    }

    public void moveRight() {
        setX(getX() + 1.0f);
    }

    public void moveUp() {
        setY(getY() - 1.0f);
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public StickerView setStickerListener(StickerListener stickerListener) {
        this.listener = stickerListener;
        return this;
    }

    /**
     * Must be called before setComponentInfo, which reads these values to handle a frame larger
     * than the canvas.
     */
    public void setMainSize(float width, float height){
        mainWidth = width;
        mainHeight = height;
    }

    /**
     * Maps the restored component from its template's size onto the canvas: its image position
     * and size are multiplied by the factors, the frame keeps its padding.
     */
    public void applyScale(float scaleX, float scaleY) {
        // Relies on componentInfo set by setComponentInfo. For example, width 100 with scaleX 1.5
        // and a padding of 50px gives a frame of 150+100=250, and posX 40 gives x = 60-50 = 10.
        frameWidth = Math.round(componentInfo.getWidth() * scaleX) + padding * 2;
        frameHeight = Math.round(componentInfo.getHeight() * scaleY) + padding * 2;
        setX(componentInfo.getPosX() * scaleX - padding);
        setY(componentInfo.getPosY() * scaleY - padding);
        getLayoutParams().width = frameWidth;
        getLayoutParams().height = frameHeight;
        requestLayout();
    }

    public boolean getBorderVisbilty(){ return borderVisible; }

    public String getColorType(){ return colorType;}

    public String getDrawableId(){
        return drawableId;
    }

    public int getHueProg(){ return hueProgress;}

    public int getImgColor(){ return  imageColor;}

    public float getMainHeight(){ return mainHeight;}

    public float getMainWidth(){ return mainWidth;}

    public int getOpecitySticker(){ return opacity; }

    public int getUnlocked() {
        return unlocked;
    }

    @Override
    public void onTouchCallback(View view) {
        if(listener!=null)
            listener.onTouchDown(view);
    }

    @Override
    public void onTouchUpCallback(View view) {
        if(listener!=null)
            listener.onTouchUp(view);
    }

    /**
     * An empty id keeps the current image and drawableId but still plays the fade-in. A null id
     * throws at equals, which the catch swallows, so neither the load nor the animation happens.
     * The load is sized to 300dp square, and defaultImage is passed to two of the chained calls.
     */
    public void setBgDrawable(String drawableId) {
        try {
            // Because drawableId is stored only after the load request is made, a failed load
            // still records the new id, while the error image is what is shown.
            if (!drawableId.equals("")) {
                Glide.with(context)
                        .load(JniUtils.decryptResourceJNI(context, drawableId))
                        .dontAnimate()
                        .override(DeviceUtils.dpToPx(context, 300), DeviceUtils.dpToPx(context, 300))
                        .placeholder(DrawableIds.defaultImage)
                        .error(DrawableIds.defaultImage)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(true)
                        .into(mainImage);
                this.drawableId = drawableId;
            }
            mainImage.startAnimation(fadeInAnimation);
        }catch (Exception | OutOfMemoryError e)
        {
            e.printStackTrace();
        }

    }

    public void setBitmap(Bitmap bitmap)
    {
        // Any exception while setting the bitmap is swallowed, so the image that was there before
        // may remain.
        try {
            mainImage.setImageBitmap(bitmap);
        }catch (Exception e){}
    }

    public void setBorderVisibility( boolean visibility)
    {
        borderVisible = visibility;
        if(visibility)
        {
            // The handles are shown only when the border is hidden, so calling this again with
            // true does not replay the show animation.
            if(borderView.getVisibility()!=VISIBLE)
            {
                borderView.setVisibility(VISIBLE);
                scaleHandle.setVisibility(VISIBLE);
                // The edit handle stays hidden in both branches; flipEnabled only decides whether
                // the flip handle appears.
                if(flipEnabled){
                    flipHandle.setVisibility(VISIBLE);
                    editHandle.setVisibility(GONE);
                }
                else{
                    editHandle.setVisibility(GONE);
                }
                deleteHandle.setVisibility(VISIBLE);
                rotateHandle.setVisibility(VISIBLE);
                setBackgroundResource(DrawableIds.BORDER_BACKGROUND);
                mainImage.startAnimation(showAnimation);
            }
        }
        else {
            borderView.setVisibility(GONE);
            scaleHandle.setVisibility(GONE);
            flipHandle.setVisibility(GONE);
            rotateHandle.setVisibility(GONE);
            editHandle.setVisibility(GONE);
            deleteHandle.setVisibility(GONE);
            // Resource 0 clears the frame's background, so a deselected sticker shows only its
            // image.
            setBackgroundResource(0);
        }

    }

    public void setColor(int color) {
        try {
            // setColorFilter(int) uses SRC_ATOP, so the colour replaces the image's pixels and
            // keeps their alpha. imageColor is stored only if this call returns normally.
            mainImage.setColorFilter(color);
            imageColor = color;
        }
        catch (Exception e){}
    }

    public void setColorType(String colorType){
        this.colorType = colorType;
    }

    /**
     * Builds a new snapshot each time. The position is the frame's x or y plus the image's offset
     * inside the frame, so it marks the image's corner rather than the frame's. The size is the
     * image's laid-out size, which setComponentInfo grows by two paddings again.
     */
    public ComponentInfo getComponentInfo()
    {
        ComponentInfo componentInfo = new ComponentInfo();

        // For example, a frame at x 150 with the image at 50 inside it is saved as 200.
        componentInfo.setPosX(this.getX()+mainImage.getX());
        componentInfo.setPosY(this.getY()+mainImage.getY());
        componentInfo.setWidth(mainImage.getWidth());
        componentInfo.setHeight(mainImage.getHeight());
        componentInfo.setResId(drawableId);
        componentInfo.setType(type);
        componentInfo.setStcColor(imageColor);
        componentInfo.setStcOpacity(opacity);
        componentInfo.setRotation(this.getRotation());
        componentInfo.setYRotation(mainImage.getRotationY());
        componentInfo.setIsUnlocked(this.unlocked);

        // These are the margins from the last scale-gesture DOWN or from a restore, not the ones
        // saved on UP.
        componentInfo.setLeftMargin(startLeftMargin);
        componentInfo.setTopMargin(startTopMargin);
        componentInfo.setColorType(colorType);
        componentInfo.setStcHue(hueProgress);
        componentInfo.setEditable(editMode);
        componentInfo.setScaleXy(scaleFactor);
        // The four extra fields are always written as 0, 0 and empty strings.
        componentInfo.setFieldOne(0);
        componentInfo.setFieldTwo(0);
        componentInfo.setFieldThree("");
        componentInfo.setFieldFour("");
        return componentInfo;
    }

    /**
     * Restores a snapshot from getComponentInfo: it sets the image inset, the image, the colour or
     * hue, opacity, rotation, handle set, touch state, flip and position, in that order. Any
     * exception is printed and the rest is skipped, so the sticker can be left partly restored.
     */
    public void setComponentInfo(ComponentInfo info)
    {
        try {
            componentInfo = info;
            LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageParams.setMargins(padding, padding, padding, padding);
            imageParams.addRule(END_OF);
            mainImage.setLayoutParams(imageParams);

            // The frame is the saved image size plus padding on both sides, the reverse of how
            // getComponentInfo reports the size.
            frameWidth = info.getWidth() + padding * 2;
            frameHeight = info.getHeight() + padding * 2;
            drawableId = info.getResId();
            rotationAngle = info.getRotation();
            flipAngle = info.getYRotation();
            imageColor = info.getStcColor();
            opacity = info.getStcOpacity();
            unlocked = info.getIsUnlocked();
            startLeftMargin = info.getLeftMargin();
            startTopMargin = info.getTopMargin();
            colorType = info.getColorType();
            hueProgress = info.getStcHue();
            editMode = info.getEditable();

            setBgDrawable(drawableId);

            // Only "white" restores a flat colour; any other colorType, including null, applies
            // the saved hue instead.
            if("white".equals(colorType)){
                setColor(imageColor);
            }
            else{
                setHueProg(hueProgress);
            }
            setOpacity(opacity);
            setRotation(rotationAngle);

            type = info.getType();
            // A SHAPE loses its flip and edit handles. A STICKER shows flip and hides edit. Other
            // types keep their current handle visibility and flipEnabled.
            if ("SHAPE".equals(info.getType())) {
                flipHandle.setVisibility(GONE);
                editHandle.setVisibility(GONE);
                flipEnabled = false;
            }
            if ("STICKER".equals(info.getType())) {
                flipHandle.setVisibility(VISIBLE);
                editHandle.setVisibility(GONE);
                flipEnabled = true;
            }
            if (this.unlocked == 1)
            {
                setTouchEnabled(true);
            }
            else{setTouchEnabled(false);}
            mainImage.setRotationY(flipAngle);

            // For example, with mainWidth 1000, frameWidth 1100, posX 200 and padding 50,
            // leftMargin becomes -100 and setX gets 200-50+100 = 250.
            if(frameWidth > mainWidth){
                ((LayoutParams)getLayoutParams()).leftMargin=(int) (mainWidth-frameWidth);
                setX(info.getPosX()-padding+((mainWidth-frameWidth)*-1));
            }
            else{
                setX(info.getPosX()-padding);
            }
            if(frameHeight > mainHeight){
                ((LayoutParams)getLayoutParams()).topMargin= (int) (mainHeight-frameHeight);
                setY(info.getPosY()-padding+((mainHeight-frameHeight)*-1));
            }
            else{
                setY(info.getPosY()-padding);
            }

            // These values take effect at the next layout pass, because setLayoutParams is not
            // called here.
            getLayoutParams().width = frameWidth;
            getLayoutParams().height = frameHeight;

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * hueProg 0 tints the image white and 360 tints it black. Values 1 to 5 apply a transparent
     * SRC_ATOP colour, which leaves the pixels as drawn. Any other value, including negatives and
     * values above 360, goes to ColorUtils.createHueFilter.
     */
    public void setHueProg(int hueProg){
        hueProgress = hueProg;
        if(hueProg == 0){
            mainImage.setColorFilter(Color.WHITE);
        }
        else if(hueProg == 360){
            mainImage.setColorFilter(Color.BLACK);
        }
        else if(hueProg >= 1 && hueProg <=5){
            mainImage.setColorFilter(Color.TRANSPARENT);
        }
        else {
            mainImage.setColorFilter(ColorUtils.createHueFilter(hueProg));
        }
    }


    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * For example, an opacity of 50 gives alpha 0.5. The value is stored only if setAlpha returns
     * normally.
     */
    public void setOpacity(int opacity) {
        try {
            mainImage.setAlpha((float) opacity / 100f);
            this.opacity = opacity;
        }catch (Exception e){}
    }

    /**
     * This changes only the saved flag; call setTouchEnabled to change whether the sticker can be
     * dragged.
     */
    public void setUnlocked(int unlocked){
        this.unlocked = unlocked;
    }
}
