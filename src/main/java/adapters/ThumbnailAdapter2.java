/*
 * Shows thumbnails for an array of encoded names. Each name is passed through
 * JniUtils.decryptResourceJNI at bind time, and the result is loaded through Glide. From the
 * eleventh row on, a row may be locked: the application is held through a weak reference, and
 * hasPurchase is asked on each bind. Check marks are set only on rows that are not locked. Taps
 * and selectByName change selectedPosition and notify rows to redraw.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.resources.DrawableIds;
import app.resources.Ids;
import app.resources.Layouts;

import com.torrolin.storymaker.JniUtils;
import com.torrolin.storymaker.StoryMakerApplication;

import java.lang.ref.WeakReference;

public class ThumbnailAdapter2 extends RecyclerView.Adapter {
    /**
     * The start value of 500 marks no row unless there are more than 500 names.
     */
    int selectedPosition = 500;
    Context context;
    String[] encryptedNames;
    SharedPreferences prefs;
    /**
     * A weak reference, so the adapter does not keep the application alive. It stays null when the
     * constructor gets a null app, and then no row is locked.
     */
    private WeakReference<StoryMakerApplication> appRef;

    public ThumbnailAdapter2(Context context, String[] names, SharedPreferences prefs, StoryMakerApplication app) {
        this.context = context;
        this.encryptedNames = names;
        this.prefs = prefs;
        if (app != null) appRef = new WeakReference<>(app);

    }


    public static class ThumbnailHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        ImageView checkView;
        ImageView lockView;
        LinearLayout container;


        public ThumbnailHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(Ids.thumbImage);
            checkView = (ImageView) itemView.findViewById(Ids.selectedMark);
            lockView = (ImageView) itemView.findViewById(Ids.lockIcon);
            container = (LinearLayout) itemView.findViewById(Ids.itemContainer);

        }


    }

    public void bindItem(ThumbnailHolder holder, final int position) {

        // The return value of decryptResourceJNI is handed to Glide as the load source. A
        // tenth-size thumbnail is requested first, with the placeholder shown while loading and on
        // error.
        Glide.with(context)
                .load(JniUtils.decryptResourceJNI(context, encryptedNames[position]))
                .thumbnail(0.10f)
                .dontAnimate()
                .centerCrop()
                .placeholder(DrawableIds.placeholder)
                .error(DrawableIds.placeholder)
                .into(holder.thumbView);

        // items after the first ten show a lock unless the application reports them unlocked
        if (position > 9 && appRef != null && appRef.get() != null) {
            // Position 10 is the first row that can lock, since positions 0–9 always take the else
            // branch. On a locked row the check mark's visibility is not set.
            if (!appRef.get().hasPurchase()) {
                holder.lockView.setVisibility(View.VISIBLE);

            } else {
                holder.lockView.setVisibility(View.GONE);

                if (selectedPosition == position) {
                    holder.checkView.setVisibility(View.VISIBLE);

                } else {
                    holder.checkView.setVisibility(View.INVISIBLE);

                }
            }
        } else {
            // This branch is also taken when the application was not given or has been collected,
            // so every row is then shown unlocked.
            holder.lockView.setVisibility(View.GONE);

            if (selectedPosition == position) {
                holder.checkView.setVisibility(View.VISIBLE);

            } else {
                holder.checkView.setVisibility(View.INVISIBLE);

            }
        }

        // The listener is installed on locked rows too, so tapping one still moves
        // selectedPosition. The old row is notified before the new one.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                notifyItemChanged(selectedPosition);
                selectedPosition = position;
                notifyItemChanged(selectedPosition);

            }
        });


    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(Layouts.thumbItem, parent, false);
        final ThumbnailHolder holder = new ThumbnailHolder(view);
        // viewType equals the position, so holders are never reused across positions.
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return holder;
    }

    /**
     * The name is compared with the stored encoded strings, not with decoded values, so callers
     * must pass the encoded form.
     */
    public int selectByName(String name) {
        int index = -1;
        for (int i = 0; i < encryptedNames.length; i++) {
            if (encryptedNames[i].equals(name)) {
                index = i;
                break;
            }
        }
        selectedPosition = index;
        notifyDataSetChanged();
        return index;
    }


    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return encryptedNames.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((ThumbnailHolder) holder, position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply the positions.
        return position;
    }

}
