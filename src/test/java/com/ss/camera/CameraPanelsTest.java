/*
 * Drives the camera page under Robolectric the way a user would, then checks what each panel
 * leaves behind: stored preferences, the message line, which views are visible, and the parameters
 * set on the camera. Each test builds MainActivity from the launcher intent and clicks the home
 * page's camera button. It then clicks panel buttons and list items through a few helpers: idle
 * advances the main looper, layout sizes a window so its lists bind rows, tap clicks a list row,
 * and touch sends a finger gesture. setUp puts cameras, permissions, Wi-Fi and disk figures in
 * place before any activity exists. The contentServer rule backs the downloads that the shop and
 * sticker-type tests wait on.
 */
package com.ss.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.selfiecam.photoeditor.R;
import com.selfiecam.photoeditor.StartApp;
import com.ss.camera.Preview.beauty.BeautyPreviewView;
import com.ss.camera.Sticker.StickerItem;
import com.ss.camera.Sticker.StickerView;

import contentserver.ContentServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The camera page's panels: stickers, the live-filter strip and its shop, beauty levels, pro mode
 * and the "more" menu, used as on the screen, on the launcher's start with the start command's
 * cameras.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.JpegCamera.class)
public class CameraPanelsTest {

    /**
     * JUnit runs this rule around every test. The filter shop and downloaded-sticker tests rely on
     * it for their downloads and poll for them with its idleMainLooperUntil.
     */
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    /**
     * The application Robolectric creates for the test run. Permissions, the connectivity shadow
     * and the default preferences are all reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test and before any activity is built, so MainActivity sees the registered
     * cameras, granted permissions, network and storage figures from its first lifecycle call.
     */
    @Before
    public void setUp() {
        StartApp.registerCameras();
        // Granted on the shadow application, so the page's permission checks for the camera and
        // storage come back granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // on wifi, with room for the packs
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state CONNECTED, type WIFI, subtype 0, available true and
        // state CONNECTED, giving a connected Wi-Fi network.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Registers stats for the data directory: 100000 blocks in all, with 50000 free and 50000
        // available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
    }

    /**
     * Runs every main-looper task due within the next 1000 ms of the fake clock, including delayed
     * posts. Callers use it after clicks whose effects are posted rather than run at once.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * The default preferences, where the page keeps its settings; the tests read keys back from
     * here to check what a tap stored.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The launcher's start, then the camera page (the home page's camera button). */
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;

