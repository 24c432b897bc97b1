/*
 * Binds a list of white balance mode names to icon rows. The mode stored under
 * preference_white_balance gets its selected drawable and every other mode its normal one. Each
 * bind also turns the icon toward the shared rotation angle, and a tap reports the row's position
 * to the Listener.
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

public final class WhiteBalanceAdapter extends RecyclerView.Adapter {
    /**
     * A mode missing from normalIcons gets no image and no click handler when bound; every key put
     * here also has an entry in selectedIcons.
     */
    public Map<String, Integer> normalIcons = new HashMap<>();
    private Map<String, Integer> selectedIcons = new HashMap<>();

    public Listener listener;
    private Context context;
    private List<String> modes;
    private SharedPreferences prefs;
    /**
     * Angle in degrees that every icon turns toward, read again on each bind.
     */
    public float rotation;

    final private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_white_balance);
        }
    }

    public WhiteBalanceAdapter(Context context, List<String> modes) {
        this.context = context;
        this.modes = modes;

        normalIcons.put("auto", R.drawable.wb_auto);
        normalIcons.put("cloudy-daylight", R.drawable.wb_cloudy_daylight);
        normalIcons.put("daylight", R.drawable.wb_daylight);
        normalIcons.put("incandescent", R.drawable.wb_incandescent);
        normalIcons.put("manual-cct", R.drawable.wb_manual_cct);
        normalIcons.put("shade", R.drawable.wb_shade);
        normalIcons.put("twilight", R.drawable.wb_twilight);
        normalIcons.put("warm-fluorescent", R.drawable.wb_warm_fluorescent);

        selectedIcons.put("auto", R.drawable.wb_auto_slt);
        selectedIcons.put("cloudy-daylight", R.drawable.wb_cloudy_daylight_slt);
        selectedIcons.put("daylight", R.drawable.wb_daylight_slt);
        selectedIcons.put("incandescent", R.drawable.wb_incandescent_slt);
        selectedIcons.put("manual-cct", R.drawable.wb_manual_cct_slt);
        selectedIcons.put("shade", R.drawable.wb_shade_slt);
        selectedIcons.put("twilight", R.drawable.wb_twilight_slt);
        selectedIcons.put("warm-fluorescent", R.drawable.wb_warm_fluorescent_slt);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int type) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_white_balance, container, false);
        return new ViewHolder(itemView);
    }

    @Override public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Read from the default preferences on every bind, defaulting to "auto" when unset, so
        // rebinding after the preference changes moves the highlight.
        String selectedMode = prefs.getString("preference_white_balance", "auto");
        if (viewHolder instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            String it = modes.get(position);
            if (normalIcons.get(it) != null) {
                if (it.equals(selectedMode)) {
                    holder.icon.setImageResource(selectedIcons.get(it));
                } else {
                    holder.icon.setImageResource(normalIcons.get(it));
                }
                View rotatedView = holder.icon;

                // Takes the shorter turn: with rotation 0 and the icon at 270, diff is -270, and
                // adding 360 gives 90, so the icon turns 90 degrees forward instead of 270 back;
                // differences from -181 to 181 are kept as they are.
                float diff = rotation - rotatedView.getRotation();
                if (diff > 181f) {
                    diff -= 360f;
                } else if (diff < -181f) {
                    diff += 360f;
                }

                // rotationBy adds diff to the current angle over 100 ms, easing in and out.
                rotatedView.animate()
                        .rotationBy(diff)
                        .setDuration(100)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();

                if (listener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // Passes the bound position, not the mode string, so the caller must
                            // look the mode up itself.
                            listener.onSelected(position);
                        }
                    });
                }
            }
        }
    }

    @Override public int getItemCount() {
        return modes.size();
    }

    public interface Listener {
        void onSelected(int position);
    }
}
