/*
 * Hosts PhotoSettingsFragment on its own in a bare Activity whose content view is built by hand
 * with R.id.back, R.id.title and R.id.prefs_container. The test then checks that the
 * auto-stabilise switch writes to the default SharedPreferences and follows later writes to the
 * same key. open() sets the arguments before adding the fragment to prefs_container under the tag
 * SUB on the back stack, and runs the pending transactions so the fragment's preferences exist
 * when it returns.
 */
package com.ss.camera.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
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

/**
 * The photo screen in a host that holds the camera screen's title bar views and
 * prefs_container, as MainActivity's layout does.
 */
@RunWith(RobolectricTestRunner.class)
public class SubScreensTest {

    private Activity host;
    private TextView title;

    @Before
    public void setUp() {
        // A plain Activity with no layout of its own; setUp supplies the only views it has.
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
        // The title holds a known text before any sub-screen opens.
        title.setText("main");
    }

    private PreferenceFragment open(PreferenceFragment fragment, Bundle bundle) {
        // Arguments have to be set before the fragment is added, because Fragment.setArguments
        // throws once its state has been saved.
        fragment.setArguments(bundle);
        host.getFragmentManager().beginTransaction().add(R.id.prefs_container, fragment, "SUB")
                .addToBackStack(null).commit();
        host.getFragmentManager().executePendingTransactions();
        return fragment;
    }

    @Test
    public void photoSwitchStoresItsValueAndMirrorsTheStore() {
        PreferenceFragment photo = open(new PhotoSettingsFragment(), new Bundle());
        host.getFragmentManager().executePendingTransactions();
        TwoStatePreference level = (TwoStatePreference) photo.findPreference("preference_auto_stabilise");
        // The switch starts unchecked because the store is empty for a new test, so the key reads
        // false.
        assertFalse(level.isChecked());
        // setChecked persists the new value through the preference, so the store reads true
        // straight away.
        level.setChecked(true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host).getBoolean("preference_auto_stabilise", false));
        // the camera page toggles the same key: the switch follows
        PreferenceManager.getDefaultSharedPreferences(host).edit().putBoolean("preference_auto_stabilise", false).commit();
        assertFalse(level.isChecked());
    }
}
