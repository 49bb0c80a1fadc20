/*
 * Shows the template items of one category in a grid and reports taps to the host activity, which
 * must implement PickerCallback. onCreateView maps the categoryName argument to an item array and
 * colour scheme from FontUtils, then builds a TemplateGridAdapter from the activity, prefs, items
 * and app. Taps past position 8 depend on the purchase flag read at tap time. The adapter is
 * rebuilt after request 1903 succeeds and when the page turns visible after a new purchase;
 * onDestroyView drops view references and clears Glide caches.
 */
package app.filter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bumptech.glide.Glide;

import app.resources.FontUtils;
import app.resources.Ids;
import app.resources.Layouts;

import com.torrolin.storymaker.StoryMakerApplication;

public class CategoryGridFragment extends Fragment {

    GridView gridView;
    Typeface typeface;
    Typeface typefaceAlt;
    TemplateGridAdapter adapter;
    int selectedIndex = 0;
    String categoryName;
    String[] items;
    String colorScheme;
    SharedPreferences prefs;
    /**
     * Last purchase state seen; setMenuVisibility rebuilds the grid only when it turns from false
     * to true.
     */
    boolean unlocked = false;
    /**
     * Stays null when the application is not a StoryMakerApplication; each call on it is guarded
     * by a null check.
     */
    private StoryMakerApplication app;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 1903 recreates the adapter from the same items, with prefs
        // and app as they now stand; other results leave the grid as is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1903:
                    Log.e("getActivity ", "- " + getActivity());
                    adapter = new TemplateGridAdapter(getActivity(), prefs, items, app);
                    gridView.setAdapter(adapter);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(Layouts.categoryGridFragment, container, false);


        if (getActivity() != null) {
            if (getActivity().getApplication() instanceof StoryMakerApplication) {
                app = (StoryMakerApplication) getActivity().getApplication();
            }
        }

        // Initial purchase state; with no app it stays false.
        if (app != null) {
            unlocked = app.hasPurchase();
        }

        // Arguments must be set with a categoryName, and the activity must implement
        // PickerCallback, else this method throws.
        categoryName = getArguments().getString("categoryName");
        listener = (PickerCallback) getActivity();
        gridView = root.findViewById(Ids.gridView);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        typeface = FontUtils.getBodyTypeface(getActivity());
        typefaceAlt = FontUtils.getBodyTypeface(getActivity());


        // Keys match exactly, so "decorat" and "hallow" must be passed as written; sports, shape
        // and white use the "white" scheme, every other key "colored". An unmatched key assigns
        // neither field.
        if (categoryName.equals("offer")) {
            items = FontUtils.offerItems;
            colorScheme = "colored";
        } else if (categoryName.equals("sale")) {
            items = FontUtils.saleItems;
            colorScheme = "colored";
        } else if (categoryName.equals("banner")) {
            items = FontUtils.bannerItems;
            colorScheme = "colored";
        } else if (categoryName.equals("sports")) {
            items = FontUtils.sportsItems;
            colorScheme = "white";
        } else if (categoryName.equals("ribbon")) {
            items = FontUtils.ribbonItems;
            colorScheme = "colored";
        } else if (categoryName.equals("birth")) {
            items = FontUtils.birthItems;
            colorScheme = "colored";
        } else if (categoryName.equals("decorat")) {
            items = FontUtils.decorationItems;
            colorScheme = "colored";
        } else if (categoryName.equals("party")) {
            items = FontUtils.partyItems;
            colorScheme = "colored";
        } else if (categoryName.equals("music")) {
            items = FontUtils.musicItems;
            colorScheme = "colored";
        } else if (categoryName.equals("festival")) {
            items = FontUtils.festivalItems;
            colorScheme = "colored";
        } else if (categoryName.equals("love")) {
            items = FontUtils.loveItems;
            colorScheme = "colored";
        } else if (categoryName.equals("college")) {
            items = FontUtils.collegeItems;
            colorScheme = "colored";
        } else if (categoryName.equals("circle")) {
            items = FontUtils.circleItems;
            colorScheme = "colored";
        } else if (categoryName.equals("coffee")) {
            items = FontUtils.coffeeItems;
            colorScheme = "colored";
        } else if (categoryName.equals("cares")) {
            items = FontUtils.caresItems;
            colorScheme = "colored";
        } else if (categoryName.equals("nature")) {
            items = FontUtils.natureItems;
            colorScheme = "colored";
        } else if (categoryName.equals("word")) {
            items = FontUtils.wordItems;
            colorScheme = "colored";
        } else if (categoryName.equals("hallow")) {
            items = FontUtils.halloweenItems;
            colorScheme = "colored";
        } else if (categoryName.equals("animal")) {
            items = FontUtils.animalItems;
            colorScheme = "colored";
        } else if (categoryName.equals("cartoon")) {
            items = FontUtils.cartoonItems;
            colorScheme = "colored";
        }  else if (categoryName.equals("shape")) {
            items = FontUtils.shapeItems;
            colorScheme = "white";
        } else if (categoryName.equals("white")) {
            items = FontUtils.whiteItems;
            colorScheme = "white";
        } else if (categoryName.equals("mask")) {
            items = FontUtils.maskItems;
            colorScheme = "colored";
        }


        // An empty array leaves the grid with no adapter.
        if (items.length > 0) {
            adapter = new TemplateGridAdapter(getActivity(), prefs, items, app);
            gridView.setAdapter(adapter);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 8 always call onItemChanged; from 9 on the purchase is re-read at
                // tap time, e.g. position 12 with no purchase calls onItemSelected instead.
                if (position > 8) {
                    boolean hasPurchase = false;
                    if (app != null) {
                        hasPurchase = app.hasPurchase();
                    }
                    if (hasPurchase) {
                        listener.onItemChanged(items[position], colorScheme, false);
                    } else {
                        listener.onItemSelected(items[position], colorScheme);
                    }
                } else {
                    listener.onItemChanged(items[position], colorScheme, false);
                }

            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // nullify views here, no more binding

        try {
            // Glide's disk cache must be cleared off the main thread, so it runs on a new thread
            // while clearMemory below runs here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(getActivity()).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            Glide.get(getActivity()).clearMemory();
            // Dropping these references keeps them from outliving the destroyed view; listener is
            // set again in onCreateView.
            gridView = null;
            adapter = null;
            listener = null;

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the block above caught an exception or OutOfMemoryError, since both
        // handlers fall through to it.
        FontUtils.release();
    }

    /**
     * Host activity cast in onCreateView; item clicks use it, so it is set only between
     * onCreateView and onDestroyView.
     */
    PickerCallback listener;

    @Override
    public void setMenuVisibility(boolean visible) {
        try {
            // Only a visible page that was still locked re-checks the purchase; a new purchase
            // rebuilds the adapter and calls refresh on it.
            if (visible) {
                if (!unlocked) {
                    if (app != null) {
                        unlocked = app.hasPurchase();
                    }
                    if (unlocked) {
                        adapter = new TemplateGridAdapter(getActivity(), prefs, items, app);
                        gridView.setAdapter(adapter);
                        adapter.refresh();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.setMenuVisibility(visible);
    }
}
