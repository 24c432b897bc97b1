/*
 * Drives the main camera screen in Robolectric to check each other way of taking and keeping a
 * photo, mostly by counting the files that land in DCIM/SelfieCam and partly by reading the app's
 * own state. Each test sets shared preferences, launches MainActivity through start(), then sends
 * clicks, key events, touches or simulated location, speech and sensor input. After each step it
 * drains the main looper so work the activity posted has run before the assertions. setUp
 * registers the cameras through StartApp and grants camera and storage permissions before any
 * activity is built.
 */
package com.ss.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The camera screen's other ways to take and keep a photo: the volume keys, the noise shutter,
 * location tags, the save-folder chooser, share and delete of the last photo, video mode, and the
 * capture settings (timer, burst, touch shot, shutter sound, auto level).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.JpegCamera.class)
public class CameraJobsTest {

    /**
     * The application under test. prefs() and start() both go through it, so preferences a test
     * writes are the ones the activity it launches reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default save folder, DCIM/SelfieCam under public external storage. Most tests assert an
     * exact file count here, so they rely on it holding no photo when the test begins.
     */
    private final File saveFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SelfieCam");

    @Before
    public void setUp() {
        // Runs before every test, so the cameras and the granted permissions are already in place
        // when start() creates the activity.
        StartApp.registerCameras();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Launches MainActivity with the package's own launch intent and runs it through create, start
     * and resume via setup(). It then drains the looper so work posted during startup has finished
     * before the test touches any view.
     */
    private MainActivity start() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs only the tasks already due on the main looper and does not move the clock. Delayed
     * tasks such as a timer countdown stay pending, which is why the timer test uses idleFor
     * instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static File[] files(File folder) {
        // listFiles returns null when the folder does not exist yet, as before the first photo.
        // Mapping that to an empty array lets count assertions read 0 instead of throwing.
        File[] files = folder.listFiles();
        return files == null ? new File[0] : files;
    }

    private static void press(MainActivity activity, int keyCode) {
        // Sends a full down and up pair so the activity sees a whole key press whichever half it
        // acts on. idle() then lets any posted capture or zoom step finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    @Test
    public void volumeKeysTakeAPhotoOrZoomAsThePreferenceSays() {
        MainActivity activity = start();
        // With no volume-key preference set, volume down takes a photo, so one file appears.
        press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(1, files(saveFolder).length);

        // The new mode is picked up at the next key press without a restart. Volume down now moves
        // both the seek bar and the controller's zoom one step from where they were, and the file
        // count stays at 1.
        prefs().edit().putString("preference_volume_keys", "volume_zoom").commit();
        android.widget.SeekBar zoom = (android.widget.SeekBar) activity.findViewById(R.id.zoom_seekbar);
        int before = zoom.getProgress();
        press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(before + 1, zoom.getProgress());
        assertEquals(before + 1, activity.preview.cameraController.getZoom());
        assertEquals(1, files(saveFolder).length);

        prefs().edit().putString("preference_volume_keys", "volume_exposure").commit();
        // In exposure mode a single volume-up press leaves exposure compensation at 1.
        press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(1, activity.preview.cameraController.getParameters().getExposureCompensation());
    }

    @Test
    public void aLoudNoiseTakesAPhotoWithNoiseControlOn() throws Exception {
        // the microphone hears quiet, then a clap, then quiet again
        StartApp.registerMicrophone();
        // The preference only chooses noise mode; the audio_control click is what starts
        // listening.
        prefs().edit().putString("preference_audio_control", "noise").commit();
        MainActivity activity = start();
        activity.findViewById(R.id.audio_control).performClick();
        assertNotNull(activity.cameraController);
        // Uses real wall-clock sleeps rather than looper time. It polls at most 50 times with 40
        // ms each, about 2 seconds, and drains the main looper after each sleep so a capture
        // posted from the listener can run. The loop stops as soon as one file exists.
        for (int i = 0; i < 50 && files(saveFolder).length == 0; i++) {
            Thread.sleep(40);
            idle();
        }
        // Stopping the monitor before the assertion keeps a later noise from taking a second photo
        // and making the count 2.
        activity.stopNoiseMonitor(true);
        assertEquals(1, files(saveFolder).length);
    }

    @Test
    public void sayingCheeseTakesAPhotoWithVoiceControlOn() {
        prefs().edit().putString("preference_audio_control", "voice").commit();
        MainActivity activity = start();
        activity.findViewById(R.id.audio_control).performClick();
        // In voice mode, the audio_control click creates a speech recognizer. Its shadow shows
        // whether it was started with an intent and lets the test feed it results.
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertNotNull(recognizer.getLastRecognizerIntent());
        Bundle results = new Bundle();
        // There are two candidate phrases and only the second holds the keyword. The single photo
        // asserted below shows that a match in any candidate, not just the first, is enough to
        // take the shot.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("please", "say cheese")));
        recognizer.triggerOnResults(results);
        idle();
        assertEquals(1, files(saveFolder).length);
    }

    @Test
    public void photoIsTaggedWithTheKnownLocation() throws Exception {
        // These location permissions come on top of those from setUp. preference_location is set
        // before launch so it is in force when the activity is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        prefs().edit().putBoolean("preference_location", true).commit();
        MainActivity activity = start();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.8584);
        location.setLongitude(2.2945);
        location.setTime(System.currentTimeMillis());
        // Pushes the fix through the shadow LocationManager as a provider update. idle() lets the
        // activity take it in before the shutter is clicked.
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
        activity.findViewById(R.id.take_photo).performClick();
        idle();

        File[] files = files(saveFolder);
        assertEquals(1, files.length);
        float[] latLong = new float[2];
        // getLatLong returns false when the EXIF holds no GPS tags, so this line checks that
        // tagging happened at all. The coordinates are compared within 1e-4 degrees because EXIF
        // stores them as rationals.
        assertTrue(new ExifInterface(files[0].getAbsolutePath()).getLatLong(latLong));
        assertEquals(48.8584, latLong[0], 1e-4);
        assertEquals(2.2945, latLong[1], 1e-4);
    }

    @Test
    public void chosenSaveFolderReceivesTheNextPhoto() {
        // Holiday sits beside SelfieCam under DCIM and has to exist before the chooser opens so
        // that it is listed. mkdirs returns false if the folder is already there, which the
        // assertion would catch.
        File holiday = new File(saveFolder.getParentFile(), "Holiday");
        assertTrue(holiday.mkdirs());
        MainActivity activity = start();
        // A long click on the gallery button opens the save-folder chooser as an AlertDialog.
        activity.findViewById(R.id.gallery).performLongClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's list is found by walking its view tree, since the test has no id for it.
        ListView list = findList(dialog.getWindow().getDecorView());
        // the chooser opens in DCIM/SelfieCam: up to DCIM, then into Holiday
        list.performItemClick(null, 0, 0);
        idle();
        // Finds the entry by its text, because its position depends on whatever other folders DCIM
        // holds.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals("Holiday")) {
                list.performItemClick(null, i, i);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The preference stores the folder name relative to DCIM, not a full path.
        assertEquals("Holiday", prefs().getString("preference_save_location", null));

        activity.findViewById(R.id.take_photo).performClick();
        idle();
        assertEquals(1, files(holiday).length);
        assertEquals(0, files(saveFolder).length);
    }

    /**
     * Depth-first search that returns the first ListView met in child order, counting the view
     * itself. It returns null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void lastPhotoIsSharedOrDeleted() {
        // With preview pausing on, the preview stays frozen on the new photo after a shot. Here
        // the share click below is what resumes it.
        prefs().edit().putBoolean("preference_pause_preview", true).commit();
        MainActivity activity = start();
        activity.findViewById(R.id.take_photo).performClick();
        idle();
        // the preview pauses on the photo just taken
        assertTrue(activity.preview.isPreviewPaused());
        File photo = files(saveFolder)[0];
        activity.findViewById(R.id.conceal_circle).performClick();
        // the buttons of the camera screen's function panel (the gallery page has a share button too)
        View panel = activity.findViewById(R.id.ll_function);
        // Share is looked up inside ll_function. A lookup on the whole activity could return the
        // gallery page's button with the same id.
        panel.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share goes out in a chooser. The inner intent carries a file Uri of the saved photo
        // in EXTRA_STREAM, and sharing also unpauses the preview.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(activity.preview.isPreviewPaused());

        activity.findViewById(R.id.take_photo).performClick();
        idle();
        File second = null;
        // The second photo is whichever file differs from the first, so the order listFiles
        // returns does not matter.
        for (File file : files(saveFolder)) {
            if (!file.equals(photo)) {
                second = file;
            }
        }
        assertNotNull(second);
        // Trash deletes only the most recent photo, so the first one must still exist afterwards.
        panel.findViewById(R.id.trash).performClick();
        idle();
        assertFalse(second.exists());
        assertTrue(photo.exists());
    }

    @Test
    public void videoModeRecordsAVideoWithTheShutter() {
        MainActivity activity = start();
        // Switching to video shows the torch in place of the flash and sets the ratio preference
        // to preference_ratio_fs. It also stores the video drawable id as the shutter's tag, which
        // is how the test reads the icon.
        activity.findViewById(R.id.switch_video).performClick();
        idle();
        assertTrue(activity.appInterface.isVideoMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.torch).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.flash).getVisibility());
        assertEquals("preference_ratio_fs", prefs().getString("preference_ratio", null));
        assertEquals(R.drawable.take_video_selector, activity.findViewById(R.id.take_photo).getTag());

        // the shutter starts a video into the save folder, and stops it
        activity.findViewById(R.id.take_photo).performClick();
        // The recorder is read straight after the click with no idle() in between, so recording
        // has to start within the click itself.
        MediaRecorder recorder = activity.preview.videoRecorder;
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        String path = shadowOf(recorder).getOutputPath();
        // The video is written straight into the save folder as VID_ plus a suffix and .mp4, with
        // the recorder set to a width of 1920.
        assertTrue(path.startsWith(saveFolder.getAbsolutePath() + "/VID_") && path.endsWith(".mp4"));
        assertEquals(1920, shadowOf(recorder).getVideoWidth());
        View pause = activity.findViewById(R.id.pause_video);
        assertEquals(View.VISIBLE, pause.getVisibility());
        // The pause is checked only through the preview's videoPaused flag. The stopping click
        // that follows is made while paused.
        pause.performClick();
        assertTrue(activity.preview.videoPaused);
        activity.findViewById(R.id.take_photo).performClick();
        // Stopping releases the recorder, hides the pause button again and passes the file to the
        // media scanner, whose shadow records the path.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals(View.INVISIBLE, pause.getVisibility());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));

        // Switching back out of video mode shows the flash button again.
        activity.findViewById(R.id.switch_video).performClick();
        idle();
        assertFalse(activity.appInterface.isVideoMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flash).getVisibility());
    }

    /**
     * Clicks the shutter and runs the tasks already due. A delayed capture such as the timer's
     * needs the clock moved on separately.
     */
    private void shoot(MainActivity activity) {
        activity.findViewById(R.id.take_photo).performClick();
        idle();
    }

    @Test
    public void timerTakesThePhotoAfterItsSeconds() {
        // The timer value is a string of seconds, so "3" means a delay of 3000 ms.
        prefs().edit().putString("preference_timer", "3").commit();
        MainActivity activity = start();
        shoot(activity);
        // At 2500 ms the countdown is still running and no file exists. Another 1000 ms brings the
        // total to 3500 ms, past the 3 s mark, and the photo is saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(activity.preview.isTakingPhotoOrOnTimer());
        assertEquals(0, files(saveFolder).length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, files(saveFolder).length);
    }

    @Test
    public void burstTakesItsCountOfPhotos() {
        // A burst count of "2" yields two files from a single shutter click.
        prefs().edit().putString("preference_burst_mode", "2").commit();
        shoot(start());
        assertEquals(2, files(saveFolder).length);
    }

    @Test
    public void aTapOnTheCameraPageTakesAPhotoWithTouchShotOn() {
        MainActivity activity = start();
        activity.findViewById(R.id.camera).performClick();
        // the slide to the camera page ends, as the frames a device draws end it
        View pager = activity.findViewById(R.id.vp_fragment);
        // Scrolling the pager by one page width puts it on page index 1, the camera page.
        pager.scrollTo(pager.getWidth(), 0);
        idle();
        // With touch capture off, the tap takes nothing. Once preference_touch_capture is
        // "single", the same tap saves one photo, and the preference is read at tap time without a
        // restart.
        tapMiddle(activity);
        assertEquals(0, files(saveFolder).length);
        prefs().edit().putString("preference_touch_capture", "single").commit();
        tapMiddle(activity);
        assertEquals(1, files(saveFolder).length);
    }

    /** A tap in the middle of the window, where the camera page shows the preview. */
    private void tapMiddle(MainActivity activity) {
        // Dispatches to the decor view so the tap passes through the whole view hierarchy. Down
        // and up share the same point and are 50 ms apart, so they read as a tap rather than a
        // drag or a long press.
        View window = activity.getWindow().getDecorView();
        long time = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, window.getWidth() / 2f, window.getHeight() / 2f, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, window.getWidth() / 2f, window.getHeight() / 2f, 0));
        idle();
    }

    @Test
    public void shutterSoundIsTurnedOffWhereTheCameraLetsIt() {
        // Camera 0 reports that its shutter sound can be turned off, so after a shot the sound
        // should read as disabled.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.canDisableShutterSound = true;
        ShadowCamera.addCameraInfo(0, back);
        MainActivity activity = start();
        shoot(activity);
        // The controller keeps the android.hardware.Camera in a private field named camera. It is
        // read by reflection so its shadow can be asked for the shutter-sound state.
        Camera camera = ReflectionHelpers.getField(activity.preview.cameraController, "camera");
        assertFalse(shadowOf(camera).isShutterSoundEnabled());
    }

    @Test
    public void autoLevelTurnsThePhotoByTheTilt() {
        // The accelerometer is registered before launch. The 200 ms wait lets readings reach the
        // activity so the tilt is known by the time of the shot.
        StartApp.registerAccelerometer();
        prefs().edit().putBoolean("preference_auto_stabilise", true).commit();
        MainActivity activity = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shoot(activity);
        // the picture's green grows downwards: the top edge of the turned picture runs down it
        Bitmap photo = BitmapFactory.decodeFile(files(saveFolder)[0].getAbsolutePath());
        // Compares the green of the top-left and top-right pixels. Since the green grows
        // downwards, an unturned picture would have one green value across its top row, so a gap
        // above 20 shows the turn.
        assertTrue(Color.green(photo.getPixel(0, 0)) - Color.green(photo.getPixel(photo.getWidth() - 1, 0)) > 20);
    }
}
