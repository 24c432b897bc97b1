/*
 * Exercises ImageProductionActivity, which lists photos under day headers next to a page of
 * folders, against three photos added a day apart with storage permissions granted. startGallery
 * builds the activity and polls with waitFor until the adapter holds the expected count, the grid
 * is back at full alpha and the last cell is laid out. item then reaches any cell by adapter
 * position. The tests cover the grid and folder contents, the viewer intent sent on a tap,
 * long-press selection followed by a confirmed delete of files and media rows, and favourites
 * written to the database on stop.
 */
package com.image.singleselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.image.singleselector.db.DatabaseHelper;
import com.image.singleselector.entry.Image;
import com.image.singleselector.util.AlbumLauncher;
import com.selfiecam.photoeditor.MediaProviderStandIn;
import com.ss.camera.media.ImageRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The productions gallery: photos by day, folders, long-press selection with delete and favourite. */
@RunWith(RobolectricTestRunner.class)
public class ProductionGalleryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private List<String> photos;

    @Before
    public void setUp() throws Exception {
        MediaProviderStandIn.install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // three photos a day apart: the grid is [day, photo 1, day, photo 2, day, photo 3]
        photos = MediaProviderStandIn.addPhotos(app, 3, 86400);
        // favorites and albumName are static, so without this reset one test's favourites or
        // folder choice would carry into the next.
        AlbumLauncher.favorites.clear();
        AlbumLauncher.albumName = null;
    }

    /**
     * Polls up to 150 times with 20 ms sleeps, about three seconds, idling the main looper between
     * checks so background loads can post their results; the final check is asserted so a timeout
     * fails with "timed out". ShowProductionImageActivityTest uses it too.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    private ImageProductionActivity startGallery(ActivityController<ImageProductionActivity> controller, final int items) throws Exception {
        final ImageProductionActivity activity = controller.setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for alpha 1 makes sure any fade on the grid has ended, and the last
                // position's view holder makes sure item can reach every cell.
                return activity.imageAdapter.getItemCount() == items && activity.imageRecyclerView.getAlpha() == 1
                        && activity.imageRecyclerView.findViewHolderForAdapterPosition(items - 1) != null;
            }
        });
        return activity;
    }

    private static View item(ImageProductionActivity activity, int position) {
        // Works only for laid-out positions; startGallery has already waited for the last one.
        return activity.imageRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private int mediaRows() {
        // Counts every external image row, with no selection, so it reports how many media rows a
        // delete left behind.
        Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void listsThePhotosUnderTheirDayAndTheFolders() throws Exception {
        ImageProductionActivity activity = startGallery(Robolectric.buildActivity(ImageProductionActivity.class), 6);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            Image image = activity.imageAdapter.images.get(i);
            // Even positions are day headers with mediaType 0 and odd positions are photos with
            // mediaType 1, so i % 2 is the expected type.
            assertEquals(i % 2, image.mediaType);
            if (image.mediaType == 1) {
                paths.add(image.path);
            }
        }
        // The photos come out in the same order that addPhotos returned them.
        assertEquals(photos, paths);
        // favourites, all pictures, and the one folder the photos are in
        RecyclerView.Adapter folders = ((RecyclerView) activity.viewPager.getChildAt(1)).getAdapter();
        assertEquals(3, folders.getItemCount());
        // Index 2 is the Camera folder, and it holds all three photos.
        assertEquals("Camera", activity.folders.get(2).name);
        assertEquals(photos.size(), activity.folders.get(2).images.size());

        // opening the favourites folder (empty so far) shows its name and an empty grid
        activity.viewPager.setCurrentItem(1);
        // Lets the pager settle on page 1 so the folder list's first view holder exists before it
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        final ImageProductionActivity gallery = activity;
        ((RecyclerView) activity.viewPager.getChildAt(1)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Choosing a folder brings the pager back to page 0 and reloads the grid, here with no
        // items because no favourites exist yet.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gallery.imageAdapter.getItemCount() == 0 && gallery.imageRecyclerView.getAlpha() == 1;
            }
        });
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(app.getString(R.string.my_favorite), activity.folderNameText.getText().toString());
    }

    @Test
    public void tapOpensTheViewerOnThatPhoto() throws Exception {
        ImageProductionActivity activity = startGallery(Robolectric.buildActivity(ImageProductionActivity.class), 6);
        // Position 3 is the second photo; select_position counts photos only, so it is 1, and
        // ImageRepository then holds the three paths in grid order.
        item(activity, 3).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowProductionImageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("select_image_from_gallery", started.getStringExtra("select_image_from_where"));
        assertEquals(1, started.getIntExtra("select_position", -1));
        assertEquals(photos, ImageRepository.getPaths());
    }

    @Test
    public void longPressSelectsAndDeleteRemovesFilesAndRows() throws Exception {
        final ImageProductionActivity activity = startGallery(Robolectric.buildActivity(ImageProductionActivity.class), 6);
        // The long press enters selection mode on photo 1; while that mode is on, a plain click on
        // position 5 adds photo 3 instead of opening the viewer.
        item(activity, 1).performLongClick();
        item(activity, 5).performClick();
        assertEquals("2 selected", activity.selectCountText.getText().toString());
        assertEquals(View.VISIBLE, activity.deleteButton.getVisibility());

        activity.deleteButton.performClick();
        // Confirms the delete through the alert dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two items are left: one day header and the photo that survived.
                return activity.imageAdapter.getItemCount() == 2 && activity.imageRecyclerView.getAlpha() == 1;
            }
        });
        // The files of photos 1 and 3 are gone, photo 2's file remains, and only one media row is
        // left.
        assertFalse(new File(photos.get(0)).exists());
        assertFalse(new File(photos.get(2)).exists());
        assertTrue(new File(photos.get(1)).exists());
        assertEquals(1, mediaRows());
        // The remaining photo sits at position 1 behind its header, and selection mode has ended
        // after the delete.
        assertEquals(photos.get(1), activity.imageAdapter.images.get(1).path);
        assertFalse(activity.imageAdapter.selectMode);
    }

    @Test
    public void favouritesAreKeptAndWrittenToTheDatabaseOnStop() throws Exception {
        ActivityController<ImageProductionActivity> controller = Robolectric.buildActivity(ImageProductionActivity.class);
        ImageProductionActivity activity = startGallery(controller, 6);
        // Long-presses the second photo, which selects it, then marks it as a favourite from the
        // selection bar.
        item(activity, 3).performLongClick();
        activity.favoriteButton.performClick();
        assertEquals(1, AlbumLauncher.favorites.size());
        assertEquals(photos.get(1), AlbumLauncher.favorites.get(0).path);
        assertEquals(View.GONE, activity.favoriteButton.getVisibility());

        // Until the stop, the favourite lives only in the static AlbumLauncher.favorites list;
        // reading favorite_table afterwards checks that the stop wrote exactly one row holding its
        // path.
        controller.pause().stop();
        SQLiteDatabase db = DatabaseHelper.getInstance(app).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT favorite_path FROM favorite_table", null);
        assertTrue(cursor.moveToFirst());
        assertEquals(photos.get(1), cursor.getString(0));
        assertEquals(1, cursor.getCount());
        cursor.close();
    }
}
