/*
 * Feeds the main screen's two "My work" tabs with fragments and builds each tab's icon view.
 * Position 0 makes a UserTemplateFragment told to show the "userTemplate" category, and any other
 * position makes a GalleryFragment. The icon array's length decides the tab count, so adding a tab
 * means adding an icon and a branch in getItem.
 */
package com.torrolin.storymaker;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.legacy.app.FragmentPagerAdapter;

import app.filter.GalleryFragment;
import app.filter.UserTemplateFragment;

/**
 * The "My work" tabs of the main screen: the saved templates, then the gallery of saved pictures.
 */
public class ImagePagerAdapter extends FragmentPagerAdapter {
    /**
     * getCount returns this array's length, so the two icons make the two tabs.
     */
    private final int[] icons = {R.mipmap.images_s, R.mipmap.stickers_un_s};
    private Context context;

    public ImagePagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 falls through to the gallery, so only the first tab needs a
        // Bundle.
        if (position == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("categoryName", "userTemplate");
            UserTemplateFragment fragment = new UserTemplateFragment();
            fragment.setArguments(bundle);
            return fragment;
        }
        return new GalleryFragment();
    }

    /**
     * The tab's icon; the first tab starts selected.
     */
    public View getTabView(int position) {
        // Inflated with a null parent, so the layout parameters of tab_item's root are not applied
        // until the caller attaches the view. A position outside the icons throws
        // ArrayIndexOutOfBoundsException.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_item, null);
        ((ImageView) view.findViewById(R.id.tab_icon)).setImageResource(icons[position]);
        return view;
    }
}
