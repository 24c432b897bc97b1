/*
 * Shows fourteen plain colour swatches for collage backgrounds and frames the selected one. A tap
 * stores the position, rebinds all items and passes the position and the hex string to the
 * BackgroundSelectListener. clearSelection moves the frame back to the first swatch without
 * notifying the listener.
 */
package com.brinelin.imageeditlibrary.editimage.collage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundSelectListener;

/**
 * Plain colour backgrounds; item 0 is white.
 */
public final class BackgroundTypeTwoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public BackgroundSelectListener listener;
    /**
     * getItemCount treats a null array as empty, but onBindViewHolder parses each entry with a '#'
     * prefix, so entries must be valid hex colours.
     */
    public String[] colors = new String[]{"FFFFFF", "000000", "F44336", "E91E63", "9C27B0", "3F51B5",
            "2196F3", "00BCD4", "4CAF50", "CDDC39", "FFEB3B", "FF9800", "795548", "9E9E9E"};
    public int selectedPosition = 0;

    public BackgroundTypeTwoAdapter(Context context, BackgroundSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return colors != null ? colors.length : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_fill_item, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        LinearLayout frame = (LinearLayout) holder.itemView.findViewById(R.id.frame_item_layout);
        ImageView icon = (ImageView) holder.itemView.findViewById(R.id.icon);
        // Cleared so a recycled view shows only the colour.
        icon.setImageDrawable(null);
        icon.setBackgroundColor(Color.parseColor("#" + colors[position]));
        frame.setBackgroundResource(selectedPosition == position ? R.drawable.shape_fliter_item_bg : 0);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    // The listener gets the raw hex string, e.g. "000000" for position 1.
                    listener.onColorSelected(position, colors[position]);
                }
            }
        });
    }

    public void clearSelection() {
        // Reset means back to index 0 (white), not to no selection, so one swatch stays framed.
        selectedPosition = 0;
        notifyDataSetChanged();
    }
}
