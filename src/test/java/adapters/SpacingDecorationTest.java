/*
 * Checks SpacingDecoration and two strip adapters on a real RecyclerView under Robolectric. The
 * decoration must leave a gap only between neighbouring items along the strip's axis, and swapping
 * adapters must not change the RecyclerView's id.
 */
package adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.FontUtils;

@RunWith(RobolectricTestRunner.class)
public class SpacingDecorationTest {

    @Test
    public void aHorizontalStripGetsItsGapsBetweenItemsSideBySide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView strip = new RecyclerView(activity);
        LinearLayoutManager layout = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        strip.setLayoutManager(layout);
        strip.addItemDecoration(new SpacingDecoration(12, RecyclerView.HORIZONTAL));
        strip.setAdapter(new ColorAdapter2(activity, new String[]{"#FF0000", "#00FF00", "#0000FF"}));
        activity.setContentView(strip);
        // Runs the pending layout pass so the three children exist and carry their offsets.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, strip.getChildCount());
        // The first item gets the full 12 px after it and nothing below, since the strip is
        // horizontal.
        assertEquals(12, layout.getRightDecorationWidth(strip.getChildAt(0)));
        assertEquals(0, layout.getBottomDecorationHeight(strip.getChildAt(0)));
        // The last item gets no trailing gap, so spacing appears only between items.
        assertEquals(0, layout.getRightDecorationWidth(strip.getChildAt(2)));
        // Traced: child 1 starts exactly 12 px after child 0 ends.
        assertEquals(strip.getChildAt(0).getRight() + 12, strip.getChildAt(1).getLeft());
    }

    @Test
    public void aListKeepsItsOwnIdWhileItsItemsAreShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView strip = new RecyclerView(activity);
        // The id is set before any adapter, so the later checks show whether binding items changes
        // it.
        strip.setId(android.R.id.list);
        strip.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        activity.setContentView(strip);
        strip.setAdapter(new ColorAdapter2(activity, new String[]{"#FF0000", "#00FF00"}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.R.id.list, strip.getId());
        // A second adapter type replaces the first, and the id must still survive.
        strip.setAdapter(new ThumbnailAdapter2(activity, FontUtils.textures, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.R.id.list, strip.getId());
    }
}
