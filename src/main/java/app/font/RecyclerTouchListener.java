/*
 * Turns taps on a RecyclerView's rows into ItemClickCallback calls. The RecyclerView passes every
 * touch through onInterceptTouchEvent, which feeds it to a GestureDetector. When the detector
 * reports a single tap over a child, the listener looks up that child's adapter position and calls
 * back. Touches are never consumed, so scrolling and the rows' own handling go on as usual.
 */
package app.font;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a tap on a RecyclerView row with the row's view and adapter position.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickCallback {
        void onItemClick(View view, int position);
    }

    private final GestureDetector gestureDetector;
    private final ItemClickCallback callback;

    public RecyclerTouchListener(Context context, ItemClickCallback callback) {
        this.callback = callback;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent report a finished single tap as
                // handled, so only a completed tap triggers the callback below.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (child != null && callback != null && gestureDetector.onTouchEvent(event)) {
            int position = recyclerView.getChildAdapterPosition(child);
            // A row that is being removed, or is not yet bound, has NO_POSITION and is skipped
            // rather than reported.
            if (position != RecyclerView.NO_POSITION) {
                callback.onItemClick(child, position);
            }
        }
        // False leaves the event with the RecyclerView, so this listener's onTouchEvent is never
        // called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
    }
}
