/*
 * Shows the location settings from their XML resource without changing any entries, and takes over
 * the activity's shared title and back button while it is on screen. Pressing back pops this page
 * from the fragment back stack and asks the main settings fragment to restore its title bar.
 * onResume fills the view with the theme background, registers for preference changes and starts
 * the analytics page, and onPause ends that page.
 */
package com.ss.camera.preferences;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selfiecam.photoeditor.R;
import com.ss.camera.MainActivity;
import com.umeng.analytics.MobclickAgent;

public final class LocationSettingsFragment extends PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Loading the resource here gives findPreference in onSharedPreferenceChanged a tree to
    // search.
    addPreferencesFromResource(R.xml.preferences_location);

    final MainActivity activity = (MainActivity) getActivity();
    TextView titleView = (TextView) activity.findViewById(com.selfiecam.photoeditor.R.id.title);
    ImageButton backButton = (ImageButton) activity.findViewById(com.selfiecam.photoeditor.R.id.back);
    String title = getResources().getString(com.selfiecam.photoeditor.R.string.settings_location);
    titleView.setText(title);

    // The main settings fragment is found by its tag in the same fragment manager, and its
    // setupTitleBar reinstalls the main back listener that this one replaces.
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

  }

  @SuppressWarnings("deprecation")
  @Override
  public void onResume() {
    super.onResume();
    {
      MobclickAgent.onPageStart("LocationPreferenceFragment");
      MobclickAgent.onResume(getActivity());
    }
    int[] attrs = {android.R.attr.colorBackground};
    TypedArray ta = getActivity().getTheme().obtainStyledAttributes(attrs);
    // The fallback 0xFF000000 is opaque black, used when the theme lacks colorBackground; the
    // opaque fill hides the main list underneath.
    int color = ta.getColor(0, 0xFF000000);

    this.getView().setBackgroundColor(color);
    ta.recycle();

    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

    sharedPreferences.registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("LocationPreferenceFragment");
    MobclickAgent.onPause(getActivity());

  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Only switches and checkboxes on this screen are refreshed, and the default of true shows a
    // missing value as checked.
    Preference pref = (Preference) findPreference(key);

    if (pref instanceof TwoStatePreference) {
      ((TwoStatePreference) pref).setChecked(sharedPreferences.getBoolean(key, true));
    }

  }


  /**
   * Both overrides only defer to the base class.
   */
  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    return super.onPreferenceTreeClick(preferenceScreen, preference);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
