/*
 * Backs a draggable layer list in which each item is a Pair of a long id and a view from the
 * picture being edited. Each row shows a preview of that view and a lock toggle. For a
 * StickerView, bindItem renders the first child into a bitmap and crops it to the part of the
 * image that is actually displayed. For a PictureDialogs view, it copies the text style and shows
 * the background as a color swatch, a drawable, or a no-background icon. The lock toggle flips
 * touch handling on the item view and then asks the host activity's layersFragment to refresh.
 * Dragging comes from the library base class, configured through the handle id and long-press flag
 * stored here and passed to each holder.
 */
package adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import app.model.BitmapLoader;
import app.model.PictureDialogs;
import app.model.StickerView;
import app.resources.DrawableIds;
import app.resources.Ids;

import com.torrolin.storymaker.CreateFrameActivity;
import com.torrolin.storymaker.CreatePictureActivity;
import com.torrolin.storymaker.utility.AutoResizeTextView;

import java.util.ArrayList;

public class DraggableImageAdapter extends com.woxthebox.draglistview.DragItemAdapter {

    private int layoutId;
    /**
     * handleId and dragEnabled are read by every DraggableViewHolder constructor, so they are set
     * in this constructor before any holder can be made.
     */
    private int handleId;
    private boolean dragEnabled;
    Activity activity;

    public DraggableImageAdapter(Activity activity, ArrayList<Pair<Long, View>> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        super();
        this.layoutId = layoutId;
        this.handleId = grabHandleId;
        this.activity = activity;
        this.dragEnabled = dragOnLongPress;
        // The list goes to the base class, and every later read goes through mItemList with a cast
        // back to Pair.
        setItemList(list);
    }

    @Override
    public long getUniqueItemId(int position) {
        // The row id is the pair's first element, unboxed from Long. A null there throws
        // NullPointerException.
        return (long) ((Pair<Long, View>) mItemList.get(position)).first;
    }



