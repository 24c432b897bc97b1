package com.selfiecam.photoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;

import com.ss.camera.preferences.DeviceBackActivityShadow;

import contentserver.ContentServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

/**
 * The start command: Robolectric is this app's host. Starts the manifest's launcher activity, or the one named by
 * -Dstart.activity with -Dstart.extras ("key=value;list=[a,b];n=(int)2") and the settings -Dstart.prefs ("key=value;..."),
 * clicks -Dstart.click ("id,id,list_id#2": a view by its id name, or the item at a position of a list, a RecyclerView
 * scrolled to it first; in a dialog or popup window that shows first, else the view of that id that shows on the screen;
 * "id=text" types text; "id@turn:scale:degrees" turns two fingers about the middle;
 * "id@x:y" taps, "id@x:y>x:y" drags, in fractions of the view's size; "long:id" long-clicks, "key:VOLUME_DOWN" presses
 * a key), follows activities that a click or key starts, hands a finished activity's result back to the one that started
 * it for a result, prints the view tree and writes a PNG after each step; -Dstart.action sets the launch intent's action.
 * The device is a phone (360x640 dp, xhdpi); a key goes to a dialog that shows, and an activity that the started one
 * starts is followed too.
 * At the end the files the app wrote under DCIM are copied to target/start-files.
 * Run with: mvn -q test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {StartApp.JpegCamera.class, StartApp.VideoRecorder.class, MediaProviderStandIn.Scanner.class,
        DeviceBackActivityShadow.class})
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    // Set with -Dscreenshot.dir; the folder is created at the first screenshot.
    private final File shots = new File(System.getProperty("screenshot.dir", "target/screenshots"));
    // The top is the activity in front; the bottom is the one launched first.
    private final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** the activities started with startActivityForResult: only these are handed a result */
    private final Set<Activity> askedForResult = new HashSet<>();
    private int step;
    // The toast count at the last screenshot, so each new toast is printed once.
    private int toasts;
    /** The content server stand-in on 127.0.0.1, in place of http://203.0.113.10 */
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    @Test
    public void start() throws Exception {
        // Registered before the launch, so they exist when the first activity starts.
        registerCameras();
        registerMicrophone();
        registerAccelerometer();
        registerCameraApp(app);
        // the user allows the camera and storage at the app's prompts
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // the device is on wifi, with room on its data partition (downloads of packs ask for both)
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // 100000 blocks in all, 50000 free and 50000 available to the app.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100000, 50000, 50000);
        // the device's photos: three JPEGs under DCIM/Camera, a day apart, in the media provider
        MediaProviderStandIn.install();
        MediaProviderStandIn.addPhotos(app, 3, 86400);
        // Before the launch, so the first activity reads them.
        putPrefs(System.getProperty("start.prefs", ""));
        if ("down".equals(System.getProperty("start.server"))) {
            // -Dstart.server=down: the content server cannot be reached
            contentServer.stop();
        }
        String name = System.getProperty("start.activity", "");
        Intent intent;
        // A value that starts with "$" counts as not given, the same as an empty one.
        if (name.isEmpty() || name.startsWith("$")) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent().setClassName(app, name);
        }
        String action = System.getProperty("start.action", "");
        if (!action.isEmpty() && !action.startsWith("$")) {
            intent.setAction(action);
        }
        putExtras(intent, System.getProperty("start.extras", ""));
        try {
            launch(intent);
            // an activity that the started one starts (TakePhoto opens MainActivity) is followed, as after a click
            followActivities();
            shot("start");
            String clicks = System.getProperty("start.click", "");
            if (!clicks.isEmpty() && !clicks.startsWith("$")) {
                // Steps are split on ",", so neither a step nor its typed text can hold a comma.
                for (String click : clicks.split(",")) {
                    click(click.trim());
                    shot("click-" + click.trim());
                }
            }
        } finally {
            // Runs even when a step throws, so the files written up to then are kept.
            keepFiles();
        }
    }

    /** Copies what the app wrote under DCIM to target/start-files/DCIM: Robolectric's storage goes when the run ends. */
    private static void keepFiles() throws IOException {
        Path dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toPath();
        Path kept = Paths.get("target/start-files");
        if (Files.exists(kept)) {
            try (Stream<Path> old = Files.walk(kept)) {
                // Deepest paths first, so each folder is empty when it is deleted; a left-over
                // folder with files would make copying a folder onto it fail.
                old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        try (Stream<Path> files = Files.walk(dcim)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Relative to DCIM's parent, so "DCIM" stays in the path: DCIM/Camera/IMG_1.jpg is
                // copied to target/start-files/DCIM/Camera/IMG_1.jpg.
                Path copy = kept.resolve(dcim.getParent().relativize(file).toString());
                Files.createDirectories(copy.getParent());
                // Files.walk gives a folder before its files, and copying a folder makes an empty
                // one, so each file finds its folder there.
                Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        System.out.println("files the app wrote under DCIM: " + kept.toAbsolutePath().resolve("DCIM"));
    }

    /** A back and a front camera, as a device has, with their video profiles. */
    public static void registerCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // Each row is quality, width, height and video bit rate: 1080p at 17 Mbit/s, 720p at 12,
        // 480p at 2.5.
        int[][] profiles = {{CamcorderProfile.QUALITY_1080P, 1920, 1080, 17000000}, {CamcorderProfile.QUALITY_720P, 1280, 720, 12000000},
                {CamcorderProfile.QUALITY_480P, 720, 480, 2500000}};
        // Both cameras get all three profiles, each with 30 s, 30 fps and AAC at 96 kbit/s, 48
        // kHz, mono.
        for (int camera = 0; camera < 2; camera++) {
            for (int[] p : profiles) {
                ShadowCamcorderProfile.addProfile(camera, p[0], ShadowCamcorderProfile.createProfile(30, p[0],
                        MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, p[3], 30, p[1], p[2],
                        MediaRecorder.AudioEncoder.AAC, 96000, 48000, 1));
            }
        }
    }

    /**
     * The device's microphone, which Robolectric's AudioRecord leaves out (it hands silence at once): a read
     * takes as long as its samples last at 8000 Hz; quiet, with one clap 0.3 s after recording starts.
     */
    public static void registerMicrophone() {
        // Set at the first read, so the clap's time counts from when recording begins, not from
        // registration.
        final long[] started = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                if (started[0] == 0) {
                    started[0] = System.nanoTime();
                }
                // at most 512 samples (64 ms) a read, as a device hands them
                int n = Math.min(size, 512);
                try {
                    // n / 8 ms is how long n samples last at 8000 Hz: 512 samples sleep 64 ms.
                    Thread.sleep(n / 8);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                long ms = (System.nanoTime() - started[0]) / 1000000;
                // Loud (8000) from 300 ms to just under 450 ms, a 150 ms clap; quiet (10)
                // otherwise. Only the n samples handed back are filled.
                Arrays.fill(data, offset, offset + n, (short) (ms >= 300 && ms < 450 ? 8000 : 10));
                return n;
            }
        });
    }

    /**
     * The device's accelerometer, which Robolectric's sensor manager leaves out: the device held still, turned 6 degrees
     * clockwise; the same reading five times a second.
     */
    public static void registerAccelerometer() {
        final android.hardware.SensorManager manager = (android.hardware.SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.SENSOR_SERVICE);
        final android.hardware.Sensor sensor = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
        shadowOf(manager).addSensor(sensor);
        final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // -1.025 and 9.756 give about 9.81 m/s², one g, tilted about 6 degrees (atan of
                // 1.025 / 9.756).
                shadowOf(manager).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder().setSensor(sensor)
                        .setValues(new float[]{-1.025f, 9.756f, 0f}).build(), sensor);
                // Posts itself again, so readings go on for the whole run, one each time the main
                // looper's clock passes 200 ms.
                handler.postDelayed(this, 200);
            }
        });
    }

    /**
     * The camera device's part of taking a picture, which Robolectric's camera leaves out (it hands
     * the app no bytes): a JPEG of the set picture size, with a gradient in it.
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject
        private Camera camera;
        /**
         * Filled only on the first call, so a picture size or zoom the app sets afterwards is not
         * reset to these values.
         */
        private boolean sizesSet;

        /** Picture sizes of three shapes (4:3, 1:1, 16:9) and a zoom, as a phone camera offers. */
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            if (!sizesSet) {
                sizesSet = true;
                // 1280x960 and 640x480 are 4:3, 960x960 is 1:1, 1280x720 is 16:9.
                parameters.set("picture-size-values", "1280x960,960x960,1280x720,640x480");
                parameters.setPictureSize(1280, 960);
                // the ISO, white balance and scene values a phone camera offers
                parameters.set("iso-values", "auto,ISO100,ISO200,ISO400,ISO800,ISO1600");
                parameters.set("iso", "auto");
                parameters.set("whitebalance-values", "auto,incandescent,fluorescent,daylight,cloudy-daylight");
                parameters.set("scene-mode-values", "auto,night,portrait,landscape,hdr");
                // With steps of a third, -6 to 6 steps spans -2 to +2.
                parameters.set("min-exposure-compensation", "-6");
                parameters.set("max-exposure-compensation", "6");
                parameters.set("exposure-compensation-step", "0.333333");
                // a zoom of 10 steps
                parameters.set("zoom-supported", "true");
                parameters.set("max-zoom", "10");
                parameters.set("zoom", "0");
            }
            return parameters;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            // Shutter, raw, then JPEG; all three run before takePicture returns.
            if (shutter != null) {
                shutter.onShutter();
            }
            // Read at the time of the shot, so the size the app chose applies: 960x960 gives a
            // square JPEG.
            Camera.Size size = camera.getParameters().getPictureSize();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            gradient(size.width, size.height).compress(Bitmap.CompressFormat.JPEG, 90, out);
            if (raw != null) {
                raw.onPictureTaken(null, camera);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(out.toByteArray(), camera);
            }
        }
    }

    /** The picture the device's cameras take: a gradient. */
    static Bitmap gradient(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Red grows left to right and green top to bottom, from 0 to just below 255, blue
                // stays 0x80: at 1280 wide, x = 640 gives red 127. That is 1,228,800 setPixel
                // calls for 1280x960.
                bitmap.setPixel(x, y, 0xFF000000 | (x * 255 / width) << 16 | (y * 255 / height) << 8 | 0x80);
            }
        }
        return bitmap;
    }

    /**
     * The device recorder's part, which Robolectric's recorder leaves out (it writes nothing): when recording stops, a
     * small MP4 file (its header, no frames) at the output path.
     */
    @Implements(MediaRecorder.class)
    public static class VideoRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // The shadow's state is stopped first; the file at the output path is then written
            // afresh.
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2',
                        'i', 's', 'o', 'm', 0, 0, 0, 8, 'm', 'd', 'a', 't'});
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The device's camera app: it answers ACTION_IMAGE_CAPTURE. */
    public static void registerCameraApp(Context context) {
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // An implicit start only finds activities whose filter has CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    /** The camera app's answer to a capture request: the picture written to its EXTRA_OUTPUT, RESULT_OK handed back. */
    public static void answerCapture(Activity activity, Intent capture, Bitmap picture) throws IOException {
        // Opened through the resolver, so a content uri such as a FileProvider's reaches its file.
        try (OutputStream out = activity.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The result has no data intent: the app finds the picture at its own EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Settings the user has chosen ("key=value;..."): true/false are stored as booleans, the rest as strings. */
    private void putPrefs(String prefs) {
        if (prefs.isEmpty() || prefs.startsWith("$")) {
            return;
        }
        android.content.SharedPreferences.Editor editor = android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (String pair : prefs.split(";")) {
            // Every pair needs "="; a pair without one throws StringIndexOutOfBoundsException.
            String key = pair.substring(0, pair.indexOf('=')).trim();
            String value = pair.substring(pair.indexOf('=') + 1).trim();
            // Only exactly "true" or "false" become booleans; numbers stay strings.
            if (value.equals("true") || value.equals("false")) {
                editor.putBoolean(key, Boolean.parseBoolean(value));
            } else {
                editor.putString(key, value);
            }
        }
        // commit() writes before it returns, so the settings are there when the first activity
        // reads them.
        editor.commit();
    }

    // "n=(int)2" puts int 2 and "list=[a,b]" a string list of a and b; list items are not trimmed
    // ("[a, b]" gives " b"), "[]" gives a list of one empty string, and no value can hold ";".
    static void putExtras(Intent intent, String extras) {
        if (extras.isEmpty() || extras.startsWith("$")) {
            return;
        }
        for (String pair : extras.split(";")) {
            int eq = pair.indexOf('=');
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if (value.startsWith("(int)")) {
                intent.putExtra(key, Integer.parseInt(value.substring(5)));
            } else if (value.startsWith("[") && value.endsWith("]")) {
                intent.putStringArrayListExtra(key,
                        new ArrayList<>(Arrays.asList(value.substring(1, value.length() - 1).split(","))));
            } else {
                intent.putExtra(key, value);
            }
        }
    }

    private Activity current() {
        return stack.peek().get();
    }

    private void launch(Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent);
        stack.push(controller);
        controller.setup();
        idle();
        frames(controller.get());
    }

    /** Draws frames as the device's screen does, so that scrolls and page changes run to their end. */
    private static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Before layout the window has no size, and a bitmap of 0 pixels cannot be made.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // 60 frames 16 ms apart move the clock about one second.
        for (int i = 0; i < 60; i++) {
            decor.draw(new Canvas(screen));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
        idle();
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Only intents that name a component get here: the launcher intent, a named class, and
            // this app's activities from followActivities.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void click(String click) throws IOException {
        Activity activity = current();
        if (click.startsWith("key:")) {
            // a hardware key pressed and released, e.g. key:VOLUME_DOWN; it goes to the window in front (a dialog that shows)
            int code = android.view.KeyEvent.keyCodeFromString("KEYCODE_" + click.substring(4));
            // The latest dialog may have been dismissed since, hence the isShowing check.
            Dialog dialog = ShadowDialog.getLatestDialog();
            android.view.Window window = dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow();
            window.getDecorView().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
            window.getDecorView().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
            idle();
            followActivities();
            return;
        }
        boolean longClick = click.startsWith("long:");
        // "long:" is taken off first, so it can prefix the other forms.
        click = longClick ? click.substring(5) : click;
        String[] gesture = click.split("@");
        // Taps and drags go to drag(); "long:", "#" and "=" are then not applied.
        if (gesture.length > 1 && !gesture[1].startsWith("turn")) {
            drag(activity, click);
            return;
        }
        String[] parts = gesture[0].split("#");
        // Split at the first "=" only: "name=a=b" types "a=b".
        String[] typed = parts[0].split("=", 2);
        // An unknown name gives 0, which no view has; the platform ids below are tried then.
        int id = activity.getResources().getIdentifier(typed[0], "id", activity.getPackageName());
        // a dialog or popup window that shows takes the click (its ids by name; "android:id/button1" for an alert's buttons)
        Dialog dialog = ShadowDialog.getLatestDialog();
        PopupWindow popup = popup(activity);
        View view = dialog != null && dialog.isShowing() ? shown(dialog.getWindow().getDecorView(), id) : null;
        view = view == null && popup != null ? shown(popup.getContentView(), id) : view;
        view = view != null ? view : shown(activity.getWindow().getDecorView(), id);
        if (view == null) {
            // the platform's ids of a dialog ("button1" = OK, "custom" = its content) or a screen ("list": a settings list)
            int platform = activity.getResources().getIdentifier(typed[0], "id", "android");
            view = dialog != null && dialog.isShowing() ? dialog.findViewById(platform) : null;
            view = view != null ? view : shown(activity.getWindow().getDecorView(), platform);
        }
        if (view == null) {
            throw new IllegalStateException("no view " + click + " in " + activity);
        }
        if (typed.length > 1) {
            // "id=text": typed into a text field
            ((android.widget.TextView) view).setText(typed[1]);
        }
        if (gesture.length > 1) {
            turn(view, gesture[1].split(":"));
        } else if (parts.length > 1) {
            int position = Integer.parseInt(parts[1]);
            if (!(view instanceof AbsListView) && ((ViewGroup) view).getChildAt(0) instanceof AbsListView) {
                view = ((ViewGroup) view).getChildAt(0);
            }
            if (view instanceof AbsListView) {
                AbsListView list = (AbsListView) view;
                // position is the adapter position, and the child index counts from the first
                // visible row: with row 3 first, position 5 is child 2.
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                        list.getItemIdAtPosition(position));
            } else {
                // For other groups, position is a child index; a RecyclerView's child index can
                // differ after a scroll, hence the lookup by adapter position below.
                View item = ((ViewGroup) view).getChildAt(position);
                if (view instanceof RecyclerView) {
                    // scrolled to the item first, as a finger would
                    ((RecyclerView) view).scrollToPosition(position);
                    frames(activity);
                    item = ((RecyclerView) view).findViewHolderForAdapterPosition(position).itemView;
                }
                // a list item whose listener sits on a view inside it (its icon)
                View inner = item;
                // Goes down through first children only, until one has a click listener.
                while (!inner.hasOnClickListeners() && inner instanceof ViewGroup && ((ViewGroup) inner).getChildCount() > 0) {
                    inner = ((ViewGroup) inner).getChildAt(0);
                }
                if (inner.hasOnClickListeners() || item.isClickable()) {
                    (inner.hasOnClickListeners() ? inner : item).performClick();
                } else {
                    // an item whose inner view takes the tap: a finger on the item's middle
                    float x = item.getX() + item.getWidth() / 2f;
                    float y = item.getY() + item.getHeight() / 2f;
                    view.dispatchTouchEvent(finger(MotionEvent.ACTION_DOWN, x, y));
                    view.dispatchTouchEvent(finger(MotionEvent.ACTION_UP, x, y));
                }
            }
        } else if (longClick) {
            view.performLongClick();
        } else if (typed.length == 1) {
            view.performClick();
        }
        idle();
        frames(current());
        followActivities();
    }

    /** The popup window that shows over the activity, or null. */
    private PopupWindow popup(Activity activity) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The latest popup may belong to an earlier activity; only one whose content was made from
        // this activity counts.
        return popup != null && popup.isShowing() && popup.getContentView().getContext() == activity ? popup : null;
    }

    /** The view of an id under root that shows on the screen (pages may share ids), else the first of that id. */
    private static View shown(View root, int id) {
        // Breadth first, so the shallowest matching view that shows wins.
        ArrayDeque<View> views = new ArrayDeque<>(Arrays.asList(root));
        while (!views.isEmpty()) {
            View view = views.poll();
            // getGlobalVisibleRect is false for a view wholly off the screen, such as a pager page
            // beside the current one.
            if (view.getId() == id && view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect())) {
                return view;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return root.findViewById(id);
    }

    /**
     * A two-finger gesture about the view's middle, "turn:scale:degrees": two fingers 100 px apart, spread to scale
     * times that and turned by degrees.
     */
    private static void turn(View view, String[] gesture) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        float a = Float.parseFloat(gesture[1]);
        double turn = Math.toRadians(Float.parseFloat(gesture[2]));
        // The second finger's index, 1, in the action's pointer-index bits.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Each finger ends 50 * scale px from the middle: "turn:2:90" puts them at (x, y - 100)
        // and (x, y + 100), 200 px apart and a quarter turn from where they started.
        float dx = (float) (50 * a * Math.cos(turn));
        float dy = (float) (50 * a * Math.sin(turn));
        view.dispatchTouchEvent(finger(MotionEvent.ACTION_DOWN, x - 50, y));
        view.dispatchTouchEvent(finger(MotionEvent.ACTION_POINTER_DOWN | second, x - 50, y, x + 50, y));
        // One move carries the whole change, so a gesture detector sees it in a single step.
        view.dispatchTouchEvent(finger(MotionEvent.ACTION_MOVE, x - dx, y - dy, x + dx, y + dy));
        view.dispatchTouchEvent(finger(MotionEvent.ACTION_POINTER_UP | second, x - dx, y - dy, x + dx, y + dy));
        view.dispatchTouchEvent(finger(MotionEvent.ACTION_UP, x - dx, y - dy));
    }

    /** A touch event with a finger at each x,y pair (the second finger's index goes in the action). */
    public static MotionEvent finger(int action, float... xy) {
        // Half as many fingers as numbers; an odd last number is ignored.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * A touch on a view, "id@x:y" (a tap) or "id@x:y>x:y" (a drag in ten steps), in fractions of the view's width and
     * height.
     */
    private void drag(Activity activity, String click) {
        String[] parts = click.split("[@>]");
        View view = shown(activity.getWindow().getDecorView(), activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName()));
        String[] from = parts[1].split(":");
        String[] to = parts[parts.length - 1].split(":");
        float x0 = Float.parseFloat(from[0]) * view.getWidth();
        float y0 = Float.parseFloat(from[1]) * view.getHeight();
        float x1 = Float.parseFloat(to[0]) * view.getWidth();
        float y1 = Float.parseFloat(to[1]) * view.getHeight();
        long time = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
        // On a view 300 px wide, 0.1 to 0.9 starts at 30 and moves in ten steps of 24 px to 270,
        // 20 ms apart.
        for (int i = 1; i <= 10 && parts.length > 2; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + i * 20, android.view.MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 300, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    /** Starts what the current activity started; hands a finished activity's result back to its starter if it asked. */
    private void followActivities() throws IOException {
        ShadowActivity shadow = shadowOf(current());
        Intent next = shadow.peekNextStartedActivity();
        // Only this app's activities are built here; a screen of another app is not started.
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(app.getPackageName())) {
            shadow.getNextStartedActivity();
            // A request code of 0 or more marks a start with startActivityForResult.
            boolean forResult = shadow.peekNextStartedActivityForResult().requestCode >= 0;
            launch(next);
            if (forResult) {
                // After launch, current() is the new activity, the one that owes a result.
                askedForResult.add(current());
            }
        } else if (next != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction())) {
            // the device's camera app takes a picture for the screen that asked
            shadow.getNextStartedActivity();
            // current() is still the screen that asked; the picture is 1280x960, the camera's
            // default size.
            answerCapture(current(), next, gradient(1280, 960));
            idle();
            frames(current());
        } else if (next != null) {
            // a screen of another app (a chooser, the store): named, not started
            shadow.getNextStartedActivity();
            // Not started, so the app gets no result from it.
            System.out.println("started outside the app: " + next + " " + next.getExtras() + (next.hasExtra(Intent.EXTRA_INTENT)
                    ? " " + next.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getExtras() : ""));
        }
        // The bottom activity is never taken off, so a screenshot always has a screen, even a
        // finishing one.
        while (stack.size() > 1 && current().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            // Taken before destroy; it holds the result code and intent the finished activity set.
            ShadowActivity finished = shadowOf(done.get());
            Intent started = done.getIntent();
            done.pause().stop().destroy();
            if (askedForResult.remove(done.get())) {
                // Handed before the starter resumes, as onActivityResult comes before onResume on
                // a device.
                shadowOf(current()).receiveResult(started, finished.getResultCode(), finished.getResultIntent());
            }
            stack.peek().resume();
            idle();
            // the starter may open the next screen with the result (a picker's pick -> an editor)
            if (shadowOf(current()).peekNextStartedActivity() != null) {
                // The recursive call deals with the rest of the stack, so this loop stops.
                followActivities();
                return;
            }
        }
    }

    static void idle() {
        // Five rounds move the main looper 1 s in all; the 100 ms sleeps give other threads, such
        // as the microphone's reads, real time to post back.
        for (int i = 0; i < 5; i++) {
            // the clock moves on too, so animations (a pager's page change) run to their end
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void shot(String what) throws Exception {
        Activity activity = current();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + " after " + what);
        print(root, "");
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Laid out again at the screen's size: 360x640 dp at xhdpi is 720x1280 px.
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // the dialog on top, in the middle of the screen
            View window = dialog.getWindow().getDecorView();
            System.out.println("== dialog");
            print(window, "");
            // The dialog is 90% of the screen's width, 648 px, and at most the screen's height.
            window.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels * 9 / 10, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            // An alpha of 0x99 dims the activity behind to about 60% black.
            canvas.drawColor(0x99000000);
            // Centred: a 648 px dialog starts 36 px from the left.
            canvas.translate((dm.widthPixels - window.getMeasuredWidth()) / 2f, (dm.heightPixels - window.getMeasuredHeight()) / 2f);
            window.draw(canvas);
        }
        PopupWindow popup = popup(activity);
        if (popup != null) {
            System.out.println("== popup window");
            print(popup.getContentView(), "");
        }
        shots.mkdirs();
        // Two-digit step number, then the step with every character but letters, digits, "_", "."
        // and "-" replaced: "click-list#2" as step 2 gives 02-click-list_2.png.
        File png = new File(shots, String.format("%02d-%s.png", step++, what.replaceAll("[^\\w.-]", "_")));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        // Only the latest toast's text is printed, even if several showed since the last
        // screenshot.
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
            toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
            System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        File saved = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "SelfieCam");
        if (saved.isDirectory()) {
            System.out.println("DCIM/SelfieCam: " + Arrays.toString(saved.list()));
        }
    }

    private static void print(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            // An id made at run time has no resource name; its number is printed instead.
            try {
                id = " @" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " @" + view.getId();
            }
        }
        String text = view instanceof android.widget.TextView
                ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        String items = view instanceof android.support.v7.widget.RecyclerView
                && ((android.support.v7.widget.RecyclerView) view).getAdapter() != null
                ? " items=" + ((android.support.v7.widget.RecyclerView) view).getAdapter().getItemCount() : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + items
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
