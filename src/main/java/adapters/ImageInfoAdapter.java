/*
 * Lists image Uris as rows with a thumbnail, a selection overlay and a line giving dimensions and
 * file size. Selection state comes from the hosting ImagePickerActivity, so the adapter must be
 * built with that activity as its context. For each row it sets the overlay, starts a Glide load
 * only when the row's Uri has changed, then opens the Uri to read its pixel size without decoding
 * it and its size in bytes, and formats both as text.
 */
package adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.resources.DrawableIds;
import app.resources.Ids;
import app.resources.Layouts;

import com.bumptech.glide.Glide;
import com.torrolin.storymaker.ImagePickerActivity;
import com.torrolin.storymaker.utility.CustomSquareFrameLayout;

import java.text.DecimalFormat;
import java.util.List;

public class ImageInfoAdapter extends ArrayAdapter
{
    /**
     * Cast to ImagePickerActivity in getView; any other Context throws ClassCastException there.
     */
    Context context;

    class ImageInfoHolder
    {
        /**
         * The Uri last handed to Glide for this row, used to skip reloading when a recycled row is
         * rebound to the same image.
         */
        Uri lastUri;

        CustomSquareFrameLayout frame;

        ImageView thumb;
        TextView info;


        public ImageInfoHolder(View view)
        {
            frame = view.findViewById(Ids.squareFrame);
            thumb = view.findViewById(Ids.thumbnail);
            info = view.findViewById(Ids.imageInfo);
        }

    }

    public ImageInfoAdapter(Context context, List items)
    {
        // Resource id 0 because getView inflates its own layout instead of relying on
        // ArrayAdapter's default.
        super(context, 0, items);

        this.context = context;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent)
    {
        ImageInfoHolder holder = null;

        if (view == null)
        {
            view = LayoutInflater.from(getContext()).inflate(Layouts.imageInfoItem, null);

            holder = new ImageInfoHolder(view);

            view.setTag(holder);
        }
        else
        {
            holder = (ImageInfoHolder) view.getTag();
        }

        // Items must be Uris.
        Uri uri = (Uri) getItem(index);

        boolean isSelected = ((ImagePickerActivity)context).containsUri(uri);

        // update frame
        if (holder.frame instanceof FrameLayout)
        {
            // The instanceof test also skips a null frame. The foreground is cleared for
            // unselected rows so a recycled view doesn't keep an old overlay.
            holder.frame.setForeground(isSelected ? ResourcesCompat.getDrawable(context.getResources(), DrawableIds.selectedForeground, null) : null);
        }

        // update the thumb
        // only if neccessary
        if (holder.lastUri == null || !holder.lastUri.equals(uri))
        {
            Glide.with(context)
                .load(uri.toString())
                .thumbnail(0.1f)
                .dontAnimate()
                .centerCrop()
                .placeholder(DrawableIds.loadingImage)
                .error(DrawableIds.defaultImage)
                .into(holder.thumb);

            holder.lastUri = uri;
        }

        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();

            // Decodes only the header, filling outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;

            // Reads the Uri (content or file) through the content resolver. If it cannot be
            // decoded, the dimensions stay -1; a missing one throws and leaves the text as it was.
            ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");

            BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;

            long fileSize = descriptor.getStatSize();
            descriptor.close();


            // Picks the unit by size: 3,145,728 bytes gives 3.0 and "(~3MB)", 1,536 bytes gives
            // 1.5 and "(~1.5KB)", and 1,024 bytes or fewer shows only the dimensions. The "##.##"
            // pattern keeps at most two decimals and drops trailing zeros.
            if (fileSize > 1024 * 1024)
            {
                float sizeInMB = fileSize / (1024f * 1024f);

                String filesize = new DecimalFormat("##.##").format(sizeInMB);

                holder.info.setText(imageWidth + "*" + imageHeight + "px (~" + filesize + "MB)");
            }
            else if (fileSize > 1024)
            {
                float sizeInKB = fileSize / 1024f;

                String filesize = new DecimalFormat("##.##").format(sizeInKB);

                holder.info.setText(imageWidth + "*" + imageHeight + "px (~" + filesize + "KB)");
            }
            else
            {
                holder.info.setText(imageWidth + "*" + imageHeight + "px");
            }
        }
        catch (Exception e)
        {
            // Any failure while opening or reading the Uri is only logged, so the info text keeps
            // whatever this view showed before.
            e.printStackTrace();
        }

        return view;
    }
}
