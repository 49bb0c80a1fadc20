/*
 * Lists the entries of a map from category name to a list, one row per key, showing the name and
 * the size of that key's list. The keys are copied into a list once, in the constructor, so row
 * order is the map's key-set order at that moment and keys added to the map later get no row. Each
 * row reuses a recycled view through a holder kept in the view's tag.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.FontUtils;
import app.resources.Ids;
import app.resources.Layouts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryAdapter extends BaseAdapter
{
    /**
     * Must map String keys to List values, since getView casts both.
     */
    HashMap groups;
    private Activity activity;

    List keys = null;


    public CategoryAdapter(Activity activity, HashMap groups)
    {
        super();

        this.activity = activity;

        this.groups = groups;

        // Snapshot taken once; getCount and getItem index into it, so a key later removed from the
        // map still has a row but no value behind it.
        keys = new ArrayList(groups.keySet());
    }

    public class CategoryViewHolder
    {
        ImageView icon;
        TextView title;
        TextView count;

    }

    @Override
    public int getCount()
    {
        return keys.size();
    }

    @Override
    public Object getItem(int index)
    {
        // Returns the List stored under the key at this position, not the key itself.
        return groups.get(keys.get(index));
    }

    @Override
    public long getItemId(int index)
    {
        return 0L;
    }


    @Override
    public View getView(int index, View view, ViewGroup parent)
    {
        CategoryViewHolder holder = null;
        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(Layouts.categoryItem, parent, false);

            holder = new CategoryViewHolder();
            holder.icon = view.findViewById(Ids.itemImage);
            holder.title = view.findViewById(Ids.itemText);
            holder.count = view.findViewById(Ids.itemCount);

            view.setTag(holder);
        }
        else
        {
            holder = (CategoryViewHolder) view.getTag();
        }

        String key = (String) keys.get(index);

        holder.title.setText(key);
        // The count shown is the number of entries in the category's list; for example, a list of
        // 7 items shows "7".
        holder.count.setText(String.valueOf(((List) groups.get(key)).size()));

        holder.title.setTypeface(FontUtils.getBodyTypeface(activity));
        holder.count.setTypeface(FontUtils.getBodyTypeface(activity));

        return view;
    }
}
