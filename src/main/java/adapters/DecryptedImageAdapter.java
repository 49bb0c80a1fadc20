/*
 * Fills a grid with images whose source is the result of passing each stored name to
 * JniUtils.decryptResourceJNI, loaded by Glide into recycled image cells. getView only resolves
 * the holder and hands the name and the image view to loadImage, which owns all loading options.
 * getItem gives no data back, so callers work from the position alone.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.resources.Ids;
import app.resources.Layouts;
import app.resources.DrawableIds;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;
import com.torrolin.storymaker.JniUtils;

public class DecryptedImageAdapter extends BaseAdapter
{
    /**
     * Passed unchanged to JniUtils.decryptResourceJNI; the adapter never reads or alters them
     * itself.
     */
    private final String[] encryptedNames;
    private Context context;


    public DecryptedImageAdapter(Context context, String[] encryptedNames)
    {
        super();
        this.context = context;
        this.encryptedNames = encryptedNames;
    }

    @Override
    public int getCount()
    {
        return encryptedNames.length;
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

    public class ImageViewHolder
    {
        ImageView image;
    }

    /**
     * Requests 150x150 pixels whatever the view's size. The same default drawable is passed to
     * both placeholder and error.
     */
    void loadImage(String encryptedName, ImageView imageView)
    {
        // The native call runs on the calling thread for every bind, before Glide takes over. The
        // retrieved source data is cached on disk while the memory cache is skipped, so scrolling
        // back to a cell reloads it from disk. The 0.6 thumbnail first shows a request at 60% of
        // the target size.
        Glide.with(context)
            .load(JniUtils.decryptResourceJNI(context, encryptedName))
            .thumbnail(0.6f)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .skipMemoryCache(true)
            .dontAnimate()
            .override(150, 150)
            .centerCrop()
            .placeholder(DrawableIds.defaultImage)
            .error(DrawableIds.defaultImage)
            .into(imageView);
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent)
    {
        ImageViewHolder holder = null;
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(Layouts.decryptedImageItem, parent, false);

            holder = new ImageViewHolder();
            holder.image = (ImageView) convertView.findViewById(Ids.itemImage);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ImageViewHolder) convertView.getTag();
        }

        // Runs on every bind, including recycled views, so the new Glide request replaces whatever
        // was pending for this image view.
        loadImage(encryptedNames[index], holder.image);

        return convertView;
    }
}
