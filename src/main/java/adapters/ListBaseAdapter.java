/*
 * Base for RecyclerView adapters backed by a plain list, leaving holder creation and binding to
 * subclasses through bindItem. A null list acts as empty: the count is 0 and getItem returns null.
 */
package adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ListBaseAdapter extends RecyclerView.Adapter
{
    private Context context;

    protected List items;


    public ListBaseAdapter(Context context)
    {
        this.context = context;
    }


    public void setItems(ArrayList items)
    {
        // Keeps the caller's list itself, so later changes to it appear only after another notify
        // call.
        this.items = items;

        notifyDataSetChanged();
    }

    public Object getItem(int position)
    {
        if (items == null)
            return null;
        else
            return items.get(position);
    }

    @Override
    public int getItemCount()
    {
        if (items == null)
            return 0;
        else
            return items.size();
    }

    public abstract void bindItem(RecyclerView.ViewHolder viewHolder, int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Every bind goes through the subclass's bindItem with the untyped holder.
        bindItem(holder, position);
    }

    public Context getContext()
    {
        return context;
    }
}
