/*
 * Robolectric tests of the settings screens that MainActivity shows inside its own layout. setUp
 * builds the activity with camera, storage and audio permissions granted, then clicks the camera's
 * settings button, so each test starts on the main preference screen tagged PREFERENCE_FRAGMENT.
 * The helpers tap rows through the list, look up screens by fragment tag and press the title bar's
 * back button, and each finishes with idle() so committed fragment transactions have run before
 * anything is asserted. Under DeviceBackActivityShadow, onBackPressed pops the fragment back stack
 * first. The tests check titles, CameraState.settingsOpen, and the SharedPreferences values that
 * switches and dialogs write and then follow.
 */
package com.ss.camera.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selfiecam.photoeditor.R;
import com.ss.camera.MainActivity;
import com.ss.camera.media.CameraState;

import com.selfiecam.photoeditor.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceBackActivityShadow.class)
public class SettingsScreensTest {

    /**
     * Rebuilt by setUp for each test, so fragment state never carries over from one test to the
     * next.
     */
    private MainActivity activity;
    /**
     * The default store for the activity's package. The tests assert that the preference screens
     * write their values here and read them back from here.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.registerCameras();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Built without an intent, so the activity gets Robolectric's default launch intent.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // the camera's settings button
        activity.findViewById(R.id.settings).performClick();
        idle();
    }

    /**
     * Drains the looper, runs pending fragment transactions, then drains again. A commit posted by
     * a click is applied first, and then any work posted during that fragment's lifecycle runs.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title() {
        // The shared title TextView that the settings screens rename, read as a plain string.
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    private PreferenceFragment shown(String tag) {
        // Returns null when no fragment with this tag is attached, which is how the tests check
        // that a screen has gone.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the row of the preference with this key, as the list does. */
    private void tap(PreferenceFragment fragment, String key) {
        // The list exists only once the fragment's view has been created, so the fragment must
        // already be shown.
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // The adapter also holds rows that are not preferences, such as categories. Only a
        // Preference whose key matches is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // performItemClick with a null view calls the list's item click listener with this
                // position and id, the same path a real tap on the row takes.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        // Reached when no row carries the key, for example when a preference was removed from the
        // screen. The test then fails with the missing key named.
        throw new AssertionError("no row " + key);
    }

    private void backButton() {
        activity.findViewById(R.id.back).performClick();
        idle();
    }

