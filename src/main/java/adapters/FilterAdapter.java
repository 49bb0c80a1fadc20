/*
 * Lists image filters by name. Each row shows a 100x100 copy of the current picture with that
 * filter applied, and row 0 shows a fixed no-filter icon. The constructor scales the picture once,
 * using CreatePictureActivity.currentBitmap or, when that is null, defaultBitmap. loadFilterThumb
 * then runs each named filter over that shared thumbnail with the single GPUImage instance,
 * encodes the result as PNG, and hands the bytes to Glide. Selection works through
 * selectedPosition: taps and selectByName set it and notify rows to redraw their check marks.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.DrawableIds;
import app.resources.Ids;
import app.resources.Layouts;

import com.torrolin.storymaker.CreatePictureActivity;
import com.torrolin.storymaker.FilterFactory;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.ByteArrayOutputStream;

public class FilterAdapter extends RecyclerView.Adapter {
    /**
     * -1 means no filter row is selected.
     */
    int selectedPosition = -1;
    GPUImage gpuImage;
    Bitmap sourceThumb;
    String[] filterNames;
    Context context;

    public FilterAdapter(Activity activity, String[] names) {
        this.context = activity;
        this.gpuImage = new GPUImage(activity);
        this.filterNames = names;
        // The thumbnail is forced to 100x100 whatever the source aspect ratio. It is built once,
        // so later changes to the picture do not show until a new adapter is made.
        if (CreatePictureActivity.currentBitmap != null)
            this.sourceThumb = Bitmap.createScaledBitmap(CreatePictureActivity.currentBitmap, 100, 100, false);
        else
            this.sourceThumb = Bitmap.createScaledBitmap(CreatePictureActivity.defaultBitmap, 100, 100, false);

    }


    public static class FilterHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        ImageView checkView;
        LinearLayout container;

        public FilterHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(Ids.thumbImage);
            checkView = (ImageView) itemView.findViewById(Ids.selectedMark);
            container = (LinearLayout) itemView.findViewById(Ids.itemContainer);

        }


    }

    /**
     * filterNames[position] must be the exact name of a FilterFactory.FilterType constant.
     * Otherwise valueOf throws IllegalArgumentException, the catch logs it, and the row stays
     * blank.
     */
    void loadFilterThumb(int position, ImageView imageView) {
        try {
            // The single GPUImage is reused, so each call replaces the previous filter. The filter
            // runs on the calling thread during binding.
            gpuImage.setFilter(FilterFactory.createFilter(context, FilterFactory.FilterType.valueOf(filterNames[position])));
            Bitmap bmpout = gpuImage.getBitmapWithFilterApplied(sourceThumb);
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            bmpout.compress(Bitmap.CompressFormat.PNG, 100, bs);
            // Both Glide caches are turned off, so every bind loads the freshly encoded bytes.
            com.bumptech.glide.Glide.with(context)
                    .load(bs.toByteArray())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .dontAnimate()
                    .centerCrop()
                    .placeholder(DrawableIds.placeholder)
                    .error(DrawableIds.placeholder).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindItem(FilterHolder holder, final int position) {
        // Row 0 is the no-filter entry. It never shows a check mark, even when selectedPosition is
        // 0.
        if (position != 0) {
            // Clears the recycled image before the new filtered thumbnail is loaded.
            holder.thumbView.setImageResource(0);
            loadFilterThumb(position, holder.thumbView);


            if (selectedPosition == position) {
                holder.checkView.setVisibility(View.VISIBLE);

            } else {
                holder.checkView.setVisibility(View.INVISIBLE);

            }
        } else {

            // Clears any bitmap and shows the no-filter icon instead.
            holder.thumbView.setImageBitmap(null);
            holder.thumbView.setImageResource(DrawableIds.noFilter);
            holder.checkView.setVisibility(View.INVISIBLE);

        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The old row rebinds first to hide its mark, then the newly tapped one.
                notifyItemChanged(selectedPosition);
                selectedPosition = position;
                notifyItemChanged(selectedPosition);

            }
        });


    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(Layouts.filterItem, parent, false);
        final FilterHolder holder = new FilterHolder(view);
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return holder;
    }

    /**
     * The exact string match returns the first matching index, or -1. A match on index 0 selects
     * the no-filter row, which shows no mark.
     */
    public int selectByName(String name) {
        int index = -1;
        for (int i = 0; i < filterNames.length; i++) {
            if (filterNames[i].equals(name)) {
                index = i;
                break;
            }
        }
        selectedPosition = index;
        notifyDataSetChanged();
        return index;
    }


    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder only returns to its own position.
        return position;
    }

    @Override
    public int getItemCount() {
        return filterNames.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((FilterHolder) holder, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
