/*
 * Backs a RecyclerView of vintage_filters entries whose thumbnails are the source bitmap processed
 * by PhotoProcessing, with the row position as the filter index. Thumbnails are cached in bitmaps;
 * binding either reuses a cached one or starts a VintageLoadTask that renders it off the UI
 * thread. Clicking selects the row and reports only its position and name to the FilterCallback,
 * leaving the caller to apply the filter. release() recycles the cache and source and cancels the
 * newest task.
 */
package com.brinelin.imageeditlibrary.editimage.filter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;

/**
 * Filter list whose thumbnails are rendered by {@link PhotoProcessing}.
 */
public final class VintageFilterAdapter extends
        RecyclerView.Adapter implements Releasable {

    Context context;
    Bitmap source;
    private VintageLoadTask loadTask;

    public int selected = -1;
    /**
     * Assigned by the owner; the click handler calls setVisibility on it, so it has to be set
     * before the first click.
     */
    public ImageView maskView;
    String[] names;
    /**
     * Thumbnail cache parallel to names; a null slot means not yet rendered or rendering failed.
     */
    Bitmap[] bitmaps;

    FilterCallback listener;

    public VintageFilterAdapter(Context context, Bitmap source, FilterCallback listener) {
        super();
        this.context = context;
        this.source = source;
        this.listener = listener;
        names = context.getResources().getStringArray(R.array.vintage_filters);
        // Same length as names; slot 0 holds the source so the first row never starts a task,
        // unless source is null, in which case its task returns null and shows the failure Toast.
        bitmaps = new Bitmap[names.length];
        if (source != null)
            bitmaps[0] = source;
    }


    @Override
    public int getItemCount() {
        return names != null ? names.length : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_filters_with_mask, parent, false);
        return new VintageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final VintageViewHolder vintageHolder = (VintageViewHolder) holder;

        // Reset on every bind because holders are reused, so a recycled view never keeps a stale
        // mask.
        if (selected == position) {
            vintageHolder.mask.setVisibility(View.VISIBLE);
        } else {
            vintageHolder.mask.setVisibility(View.GONE);
        }

        if (null != bitmaps && null != names) {
            Bitmap useBitmap = bitmaps[position];
            // Uncached: the source is shown as a placeholder until the task finishes; rebinding
            // first starts another task.
            if (useBitmap == null) {
                vintageHolder.icon.setImageBitmap(source);
                // Only the newest task is kept, and only it is cancelled by release().
                loadTask = new VintageLoadTask(vintageHolder, position);
                loadTask.execute(position);
            } else {
                vintageHolder.icon.setImageBitmap(useBitmap);
            }
            vintageHolder.label.setText(names[position]);
            vintageHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // notifyDataSetChanged rebinds all rows so the mask moves from the old
                    // selection to this one.
                    selected = position;
                    notifyDataSetChanged();
                    maskView.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.showCompareButton();
                        // No filter object is passed; the position doubles as the PhotoProcessing
                        // index.
                        listener.onVintageSelected(position, names[position]);
                    }
                }
            });
        }
    }

    public final class VintageViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout layout;
        public ImageView icon;
        public TextView label;
        public ImageView mask;

        public VintageViewHolder(View itemView) {
            super(itemView);
            layout = (FrameLayout) itemView
                    .findViewById(R.id.layout);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            label = (TextView) itemView.findViewById(R.id.text);
            mask = (ImageView) itemView.findViewById(R.id.mask);
        }
    }

    @Override
    public void release() {
        // Recycles all cached thumbnails, slot 0 included, which is the source, and nulls the
        // array so late results are discarded.
        if (bitmaps != null) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmaps = null;
        }
        if (names != null) {
            names = null;
        }
        if (source != null && !source.isRecycled()) {
            source.recycle();
            source = null;
        }
        // Earlier tasks are not cancelled; their onPostExecute finds bitmaps null and drops the
        // result.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        context = null;
        listener = null;
        maskView = null;
    }


    /**
     * Renders one thumbnail: applyVintage runs on a worker thread, onPostExecute on the UI thread
     * caches and shows it.
     */
    private final class VintageLoadTask extends AsyncTask<Integer, Void, Bitmap> {

        private VintageViewHolder holder;
        private int position;

        public VintageLoadTask(VintageViewHolder vintageHolder, int index) {
            this.holder = vintageHolder;
            this.position = index;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // params[0] is the position passed to execute, the same value held in the position
            // field.
            return applyVintage(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                if (bitmaps != null) {
                    bitmaps[position] = result;
                    // Skipped when the holder now shows another row or is detached; the cached
                    // bitmap appears on that row's next bind.
                    if (holder.getAdapterPosition() == position) {
                        holder.icon.setImageBitmap(result);
                    }
                }
            } else if (context != null) {
                Toast.makeText(context, "Load failed",
                        Toast.LENGTH_SHORT).show();
            }
        }

        private Bitmap applyVintage(Integer[] params) {
            Bitmap bitmap = null;
            int index;
            if (source != null && !source.isRecycled()) {
                index = params[0];
                try {
                    Bitmap copy = Bitmap.createBitmap(source);
                    // Errors, including OutOfMemoryError, leave bitmap null, which onPostExecute
                    // reports as a failed load.
                    bitmap = PhotoProcessing.applyFilter(copy, index);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }
    }
}
