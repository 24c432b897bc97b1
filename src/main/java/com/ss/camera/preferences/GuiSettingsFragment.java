/*
 * Builds the interface settings screen from its XML resource and removes four fixed entries from
 * the camera settings group. It shares the title-bar, back-button, background and preference-sync
 * behaviour of the other settings pages. Pressing back pops this page and lets the main settings
 * fragment restore its own title bar. onResume and onPause bracket the page for the analytics
 * library, and onResume also registers this fragment for preference changes.
 */
package com.ss.camera.preferences;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selfiecam.photoeditor.R;
import com.ss.camera.MainActivity;
import com.umeng.analytics.MobclickAgent;

public final class GuiSettingsFragment extends PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener {


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.preferences_gui);

    final MainActivity activity = (MainActivity) getActivity();
    TextView titleView = (TextView) activity.findViewById(com.selfiecam.photoeditor.R.id.title);
    ImageButton backButton = (ImageButton) activity.findViewById(com.selfiecam.photoeditor.R.id.back);
    String title = getResources().getString(com.selfiecam.photoeditor.R.string.settings_gui);
    titleView.setText(title);

    // Replaces the activity's shared back listener for as long as this page is showing; the main
    // page's setupTitleBar puts its own listener back.
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        android.app.FragmentManager fragmentManager = ((MainActivity) getActivity()).getFragmentManager();
        fragmentManager.popBackStack();

        // restore the title bar of the main settings screen
        MainSettingsFragment fragment = (MainSettingsFragment)
            fragmentManager.findFragmentByTag("PREFERENCE_FRAGMENT");
        fragment.setupTitleBar();
      }
    });


    Bundle bundle = getArguments();
    // All four entries sit directly in this group, which matters because removePreference searches
    // only the group's immediate children.
    final PreferenceGroup camera_category = (PreferenceGroup) findPreference("preference_screen_camera_settings");

    Preference pref = findPreference("preference_thumbnail_animation");
    camera_category.removePreference(pref);

    pref = findPreference("preference_show_take_photo");
    camera_category.removePreference(pref);

    pref = findPreference("preference_show_time");
    camera_category.removePreference(pref);

    pref = findPreference("preference_show_battery");
    camera_category.removePreference(pref);

  }

  @SuppressWarnings("deprecation")
  @Override
  public void onResume() {
    super.onResume();

    {
      MobclickAgent.onPageStart("GUIPreferenceFragment");
      MobclickAgent.onResume(getActivity());
    }
    int[] attrs = {android.R.attr.colorBackground};
    TypedArray ta = getActivity().getTheme().obtainStyledAttributes(attrs);
    // Opaque black is used if the theme defines no colorBackground; the opaque fill hides the main
    // settings list that this page is added over.
    int color = ta.getColor(0, 0xFF000000);

    // The view exists by onResume, so the background can be set here; the TypedArray is recycled
    // only after the color has been read from it.
    this.getView().setBackgroundColor(color);
    ta.recycle();

    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

    sharedPreferences.registerOnSharedPreferenceChangeListener(this);

  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("GUIPreferenceFragment");
    MobclickAgent.onPause(getActivity());
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Only two-state preferences are synced; keys not on this screen give null and are ignored,
    // and a value missing from the store shows as checked.
    Preference pref = (Preference) findPreference(key);

    if (pref instanceof TwoStatePreference) {
      ((TwoStatePreference) pref).setChecked(sharedPreferences.getBoolean(key, true));
    }
  }
}
