package com.brinelin.imageeditlibrary.picchooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;

import com.brinelin.imageeditlibrary.R;
import com.selfiecam.photoeditor.MediaProviderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The picture chooser: folders of the media store, then a folder's pictures; a pick is the result. */
@RunWith(RobolectricTestRunner.class)
public class SelectPictureActivityTest {

    @Test
    public void aPickedPictureIsReturnedWithItsPath() throws Exception {
        MediaProviderStandIn.install();
        List<String> photos = MediaProviderStandIn.addPhotos(RuntimeEnvironment.getApplication(), 2, 60);
        SelectPictureActivity activity = Robolectric.setupActivity(SelectPictureActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        GridView buckets = activity.findViewById(R.id.grid);
        assertEquals(1, buckets.getAdapter().getCount());
        buckets.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        GridView images = activity.findViewById(R.id.grid);
        assertEquals(2, images.getAdapter().getCount());
        images.performItemClick(null, 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(photos.contains(shadowOf(activity).getResultIntent().getStringExtra("imgPath")));
    }
}
