/*
 * Lists a fixed palette of twelve fill colours for the border tool and frames the chosen one. A
 * tap records the index and rebinds every item so the frame moves. If the fragment has a border
 * view, the tap also switches that view to fill-colour mode with the tapped colour.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.BorderFragment;

/**
 * Fill colours of the border; item 0 is white.
 */
public final class BorderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Hex strings without '#'; the '#' is added before Color.parseColor, so each entry must be six
     * or eight hex digits.
     */
    private static final String[] colors = new String[]{"FFFFFF", "000000", "F44336", "E91E63", "9C27B0",
            "3F51B5", "2196F3", "00BCD4", "4CAF50", "FFEB3B", "FF9800", "795548"};
    public int selectedIndex = 0;
    private BorderFragment fragment;

    public BorderAdapter(BorderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return colors.length;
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
        // The icon image is cleared so only the background colour shows, also when a recycled view
        // had an image.
        icon.setImageDrawable(null);
        icon.setBackgroundColor(Color.parseColor("#" + colors[position]));
        frame.setBackgroundResource(selectedIndex == position ? R.drawable.shape_fliter_item_bg : 0);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time; notifyDataSetChanged rebinds all
                // items, which refreshes every listener with its current position.
                selectedIndex = position;
                notifyDataSetChanged();
                if (fragment.borderView != null) {
                    fragment.borderView.setIsFillColor(true);
                    fragment.borderView.setFillColor(Color.parseColor("#" + colors[position]));
                }
            }
        });
    }
}
