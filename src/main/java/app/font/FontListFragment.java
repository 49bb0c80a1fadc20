/*
 * Shows a grid of font file names handed to FontListAdapter with the activity as context.
 * onCreateView clears and refills the list on each call, so the order of the adds here is the
 * order the adapter receives, 90 names in all.
 */
package app.font;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import adapters.FontListAdapter;
import app.resources.Ids;
import app.resources.Layouts;

import java.util.ArrayList;

public class FontListFragment extends Fragment {

    GridView gridView;
    /**
     * Raw, untyped list that lives as long as the fragment, not the view.
     */
    ArrayList fontFiles = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(Layouts.fontListFragment, container, false);
        fontFiles.clear();

        // Thirty-nine entries, ffontt1 to ffontt39 in numeric order, come first.
        fontFiles.add("ffontt1.ttf");
        fontFiles.add("ffontt2.ttf");
        fontFiles.add("ffontt3.ttf");
        fontFiles.add("ffontt4.ttf");
        fontFiles.add("ffontt5.ttf");
        fontFiles.add("ffontt6.ttf");
        fontFiles.add("ffontt7.ttf");
        fontFiles.add("ffontt8.ttf");
        fontFiles.add("ffontt9.ttf");
        fontFiles.add("ffontt10.ttf");
        fontFiles.add("ffontt11.ttf");
        fontFiles.add("ffontt12.ttf");
        fontFiles.add("ffontt13.ttf");
        fontFiles.add("ffontt14.ttf");
        fontFiles.add("ffontt15.ttf");
        fontFiles.add("ffontt16.ttf");
        fontFiles.add("ffontt17.ttf");
        fontFiles.add("ffontt18.ttf");
        fontFiles.add("ffontt19.ttf");
        fontFiles.add("ffontt20.ttf");
        fontFiles.add("ffontt21.ttf");
        fontFiles.add("ffontt22.ttf");
        fontFiles.add("ffontt23.ttf");
        fontFiles.add("ffontt24.ttf");
        fontFiles.add("ffontt25.ttf");
        fontFiles.add("ffontt26.ttf");
        fontFiles.add("ffontt27.ttf");
        fontFiles.add("ffontt28.ttf");
        fontFiles.add("ffontt29.ttf");
        fontFiles.add("ffontt30.ttf");
        fontFiles.add("ffontt31.ttf");
        fontFiles.add("ffontt32.ttf");
        fontFiles.add("ffontt33.ttf");
        fontFiles.add("ffontt34.ttf");
        fontFiles.add("ffontt35.ttf");
        fontFiles.add("ffontt36.ttf");
        fontFiles.add("ffontt37.ttf");
        fontFiles.add("ffontt38.ttf");
        fontFiles.add("ffontt39.ttf");

        // Then ffont3 and ffont8, the latter the only .otf file in the list.
        fontFiles.add("ffont3.ttf");
        fontFiles.add("ffont8.otf");

        // Ten more in this order: ffont16, 18, 20, 22, 34, 37, 38, 41, 46 and 50.
        fontFiles.add("ffont16.ttf");
        fontFiles.add("ffont18.ttf");
        fontFiles.add("ffont20.ttf");
        fontFiles.add("ffont22.ttf");
        fontFiles.add("ffont34.ttf");
        fontFiles.add("ffont37.ttf");
        fontFiles.add("ffont38.ttf");
        fontFiles.add("ffont41.ttf");
        fontFiles.add("ffont46.ttf");
        fontFiles.add("ffont50.ttf");
        // The other 39 ffont numbers follow in ascending order, so each of ffont1 to ffont51
        // appears exactly once: 12 placed above plus these 39.
        fontFiles.add("ffont1.ttf");
        fontFiles.add("ffont2.ttf");
        fontFiles.add("ffont4.ttf");
        fontFiles.add("ffont5.ttf");
        fontFiles.add("ffont6.ttf");
        fontFiles.add("ffont7.ttf");
        fontFiles.add("ffont9.ttf");
        fontFiles.add("ffont10.ttf");
        fontFiles.add("ffont11.ttf");
        fontFiles.add("ffont12.ttf");
        fontFiles.add("ffont13.ttf");
        fontFiles.add("ffont14.ttf");
        fontFiles.add("ffont15.ttf");
        fontFiles.add("ffont17.ttf");
        fontFiles.add("ffont19.ttf");
        fontFiles.add("ffont21.ttf");
        fontFiles.add("ffont23.ttf");
        fontFiles.add("ffont24.ttf");
        fontFiles.add("ffont25.ttf");
        fontFiles.add("ffont26.ttf");
        fontFiles.add("ffont27.ttf");
        fontFiles.add("ffont28.ttf");
        fontFiles.add("ffont29.ttf");
        fontFiles.add("ffont30.ttf");
        fontFiles.add("ffont31.ttf");
        fontFiles.add("ffont32.ttf");
        fontFiles.add("ffont33.ttf");
        fontFiles.add("ffont35.ttf");
        fontFiles.add("ffont36.ttf");
        fontFiles.add("ffont39.ttf");
        fontFiles.add("ffont40.ttf");
        fontFiles.add("ffont42.ttf");
        fontFiles.add("ffont43.ttf");
        fontFiles.add("ffont44.ttf");
        fontFiles.add("ffont45.ttf");
        fontFiles.add("ffont47.ttf");
        fontFiles.add("ffont48.ttf");
        fontFiles.add("ffont49.ttf");
        fontFiles.add("ffont51.ttf");

        // Layouts.fontListFragment must contain a view with Ids.gridView for setAdapter to work.
        gridView = root.findViewById(Ids.gridView);
        // A fresh adapter is built on every view creation, over the same list object.
        gridView.setAdapter(new FontListAdapter(getActivity(), fontFiles));

        return root;
    }

}
