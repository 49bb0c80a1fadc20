/*
 * Turns holding a view into repeated clicks. ACTION_DOWN clicks at once and schedules the repeater
 * on a main-thread handler, which reschedules itself before each further click; ACTION_UP or
 * ACTION_CANCEL removes it. pressedView carries the view from the touch to the runnable.
 */
package app.model;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * A press clicks once at once, again after initialDelay and then every interval until release.
 * The guide view shows while the button is held.
 */
public class RepeatTouchListener implements View.OnTouchListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initialDelay;
    private final int interval;
    private final View guideView;
    private final View.OnClickListener clickListener;
    private View pressedView;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            // Rescheduling first keeps the chain going, and only removeCallbacks stops it. With
            // initialDelay 400 and interval 100, clicks land near 0, 400, 500 and 600 ms while
            // held.
            handler.postDelayed(this, interval);
            clickListener.onClick(pressedView);
        }
    };

    public RepeatTouchListener(int initialDelay, int interval, View guideView, View.OnClickListener clickListener) {
        this.initialDelay = initialDelay;
        this.interval = interval;
        this.guideView = guideView;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedView = view;
                // Clears any earlier chain so a new press never runs two at once.
                handler.removeCallbacks(repeater);
                handler.postDelayed(repeater, initialDelay);
                view.setPressed(true);
                if (guideView != null) {
                    guideView.setVisibility(View.VISIBLE);
                }
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeater);
                view.setPressed(false);
                if (guideView != null) {
                    guideView.setVisibility(View.GONE);
                }
                pressedView = null;
                return true;
        }
        // Moves and other actions return false and stay unconsumed.
        return false;
    }
}
