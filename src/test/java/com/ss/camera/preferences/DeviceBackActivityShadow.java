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
 * fragment back stack. This shadow runs the platform's own onBackPressed, as a device does.
 */
@Implements(Activity.class)
public class DeviceBackActivityShadow extends ShadowActivity {

    @Implementation
    @Override
    protected void onBackPressed() {
        reflector(ActivityBack.class, realActivity).onBackPressed();
    }

    @ForType(Activity.class)
    interface ActivityBack {
        @Direct
        void onBackPressed();
    }
}
