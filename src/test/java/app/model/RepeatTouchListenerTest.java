/*
 * Checks RepeatTouchListener on a button. A press acts at once, then repeats after an initial
 * delay at a fixed interval while a guides view is shown. A release stops the repeats and hides
 * the guides again.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class RepeatTouchListenerTest {

    @Test
    public void aHeldNudgeButtonRepeatsUntilReleasedAndShowsTheGuidesMeanwhile() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageButton button = new ImageButton(activity);
        View guides = new View(activity);
        guides.setVisibility(View.GONE);
        final int[] moves = {0};
        button.setOnTouchListener(new RepeatTouchListener(200, 25, guides, v -> moves[0]++));

        long now = SystemClock.uptimeMillis();
        // The press itself gives the first move and shows the guides, before any time passes on
        // the looper.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(1, moves[0]);
        assertEquals(View.VISIBLE, guides.getVisibility());
        // Worked count: one move on press, then more at 200, 225, 250 and 275 ms, so 275 ms of
        // looper time gives five.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200 + 3 * 25));
        assertEquals(5, moves[0]);

        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        // Idling well past the interval after release proves no repeat is still posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(5, moves[0]);
        assertEquals(View.GONE, guides.getVisibility());
    }
}
