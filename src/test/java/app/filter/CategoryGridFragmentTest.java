/*
 * Checks the sticker pages that TabPagerAdapter creates inside an editor-like activity: how many
 * category tabs there are, what the first is called, and which grid clicks add a sticker and which
 * go the locked path. Editor records the two PickerCallback methods into separate lists, so the
 * test can tell them apart.
 */
package app.filter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import adapters.TabPagerAdapter;
import app.resources.Ids;

@RunWith(RobolectricTestRunner.class)
public class CategoryGridFragmentTest {

    /** An editor's sticker pager, as the editors set it up. */
    public static class Editor extends Activity implements PickerCallback {
        /**
         * Filled by onItemChanged, the path taken for a sticker that is added.
         */
        final List<String> added = new ArrayList<>();
        /**
         * Filled by onItemSelected, the path taken for a sticker past the free ones.
         */
        final List<String> locked = new ArrayList<>();
        TabPagerAdapter adapter;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ViewPager pager = new ViewPager(this);
            pager.setId(View.generateViewId());
            setContentView(pager);
            adapter = new TabPagerAdapter(this, getFragmentManager());
            pager.setAdapter(adapter);
        }

        @Override
        public void onItemSelected(String item, String scheme) {
            locked.add(item + " " + scheme);
        }

        @Override
        public void onItemChanged(String item, String scheme, boolean free) {
            added.add(item + " " + scheme);
        }
    }

    @Test
    public void theFirstNineStickersOfACategoryAreAddedAndLaterOnesGoToThePremiumScreen() {
        Editor editor = Robolectric.buildActivity(Editor.class).setup().get();
        // Lets the fragments the pager creates finish attaching before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(23, editor.adapter.getCount());
        assertEquals("Offer", editor.adapter.getPageTitle(0));

        GridView grid = editor.adapter.getFragment(0).getView().findViewById(Ids.gridView);
        // The first category, Offer, holds ten stickers.
        assertEquals(10, grid.getAdapter().getCount());
        // Position 8 is the ninth sticker, offer_9.png, the last one added directly; position 9 is
        // offer_10.png, the first that goes through onItemSelected.
        grid.performItemClick(null, 8, 0);
        grid.performItemClick(null, 9, 0);

        assertEquals(List.of("stickers/offer_9.png colored"), editor.added);
        assertEquals(List.of("stickers/offer_10.png colored"), editor.locked);
    }
}
