/*
 * Drives a RecyclerView of shape thumbnails inside a ShapeEditFragment, leaving count, thumbnails
 * and file paths to subclasses. Binding loads each row's image with Glide: a bundled drawable, or,
 * when a subclass reports -1, a file built from the row's padded index. A tap stores the row as
 * selectedIndex and rebinds every row so only that one carries the highlight background. It then
 * tells the host fragment which position was picked.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.shape;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.ShapeEditFragment;

public abstract class ShapeAdapter extends RecyclerView.Adapter {

    public ShapeEditFragment host;
    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    public int selectedIndex = 0;

    public ShapeAdapter(ShapeEditFragment host) {
        this.host = host;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.view_shape_item, parent, false);
        RecyclerView.ViewHolder itemViewHolder = new ShapeViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ShapeViewHolder viewHolder = (ShapeViewHolder) holder;
        int thumb = getThumbId(position);
        if (thumb != -1) {
            // Glide.with(host) ties the load to the fragment's lifecycle; RESULT caches the
            // resized image on disk.
            Glide.with(host).load(thumb).diskCacheStrategy(DiskCacheStrategy.RESULT).into(viewHolder.icon);
        } else {
            // No bundled thumbnail: load the shape file by its two-digit, 1-based index
            String index = "";
            // Position 6 gives "07"; position 11 gives "12".
            if (position + 1 < 10) {
                index = "0" + (position + 1);
            } else {
                index = "" + (position + 1);
            }
            // Needs the fragment to be attached, since getActivity() supplies the application
            // context.
            String path = getShapePath(host.getActivity().getApplicationContext(), index);
            // thumbnail(0.2f) shows a one-fifth-size preview while the full file loads.
            Glide.with(host).load(path).diskCacheStrategy(DiskCacheStrategy.RESULT).thumbnail(0.2f).into(viewHolder.icon);
        }
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShapeAdapter.this.selectedIndex = position;
                // Rebinding all rows clears the old highlight and draws the new one, because the
                // background is set only during binding.
                ShapeAdapter.this.notifyDataSetChanged();
                ShapeAdapter.this.host.selectOptimizedFrame(position);
            }
        });

        if (selectedIndex == position) {
            viewHolder.frame.setBackgroundResource(R.drawable.shape_fliter_item_bg);
        } else {
            // Reset explicitly because a recycled holder may still carry the highlight from an
            // earlier row.
            viewHolder.frame.setBackgroundResource(0);
        }
    }

    @Override
    public final int getItemCount() {
        return getCount();
    }

    protected abstract int getCount();

    protected abstract String getShapePath(Context context, String index);

    protected abstract int getThumbId(int position);

    public final class ShapeViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public LinearLayout frame;

        public ShapeViewHolder(View root) {
            super(root);
            icon = root.findViewById(R.id.icon);
            frame = root.findViewById(R.id.frame_item_layout);
        }
    }
}
