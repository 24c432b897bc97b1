package com.ss.camera.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selfiecam.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The photo, video, save and about screens in a host that holds the camera screen's title bar views and
 * prefs_container, as MainActivity's layout does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceBackActivityShadow.class)
public class SubScreensTest {

    private Activity host;
    private TextView title;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(host);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(host);
        title.setId(R.id.title);
        ImageButton back = new ImageButton(host);
        back.setId(R.id.back);
        FrameLayout container = new FrameLayout(host);
        container.setId(R.id.prefs_container);
        root.addView(back);
        root.addView(title);
        root.addView(container);
        host.setContentView(root);
        title.setText("main");
    }

    private PreferenceFragment open(PreferenceFragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        host.getFragmentManager().beginTransaction().add(R.id.prefs_container, fragment, "SUB")
                .addToBackStack(null).commit();
        host.getFragmentManager().executePendingTransactions();
        return fragment;
    }

    @Test
    public void eachScreenShowsItsTitleAndBackPopsIt() {
        Bundle bundle = new Bundle();
        Object[][] screens = {
                {new PhotoSettingsFragment(), R.string.settings_photo, "preference_resolution_grade"},
                {new VideoSettingsFragment(), R.string.settings_video, "preference_video_quality"},
                {new SaveSettingsFragment(), R.string.settings_save, "preference_save_location"},
                {new AboutSettingsFragment(), R.string.settings_about, "preference_about_app"},
        };
        for (Object[] screen : screens) {
            PreferenceFragment fragment = open((PreferenceFragment) screen[0], bundle);
            assertEquals(host.getString((Integer) screen[1]), title.getText().toString());
            assertTrue(fragment.findPreference((String) screen[2]) != null);
            host.findViewById(R.id.back).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            host.getFragmentManager().executePendingTransactions();
            assertNull(host.getFragmentManager().findFragmentByTag("SUB"));
            assertFalse(host.isFinishing());
        }
    }

    @Test
    public void videoScreenShowsTheQualityTheCameraHandsOn() {
        Bundle bundle = new Bundle();
        bundle.putInt("video_frame_width", 1920);
        bundle.putInt("video_frame_height", 1080);
        bundle.putInt("video_frame_rate", 30);
        bundle.putInt("video_bit_rate", 17000000);
        PreferenceFragment video = open(new VideoSettingsFragment(), bundle);
        assertEquals("1920x1080, 30 fps, 17000 kbps",
                video.findPreference("preference_video_quality").getSummary().toString());
    }

    @Test
    public void photoSwitchStoresItsValueAndMirrorsTheStore() {
        PreferenceFragment photo = open(new PhotoSettingsFragment(), new Bundle());
        host.getFragmentManager().executePendingTransactions();
        TwoStatePreference level = (TwoStatePreference) photo.findPreference("preference_auto_stabilise");
        assertFalse(level.isChecked());
        level.setChecked(true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host).getBoolean("preference_auto_stabilise", false));
        // the camera page toggles the same key: the switch follows
        PreferenceManager.getDefaultSharedPreferences(host).edit().putBoolean("preference_auto_stabilise", false).commit();
        assertFalse(level.isChecked());
    }
}
