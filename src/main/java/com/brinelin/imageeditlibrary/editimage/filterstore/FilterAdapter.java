/*
 * Drives a RecyclerView list of LUT filters for one filter set, shown as thumbnails of the
 * original bitmap. The constructor checks its inputs, asks the subclass for labels and LUT file
 * paths, and seeds position 0 with the original bitmap and an identity filter. Binding builds each
 * position's LutFilter on demand into lutCache, renders missing thumbnails on an AsyncTask, and
 * wires a click that marks the selection, shows the preview and hands the filter to
 * onFilterSelected. onViewRecycled frees the filters of recycled rows, and release() frees bitmaps
 * and filters and drops references, after which the adapter reports zero items.
 */
package com.brinelin.imageeditlibrary.editimage.filterstore;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.brinelin.imageeditlibrary.editimage.filter.adapter.Releasable;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;
import com.filter.easylut.filter.LutFilter;

public abstract class FilterAdapter extends RecyclerView.Adapter implements Releasable {
    protected Context context;
    protected Resources resources;
    protected FilterCallback filterEvent;
    /**
     * -1 means no row is selected; any other value is the list position whose mask is shown.
     */
    protected int selectedIndex = -1;
    protected String[] itemNames;
    /**
     * Parallel to itemNames; a null slot means that thumbnail has not been rendered yet, and slot
     * 0 holds the original bitmap itself.
     */
    protected Bitmap[] thumbnails;
    protected ImageView previewView;
    /**
     * Only the most recently started task is kept, so release() can cancel only that one.
     */
    protected BitmapLoadTask loadTask;
    protected Bitmap originalBitmap;
    /**
     * Keyed by list position; key 0 holds the identity filter set in the constructor, and other
     * keys are filled lazily during binding or on click.
     */
    protected android.support.v4.util.ArrayMap<Integer, LutFilter> lutCache = new android.support.v4.util.ArrayMap<>();
    /**
     * Shifted by one against the list: position p decodes lutPaths[p - 1], since position 0 is the
     * unfiltered original.
     */
    protected String[] lutPaths; // 用于加载Bitmap作为LutFilter的数据

