/*
 * attachTo builds a touch listener. On the down event it records the finger's raw screen position
 * and the view's position. On each move it sets the view to that start position plus the finger's
 * total travel. After each move, reportCentre compares the view's centre with its parent's, nudges
 * the view onto either centre line when it is close, and sends exactly one of the four centre
 * callbacks. The start values live in the helper itself, so one helper tracks one drag at a time.
 */
package app.model;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drags a view inside its parent and tells the view, when it is a DragCallback, of the touch, the
 * moves and whether its centre lines up with the parent's centre. Within a few pixels of a centre
 * line the view snaps onto it.
 */
public class DragTouchHelper {

    public interface DragCallback {
        void onTouchCallback(View view);

        void onTouchUpCallback(View view);

        void notifyTouchMove(View view);

        void notifyCenterX(View view);

        void notifyCenterY(View view);

        void notifyCenterXY(View view);

        void notifyOtherXY(View view);
    }

    private final float snapDistance;
    private boolean dragEnabled = true;
    private float startRawX, startRawY, startX, startY;

    public DragTouchHelper(Context context) {
        // 4 dp in pixels: on a screen with density 3 the snap zone reaches 12 px on either side of
        // a centre line.
        snapDistance = 4 * context.getResources().getDisplayMetrics().density;
    }

    public DragTouchHelper setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        return this;
    }

    public View.OnTouchListener attachTo(View view) {
        // Whether callbacks are sent is decided once, from the view passed here, not from the view
        // that later receives the events.
        final DragCallback callback = view instanceof DragCallback ? (DragCallback) view : null;
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        startX = v.getX();
                        startY = v.getY();
                        if (v.getParent() != null) {
                            // Keeps the parent from taking over the gesture during the drag.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        if (callback != null) {
                            callback.onTouchCallback(v);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // With dragging off, moves are ignored, but down and up are still
                        // reported.
                        if (!dragEnabled) {
                            break;
                        }
                        // Raw coordinates are screen-based and do not shift as the view moves.
                        // Taking the total offset from the down event avoids the drift that adding
                        // small steps would build up.
                        v.setX(startX + event.getRawX() - startRawX);
                        v.setY(startY + event.getRawY() - startRawY);
                        if (callback != null) {
                            callback.notifyTouchMove(v);
                            // Snapping runs only when there is a callback, so a view that is not a
                            // DragCallback is dragged freely with no centring.
                            reportCentre(v, callback);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (callback != null) {
                            callback.onTouchUpCallback(v);
                        }
                        break;
                }
                // Always consuming the event keeps the later moves and the up event coming to this
                // listener.
                return true;
            }
        };
    }

    private void reportCentre(View v, DragCallback callback) {
        View parent = (View) v.getParent();
        if (parent == null) {
            return;
        }
        // A positive offset means the view's centre lies left of (or above) the parent's. For a
        // parent 1000 wide and a view 200 wide at x 398, the offset is 500 - 498 = 2.
        float offsetX = parent.getWidth() / 2f - (v.getX() + v.getWidth() / 2f);
        float offsetY = parent.getHeight() / 2f - (v.getY() + v.getHeight() / 2f);
        boolean centreX = Math.abs(offsetX) <= snapDistance;
        boolean centreY = Math.abs(offsetY) <= snapDistance;
        // Adding the offset lines the centres up exactly; in the example, x becomes 400.
        if (centreX) {
            v.setX(v.getX() + offsetX);
        }
        if (centreY) {
            v.setY(v.getY() + offsetY);
        }
        // When both axes are close, only notifyCenterXY is sent, not the single-axis calls as
        // well.
        if (centreX && centreY) {
            callback.notifyCenterXY(v);
        } else if (centreX) {
            callback.notifyCenterX(v);
        } else if (centreY) {
            callback.notifyCenterY(v);
        } else {
            callback.notifyOtherXY(v);
        }
    }
}
