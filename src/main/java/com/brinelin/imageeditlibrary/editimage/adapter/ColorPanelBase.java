/*
 * Supplies a row of square colour swatches plus one grey "M" item after them that stands for the
 * mosaic brush. The list has colorValues.length + 1 items, and only the extra last position is the
 * mosaic item. A tap moves the tick to the tapped swatch and tells the listener either the colour
 * or, through the default-empty onMosaicSelected, that the mosaic was chosen. selectColor lets
 * callers sync the tick with a colour chosen elsewhere.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Colour swatches in a row; the last item of the plain panel is the mosaic brush.
 */
public class ColorPanelBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_MOSAIC = 0;
    private static final int TYPE_COLOR = 1;

    public interface ColorChangeListener {
        void onColorChanged(int color);

        default void onMosaicSelected() {
        }
    }

    /**
     * Hex values without '#'; replacing this array changes both the swatches and the mosaic
     * position, which is index colorValues.length.
     */
    public String[] colorValues = new String[]{"FFFFFF", "000000", "FF3B30", "FF9500", "FFCC00", "4CD964",
            "5AC8FA", "007AFF", "5856D6", "FF2D55", "8E8E93", "A2845E"};
    /**
     * -1 means no swatch is ticked; the mosaic index can also be stored here, but the mosaic item
     * never shows a tick.
     */
    public int selectedIndex = -1;
    protected Context context;
    protected ColorChangeListener listener;

    public ColorPanelBase(Context context, ColorChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return colorValues.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == colorValues.length ? TYPE_MOSAIC : TYPE_COLOR;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView swatch = new TextView(parent.getContext());
        // 36dp converted to pixels, e.g. 108 px at density 3.
        int size = (int) (36 * parent.getResources().getDisplayMetrics().density);
        swatch.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        swatch.setGravity(android.view.Gravity.CENTER);
        return new RecyclerView.ViewHolder(swatch) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView swatch = (TextView) holder.itemView;
        if (getItemViewType(position) == TYPE_MOSAIC) {
            swatch.setBackgroundColor(Color.GRAY);
            swatch.setText("M");
        } else {
            swatch.setBackgroundColor(Color.parseColor("#" + colorValues[position]));
            swatch.setText(position == selectedIndex ? "✓" : "");
        }
        swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, and a
                // negative value, as for an item being removed, ends the click.
                int index = holder.getAdapterPosition();
                if (index < 0) {
                    return;
                }
                applySelection(index);
                if (listener == null) {
                    return;
                }
                if (getItemViewType(index) == TYPE_MOSAIC) {
                    listener.onMosaicSelected();
                } else {
                    listener.onColorChanged(Color.parseColor("#" + colorValues[index]));
                }
            }
        });
    }

    public void applySelection(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int index) {
        applySelection(index);
    }

    public int getSelectedPosition() {
        return selectedIndex;
    }

    // Selects the swatch of the given colour, or none.
    public void selectColor(int color) {
        for (int i = 0; i < colorValues.length; i++) {
            if (color == Color.parseColor("#" + colorValues[i])) {
                applySelection(i);
                return;
            }
        }
        // No match clears the tick; the mosaic item is never matched because the loop stops before
        // its index.
        applySelection(-1);
    }
}
