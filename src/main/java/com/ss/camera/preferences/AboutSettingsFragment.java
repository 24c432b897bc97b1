/*
 * Shows the about preferences under the activity's title bar, setting its text and rewiring its
 * back button to pop this screen off the fragment back stack. On resume it reports a page start to
 * the analytics agent, paints its view with the theme background and registers for preference
 * changes; on pause it reports the page end. When a changed key belongs to a two-state preference
 * here, its check mark is reloaded from storage.
 */
package com.ss.camera.preferences;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selfiecam.photoeditor.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Settings sub-screen about the app.
 */
public final class AboutSettingsFragment extends PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.preferences_about);

    final Activity activity = getActivity();
    // The title and back button are looked up on the activity, not in this fragment, because they
    // sit in the activity layout that the settings screens share.
    TextView titleView = (TextView) activity.findViewById(com.selfiecam.photoeditor.R.id.title);
    ImageButton backButton = (ImageButton) activity.findViewById(com.selfiecam.photoeditor.R.id.back);
    String title = getResources().getString(com.selfiecam.photoeditor.R.string.settings_about);
    titleView.setText(title);

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        android.app.FragmentManager fragmentManager = activity.getFragmentManager();
        fragmentManager.popBackStack();
        // restore the title bar of the main settings screen
        ((MainSettingsFragment) fragmentManager.findFragmentByTag("PREFERENCE_FRAGMENT")).setupTitleBar();
      }
    });
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onResume() {
    super.onResume();
    {
      MobclickAgent.onPageStart("AboutPreferenceFragment");
      MobclickAgent.onResume(getActivity());
    }
    int[] attrs = {android.R.attr.colorBackground};
    TypedArray ta = getActivity().getTheme().obtainStyledAttributes(attrs);
    // Falls back to opaque black when the theme defines no background colour.
    int color = ta.getColor(0, 0xFF000000);

    this.getView().setBackgroundColor(color);
    // The typed array is recycled only after the colour has been read from it.
    ta.recycle();

    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

    sharedPreferences.registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("AboutPreferenceFragment");
    MobclickAgent.onPause(getActivity());

  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    Preference pref = (Preference) findPreference(key);

    // Only toggles are synced, and a key missing from storage reads as checked.
    if (pref instanceof TwoStatePreference) {
      ((TwoStatePreference) pref).setChecked(sharedPreferences.getBoolean(key, true));
    }

  }

}
