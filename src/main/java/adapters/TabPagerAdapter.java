/*
 * Supplies a pager with one sticker-category page per entry in CATEGORIES, each a new
 * CategoryGridFragment given its category through the categoryName argument. The page count comes
 * from CATEGORIES and the titles from a string array resource, both read by the same position.
 * instantiateItem and destroyItem keep a map of the pages currently created, which getFragment
 * reads.
 */
package adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentPagerAdapter;

import app.filter.CategoryGridFragment;
import com.torrolin.storymaker.R;

/**
 * The sticker pager: one CategoryGridFragment page per category, titled from
 * R.array.sticker_category_titles.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private static final String[] CATEGORIES = {"offer", "sale", "banner", "sports", "ribbon", "birth",
            "decorat", "party", "music", "festival", "love", "college", "circle", "coffee", "cares", "nature",
            "word", "hallow", "animal", "cartoon", "shape", "white", "mask"};
    /**
     * Read by position alongside CATEGORIES, so the array needs at least as many entries, in the
     * same order, or getPageTitle throws for the later positions.
     */
    private final String[] titles;
    private final SparseArray<Fragment> pages = new SparseArray<>();

    public TabPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        titles = context.getResources().getStringArray(R.array.sticker_category_titles);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle arguments = new Bundle();
        arguments.putString("categoryName", CATEGORIES[position]);
        CategoryGridFragment fragment = new CategoryGridFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getCount() {
        return CATEGORIES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the fragment the manager already holds for this page, or one from
        // getItem; either is recorded.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        pages.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropped so getFragment returns null once the page is destroyed.
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The page shown at this position, or null when it is not created.
     */
    public Fragment getFragment(int position) {
        return pages.get(position);
    }
}