    @Test
    public void eachEntryOpensItsScreenAndBackReturnsToTheCamera() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar).getVisibility());
        assertEquals(activity.getString(R.string.settings), title());
        assertTrue(CameraState.settingsOpen);
        PreferenceFragment main = shown("PREFERENCE_FRAGMENT");
        // Each row gives the entry key on the main screen, the tag of the screen it opens and the
        // title that screen must show.
        String[][] screens = {
                {"preference_camera", "PREFERENCE_FRAGMENT_CAMERA", activity.getString(R.string.settings_camera)},
                {"preference_gui", "PREFERENCE_FRAGMENT_GUI", activity.getString(R.string.settings_gui)},
                {"preference_photo", "PREFERENCE_FRAGMENT_PHOTO", activity.getString(R.string.settings_photo)},
                {"preference_video", "PREFERENCE_FRAGMENT_VIDEO", activity.getString(R.string.settings_video)},
                {"preference_location", "PREFERENCE_FRAGMENT_LOCATION", activity.getString(R.string.settings_location)},
                {"preference_save", "PREFERENCE_FRAGMENT_SAVE", activity.getString(R.string.settings_save)},
                {"preference_about", "PREFERENCE_FRAGMENT_ABOUT", activity.getString(R.string.settings_about)},
        };
        // Each pass ends back on the main screen, so the next pass taps the same main fragment
        // again.
        for (String[] screen : screens) {
            tap(main, screen[0]);
            assertNotNull(screen[1], shown(screen[1]));
            assertEquals(screen[2], title());
            // the title bar's back pops the sub-screen and gives the main title back
            backButton();
            assertNull(screen[1], shown(screen[1]));
            assertEquals(activity.getString(R.string.settings), title());
        }
        // the Back key pops a sub-screen the same way
        tap(main, "preference_camera");
        // The back stack is not empty here, so the shadow runs the platform's own onBackPressed,
        // which pops the camera screen.
        activity.onBackPressed();
        idle();
        assertNull(shown("PREFERENCE_FRAGMENT_CAMERA"));
        assertEquals(activity.getString(R.string.settings), title());

        // back on the main screen leaves settings
        backButton();
        // On the main screen the back button removes the main fragment itself, hides the title bar
        // and clears the open flag.
        assertNull(shown("PREFERENCE_FRAGMENT"));
        assertEquals(View.GONE, activity.findViewById(R.id.title_bar).getVisibility());
        assertFalse(CameraState.settingsOpen);
    }

    @Test
    public void cameraScreenDropsTheRemovedEntriesAndItsSwitchesMirrorTheStore() {
        tap(shown("PREFERENCE_FRAGMENT"), "preference_camera");
        PreferenceFragment camera = shown("PREFERENCE_FRAGMENT_CAMERA");
        // the shadow camera reports no face detection: the entry goes, with the ones always removed
        for (String key : new String[] {"preference_face_detection", "preference_touch_capture",
                "preference_pause_preview", "preference_audio", "preference_show_when_locked"}) {
            // The key is the assertion message, so a failure names the entry that is still
            // present.
            assertNull(key, camera.findPreference(key));
        }
        TwoStatePreference shutter = (TwoStatePreference) camera.findPreference("preference_shutter_sound");
        // The starting value is read first because the default depends on the preference XML. Each
        // tap flips it, so the test compares against !before.
        boolean before = prefs.getBoolean("preference_shutter_sound", false);
        tap(camera, "preference_shutter_sound");
        assertEquals(!before, prefs.getBoolean("preference_shutter_sound", false));
        assertEquals(!before, shutter.isChecked());

        // a value stored elsewhere shows on the switch at once
        TwoStatePreference keepOn = (TwoStatePreference) camera.findPreference("preference_keep_display_on");
        // commit writes synchronously, and on the main thread it notifies listeners before it
        // returns. This is why the switch can be checked without idling.
        prefs.edit().putBoolean("preference_keep_display_on", false).commit();
        assertFalse(keepOn.isChecked());
        prefs.edit().putBoolean("preference_keep_display_on", true).commit();
        assertTrue(keepOn.isChecked());
    }

    @Test
    public void calibrateStoresTheOffsetAndResetStoresZero() {
        tap(shown("PREFERENCE_FRAGMENT"), "preference_camera");
        PreferenceFragment camera = shown("PREFERENCE_FRAGMENT_CAMERA");
        // With the level sensor reported present, the expected stored offset is sensorAngle minus
        // referenceAngle: 3.5 − 0.5 = 3.0.
        activity.preview.hasLevelSensor = true;
        activity.preview.sensorAngle = 3.5;
        activity.preview.referenceAngle = 0.5;

        tap(camera, "preference_calibrate_level");
        // getLatestDialog returns the most recently shown dialog, which is the one opened by the
        // tap on the calibrate row.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The default of -1 tells a missing key apart from a stored 0.
        assertEquals(3.0f, prefs.getFloat("preference_calibrate_level_angle", -1f), 1e-6);
        assertEquals(activity.getString(R.string.preference_calibrate_level_calibrated), ShadowToast.getTextOfLatestToast());

        tap(camera, "preference_calibrate_level");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button resets the calibration, and the store then holds exactly 0.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0f, prefs.getFloat("preference_calibrate_level_angle", -1f), 0);
        assertEquals(activity.getString(R.string.preference_calibrate_level_calibration_reset), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calibrateWithoutALevelSensorStoresNothing() {
        tap(shown("PREFERENCE_FRAGMENT"), "preference_camera");
        // With no level sensor the positive button must leave the key absent, not store a value.
        activity.preview.hasLevelSensor = false;
        tap(shown("PREFERENCE_FRAGMENT_CAMERA"), "preference_calibrate_level");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(prefs.contains("preference_calibrate_level_angle"));
    }

    @Test
    public void videoScreenShowsTheCurrentQualityAndRateShowsTheRatingDialog() {
        PreferenceFragment main = shown("PREFERENCE_FRAGMENT");
        tap(main, "preference_video");
        Preference quality = shown("PREFERENCE_FRAGMENT_VIDEO").findPreference("preference_video_quality");
        // The summary must read like "1920x1080, 30 fps, 20000 kbps": width x height, then the
        // frame rate, then the bit rate.
        assertTrue(quality.getSummary().toString().matches("\\d+x\\d+, \\d+ fps, \\d+ kbps"));
        // Returns to the main screen, since the rate row is one of the main screen's entries.
        backButton();

        tap(main, "preference_rate");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
