/*
 * Robolectric tests of PuzzleActivity's piece dialog and free-canvas editing, with public helpers
 * that other tests also use. quadrants() and write() save JPEGs to the public Pictures directory,
 * seen() and assertSeen() sample a rendered view at the four quadrant centres of a piece that may
 * be rotated, tapGridPiece() and tapFreePiece() open a piece's dialog, and event() builds
 * multi-pointer MotionEvents. Tests open the activity with PuzzleActivityTest.open, settle it with
 * PuzzleActivityTest.layout before reading geometry, and judge results from piece fields or from
 * pixels of captureView and saved files. The last test starts at MainActivity's collage tile and
 * carries the exit result back to it through ShadowActivity.
 */
package com.telvivo.photolib.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.gallery.editimagesingleselector.ImageSingleSelectorActivity;
import com.gallery.imageselector.ImageSelectorActivity;
import com.selfiecam.photoeditor.MediaProviderStandIn;
import com.selfiecam.photoeditor.R;
import com.selfiecam.photoeditor.StartApp;
import com.ss.camera.MainActivity;
import com.telvivo.photolib.FreePuzzle.PuzzlePiece;
import com.telvivo.photolib.puzzle.PuzzleViewTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** The piece dialog (replace, mirror, flip), the free canvas by touch and its border and shadow, exit with reselect. */
@RunWith(RobolectricTestRunner.class)
public class PieceEditTest {

