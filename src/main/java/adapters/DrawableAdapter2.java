/*
 * Shows thumbnails of drawables named in a string array, with a check mark on the selected one.
 * bindItem turns each name into a resource id at bind time and loads it through Glide. Taps and
 * setSelectedPosition both write selectedPosition and then notify the adapter so rows rebind with
 * the right mark.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.resources.DrawableIds;
import app.resources.Ids;
import app.resources.Layouts;

public class DrawableAdapter2 extends RecyclerView.Adapter {
    /**
     * The start value of 500 marks no row unless there are more than 500 names.
     */
    int selectedPosition = 500;
    String[] drawableNames;
    Context context;

    public DrawableAdapter2(Context context, String[] drawableNames) {
        this.context = context;
        this.drawableNames = drawableNames;
    }

    /**
     * View Holder
     */
    public static class DrawableHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView checkView;
        LinearLayout container;


        public DrawableHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(Ids.thumbImage);
            checkView = (ImageView) itemView.findViewById(Ids.selectedMark);
            container = (LinearLayout) itemView.findViewById(Ids.itemContainer);

        }


    }

    public void bindItem(DrawableHolder holder, final int position) {
        // getIdentifier returns 0 for a name with no matching drawable in this package.
        int imageResource = context.getResources().getIdentifier(drawableNames[position], "drawable", context.getPackageName());

        // Glide first shows a tenth-size thumbnail request, and shows the placeholder both while
        // loading and on error.
        Glide.with(context).load(imageResource).thumbnail(0.10f).dontAnimate().centerCrop().placeholder(DrawableIds.placeholder).error(DrawableIds.placeholder).into(holder.imageView);

        if (selectedPosition == position) {
            holder.checkView.setVisibility(View.VISIBLE);

        } else {
            holder.checkView.setVisibility(View.INVISIBLE);

        }


        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The old row rebinds first to drop its mark, then the new one to show it.
                notifyItemChanged(selectedPosition);
                selectedPosition = position;
                notifyItemChanged(selectedPosition);

            }
        });


    }

    @Override
    public DrawableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(Layouts.drawableItem, parent, false);
        final DrawableHolder holder = new DrawableHolder(view);
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return holder;
    }


    /**
     * The position is not range-checked. notifyDataSetChanged rebinds every row, so the mark moves
     * even when the previous position is unknown.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }



    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are not shared between positions.
        return position;
    }

    @Override
    public int getItemCount() {
        return drawableNames.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((DrawableHolder) holder, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
