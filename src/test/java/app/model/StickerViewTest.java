/*
 * Exercises StickerView inside a 600 x 600 RelativeLayout. setComponentInfo builds a sticker from
 * a ComponentInfo, setters change colour, hue, opacity and rotation, and getComponentInfo reports
 * these back so a copy can be made from it. Touches on the view and on its handle children drive
 * moving, centre snapping, scaling, rotating and deleting; the results are seen through the
 * StickerListener callbacks recorded in events. Every sticker is built through add, which fixes
 * the order of size, attach, info and listener.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    private Activity activity;
    private RelativeLayout layer;
    /**
     * Shared by the listeners of every sticker a test adds, so its order is the order in which
     * callbacks fired across all of them.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        layer = new RelativeLayout(activity);
        root.addView(layer, new FrameLayout.LayoutParams(600, 600));
        activity.setContentView(root);
    }

    /**
     * A 150 x 150 sticker at 100, 100 drawn from one asset; only type and colour type vary between
     * tests.
     */
    private static ComponentInfo info(String type, String colorType) {
        ComponentInfo info = new ComponentInfo();
        info.setPosX(100);
        info.setPosY(100);
        info.setWidth(150);
        info.setHeight(150);
        info.setResId("stickers/offer_1.png");
        info.setType(type);
        info.setColorType(colorType);
        info.setStcOpacity(100);
        info.setStcHue(1);
        info.setIsUnlocked(1);
        info.setEditable("Edit");
        return info;
    }

    /**
     * The main size matches the layer, so centre checks use 300, 300. The view is attached before
     * setComponentInfo, and idle lets posted layout settle before the test touches it.
     */
    private StickerView add(ComponentInfo info) {
        StickerView sticker = new StickerView(activity);
        sticker.setMainSize(600, 600);
        layer.addView(sticker);
        sticker.setComponentInfo(info);
        sticker.setStickerListener(new StickerView.StickerListener() {
            public void onDelete() { events.add("delete"); }
            public void onScaleDown(View v) { }
            public void onScaleUp(View v) { events.add("scaled"); }
            public void onScaleMove(View v) { }
            public void onRotateDown(View v) { }
            public void onRotateMove(View v) { }
            public void onRotateUp(View v) { events.add("rotated"); }
            public void onTouchDown(View v) { events.add("down"); }
            public void onTouchMove(View v) { }
            public void onTouchUp(View v) { events.add("up"); }
            public void onCenterX(View v) { events.add("centreX"); }
            public void onCenterY(View v) { events.add("centreY"); }
            public void onCenterXY(View v) { events.add("centreXY"); }
            public void onOtherXY(View v) { events.add("other"); }
        });
        idle();
        return sticker;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void touch(View view, int action, float rawX, float rawY) {
        // Down, move and up events all carry the current time as both down and event time, so only
        // the action and position differ between them.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, rawX, rawY, 0));
    }

    @Test
    public void aStickersColourHueAndOpacityShowAndAreKept() {
        StickerView sticker = add(info("STICKER", "colored"));
        sticker.setBitmap(solid(Color.RED));
        sticker.setHueProg(120);
        // Worked colour: a pure red bitmap turned by a hue of 120 comes out with no red or blue
        // and a clearly positive green.
        int turned = pixel(sticker);
        assertEquals(0, Color.red(turned));
        assertEquals(0, Color.blue(turned));
        assertTrue(Color.green(turned) > 80);
        sticker.setColor(Color.BLUE);
        sticker.setOpacity(40);
        // An opacity of 40 becomes an alpha of 0.4 on mainImage.
        assertEquals(0.4f, sticker.mainImage.getAlpha(), 0.001f);

        ComponentInfo kept = sticker.getComponentInfo();
        assertEquals(Color.BLUE, kept.getStcColor());
        assertEquals(40, kept.getStcOpacity());
        // The hue set before setColor is still kept, so a colour change does not reset it.
        assertEquals(120, kept.getStcHue());
    }

    @Test
    public void aStickerIsDuplicatedScaledRotatedAndDeletedThroughItsHandles() {
        StickerView sticker = add(info("STICKER", "colored"));
        sticker.setColor(Color.BLUE);
        sticker.setRotation(30);
        // The copy is built only from the original's getComponentInfo, so matching colour,
        // rotation and drawable shows the info carries all three.
        StickerView copy = add(sticker.getComponentInfo());
        assertEquals(Color.BLUE, copy.getImgColor());
        assertEquals(30f, copy.getRotation(), 0f);
        assertEquals(sticker.getDrawableId(), copy.getDrawableId());

        copy.setRotation(0);
        View scaleHandle = copy.getChildAt(6);
        touch(scaleHandle, MotionEvent.ACTION_DOWN, 0, 0);
        touch(scaleHandle, MotionEvent.ACTION_MOVE, 30, 0);
        touch(scaleHandle, MotionEvent.ACTION_UP, 30, 0);
        // getHeight still reports the side laid out before the drag, because nothing has idled
        // since. A 30 px drag widens the sticker by 60, twice the finger's travel.
        assertEquals(copy.getHeight() + 60, copy.getLayoutParams().width);

        android.graphics.Rect box = new android.graphics.Rect();
        copy.getGlobalVisibleRect(box);
        View rotateHandle = copy.getChildAt(3);
        // Moving from 50 px left of the centre to 48 px above it turns the finger a quarter turn
        // clockwise on screen; the differing distances leave the result at exactly 90 degrees.
        touch(rotateHandle, MotionEvent.ACTION_DOWN, box.exactCenterX() - 50, box.exactCenterY());
        touch(rotateHandle, MotionEvent.ACTION_MOVE, box.exactCenterX(), box.exactCenterY() - 48);
        touch(rotateHandle, MotionEvent.ACTION_UP, box.exactCenterX(), box.exactCenterY() - 48);
        assertEquals(90f, copy.getRotation(), 0f);

        copy.getChildAt(5).performClick();
        idle();
        assertEquals(1, layer.getChildCount());
        // Only handle callbacks appear: the handle touches never reach onTouchDown or onTouchUp,
        // and the setters used on the first sticker fire none.
        assertEquals(List.of("scaled", "rotated", "delete"), events);
    }

    @Test
    public void aStickerDraggedToTheMiddleSnapsThereAndReportsTheCentreGuides() {
        StickerView sticker = add(info("STICKER", "colored"));
        float startX = sticker.getX();
        float startY = sticker.getY();
        // Distances that would put the sticker's centre on the layer's centre at 300, 300.
        float toCentreX = 300 - sticker.getWidth() / 2f - startX;
        float toCentreY = 300 - sticker.getHeight() / 2f - startY;
        float middle = sticker.getWidth() / 2f;
        touch(sticker, MotionEvent.ACTION_DOWN, middle, middle);
        // A 20 px move, far from the centre, reports "other". The next move lands 1 px past the
        // centre on x and snaps there ("centreX"). The last is also 1 px short on y and snaps on
        // both axes ("centreXY").
        touch(sticker, MotionEvent.ACTION_MOVE, middle + 20, middle);
        touch(sticker, MotionEvent.ACTION_MOVE, middle + toCentreX + 1, middle);
        touch(sticker, MotionEvent.ACTION_MOVE, middle + toCentreX + 2, middle + toCentreY - 1);
        touch(sticker, MotionEvent.ACTION_UP, middle + toCentreX + 2, middle + toCentreY - 1);
        assertEquals(List.of("down", "other", "centreX", "centreXY", "up"), events);
        // The centre is exact although the finger ends 2 px and 1 px off, so snapping overrides
        // the finger's position.
        assertEquals(300f, sticker.getX() + sticker.getWidth() / 2f, 0f);
        assertEquals(300f, sticker.getY() + sticker.getHeight() / 2f, 0f);
    }

    @Test
    public void resizingARotatedStickerGrowsItAlongItsOwnAxes() {
        StickerView sticker = add(info("STICKER", "colored"));
        sticker.setRotation(45);
        int side = sticker.getWidth();
        View scaleHandle = sticker.getChildAt(6);
        touch(scaleHandle, MotionEvent.ACTION_DOWN, 0, 0);
        // No ACTION_UP is sent, so the new size is already applied during the move.
        touch(scaleHandle, MotionEvent.ACTION_MOVE, 40, 0);
        // 40 px across at 45 degrees is 28 px along each of the sticker's axes.
        assertEquals(side + 56, sticker.getLayoutParams().width);
        assertEquals(side - 56, sticker.getLayoutParams().height);
    }

    @Test
    public void aRestoreReadsTypesByValueAndGoesOnPastAMissingColourType() {
        // new String makes a distinct instance, so the restore must compare the type by value; the
        // null colour type must not stop it either.
        ComponentInfo shape = info(new String("SHAPE"), null);
        shape.setRotation(15);
        StickerView sticker = add(shape);
        sticker.setBorderVisibility(true);
        // For a shape with its border on, child 2 stays hidden.
        assertEquals(View.GONE, sticker.getChildAt(2).getVisibility());
        assertEquals(15f, sticker.getRotation(), 0f);
        // The position read back may drift by rounding, hence the 1 px tolerance.
        assertEquals(100f, sticker.getComponentInfo().getPosX(), 1f);
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Draws mainImage alone at its laid-out size and samples its centre pixel.
     */
    private static int pixel(StickerView sticker) {
        Bitmap out = Bitmap.createBitmap(sticker.mainImage.getWidth(), sticker.mainImage.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.mainImage.draw(new Canvas(out));
        return out.getPixel(out.getWidth() / 2, out.getHeight() / 2);
    }
}