    /**
     * 创建ViewHolder，适配item布局
     *
     * @param parent   父级View
     * @param viewType 视图类型
     * @return 新建的ViewHolder对象
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filters_with_mask, parent, false);
        return new FilterHolder(itemView);
    }

    /**
     * 填充item布局，供父类调用
     *
     * @param holder   列表项的ViewHolder
     * @param position 列表项位置
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterHolder filterHolder = (FilterHolder) holder;
        if (selectedIndex == position) {
            filterHolder.mask.setVisibility(View.VISIBLE);
        } else {
            filterHolder.mask.setVisibility(View.GONE);
        }

        if (thumbnails != null && itemNames != null) {
            try {
                // Position 0 is skipped because its identity filter is not built from a file; for
                // position 3, lutPaths[2] is decoded and the filter cached under key 3.
                if (position > 0
                        && lutCache.get(position) == null) {
                    com.filter.easylut.filter.LutFilter.Builder lutFilterBuilder = new com.filter.easylut.filter.LutFilter.Builder();
                    lutFilterBuilder.setLutBitmap(BitmapFactory.decodeFile(lutPaths[position - 1]));
                    lutCache.put(position, lutFilterBuilder.build());
                }
            } catch (Exception | OutOfMemoryError e) {
                // OutOfMemoryError is caught along with exceptions because decoding a LUT
                // allocates a full bitmap. On failure an "edit error" broadcast goes out and the
                // method returns early, leaving this row without thumbnail, label or click
                // handler.
                e.printStackTrace();
                if (context != null) {
                    Intent intent = new Intent("edit error");
                    context.sendBroadcast(intent);
                }
                return;
            }

            // The original is shown as a placeholder until the background task stores the filtered
            // thumbnail in this slot.
            if (thumbnails[position] == null) {
                filterHolder.icon.setImageBitmap(originalBitmap);
                loadTask = new BitmapLoadTask(filterHolder, position);
                loadTask.execute(position);
            } else {
                filterHolder.icon.setImageBitmap(thumbnails[position]);
            }
            filterHolder.text.setText(itemNames[position]);
            filterHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = position;
                    // Rebinds every row so the mask moves from the old selection to this one.
                    FilterAdapter.this.notifyDataSetChanged();
                    // setPreviewView must have been called before the first click, and filterEvent
                    // must still be set, or these calls throw.
                    previewView.setVisibility(View.VISIBLE);
                    FilterAdapter.this.filterEvent.showCompareButton();
                    LutFilter lutFilter = FilterAdapter.this.lutCache.get(position);
                    // The cached filter can be missing if onViewRecycled released it, so it is
                    // rebuilt from the same path here.
                    if (position > 0
                            && lutFilter == null) {
                        com.filter.easylut.filter.LutFilter.Builder lutFilterBuilder = new com.filter.easylut.filter.LutFilter.Builder();
                        lutFilterBuilder.setLutBitmap(BitmapFactory.decodeFile(FilterAdapter.this.lutPaths[position - 1]));
                        lutFilter = lutFilterBuilder.build();
                        FilterAdapter.this.lutCache.put(position, lutFilter);
                    }
                    onFilterSelected(lutFilter
                            , position, itemNames[position]);
                }
            });
        }
    }

    public final void setPreviewView(ImageView previewView) {
        this.previewView = previewView;
    }

    /**
     * No range check: -1 clears the mask, and a value outside the list matches no row.
     */
    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.notifyDataSetChanged();
    }

    public final void clearSelection() {
        if (this.selectedIndex != -1) {
            this.selectedIndex = -1;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public final int getItemCount() {
        return itemNames != null ? itemNames.length : 0;
    }

    /**
     * 列表项被回收时，释放其对应的LUT滤镜
     *
     * @param holder 列表项的ViewHolder
     */
    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        FilterHolder filterHolder = (FilterHolder) holder;
        super.onViewRecycled(filterHolder);

        // getAdapterPosition() gives NO_POSITION (-1) for a holder no longer tied to data; the p >
        // 0 test skips that and keeps the identity filter at key 0.
        int p = filterHolder.getAdapterPosition();
        if (p > 0 && this.lutCache != null) {
            LutFilter lutFilter = this.lutCache.remove(p);
            if (lutFilter != null) {
                lutFilter.release();
            }
        }
    }

    @Override
    public final void release() {
        // thumbnails[0] is originalBitmap, so this loop recycles the original too.
        if (this.thumbnails != null) {
            for (Bitmap bitmap : this.thumbnails) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            thumbnails = null;
        }

        if (this.lutCache != null) {
            // Walks keys 0 to size - 1, releasing whatever filter is removed under each key, then
            // drops the map so pending tasks see null.
            for (int i = 0, size = lutCache.size(); i < size; i++) {
                LutFilter lutFilter = this.lutCache.remove(i);
                if (lutFilter != null) {
                    lutFilter.release();
                }
            }
            this.lutCache = null;
        }

        if (this.itemNames != null) {
            this.itemNames = null;
        }
        if (this.lutPaths != null) {
            this.lutPaths = null;
        }

        if (this.originalBitmap != null && !this.originalBitmap.isRecycled()) {
            this.originalBitmap.recycle();
            this.originalBitmap = null;
        }

        // cancel(true) may interrupt the background thread and keeps onPostExecute from running
        // for that task.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        this.context = null;
        this.resources = null;

        this.filterEvent = null;
        this.previewView = null;

    }

    /**
     * getItemNames and getLutPaths are called from here, before a subclass constructor body runs,
     * so overrides must not rely on subclass fields.
     */
    public FilterAdapter(Context context, Bitmap originalBitmap, FilterCallback filterEvent) {
        this.context = context;
        this.resources = context.getResources();
        this.originalBitmap = originalBitmap;
        this.filterEvent = filterEvent;
        // 检验数据
        if (context == null || resources == null) {
            throw new RuntimeException("mContext == null || mResources == null");
        }
        if (originalBitmap == null || originalBitmap.isRecycled()) {
            throw new RuntimeException("originalBitmap == null || originalBitmap.isRecycled()");
        }
        if (this.filterEvent == null) {
            throw new RuntimeException("mIFilterEvent == null");
        }
        // 初始化数据
        this.itemNames = this.getItemNames(resources);
        if (this.itemNames == null || this.itemNames.length == 0) {
            throw new RuntimeException("itemData == null || itemData.length == 0");
        }
        this.thumbnails = new Bitmap[this.itemNames.length];
        this.thumbnails[0] = this.originalBitmap;
        // At least itemNames.length - 1 paths are needed, because binding position p reads
        // lutPaths[p - 1].
        this.lutPaths = getLutPaths(context);
        // 补充数据
        if (this.lutPaths == null || this.lutPaths.length == 0) {
            throw new RuntimeException("lutResPaths == null || lutResPaths.length == 0");
        }
        // IdentityFilter leaves the image unchanged, giving position 0 a filter without a LUT
        // file.
        if (this.lutCache != null) {
            // 默认使用原始
            this.lutCache.put(0, new com.filter.easylut.filter.IdentityFilter());
        }

    }

    /**
     * Called on the main thread from a row click, with the cached filter for itemIndex and its
     * label.
     */
    public abstract void onFilterSelected(LutFilter lutFilter, int itemIndex, String itemName);

    public abstract String[] getLutPaths(Context context);

    public abstract String[] getItemNames(Resources resources);

    /**
     * 填充布局holder
     */
    public final class FilterHolder extends RecyclerView.ViewHolder {
        // 各个组件
        public FrameLayout layout;
        public ImageView icon;
        public TextView text;
        public ImageView mask;

        public FilterHolder(View itemView) {
            super(itemView);
            this.layout = (FrameLayout) itemView.findViewById(R.id.layout);
            this.icon = (ImageView) itemView.findViewById(R.id.icon);
            this.text = (TextView) itemView.findViewById(R.id.text);
            this.mask = (ImageView) itemView.findViewById(R.id.mask);
        }
    }

    /**
     * 局部刷新图片（通过异步线程）
     */
    private final class BitmapLoadTask extends AsyncTask<Integer, Void, Bitmap> {
        private FilterHolder holder;
        private int position;

        public BitmapLoadTask(FilterHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            return applyLut(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                if (thumbnails != null) {
                    thumbnails[position] = result;
                    // The holder may have been rebound to another position while the task ran, so
                    // the icon is set only on a match; the slot is filled either way.
                    if (holder.getAdapterPosition() == position) {
                        holder.icon.setImageBitmap(result);
                    }
                }
            } else if (context != null) {
                // A null result leaves the slot null, so the next bind of this position starts
                // another task.
                Toast.makeText(context, "Load failed", Toast.LENGTH_SHORT).show();
            }
        }

        private Bitmap applyLut(Integer... params) {
            // Covers release() having recycled the original or cleared the cache while the task
            // was queued.
            if (originalBitmap == null || originalBitmap.isRecycled()
                    || lutCache == null) {

                return null;
            } else {
                int p = params[0];
                try {
                    // Runs on the background thread; a missing cache entry or a failing apply ends
                    // in the catch and a null result.
                    return FilterAdapter.this.lutCache.get(p).apply(originalBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }
    }


}
