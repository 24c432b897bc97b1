/*
 * Supplies ISO choices to a RecyclerView as icons, and draws the entry that matches the stored
 * "preference_iso" value (default "auto") with its selected drawable. The constructor fills both
 * maps with the same keys, including plain and "ISO"-prefixed spellings of each number, so either
 * form in the item list gets an icon. Each bind also animates the icon toward the public rotation
 * field and wires clicks to the listener with the item's position.
 */
package com.ss.camera.UI.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.selfiecam.photoeditor.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IsoAdapter extends RecyclerView.Adapter {

    /**
     * Item strings with no entry here are shown with no image set and no rotation. The same keys
     * must also exist in selectedIcons, because the selected branch unboxes its lookup.
     */
    public Map<String, Integer> icons = new HashMap<>();
    private Map<String, Integer> selectedIcons = new HashMap<>();
    private Context context;
    private SharedPreferences preferences;
    private List<String> items;
    public OnIsoSelectedListener listener;
    /**
     * Target angle in degrees for every icon. It only takes effect on the next bind, so a caller
     * that changes it has to have the rows rebound.
     */
    public float rotation;

    public IsoAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;

        icons.put("auto", R.drawable.iso_auto);
        icons.put("ISO_HJR", R.drawable.iso_hjr);
        icons.put("100", R.drawable.iso_100);
        icons.put("200", R.drawable.iso_200);
        icons.put("400", R.drawable.iso_400);
        icons.put("800", R.drawable.iso_800);
        icons.put("1600", R.drawable.iso_1600);
        icons.put("3200", R.drawable.iso_3200);

        // ISO values that are reported with an "ISO" prefix
        icons.put("ISO100", R.drawable.iso_100);
        icons.put("ISO200", R.drawable.iso_200);
        icons.put("ISO400", R.drawable.iso_400);
        icons.put("ISO800", R.drawable.iso_800);
        icons.put("ISO1600", R.drawable.iso_1600);
        icons.put("ISO3200", R.drawable.iso_3200);

        selectedIcons.put("auto", R.drawable.iso_auto_slt);
        selectedIcons.put("ISO_HJR", R.drawable.iso_hjr_slt);
        selectedIcons.put("100", R.drawable.iso_100_slt);
        selectedIcons.put("200", R.drawable.iso_200_slt);
        selectedIcons.put("400", R.drawable.iso_400_slt);
        selectedIcons.put("800", R.drawable.iso_800_slt);
        selectedIcons.put("1600", R.drawable.iso_1600_slt);
        selectedIcons.put("3200", R.drawable.iso_3200_slt);

        // ISO values that are reported with an "ISO" prefix
        selectedIcons.put("ISO100", R.drawable.iso_100_slt);
        selectedIcons.put("ISO200", R.drawable.iso_200_slt);
        selectedIcons.put("ISO400", R.drawable.iso_400_slt);
        selectedIcons.put("ISO800", R.drawable.iso_800_slt);
        selectedIcons.put("ISO1600", R.drawable.iso_1600_slt);
        selectedIcons.put("ISO3200", R.drawable.iso_3200_slt);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_iso, parent, false);
        return new IsoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The preference is read on every bind, so a newly saved ISO shows as selected once the
        // rows are rebound.
        String selected = preferences.getString("preference_iso", "auto");
        if (holder instanceof IsoViewHolder) {
            String item = items.get(position);
            if (icons.get(item) != null) {
                if (selected.equals(item)) {
                    ((IsoViewHolder) holder).imageView.setImageResource(selectedIcons.get(item));
                } else {
                    ((IsoViewHolder) holder).imageView.setImageResource(icons.get(item));
                }
                View v = ((IsoViewHolder) holder).imageView;

                float diff;

                // We want to always rotate the icons the least amount needed to reach the new rotation, so keep the difference between -180 and 180.
                diff = rotation - v.getRotation();
                // The 1-degree slack means a difference of exactly 180 is kept as it is. Example:
                // a target of 90 with the icon at -180 gives 270, which becomes -90, a quarter
                // turn back instead of three quarters forward.
                if (diff > 180 + 1.0f) {
                    diff = diff - 360;
                } else if (diff < -180 - 1.0f) {
                    diff = diff + 360;
                }
                // rotationBy is relative to the current angle, so the corrected difference lands
                // the icon on the target after 100 ms.
                v.animate().rotationBy(diff).setDuration(100).setInterpolator(new AccelerateDecelerateInterpolator()).start();
            }
            // Unlike the icon step, this click handler is attached even for items without an icon.
            // The position is captured at bind time, so rows must be rebound after the list
            // changes for clicks to report current indices.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onIsoSelected(position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private final class IsoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        IsoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_iso);
        }
    }

    public interface OnIsoSelectedListener {
        void onIsoSelected(int position);
    }
}
