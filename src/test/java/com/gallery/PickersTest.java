/*
 * Drives the single and multi photo pickers against three photos added a day apart, and checks
 * what each picker hands back as its result. Each test builds a picker, waits in loadedGrid until
 * every day header and photo cell is laid out, clicks cells through tap, and then reads the result
 * code and the "select_result" list from the activity's shadow. Headers and photos alternate in
 * the grid, so position 2k+1 holds photos.get(k): positions 1, 3 and 5 hold photos.get(0), get(1)
 * and get(2).
 */
package com.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.gallery.editimagesingleselector.ImageSingleSelectorActivity;
import com.gallery.imageselector.ImageSelectorActivity;
import com.image.singleselector.adapter.ImageGridAdapter;
import com.selfiecam.photoeditor.MediaProviderStandIn;
import com.selfiecam.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * Paths returned by addPhotos; the asserts index them so that photos.get(k) is the cell at
     * grid position 2k+1.
     */
    private List<String> photos;

    @Before
    public void setUp() throws Exception {
        MediaProviderStandIn.install();
        // three photos a day apart: the grid is [day, photo 1, day, photo 2, day, photo 3]
        photos = MediaProviderStandIn.addPhotos(RuntimeEnvironment.getApplication(), 3, 86400);
    }

    /** Lets the loading thread, LoadImagesTask and the grid's layout run until the grid shows count items. */
    static RecyclerView loadedGrid(Activity activity, int count) throws InterruptedException {
        RecyclerView grid = activity.findViewById(R.id.rv_selector_images);
        // Tries at most 100 rounds, about two seconds of sleeps, and needs both the adapter count
        // and the laid-out child count, because tap looks up view holders and those exist only
        // after layout; the assert below then fails on the count rather than on a null view
        // holder.
        for (int i = 0; i < 100 && (grid.getAdapter().getItemCount() < count || grid.getChildCount() < count); i++) {
            // Runs queued main-thread work such as result delivery and layout; the sleep gives the
            // background loading thread time between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, grid.getAdapter().getItemCount());
        return grid;
    }

    static void tap(RecyclerView grid, int position) {
        // Needs the position to be laid out, otherwise findViewHolderForAdapterPosition returns
        // null; loadedGrid waits for that first.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Drains the click's main-thread follow-ups, such as setting the result and finishing,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void singlePickerReturnsTheTappedPhoto() throws Exception {
        Activity activity = Robolectric.buildActivity(ImageSingleSelectorActivity.class).setup().get();
        RecyclerView grid = loadedGrid(activity, 6);
        // Position 3 is the second photo cell, so the expected path is photos.get(1); one tap is
        // enough for the single picker to finish.
        tap(grid, 3);
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(Arrays.asList(photos.get(1)),
                shadow.getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void backCancelsBothPickers() throws Exception {
        // Both pickers get the same check: back after loading finishes with RESULT_CANCELED and no
        // result intent.
        for (Class<? extends Activity> picker : Arrays.asList(ImageSingleSelectorActivity.class, ImageSelectorActivity.class)) {
            Activity activity = Robolectric.buildActivity(picker).setup().get();
            loadedGrid(activity, 6);
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            assertNull(shadowOf(activity).getResultIntent());
        }
    }

    @Test
    public void multiPickerReturnsTheTappedPhotosInOrder() throws Exception {
        ActivityController<ImageSelectorActivity> controller = Robolectric.buildActivity(ImageSelectorActivity.class).setup();
        Activity activity = controller.get();
        RecyclerView grid = loadedGrid(activity, 6);
        // Taps photo 3 (position 5) and then photo 1 (position 1); the result keeps tap order
        // rather than grid order, so it is [photos.get(2), photos.get(0)].
        tap(grid, 5);
        tap(grid, 1);
        tap(grid, 3);
        tap(grid, 3); // a second tap takes photo 2 out again
        activity.findViewById(R.id.btn_selector_confirm).performClick();
        ArrayList<String> expected = new ArrayList<>(Arrays.asList(photos.get(2), photos.get(0)));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(expected, shadowOf(activity).getResultIntent().getStringArrayListExtra("select_result"));
        // selectedImages is a static field, so it still holds the same list after the activity has
        // finished.
        assertEquals(expected, ImageSelectorActivity.selectedImages);
    }

    @Test
    public void multiPickerTakesAtMostNine() throws Exception {
        // eleven more photos of today: [today, 12 photos, yesterday, photo, day before, photo]
        photos = MediaProviderStandIn.addPhotos(RuntimeEnvironment.getApplication(), 11, 0);
        Activity activity = Robolectric.buildActivity(ImageSelectorActivity.class).setup().get();
        // There are 17 items: three day headers and 14 photos, 3 from setUp and 11 new; photos now
        // holds only the 11 new paths.
        RecyclerView grid = loadedGrid(activity, 17);
        // Confirm stays disabled while nothing is selected.
        assertFalse(activity.findViewById(R.id.btn_selector_confirm).isEnabled());
        // Positions 1 to 10 are ten photos of today; only nine are taken, so the tenth tap, on
        // position 10, leaves that photo out of the result.
        for (int position = 1; position <= 10; position++) {
            tap(grid, position);
        }
        activity.findViewById(R.id.btn_selector_confirm).performClick();
        ArrayList<String> result = shadowOf(activity).getResultIntent().getStringArrayListExtra("select_result");
        assertEquals(9, result.size());
        // The path is read from the adapter's images list at grid position 10, because photos no
        // longer holds the first three paths.
        assertFalse(result.contains(((ImageGridAdapter) grid.getAdapter()).images.get(10).path));
    }
}
