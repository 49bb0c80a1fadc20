/*
 * Checks that the font page built by CategoryPagerAdapter lists 90 bundled fonts and renders each
 * label in a typeface other than the default.
 */
package app.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.resources.Ids;

/**
 * Native graphics mode makes Robolectric build real typefaces, so comparing against
 * Typeface.DEFAULT means something.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontListFragmentTest {

    @Test
    public void theFontPageShowsEveryBundledFontInItsOwnTypeface() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        pager.setAdapter(new CategoryPagerAdapter(activity, activity.getFragmentManager()));
        // Idles the main looper so the pager's first page and its grid are created.
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = activity.findViewById(Ids.gridView);
        assertEquals(90, grid.getAdapter().getCount());
        // Each cell is inflated fresh with no view to reuse, so every position's own binding is
        // checked.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView label = grid.getAdapter().getView(i, null, grid).findViewById(Ids.itemText);
            assertNotEquals(Typeface.DEFAULT, label.getTypeface());
        }
    }
}
