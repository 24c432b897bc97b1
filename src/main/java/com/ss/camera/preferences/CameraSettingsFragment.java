/*
 * Builds the camera settings screen from an XML preference resource and trims it using the
 * capability flags in the arguments bundle plus a set of fixed removals. It also offers a dialog
 * that stores or clears a level calibration angle. onCreate takes over the title view and back
 * button that the activity owns, and pressing back pops this page and hands the title bar back to
 * the main settings fragment. onResume paints an opaque theme background and registers for
 * preference changes, which onSharedPreferenceChanged mirrors into matching switches or
 * checkboxes. onResume and onPause bracket the page for the analytics library.
 */
package com.ss.camera.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selfiecam.photoeditor.R;
import com.ss.camera.MainActivity;
import com.umeng.analytics.MobclickAgent;

public final class CameraSettingsFragment extends PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must run before any findPreference call below, because every key looked up here is defined
    // by this resource.
    addPreferencesFromResource(R.xml.preferences_camera);
    final MainActivity activity = (MainActivity) getActivity();
    TextView titleView = (TextView) activity.findViewById(com.selfiecam.photoeditor.R.id.title);
    ImageButton backButton = (ImageButton) activity.findViewById(com.selfiecam.photoeditor.R.id.back);
    String title = getResources().getString(com.selfiecam.photoeditor.R.string.settings_camera);
    titleView.setText(title);

    // The back button belongs to the activity and is shared by every settings page, so this
    // listener replaces whatever the previous page installed until setupTitleBar reinstalls the
    // main one.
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


    // These are the arguments MainSettingsFragment passes to each sub-page; this page reads its
    // face detection and shutter sound capability flags from them.
    Bundle bundle = getArguments();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // A missing key reads as false, so face detection is removed unless the caller explicitly
    // reports support.
    if (!bundle.getBoolean("supports_face_detection") ) {
      Preference pref = findPreference("preference_face_detection");
      PreferenceGroup pg = (PreferenceGroup) findPreference("preference_common");
      pg.removePreference(pref);
    }
    if( Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && bundle.getBoolean("can_disable_shutter_sound") ) {
    }
    else {
      // looked up only; the preference is not removed
      Preference pref = findPreference("preference_shutter_sound");
    }

    Preference pref = findPreference("preference_calibrate_level");
    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equals("preference_calibrate_level")) {
          AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
          alertBuilder.setTitle(getActivity().getResources().getString(com.selfiecam.photoeditor.R.string.preference_about));
          alertBuilder.setMessage(com.selfiecam.photoeditor.R.string.preference_calibrate_level_dialog);
          alertBuilder.setPositiveButton(com.selfiecam.photoeditor.R.string.preference_calibrate_level_calibrate,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                  MainActivity main_activity = (MainActivity) getActivity();
                  // Without a level sensor the calibrate button does nothing and the stored angle
                  // is left as it was.
                  if (main_activity.preview.hasLevelSensor) {
                    double current_angle = main_activity.preview.sensorAngle;
                    // The stored value is the offset of the current sensor angle from the
                    // reference angle; for example, a sensor angle of 3.5 with a reference of 1.0
                    // stores 2.5.
                    double new_angle = current_angle - main_activity.preview.referenceAngle;
                    SharedPreferences.Editor editor = prefs.edit();

                    editor.putFloat("preference_calibrate_level_angle", (float) new_angle);

                    editor.apply();

                    // apply() updates the in-memory preferences at once, so the preview can read
                    // the new value here even before the disk write finishes.
                    main_activity.preview.applyLevelCalibration();

                    Toast.makeText(main_activity,
                        com.selfiecam.photoeditor.R.string.preference_calibrate_level_calibrated,
                        Toast.LENGTH_SHORT).show();
                  }
                }
              }
          );
          alertBuilder.setNegativeButton(com.selfiecam.photoeditor.R.string.preference_calibrate_level_reset, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              MainActivity main_activity = (MainActivity) getActivity();
              {
                SharedPreferences.Editor editor = prefs.edit();

                // Reset writes 0 rather than removing the key, and it runs whether or not the
                // device has a level sensor.
                editor.putFloat("preference_calibrate_level_angle", (float) 0.0f);

                editor.apply();

                main_activity.preview.applyLevelCalibration();

                Toast.makeText(main_activity,
                    com.selfiecam.photoeditor.R.string.preference_calibrate_level_calibration_reset,
                    Toast.LENGTH_SHORT).show();
              }

            }
          });
          AlertDialog alert = alertBuilder.create();
          alert.show();
        }
        // Returning false leaves the click unhandled, so the framework's default handling of the
        // preference still runs after the dialog opens.
        return false;
      }
    });

    // Touch capture is removed on every build, and pause preview is removed too because both
    // arguments of the comparison are the same literal.
    PreferenceGroup commonGroup = (PreferenceGroup) findPreference("preference_common");
    pref = findPreference("preference_touch_capture");
    commonGroup.removePreference(pref);
    if( TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") ){
      pref = findPreference("preference_pause_preview");
      commonGroup.removePreference(pref);
    }
    // removePreference searches only a group's direct children, so each item is removed from the
    // group that holds it.
    PreferenceGroup camera_category = (PreferenceGroup) findPreference("preference_screen_camera_settings");
    pref = findPreference("preference_audio");
    camera_category.removePreference(pref);
    PreferenceGroup senior_category = (PreferenceGroup) findPreference("preference_senior");
    pref = findPreference("preference_show_when_locked");
    senior_category.removePreference(pref);

  }

  @SuppressWarnings("deprecation")
  @Override
  public void onResume() {
    super.onResume();
    {
      MobclickAgent.onPageStart("CameraPreferenceFragment");
      MobclickAgent.onResume(getActivity());
    }

    int[] attrs = {android.R.attr.colorBackground};
    TypedArray ta = getActivity().getTheme().obtainStyledAttributes(attrs);
    // Falls back to opaque black when the theme has no colorBackground.
    int color = ta.getColor(0, 0xFF000000);

    // This page is added over the main settings list rather than replacing it, so an opaque
    // background keeps that list from showing through.
    this.getView().setBackgroundColor(color);
    // The TypedArray is recycled only after the color has been read, since its values are invalid
    // afterwards.
    ta.recycle();

    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

    sharedPreferences.registerOnSharedPreferenceChangeListener(this);

  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("CameraPreferenceFragment");
    MobclickAgent.onPause(getActivity());
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Keys not on this screen return null, which fails the instanceof test and is ignored; a
    // switch whose key is absent from the store shows as checked because the default is true.
    Preference pref = (Preference) findPreference(key);
    if (pref instanceof TwoStatePreference) {
      ((TwoStatePreference) pref).setChecked(sharedPreferences.getBoolean(key, true));
    }
  }
}