    /** The quadrants of a photo made by quadrants(): top left, top right, bottom left, bottom right. */
    public static final int[] QUADRANTS = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};

    @Before
    public void setUp() {
        // The media provider setup from MediaProviderStandIn is installed before each test opens
        // an activity.
        MediaProviderStandIn.install();
    }

    /** A 300x200 JPEG in four colours, one per quadrant (QUADRANTS). */
    public static String quadrants(String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 300; x++) {
                // The index is (y < 100 ? 0 : 2) + (x < 150 ? 0 : 1). For example, pixel (200, 50)
                // gets 0 + 1 = 1, which is blue, and pixel (10, 150) gets 2, which is green.
                bitmap.setPixel(x, y, QUADRANTS[(y < 100 ? 0 : 2) + (x < 150 ? 0 : 1)]);
            }
        }
        return write(bitmap, name);
    }

    static String write(Bitmap bitmap, String name) throws IOException {
        // mkdirs creates the Pictures directory if it does not exist. A file written again under
        // the same name replaces the earlier one.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 changes colours slightly, which is why the tests compare colours
            // with isColor and not with equality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getAbsolutePath();
    }

    /** The colours seen at the four quadrants of a piece drawn at rect, turned by degrees about its centre. */
    public static int[] seen(View view, RectF rect, float degrees) {
        // Renders the view into a bitmap, so the pixels read below are the ones the view draws.
        Bitmap shot = PuzzleActivity.captureView(view);
        Matrix turn = new Matrix();
        turn.setRotate(degrees, rect.centerX(), rect.centerY());
        int[] colors = new int[4];
        for (int i = 0; i < 4; i++) {
            // Point i lies a quarter of the width left of the centre for even i and right of it
            // for odd i, and a quarter of the height above the centre for i < 2 and below it
            // otherwise. This gives the order TL, TR, BL, BR. For a rect of 0..300 by 0..200, i =
            // 3 gives (225, 150).
            float[] point = {rect.centerX() + (i % 2 == 0 ? -1 : 1) * rect.width() / 4,
                    rect.centerY() + (i < 2 ? -1 : 1) * rect.height() / 4};
            // The point is turned about the rect's centre the way the piece is drawn. It must stay
            // inside the shot, because getPixel throws IllegalArgumentException outside the
            // bitmap.
            turn.mapPoints(point);
            colors[i] = shot.getPixel((int) point[0], (int) point[1]);
        }
        return colors;
    }

    public static void assertSeen(int[] expected, int[] seen) {
        for (int i = 0; i < 4; i++) {
            // The message gives the quadrant and both colours in hex, so a failure shows which
            // corner went wrong.
            assertTrue("quadrant " + i + " shows " + Integer.toHexString(seen[i]) + ", not " + Integer.toHexString(expected[i]),
                    PuzzleActivityTest.isColor(seen[i], expected[i]));
        }
    }

    /** Taps a piece of the grid, whose dialog opens at once. */
    public static Dialog tapGridPiece(PuzzleActivity activity, int index) {
        // A down and an up at the same point count as a tap at the centre of the piece's cell.
        RectF cell = activity.puzzleView.pieces.get(index).area.getAreaRect();
        PuzzleViewTest.touch(activity.puzzleView, MotionEvent.ACTION_DOWN, cell.centerX(), cell.centerY());
        PuzzleViewTest.touch(activity.puzzleView, MotionEvent.ACTION_UP, cell.centerX(), cell.centerY());
        // No idle runs between the tap and this line, so the dialog has to be shown synchronously
        // by the touch handling.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static int pieceColor(com.telvivo.photolib.puzzle.PuzzlePiece piece) {
        // Samples pixel (5, 5) of the piece's drawable. The cast fails unless the drawable is a
        // BitmapDrawable.
        return ((BitmapDrawable) piece.drawable).getBitmap().getPixel(5, 5);
    }

    @Test
    public void replacesAPieceFromTheSinglePickerAndFromTheCamera() throws Exception {
        PuzzleActivity activity = PuzzleActivityTest.open(PuzzleActivityTest.makePhotos(PuzzleActivityTest.COLORS));
        Bitmap yellow = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        yellow.eraseColor(Color.YELLOW);
        String yellowPath = write(yellow, "yellow.jpg");

        // The first piece's colour is recorded so the test can show that replacing the second
        // piece leaves the first unchanged.
        int first = pieceColor(activity.puzzleView.pieces.get(0));
        // album: the single picker opens; its pick replaces the tapped (second) piece
        tapGridPiece(activity, 1).findViewById(R.id.btn_album).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(ImageSingleSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(yellowPath))));
        // Layout is settled before the drawable and the on-screen pixel are read.
        PuzzleActivityTest.layout(activity);
        assertTrue(PuzzleActivityTest.isColor(pieceColor(activity.puzzleView.pieces.get(1)), Color.YELLOW));
        assertEquals(first, pieceColor(activity.puzzleView.pieces.get(0)));
        RectF cell = activity.puzzleView.pieces.get(1).area.getAreaRect();
        // The check covers both the piece's drawable and what the view draws at the centre of the
        // cell.
        assertTrue(PuzzleActivityTest.isColor(PuzzleActivity.captureView(activity.puzzleView)
                .getPixel((int) cell.centerX(), (int) cell.centerY()), Color.YELLOW));

        // camera: the device's camera app writes its picture where the app asked; it replaces the tapped (third) piece
        StartApp.registerCameraApp(activity);
        tapGridPiece(activity, 2).findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Bitmap magenta = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        magenta.eraseColor(Color.MAGENTA);
        StartApp.answerCapture(activity, capture.intent, magenta);
        PuzzleActivityTest.layout(activity);
        // The captured magenta picture is the one now held by the third piece.
        assertTrue(PuzzleActivityTest.isColor(pieceColor(activity.puzzleView.pieces.get(2)), Color.MAGENTA));
        cell = activity.puzzleView.pieces.get(2).area.getAreaRect();
        assertTrue(PuzzleActivityTest.isColor(PuzzleActivity.captureView(activity.puzzleView)
                .getPixel((int) cell.centerX(), (int) cell.centerY()), Color.MAGENTA));
    }

    @Test
    public void onePhotoFillsBothCellsAndItsReplacementBothWhileACancelledPickChangesNothing() throws Exception {
        // A single red photo is opened.
        PuzzleActivity activity = PuzzleActivityTest.open(PuzzleActivityTest.makePhotos(Color.RED));
        // one picture: the first two-picture template, the picture in both cells, as the template list shows
        assertEquals(2, activity.puzzleView.pieces.size());
        assertTrue(PuzzleActivityTest.isColor(pieceColor(activity.puzzleView.pieces.get(1)), Color.RED));

        tapGridPiece(activity, 1).findViewById(R.id.btn_album).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // A cancelled pick returns null data. The activity shows an error toast and leaves the
        // piece red.
        shadow.receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Error, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(PuzzleActivityTest.isColor(pieceColor(activity.puzzleView.pieces.get(1)), Color.RED));

        Bitmap yellow = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        yellow.eraseColor(Color.YELLOW);
        tapGridPiece(activity, 1).findViewById(R.id.btn_album).performClick();
        picker = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Arrays.asList(write(yellow, "yellow.jpg")))));
        // Both cells show the one photo, so a pick for either cell replaces both.
        for (int i = 0; i < 2; i++) {
            assertTrue(PuzzleActivityTest.isColor(pieceColor(activity.puzzleView.pieces.get(i)), Color.YELLOW));
        }

        // no camera app on the device: the camera button opens nothing and closes the dialog
        Dialog dialog = tapGridPiece(activity, 0);
        dialog.findViewById(R.id.btn_camera).performClick();
        // No camera app was registered in this test, so no capture intent was queued.
        assertNull(shadow.getNextStartedActivityForResult());
        assertFalse(dialog.isShowing());
    }

    /** Taps a free-canvas piece twice (select, then open): its dialog opens. */
    static Dialog tapFreePiece(PuzzleActivity activity, PuzzlePiece piece) {
        float x = piece.bitmapRect.centerX();
        float y = piece.bitmapRect.centerY();
        // Two down/up pairs are sent with no idle between them: the first pair selects the piece
        // and the second opens its dialog.
        for (int i = 0; i < 2; i++) {
            PuzzleViewTest.touch(activity.freePuzzleView, MotionEvent.ACTION_DOWN, x, y);
            PuzzleViewTest.touch(activity.freePuzzleView, MotionEvent.ACTION_UP, x, y);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void mirrorsAndFlipsAFreeCanvasPiece() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(quadrants("q.jpg")));
        // The quadrant photo comes first, followed by one plain white photo.
        paths.addAll(PuzzleActivityTest.makePhotos(Color.WHITE));
        PuzzleActivity activity = PuzzleActivityTest.open(paths);
        activity.findViewById(R.id.btn_free_puzzle).performClick();
        PuzzleActivityTest.layout(activity);
        // Glide hands the pictures back in any order: the quadrant photo is the one not white
        PuzzlePiece piece = activity.freePuzzleView.pieces.get(0);
        // If pixel (5, 5) is white this is the white photo, so the other piece is used.
        if (PuzzleActivityTest.isColor(piece.bitmap.getPixel(5, 5), Color.WHITE)) {
            piece = activity.freePuzzleView.pieces.get(1);
        }
        // Before any edit, the piece shows QUADRANTS in order once its own rotation is taken into
        // account.
        assertSeen(QUADRANTS, seen(activity.freePuzzleView, piece.bitmapRect, piece.rotation));

        tapFreePiece(activity, piece).findViewById(R.id.btn_mirror).performClick();
        // Mirroring swaps left and right: red and blue change places, and so do green and yellow.
        assertSeen(new int[]{Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN}, seen(activity.freePuzzleView, piece.bitmapRect, piece.rotation));

        tapFreePiece(activity, piece).findViewById(R.id.btn_reversal).performClick();
        // Flipping the mirrored piece swaps top and bottom, so the corners now read as the
        // original turned by half a turn.
        assertSeen(new int[]{Color.YELLOW, Color.GREEN, Color.BLUE, Color.RED}, seen(activity.freePuzzleView, piece.bitmapRect, piece.rotation));
    }

    @Test
    public void aRotatedFreePathPieceIsScaledToCoverItsCell() throws Exception {
        Bitmap tall = Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888);
        tall.eraseColor(Color.RED);
        // Two pictures 100 × 400 px, four times as tall as they are wide, both red.
        PuzzleActivity activity = PuzzleActivityTest.open(new ArrayList<>(Arrays.asList(write(tall, "a.jpg"), write(tall, "b.jpg"))));
        ((RecyclerView) activity.findViewById(R.id.free_path_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        PuzzleActivityTest.layout(activity);
        RectF cell = activity.freePathView.pieces.get(0).targetBounds;
        // On the free-path view a single tap on the cell's centre opens the piece's dialog.
        PuzzleViewTest.touch(activity.freePathView, MotionEvent.ACTION_DOWN, cell.centerX(), cell.centerY());
        PuzzleViewTest.touch(activity.freePathView, MotionEvent.ACTION_UP, cell.centerX(), cell.centerY());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rotate).performClick();
        // the picture, now lying, still fills the top and bottom of its cell in the saved collage
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(PuzzleActivityTest.save(activity).getAbsolutePath());
        // The samples sit a quarter of the way across, at a tenth and at nine tenths of the
        // height. Red there means the turned picture was scaled until its short side spans the
        // height of the cell.
        assertTrue(PuzzleActivityTest.isColor(saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 10), Color.RED));
        assertTrue(PuzzleActivityTest.isColor(saved.getPixel(saved.getWidth() / 4, saved.getHeight() * 9 / 10), Color.RED));
    }

    static MotionEvent event(long down, int action, float[]... points) {
        // Pointer ids run 0, 1, … in the order the points are given. Coordinates are raw view
        // pixels.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // Arguments after the coordinates: meta state 0, button state 0, x and y precision 1,
        // device 0, edge flags 0, source 0, flags 0. eventTime is the current uptime, and all
        // events of one gesture share down.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void movesScalesAndRotatesFreeCanvasPiecesByTouch() throws Exception {
        PuzzleActivity activity = PuzzleActivityTest.open(PuzzleActivityTest.makePhotos(PuzzleActivityTest.COLORS));
        activity.findViewById(R.id.btn_free_puzzle).performClick();
        PuzzleActivityTest.layout(activity);
        View view = activity.freePuzzleView;
        // The piece is looked up by id 0, not by its position in the list, which the view may
        // reorder.
        PuzzlePiece piece = activity.freePuzzleView.pieces.get(activity.freePuzzleView.indexOfPieceById(0));
        float x = piece.bitmapRect.centerX();
        float y = piece.bitmapRect.centerY();

        // one finger drags the piece by (20, 30)
        PuzzleViewTest.touch(view, MotionEvent.ACTION_DOWN, x, y);
        PuzzleViewTest.touch(view, MotionEvent.ACTION_MOVE, x + 10, y + 15);
        PuzzleViewTest.touch(view, MotionEvent.ACTION_MOVE, x + 20, y + 30);
        PuzzleViewTest.touch(view, MotionEvent.ACTION_UP, x + 20, y + 30);
        assertEquals(x + 20, piece.bitmapRect.centerX(), 1);
        assertEquals(y + 30, piece.bitmapRect.centerY(), 1);
        x += 20;
        y += 30;
        // The view's pixel at the new centre matches the piece's own colour, so the drawing moved
        // along with the rect.
        assertTrue(PuzzleActivityTest.isColor(PuzzleActivity.captureView(view).getPixel((int) x, (int) y), piece.bitmap.getPixel(5, 5)));

        // two fingers spread apart and turn: the piece grows and turns with them
        float width = piece.bitmapRect.width();
        float rotation = piece.rotation;
        // One down time is shared by every event of the two-finger gesture, as one gesture needs.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, new float[]{x, y - 20}));
        // ACTION_POINTER_DOWN with index 1 shifted into the action bits tells the view that the
        // second pointer came down.
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[]{x, y - 20}, new float[]{x, y + 20}));
        // Pointer 0 moves from (x, y−20) to (x−20, y−40) and pointer 1 from (x, y+20) to (x+20,
        // y+40). The span grows from 40 to hypot(40, 80) ≈ 89.4.
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, new float[]{x - 10, y - 30}, new float[]{x + 10, y + 30}));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, new float[]{x - 20, y - 40}, new float[]{x + 20, y + 40}));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[]{x - 20, y - 40}, new float[]{x + 20, y + 40}));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, new float[]{x - 20, y - 40}));
        // spread from 40 to 89 px: 2.2 times as wide; turned by atan(40/80) = 26.6 degrees anticlockwise
        assertEquals(width * Math.hypot(40, 80) / 40, piece.bitmapRect.width(), 2);
        assertEquals((rotation - Math.toDegrees(Math.atan2(40, 80))) % 360, piece.rotation, 1);

        // the corner handle, dragged out from the centre, scales and turns the piece too
        width = piece.bitmapRect.width();
        rotation = piece.rotation;
        float hx = piece.rotatedHandleRect.centerX();
        float hy = piece.rotatedHandleRect.centerY();
        float cx = piece.bitmapRect.centerX();
        float cy = piece.bitmapRect.centerY();
        PuzzleViewTest.touch(view, MotionEvent.ACTION_DOWN, hx, hy);
        // a quarter turn clockwise about the centre, half as far again from it
        float tx = cx - (hy - cy) * 1.5f;
        float ty = cy + (hx - cx) * 1.5f;
        PuzzleViewTest.touch(view, MotionEvent.ACTION_MOVE, tx, ty);
        PuzzleViewTest.touch(view, MotionEvent.ACTION_UP, tx, ty);
        // Width must grow by exactly the 1.5 distance ratio, and rotation must grow by the quarter
        // turn.
        assertEquals(width * 1.5f, piece.bitmapRect.width(), 2);
        assertEquals((rotation + 90) % 360, piece.rotation, 1);
    }

    @Test
    public void aStraightDragMovesAFreeCanvasPiece() throws Exception {
        PuzzleActivity activity = PuzzleActivityTest.open(PuzzleActivityTest.makePhotos(Color.RED, Color.BLUE));
        activity.findViewById(R.id.btn_free_puzzle).performClick();
        PuzzleActivityTest.layout(activity);
        // The last piece in the list is the one dragged.
        PuzzlePiece piece = activity.freePuzzleView.pieces.get(activity.freePuzzleView.pieces.size() - 1);
        float x = piece.bitmapRect.centerX();
        float y = piece.bitmapRect.centerY();
        // dragged 30 px to the right only
        PuzzleViewTest.touch(activity.freePuzzleView, MotionEvent.ACTION_DOWN, x, y);
        PuzzleViewTest.touch(activity.freePuzzleView, MotionEvent.ACTION_MOVE, x + 15, y);
        PuzzleViewTest.touch(activity.freePuzzleView, MotionEvent.ACTION_MOVE, x + 30, y);
        PuzzleViewTest.touch(activity.freePuzzleView, MotionEvent.ACTION_UP, x + 30, y);
        // Only x is checked; the drag had no vertical part.
        assertEquals(x + 30, piece.bitmapRect.centerX(), 1);
    }

    @Test
    public void borderPageGivesFreeCanvasPiecesAColouredBorderAndAShadow() throws Exception {
        PuzzleActivity activity = PuzzleActivityTest.open(PuzzleActivityTest.makePhotos(Color.BLUE));
        activity.findViewById(R.id.btn_free_puzzle).performClick();
        PuzzleActivityTest.layout(activity);
        PuzzlePiece piece = activity.freePuzzleView.pieces.get(0);
        activity.findViewById(R.id.btn_border).performClick();
        PuzzleActivityTest.layout(activity);
        // The border page is selected index 5.
        assertEquals(5, activity.selectedIndex);

        ((SeekBar) activity.findViewById(R.id.seekbar_border)).setProgress(20);
        ((SeekBar) activity.findViewById(R.id.seekbar_shadow)).setProgress(20);
        activity.findViewById(R.id.ll_border_background_collage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView colors = activity.backgroundFragment.colorList;
        // The colour list is measured and laid out by hand at 480 px wide, so the row at position
        // 6 is bound and has a view holder to click.
        colors.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        colors.layout(0, 0, 480, colors.getMeasuredHeight());
        colors.findViewHolderForAdapterPosition(6).itemView.performClick(); // green
        // Commit applies the border width, the shadow and the chosen colour to the free canvas.
        activity.findViewById(R.id.btn_commit_collage).performClick();
        PuzzleActivityTest.layout(activity);

        Bitmap shot = PuzzleActivity.captureView(activity.freePuzzleView);
        RectF border = piece.borderRect;
        RectF picture = piece.bitmapRect;
        // With border progress 20 the frame is more than 20 px wider than the picture.
        assertTrue(border.width() > picture.width() + 20);
        // points of the piece's own frame, turned as the piece is
        Matrix turn = new Matrix();
        turn.setRotate(piece.rotation, picture.centerX(), picture.centerY());
        // Four points in pairs: halfway between the frame's left edge and the picture's left edge
        // at mid-height, the picture's centre, 4 px below the frame, and 60 px below it.
        float[] points = {(border.left + picture.left) / 2, picture.centerY(), picture.centerX(), picture.centerY(),
                picture.centerX(), border.bottom + 4, picture.centerX(), border.bottom + 60};
        // The points are turned with the piece so that they land in its frame on screen.
        turn.mapPoints(points);
        // the border between the picture and the frame's edge is green, the picture blue
        assertTrue(PuzzleActivityTest.isColor(shot.getPixel((int) points[0], (int) points[1]), Color.GREEN));
        assertTrue(PuzzleActivityTest.isColor(shot.getPixel((int) points[2], (int) points[3]), Color.BLUE));
        // the shadow darkens the white canvas just outside the frame, and not far off
        int outside = shot.getPixel((int) points[4], (int) points[5]);
        // White has red 255, so any red value under 240 means the shadow darkened this pixel.
        assertTrue(Integer.toHexString(outside), Color.red(outside) < 240);
        // 60 px below the frame, the canvas is left exactly white.
        assertEquals(Color.WHITE, shot.getPixel((int) points[6], (int) points[7]));
    }

    @Test
    @Config(shadows = StartApp.JpegCamera.class)
    public void exitFromTheDialogOpensTheMultiPickerAgain() throws Exception {
        // Registers the cameras and grants the permissions the home page needs before MainActivity
        // is built from the launch intent.
        StartApp.registerCameras();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) home.findViewById(R.id.rv_home_btn)).findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowActivity shadow = shadowOf(home);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", PuzzleActivityTest.makePhotos(PuzzleActivityTest.COLORS)));
        // The collage is started for a result with request code 19. The home page's answer to the
        // exit depends on that code.
        ShadowActivity.IntentForResult puzzle = shadow.getNextStartedActivityForResult();
        assertEquals(19, puzzle.requestCode);

        // open() builds a separate PuzzleActivity from the forwarded paths. The home page's shadow
        // never runs it, so its result has to be delivered by hand.
        PuzzleActivity activity = PuzzleActivityTest.open(puzzle.intent.getStringArrayListExtra("picture_data"));
        // The back key, pressed down, opens the exit dialog rather than finishing at once.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The negative button leaves the collage and asks for the pictures again.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // The finished collage's result code and intent are fed to the home page with the
        // collage's request code, as the platform would deliver them.
        shadow.receiveResult(puzzle.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        ShadowActivity.IntentForResult again = shadow.getNextStartedActivityForResult();
        assertNotNull(again);
        assertEquals(ImageSelectorActivity.class.getName(), again.intent.getComponent().getClassName());
        // The multi-picture picker opens again, with its own request code (275).
        assertEquals(275, again.requestCode);
    }
}
