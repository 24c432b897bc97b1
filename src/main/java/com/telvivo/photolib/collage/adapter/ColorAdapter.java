/*
 * Supplies the border page's row of colour squares. The square at selectedIndex is drawn at 0.7
 * scale. A tap records the new selection, fills a 50x50 bitmap with that colour and gives it to
 * the fragment's freePuzzleView as its border bitmap. It then redraws that view and rebinds every
 * square so that the smaller square moves to the new choice.
 */
package com.telvivo.photolib.collage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.telvivo.photolib.collage.edit.BorderFragment;

/**
 * Border colour swatches of the border page: a tap gives the free canvas pieces a border of that
 * colour.
 */
public final class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The array's order is the adapter position, and getItemCount follows its length.
     */
    public static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.GRAY, Color.RED, 0xFFFF9500,
            Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};

    private final BorderFragment fragment;
    private final int itemSize;
    /**
     * Starts at 0, so the first colour is shown selected before any tap.
     */
    public int selectedIndex;

    public ColorAdapter(BorderFragment fragment, Context context) {
        this.fragment = fragment;
        // 40dp in pixels; at density 3 that is 120px, with a margin of 120 / 8 = 15px on each
        // side.
        itemSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getItemCount() {
        return COLORS.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = new View(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemSize, itemSize);
        params.setMargins(itemSize / 8, itemSize / 8, itemSize / 8, itemSize / 8);
        view.setLayoutParams(params);
        // ViewHolder is abstract, so an empty anonymous subclass is used.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        holder.itemView.setBackgroundColor(COLORS[position]);
        // The selected swatch is drawn smaller, so that the panel shows around it.
        float scale = position == selectedIndex ? 0.7f : 1f;
        holder.itemView.setScaleX(scale);
        holder.itemView.setScaleY(scale);
        // The listener is replaced on every bind and keeps the position it was bound with.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position;
                // A new tile is created on every tap.
                Bitmap tile = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
                tile.eraseColor(COLORS[position]);
                fragment.freePuzzleView.setBorderBitmap(tile);
                fragment.freePuzzleView.invalidate();
                // A full rebind returns the previously selected square to scale 1.
                notifyDataSetChanged();
            }
        });
    }
}