    public void bindItem(final DraggableViewHolder holder, final int position) {
        // The base class bind runs first, before this row's preview and toggle are filled in.
        super.onBindViewHolder(holder, position);
        final View item = ((Pair<Long, View>) mItemList.get(position)).second;
        try {
            // The sticker's first child is cast to ImageView. Any other type throws
            // ClassCastException, which the catch below turns into an empty preview.
            if (item instanceof StickerView) {
                View childstickerview = ((StickerView) item).getChildAt(0);
                // A child with zero width or height makes createBitmap throw
                // IllegalArgumentException. That is caught below, so a sticker that has not been
                // laid out shows no preview.
                Bitmap b = Bitmap.createBitmap(childstickerview.getWidth(), childstickerview.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                // The child is drawn at its current laid-out size, including any empty margin
                // around the scaled image.
                childstickerview.draw(c);

                //das Bild im ImageView so ausschneiden, wie es gerade angezeigt wird
                float[] values = new float[9];
                ((ImageView) childstickerview).getImageMatrix().getValues(values);
                // Only the scale entries of the image matrix are used. The crop below assumes the
                // image is centered in the view.
                float ax = values[Matrix.MSCALE_X];
                float ay = values[Matrix.MSCALE_Y];
                // A null drawable throws NullPointerException here, which ends in the catch and an
                // empty preview.
                Drawable d = ((ImageView) childstickerview).getDrawable();
                int origW = d.getIntrinsicWidth();
                int origH = d.getIntrinsicHeight();

                int actW = Math.round(origW * ax);
                int actH = Math.round(origH * ay);
                // For example, a 200x100 drawable at scale 0.5 gives 100x50. In a 300x300 bitmap
                // that gives offsets of 100 and 125, and the crop is 100x50 starting at (100,125).
                int xdiff = (b.getWidth() - actW) / 2;
                int ydiff = (b.getHeight() - actH) / 2;
                // If the scaled image is larger than the view, the offsets go negative and this
                // call throws, so the preview is cleared.
                Bitmap cropbitmap = Bitmap.createBitmap(b, xdiff, ydiff, actW, actH);

                holder.imageView.setImageBitmap(cropbitmap);
                // Copies the child's Y rotation so a flipped sticker also looks flipped in the
                // list.
                holder.imageView.setRotationY(childstickerview.getRotationY());
                // The tag holds the whole Pair for this row, not only its view.
                holder.imageView.setTag(this.mItemList.get(position));
                holder.imageView.setAlpha(1f);
                // Overwrites any text left from a text layer that this recycled row showed before.
                holder.textView.setText(" ");
            }
            if (item instanceof PictureDialogs) {
                // The third child (index 2) of a PictureDialogs is cast to AutoResizeTextView. Its
                // text, typeface and colors are copied one by one.
                holder.textView.setText(((AutoResizeTextView) ((PictureDialogs) item).getChildAt(2)).getText());
                holder.textView.setTypeface(((AutoResizeTextView) ((PictureDialogs) item).getChildAt(2)).getTypeface());
                holder.textView.setTextColor(((AutoResizeTextView) ((PictureDialogs) item).getChildAt(2)).getTextColors());
                holder.textView.setTextSize(400);
                holder.textView.setGravity(Gravity.CENTER);
                holder.textView.setMinTextSize(10f);

                // A background color of 0 counts as none, and only then is the drawable name
                // checked. A nonzero color always wins over a drawable.
                if (((PictureDialogs) item).getTextInfo().getBgColor() != 0) {
                    // A plain 150x150 bitmap filled with the color serves as the swatch.
                    Bitmap b = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(b);
                    c.drawColor(((PictureDialogs) item).getTextInfo().getBgColor());
                    holder.imageView.setImageBitmap(b);
                    // Alpha is stored as 0–255 and mapped to 0–1, so for example 128 becomes about
                    // 0.5.
                    holder.imageView.setAlpha(((PictureDialogs) item).getTextInfo().getBgAlpha() / 255f);
                } else {
                    // The string "0" means no drawable. Any other name is looked up as a drawable
                    // in this app's package, and getIdentifier returns 0 if the name is not found.
                    if (!((PictureDialogs) item).getTextInfo().getBgDrawable().equals("0")) {
                        int simage = this.activity.getResources().getIdentifier(((PictureDialogs) item).getTextInfo().getBgDrawable(), "drawable", this.activity.getPackageName());
                        holder.imageView.setImageBitmap(BitmapLoader.loadResizedBitmap(activity, simage, 150, 150));
                        holder.imageView.setAlpha(((PictureDialogs) item).getTextInfo().getBgAlpha() / 255f);

                    } else {
                        holder.imageView.setAlpha(1f);
                        // With neither a color nor a drawable, the row shows the fixed
                        // no-background icon at full opacity.
                        holder.imageView.setImageResource(DrawableIds.noBackground);
                    }

                }

            }

        } catch (OutOfMemoryError e) {
            // Errors are only logged, so one failed preview does not stop the bind. The row then
            // shows no preview rather than the one its recycled view last had; the lock icon
            // below is still set.
            e.printStackTrace();
            holder.imageView.setImageDrawable(null);
        } catch (Exception e) {
            e.printStackTrace();
            holder.imageView.setImageDrawable(null);
        }

        // Only getUnlocked() == 1 shows the unlocked icon; any other value shows the locked one.
        // View types other than these two leave the icon as the recycled row had it.
        if (item instanceof StickerView) {
            if (((StickerView) item).getUnlocked() == 1) {
                holder.toggleView.setImageResource(DrawableIds.unlockedIcon);


            } else {
                holder.toggleView.setImageResource(DrawableIds.lockedIcon);
            }
        }
        if (item instanceof PictureDialogs) {
            if (((PictureDialogs) item).getUnlocked() == 1) {
                holder.toggleView.setImageResource(DrawableIds.unlockedIcon);


            } else {
                holder.toggleView.setImageResource(DrawableIds.lockedIcon);
            }
        }




        // The listener captures this row's item and holder. It reads the lock state before
        // changing it, so each tap inverts the state and sets the icon directly, without notifying
        // the adapter.
        holder.toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (item instanceof StickerView) {
                    // An unlocked item has touch disabled and shows the locked icon. The return
                    // value of setTouchEnabled is stored back into the item's touchEnabled field.
                    if (((StickerView) item).getUnlocked() == 1) {
                        ((StickerView) item).touchEnabled = ((StickerView) item).setTouchEnabled(false);
                        holder.toggleView.setImageResource(DrawableIds.lockedIcon);

                    } else {
                        ((StickerView) item).touchEnabled = ((StickerView) item).setTouchEnabled(true);
                        holder.toggleView.setImageResource(DrawableIds.unlockedIcon);


                    }
                }


                if (item instanceof PictureDialogs) {
                    // The same flip applies to text layers.
                    if (((PictureDialogs) item).getUnlocked() == 1) {
                        ((PictureDialogs) item).touchEnabled = ((PictureDialogs) item).setTouchEnabled(false);
                        holder.toggleView.setImageResource(DrawableIds.lockedIcon);


                    } else {

                        ((PictureDialogs) item).touchEnabled = ((PictureDialogs) item).setTouchEnabled(true);

                        holder.toggleView.setImageResource(DrawableIds.unlockedIcon);


                    }
                }




                // Only these two host activity types have their layer list refreshed. Under any
                // other activity the toggle changes only the item and this icon.
                if (activity instanceof CreatePictureActivity) {
                    ((CreatePictureActivity) activity).layersFragment.updateLayers(false);
                }
                if (activity instanceof CreateFrameActivity) {
                    ((CreateFrameActivity) activity).layersFragment.updateLayers(false);
                }


            }
        });
    }

    @Override
    public DraggableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new DraggableViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((DraggableViewHolder) holder, position);


    }

    /**
     * An inner, non-static class, so its constructor can read the adapter's handleId and
     * dragEnabled.
     */
    class DraggableViewHolder extends com.woxthebox.draglistview.DragItemAdapter.ViewHolder {
        TextView label;
        ImageView imageView;
        AutoResizeTextView textView;
        ImageView toggleView;

        DraggableViewHolder(View itemView) {
            super(itemView, handleId, dragEnabled);
            label = (TextView) itemView.findViewById(Ids.layerLabel);
            imageView = (ImageView) itemView.findViewById(Ids.layerImage);
            textView = (AutoResizeTextView) itemView.findViewById(Ids.layerText);
            toggleView = (ImageView) itemView.findViewById(Ids.lockIcon);


        }

        @Override
        public boolean onItemLongClicked(View v) {
            // Returning true marks every long click on a row as handled.
            return true;
        }
        @Override
        public void onItemClicked(View itemView) {
        }


    }
}
