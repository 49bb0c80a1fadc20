/*
 * Shows a grid of color swatches from an array of color strings, with each cell an image view
 * whose background is set to the parsed color. Recycled cells keep their holder in the view tag.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.resources.Ids;
import app.resources.Layouts;

public class ColorAdapter extends BaseAdapter
{
    /**
     * Each entry must be in a format Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB";
     * anything else throws IllegalArgumentException when the item is read or drawn.
     */
    private final String[] colors;
    private Context context;


    public ColorAdapter(Context context, String[] colors)
    {
        super();
        this.context = context;
        this.colors = colors;
    }

    @Override
    public int getCount()
    {
        return colors.length;
    }

    @Override
    public Object getItem(int index)
    {
        // Returns the parsed ARGB color as a boxed int rather than the original string.
        return Color.parseColor(colors[index]);
    }

    @Override
    public long getItemId(int index)
    {
        return 0;
    }

    public class ColorViewHolder
    {
        ImageView swatch;
    }


    @Override
    public View getView(int index, View convertView, ViewGroup parent)
    {
        ColorViewHolder holder = null;
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(Layouts.imageGridItem, parent, false);

            holder = new ColorViewHolder();
            holder.swatch = (ImageView) convertView.findViewById(Ids.itemImage);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ColorViewHolder) convertView.getTag();
        }

        // The color string is parsed again on every bind; nothing is cached between calls.
        holder.swatch.setBackgroundColor(Color.parseColor(colors[index]));

        return convertView;
    }
}
