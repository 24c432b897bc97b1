/*
 * Lists scene modes in a RecyclerView as icons, and shows the item equal to the saved
 * "preference_scene_mode" value (default "auto") with its selected drawable. The constructor fills
 * the plain and selected maps with the same nineteen keys. Each bind looks up the item string
 * there, rotates the icon toward the public rotation field by the shortest turn and connects
 * clicks to the listener. Items whose string has no icon get no image, no rotation and no click
 * handler.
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

public final class SceneAdapter extends RecyclerView.Adapter {

    /**
     * Keys are the scene mode strings as they appear in the item list. A string missing here is
     * skipped entirely on bind, including its click handler.
     */
    public Map<String, Integer> icons = new HashMap<>();
    /**
     * Must hold a drawable for every key of icons, since the selected branch unboxes this lookup
     * directly.
     */
    private Map<String, Integer> selectedIcons = new HashMap<>();

    private Context context;
    private SharedPreferences preferences;
    private List<String> items;

    public OnSceneSelectedListener listener;
    /**
     * Angle in degrees applied to every icon on its next bind. Changing it alone does not move
     * icons already on screen.
     */
    public float rotation;

    public SceneAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        icons.put("action", R.drawable.scn_action);
        icons.put("ar", R.drawable.scn_ar);
        icons.put("auto", R.drawable.scn_auto);
        icons.put("backlight", R.drawable.scn_backlight);
        icons.put("beach", R.drawable.scn_beach);
        icons.put("candlelight", R.drawable.scn_candlelight);
        icons.put("fireworks", R.drawable.scn_fireworks);
        icons.put("flowers", R.drawable.scn_flowers);
        icons.put("hdr", R.drawable.scn_hdr);
        icons.put("landscape", R.drawable.scn_landscape);
        icons.put("night", R.drawable.scn_night);
        icons.put("night-portrait", R.drawable.scn_night_portrait);
        icons.put("party", R.drawable.scn_party);
        icons.put("portrait", R.drawable.scn_portrait);
        icons.put("steadyphoto", R.drawable.scn_steadyphoto);
        icons.put("snow", R.drawable.scn_snow);
        icons.put("sports", R.drawable.scn_sports);
        icons.put("sunset", R.drawable.scn_sunset);
        icons.put("theatre", R.drawable.scn_theatre);

        selectedIcons.put("action", R.drawable.scn_action_slt);
        selectedIcons.put("ar", R.drawable.scn_ar_slt);
        selectedIcons.put("auto", R.drawable.scn_auto_slt);
        selectedIcons.put("backlight", R.drawable.scn_backlight_slt);
        selectedIcons.put("beach", R.drawable.scn_beach_slt);
        selectedIcons.put("candlelight", R.drawable.scn_candlelight_slt);
        selectedIcons.put("fireworks", R.drawable.scn_fireworks_slt);
        selectedIcons.put("flowers", R.drawable.scn_flowers_slt);
        selectedIcons.put("hdr", R.drawable.scn_hdr_slt);
        selectedIcons.put("landscape", R.drawable.scn_landscape_slt);
        selectedIcons.put("night", R.drawable.scn_night_slt);
        selectedIcons.put("night-portrait", R.drawable.scn_night_portrait_slt);
        selectedIcons.put("party", R.drawable.scn_party_slt);
        selectedIcons.put("portrait", R.drawable.scn_portrait_slt);
        selectedIcons.put("steadyphoto", R.drawable.scn_steadyphoto_slt);
        selectedIcons.put("snow", R.drawable.scn_snow_slt);
        selectedIcons.put("sports", R.drawable.scn_sports_slt);
        selectedIcons.put("sunset", R.drawable.scn_sunset_slt);
        selectedIcons.put("theatre", R.drawable.scn_theatre_slt);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_scene, parent, false);
        return new SceneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Read on each bind, so the highlight follows the saved scene once the list is rebound.
        String selectScn = preferences.getString("preference_scene_mode", "auto");
        // The lookup runs before the holder type check, so position has to be a valid index into
        // items.
        String iconString = items.get(position);

        if (holder instanceof SceneViewHolder) {
            if (icons.get(iconString) != null) {
                if (iconString.equals(selectScn)) {
                    ((SceneViewHolder) holder).imageView.setImageResource(selectedIcons.get(iconString));
                } else {
                    ((SceneViewHolder) holder).imageView.setImageResource(icons.get(iconString));
                }

                // We want to always rotate the icons the least amount needed to reach the new rotation, so keep the difference between -180 and 180.
                View v = ((SceneViewHolder) holder).imageView;
                // Example: a target of -90 with the icon at 180 gives -270, which is below -181,
                // so it becomes 90 and the icon turns a quarter back rather than three quarters.
                // Differences up to 181 either way are kept as they are.
                float diff = rotation - v.getRotation();
                if (diff > 180 + 1.0f) {
                    diff = diff - 360;
                } else if (diff < -180 - 1.0f) {
                    diff = diff + 360;
                }
                // rotationBy adds to the current angle, so this animation ends on the target value
                // after 100 ms.
                v.animate().rotationBy(diff).setDuration(100).setInterpolator(new AccelerateDecelerateInterpolator()).start();

                // The position is fixed when the row is bound. If items changes, the rows have to
                // be rebound so that clicks report current indices.
                if (listener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onSceneSelected(position);
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private final class SceneViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        SceneViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_scene);
        }
    }

    public interface OnSceneSelectedListener {
        void onSceneSelected(int position);
    }
}
