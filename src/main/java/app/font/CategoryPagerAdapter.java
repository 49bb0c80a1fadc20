/*
 * Pager adapter whose only page, at position 0, is a new FontListFragment; any other position
 * returns null.
 */
package app.font;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import androidx.legacy.app.FragmentPagerAdapter;

public class CategoryPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    /**
     * Public and static, so changing it affects every instance; positions past 0 still return
     * null.
     */
    public static int pageCount = 1;
    static CategoryListener listener;

    public CategoryPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;

    }

    public void setListener(CategoryListener listener) {
        // The field is static, so this replaces the listener for all instances.
        this.listener = listener;
    }


    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FontListFragment();

            default:
                return null;
        }
    }
}
