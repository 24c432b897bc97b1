/*
 * Backs a RecyclerView of 13 fixed labels, "Original" then H1 to H12, where each later row
 * previews an image file from the hald filter folder blended over the source. The constructor
 * lists that folder into haldFiles, with an empty entry at index 0, and works out a decode sample
 * size. Binding draws each thumbnail on the calling thread with no cache; clicking builds a
 * two-layer LayerDrawable of the source under the chosen file and passes it to the FilterCallback.
 * release() recycles the source and drops every reference.
 */
package com.brinelin.imageeditlibrary.editimage.filter.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;
import com.brinelin.imageeditlibrary.editimage.assets.FilterAssets;

import java.io.File;

/**
 * Filter list that overlays the hald images found in the filter folder.
 */
public final class HaldFilterAdapter extends
        RecyclerView.Adapter implements Releasable {

    Context context;
    Resources resources;
    FilterCallback listener;
    Bitmap source;
    LayerDrawable overlay;
    private int sampleSize;
    public ImageView maskView;

    /**
     * Position whose mask overlay is shown; -1 means no row has been clicked yet.
     */
    public int selected = -1;

    /**
     * Labels stay at 13 whatever the folder holds; rows past the end of haldFiles get a null
     * thumbnail, because the out-of-range lookup in renderThumbnail is caught, and their clicks
     * are ignored.
     */
    String[] names = new String[]
            {
                    "Original", "H1", "H2", "H3", "H4", "H5", "H6", "H7", "H8", "H9", "H10", "H11",
                    "H12"
            };
    /**
     * Null when the folder is absent or empty, in which case onBindViewHolder leaves icons and
     * labels unset.
     */
    String[] haldFiles;


    public HaldFilterAdapter(Context context, Bitmap source, FilterCallback listener) {
        super();
        this.context = context;
        this.resources = context.getResources();
        this.listener = listener;
        this.source = source;
        String folder = FilterAssets.getHaloFilterPath(context.getApplicationContext());
        if (FilterAssets.hasHaloFilter(context)) {
            File folderFile = new File(folder);
            // File.list returns null when the path is not a directory or cannot be read, and its
            // order is not guaranteed, so which file becomes H1 follows the listing.
            String[] assets = folderFile.list();
            if (assets != null && assets.length > 0) {
                // Slot 0 stays empty for the original image.
                haldFiles = new String[assets.length + 1];
                System.arraycopy(assets, 0, haldFiles, 1, assets.length);
                haldFiles[0] = "";
            }
        }
        int width = 800;
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, metrics); // target width
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, metrics); // target height
        // Integer division of height by 800 truncates: at density 3, h is 180 and 180 / 800 =
        // 0.225 becomes 0, and BitmapFactory treats any inSampleSize of 1 or less as 1, decoding
        // at full size.
        sampleSize = (int) (((h * 1.0f) / width));
    }

    @Override
    public int getItemCount() {
        return names != null ? names.length : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filters_with_mask, parent,
                        false);
        HaldViewHolder haldViewHolder = new HaldViewHolder(view);
        return haldViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HaldViewHolder haldHolder = (HaldViewHolder) holder;

        if (selected == position) {
            haldHolder.mask.setVisibility(View.VISIBLE);
        } else {
            haldHolder.mask.setVisibility(View.GONE);
        }

        if (null != names && null != haldFiles) {
            if (position != 0) {
                // Rendered on every bind, so scrolling a row back into view decodes its file
                // again.
                haldHolder.icon.setImageBitmap(renderThumbnail(position));
            } else {
                if (source != null && !source.isRecycled()) {
                    haldHolder.icon.setImageBitmap(source);
                }
            }

            haldHolder.label.setText(names[position]);

            haldHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Covers folders holding fewer than 12 files; rows without a file do nothing
                    // on click.
                    if (position >= haldFiles.length) {
                        return;
                    }
                    selected = position;
                    notifyDataSetChanged();
                    maskView.setVisibility(View.VISIBLE);
                    // layers[0] is the source at full opacity and layers[1] the chosen hald image;
                    // for position 0 both layers are the source.
                    Drawable[] layers = new Drawable[2];
                    if (source != null && !source.isRecycled()) {
                        layers[0] = new BitmapDrawable(resources, source);
                    }
                    if (position != 0) {
                        String folder = FilterAssets.getHaloFilterPath(context.getApplicationContext());
                        String path = folder + File.separator + haldFiles[position];
                        layers[1] = new BitmapDrawable(resources,
                                BitmapFactory.decodeFile(path));
                    } else {
                        if (source != null && !source.isRecycled()) {
                            layers[1] = new BitmapDrawable(resources, source);
                        }
                    }
                    // Alpha 90 of 255 is about 35% opacity, the same value renderThumbnail uses.
                    layers[1].setAlpha(90);
                    // layers[0] stays null when the source is recycled, which LayerDrawable does not
                    // accept.
                    overlay = new LayerDrawable(layers);

                    if (listener != null) {
                        if (overlay != null) {
                            listener.showCompareButton();
                            listener.onHaloSelected(overlay, position,
                                    names[position]);
                        }
                    }
                }
            });
        }
    }

    // Draws the hald image semi-transparently over a copy of the source.
    private Bitmap renderThumbnail(int position) {
        Bitmap rtnBitmap = null;
        try {
            if (source != null && !source.isRecycled())
                rtnBitmap = Bitmap.createBitmap(source, 0, 0,
                        source.getWidth(), source.getHeight(), null, true);
            final Canvas canvas = new Canvas(rtnBitmap);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Normally 1 or less, see the constructor, so the hald image decodes unscaled.
            options.inSampleSize = sampleSize;

            String folder = FilterAssets.getHaloFilterPath(context.getApplicationContext());
            String path = folder + File.separator + haldFiles[position];
            Bitmap haldFilter = BitmapFactory.decodeFile(path, options);

            final Paint paint = new Paint();
            paint.setAlpha(90);
            final Rect dstRect = new Rect();
            if (source != null && !source.isRecycled()) {
                dstRect.set(0, 0, source.getWidth(), source.getHeight());
                // The source is drawn first, then the hald image is stretched to fill dstRect, the
                // source's full bounds, whatever its own size.
                canvas.drawBitmap(source, 0, 0, null);
            }
            if (null != haldFilter && !haldFilter.isRecycled()) {
                canvas.drawBitmap(haldFilter, null, dstRect, paint);
            }
            if (null != haldFilter) {
                // Only the composed bitmap is returned; the decoded hald image is recycled once
                // drawn.
                haldFilter.recycle();
            }
        } catch (Exception e) {
            // Any exception leaves the row with a null image rather than failing the bind.
            e.printStackTrace();
            rtnBitmap = null;
        }
        return rtnBitmap;
    }

    public final class HaldViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout layout;
        public ImageView icon;
        public TextView label;
        public ImageView mask;

        public HaldViewHolder(View itemView) {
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
        // There is no thumbnail cache or background task here; overlay is dropped but its bitmaps
        // are not recycled.
        haldFiles = null;

        if (names != null) {
            names = null;
        }

        if (source != null && !source.isRecycled()) {
            source.recycle();
            source = null;
        }
        overlay = null;
        context = null;
        resources = null;
        listener = null;
        maskView = null;
    }
}
