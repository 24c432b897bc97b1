/*
 * Drives MainActivity under Robolectric. setUp registers a back camera with id 0 and a front
 * camera with id 1 and grants the camera and storage permissions. Each test then builds the
 * activity, runs its pending main-looper work and checks what a tap or an intent leaves behind.
 * Results come from the activity's own fields, from the default shared preferences, and from files
 * written to the SelfieCam folder under public DCIM or to a chosen save folder. Pager moves go
 * through slide, which ends the animated scroll by hand, and file counts go through savedFiles, so
 * an absent folder reads as empty.
 */
package com.ss.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;

import com.selfiecam.photoeditor.R;
import com.selfiecam.photoeditor.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.time.Duration;

import java.io.File;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The camera screen's jobs, started as the launcher starts it, with a back and a front camera and
 * the camera permission granted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.JpegCamera.class)
public class MainActivityTest {

    /**
     * Shared by setUp, start and prefs, so the permissions, cameras and preferences they touch
     * belong to the same application the activity runs in.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Cameras are registered before any activity is built, so the activity finds id 0 facing
        // back and id 1 facing front; the switch test is checked against id 1.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // Granted for every test; the no-permission test denies CAMERA after this, and that later
        // call is the one that holds.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private MainActivity start() {
        // The package's launch intent makes the activity start the way a launcher tap starts it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // setup runs create through resume; idle then runs the work the activity posted to the
        // main looper, so the asserts see the camera already open.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * This is the store the activity writes its flash, ratio and resolution choices to, as the
     * asserts on these keys show.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void startShowsCameraScreenWithOpenCamera() {
        MainActivity activity = start();
        assertEquals(0, activity.uiManager.getCurrentPage());
        assertTrue(activity.preview.isOpen());
        assertEquals(0, activity.preview.getCameraId());
        assertNotNull(activity.findViewById(R.id.take_photo));
    }

    @Test
    public void thePreviewPausesOnTheGalleryPageAndRunsAgainBackOnTheCameraPage() {
        MainActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_fragment);
        // Page 1 is reached first, so the pause is seen on leaving it for page 2, and the return
        // to page 1 must undo it.
        slide(pager, 1);
        slide(pager, 2);
        assertTrue(activity.preview.isPreviewPaused());
        slide(pager, 1);
        assertFalse(activity.preview.isPreviewPaused());
    }

    /** A slide to the page, ended as the frames a device draws end it. */
    private static void slide(ViewPager pager, int page) {
        // A smooth move, so the pager goes through its scroller instead of jumping to the page.
        pager.setCurrentItem(page, true);
        // One second of looper time is longer than ViewPager's 600 ms cap on a settle, so the
        // scroller has run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first call finds the scroller past its end and scrolls to the final offset; the
        // second finds it finished and completes the scroll, which sets the page and the idle
        // scroll state. One call alone leaves the pager still scrolling.
        pager.computeScroll();
        pager.computeScroll();
        // Runs any work the completed page change posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void takePhotoWritesJpegScansItAndShowsThumbnail() {
        MainActivity activity = start();
        activity.findViewById(R.id.take_photo).performClick();
        // Lets the capture callbacks posted to the main looper run before the folder is read.
        shadowOf(Looper.getMainLooper()).idle();

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SelfieCam");
        File[] files = folder.listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        // The name must be IMG_, eight digits, an underscore, six digits and .jpg, and exactly one
        // file is allowed, so a second write from one click would fail.
        assertTrue(files[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertTrue(files[0].length() > 0);
        // the first photo has the size of the ratio shown (full screen, 16:9)
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, which fills outWidth and outHeight without building the
        // bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(files[0].getAbsolutePath(), options);
        assertEquals(720, options.outHeight);
        // The saved path must have gone to the media scanner, and the gallery button must now show
        // a bitmap thumbnail.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getAbsolutePath()));
        CircleImageView gallery = (CircleImageView) activity.findViewById(R.id.gallery);
        assertTrue(gallery.getDrawable() instanceof BitmapDrawable);
        assertTrue(!activity.cameraBusy);
    }

    @Test
    public void switchCameraOpensTheFrontCamera() {
        MainActivity activity = start();
        activity.findViewById(R.id.switch_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.preview.getCameraId());
        assertTrue(activity.preview.isOpen());
    }

    @Test
    public void flashCyclesItsPreference() {
        MainActivity activity = start();
        activity.findViewById(R.id.flash).performClick();
        // Each click moves one step: auto, on, off. Keys ending in _0 are read while camera 0, the
        // back one, is open.
        assertEquals("flash_auto", prefs().getString("flash_value_0", null));
        activity.findViewById(R.id.flash).performClick();
        assertEquals("flash_on", prefs().getString("flash_value_0", null));
        activity.findViewById(R.id.flash).performClick();
        assertEquals("flash_off", prefs().getString("flash_value_0", null));
    }

    @Test
    public void ratioCyclesTheRatiosTheCameraOffers() {
        MainActivity activity = start();
        activity.findViewById(R.id.ratio).performClick();
        // The first click must write both the ratio and the resolution for camera 0; the second
        // must give a different ratio, so the camera offers at least two.
        String first = prefs().getString("preference_ratio", null);
        assertNotNull(first);
        String size = prefs().getString("camera_resolution_0", null);
        assertNotNull(size);
        activity.findViewById(R.id.ratio).performClick();
        assertNotEquals(first, prefs().getString("preference_ratio", null));
    }
    /**
     * listFiles gives null when the folder does not exist, as before any photo is saved, so that
     * case counts as zero files.
     */
    private File[] savedFiles(File folder) {
        File[] files = folder.listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void videoCameraActionOpensTheCameraInVideoMode() {
        // the manifest's intent filter leads another app's video camera action to MainActivity
        Intent intent = new Intent(MediaStore.INTENT_ACTION_VIDEO_CAMERA).setPackage(app.getPackageName());
        // Resolving through the package manager shows that the manifest's filter, not a set class
        // name, picks MainActivity.
        intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        StartApp.registerCameras();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.appInterface.isVideoMode());
        // the shutter is the video one and records
        assertEquals(R.drawable.take_video_selector, activity.findViewById(R.id.take_photo).getTag());
        activity.findViewById(R.id.take_photo).performClick();
        assertTrue(activity.preview.isVideoRecording());
    }

    @Test
    public void takePhotoShortcutOpensCameraPageAndTakesOnePhoto() {
        // The shortcut activity only forwards: it starts MainActivity and finishes itself.
        TakePhoto shortcut = Robolectric.buildActivity(TakePhoto.class).setup().get();
        Intent next = shadowOf(shortcut).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(shortcut.isFinishing());

        // The forwarded intent is built by hand, because Robolectric records started activities
        // but does not launch them. With it, the activity lands on page 1 and saves one photo with
        // no tap.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.uiManager.getCurrentPage());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SelfieCam");
        assertEquals(1, savedFiles(folder).length);
    }

    @Test
    public void chosenRatioSetsThePictureSizeOfTheNextPhoto() {
        MainActivity activity = start();
        // 4:3 (1280x960) is first; the next click offers 1:1
        activity.findViewById(R.id.ratio).performClick();
        activity.findViewById(R.id.ratio).performClick();
        // The 1:1 size 960 960 keeps the 960 side of the 4:3 size 1280x960.
        assertEquals("preference_ratio_1x1", prefs().getString("preference_ratio", null));
        assertEquals("960 960", prefs().getString("camera_resolution_0", null));
        // the camera is opened again 400 ms later with that size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.findViewById(R.id.take_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File[] files = savedFiles(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SelfieCam"));
        assertEquals(1, files.length);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(files[0].getAbsolutePath(), options);
        // Both sides at 960 show that the stored resolution, not the earlier 1280x960, reached the
        // camera.
        assertEquals(960, options.outWidth);
        assertEquals(960, options.outHeight);
    }

    @Test
    public void photoGoesToAnAbsoluteSaveFolder() throws Exception {
        File folder = new File(app.getCacheDir(), "chosen");
        // commit writes synchronously, so the folder is in the preferences before start builds the
        // activity; the folder is not created here, and savedFiles then counts the one photo in
        // it.
        prefs().edit().putString("preference_save_location", folder.getAbsolutePath()).commit();
        MainActivity activity = start();
        activity.findViewById(R.id.take_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, savedFiles(folder).length);
    }

    @Test
    public void withoutCameraPermissionNoCameraOpensAndNothingIsSaved() {
        // Overrides the grant from setUp; the preview must then stay closed, the shutter must save
        // nothing and cameraBusy must stay false.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity activity = start();
        assertTrue(!activity.preview.isOpen());
        activity.findViewById(R.id.take_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SelfieCam");
        assertEquals(0, savedFiles(folder).length);
        assertTrue(!activity.cameraBusy);
    }
}
