/*
 * Drives a ten-item side panel of camera toggles: each adapter position shows a fixed title and
 * icon, and a tap flips or cycles one setting in the default SharedPreferences and calls into
 * MainActivity. Burst, timer, grid and touch-shot taps also store a key such as "3x" in
 * activity.buttonStates. bindState reads a key from positionKeys, maps it to a drawable and a
 * label, and colours it by whether it is a default-state key. Pro, face, sound and audio items
 * read their state at bind time, so their taps end with notifyDataSetChanged. Pro mode and HDR
 * call into each other through toggleProMode and toggleHdr.
 */
package com.ss.camera.UI.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selfiecam.photoeditor.R;
import com.ss.camera.MainActivity;
import com.ss.camera.HdrTipListener;
import com.ss.camera.Preview.beauty.BeautyPreviewView;
import com.ss.camera.UI.CameraMainPage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder receives a plain ViewHolder and casts
 * it to ItemHolder. The cast holds because onCreateViewHolder creates nothing but ItemHolder
 * instances.
 */
public final class LeftPanelAdapter extends RecyclerView.Adapter {
    private final String TAG = "FragmentLeftAdapter";
    /**
     * Cast from the constructor's Context. Every preference side effect, message, analytics event
     * and view lookup in this adapter goes through it.
     */
    MainActivity activity;
    /**
     * These are indices into positionKeys, not adapter positions. The burst item sits at adapter
     * position 2 but its key is at positionKeys index 6, timer (position 3) at 4, grid (position
     * 6) at 1, HDR (position 9) at 3 and touch shot (position 8) at 5. The cycle methods use the
     * same numbers in their activity.buttonStates.set calls.
     */
    private final int itemBurst = 6;
    private final int itemHdr = 3;
    private final int itemGrid = 1;
    private final int itemPro = 1;
    private final int itemTimer = 4;
    private final int itemTouch = 5;
    /**
     * Replaced in the constructor by a fixed-size list view of keys, so add or remove on it would
     * throw UnsupportedOperationException. bindState only calls contains on it.
     */
    private List<String> activeKeys = new ArrayList<>();
    /** 图标映射关系map */
    private Map<String, Integer> iconMap = new HashMap<>();
    /**
     * Keys that bindState shows with a white label. Any other key, such as "3x" or "10s", gets
     * camera_left_text_color, the same colour the pro, face, sound and audio items use when
     * switched on. Editing this array changes which states read as active.
     */
    private String[] keys = new String[]{"beauty", "beauty_forbid", "flash_off", "none", "preference_ratio_fs", "preference_ratio_1x1", "preference_ratio_4x3", "std", "hdr_forbid", "0s", "touch_none", "1x", "scene", "iso", "white_balance", "led_off"};
    /**
     * Target angle in degrees that onBindViewHolder turns each icon towards.
     */
    private float lastRotation;
    /**
     * Held by reference from the constructor, not copied, so entries the caller changes in that
     * list show on the next bindState. Every key bindState reads must be in iconMap, or unboxing
     * the null Integer throws NullPointerException.
     */
    private List<String> positionKeys;
    /** 标题映射关系map */
    private Map<String, Integer> labelMap = new HashMap<>();
    /**
     * Read when the audio item (position 4) is bound: true shows the selected icon and the
     * highlight colour. Changing it has no visible effect until that item is rebound.
     */
    public boolean audioOn = false;
    public boolean isDirty = false;

    /**
     * 左侧面板按钮文字标签
     */
    private String[] titles = new String[]{"Setting", "Pro", "Burst", "Timer", "Audio", "Face", "Grid", "Sound", "Touch Shot", "HDR"};

