/*
 * Robolectric tests that start MainActivity from the launcher intent and drive its home page. Each
 * test calls start(), taps a row of the rv_home_btn list with tapTile(), and then reads what
 * ShadowActivity recorded as started. Where a picker was started for a result, the test sends a
 * path back through receiveResult and picked() and checks the screen that follows. setUp grants
 * camera and read-storage access, and start() then grants or denies write storage before the
 * activity is built, so the permission state is fixed before any of the activity's code runs.
 */
package com.ss.camera.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.calvofen.splash.colorsplash.activity.SplashStartActivity;
import com.gallery.editimagesingleselector.ImageSingleSelectorActivity;
import com.gallery.imageselector.ImageSelectorActivity;
import com.image.singleselector.ImageProductionActivity;
import com.melvozo.squarephoto.SquarePhotoActivity;
import com.mibenex.blurphoto.activity.BlurStartActivity;
import com.pip.opencvglestest.PIPActivity;
import com.selfiecam.photoeditor.R;
import com.selfiecam.photoeditor.StartApp;
import com.ss.camera.MainActivity;
import com.ss.camera.SettingActivity;
import com.telvivo.photolib.collage.PuzzleActivity;

import image.beauty.com.imagebeauty.BeautyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The home page (page 0 of the camera screen), started as the launcher starts the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.JpegCamera.class)
public class LeftFragmentTest {