    /**
     * Sets controller as a side effect. setup() takes the activity through create, start and
     * resume, then idle lets posted start-up work run before the camera button is clicked. The
     * storeTile test later uses controller to pause and restart this same activity.
     */
    private MainActivity cameraPage() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, intent);
        MainActivity activity = controller.setup().get();
        idle();
        activity.findViewById(R.id.camera).performClick();
        idle();
        return activity;
    }

    /** Lays a window out at the screen's size, as a frame does, and returns its root. */
    private static View layout(View root) {
        // RecyclerView creates view holders only during layout, so without this measure and layout
        // pass findViewHolderForAdapterPosition returns null.
        DisplayMetrics dm = root.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        return root;
    }

    /** Taps the item at a position of a list shown in the window of root. */
    private static View tap(View root, int listId, int position) {
        // scrollToPosition only records the target; the layout that follows is what binds that
        // row, so the position need not be on screen beforehand.
        RecyclerView list = root.findViewById(listId);
        list.scrollToPosition(position);
        layout(root);
        // Throws a NullPointerException if the row still has no holder after layout, for example
        // when position is past the adapter's end.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        item.performClick();
        // Unlike idle(), this runs only tasks due now and does not advance the clock, so a tap's
        // delayed effects stay pending.
        shadowOf(Looper.getMainLooper()).idle();
        return item;
    }

    /** A finger on the screen: down at (x, y), moved by (dx, dy) in two steps, lifted. */
    private static void touch(View root, float x, float y, float dx, float dy) {
        // Every event shares down time t, and the event times step 50 ms apart. Coordinates go to
        // root as given, so for a decor view laid out at (0, 0) they are screen coordinates.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The first move goes halfway: with dx = 40 and dy = 30 it lands at (x + 20, y + 15)
        // before the final (x + 40, y + 30).
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** The text of the message line (its fade runs at once under the host: no animator scale). */
    private static String message(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_message)).getText().toString();
    }

    /** The "more" menu, opened from its button; returns its window's root. */
    private static View openMore(MainActivity activity) {
        // actionBar has its own window, so the menu rows are not under the activity's decor view;
        // callers tap and lay out the returned root instead.
        activity.findViewById(R.id.more).performClick();
        idle();
        assertTrue(activity.actionBar.isShowing());
        return activity.actionBar.getWindow().getDecorView();
    }

    private static String moreLabel(View more, int position) {
        // Lays out the menu's window before reading, so the label reflects the row as bound now,
        // after any earlier tap changed it.
        RecyclerView list = more.findViewById(R.id.rl_item);
        list.scrollToPosition(position);
        layout(more);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.tv_fragment_left_item)).getText().toString();
    }

    /**
     * Placement, drag and delete of the first stamp sticker.
     */
    @Test
    public void stampStickerIsPlacedDraggedAndDeleted() {
        MainActivity activity = cameraPage();
        activity.findViewById(R.id.sticker).performClick();
        idle();
        View root = layout(activity.getWindow().getDecorView());
        RecyclerView stickers = activity.findViewById(R.id.rv_sticker);
        assertEquals(View.VISIBLE, stickers.getVisibility());
        // The stamp panel lists 20 stickers; a different count fails here before any tap.
        assertEquals(20, stickers.getAdapter().getItemCount());

        tap(root, R.id.rv_sticker, 0);
        StickerView stickerView = activity.findViewById(R.id.sticker_view);
        assertEquals(1, stickerView.getBank().size());
        StickerItem sticker = stickerView.getBank().values().iterator().next();
        // A copy, because sticker.contentRect is the live rect that the drag moves.
        RectF placed = new RectF(sticker.contentRect);
        int[] at = new int[2];
        // Sticker rects are in the sticker view's own coordinates, so at is added to turn them
        // into screen points for the touches.
        stickerView.getLocationOnScreen(at);

        // The drag starts on the content centre and moves by (40, 30); the rect must follow it to
        // within half a pixel.
        touch(layout(root), at[0] + placed.centerX(), at[1] + placed.centerY(), 40, 30);
        assertEquals(placed.left + 40, sticker.contentRect.left, 0.5f);
        assertEquals(placed.top + 30, sticker.contentRect.top, 0.5f);

        // A zero-length touch on the delete handle acts as a tap there, and it empties the bank.
        touch(root, at[0] + sticker.deleteRect.centerX(), at[1] + sticker.deleteRect.centerY(), 0, 0);
        assertEquals(0, stickerView.getBank().size());
    }

    /**
     * Rotate-and-scale through the sticker's rotate handle, checking after every move that the
     * scale handle is drawn where the rotated handle is.
     */
    @Test
    public void aTurnedStickersHandlesStayOnItWhenDraggedStraightOut() {
        MainActivity activity = cameraPage();
        activity.findViewById(R.id.sticker).performClick();
        idle();
        View root = layout(activity.getWindow().getDecorView());
        tap(root, R.id.rv_sticker, 0);
        StickerView stickerView = activity.findViewById(R.id.sticker_view);
        StickerItem sticker = stickerView.getBank().values().iterator().next();
        int[] at = new int[2];
        stickerView.getLocationOnScreen(at);
        // The border centre is read once, before the drag, and used as the pivot for every later
        // step.
        float cx = sticker.borderRect.centerX(), cy = sticker.borderRect.centerY();
        float[] finger = {sticker.rotateIconRect.centerX(), sticker.rotateIconRect.centerY()};
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + finger[0], at[1] + finger[1], 0));
        // the handle dragged a quarter turn round, then straight out from the centre a twentieth at a time
        Matrix turn = new Matrix();
        // A rotation of -90 about the centre moves the finger a quarter turn round from the
        // handle. The first move, at step 0, goes straight to that point.
        turn.setRotate(-90, cx, cy);
        turn.mapPoints(finger);
        // Steps 0 to 12 make 13 moves with event times t + 10 to t + 22, all before the lift at t
        // + 30.
        for (int step = 0; step <= 12; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + step, MotionEvent.ACTION_MOVE, at[0] + finger[0], at[1] + finger[1], 0));
            // rotateIconRect holds the handle before rotation. Rotating its centre by the
            // sticker's rotation field about the centre gives where the handle is drawn, and
            // scaleRect's centre must be within 1 px of that.
            float[] handle = {sticker.rotateIconRect.centerX(), sticker.rotateIconRect.centerY()};
            turn.setRotate(ReflectionHelpers.<Float>getField(sticker, "rotation"), cx, cy);
            turn.mapPoints(handle);
            assertEquals("step " + step, handle[0], sticker.scaleRect.centerX(), 1);
            assertEquals("step " + step, handle[1], sticker.scaleRect.centerY(), 1);
            // Each step pushes the finger outward by a twentieth of the centre-to-handle vector.
            // With the handle 100 px out, the next move goes about 5 px further out along the same
            // line.
            finger[0] += (handle[0] - cx) / 20;
            finger[1] += (handle[1] - cy) / 20;
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, at[0] + finger[0], at[1] + finger[1], 0));
    }

    @Test
    public void pickedFilterIsStoredAndShownByName() {
        MainActivity activity = cameraPage();
        activity.findViewById(R.id.filter).performClick();
        idle();
        View root = layout(activity.getWindow().getDecorView());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_filter).getVisibility());
        // the store, then the filters in the page's order: Blackcat, Original, Antique, ...
        tap(root, R.id.rv_filter, 3);
        // Position 3 is the fourth tile after the store tile. The picked filter's name is stored
        // and shown on the message line.
        assertEquals("Antique", prefs().getString("preference_filter", null));
        assertEquals("Antique", message(activity));
    }

    @Test
    public void storeTileOpensTheShopAndTheDownloadedGroupComesBackInTheStrip() throws Exception {
        MainActivity activity = cameraPage();
        activity.findViewById(R.id.filter).performClick();
        idle();
        View root = layout(activity.getWindow().getDecorView());
        RecyclerView strip = activity.findViewById(R.id.rv_filter);
        // The count before any download, so the later check can tell the new group's rows apart.
        int standard = strip.getAdapter().getItemCount();
        tap(root, R.id.rv_filter, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FilterShopActivity.class.getName(), started.intent.getComponent().getClassName());
        // The store tile starts the shop for a result with request code 3. Routing the result back
        // below depends on this same started intent.
        assertEquals(3, started.requestCode);

        // the shop over the camera page: Seaside (row 2) downloaded from the content server, then applied
        controller.pause().stop();
        FilterShopActivity shop = Robolectric.buildActivity(FilterShopActivity.class, started.intent).setup().get();
        View shopRoot = layout(shop.getWindow().getDecorView());
        RecyclerView groups = shop.findViewById(com.brinelin.imageeditlibrary.R.id.filter_group_lists);
        // Row 2's free button starts the download. The wait below ends once the preference
        // seaside_a reads 1, or fails if it never does.
        groups.findViewHolderForAdapterPosition(2).itemView.findViewById(com.brinelin.imageeditlibrary.R.id.free).performClick();
        assertTrue(ContentServerRule.idleMainLooperUntil(() -> prefs().getInt("seaside_a", 0) == 1));
        // Lays out again so the row rebound after the download exposes its apply button.
        layout(shopRoot);
        groups.findViewHolderForAdapterPosition(2).itemView.findViewById(com.brinelin.imageeditlibrary.R.id.apply).performClick();
        assertTrue(shop.isFinishing());
        // receiveResult matches started.intent to the recorded request and hands the shop's result
        // code and intent to the camera page's onActivityResult.
        shadowOf(activity).receiveResult(started.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        // Brings the camera page back to the foreground as when the shop closes, then lets posted
        // work run.
        controller.restart().resume();
        idle();

        // the group's two filters follow the standard ones, and the strip shows the first
        assertEquals(standard + 2, strip.getAdapter().getItemCount());
        layout(root);
        // The first of the two new filters sits right after the standard ones, at index standard.
        assertNotNull(strip.findViewHolderForAdapterPosition(standard));

        // Apply picks its first filter, as a tap on its tile does: the preview's filter, the LUT file and the name
        assertEquals(com.seu.magicfilter.filter.helper.MagicFilterType.SEASIDE_A1, activity.currentFilter);
        // The LUT path is the group's first file, index 0, under the app's files directory in
        // filter/seaside_a.
        assertEquals(new java.io.File(app.getFilesDir(), "filter/seaside_a/filter_lut_seaside_a0.png").getAbsolutePath(),
                prefs().getString("preference_lut_filter_local_path", null));
        String name = prefs().getString("preference_filter", null);
        assertEquals(activity.getString(FilterHelper.getNameRes(com.seu.magicfilter.filter.helper.MagicFilterType.SEASIDE_A1)), name);
        assertEquals(name, message(activity));
    }

    @Test
    public void closingTheFilterPanelBringsTheBarsBack() {
        MainActivity activity = cameraPage();
        // The take_photo click comes before the filter button, so the bar checks below run from
        // that state.
        activity.findViewById(R.id.take_photo).performClick();
        activity.findViewById(R.id.filter).performClick();
        idle();
        // The open filter panel hides the bottom bar; hide_mode brings back the bottom bar,
        // gallery and page indicator.
        assertEquals(View.GONE, activity.findViewById(R.id.camera2_bottom_bar).getVisibility());
        activity.findViewById(R.id.hide_mode).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera2_bottom_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_gallery).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_indicator).getVisibility());
    }

    @Test
    public void timerTwiceStoresFiveSecondsAndTheButtonReads5s() {
        MainActivity activity = cameraPage();
        View more = openMore(activity);
        // Row 3 starts at the 0 s label, and two taps take it to 5, stored as the string "5".
        assertEquals(activity.getString(R.string.timer_0s), moreLabel(more, 3));
        tap(more, R.id.rl_item, 3);
        tap(more, R.id.rl_item, 3);
        assertEquals("5", prefs().getString("preference_timer", null));
        assertEquals("5s", moreLabel(more, 3));
        assertEquals("Timer 5s", message(activity));
    }

    @Test
    public void moreMenuTogglesAreStoredAndShown() {
        MainActivity activity = cameraPage();
        View more = openMore(activity);
        // Each tap below is on the same open menu, and moreLabel re-reads a row after its tap.
        tap(more, R.id.rl_item, 2);
        assertEquals("2", prefs().getString("preference_burst_mode", null));
        assertEquals(activity.getString(R.string.burst_2x), moreLabel(more, 2));
        tap(more, R.id.rl_item, 4);
        assertEquals("noise", prefs().getString("preference_audio_control", null));
        assertEquals("Audio Control On", message(activity));
        // A second tap on row 4 turns audio control off again; only the message is checked, not
        // the stored value.
        tap(more, R.id.rl_item, 4);
        assertEquals("Audio Control Off", message(activity));
        tap(more, R.id.rl_item, 5);
        assertTrue(prefs().getBoolean("preference_face_detection", false));
        assertEquals("Detect Face On", message(activity));
        tap(more, R.id.rl_item, 6);
        assertEquals("preference_grid_2x2", prefs().getString("preference_grid", null));
        assertEquals(activity.getString(R.string.grid_2x2), moreLabel(more, 6));
        // The grid value reaches the live preview view as well as the preferences.
        assertEquals("preference_grid_2x2", ((BeautyPreviewView) activity.preview.getPreviewView()).grid);
        tap(more, R.id.rl_item, 7);
        assertTrue(prefs().getBoolean("preference_shutter_sound", false));
        assertEquals("Shutter Sound On", message(activity));
        tap(more, R.id.rl_item, 8);
        assertEquals("single", prefs().getString("preference_touch_capture", null));
        assertEquals(activity.getString(R.string.touch_a_screen_to_capture), message(activity));
    }

    @Test
    public void hdrOfTheCamera2PreviewShowsItsTipOnceAndOkStoresIt() {
        // a device with a large heap, on the Camera2 preview
        org.robolectric.shadows.ShadowSystemProperties.override("dalvik.vm.heapsize", "512m");
        prefs().edit().putBoolean("preference_use_camera2", true).apply();
        MainActivity activity = cameraPage();
        View more = openMore(activity);
        // Row 9 sets HDR photo mode; the newest dialog must then be showing, and its positive
        // button stores false under preference_camera2_hdr_tip.
        tap(more, R.id.rl_item, 9);
        assertEquals("preference_photo_mode_hdr", prefs().getString("preference_photo_mode", null));
        android.app.AlertDialog tip = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(prefs().getBoolean("preference_camera2_hdr_tip", true));
    }

    /** Pro mode from the "more" menu; returns the pro bar. */
    private static RecyclerView proMode(MainActivity activity) {
        View more = openMore(activity);
        // Row 1 of the more menu opens pro mode, and the pro bar must then be visible.
        tap(more, R.id.rl_item, 1);
        RecyclerView bar = activity.findViewById(R.id.rv_camera2_pro);
        assertEquals(View.VISIBLE, bar.getVisibility());
        return bar;
    }

    private Camera.Parameters cameraParameters(MainActivity activity) {
        // Reads the parameters from the page's camera controller, so these checks see what was set
        // on the camera rather than only what was stored.
        return activity.preview.cameraController.getParameters();
    }

    @Test
    public void isoListShowsTheCamerasValuesAndATapStoresAndAppliesIt() {
        MainActivity activity = cameraPage();
        proMode(activity);
        View root = activity.getWindow().getDecorView();
        // Pro bar row 2 opens the ISO list; its 6 rows are auto and the five ISO values.
        tap(root, R.id.rv_camera2_pro, 2);
        RecyclerView iso = activity.findViewById(R.id.rv_iso);
        assertEquals(View.VISIBLE, iso.getVisibility());
        // the camera offers auto, ISO100 ... ISO1600
        assertEquals(6, iso.getAdapter().getItemCount());
        // Row 3 is ISO400, stored under both ISO keys and set as the camera's iso parameter.
        tap(root, R.id.rv_iso, 3);
        assertEquals("ISO400", prefs().getString("preference_iso", null));
        assertEquals("ISO400", prefs().getString("preference_camera2_iso_record_value", null));
        assertEquals("ISO400", cameraParameters(activity).get("iso"));
    }

    @Test
    public void whiteBalanceAndSceneAreStoredAndApplied() {
        MainActivity activity = cameraPage();
        proMode(activity);
        View root = activity.getWindow().getDecorView();
        // Pro bar row 0 opens white balance, where row 2 is daylight; row 1 opens scenes, where
        // row 1 is night.
        tap(root, R.id.rv_camera2_pro, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_white_balance).getVisibility());
        tap(root, R.id.rv_white_balance, 2);
        assertEquals("daylight", prefs().getString("preference_white_balance", null));
        assertEquals("daylight", cameraParameters(activity).getWhiteBalance());
        tap(root, R.id.rv_camera2_pro, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_scene).getVisibility());
        tap(root, R.id.rv_scene, 1);
        assertEquals("night", prefs().getString("preference_scene_mode", null));
        assertEquals("night", cameraParameters(activity).getSceneMode());
    }

    @Test
    public void exposureBarStepIsStoredAppliedAndShown() {
        MainActivity activity = cameraPage();
        RecyclerView bar = proMode(activity);
        View root = activity.getWindow().getDecorView();
        tap(root, R.id.rv_camera2_pro, 3);
        android.widget.SeekBar exposure = activity.findViewById(R.id.exposure_seekbar);
        assertEquals(View.VISIBLE, exposure.getVisibility());
        // the camera's compensation runs from -6 to 6; the bar's middle is 0
        assertEquals(12, exposure.getMax());
        assertEquals(6, exposure.getProgress());
        // Progress 8 gives 8 - 6 = 2, which is stored as "2", applied to the camera and shown on
        // pro bar row 3.
        exposure.setProgress(8);
        assertEquals("2", prefs().getString("preference_exposure", null));
        assertEquals(2, cameraParameters(activity).getExposureCompensation());
        // Laid out again so pro bar row 3 shows its rebound value.
        layout(root);
        assertEquals("2", ((TextView) bar.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_pro_value)).getText().toString());
    }

    @Test
    public void onAFreshInstallNoProModeButtonIsHighlighted() {
        // commit() writes synchronously, so the flag is on disk before the activity reads it.
        prefs().edit().putBoolean("preference_show_camera2_pro_mode", true).commit();
        MainActivity activity = cameraPage();
        RecyclerView bar = activity.findViewById(R.id.rv_camera2_pro);
        layout(activity.getWindow().getDecorView());
        // All four pro bar rows must show opaque white text, meaning none is highlighted.
        for (int i = 0; i < 4; i++) {
            TextView value = bar.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_pro_value);
            assertEquals(0xFFFFFFFF, value.getCurrentTextColor());
        }
    }

    @Test
    public void beautyLevelIsStoredAndShown() {
        MainActivity activity = cameraPage();
        activity.findViewById(R.id.iv_beauty).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_beauty).getVisibility());
        // Beauty row 3 stores level "3" and shows "Beauty 3".
        tap(activity.getWindow().getDecorView(), R.id.rv_beauty, 3);
        assertEquals("3", prefs().getString("preference_beauty", null));
        assertEquals("Beauty 3", message(activity));
    }

    @Test
    public void downloadedStickerTypeShowsItsStickers() throws Exception {
        MainActivity activity = cameraPage();
        activity.findViewById(R.id.sticker).performClick();
        idle();
        View root = activity.getWindow().getDecorView();
        // "stamp", then "emojis", from the content server
        tap(root, R.id.rv_sticker_type, 0);
        tap(root, R.id.rv_sticker_type, 1);
        RecyclerView stickers = activity.findViewById(R.id.rv_sticker);
        assertTrue(ContentServerRule.idleMainLooperUntil(() -> stickers.getAdapter().getItemCount() == 4));
        // "stamp" shows its plain icon again
        RecyclerView types = layout(root).findViewById(R.id.rv_sticker_type);
        ImageView stamp = types.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_sticker_type);
        // After switching back, stamp's icon must equal the decoded asset
        // camera2_sticker_type/1.png pixel for pixel.
        assertTrue(((BitmapDrawable) stamp.getDrawable()).getBitmap().sameAs(
                BitmapFactory.decodeStream(app.getAssets().open("camera2_sticker_type/1.png"))));
        // Tapping the first sticker of the downloaded type places exactly one sticker on the
        // sticker view.
        tap(root, R.id.rv_sticker, 0);
        assertEquals(1, ((StickerView) activity.findViewById(R.id.sticker_view)).getBank().size());
    }
}
