package com.ss.camera.preferences;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's ShadowActivity makes Activity.onBackPressed a plain finish(); a device first pops the activity's
 * fragment back stack. This shadow runs the platform's own onBackPressed, as a device does, and finishes the activity
 * when its back stack is empty, as the device's system does (Robolectric's system does nothing then).
 */
@Implements(Activity.class)
public class DeviceBackActivityShadow extends ShadowActivity {

    @Implementation
    @Override
    protected void onBackPressed() {
        // With nothing to pop, the inherited shadow finishes the activity, as the device's system
        // would.
        if (realActivity.getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            // This calls the platform's own onBackPressed, which pops the top fragment back stack
            // entry.
            reflector(ActivityBack.class, realActivity).onBackPressed();
        }
    }

    @ForType(Activity.class)
    interface ActivityBack {
        @Direct
        void onBackPressed();
    }
}
