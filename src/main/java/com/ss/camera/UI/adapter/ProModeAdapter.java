/*
 * Drives a row of four pro-mode buttons (white balance, scene, ISO and exposure), each showing an
 * icon and its current value. Binding reads the stored values from preferences and turns each icon
 * toward the rotation field. A tap records the button as selected, opens the matching option panel
 * through MainActivity's uiManager, and rebinds every item so only that button is highlighted. The
 * white balance, scene and ISO panels get their option lists from what the preview reports as
 * supported, and a toast replaces the panel when nothing usable is left.
 */
package com.ss.camera.UI.adapter;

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

import com.selfiecam.photoeditor.R;
import com.ss.camera.CameraLabels;
import com.ss.camera.MainActivity;
import com.ss.camera.SceneSelectedListener;
import com.ss.camera.IsoSelectedListener;
import com.ss.camera.WhiteBalanceSelectedListener;
import com.ss.camera.ScreenUtils;
import com.ss.camera.UI.MarqueeTextView;
import com.ss.camera.UI.MySeekBar;
import com.ss.camera.UI.CameraPageBase;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public final class ProModeAdapter extends RecyclerView.Adapter {

    private final String tag = "CameraXProAdapter";

    /**
     * The context given to the constructor; it must be a MainActivity or the cast throws
     * ClassCastException.
     */
    MainActivity activity;
    /**
     * Position of the highlighted button, or -1 for none.
     */
    int selectedIndex = -1;
    /**
     * Text shown under the exposure button; it is public and set from outside this class.
     */
    public String exposureText = "0";
    private String[] labels;
    private int[] iconResIds;
    private int[] selectedIconResIds;
    /**
     * Target angle in degrees for every icon, applied as an animation on the next bind.
     */
    public float rotation;


    /**
     * Parallel arrays: index 0 to 3 picks the label, icon and selected icon for WB, Scene, ISO and
     * Exp, and getItemCount uses the icon array's length.
     */
    public ProModeAdapter(Context context) {
        labels = new String[]{"WB", "Scene", "ISO", "Exp"};
        iconResIds = new int[]{R.drawable.ic_white_balance, R.drawable.ic_scene, R.drawable.ic_iso, R.drawable.ic_exposure_btn};
        selectedIconResIds = new int[]{R.drawable.ic_white_balance_slt, R.drawable.ic_scene_slt, R.drawable.ic_iso_slt, R.drawable.ic_exposure_btn_slt};
        activity = (MainActivity) context;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String whiteBalance = sharedPreferences.getString("preference_white_balance", "auto");
        String scene = sharedPreferences.getString("preference_scene_mode", "auto");
        String iso = sharedPreferences.getString("preference_iso", "auto");

        // Later checks overwrite earlier ones, so when both scene and ISO have a non-auto value
        // stored, ISO (2) is highlighted; when all three are "auto" nothing is.
        if (!"auto".equals(whiteBalance)) {
            selectedIndex = 0;
        }
        if (!"auto".equals(scene)) {
            selectedIndex = 1;
        }
        if (!"auto".equals(iso)) {
            selectedIndex = 2;
        }
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.camera2_pro_item, parent, false);
        LinearLayout proRoot = (LinearLayout) view.findViewById(R.id.ll_pro_root);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) proRoot.getLayoutParams();
        // Each item is a quarter of the first value from ScreenUtils.getScreenSize, so the four
        // buttons share that span evenly; the inflated root's layout params are reused for the
        // item view.
        layoutParams.width = ScreenUtils.getScreenSize(activity)[0] / 4;
        view.setLayoutParams(layoutParams);
        return new ProModeViewHolder(view);
    }

    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The highlight depends on selectedIndex alone, so the rebind after a click moves it to
        // the tapped button.
        if (selectedIndex == position) {
            ((ProModeViewHolder) holder).icon.setImageResource(selectedIconResIds[position]);
            ((ProModeViewHolder) holder).valueText.setTextColor(-9984);
        } else {
            ((ProModeViewHolder) holder).icon.setImageResource(iconResIds[position]);
            ((ProModeViewHolder) holder).valueText.setTextColor(-1);
        }

        // Turns by the shorter way from the icon's current angle to rotation. Example: current 350
        // and target 0 give diff -350, below -181, so 360 is added and the icon turns +10 degrees
        // instead of nearly a full circle; a diff between 180 and 181 is left as it is.
        float oldRotation = ((ProModeViewHolder) holder).icon.getRotation();
        float newRotation = rotation;
        float diff = newRotation - oldRotation;
        if (diff > 180.0F + 1.0F) {
            diff -= 360.0F;
        } else if (diff < -180.0F - 1.0F) {
            diff += 360.0F;
        }
        ((ProModeViewHolder) holder).icon.animate().rotationBy(diff).setDuration(100).setInterpolator(new AccelerateDecelerateInterpolator()).start();

        // White balance, scene and ISO show their stored preference value through
        // CameraLabels.getLabel, with "Auto" as the fallback; exposure shows exposureText.
        switch (position) {
            case 0:
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                String label = sharedPreferences.getString("preference_white_balance", "Auto");
                ((ProModeViewHolder) holder).valueText.setText(CameraLabels.getLabel(label));
                break;
            case 1:
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                label = sharedPreferences.getString("preference_scene_mode", "Auto");
                ((ProModeViewHolder) holder).valueText.setText(CameraLabels.getLabel(label));
                break;
            case 2:
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                label = sharedPreferences.getString("preference_iso", "Auto");
                ((ProModeViewHolder) holder).valueText.setText(CameraLabels.getLabel(label));
                break;
            case 3:
                ((ProModeViewHolder) holder).valueText.setText(exposureText);
                break;
            default:
                break;
        }
        ((ProModeViewHolder) holder).root.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                int i = 0;
                selectedIndex = position;
                MySeekBar exposureSeekBar = (MySeekBar) activity.findViewById(R.id.exposure_seekbar);
                switch (position) {
                    case 0:
                        // The exposure bar is hidden when any list panel opens, so the bar and a
                        // list do not show together.
                        if (exposureSeekBar.isShown()) {
                            exposureSeekBar.setVisibility(View.INVISIBLE);
                        }
                        // The two literals are the same, so this block always runs.
                        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                            CameraPageBase panels = activity.uiManager;
                            // The panel's adapter is created on the first tap and reused after
                            // that.
                            if (panels.whiteBalanceAdapter == null) {
                                panels.initWhiteBalanceList();
                            }
                            MobclickAgent.onEvent(activity, "main_click_wb");
                            List<String> supported = activity.preview.supportedWhiteBalances;
                            CameraPageBase wbPanels = activity.uiManager;
                            // Collect the supported modes the panel can show, once
                            if (wbPanels.whiteBalanceAdapter != null && wbPanels.whiteBalanceItems.size() == 0 && supported != null) {
                                // A mode without an entry in the adapter's normalIcons map is
                                // skipped; the list is filled only while it is empty, so later
                                // taps reuse it as it is.
                                for (String mode : supported) {
                                    if (wbPanels.whiteBalanceAdapter.normalIcons.containsKey(mode)) {
                                        wbPanels.whiteBalanceItems.add(mode);
                                    }
                                }
                                wbPanels.whiteBalanceAdapter.notifyDataSetChanged();
                            }
                            List<String> whiteBalanceModes = wbPanels.whiteBalanceItems;
                            if (whiteBalanceModes.size() != 0) {
                                CameraPageBase listenerPanels = activity.uiManager;
                                WhiteBalanceSelectedListener wbListener = new WhiteBalanceSelectedListener(activity, whiteBalanceModes);
                                // An existing listener is kept, so the one attached on the first
                                // tap with a non-empty list stays in place and later instances go
                                // unused.
                                if (listenerPanels.whiteBalanceAdapter != null && listenerPanels.whiteBalanceAdapter.listener == null) {
                                    listenerPanels.whiteBalanceAdapter.listener = wbListener;
                                }
                                activity.showPanel(R.id.rv_white_balance);
                                if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {}
                            } else {
                                // With no usable modes a toast appears instead of the panel, and
                                // the auto-hide below is still scheduled.
                                activity.preview.showToast(activity.proModeToast, activity.getResources().getString(R.string.do_not_support_white_balance));
                            }
                            activity.scheduleAutoHide(R.id.rv_white_balance);
                        }
                        break;
                    case 1:
                        if (exposureSeekBar.isShown()) {
                            exposureSeekBar.setVisibility(View.INVISIBLE);
                        }
                        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                            CameraPageBase panels = activity.uiManager;
                            if (panels.sceneAdapter == null) {
                                panels.initSceneList();
                            }
                            MobclickAgent.onEvent(activity, "main_click_scn");
                            List<String> supported = activity.preview.supportedSceneModes;
                            CameraPageBase scenePanels = activity.uiManager;
                            // HDR is left out of the scene list
                            if (scenePanels.sceneAdapter != null && scenePanels.sceneItems.size() == 0 && supported != null) {
                                for (String mode : supported) {
                                    // Modes without an entry in the scene adapter's icon map are
                                    // dropped as well.
                                    if (scenePanels.sceneAdapter.icons.containsKey(mode) && !mode.equals("hdr")) {
                                        scenePanels.sceneItems.add(mode);
                                    }
                                }
                                scenePanels.sceneAdapter.notifyDataSetChanged();
                            }
                            List<String> sceneModes = scenePanels.sceneItems;
                            if (sceneModes.size() != 0) {
                                CameraPageBase listenerPanels = activity.uiManager;
                                SceneSelectedListener sceneListener = new SceneSelectedListener(activity, sceneModes);
                                if (listenerPanels.sceneAdapter != null && listenerPanels.sceneAdapter.listener == null) {
                                    listenerPanels.sceneAdapter.listener = sceneListener;
                                }
                                activity.showPanel(R.id.rv_scene);
                                if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {}
                            } else {
                                activity.preview.showToast(activity.proModeToast, activity.getResources().getString(R.string.do_not_support_scene));
                            }
                            activity.scheduleAutoHide(R.id.rv_scene);
                        }
                        break;
                    case 2:
                        if (exposureSeekBar.isShown()) {
                            exposureSeekBar.setVisibility(View.INVISIBLE);
                        }
                        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                            CameraPageBase panels = activity.uiManager;
                            if (panels.isoAdapter == null) {
                                panels.initIsoList();
                            }
                            MobclickAgent.onEvent(activity, "main_click_iso");
                            List<String> isoValues;
                            // When the preview reports an ISO range, a list is built from it;
                            // otherwise the preview's discrete ISO modes are used as given.
                            if (activity.preview.supportsIsoRange) {
                                // Build the list from the supported range: min, standard steps in between, max
                                int minIso = activity.preview.minIso;
                                int maxIso = activity.preview.maxIso;
                                isoValues = new ArrayList<>();
                                isoValues.add("auto");
                                isoValues.add("m");
                                // Example: minIso 100 and maxIso 1600 give "auto", "m", "100",
                                // "200", "400", "800", "1600"; standard values equal to either
                                // bound are skipped, so no value appears twice.
                                int[] standardIsos = {50, 100, 200, 400, 800, 1600, 3200, 6400};
                                isoValues.add(String.valueOf(minIso));
                                // i starts at 0 from its declaration at the top of onClick and
                                // covers all eight standard values.
                                for (; i < 8; i++) {
                                    int iso = standardIsos[i];
                                    if (iso > minIso && iso < maxIso) {
                                        isoValues.add(String.valueOf(iso));
                                    }
                                }
                                isoValues.add(String.valueOf(maxIso));
                            } else {
                                isoValues = activity.preview.supportedIsoModes;
                            }
                            // The result of uiManager.filterIsoOptions decides both the empty
                            // check and the list given to the listener.
                            List<String> isoModes = activity.uiManager.filterIsoOptions(isoValues);
                            if (isoModes.size() != 0) {
                                CameraPageBase listenerPanels = activity.uiManager;
                                IsoSelectedListener isoListener = new IsoSelectedListener(activity, isoModes);
                                if (listenerPanels.isoAdapter != null && listenerPanels.isoAdapter.listener == null) {
                                    listenerPanels.isoAdapter.listener = isoListener;
                                }
                                activity.showPanel(R.id.rv_iso);
                                if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {}
                            } else {
                                activity.preview.showToast(activity.proModeToast, activity.getResources().getString(R.string.do_not_support_iso));
                            }
                            activity.scheduleAutoHide(R.id.rv_iso);
                        }
                        break;
                    case 3:
                        // Exposure has no list panel: hide_mode is taken out of the layout, the
                        // bar is set up before it becomes visible, and the controls are laid out
                        // again.
                        activity.findViewById(R.id.hide_mode).setVisibility(View.GONE);
                        activity.uiManager.setupExposureBar();
                        exposureSeekBar.setVisibility(View.VISIBLE);
                        activity.resetControlsLayout();
                        activity.scheduleAutoHide(R.id.exposure_seekbar);
                        break;
                    default:
                        break;
                }
                // Rebinding every item also rereads the stored values and reruns the rotation
                // animation.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public final int getItemCount() {
        // Always four, the length of the icon array.
        return iconResIds.length;
    }

    /**
     * Holds the three views each item binds; the icon is found under the id tv_pro_name.
     */
    private final class ProModeViewHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        ImageView icon;
        MarqueeTextView valueText;

        public ProModeViewHolder(View view) {
            super(view);
            root = (LinearLayout) view.findViewById(R.id.ll_pro_root);
            icon = (ImageView) view.findViewById(R.id.tv_pro_name);
            valueText = (MarqueeTextView) view.findViewById(R.id.tv_pro_value);
        }
    }

}
