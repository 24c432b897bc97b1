package com.base.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** An editor's back after saving: result 17 with the reselect action, which the starters answer with the picker. */
@RunWith(RobolectricTestRunner.class)
public class ActivityResultsTest {

    @Test
    public void finishWithReselectHandsBackResult17() {
        Activity activity = Robolectric.setupActivity(Activity.class);

        ActivityResults.finishWithReselect(activity);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(17, shadow.getResultCode());
        assertEquals("reselect_image_Action", shadow.getResultIntent().getAction());
        assertTrue(activity.isFinishing());
    }
}
