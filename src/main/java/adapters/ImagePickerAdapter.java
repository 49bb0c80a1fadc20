/*
 * Shows the currently picked image Uris as a RecyclerView list, each with a thumbnail and a remove
 * button. Items come from ListBaseAdapter.setItems. Binding loads the thumbnail with Glide and
 * stores the item's Uri in the button's tag, and a click passes that Uri back to the activity's
 * removeUri, which decides how the list changes.
 */
package adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.DrawableIds;
import app.resources.Ids;
import app.resources.Layouts;

import com.bumptech.glide.Glide;
import com.torrolin.storymaker.ImagePickerActivity;

public class ImagePickerAdapter extends ListBaseAdapter
{
    ImagePickerActivity activity;


    public ImagePickerAdapter(ImagePickerActivity activity)
    {
        super(activity);
        this.activity = activity;
    }

    class PickerViewHolder extends RecyclerView.ViewHolder
    {
        ImageView thumb;
        ImageView removeButton;



        public PickerViewHolder(View itemView)
        {
            super(itemView);
            thumb = itemView.findViewById(Ids.selectedImage);

            removeButton = itemView.findViewById(Ids.removeButton);

            // One listener per holder for its whole lifetime. It reads the Uri from the button's
            // tag at click time, so it removes whatever item the holder is currently bound to.
            removeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Uri uri = (Uri) v.getTag();
                    activity.removeUri(uri);
                }
            });
        }
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, int position)
    {
        // Narrows the holder type and forwards to the typed overload below; holders come from
        // onCreateViewHolder, so the cast holds.
        bindItem((PickerViewHolder) viewHolder, position);
    }

    public void bindItem(PickerViewHolder viewHolder, int position)
    {
        Uri uri = (Uri) getItem(position);

        Glide.with(activity).load(uri.toString()).centerCrop().error(DrawableIds.defaultImage).into(viewHolder.thumb);

        // Must be set on every bind, or a recycled holder would remove the Uri it showed before.
        viewHolder.removeButton.setTag(uri);
    }

    @Override
    public PickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(getContext()).inflate(Layouts.selectedImageItem, parent, false);

        PickerViewHolder viewHolder = new PickerViewHolder(view);

        return viewHolder;
    }
}
