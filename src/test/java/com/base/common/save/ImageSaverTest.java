/*
 * Checks that ImageSaver, given a path it cannot read, reports through onError and shows no
 * dialog. results records every callback in call order.
 */
package com.base.common.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.base.common.image.ResolutionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The save dialog every editor opens: an unreadable image is reported, no dialog shows. */
@RunWith(RobolectricTestRunner.class)
public class ImageSaverTest {

    private final List<Object> results = new ArrayList<Object>();

    private final SaveCallback callback = new SaveCallback() {
        @Override
        public void onSave(SaveParams params, boolean showDialogNextTime) {
            results.add(params);
            // onSave adds two entries, so a list of size 1 rules it out.
            results.add(showDialogNextTime);
        }

        @Override
        public void onError() {
            results.add("error");
        }
    };

    @Test
    public void reportsAnErrorWhenTheImageCannotBeRead() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ArrayList<ImageInfo> infos = ResolutionHelper.buildResolutionsForFile(activity.getResources(), "/no/such.jpg");
        new ImageSaver(activity, "Original", ".jpg", "/no/such.jpg", infos, callback).show();

        // Exactly one entry, the error: onError was called once and onSave never.
        assertEquals(1, results.size());
        assertEquals("error", results.get(0));
        // Passes whether no dialog was created or one was created but is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
