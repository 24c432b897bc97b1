/*
 * Shows one swatch per entry of BackgroundData.colors and tells the rest of the app about a tapped
 * swatch by broadcast. Each entry is prefixed with '#' and parsed into a color when bound. A tap
 * sends a set_background_color Intent carrying that color and the position, records the position
 * as selected, and rebinds every item so only that swatch shows its check icon.
 */
package com.melvozo.squarephoto.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvozo.squarephoto.BackgroundData;
import com.melvozo.squarephoto.R;

public final class BackgroundColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Created on the first tap and reused after that; putExtra replaces the earlier color and
     * position, so each broadcast carries only the latest choice.
     */
    Intent broadcastIntent;
    /**
     * -1 matches no position, so no check icon shows until the first tap unless a caller sets this
     * public field and rebinds.
     */
    public int selectedPosition = -1;

    public BackgroundColorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bg_color, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ColorViewHolder viewHolder = (ColorViewHolder) holder;

        if (position == selectedPosition) {
            if (viewHolder.chooseIcon.getVisibility() == View.INVISIBLE) {
                viewHolder.chooseIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (viewHolder.chooseIcon.getVisibility() == View.VISIBLE) {
                viewHolder.chooseIcon.setVisibility(View.INVISIBLE);
            }
        }

        // An entry such as 336699 becomes #336699 here; Color.parseColor throws
        // IllegalArgumentException if the entry is not a valid hex color.
        final int color = Color.parseColor("#" + BackgroundData.colors[position]);
        viewHolder.colorView.setBackgroundColor(color);
        viewHolder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (broadcastIntent == null) {
                    broadcastIntent = new Intent("set_background_color");
                }
                broadcastIntent.putExtra("color", color);
                broadcastIntent.putExtra("position", position);
                context.sendBroadcast(broadcastIntent);
                if (selectedPosition != position) {
                    selectedPosition = position;
                }
                // Rebinding every item is what hides the icon on the swatch chosen before, since
                // only onBindViewHolder changes icon visibility.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the color table, so position n always shows entry n.
        return BackgroundData.colors.length;
    }

    public final class ColorViewHolder extends RecyclerView.ViewHolder {
        View colorView, chooseIcon;

        public ColorViewHolder(View view) {
            super(view);
            colorView = view.findViewById(R.id.color);
            chooseIcon = view.findViewById(R.id.iv_choose);
        }
    }
}
