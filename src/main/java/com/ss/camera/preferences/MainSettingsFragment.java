/*
 * Builds the root settings screen and opens one sub-page per category, each added on top of this
 * list inside the activity's prefs container and pushed onto the back stack. Every category click
 * logs two analytics events and hands the new page the same arguments bundle this fragment
 * received, so capability flags reach the camera page. setupTitleBar shows the shared title bar
 * and installs the back listener that closes settings; sub-pages replace that listener and call
 * setupTitleBar again when they close. onResume and onPause bracket the page for analytics, and
 * onResume also registers for preference changes.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.UI.RateStar.RateStarHelper;
import com.selfiecam.photoeditor.R;
import com.ss.camera.EventTracker;
import com.ss.camera.MainActivity;
import com.ss.camera.media.CameraState;
import com.umeng.analytics.MobclickAgent;

public final class MainSettingsFragment extends PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener {


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    addPreferencesFromResource(R.xml.preferences);

    // Declared final so each click listener below can pass this same bundle object to the sub-page
    // it creates.
    final Bundle bundle = getArguments();
    // Called during creation so the title bar shows the settings title and the closing back
    // listener as soon as the root page appears.
    setupTitleBar();

    Preference pref = findPreference("preference_camera");

    // Each category follows the same steps: log two events, create the page, give it the bundle,
    // add it over this one and push the transaction so back or popBackStack removes it again.
    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        EventTracker.logEvent(getActivity(), "setting_click_para","camera");
        EventTracker.logEvent(getActivity(), "main_click_setting_para","camera");
        final CameraSettingsFragment cameraFragment = new CameraSettingsFragment();
        cameraFragment.setArguments(bundle);
        // add keeps this fragment underneath, which is why each sub-page paints an opaque
        // background. commitAllowingStateLoss lets the transaction run even after the activity has
        // saved its state, but then the transaction can be lost if that state is restored.
        getActivity().getFragmentManager()
            .beginTransaction()
            .add(com.selfiecam.photoeditor.R.id.prefs_container, cameraFragment, "PREFERENCE_FRAGMENT_CAMERA")
            .addToBackStack(null).commitAllowingStateLoss();
        // Returning false leaves the click unhandled, so the framework's own handling of the
        // preference still runs.
        return false;
      }
    });

    pref = findPreference("preference_gui");
    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        EventTracker.logEvent(getActivity(), "setting_click_para","gui");
        EventTracker.logEvent(getActivity(), "main_click_setting_para","gui");
        final GuiSettingsFragment guiFragment = new GuiSettingsFragment();
        guiFragment.setArguments(bundle);
        getActivity().getFragmentManager()
            .beginTransaction()
            .add(com.selfiecam.photoeditor.R.id.prefs_container, guiFragment, "PREFERENCE_FRAGMENT_GUI")
            .addToBackStack(null).commitAllowingStateLoss();
        return false;
      }
    });

    pref = findPreference("preference_photo");
    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        EventTracker.logEvent(getActivity(), "setting_click_para","photo");
        EventTracker.logEvent(getActivity(), "main_click_setting_para","photo");
        final PhotoSettingsFragment photoFragment = new PhotoSettingsFragment();
        photoFragment.setArguments(bundle);
        getActivity().getFragmentManager()
            .beginTransaction()
            .add(com.selfiecam.photoeditor.R.id.prefs_container, photoFragment, "PREFERENCE_FRAGMENT_PHOTO")
            .addToBackStack(null).commitAllowingStateLoss();
        return false;
      }
    });

    pref = findPreference("preference_video");
    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        EventTracker.logEvent(getActivity(), "setting_click_para","video");
        EventTracker.logEvent(getActivity(), "main_click_setting_para","video");
        final VideoSettingsFragment videoFragment = new VideoSettingsFragment();
        videoFragment.setArguments(bundle);
        getActivity().getFragmentManager()
            .beginTransaction()
            .add(com.selfiecam.photoeditor.R.id.prefs_container, videoFragment, "PREFERENCE_FRAGMENT_VIDEO")
            .addToBackStack(null).commitAllowingStateLoss();
        return false;
      }
    });

    pref = findPreference("preference_location");
    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        EventTracker.logEvent(getActivity(), "setting_click_para","location");
        EventTracker.logEvent(getActivity(), "main_click_setting_para","location");
        final LocationSettingsFragment locationFragment = new LocationSettingsFragment();
        locationFragment.setArguments(bundle);
        getActivity().getFragmentManager()
            .beginTransaction()
            .add(com.selfiecam.photoeditor.R.id.prefs_container, locationFragment, "PREFERENCE_FRAGMENT_LOCATION")
            .addToBackStack(null).commitAllowingStateLoss();
        return false;
      }
    });

    pref = findPreference("preference_save");
    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        EventTracker.logEvent(getActivity(), "setting_click_para","save");
        EventTracker.logEvent(getActivity(), "main_click_setting_para","save");
        final SaveSettingsFragment saveFragment = new SaveSettingsFragment();
        saveFragment.setArguments(bundle);
        getActivity().getFragmentManager()
            .beginTransaction()
            .add(com.selfiecam.photoeditor.R.id.prefs_container, saveFragment, "PREFERENCE_FRAGMENT_SAVE")
            .addToBackStack(null).commitAllowingStateLoss();
        return false;
      }
    });

    pref = findPreference("preference_about");
    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        EventTracker.logEvent(getActivity(), "setting_click_para","about");
        EventTracker.logEvent(getActivity(), "main_click_setting_para","about");
        final AboutSettingsFragment aboutFragment = new AboutSettingsFragment();
        aboutFragment.setArguments(bundle);
        getActivity().getFragmentManager()
            .beginTransaction()
            .add(com.selfiecam.photoeditor.R.id.prefs_container, aboutFragment, "PREFERENCE_FRAGMENT_ABOUT")
            .addToBackStack(null).commitAllowingStateLoss();
        return false;
      }
    });

    pref = findPreference("preference_rate");
    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        EventTracker.logEvent(getActivity(), "setting_click_para","rate");
        EventTracker.logEvent(getActivity(), "main_click_setting_para","rate");
        // The helper's static flag is set just before show is called for this explicit menu
        // request.
        RateStarHelper.forceShow = true;
        RateStarHelper.show(getActivity());
        return false;
      }
    });
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onResume() {
    super.onResume();

    {
      MobclickAgent.onPageStart("MyPreferenceFragment");
      MobclickAgent.onResume(getActivity());
    }

    int[] attrs = {android.R.attr.colorBackground};
    TypedArray ta = getActivity().getTheme().obtainStyledAttributes(attrs);
    // Opaque black is the fallback when the theme has no colorBackground.
    int color = ta.getColor(0, 0xFF000000);

    // Sub-pages are stacked on top of this view, so it gets the opaque theme color; the list
    // divider is also cleared so no line is drawn between rows.
    this.getView().setBackgroundColor(color);
    ((ListView)this.getView().findViewById(android.R.id.list)).setDivider(null);
    ta.recycle();

    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

    sharedPreferences.registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("MyPreferenceFragment");
    MobclickAgent.onPause(getActivity());
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Only two-state preferences on this screen are synced; other keys are ignored, and a missing
    // value shows as checked.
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



  /**
   * Can be called more than once: it looks up the activity's title bar, title and back button on
   * each call, skips any that are not found, and reinstalls the closing listener that sub-pages
   * overwrite.
   */
  public void setupTitleBar() {
    final MainActivity activity = (MainActivity) getActivity();
    final View titleBar = activity.findViewById(com.selfiecam.photoeditor.R.id.title_bar);
    TextView titleView = (TextView) activity.findViewById(com.selfiecam.photoeditor.R.id.title);
    ImageButton backButton = (ImageButton) activity.findViewById(com.selfiecam.photoeditor.R.id.back);
    String title = getResources().getString(com.selfiecam.photoeditor.R.string.settings);
    if (titleBar != null) {
      titleBar.setVisibility(View.VISIBLE);
    }
    if (titleView != null) {
      titleView.setText(title);
    }
    if (backButton != null) {
      // leaving the settings screen hides the title bar and applies the changed preferences
      backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Both arguments are the same literal, so settingsOpen is cleared on every close.
          if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            CameraState.settingsOpen = false;
          }
          // Pops the top back stack entry, hides the title bar, then calls the activity's
          // applyPreferences so the settings take effect once the screen is left.
          activity.getFragmentManager().popBackStack();
          titleBar.setVisibility(View.GONE);
          activity.applyPreferences();
        }
      });
    }
  }

}
