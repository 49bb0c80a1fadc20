/*
 * Feeds the main screen's three template tabs. Each position gets a new TemplateFragment whose
 * "categoryName" argument comes from the categories array, and getTabView builds the tab's icon
 * from the icons array at the same index. The two arrays are read by the same position, so they
 * must stay the same length and order.
 */
package com.torrolin.storymaker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.filter.TemplateFragment;

/**
 * The template tabs of the main screen: one grid per frame count, portrait, landscape and square.
 */
public class TemplatePagerAdapter extends FragmentPagerAdapter {
    /**
     * getCount uses this array, so icons needs an entry for every category or getTabView throws
     * ArrayIndexOutOfBoundsException.
     */
    private final String[] categories = {"oneFrame", "twoFrame", "threeFrame"};
    private final int[] icons = {R.mipmap.portrait_s, R.mipmap.landscape_un_s, R.mipmap.square_un_s};
    private Context context;

    public TemplatePagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return categories.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on every call; the pager decides when getItem is called again.
        Bundle bundle = new Bundle();
        bundle.putString("categoryName", categories[position]);
        TemplateFragment fragment = new TemplateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The tab's icon; the first tab starts selected.
     */
    public View getTabView(int position) {
        // A null parent means the root layout parameters of tab_item are applied only once the
        // caller adds the view to a tab.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_item, null);
        ((ImageView) view.findViewById(R.id.tab_icon)).setImageResource(icons[position]);
        return view;
    }
}
