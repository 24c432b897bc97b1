/*
 * Shows one tile per beauty level string and reports taps by adapter position. A tile is marked
 * selected when its string equals the stored "preference_beauty" value, which defaults to "0", and
 * that value is read again from preferences on every bind, so rebinding after a change moves the
 * mark.
 */
package com.ss.camera.UI.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selfiecam.photoeditor.R;
import com.ss.camera.UI.BeautyLevelView;

public final class BeautyAdapter extends RecyclerView.Adapter {

    public OnLevelSelectedListener listener;
    private Context context;
    private String[] levels;

    public BeautyAdapter(String[] level, Context ctx) {
        levels = level;
        context = ctx;
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return new BeautyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_beauty, viewGroup, false));
    }

    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String beauty = preferences.getString("preference_beauty", "0");

        if (holder instanceof BeautyViewHolder) {
            ((BeautyViewHolder) holder).levelView.setBeautyLevel(Integer.parseInt(levels[position]));
            if (beauty.equals(levels[position])) {
                ((BeautyViewHolder) holder).levelView.setIsSelect(true);
            } else {
                ((BeautyViewHolder) holder).levelView.setIsSelect(false);
            }
            // Click handlers are attached only if listener is set before the tile is bound, and
            // the callback gets the tile's position, not its level value.
            if (null != listener) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        listener.onLevelSelected(position);
                    }
                });
            }
        }
    }

    public interface OnLevelSelectedListener {
        void onLevelSelected(int level);
    }

    @Override
    public final int getItemCount() {
        return levels.length;
    }

    final class BeautyViewHolder extends RecyclerView.ViewHolder {
        BeautyLevelView levelView;

        public BeautyViewHolder(View itemView) {
            super(itemView);
            levelView = ((BeautyLevelView) itemView.findViewById(R.id.level));
        }
    }

}
