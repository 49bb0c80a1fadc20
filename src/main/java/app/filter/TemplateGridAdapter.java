/*
 * Fills a grid with square thumbnails, one per entry in the path array, loading each through Glide
 * after passing the path through a native decrypt call. Cells are inflated once and then reused
 * through a holder stored in the view tag. A badge appears only on cells from the tenth onward,
 * and only while the application object is still reachable and reports no purchase. Items carry no
 * data objects or ids, so the grid is driven by position alone.
 */
package app.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.resources.DrawableIds;
import app.resources.Ids;
import app.resources.Layouts;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.torrolin.storymaker.JniUtils;
import com.torrolin.storymaker.StoryMakerApplication;
import com.torrolin.storymaker.utility.CustomSquareFrameLayout;
import com.torrolin.storymaker.utility.CustomSquareImageView;

import java.lang.ref.WeakReference;

public class TemplateGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * Weak so the adapter does not keep the application object alive; left null when none is
     * given, which hides every badge.
     */
    private WeakReference applicationRef;
    LayoutInflater inflater;
    String[] paths;
    SharedPreferences preferences;
    public TemplateGridAdapter(Context context,SharedPreferences preferences,String[] paths, StoryMakerApplication application) {
        this.context = context;
        this.paths = paths;
        this.preferences=preferences;
        inflater = LayoutInflater.from(context);
        if (application != null) {
            applicationRef = new WeakReference(application);
        }
    }

    @Override
    public int getCount() {
        // The count follows the array length, so the path array must be non-null.
        return paths.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    void loadThumbnail(String encImgPath, ImageView v) {

        // thumbnail(0.1F) first shows a copy at a tenth of full size while the full image loads,
        // and centerCrop fills the square cell.
        RequestBuilder builder =
                Glide.with(context)
                        .load(JniUtils.decryptResourceJNI(context, encImgPath))
                        .thumbnail(0.1F)
                        .dontAnimate()
                        .centerCrop();

        // The same placeholder drawable covers both loading and failure, so a path that fails to
        // load still shows the placeholder.
        RequestBuilder finalBuilder = (RequestBuilder) ((RequestBuilder) builder.placeholder(DrawableIds.placeholder)).error(DrawableIds.placeholder);
        finalBuilder.into(v);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TemplateGridViewHolder viewHolder;
        // A null convertView means there is no recycled cell; the holder built here spares later
        // findViewById calls.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(Layouts.E, null);
            // well set up the ViewHolder
            viewHolder = new TemplateGridViewHolder();
            viewHolder.frameLayout = (CustomSquareFrameLayout) convertView.findViewById(Ids.r5);
            viewHolder.imageView = (CustomSquareImageView) convertView.findViewById(Ids.n6);
            viewHolder.badgeView = (ImageView) convertView.findViewById(Ids.E2);
            // store the holder with the view.
            convertView.setTag(viewHolder);
        } else {
            // just use the viewHolder
            viewHolder = (TemplateGridViewHolder) convertView.getTag();
        }
        String path = paths[position];
        loadThumbnail(path,viewHolder.imageView);
        // Positions 0 through 8, the first nine cells, never get a badge; position 9 is the first
        // that can.
        if (position > 8) {
            // Every branch sets the badge visibility, so a reused cell never keeps the badge state
            // of its previous position.
            if (applicationRef != null && applicationRef.get()!=null){
                boolean hasPurchase = ((StoryMakerApplication) applicationRef.get()).hasPurchase();
                if (!hasPurchase)
                {
                    viewHolder.badgeView.setVisibility(View.VISIBLE);

                } else {
                    viewHolder.badgeView.setVisibility(View.GONE);
                }
            }else {
                viewHolder.badgeView.setVisibility(View.GONE);
            }
        }else {
            viewHolder.badgeView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Rebinding runs getView again, so each badge is re-evaluated against the current purchase
     * state.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Cached child views of one cell, kept in that cell's tag.
     */
    public class TemplateGridViewHolder {
        CustomSquareImageView imageView;
        CustomSquareFrameLayout frameLayout;
        ImageView badgeView;
    }
}
