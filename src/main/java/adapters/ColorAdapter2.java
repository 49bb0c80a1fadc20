/*
 * Shows a row of color swatches, one per entry of a string array, with a check mark on the
 * selected row. bindItem paints each swatch by parsing its string with Color.parseColor. It also
 * installs a tap listener that moves the selection. selectByName sets the selection by exact
 * string match. The selection lives only in selectedPosition, which binding reads and both
 * selection paths write, and every change is followed by notify calls so that rebinding redraws
 * the marks.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.Ids;
import app.resources.Layouts;

public class ColorAdapter2 extends RecyclerView.Adapter {
    /**
     * The start value of 500 marks no row unless the array has more than 500 entries. selectByName
     * uses -1 instead when nothing matches.
     */
    int selectedPosition = 500;
    String[] colors;
    Context context;

    public ColorAdapter2(Context context, String[] colors) {
        this.context=context;
        this.colors=colors;
    }


    public static class ColorHolder extends RecyclerView.ViewHolder {
        ImageView colorView;
        ImageView checkView;
        LinearLayout container;

        public ColorHolder(View itemView) {
            super(itemView);
            colorView=(ImageView)itemView.findViewById(Ids.thumbImage);
            checkView=(ImageView) itemView.findViewById(Ids.selectedMark);
            container=(LinearLayout) itemView.findViewById(Ids.itemContainer);

        }


    }
    public void bindItem (ColorHolder holder, final int position) {

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
        // nothing here catches it.
        holder.colorView.setBackgroundColor(Color.parseColor(colors[position]));
        if (selectedPosition==position) {
            holder.checkView.setVisibility(View.VISIBLE);

        } else {
            holder.checkView.setVisibility(View.INVISIBLE);

        }


        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The old row is notified before the field changes, so it rebinds without its
                // mark, and then the new row rebinds with it. The position used is the one
                // captured at bind time.
                notifyItemChanged(selectedPosition);
                selectedPosition=position;
                notifyItemChanged(selectedPosition);

            }
        });



    }
    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(Layouts.thumbItem, parent, false);
        final ColorHolder holder=new ColorHolder(view);
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return  holder;
    }

    public int selectByName(String name) {
        int index=-1;
        for(int i=0; i<colors.length; i++) {
            if (colors[i].equals(name)) {
                index=i;
                break;
            }
        }
        // With no match, -1 selects nothing, and notifyDataSetChanged rebinds every row so the old
        // mark disappears.
        selectedPosition=index;
        notifyDataSetChanged();
        return index;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((ColorHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a recycled holder only comes back for the same
        // position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply the positions.
        return position;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }


}
