package adapters;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds a gap after every item except the last. In HORIZONTAL mode the gap goes on the right edge,
 * otherwise on the bottom.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int defaultIndex = -1;
    private int spacing;
    private int orientation;





    /**
     * spacePx is in pixels. mode is RecyclerView.VERTICAL or RecyclerView.HORIZONTAL.
     */
    public SpacingDecoration(int spacePx, int mode) {

        if (mode != RecyclerView.VERTICAL && mode != RecyclerView.HORIZONTAL) {
            new RuntimeException("mode have to  TYPE_VERTICAL or TYPE_VERTICAL");
        } else {
            spacing = spacePx;
            orientation = mode;

        }

    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {

        // no spacing after the last item
        int position = parent.getChildAdapterPosition(view);
        // A view being removed reports NO_POSITION (-1), so it still gets the gap unless the
        // adapter is empty.
        int count = parent.getAdapter().getItemCount();
        if (position != count - 1) {

            if (orientation == RecyclerView.HORIZONTAL) {
                outRect.right = spacing;
            } else {
                outRect.bottom = spacing;
            }
        }



    }

}