    /**
     * The Robolectric application shared by setUp and start(). Permissions granted or denied on
     * its shadow are what the activity sees when it is built later.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registers camera id 0 as back-facing with ShadowCamera, so the Camera API reports
        // exactly one camera to the activity.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Building from the package's launch intent hands MainActivity the intent a launcher sends.
     * setup() runs create, start, resume and visible in that order, and the looper idle then runs
     * any work those steps posted, before the activity is returned.
     */
    private MainActivity start(boolean storage) {
        // storage true grants WRITE_EXTERNAL_STORAGE and false denies it. The storage test uses
        // false to reach the permission prompt instead of the picker.
        if (storage) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void tapTile(MainActivity activity, int position) {
        // position must be a row the RecyclerView has laid out. For any other position
        // findViewHolderForAdapterPosition returns null, and the next line then throws a
        // NullPointerException.
        RecyclerView tiles = (RecyclerView) activity.findViewById(R.id.rv_home_btn);
        tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click's effects may be posted, so the main looper is drained before the caller reads
        // the started intents.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent picked(String... paths) {
        // Builds the result a picker returns: the paths go into the select_result extra as an
        // ArrayList in the order given, so picked("/a", "/b") carries [/a, /b].
        return new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths)));
    }

    @Test
    public void homePageShowsNineTilesWithoutTheCameraControls() {
        MainActivity activity = start(true);
        assertEquals(0, activity.uiManager.getCurrentPage());
        assertEquals(9, ((RecyclerView) activity.findViewById(R.id.rv_home_btn)).getAdapter().getItemCount());
        // isShown is true only if this view and every ancestor are visible. The tiles must show,
        // and the photo button and camera switch must not.
        assertTrue(activity.findViewById(R.id.rv_home_btn).isShown());
        assertFalse(activity.findViewById(R.id.rl_take_photo).isShown());
        assertFalse(activity.findViewById(R.id.switch_camera).isShown());
    }

    @Test
    public void editTileOpensThePickerThenTheEditorOnThePick() {
        MainActivity activity = start(true);
        tapTile(activity, 0);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(ImageSingleSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker is started for a result, and this code is the one its answer must come back
        // with.
        assertEquals(274, picker.requestCode);

        // receiveResult calls the activity's onActivityResult with the picker's request code,
        // RESULT_OK and the picked path.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, picked("/sdcard/DCIM/a.jpg"));
        ShadowActivity.IntentForResult editor = shadow.getNextStartedActivityForResult();
        assertEquals(EditImageActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/a.jpg", editor.intent.getStringExtra(EditImageActivity.FILE_PATH));
        // The editor is started for a result as well, with its own code (16), which the
        // go-to-camera test reuses.
        assertEquals(16, editor.requestCode);

        // The editor asks for another picture: the same picker opens again.
        shadow.receiveResult(editor.intent, 17, new Intent("reselect_image_Action"));
        assertEquals(274, shadow.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void collageTileHandsBothPicksToThePuzzle() {
        MainActivity activity = start(true);
        // Tile 2 opens the multi-picture picker rather than the single one, and its result goes to
        // the collage.
        tapTile(activity, 2);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());

        shadow.receiveResult(picker.intent, Activity.RESULT_OK, picked("/sdcard/a.jpg", "/sdcard/b.jpg"));
        // The collage screen is read from the plain started-activity queue, which Robolectric
        // fills for starts with or without a result.
        Intent puzzle = shadow.getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), puzzle.getComponent().getClassName());
        // Both picks reach the collage in the order the picker returned them.
        assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"), puzzle.getStringArrayListExtra("picture_data"));
    }

    @Test
    public void blurTileAndSettingEntryOpenTheirScreens() {
        MainActivity activity = start(true);
        tapTile(activity, 4);
        assertEquals(BlurStartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The settings entry is a separate view (R.id.setting), not a tile of the list.
        activity.findViewById(R.id.setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void makeupAndSquareTilesOpenThePickerThenTheirEditorOnThePick() {
        MainActivity activity = start(true);
        ShadowActivity shadow = shadowOf(activity);
        // Each row holds, as strings: the tile position, the expected picker request code, the
        // editor class and the editor request code. For example, row "1" taps position 1 and
        // expects picker code 280, then BeautyActivity with code 18.
        String[][] tiles = {{"1", "280", BeautyActivity.class.getName(), "18"},
                {"3", "279", SquarePhotoActivity.class.getName(), "17"}};
        // Both passes share one shadow. Each pass pops exactly the picker and the editor it
        // started, so the second pass does not see the first one's intents.
        for (String[] tile : tiles) {
            tapTile(activity, Integer.parseInt(tile[0]));
            ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
            assertEquals(ImageSingleSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
            assertEquals(Integer.parseInt(tile[1]), picker.requestCode);

            shadow.receiveResult(picker.intent, Activity.RESULT_OK, picked("/sdcard/DCIM/a.jpg"));
            ShadowActivity.IntentForResult editor = shadow.getNextStartedActivityForResult();
            assertEquals(tile[2], editor.intent.getComponent().getClassName());
            assertEquals("/sdcard/DCIM/a.jpg", editor.intent.getStringExtra("file_path"));
            // Only the suffix of the output path is checked; the rest of it is chosen by the
            // activity.
            assertTrue(editor.intent.getStringExtra("extra_output").endsWith(".jpg"));
            assertEquals(Integer.parseInt(tile[3]), editor.requestCode);
        }
    }

    @Test
    public void splashPipAndGalleryTilesOpenTheirScreens() {
        MainActivity activity = start(true);
        String[] screens = {SplashStartActivity.class.getName(), PIPActivity.class.getName(),
                ImageProductionActivity.class.getName()};
        // Positions 5 to 7 map to screens[position - 5]; for example, position 6 expects
        // PIPActivity.
        for (int position = 5; position <= 7; position++) {
            tapTile(activity, position);
            assertEquals(screens[position - 5], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void otherAppTileOpensItsStorePage() {
        MainActivity activity = start(true);
        tapTile(activity, 8);
        Intent store = shadowOf(activity).getNextStartedActivity();
        // Tile 8 starts an ACTION_VIEW intent with a market: URI for a store page, not a screen of
        // this app.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.camera.hd.photo", store.getDataString());
    }

    @Test
    public void withoutStorageTheTileAsksAndGoesOnOnceGranted() {
        // Write storage is denied, so tapping the tile must request it before any picker opens.
        MainActivity activity = start(false);
        tapTile(activity, 0);
        ShadowActivity shadow = shadowOf(activity);
        // No picker: the only screen started is the system's permission prompt.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        // The queue is empty after the prompt, which proves that no picker was started alongside
        // it.
        assertNull(shadow.getNextStartedActivity());
        // This is the request code the activity passes to requestPermissions, and the callback
        // below must carry the same code.
        assertEquals(4, shadow.getLastRequestedPermission().requestCode);

        // Robolectric does not answer the prompt, so the grant is made on the shadow before the
        // callback. Any check the activity makes while handling the result then sees the
        // permission granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, tile 0 goes on to the same picker code (274) as a direct
        // tap does.
        assertEquals(274, shadow.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void editorResultGoToCameraShowsTheCameraPageAndCancelClearsThePicks() {
        MainActivity activity = start(true);
        // selectedImages is a static list on ImageSelectorActivity, so the test seeds it directly
        // to show that a cancel empties it.
        ImageSelectorActivity.selectedImages.add("/sdcard/a.jpg");
        // Request code 19 with RESULT_CANCELED and null data is what a cancelled collage returns.
        activity.onActivityResult(19, Activity.RESULT_CANCELED, null);
        assertTrue(ImageSelectorActivity.selectedImages.isEmpty());

        // Request code 16 is the editor's code. Result code 18 with the go_to_camera_action intent
        // moves the pager from page 0 to page 1.
        activity.onActivityResult(16, 18, new Intent("go_to_camera_action"));
        assertEquals(1, activity.uiManager.getCurrentPage());
    }
}
