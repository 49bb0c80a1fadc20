/*
 * Shows template thumbnails whose cells keep a fixed width and take their height from each
 * template's aspect ratio. A thumbnail source whose first character is "r" is treated as a
 * drawable resource name. Any other source is parsed as a Uri and loaded by Glide with a
 * tenth-size preview first. The badge is hidden on every row.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import app.resources.DrawableIds;
import app.resources.Ids;
import app.resources.Layouts;
import app.model.TemplateInfo;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ThumbnailAdapter extends ArrayAdapter
{
    /**
     * Target cell width in pixels, taken from the int passed to the constructor.
     */
    float thumbWidth;

    Context context;

    /**
     * The same list given to ArrayAdapter, kept so getView can cast its entries to TemplateInfo.
     */
    ArrayList items;

    String key;
    String keyName;

    SharedPreferences prefs;


    public ThumbnailAdapter(Context context, ArrayList items, int width, String key, SharedPreferences prefs, String keyName)
    {
        super(context, 0, items);
        this.context = context;
        this.thumbWidth = width;
        this.items = items;

        this.key = key;

        this.prefs = prefs;

        this.keyName = keyName;

    }

    public class ThumbnailViewHolder
    {
        ImageView thumb;
        ImageView badge;


        public ThumbnailViewHolder(View view)
        {
            thumb = view.findViewById(Ids.thumbnail);
            badge = view.findViewById(Ids.badge);
        }
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public View getView(int index, View view, ViewGroup parent)
    {
        ThumbnailViewHolder holder = null;

        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(Layouts.thumbnailItem, null);

            holder = new ThumbnailViewHolder(view);

            view.setTag(holder);
        }
        else
        {
            holder = (ThumbnailViewHolder) view.getTag();
        }

        float width = ((TemplateInfo) items.get(index)).getWidth();
        float height = ((TemplateInfo) items.get(index)).getHeight();

        // Float division: a 1080x1920 template gives 1.777…, and with a thumbWidth of 300 the cell
        // becomes 300 by 533 pixels. A zero width yields an infinite or NaN ratio instead of an
        // exception.
        float ratio = height / width;

        // Written straight into the existing layout params, so each recycled cell is resized for
        // its current template.
        holder.thumb.getLayoutParams().width = (int) thumbWidth;
        holder.thumb.getLayoutParams().height = (int) (thumbWidth * ratio);

        // An empty thumbnail string throws StringIndexOutOfBoundsException here.
        if (String.valueOf(((TemplateInfo) items.get(index)).getThumbUri().charAt(0)).equals("r"))
        {
            // load resource
            int resId = context.getResources().getIdentifier(((TemplateInfo) items.get(index)).getThumbUri(), "drawable", context.getPackageName());

            Glide.with(context)
                .load(resId)
                .error(DrawableIds.defaultImage)
                .into(holder.thumb);
        }
        else
        {
            // The string is parsed into a Uri and turned back into a string before loading.
            Uri imageUri = Uri.parse(((TemplateInfo) items.get(index)).getThumbUri());

            Glide.with(context)
                .load(imageUri.toString())
                .thumbnail(0.1f)
                .dontAnimate()
                .error(DrawableIds.defaultImage)
                .into(holder.thumb);
        }

        // Hidden on every bind, so no recycled row shows a badge.
        holder.badge.setVisibility(View.GONE);

        return view;
    }
}
