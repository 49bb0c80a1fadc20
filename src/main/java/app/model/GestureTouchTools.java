/*
 * One listener per view handles the whole gesture. A single finger moves the view by the raw
 * movement since the previous event. When a second finger lands, the view's starting scale and
 * rotation and the fingers' starting span and angle are recorded, and later moves set scale and
 * rotation relative to those. A long press is a delayed task on the main thread, cancelled by a
 * second finger, by moving past the touch slop, or by lifting. The optional GestureDetector sees
 * every event first, but its result does not change what this listener does.
 */
package app.model;

import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Moves, scales and rotates a frame picture with one or two fingers. The first touch reports the
 * view to the GestureListener and the GestureDelegate (select), a still hold reports a long press,
 * and the release reports both again. Each motion can be switched off.
 */
public class GestureTouchTools implements View.OnTouchListener {

    public interface GestureListener {
        void onTouchCallback(View view);

        void onTouchUpCallback(View view);
    }

    public interface GestureDelegate {
        void onLongPress(View view, MotionEvent event);

        boolean onTouchSelect(View view, MotionEvent event);

        void onTouchRelease(View view, MotionEvent event);
    }

    private boolean rotateEnabled = true;
    private boolean translateEnabled = true;
    private boolean scaleEnabled = true;
    private GestureListener gestureListener;
    private GestureDetector gestureDetector;
    private GestureDelegate delegate;

    /**
     * Holds only the long-press task, so removeCallbacksAndMessages(null) cancels exactly that.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float lastRawX, lastRawY, downRawX, downRawY;
    private float startSpan, startAngle, startScale, startRotation;
    private boolean twoFingers;

    public GestureTouchTools setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
        return this;
    }

    public GestureTouchTools setTranslateEnabled(boolean enabled) {
        translateEnabled = enabled;
        return this;
    }

    public GestureTouchTools setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
        return this;
    }

    public GestureTouchTools setGestureListener(GestureListener listener) {
        gestureListener = listener;
        return this;
    }

    public GestureTouchTools setGestureDetector(GestureDetector detector) {
        gestureDetector = detector;
        return this;
    }

    public GestureTouchTools setTouchListener(GestureDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = lastRawX = event.getRawX();
                downRawY = lastRawY = event.getRawY();
                // Resets the pinch mode, so a new gesture starts as a one-finger drag even if the
                // previous one ended with two fingers.
                twoFingers = false;
                if (gestureListener != null) {
                    gestureListener.onTouchCallback(view);
                }
                if (delegate != null) {
                    // The return value of onTouchSelect is ignored; the long press is scheduled
                    // regardless.
                    delegate.onTouchSelect(view, event);
                    // Copied because the framework may reuse the event object after onTouch
                    // returns, while the delayed task needs the down event's values.
                    final MotionEvent down = MotionEvent.obtain(event);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            delegate.onLongPress(view, down);
                        }
                    }, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger cancels a pending long press.
                handler.removeCallbacksAndMessages(null);
                twoFingers = true;
                // These baselines make later moves absolute rather than cumulative: the new scale
                // and rotation are computed from the start values, so small errors do not build
                // up.
                startSpan = span(view, event);
                startAngle = angle(view, event);
                startScale = view.getScaleX();
                startRotation = view.getRotation();
                break;
            case MotionEvent.ACTION_MOVE:
                // Slop is measured from the down point, not from the last move, so slow creeping
                // still cancels the long press once it adds up to more than the slop.
                float slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (Math.hypot(event.getRawX() - downRawX, event.getRawY() - downRawY) > slop) {
                    handler.removeCallbacksAndMessages(null);
                }
                // Once two fingers have touched, translation stays off for the rest of the
                // gesture, even after one finger lifts, because twoFingers stays true until the
                // next down event.
                if (twoFingers && event.getPointerCount() > 1) {
                    if (scaleEnabled && startSpan > 0) {
                        // Scale follows the ratio of the finger spans: a start scale of 1.0 with a
                        // span growing from 200 to 300 gives 1.5. A zero start span is skipped so
                        // there is no division by zero.
                        float scale = startScale * span(view, event) / startSpan;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    if (rotateEnabled) {
                        // Rotation adds the change in the fingers' angle: if they started at 10
                        // degrees and now lie at 40, the view turns 30 degrees past its start.
                        view.setRotation(startRotation + angle(view, event) - startAngle);
                    }
                } else if (!twoFingers && translateEnabled) {
                    // Adds the step since the previous event, using raw coordinates so that the
                    // view's own movement under the finger does not feed back.
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastRawX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastRawY);
                }
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting cancels a long press that has not fired yet.
                handler.removeCallbacksAndMessages(null);
                if (gestureListener != null) {
                    gestureListener.onTouchUpCallback(view);
                }
                if (delegate != null) {
                    delegate.onTouchRelease(view, event);
                }
                break;
        }
        // Always consumed, so this view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * The two fingers in the parent's coordinates, so the view's own scale and rotation do not
     * feed back into the gesture.
     */
    private static float[] fingers(View view, MotionEvent event) {
        // Pointer indices 0 and 1 are the first two fingers; a third finger is ignored.
        float[] points = {event.getX(0), event.getY(0), event.getX(1), event.getY(1)};
        // Span and angle depend only on differences between the two mapped points, so any fixed
        // offset in the mapping does not change them; only the view's scale and rotation do.
        view.getMatrix().mapPoints(points);
        return points;
    }

    private static float span(View view, MotionEvent event) {
        float[] p = fingers(view, event);
        return (float) Math.hypot(p[0] - p[2], p[1] - p[3]);
    }

    private static float angle(View view, MotionEvent event) {
        float[] p = fingers(view, event);
        // atan2 gives the direction from finger 0 to finger 1 in the range -180 to 180 degrees. A
        // jump of 360 across that boundary leaves the view looking the same.
        return (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]));
    }
}
