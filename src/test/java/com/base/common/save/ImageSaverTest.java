package com.base.common.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.RadioGroup;

import com.base.common.image.ResolutionHelper;
import com.selfiecam.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The save dialog every editor opens: it calls back with the chosen size and format. */
@RunWith(RobolectricTestRunner.class)
public class ImageSaverTest {

    private final List<Object> results = new ArrayList<Object>();

    private final SaveCallback callback = new SaveCallback() {
        @Override
        public void onSave(SaveParams params, boolean showDialogNextTime) {
            results.add(params);
            results.add(showDialogNextTime);
        }

        @Override
        public void onError() {
            results.add("error");
        }
    };

    @Test
    public void callsBackWithTheChosenSizeAndFormat() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ArrayList<ImageInfo> infos = ResolutionHelper.buildResolutions(activity.getResources(), 400, 300);
        new ImageSaver(activity, "Original", ".jpg", "/sdcard/DCIM/SelfieCam/1.jpg", infos, callback).show();

        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup sizes = dialog.findViewById(R.id.save_size_group);
        assertEquals(3, sizes.getChildCount());
        sizes.getChildAt(1).performClick();
        dialog.findViewById(R.id.save_format_png).performClick();
        dialog.findViewById(R.id.save_remember).performClick();
        dialog.findViewById(R.id.save_ok).performClick();

        SaveParams params = (SaveParams) results.get(0);
        assertEquals(".png", params.format);
        assertEquals(300, params.imageInfo.width);
        assertEquals(225, params.imageInfo.height);
        assertEquals(false, results.get(1));
        assertFalse(dialog.isShowing());
        // the label the editors store finds the same size again
        assertEquals(params.imageInfo, ResolutionHelper.findResolution(infos, ResolutionHelper.getResolutionLabel(params)));
    }

    @Test
    public void reportsAnErrorWhenTheImageCannotBeRead() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ArrayList<ImageInfo> infos = ResolutionHelper.buildResolutionsForFile(activity.getResources(), "/no/such.jpg");
        new ImageSaver(activity, "Original", ".jpg", "/no/such.jpg", infos, callback).show();

        assertEquals(1, results.size());
        assertEquals("error", results.get(0));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