    /**
     * Shows the state key held at the given positionKeys index (not the adapter position) on a
     * holder. Example: if index 6 holds "3x", the icon becomes camera2_left_burst_sel and the
     * label the burst_3x string. Because "3x" is not in activeKeys, the label is also coloured
     * camera_left_text_color.
     */
    final void bindState(LeftPanelAdapter.ItemHolder holder, int position) {
        int iconRes = ((Integer) this.iconMap.get(this.positionKeys.get(position))).intValue();
        holder.icon.setImageResource(iconRes);
        int labelRes;
        // Only the grid, timer and burst keys (indices 1, 4 and 6) replace the label text. Other
        // items keep the title that onBindViewHolder set.
        if (position == 1 || position == 4 || position == 6) {
            // A key at these indices that is missing from labelMap, such as a grid value other
            // than none, 2x2 or 3x3, throws NullPointerException on unboxing.
            labelRes = ((Integer) this.labelMap.get(this.positionKeys.get(position))).intValue();
            holder.label.setText(labelRes);
        }
        if (this.activeKeys.contains(this.positionKeys.get(position))) {
            holder.label.setTextColor(this.activity.getResources().getColor(R.color.colorWhite));
        } else {
            holder.label.setTextColor(this.activity.getResources().getColor(R.color.camera_left_text_color));
        }
    }

    /**
     * context must be a MainActivity or the cast throws ClassCastException. Several keys share one
     * drawable: every burst count above "1x" maps to camera2_left_burst_sel, and every timer above
     * "0s" to camera2_left_timer_sel. For those items only the label tells the values apart.
     */
    public LeftPanelAdapter(Context context, List<String> positionKeys) {
        this.activity = (MainActivity) context;
        this.positionKeys = positionKeys;
        this.labelMap.put("1x", Integer.valueOf(R.string.burst_off));
        this.labelMap.put("2x", Integer.valueOf(R.string.burst_2x));
        this.labelMap.put("3x", Integer.valueOf(R.string.burst_3x));
        this.labelMap.put("4x", Integer.valueOf(R.string.burst_4x));
        this.labelMap.put("5x", Integer.valueOf(R.string.burst_5x));
        this.labelMap.put("10x", Integer.valueOf(R.string.burst_10x));
        this.labelMap.put("0s", Integer.valueOf(R.string.timer_0s));
        this.labelMap.put("3s", Integer.valueOf(R.string.timer_3s));
        this.labelMap.put("5s", Integer.valueOf(R.string.timer_5s));
        this.labelMap.put("10s", Integer.valueOf(R.string.timer_10s));
        this.labelMap.put("15s", Integer.valueOf(R.string.timer_15s));
        this.labelMap.put("none", Integer.valueOf(R.string.grid_none));
        this.labelMap.put("2x2", Integer.valueOf(R.string.grid_2x2));
        this.labelMap.put("3x3", Integer.valueOf(R.string.grid_3x3));
        this.iconMap.put("beauty", Integer.valueOf(R.drawable.beauty));
        this.iconMap.put("beauty_selected", Integer.valueOf(R.drawable.beauty_slt));
        this.iconMap.put("beauty_forbid", Integer.valueOf(R.drawable.beauty_forbid));
        this.iconMap.put("flash_off", Integer.valueOf(R.drawable.flash_off));
        this.iconMap.put("flash_auto", Integer.valueOf(R.drawable.flash_auto));
        this.iconMap.put("flash_on", Integer.valueOf(R.drawable.flash_on));
        this.iconMap.put("none", Integer.valueOf(R.drawable.camera2_left_grid));
        this.iconMap.put("2x2", Integer.valueOf(R.drawable.camera2_left_grid_sel));
        this.iconMap.put("3x3", Integer.valueOf(R.drawable.camera2_left_grid_sel));
        this.iconMap.put("preference_ratio_fs", Integer.valueOf(R.drawable.ratio_none));
        this.iconMap.put("preference_ratio_1x1", Integer.valueOf(R.drawable.ratio_1x1));
        this.iconMap.put("preference_ratio_4x3", Integer.valueOf(R.drawable.ratio_3x4));
        this.iconMap.put("std", Integer.valueOf(R.drawable.hdr_off));
        this.iconMap.put("hdr", Integer.valueOf(R.drawable.hdr_on));
        this.iconMap.put("0s", Integer.valueOf(R.drawable.camera2_left_timer));
        this.iconMap.put("3s", Integer.valueOf(R.drawable.camera2_left_timer_sel));
        this.iconMap.put("5s", Integer.valueOf(R.drawable.camera2_left_timer_sel));
        this.iconMap.put("10s", Integer.valueOf(R.drawable.camera2_left_timer_sel));
        this.iconMap.put("15s", Integer.valueOf(R.drawable.camera2_left_timer_sel));
        this.iconMap.put("touch_single", Integer.valueOf(R.drawable.touch_on));
        this.iconMap.put("touch_none", Integer.valueOf(R.drawable.touch_off));
        this.iconMap.put("1x", Integer.valueOf(R.drawable.camera2_left_burst));
        this.iconMap.put("2x", Integer.valueOf(R.drawable.camera2_left_burst_sel));
        this.iconMap.put("3x", Integer.valueOf(R.drawable.camera2_left_burst_sel));
        this.iconMap.put("4x", Integer.valueOf(R.drawable.camera2_left_burst_sel));
        this.iconMap.put("5x", Integer.valueOf(R.drawable.camera2_left_burst_sel));
        this.iconMap.put("10x", Integer.valueOf(R.drawable.camera2_left_burst_sel));
        this.iconMap.put("scene", Integer.valueOf(R.drawable.ic_scene));
        this.iconMap.put("iso", Integer.valueOf(R.drawable.ic_iso));
        this.iconMap.put("white_balance", Integer.valueOf(R.drawable.ic_white_balance));
        this.iconMap.put("scene_selected", Integer.valueOf(R.drawable.ic_scene_slt));
        this.iconMap.put("iso_selected", Integer.valueOf(R.drawable.ic_iso_slt));
        this.iconMap.put("white_balance_selected", Integer.valueOf(R.drawable.ic_white_balance_slt));
        this.iconMap.put("led_off", Integer.valueOf(R.drawable.led_off));
        this.iconMap.put("led_on", Integer.valueOf(R.drawable.led_on));
        this.activeKeys = Arrays.asList(this.keys);
    }

