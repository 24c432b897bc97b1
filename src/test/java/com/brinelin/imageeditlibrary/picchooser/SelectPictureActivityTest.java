/*
 * Checks SelectPictureActivity against media rows set up through MediaProviderStandIn. The grid
 * first lists folders. Tapping a folder makes the grid show that folder's photos, and tapping a
 * photo finishes the activity with RESULT_OK and the file's path, size and date. With no photos
 * added, the activity finishes at once as cancelled.
 */
package com.brinelin.imageeditlibrary.picchooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.selfiecam.photoeditor.MediaProviderStandIn;
import com.selfiecam.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** The editor library's picker: the folders of the media store, then the photos of one. */
@RunWith(RobolectricTestRunner.class)
public class SelectPictureActivityTest {

    @Test
    public void folderThenPhotoReturnsItsPathDateAndSize() throws Exception {
        MediaProviderStandIn.install();
        // addPhotos returns the paths it added, so the chosen path can be checked against them.
        List<String> photos = MediaProviderStandIn.addPhotos(RuntimeEnvironment.getApplication(), 3, 86400);
        Activity activity = Robolectric.buildActivity(SelectPictureActivity.class).setup().get();
        GridView folders = activity.findViewById(R.id.grid);
        assertEquals(1, folders.getCount());
        // The folder label joins the folder name and its count: three photos give "Camera - 3
        // images".
        assertEquals("Camera - 3 images", ((TextView) folders.getChildAt(0).findViewById(R.id.text)).getText().toString());

        folders.performItemClick(folders.getChildAt(0), 0, folders.getItemIdAtPosition(0));
        // Idling lets the folder's photos load before they are counted through the same grid id.
        shadowOf(Looper.getMainLooper()).idle();
        GridView images = activity.findViewById(R.id.grid);
        assertEquals(3, images.getCount());
        images.performItemClick(images.getChildAt(1), 1, images.getItemIdAtPosition(1));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String path = result.getStringExtra("imgPath");
        assertTrue(photos.contains(path));
        // imageSize must match the file's length on disk. dateTaken arrives as a string that must
        // parse to a positive number.
        assertEquals(new File(path).length(), result.getLongExtra("imageSize", -1));
        assertTrue(Long.parseLong(result.getStringExtra("dateTaken")) > 0);
    }

    @Test
    public void noPhotosClosesCancelled() {
        MediaProviderStandIn.install();
        Activity activity = Robolectric.buildActivity(SelectPictureActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
