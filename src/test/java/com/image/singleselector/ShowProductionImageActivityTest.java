/*
 * Tests ShowProductionImageActivity, the viewer opened from the gallery, on three photos a day
 * apart while the device reports no network. startViewer puts the paths in ImageRepository,
 * launches the viewer with the gallery extras and a start position, and waits through
 * ProductionGalleryTest.waitFor until the list has a child and its alpha is back to 1. The tests
 * click the viewer's buttons and inspect the intents, dialogs, files and media rows that follow.
 * They also follow a video from the play broadcast into VideoActivity until playback ends.
 */
package com.image.singleselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.image.singleselector.util.AlbumLauncher;
import com.selfiecam.photoeditor.MediaProviderStandIn;
import com.ss.camera.media.ImageRepository;

import image.beauty.com.imagebeauty.BeautyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The viewer: one photo at a time, favourite, share, delete with confirm, details, video. */
@RunWith(RobolectricTestRunner.class)
public class ShowProductionImageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private List<String> photos;

    @Before
    public void setUp() throws Exception {
        MediaProviderStandIn.install();
        // photos.get(0) is the photo the share and details checks expect as media id 1 and name
        // IMG_1.
        photos = MediaProviderStandIn.addPhotos(app, 3, 86400);
        // favorites is static, so it is cleared to make the toggle test start with no favourites.
        AlbumLauncher.favorites.clear();
        // offline: the update check (CommonHelper.checkUpdate) then sends nothing
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private ShowProductionImageActivity startViewer(List<String> paths) throws Exception {
        // Opens the viewer on the first path.
        return startViewer(paths, 0);
    }

    private ShowProductionImageActivity startViewer(List<String> paths, int position) throws Exception {
        // The intent carries no paths, so they go into ImageRepository before the build; a fresh
        // ArrayList gives the viewer a mutable list that is separate from the caller's list,
        // including the fixed-size list from Arrays.asList.
        ImageRepository.setPaths(new ArrayList<>(paths));
        Intent intent = new Intent(app, ShowProductionImageActivity.class)
                .putExtra("select_image_from_where", "select_image_from_gallery")
                .putExtra("select_position", position);
        final ShowProductionImageActivity activity = Robolectric.buildActivity(ShowProductionImageActivity.class, intent).setup().get();
        ProductionGalleryTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A child in the list and alpha 1 mean the first page is shown and any fade has
                // ended.
                return activity.recyclerView.getChildCount() > 0 && activity.recyclerView.getAlpha() == 1;
            }
        });
        return activity;
    }

    private static Intent sharedIntent(ShowProductionImageActivity activity) {
        // Sharing goes through a chooser; the ACTION_SEND intent itself travels as the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void opensOnTheChosenPhotoAndFavouriteTogglesIt() throws Exception {
        ShowProductionImageActivity activity = startViewer(photos, 2);
        // the list has scrolled to the photo behind the loading dialog, which is gone
        assertEquals(2, activity.imagePager.position);
        assertFalse(activity.loadingDialog.isShowing());
        // The favourite button toggles: the first click adds the shown photo to
        // AlbumLauncher.favorites and the second click removes it.
        activity.findViewById(R.id.favorite).performClick();
        assertEquals(1, AlbumLauncher.favorites.size());
        assertEquals(photos.get(2), AlbumLauncher.favorites.get(0).path);
        activity.findViewById(R.id.favorite).performClick();
        assertTrue(AlbumLauncher.favorites.isEmpty());
    }

    @Test
    public void shareSendsThePhotosMediaUri() throws Exception {
        ShowProductionImageActivity activity = startViewer(photos);
        activity.findViewById(R.id.share).performClick();
        Intent send = sharedIntent(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A photo is shared as its media content URI, here id 1, and not as a file path.
        assertEquals(Uri.parse("content://media/external/images/media/1"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksFirstThenRemovesFileRowAndPage() throws Exception {
        ShowProductionImageActivity activity = startViewer(photos);
        activity.findViewById(R.id.delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.delete_photo), shadowOf(dialog).getMessage().toString());
        // The negative button cancels the delete, so the file is still there.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(new File(photos.get(0)).exists());

        activity.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main-thread follow-ups of the confirm run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(photos.get(0)).exists());
        // The deleted path leaves imagePaths, the adapter drops to two pages, and two media rows
        // remain.
        assertEquals(Arrays.asList(photos.get(1), photos.get(2)), activity.imagePaths);
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals(2, app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void editAndBeautyOpenTheEditorsAndTheEditedPhotoComesFirst() throws Exception {
        ShowProductionImageActivity activity = startViewer(photos);
        activity.findViewById(R.id.edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditImageActivity.class.getName(), edit.intent.getComponent().getClassName());
        // Edit starts the editor for a result with request code 2; it passes the shown path and an
        // output path under the public DCIM folder.
        assertEquals(2, edit.requestCode);
        assertEquals(photos.get(0), edit.intent.getStringExtra(EditImageActivity.FILE_PATH));
        String output = edit.intent.getStringExtra(EditImageActivity.EXTRA_OUTPUT);
        assertTrue(output.startsWith(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SelfieCam").getPath()));

        // the editor writes its output and answers: the viewer shows the new photo first
        try (FileOutputStream out = new FileOutputStream(output)) {
            // The output only has to exist as a file for this check; its bytes are not an image.
            out.write(new byte[16]);
        }
        // Delivers RESULT_OK for the edit request with no data, as the editor would.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, null);
        // Moves the clock 200 ms on so any delayed main-thread work after the result runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The edited output is put in front of imagePaths and the viewer moves to position 0.
        assertEquals(Arrays.asList(output, photos.get(0), photos.get(1), photos.get(2)), activity.imagePaths);
        assertEquals(0, activity.imagePager.position);

        // Beauty now works on the shown photo, which is the edited output, and uses the same
        // request code 2.
        activity.findViewById(R.id.beauty).performClick();
        ShadowActivity.IntentForResult beauty = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BeautyActivity.class.getName(), beauty.intent.getComponent().getClassName());
        assertEquals(2, beauty.requestCode);
        assertEquals(output, beauty.intent.getStringExtra(BeautyActivity.FILE_PATH));
    }

    @Test
    public void detailsShowNameSizeAndDimensions() throws Exception {
        ShowProductionImageActivity activity = startViewer(photos);
        activity.findViewById(R.id.detail).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The details dialog shows the first photo's name, its 64 by 48 pixel size and its full
        // path.
        assertEquals("Name: IMG_1", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Width: 64", ((TextView) dialog.findViewById(R.id.width)).getText().toString());
        assertEquals("Height: 48", ((TextView) dialog.findViewById(R.id.height)).getText().toString());
        assertEquals("Path: " + photos.get(0), ((TextView) dialog.findViewById(R.id.path)).getText().toString());
    }

    @Test
    public void videoIsSharedThroughTheAppsFileProviderAndPlays() throws Exception {
        // A 64-byte file under DCIM/Camera, inserted as a video row with a 2000 ms duration, is
        // the video this test shares and plays.
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/VID_1.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, video.getAbsolutePath());
        values.put(MediaStore.Video.Media.DURATION, 2000L);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        // The video comes first and a photo second, so the viewer opens on the video.
        ShowProductionImageActivity activity = startViewer(Arrays.asList(video.getAbsolutePath(), photos.get(0)));
        activity.findViewById(R.id.share).performClick();
        Uri shared = sharedIntent(activity).getParcelableExtra(Intent.EXTRA_STREAM);
        // Unlike a photo, the video is shared through the app's file provider authority and not as
        // a media content URI.
        assertEquals("com.selfiecam.photoeditor.fileprovider", shared.getAuthority());

        // The play_video broadcast makes the viewer start VideoActivity with the shown path in
        // saved_media_file; the idle delivers the broadcast.
        activity.sendBroadcast(new Intent("play_video"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), play.getStringExtra("saved_media_file"));

        // the player plays that file; when the device's player reports its end, the screen closes
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        ShadowVideoView videoView = shadowOf(player.videoView);
        assertEquals(video.getAbsolutePath(), videoView.getVideoPath());
        // START shows that playback began during setup.
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
        // Calling the completion listener directly stands for the end of playback, after which the
        // player finishes.
        videoView.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }
}