    /**
     * Flips "preference_show_camera2_pro_mode". In both directions it first copies the recorded
     * camera2 white balance, ISO and scene values (default "auto") into preference_white_balance,
     * preference_iso and preference_scene_mode. Switching on rebinds the panel, shows the pro
     * views and may reapply preferences. Switching off hands the rest to activity.clickedTvPro.
     */
    final void toggleProMode() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        SharedPreferences.Editor editor = preferences.edit();
        String valueWhiteBalance = preferences.getString("preference_camera2_white_balance_record_value", "auto");
        editor.putString("preference_white_balance", valueWhiteBalance);
        String valueISO = preferences.getString("preference_camera2_iso_record_value", "auto");
        editor.putString("preference_iso", valueISO);
        String valueScene = preferences.getString("preference_camera2_scene_record_value", "auto");
        editor.putString("preference_scene_mode", valueScene);
        boolean isProMode = preferences.getBoolean("preference_show_camera2_pro_mode", false);
        editor.putBoolean("preference_show_camera2_pro_mode", !isProMode);
        // apply() updates the in-memory preferences at once and writes to disk later. That is why
        // the rebind triggered below already sees the flipped flag.
        editor.apply();
        // isProMode still holds the value from before the flip, so this branch runs when pro mode
        // is being switched on.
        if (!isProMode) {
            // Rebinding lets position 1 reread the flag and show camera2_left_pro_sel.
            this.notifyDataSetChanged();
            CameraMainPage fragment = this.activity.uiManager;
            // uiManager may be null; in that case the pro-mode adapter setup is skipped.
            if (fragment != null) {
                fragment.setupProModeAdapter();
            }
            if (this.activity.actionBar != null && this.activity.actionBar.isShowing()) {
                this.activity.actionBar.dismiss();
            }
            // The pro panels are shown, and the bottom bar is hidden but keeps its layout space.
            this.activity.findViewById(R.id.rv_camera2_pro).setVisibility(View.VISIBLE);
            this.activity.findViewById(R.id.rl_camera2_pro_mode).setVisibility(View.VISIBLE);
            this.activity.findViewById(R.id.camera2_bottom_bar).setVisibility(View.INVISIBLE);
            this.activity.findViewById(R.id.ib_exp_lock).setVisibility(View.GONE);
            String photoMode = preferences.getString("preference_photo_mode", "preference_photo_mode_std");
            boolean bIsHdrPhoto = photoMode.equals("preference_photo_mode_hdr");
            // When HDR photo mode is active, activity.clickedHdr is called and this method does
            // not call applyPreferences.
            if (bIsHdrPhoto) {
                this.activity.clickedHdr(new View(this.activity));
            } else if (!"auto".equals(valueScene) ||
                    !"auto".equals(valueISO) ||
                    !"auto".equals(valueWhiteBalance)) {
                // Reached only if at least one of the three copied values is not "auto". For
                // example, ISO "400" with the other two at "auto" is enough.
                this.activity.applyPreferences();
            }
            MobclickAgent.onEvent(this.activity, "main_click_pro");
        } else {
            // This method does not call notifyDataSetChanged when pro mode is switched off.
            this.activity.clickedTvPro(new View(this.activity));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself. parent is still
        // passed so the layout params are resolved against it.
        View itemView = LayoutInflater.from(this.activity).inflate(R.layout.fragment_left_item, parent, false);
        return new ItemHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ItemHolder holder = (ItemHolder) viewHolder;
        final View icon = holder.icon;
        float currentRotation = icon.getRotation();
        // Turns the icon the shorter way to lastRotation: a difference beyond ±181 degrees is
        // wrapped by 360. Example: lastRotation 0 with current 270 gives -270, which becomes +90,
        // so the icon turns 90 degrees forward instead of 270 back.
        float rotationDiff = this.lastRotation - currentRotation;
        float ratio = 181.0F;
        if (rotationDiff > ratio) {
            rotationDiff -= 360.0F;
        } else if (rotationDiff < -ratio) {
            rotationDiff += 360.0F;
        }
        // The 100 ms animation runs on every bind, including each rebind caused by
        // notifyDataSetChanged.
        icon.animate().rotationBy(rotationDiff).setDuration(100).setInterpolator(new AccelerateDecelerateInterpolator()).start();

        // 重置标签文字和颜色
        holder.label.setTextColor(this.activity.getResources().getColor(R.color.colorWhite));
        // titles is indexed by adapter position, so its order must match both position switches.
        // bindState later overwrites this text for burst, timer and grid.
        holder.label.setText(this.titles[position]);
        // Positions 2, 3, 6, 8 and 9 get their icon through bindState with their positionKeys
        // index. Positions 1, 4, 5 and 7 read a preference or audioOn directly. Position 0 always
        // shows the settings icon.
        switch (position) {
            case 0:
                holder.icon.setImageResource(R.drawable.settings);
                break;
            case 2:
                this.bindState(holder, 6);
                break;
            case 3:
                this.bindState(holder, 4);
                break;
            case 4:
                if (this.audioOn) {
                    holder.icon.setImageResource(R.drawable.camera2_left_audio_sel);
                    holder.label.setTextColor(this.activity.getResources().getColor(R.color.camera_left_text_color));
                } else {
                    holder.icon.setImageResource(R.drawable.camera2_left_audio);
                    holder.label.setTextColor(this.activity.getResources().getColor(R.color.colorWhite));
                }
                break;
            case 6:
                this.bindState(holder, 1);
                break;
            case 9:
                this.bindState(holder, 3);
                break;
            case 8:
                this.bindState(holder, 5);
                break;
            case 1:
                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this.activity);
                // Reading the flag at bind time is what lets toggleProMode's notifyDataSetChanged
                // update this item.
                boolean isProMode = preference.getBoolean("preference_show_camera2_pro_mode", false);
                if (isProMode) {
                    holder.icon.setImageResource(R.drawable.camera2_left_pro_sel);
                    holder.label.setTextColor(this.activity.getResources().getColor(R.color.camera_left_text_color));
                } else {
                    holder.icon.setImageResource(R.drawable.camera2_left_pro);
                    holder.label.setTextColor(this.activity.getResources().getColor(R.color.colorWhite));
                }
                break;
            case 5:
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
                // The default false matches the one used when the face item is tapped, so an unset
                // key both shows as off and turns on at the first tap.
                boolean isEnable = preferences.getBoolean("preference_face_detection", false);
                if (isEnable) {
                    holder.icon.setImageResource(R.drawable.ic_face);
                    holder.label.setTextColor(this.activity.getResources().getColor(R.color.camera_left_text_color));
                } else {
                    holder.icon.setImageResource(R.drawable.ic_face_close);
                    holder.label.setTextColor(this.activity.getResources().getColor(R.color.colorWhite));
                }
                break;
            case 7:
                preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
                // Default false, as in the tap handler, so an unset key reads as off and the first
                // tap turns the sound on.
                boolean isOpen = preferences.getBoolean("preference_shutter_sound", false);
                if (isOpen) {
                    holder.icon.setImageResource(R.drawable.ic_shuttersound);
                    holder.label.setTextColor(this.activity.getResources().getColor(R.color.camera_left_text_color));
                } else {
                    holder.icon.setImageResource(R.drawable.ic_shuttersound_close);
                    holder.label.setTextColor(this.activity.getResources().getColor(R.color.colorWhite));
                }
                break;
            default:
                break;
        }

