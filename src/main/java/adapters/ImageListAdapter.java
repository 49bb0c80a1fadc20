/*
 * Shows template thumbnails from a list of TemplateInfo items, with a check mark on the selected
 * item and the lock icon always hidden. bindItem loads each thumbnail through Glide, either from a
 * drawable resource or from a file, depending on the first character of its thumb path. Selection
 * is changed only from outside through setSelectedPosition, which rebinds every row. Rows get no
 * tap listener here.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.model.TemplateInfo;
import app.resources.DrawableIds;
import app.resources.Ids;
import app.resources.Layouts;

import java.io.File;
import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter {
    /**
     * -1 means nothing is selected.
     */
    int selectedPosition  =-1;
    public Context context;
    String folder;
    SharedPreferences prefs;

    /**
     * A raw List. Each element is cast to TemplateInfo when bound, so any other type throws
     * ClassCastException.
     */
    private List items;

    public ImageListAdapter(Context context, List list, String folder, SharedPreferences prefs) {
        this.context = context;
        this.items=list;
        this.folder=folder;
        this.prefs=prefs;

    }
    public static class ImageListHolder extends RecyclerView.ViewHolder {
        ImageView checkView;
        ImageView lockView;
        ImageView imageView;

        public ImageListHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(Ids.templateImage);
            checkView=(ImageView)itemView.findViewById(Ids.selectedMark);
            lockView=(ImageView)itemView.findViewById(Ids.lockIcon);
        }
    }

    public void bindItem (ImageListHolder holder, final int position) {
        // paths starting with "r" name a drawable resource, anything else is a file
        if (String.valueOf(((TemplateInfo)items.get(position)).getThumbUri().charAt(0)).equals("r")) {
            // The whole path string is used as the drawable name, and getIdentifier returns 0 if
            // no such drawable exists. An empty path already fails at charAt(0) above with
            // StringIndexOutOfBoundsException.
            int resource=context.getResources().getIdentifier(((TemplateInfo)items.get(position)).getThumbUri(), "drawable", context.getPackageName());
            Glide.with(context).load(resource).error(DrawableIds.placeholder).into(holder.imageView);

        } else {
            // Any other path is treated as a file on disk. If it cannot be loaded, Glide shows the
            // placeholder.
            File imgFile = new  File(((TemplateInfo)items.get(position)).getThumbUri());
            Glide.with(context).load(imgFile).error(DrawableIds.placeholder).into(holder.imageView);
        }
        // The lock icon is hidden on every row.
        holder.lockView.setVisibility(View.GONE);
        if (selectedPosition==position) {

            holder.checkView.setVisibility(View.VISIBLE);
        }else {
            holder.checkView.setVisibility(View.INVISIBLE);
        }

    }
    @Override
    public ImageListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(Layouts.templateItem, parent, false);
        final ImageListHolder holder=new ImageListHolder(view);
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return  holder;
    }

    /**
     * There is no range check. notifyDataSetChanged rebinds all rows so only the new position
     * shows the mark.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition=position;
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((ImageListHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so holders stay tied to one position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
