/*
 * Opens the gallery page of MainActivity over photos written to DCIM/SelfieCam and inserted into
 * the media provider. It then checks ordering, deletion, sharing, favourites, the info dialog and
 * the buttons that start other screens. setUp installs MediaProviderStandIn, registers a back
 * camera, grants permissions and creates two photos a minute apart. openGallery launches the
 * activity, moves the pager to page 2 and draws frames so the move completes. click() drains two
 * seconds of looper time, and tearDown clears the static favourites list.
 */
package com.ss.camera.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.image.singleselector.ImageProductionActivity;
import com.image.singleselector.VideoActivity;
import com.image.singleselector.entry.Image;
import com.image.singleselector.util.AlbumLauncher;
import com.selfiecam.photoeditor.MediaProviderStandIn;
import com.selfiecam.photoeditor.R;
import com.selfiecam.photoeditor.StartApp;
import com.ss.camera.MainActivity;

import image.beauty.com.imagebeauty.BeautyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The gallery page (page 2 of the camera screen) over the photos the camera saved in DCIM/SelfieCam.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.JpegCamera.class)
public class GalleryFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SelfieCam");
    /**
     * now is in seconds, the unit of DATE_ADDED. Photos are dated relative to it, so now - 120 <
     * now - 60 < now fixes the newest-first order the tests expect.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private MainActivity activity;
    private GalleryFragment gallery;
    /**
     * Absolute paths of the two setUp photos, compared against gallery.imagePaths.
     */
    private String older;
    private String newer;

    private static void idle() {
        // Moves the looper clock two seconds ahead, so delayed tasks due within that window run as
        // well, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Draws frames as a screen would, so the pager's page change runs to its end. */
    private void frames() {
        // Sixty draws 16 ms apart cover about 960 ms of frames, enough for frame-driven scrolling
        // to draw and finish. A bitmap the size of the decor view acts as the screen.
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            decor.draw(new Canvas(screen));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        idle();
    }

    /** A JPEG the camera saved in DCIM/SelfieCam, in the media provider as the scanner puts it. */
    private String photo(String name, long dateAdded, String table) throws Exception {
        return photo(name, dateAdded, table, 0xFF3355AA);
    }

    private String photo(String name, long dateAdded, String table, int colour) throws Exception {
        // The mkdirs result is ignored, since after the first call the folder already exists.
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        app.getContentResolver().insert(Uri.parse("content://media/external/" + table + "/media"), values);
        return file.getAbsolutePath();
    }

    @Before
    public void setUp() throws Exception {
        // Installed first, because addPhotos and every photo() call below insert into the media
        // provider.
        MediaProviderStandIn.install();
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Camera 0 is registered facing back so the activity has a camera when it launches.
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // a photo of another app, which the page leaves out
        MediaProviderStandIn.addPhotos(app, 1, 0);
        // The newer photo has the larger DATE_ADDED, so it is expected at index 0 and is the one
        // shown when the page opens.
        older = photo("IMG_20260101_100000.jpg", now - 120, "images");
        newer = photo("IMG_20260101_100200.jpg", now - 60, "images");
    }

    @After
    public void tearDown() {
        // favorites is a static list on AlbumLauncher, so a favourite added in one test would
        // still be there in the next without this clear.
        AlbumLauncher.favorites.clear();
    }

    private void openGallery() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        // The page change only completes as frames are drawn, so frames() must run before
        // galleryFragment is read.
        activity.uiManager.setCurrentPage(2);
        frames();
        gallery = activity.uiManager.galleryFragment;
    }

    private void click(int id) {
        // Looks buttons up in the fragment's rootView, so ids the camera page also uses, such as
        // share, resolve to the gallery's own.
        gallery.rootView.findViewById(id).performClick();
        idle();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void galleryPageListsThePhotosNewestFirst() throws Exception {
        openGallery();
        // Two items rather than three: the other app's row from setUp is left out.
        assertEquals(2, gallery.recyclerView.getAdapter().getItemCount());
        assertEquals(Arrays.asList(newer, older), gallery.imagePaths);
        // a photo taken after a visit comes first on the next one
        activity.uiManager.setCurrentPage(1);
        frames();
        String newest = photo("IMG_20260101_100400.jpg", now, "images");
        activity.uiManager.setCurrentPage(2);
        frames();
        assertEquals(Arrays.asList(newest, newer, older), gallery.imagePaths);
        assertEquals(3, gallery.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void positionChosenElsewhereIsShown() {
        openGallery();
        // The broadcast with select_position 1 moves both the pager's position and the list's
        // first visible item to index 1.
        app.sendBroadcast(new Intent("image_path_from_other_activity").putExtra("select_position", 1));
        frames();
        assertEquals(1, gallery.imagePager.position);
        assertEquals(1, ((android.support.v7.widget.LinearLayoutManager) gallery.recyclerView.getLayoutManager())
                .findFirstVisibleItemPosition());
    }

    @Test
    public void deleteRemovesFileRowFavouriteAndAddressAndTheLastOneOpensTheAlbum() throws Exception {
        String newest = photo("IMG_20260101_100400.jpg", now, "images");
        openGallery();
        click(R.id.favorite);
        // An address is stored in the default preferences under the photo's path, and deleting the
        // photo must remove that key.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(newest, "Main Street").commit();
        // One delete removes the file, its media row, its favourite entry and its preference key,
        // then reloads the list to the remaining two.
        delete();
        assertFalse(new File(newest).exists());
        Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + "=?", new String[]{newest}, null);
        assertEquals(0, row.getCount());
        row.close();
        assertTrue(AlbumLauncher.favorites.isEmpty());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(newest));
        assertEquals(Arrays.asList(newer, older), gallery.imagePaths);
        assertEquals(2, gallery.recyclerView.getAdapter().getItemCount());

        delete();
        assertEquals(Arrays.asList(older), gallery.imagePaths);
        // Deleting the last photo leaves nothing to show, so the page opens the album screen on
        // the save folder instead.
        delete();
        assertFalse(new File(older).exists());
        Intent album = started();
        assertEquals(ImageProductionActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(folder.getAbsolutePath(), album.getStringExtra("folder_path"));
    }

    @Test
    public void deletingTheLastPageShowsThePageBefore() throws Exception {
        String newest = photo("IMG_20260101_100400.jpg", now, "images");
        openGallery();
        // Selects index 2, the oldest of three. Deleting it leaves index 2 out of range, so the
        // page has to step back to 1.
        app.sendBroadcast(new Intent("image_path_from_other_activity").putExtra("select_position", 2));
        frames();
        delete();
        assertEquals(Arrays.asList(newest, newer), gallery.imagePaths);
        assertEquals(1, gallery.imagePager.position);
        // After each delete, the loading dialog must be closed and the list fully opaque again, on
        // both the scrolled path and the page-0 path.
        assertFalse(gallery.loadingDialog.isShowing());
        assertEquals(1f, gallery.recyclerView.getAlpha(), 0f);
        // down to page 0, which shows without a scroll
        delete();
        assertEquals(Arrays.asList(newest), gallery.imagePaths);
        assertEquals(0, gallery.imagePager.position);
        assertFalse(gallery.loadingDialog.isShowing());
        assertEquals(1f, gallery.recyclerView.getAlpha(), 0f);
    }

    private void delete() {
        // Confirms through the positive button of the latest AlertDialog, then draws frames so the
        // list update and any scroll run to their end.
        click(R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames();
    }

    @Test
    public void shareOffersTheShownPhotoThroughAChooser() {
        openGallery();
        // The shown photo, newer, goes out as a content Uri of the media provider. Querying that
        // Uri's DATA column gives back its path.
        click(R.id.share);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        Cursor row = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(newer, row.getString(0));
        row.close();
    }

    @Test
    public void shareOffersAVideoThroughTheFileProvider() throws Exception {
        // Dated now, the video becomes the shown item. Unlike photos, it goes out through the
        // FileProvider authority, with a path ending in DCIM/SelfieCam and its file name.
        String video = photo("VID_20260101_100500.mp4", now, "video");
        openGallery();
        click(R.id.share);
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.selfiecam.photoeditor.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/DCIM/SelfieCam/" + new File(video).getName()));
    }

    @Test
    public void favouriteTogglesThePhotoInTheFavouritesAndTheIcon() {
        openGallery();
        // Each click toggles the favourite. The first adds an Image with the shown path and
        // switches the icon to ic_favorite_select; the second removes it and restores
        // ic_favorite_default. The icon is identified by the drawable's resource id.
        click(R.id.favorite);
        assertEquals(1, AlbumLauncher.favorites.size());
        Image favourite = AlbumLauncher.favorites.get(0);
        assertEquals(newer, favourite.path);
        assertEquals(R.drawable.ic_favorite_select, shadowOf(gallery.favoriteIcon.getDrawable()).getCreatedFromResId());
        click(R.id.favorite);
        assertTrue(AlbumLauncher.favorites.isEmpty());
        assertEquals(R.drawable.ic_favorite_default, shadowOf(gallery.favoriteIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rateShowsTheRatingDialog() {
        openGallery();
        click(R.id.rate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.rate_star_bar));
    }

    @Test
    public void infoShowsNameTimeSizeDimensionsPathAndAddress() {
        // The address line shows only when preference_location_tags is on and an address is stored
        // under the photo's path.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preference_location_tags", true)
                .putString(newer, "Main Street").commit();
        openGallery();
        click(R.id.detail);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Size is the file length in KB, cut down by integer division: a 3000-byte file shows 2.
        // The name drops the extension, and the time is DATE_ADDED times 1000, formatted with the
        // fragment's dateFormat.
        String size = String.valueOf(new File(newer).length() / 1024);
        assertEquals("Name: IMG_20260101_100200", text(dialog, R.id.title));
        assertEquals("Time: " + gallery.dateFormat.format((now - 60) * 1000), text(dialog, R.id.time));
        assertEquals("Size: " + size + " KB", text(dialog, R.id.size));
        assertEquals("Width: 64", text(dialog, R.id.width));
        assertEquals("Height: 48", text(dialog, R.id.height));
        assertEquals("Path: " + newer, text(dialog, R.id.path));
        assertEquals("Location: Main Street", text(dialog, R.id.address));
    }

    /**
     * Reads the text of a TextView in the dialog by id.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void editOpensTheEditorOnTheShownPhoto() {
        openGallery();
        // The editor receives the shown photo as input and an output path inside the save folder,
        // so its result lands where the gallery lists.
        click(R.id.edit);
        Intent edit = started();
        assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(newer, edit.getStringExtra(EditImageActivity.FILE_PATH));
        assertTrue(edit.getStringExtra(EditImageActivity.EXTRA_OUTPUT).startsWith(folder.getAbsolutePath()));
    }

    @Test
    public void beautyOpensTheBeautyEditorOnTheShownPhoto() {
        openGallery();
        click(R.id.beauty);
        Intent beauty = started();
        assertEquals(BeautyActivity.class.getName(), beauty.getComponent().getClassName());
        assertEquals(newer, beauty.getStringExtra(BeautyActivity.FILE_PATH));
    }

    @Test
    public void albumOpensTheSaveFolder() {
        openGallery();
        click(R.id.album);
        Intent album = started();
        assertEquals(ImageProductionActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(folder.getAbsolutePath(), album.getStringExtra("folder_path"));
    }

    @Test
    public void backReturnsToTheCamera() {
        openGallery();
        // Back moves the pager to page 1, the camera page, once frames have finished the scroll.
        click(R.id.back_to_main);
        frames();
        assertEquals(1, activity.uiManager.getCurrentPage());
    }

    @Test
    public void videoPlaysInTheVideoScreen() throws Exception {
        String video = photo("VID_20260101_100500.mp4", now, "video");
        openGallery();
        // The video row dated now sorts first. The video_icon on the list's first child starts
        // VideoActivity with the path in saved_media_file.
        assertEquals(video, gallery.imagePaths.get(0));
        gallery.recyclerView.getChildAt(0).findViewById(R.id.video_icon).performClick();
        idle();
        Intent play = started();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video, play.getStringExtra("saved_media_file"));
    }

    @Test
    public void editorsResultReloadsTheList() throws Exception {
        openGallery();
        click(R.id.edit);
        Intent edit = started();
        // the editor saved its result and the scanner put it in the media provider
        String result = photo(new File(edit.getStringExtra(EditImageActivity.EXTRA_OUTPUT)).getName(), now, "images", 0xFFFF0000);
        // Delivering RESULT_OK for the edit intent makes the gallery reload, and the new row,
        // dated now, comes first.
        shadowOf(activity).receiveResult(edit, android.app.Activity.RESULT_OK, new Intent());
        frames();
        assertEquals(Arrays.asList(result, newer, older), gallery.imagePaths);
        assertEquals(3, gallery.recyclerView.getAdapter().getItemCount());
        // the page shows the editor's result
        View page = gallery.recyclerView.getChildAt(0);
        Bitmap shown = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(shown));
        // The centre pixel of the first page must read red above 200 and blue below 60, which
        // leaves room for JPEG error around 0xFFFF0000.
        int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(Color.red(centre) > 200 && Color.blue(centre) < 60);
    }
}