        // 添加条目的点击事件
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // position is captured from this bind. Each rebind installs a new listener, so the
                // listener stays in step with the item after notifyDataSetChanged.
                switch (position) {
                    case 0:
                        // actionBar may be null; it is dismissed only when it exists and is
                        // showing, before settings are opened.
                        if (LeftPanelAdapter.this.activity.actionBar != null && LeftPanelAdapter.this.activity.actionBar.isShowing()) {
                            LeftPanelAdapter.this.activity.actionBar.dismiss();
                        }
                        LeftPanelAdapter.this.activity.clickedSettings(new View(LeftPanelAdapter.this.activity));
                        return;
                    case 1:
                        LeftPanelAdapter.this.toggleProMode();
                        return;
                    case 2:
                        LeftPanelAdapter.this.cycleBurstMode(holder, LeftPanelAdapter.this.activity);
                        // Each cycle method writes the new key into activity.buttonStates before
                        // bindState reads positionKeys. This only shows the new state if
                        // positionKeys is that same list.
                        LeftPanelAdapter.this.bindState(holder, LeftPanelAdapter.this.itemBurst);
                        return;
                    case 3:
                        LeftPanelAdapter.this.cycleTimer(holder, LeftPanelAdapter.this.activity);
                        // The timer key sits at positionKeys index 4, written by cycleTimer as a
                        // value such as "5s".
                        LeftPanelAdapter.this.bindState(holder, LeftPanelAdapter.this.itemTimer);
                        return;
                    case 4:
                        // The audio control preference is set to "noise" on every tap, whether
                        // monitoring then starts or stops.
                        PreferenceManager.getDefaultSharedPreferences(LeftPanelAdapter.this.activity).edit().putString("preference_audio_control", "noise").apply();
                        // Stop or start is chosen by whether activity.cameraController is
                        // non-null, not by audioOn. audioOn only affects how the item is drawn.
                        if (LeftPanelAdapter.this.activity.cameraController != null) {
                            LeftPanelAdapter.this.activity.stopNoiseMonitor(false);
                            if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                                LeftPanelAdapter.this.activity.uiManager.setMoreMenuAudioOn(false);
                                LeftPanelAdapter.this.activity.showMessage("Audio Control Off");
                            }
                            MobclickAgent.onEvent(LeftPanelAdapter.this.activity, "main_click_audio_off");
                        } else {
                            LeftPanelAdapter.this.activity.startNoiseMonitor();
                            if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                                LeftPanelAdapter.this.activity.uiManager.setMoreMenuAudioOn(true);
                                LeftPanelAdapter.this.activity.showMessage("Audio Control On");
                            }
                            MobclickAgent.onEvent(LeftPanelAdapter.this.activity, "main_click_audio");
                        }
                        // Rebinds every item so the audio icon and colour are redrawn from
                        // audioOn.
                        LeftPanelAdapter.this.notifyDataSetChanged();
                        return;
                    case 5:
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LeftPanelAdapter.this.activity);
                        SharedPreferences.Editor editor = preferences.edit();
                        boolean isEnable = preferences.getBoolean("preference_face_detection", false);
                        editor.putBoolean("preference_face_detection", !isEnable);
                        editor.apply();
                        // Reading back right after apply() returns the new value, because apply
                        // updates the in-memory map before its disk write.
                        isEnable = preferences.getBoolean("preference_face_detection", false);
                        if (isEnable) {
                            LeftPanelAdapter.this.activity.showMessage("Detect Face On");
                            MobclickAgent.onEvent(LeftPanelAdapter.this.activity, "main_click_face");
                        } else {
                            LeftPanelAdapter.this.activity.showMessage("Detect Face Off");
                            MobclickAgent.onEvent(LeftPanelAdapter.this.activity, "main_click_face_off");
                        }

                        // Rebinds so position 5 rereads the flag, then asks the activity to apply
                        // preferences. The shutter-sound toggle below skips that second step.
                        LeftPanelAdapter.this.notifyDataSetChanged();
                        LeftPanelAdapter.this.activity.applyPreferences();
                        return;
                    case 6:
                        LeftPanelAdapter.this.cycleGrid(holder, LeftPanelAdapter.this.activity);
                        // The grid key sits at positionKeys index 1, which bindState also labels
                        // from labelMap, for example with the grid_2x2 string.
                        LeftPanelAdapter.this.bindState(holder, LeftPanelAdapter.this.itemGrid);
                        return;
                    case 7:
                        SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(LeftPanelAdapter.this.activity);
                        SharedPreferences.Editor editor1 = preferences1.edit();
                        boolean isOpen = preferences1.getBoolean("preference_shutter_sound", false);
                        editor1.putBoolean("preference_shutter_sound", !isOpen);
                        editor1.apply();
                        isOpen = preferences1.getBoolean("preference_shutter_sound", false);
                        if (isOpen) {
                            LeftPanelAdapter.this.activity.showMessage("Shutter Sound On");
                            MobclickAgent.onEvent(LeftPanelAdapter.this.activity, "main_click_sound");
                        } else {
                            LeftPanelAdapter.this.activity.showMessage("Shutter Sound Off");
                            MobclickAgent.onEvent(LeftPanelAdapter.this.activity, "main_click_sound_off");
                        }
                        LeftPanelAdapter.this.notifyDataSetChanged();
                        return;
                    case 8:
                        LeftPanelAdapter.this.toggleTouchCapture(holder, LeftPanelAdapter.this.activity);
                        // The touch key sits at index 5, so its label stays "Touch Shot";
                        // bindState replaces labels only for indices 1, 4 and 6.
                        LeftPanelAdapter.this.bindState(holder, LeftPanelAdapter.this.itemTouch);
                        return;
                    case 9:
                        // toggleHdr does its own bindState with itemHdr.
                        LeftPanelAdapter.this.toggleHdr(holder);
                        return;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * If pro mode is on, it is left first: toggleProMode then sees the flag true and takes its
     * clickedTvPro branch. Next the activity cycles the photo mode and the HDR item is redrawn.
     * Finally the photo mode is read back to decide whether to show the tip dialog.
     */
    private void toggleHdr(ItemHolder holder) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this.activity);
        boolean isProMode = preference.getBoolean("preference_show_camera2_pro_mode", false);
        if (isProMode) {
            this.toggleProMode();
        }
        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            this.activity.cyclePhotoMode();
        }

        // Runs after cyclePhotoMode, so it shows whatever key positionKeys index 3 holds once the
        // activity has changed the mode.
        this.bindState(holder, this.itemHdr);
        String photoMode = preference.getString("preference_photo_mode", "preference_photo_mode_std");
        boolean bIsHdrPhoto = photoMode.equals("preference_photo_mode_hdr");
        if (bIsHdrPhoto) {
            // The tip flag defaults to true, so the dialog appears on each switch into HDR until
            // that preference holds false. HdrTipListener receives the positive-button click.
            boolean show = preference.getBoolean("preference_camera2_hdr_tip", true);
            if (show) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setTitle(R.string.camera2_hdr_title);
                builder.setMessage(R.string.camera2_hdr_tip);
                // Not cancelable: the back key and outside touches do not close it, only the
                // positive button.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.camera2_hdr_ok, new HdrTipListener(this.activity));
                builder.show();
            }
        }

    }

    /**
     * Advances the stored burst count one step through 1, 2, 3, 4, 5, 10 and mirrors it into
     * buttonStates index 6 as an "Nx" key. Example: stored "5" has index 4, so "10" is written and
     * the key becomes "10x". Stored "10" is the last entry, so it wraps to "1" and "1x". A stored
     * value outside the list gives indexOf -1, and -1 + 1 picks "1".
     */
    private void cycleBurstMode(ItemHolder holder, MainActivity activity) {
        boolean isEquals = TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
        if (isEquals) {
            ArrayList<String> burstModes = new ArrayList<>();
            burstModes.add("1");
            burstModes.add("2");
            burstModes.add("3");
            burstModes.add("4");
            burstModes.add("5");
            burstModes.add("10");
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(activity);
            String burst = preference.getString("preference_burst_mode", "1");
            SharedPreferences.Editor editor = preference.edit();
            int indexOfCurBurst = burstModes.indexOf(burst);
            int size = burstModes.size();
            boolean isLastBurst = indexOfCurBurst == size - 1;
            String modifyBurst = burstModes.get(isLastBurst ? 0 : indexOfCurBurst + 1);

            String mode = modifyBurst;

            editor.putString("preference_burst_mode", modifyBurst);
            editor.apply();

            // The key must match the labelMap and iconMap entries, because bindState unboxes their
            // lookups. "1" becomes "1x", which is shown with the burst_off label.
            activity.buttonStates.set(6, mode + "x");
            isEquals = TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
            boolean equal = TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
            if (!equal) {
                if (mode.equals("1")) {
                    activity.showMessage(activity.getResources().getString(R.string.burst_shooting) + " Off", 16);
                } else {
                    activity.showMessage(activity.getResources().getString(R.string.burst_shooting) + " " + mode + "x", 16);
                    MobclickAgent.onEvent(activity, "main_click_burst_" + mode + "x");
                }
            } else {
                // A count of 1 is reported as Off with its own analytics event. Other counts log
                // main_click_burst_ followed by the "Nx" key.
                if (mode.equals("1")) {
                    activity.showMessage(activity.getResources().getString(R.string.burst_shooting) + " Off");
                    MobclickAgent.onEvent(activity, "main_click_burst_off");
                } else {
                    activity.showMessage(activity.getResources().getString(R.string.burst_shooting) + " " + mode + "x");
                    MobclickAgent.onEvent(activity, "main_click_burst_" + mode + "x");
                }
            }

        }
    }

    /**
     * Same cycle as cycleBurstMode, over delays of 0, 3, 5, 10 and 15 seconds. Stored "10" (index
     * 3) becomes "15", "15" wraps to "0", and an unknown value gives index -1 and so "0". The
     * result goes to preference_timer and, with an "s" suffix, to buttonStates index 4. For
     * example "0s", which is in keys and so shows white.
     */
    private void cycleTimer(ItemHolder holder, MainActivity activity) {
        boolean isEquals = TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
        if (isEquals) {
            ArrayList<String> timerModes = new ArrayList<>();
            timerModes.add("0");
            timerModes.add("3");
            timerModes.add("5");
            timerModes.add("10");
            timerModes.add("15");
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(activity);
            String timer = preference.getString("preference_timer", "0");
            SharedPreferences.Editor editor = preference.edit();
            int indexOfCurTimer = timerModes.indexOf(timer);
            int size = timerModes.size();
            boolean isLastTimer = indexOfCurTimer == size - 1;
            String modifyTimer = timerModes.get(isLastTimer ? 0 : indexOfCurTimer + 1);

            String mode = modifyTimer;
            editor.putString("preference_timer", modifyTimer);
            editor.apply();

            activity.buttonStates.set(4, mode + "s");
            isEquals = TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
            boolean equal = TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
            if (!equal) {
                MobclickAgent.onEvent(activity, "main_click_timer_" + mode + "s");
                if (mode.equals("0")) {
                    activity.showMessage("Timer Off", 16);
                } else {
                    activity.showMessage("Timer " + mode + "s", 16);
                }
            } else {
                if (mode.equals("0")) {
                    activity.showMessage("Timer Off");
                    MobclickAgent.onEvent(activity, "main_click_timer_off");
                } else {
                    activity.showMessage("Timer " + mode + "s");
                    MobclickAgent.onEvent(activity, "main_click_timer_" + mode + "s");
                }
            }

        }
    }

    /**
     * Cycles preference_grid through none, 2x2 and 3x3, wrapping after 3x3 and falling back to
     * none when the stored value is not in the list. After writing the preference it also sets the
     * grid on the preview, which must be a BeautyPreviewView or the cast throws
     * ClassCastException. Only then is the short key written to buttonStates index 1.
     */
    private void cycleGrid(ItemHolder holder, MainActivity activity) {
        boolean isEquals = TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
        if (isEquals) {
            ArrayList<String> gridModes = new ArrayList<>();
            gridModes.add("preference_grid_none");
            gridModes.add("preference_grid_2x2");
            gridModes.add("preference_grid_3x3");
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(activity);
            String grid = preference.getString("preference_grid", "preference_grid_none");
            int indexOfCurGrid = gridModes.indexOf(grid);
            int size = gridModes.size();
            boolean isLastGrid = indexOfCurGrid == size - 1;
            String modifyGrid = gridModes.get(isLastGrid ? 0 : indexOfCurGrid + 1);

            SharedPreferences.Editor editor = preference.edit();
            editor.putString("preference_grid", modifyGrid);
            editor.apply();
            ((BeautyPreviewView) activity.preview.getPreviewView()).setGrid(modifyGrid);

            // 去掉 "preference_grid_" 前缀
            String gridIcon = modifyGrid.substring(16, modifyGrid.length());

            // 16 is the length of "preference_grid_", so "preference_grid_2x2" becomes "2x2", the
            // key that iconMap and labelMap use.
            activity.buttonStates.set(1, gridIcon);
            isEquals = TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
            boolean equal = TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
            if (!equal) {
                MobclickAgent.onEvent(activity, "main_click_grid_" + gridIcon);
                if (modifyGrid.equals("preference_grid_none")) {
                    activity.showMessage("Grid Off", 16);
                } else {
                    activity.showMessage("Grid " + gridIcon, 16);
                }
            } else {
                if (modifyGrid.equals("preference_grid_none")) {
                    activity.showMessage("Grid Off");
                    MobclickAgent.onEvent(activity, "main_click_grid_off");
                } else {
                    activity.showMessage("Grid " + gridIcon);
                    MobclickAgent.onEvent(activity, "main_click_grid" + gridIcon);
                }
            }

        }
    }

    /**
     * Flips preference_touch_capture between "none" and "single"; any stored value other than
     * "none" counts as on and becomes "none". buttonStates index 5 then gets "touch_single" or
     * "touch_none", both of which are iconMap keys. A message is shown only when touch capture is
     * turned on.
     */
    private void toggleTouchCapture(final ItemHolder holder, final MainActivity activity) {
        boolean isEquals = TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
        if (isEquals) {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(activity);
            String touchCapture = preference.getString("preference_touch_capture", "none");
            SharedPreferences.Editor editor = preference.edit();
            boolean isEquals1 = touchCapture.equals("none");
            String touchCaptureValue = isEquals1 ? "single" : "none";
            editor.putString("preference_touch_capture", touchCaptureValue);
            editor.apply();

            activity.buttonStates.set(5, "touch_" + touchCaptureValue);
            isEquals1 = TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
            boolean equal = TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
            if (!equal) {
                if (touchCaptureValue.equals("single")) {
                    MobclickAgent.onEvent(activity, "main_click_touch_on");
                    activity.showMessage(activity.getResources().getString(R.string.touch_a_screen_to_capture), 16);
                } else {
                    MobclickAgent.onEvent(activity, "main_click_touch_off");
                }
            } else {
                // main_click_touchshot is logged on every tap, followed by an on or an off event.
                MobclickAgent.onEvent(activity, "main_click_touchshot");

                if (touchCaptureValue.equals("single")) {
                    MobclickAgent.onEvent(activity, "main_click_touch_on");
                    activity.showMessage(activity.getResources().getString(R.string.touch_a_screen_to_capture));
                } else {
                    MobclickAgent.onEvent(activity, "main_click_touch_off");
                }
            }
        }
    }

    @Override
    public final int getItemCount() {
        // The panel length comes from titles, so adding an item means extending titles and both
        // position switches in onBindViewHolder.
        return this.titles.length;
    }

    /**
     * Caches the three views of fragment_left_item. The root must be a LinearLayout or the cast
     * throws, and it is the view that receives the click listener.
     */
    private final class ItemHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        ImageView icon;
        TextView label;

        public ItemHolder(View view) {
            super(view);
            this.root = (LinearLayout) view.findViewById(R.id.ll_item_root);
            this.icon = (ImageView) view.findViewById(R.id.iv_fragment_left_item);
            this.label = (TextView) view.findViewById(R.id.tv_fragment_left_item);
        }
    }
}
