/*
 * Lists font asset paths and renders each row's label in its own typeface. Recycled rows keep
 * their label in a holder stored in the view tag. Only the typeface is set on each bind, so the
 * label's text comes from the row layout.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.resources.Ids;
import app.resources.Layouts;

import java.util.ArrayList;

public class FontListAdapter extends BaseAdapter
{
    /**
     * Expected to hold String asset paths, because getView casts each element.
     */
    private final ArrayList fonts;
    private Context context;


    public FontListAdapter(Context context, ArrayList fonts)
    {
        super();
        this.context = context;
        this.fonts = fonts;
    }

    @Override
    public int getCount()
    {
        return fonts.size();
    }

    @Override
    public Object getItem(int index)
    {
        // Returns null, so callers can't read a font path through the adapter.
        return null;
    }

    @Override
    public long getItemId(int index)
    {
        return 0;
    }

    public class FontViewHolder
    {
        TextView label;

    }


    @Override
    public View getView(int index, View convertView, ViewGroup parent)
    {
        FontViewHolder holder = null;
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(Layouts.fontListItem, null);

            holder = new FontViewHolder();

            holder.label = (TextView) convertView.findViewById(Ids.itemText);

            convertView.setTag(holder);
        }
        else
        {
            holder = (FontViewHolder) convertView.getTag();
        }

        String fontName = (String) fonts.get(index);

        // Loads the font from assets on every bind, even when a recycled row is rebound to the
        // same position; a missing asset throws here.
        Typeface font = Typeface.createFromAsset(context.getAssets(), fontName);

        holder.label.setTypeface(font);

        return convertView;
    }
}
