/*
 * Backs a RecyclerView of fruit_filters entries, each showing the source bitmap run through one
 * tone-curve Filter. The constructor loads the names, sizes a thumbnail cache to match them and
 * builds a Filter list whose index is the list position. Binding shows a cached thumbnail or
 * starts a FruitLoadTask that renders one off the UI thread and stores it in that cache. Clicking
 * marks the row selected and hands its Filter to the FilterCallback; release() frees the cache,
 * the source and the newest task.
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
import com.filter.photofilters.geometry.Point;
import com.filter.photofilters.imageprocessors.Filter;
import com.filter.photofilters.imageprocessors.subprocessors.FinishingProcessor;
import com.filter.photofilters.imageprocessors.subprocessors.SaturationProcessor;
import com.filter.photofilters.imageprocessors.subprocessors.ToneCurveProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter list whose thumbnails are rendered with tone curve filters.
 */
public final class FruitFilterAdapter extends RecyclerView.Adapter implements
        Releasable {

    /**
     * Used only for the failure Toast; release() nulls it, which also silences that Toast for
     * tasks still running.
     */
    Context context;
    Bitmap source;
    private FruitLoadTask loadTask;

    /**
     * Position whose mask overlay is shown; -1 means no row has been clicked yet.
     */
    public int selected = -1;
    /**
     * Assigned by the owner; the click handler calls setVisibility on it, so it has to be set
     * before the first click.
     */
    public ImageView maskView;
    String[] names;
    /**
     * Indexed by list position; buildFilters adds exactly six entries, the first of them null.
     */
    List<Filter> processors = new ArrayList<>();
    /**
     * Thumbnail cache parallel to names; a null slot means the thumbnail has not been rendered yet
     * or its rendering failed.
     */
    Bitmap[] bitmaps;

    FilterCallback listener;

    public FruitFilterAdapter(Context context, Bitmap source, FilterCallback listener) {
        super();
        this.context = context;
        this.source = source;
        this.listener = listener;
        names = context.getResources().getStringArray(R.array.fruit_filters);
        // Same length as names so bitmaps[position] exists for every row; slot 0 is pre-filled
        // with the source so the first row never launches a task.
        bitmaps = new Bitmap[names.length];
        if (source != null)
            bitmaps[0] = source;
        buildFilters();
    }


    // Index 0 is the original image and has no filter.
    private void buildFilters() {
        // Six slots, 0 through 5; i = 0 matches no case, so lookupProcessor stays null for it.
        for (int i = 0; i < 6; i++) {
            Filter lookupProcessor = null;

            switch (i) {
                case 1:
                    // Each curve is an array of Point control pairs whose first and last entries
                    // are (0, 0) and (255, 255), with the points between shaping it.
                    Point[] yellowRGBCpts = new Point[]
                            {
                                    new Point(0, 0), new Point(34, 6), new Point(69, 23), new Point(100, 58),
                                    new Point(150, 154), new Point(176, 196), new Point(207, 233), new Point(255, 255)
                            };
                    lookupProcessor = new Filter();
                    // Only the first of the four curve arguments is filled here; the other three
                    // are passed as null.
                    lookupProcessor.addProcessor(new ToneCurveProcessor(yellowRGBCpts, null, null, null));
                    break;

                case 2:
                    Point[] aquaRGBCpts = new Point[]
                            {
                                    new Point(0, 0), new Point(86, 34), new Point(117, 41), new Point(146, 80),
                                    new Point(170, 151), new Point(200, 214), new Point(225, 242), new Point(255, 255)
                            };
                    lookupProcessor = new Filter();
                    lookupProcessor.addProcessor(new ToneCurveProcessor(null, aquaRGBCpts, null, null));
                    // Case 2 stacks three processors on one Filter, in this order after the tone
                    // curve.
                    lookupProcessor.addProcessor(new SaturationProcessor());
                    lookupProcessor.addProcessor(new FinishingProcessor());
                    break;

                case 3:
                    Point[] redRGBCpts = new Point[]
                            {
                                    new Point(0, 0), new Point(80, 43), new Point(149, 102), new Point(201, 173),
                                    new Point(255, 255)
                            };
                    Point[] blueRGBCpts = new Point[]
                            {
                                    new Point(0, 0), new Point(125, 147), new Point(177, 199), new Point(213, 228),
                                    new Point(255, 255)
                            };
                    Point[] greenRGBCpts = new Point[]
                            {
                                    new Point(0, 0), new Point(57, 76), new Point(103, 130), new Point(167, 192),
                                    new Point(211, 229), new Point(255, 255)
                            };
                    Point[] rgbCpts = new Point[]
                            {
                                    new Point(0, 0), new Point(38, 62), new Point(75, 112), new Point(116, 158),
                                    new Point(171, 204), new Point(212, 233), new Point(255, 255)
                            };
                    lookupProcessor = new Filter();
                    // The four arrays fill the constructor's slots in the order written here, so
                    // the slot each curve lands in depends on argument position, not on the
                    // variable names.
                    lookupProcessor.addProcessor(new ToneCurveProcessor(redRGBCpts, blueRGBCpts, greenRGBCpts, rgbCpts));

                    break;

                case 4:
                    Point[] bluePitchProvince_BlueRGBCpts = new Point[]
                            {new Point(0, 0), new Point(165, 114), new Point(255, 255),};
                    lookupProcessor = new Filter();
                    // Only the fourth curve slot is set for this entry.
                    lookupProcessor.addProcessor(new ToneCurveProcessor(null, null, null,
                            bluePitchProvince_BlueRGBCpts));
                    break;

                case 5:

                    Point[] pitchProvince_blueRGBCpts = new Point[]
                            {new Point(0, 0), new Point(174, 109), new Point(255, 255),};
                    Point[] pitchProvince_redRGBCpts = new Point[]
                            {
                                    new Point(0, 0), new Point(70, 114), new Point(157, 145),
                                    new Point(255, 255)
                            };
                    Point[] pitchProvince_greenRGBCpts = new Point[]
                            {new Point(0, 0), new Point(109, 138), new Point(255, 255),};
                    Point[] pitchProvince_RGBCpts = new Point[]
                            {new Point(0, 0), new Point(113, 152), new Point(255, 255),};
                    lookupProcessor = new Filter();
                    lookupProcessor.addProcessor(new ToneCurveProcessor(pitchProvince_blueRGBCpts,
                            pitchProvince_redRGBCpts, pitchProvince_greenRGBCpts, pitchProvince_RGBCpts));
                    break;
            }

            // Added even when null so processors.get(position) lines up with the list position.
            processors.add(lookupProcessor);
        }
    }

    @Override
    public int getItemCount() {
        // Row count comes from names, so after release() nulls it the list reports zero rows.
        return names != null ? names.length : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_filters_with_mask, parent, false);
        FruitViewHolder fruitViewHolder = new FruitViewHolder(view);
        return fruitViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final FruitViewHolder fruitHolder = (FruitViewHolder) holder;

        // Both branches are needed because holders are reused; without the else a recycled view
        // would keep a stale mask.
        if (selected == position) {
            fruitHolder.mask.setVisibility(View.VISIBLE);
        } else {
            fruitHolder.mask.setVisibility(View.GONE);
        }

        if (null != bitmaps && null != names) {
            Bitmap useBitmap = bitmaps[position];
            // Uncached: the full source is shown as a placeholder while the filtered thumbnail
            // renders in the background; a rebind before that task finishes starts another one.
            if (useBitmap == null) {
                fruitHolder.icon.setImageBitmap(source);
                // loadTask keeps only the newest task, which is the one release() cancels.
                loadTask = new FruitLoadTask(fruitHolder, position);
                loadTask.execute(position);
            } else {
                fruitHolder.icon.setImageBitmap(useBitmap);
            }
            fruitHolder.label.setText(names[position]);
            fruitHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the bind-time value captured by this listener;
                    // notifyDataSetChanged rebinds every row so the old selection hides its mask
                    // and this one shows it.
                    selected = position;
                    notifyDataSetChanged();
                    maskView.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.showCompareButton();
                        // For position 0 the Filter passed is the null entry from buildFilters.
                        listener.onProcessorFilterSelected(processors.get(position), position,
                                names[position]);
                    }
                }
            });
        }
    }

    public final class FruitViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout layout;
        public ImageView icon;
        public TextView label;
        public ImageView mask;

        public FruitViewHolder(View itemView) {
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
        // Recycles every cached thumbnail, slot 0 included, which holds the source itself, then
        // drops the array so late task results are discarded in onPostExecute.
        if (bitmaps != null) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmaps = null;
        }
        if (processors != null) {
            for (int i = 0; i < processors.size(); i++) {
                processors.remove(i);
            }
            processors.clear();
            processors = null;
        }
        if (names != null) {
            names = null;
        }
        if (source != null && !source.isRecycled()) {
            source.recycle();
            source = null;
        }
        // Cancels only the most recent task; earlier ones still finish and then find bitmaps null.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        context = null;
        listener = null;
        maskView = null;
    }


    /**
     * Renders one row's thumbnail: applyFilter runs on a worker thread, then onPostExecute on the
     * UI thread stores and shows the result.
     */
    private final class FruitLoadTask extends AsyncTask<Integer, Void, Bitmap> {

        private FruitViewHolder holder;
        private int position;

        public FruitLoadTask(FruitViewHolder fruitHolder, int index) {
            this.holder = fruitHolder;
            this.position = index;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // The execute argument is ignored; the row comes from the position given to the
            // constructor.
            return applyFilter();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                if (bitmaps != null) {
                    bitmaps[position] = result;
                    // getAdapterPosition differs (or is -1) once the holder has been rebound or
                    // detached; the bitmap is then only cached and appears on the next bind of
                    // that row.
                    if (holder.getAdapterPosition() == position) {
                        holder.icon.setImageBitmap(result);
                    }
                }
            } else if (context != null) {
                Toast.makeText(context, "Load failed",
                        Toast.LENGTH_SHORT).show();
            }
        }

        private Bitmap applyFilter() {
            Bitmap bitmap = null;
            if (processors != null) {
                Filter processor = processors.get(position);
                // Position 0 has no Filter, so the first row yields null here.
                if (processor == null) {
                    return null;
                }
                if (source != null && !source.isRecycled()) {
                    // Both exceptions and OutOfMemoryError are caught, so a failed thumbnail
                    // becomes null instead of ending the worker thread.
                    try {
                        Bitmap copy = Bitmap
                                .createBitmap(source);
                        bitmap = processor
                                .apply(copy);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }
    }

}
