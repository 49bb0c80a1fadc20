/*
 * Shows one sample row per font asset and highlights the row at selectedIndex. The selection
 * changes either by index or by font name, and both paths call notifyDataSetChanged so the list
 * rebinds and the highlight moves. Every getView call inflates a new row and loads the typeface
 * from assets; the holder stored in the tag is never read back.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.Ids;
import app.resources.Layouts;

public class FontChooserAdapter extends BaseAdapter
{
    /**
     * Asset paths passed to Typeface.createFromAsset, so each must name a font file under the
     * app's assets.
     */
    private final String[] fontNames;
    private Context context;

    /**
     * Row to highlight. It starts at 0, so the first font begins selected; a negative value
     * highlights no row.
     */
    int selectedIndex = 0;

    public FontChooserAdapter(Context context, String[] fontNames)
    {
        super();
        this.context = context;
        this.fontNames = fontNames;
    }

    public void setSelectedIndex(int index)
    {
        selectedIndex = index;

        notifyDataSetChanged();
    }

    public void selectFont(String fontName)
    {
        // "default" and the empty string both map to the first row; a null name throws here.
        if (fontName.equals("default") || fontName.equals(""))
        {
            selectedIndex = 0;
        }
        else
        {
            // The first exact match wins. An unknown name leaves the previous selection in place
            // but still triggers a rebind.
            for (int i = 0; i < fontNames.length; i++)
            {
                if (fontName.equals(fontNames[i]))
                {
                    selectedIndex = i;
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return fontNames.length;
    }

    @Override
    public Object getItem(int index)
    {
        return fontNames[index];
    }

    @Override
    public long getItemId(int index)
    {
        return 0;
    }

    public class FontChooserHolder
    {
        TextView label;

        RelativeLayout container;

        public FontChooserHolder(View view)
        {
            container = (RelativeLayout) view.findViewById(Ids.itemContainer);
            label = (TextView) view.findViewById(Ids.itemText);
        }

    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent)
    {
        View view = null;

        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(Layouts.fontChooserItem, null);

        FontChooserHolder holder = new FontChooserHolder(view);

        view.setTag(holder);


        Typeface font = Typeface.createFromAsset(context.getAssets(), fontNames[index]);

        holder.label.setTypeface(font);

        holder.label.setText("text");

        // Reset before the highlight check so that only the selected row carries the color.
        holder.container.setBackgroundColor(Color.TRANSPARENT);

        if (selectedIndex >= 0 && index == selectedIndex)
            holder.container.setBackgroundColor(Color.parseColor("#29434e"));


        return view;
    }
}
