/*
 * Mirrors the child order of a layer view into a draggable list, topmost layer first, and writes a
 * dragged order back into the view's stacking. Nothing is listed until attach has supplied the
 * layer view, and the close button works on the container and open button given there. The list is
 * filled when the view is created, when the drawer is shown, and after every drag that moves an
 * item.
 */
package app.filter;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

import adapters.DraggableImageAdapter;
import app.resources.Ids;
import app.resources.Layouts;

/**
 * The editors' layers drawer: the items of the layer view, topmost first, each with its preview
 * and lock. A long press drags an item to another place in the stack; the close button slides the
 * drawer out and shows the button that opens it again.
 */
public class LayersFragment extends Fragment {
    private FrameLayout container;
    private Button openButton;
    private RelativeLayout layers;
    private DragListView layerList;
    private DraggableImageAdapter adapter;

    /**
     * The drawer's container, the button hidden while it is open, and the layer view it lists.
     */
    public void attach(FrameLayout container, Button openButton, RelativeLayout layers) {
        this.container = container;
        this.openButton = openButton;
        this.layers = layers;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(Layouts.fragmentLayers, parent, false);
        layerList = root.findViewById(Ids.layerList);
        layerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty; updateLayers fills it at the end of onCreateView.
        adapter = new DraggableImageAdapter(getActivity(), new ArrayList<Pair<Long, View>>(), Layouts.layerItem, Ids.layerItem, true);
        layerList.setAdapter(adapter, false);
        // Items move only up and down.
        layerList.setCanDragHorizontally(false);
        layerList.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // A drop on the starting position changes nothing, so the stack is left alone.
                if (fromPosition != toPosition) {
                    updateLayers(true);
                }
            }
        });
        root.findViewById(Ids.layersClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving left by the container's right edge puts it fully off screen to the left.
                container.animate().translationX(-container.getRight()).setDuration(200)
                        .setInterpolator(new AccelerateInterpolator()).start();
                // The delay matches the 200 ms animation, so the drawer is hidden only after it
                // has slid out.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        container.setVisibility(View.GONE);
                        openButton.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        });
        updateLayers(false);
        return root;
    }

    /**
     * An opened drawer lists the layers as they are now.
     */
    public void setPanelVisible(boolean visible) {
        if (visible) {
            updateLayers(false);
        }
    }

    /**
     * Lists the layers again; with reorder, first stacks them in the list's order (the list's
     * first item on top).
     */
    public void updateLayers(boolean reorder) {
        if (adapter == null || layers == null) {
            return;
        }
        if (reorder) {
            // Walking from the last item to the first raises the first item last, so it ends on
            // top: a list A, B, C leaves the children as C, B, A, with A drawn above.
            for (int i = adapter.getItemList().size() - 1; i >= 0; i--) {
                ((Pair<Long, View>) adapter.getItemList().get(i)).second.bringToFront();
            }
            layers.invalidate();
        }
        ArrayList<Pair<Long, View>> items = new ArrayList<>();
        // Children are read from the last, the top of the stack, so the list keeps topmost first.
        for (int i = layers.getChildCount() - 1; i >= 0; i--) {
            View layer = layers.getChildAt(i);
            // The identity hash serves as the item id, so the same layer view keeps its id from
            // one refresh to the next.
            items.add(new Pair<>((long) System.identityHashCode(layer), layer));
        }
        adapter.setItemList(items);
    }
}
