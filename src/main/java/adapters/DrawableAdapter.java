/*
 * Shows a grid of app drawables named by string, resolving each name to a resource id at bind time
 * and loading it through Glide into a recycled image cell. The loading options are a fixed 150x150
 * center-cropped request with the default image as both placeholder and error.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.resources.DrawableIds;
import app.resources.Ids;
import app.resources.Layouts;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;

public class DrawableAdapter extends BaseAdapter
{
    /**
     * Drawable resource names without a type prefix, looked up in this app's own package.
     */
    private final String[] drawableNames;
    private Context context;


    public DrawableAdapter(Context context, String[] drawableNames)
    {
        super();
        this.context = context;
        this.drawableNames = drawableNames;
    }

    @Override
    public int getCount()
    {
        return drawableNames.length;
    }

    @Override
    public Object getItem(int index)
    {
        return null;
    }

    @Override
    public long getItemId(int index)
    {
        return 0;
    }

    public class DrawableViewHolder
    {
        ImageView image;
    }


    @Override
    public View getView(int index, View convertView, ViewGroup parent)
    {
        DrawableViewHolder holder = null;
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(Layouts.imageGridItem, parent, false);

            holder = new DrawableViewHolder();
            holder.image = (ImageView) convertView.findViewById(Ids.itemImage);

            convertView.setTag(holder);
        }
        else
        {
            holder = (DrawableViewHolder) convertView.getTag();
        }


        // getIdentifier returns 0 when no drawable has this name, so an unknown entry reaches
        // Glide as id 0; the lookup is repeated on each bind.
        int resId = context.getResources().getIdentifier(drawableNames[index], "drawable", context.getPackageName());

        // The memory cache is skipped and the source data is cached on disk, so each bind is a
        // fresh load. The override keeps each decode at 150x150 pixels regardless of the cell's
        // size.
        Glide.with(context)
            .load(resId)
            .thumbnail(0.6f)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .skipMemoryCache(true)
            .dontAnimate()
            .override(150, 150)
            .centerCrop()
            .placeholder(DrawableIds.defaultImage)
            .error(DrawableIds.defaultImage)
            .into(holder.image);

        return convertView;
    }
}
