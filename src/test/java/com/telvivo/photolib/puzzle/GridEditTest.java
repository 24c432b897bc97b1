/*
 * Tests, under Robolectric, how pieces in a PuzzleView grid are edited: a tap selects one, a long
 * press and drag swaps two, the piece menu turns, mirrors and flips one, and the border page
 * spaces, rounds and colours the grid. Each test checks the view's pieces list and also pixels,
 * either from PuzzleActivity.captureView or from the saved file, so a change to the model that is
 * never drawn still fails. Pieces are told apart by one pixel of their picture, read through
 * color(). Touches and delayed work only run when the test idles the main looper itself.
 */
package com.telvivo.photolib.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.selfiecam.photoeditor.MediaProviderStandIn;
import com.selfiecam.photoeditor.R;
import com.telvivo.photolib.collage.PieceEditTest;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.PuzzleActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The grid's pieces: selected by a tap, swapped by a long press, turned and flipped; the border page on the grid. */
@RunWith(RobolectricTestRunner.class)
public class GridEditTest {

    @Before
    public void setUp() {
        MediaProviderStandIn.install();
    }

    /**
     * Pixel (5,5) identifies the piece's picture. This relies on the drawable being a
     * BitmapDrawable at least 6x6 and on each test photo being one flat colour, so any pixel
     * stands for the whole picture.
     */
    private static int color(PuzzlePiece piece) {
        return ((BitmapDrawable) piece.drawable).getBitmap().getPixel(5, 5);
    }

    @Test
    public void aTapSelectsAPieceAndALongPressSwapsTwo() throws Exception {
        PuzzleActivity activity = PuzzleActivityTest.open(PuzzleActivityTest.makePhotos(PuzzleActivityTest.COLORS));
        PuzzleView view = activity.puzzleView;

        // a tap selects the second piece: its cell gets the selection frame
        PieceEditTest.tapGridPiece(activity, 1).dismiss();
        // assertSame requires the very piece object from the list, not an equal one.
        assertSame(view.pieces.get(1), view.selectedPiece);
        RectF cell = view.pieces.get(1).area.getAreaRect();
        // Samples the middle of the cell's top edge, where the selection frame covers the cell
        // outline rather than the picture.
        int frame = PuzzleActivity.captureView(view).getPixel((int) cell.centerX(), (int) cell.top);
        assertEquals(activity.getResources().getColor(R.color.collage_selected_border_color), frame);

        // half a second's press on the first piece, then a drag onto the third: the two pictures change places
        RectF first = view.pieces.get(0).area.getAreaRect();
        RectF third = view.pieces.get(2).area.getAreaRect();
        // The colours are recorded before the gesture, so the swap can be checked against the
        // original order. The middle colour proves the untouched piece stayed put.
        int[] colors = {color(view.pieces.get(0)), color(view.pieces.get(1)), color(view.pieces.get(2))};
        PuzzleViewTest.touch(view, MotionEvent.ACTION_DOWN, first.centerX(), first.centerY());
        // Advances the looper clock by 600 ms while the finger is still down, so that delayed
        // press handling posted on the main looper runs before any move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // A midway move gives the drag an intermediate step instead of a single jump onto the
        // target cell.
        PuzzleViewTest.touch(view, MotionEvent.ACTION_MOVE, (first.centerX() + third.centerX()) / 2, first.centerY());
        PuzzleViewTest.touch(view, MotionEvent.ACTION_MOVE, third.centerX(), third.centerY());
        PuzzleViewTest.touch(view, MotionEvent.ACTION_UP, third.centerX(), third.centerY());
        // Runs whatever the release posted, so the swap is finished before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(colors[2], color(view.pieces.get(0)));
        assertEquals(colors[0], color(view.pieces.get(2)));
        assertEquals(colors[1], color(view.pieces.get(1)));
        Bitmap shot = PuzzleActivity.captureView(view);
        // Screen pixels at both cell centres show the swap was redrawn and not only applied to the
        // list. isColor is used because drawn pixels need not match the bitmap exactly.
        assertTrue(PuzzleActivityTest.isColor(shot.getPixel((int) first.centerX(), (int) first.centerY()), colors[2]));
        assertTrue(PuzzleActivityTest.isColor(shot.getPixel((int) third.centerX(), (int) third.centerY()), colors[0]));
    }

    @Test
    public void rotateMirrorAndFlipTurnAGridPiece() throws Exception {
        // The other photos are white, so the quadrant photo is the only piece whose sample pixel
        // is not white.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(PieceEditTest.quadrants("q.jpg")));
        paths.addAll(PuzzleActivityTest.makePhotos(Color.WHITE));
        PuzzleActivity activity = PuzzleActivityTest.open(paths);
        PuzzleView view = activity.puzzleView;
        // Glide hands the pictures back in any order: the quadrant photo is the one not white
        int q = PuzzleActivityTest.isColor(color(view.pieces.get(0)), Color.WHITE) ? 1 : 0;
        RectF cell = view.pieces.get(q).area.getAreaRect();
        // Baseline: before any edit, the cell shows the quadrants in their original order.
        PieceEditTest.assertSeen(PieceEditTest.QUADRANTS, PieceEditTest.seen(view, cell, 0));

        // a quarter turn clockwise: the left half comes to the top
        PieceEditTest.tapGridPiece(activity, q).findViewById(R.id.btn_rotate).performClick();
        // The piece's rotation field holds degrees, so one press gives 90; the 0.01 is only float
        // tolerance.
        assertEquals(90f, view.pieces.get(q).rotation, 0.01f);
        PieceEditTest.assertSeen(new int[]{Color.GREEN, Color.RED, Color.YELLOW, Color.BLUE}, PieceEditTest.seen(view, cell, 0));

        // mirror, then flip, as seen on the turned piece
        PieceEditTest.tapGridPiece(activity, q).findViewById(R.id.btn_mirror).performClick();
        PieceEditTest.assertSeen(new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW}, PieceEditTest.seen(view, cell, 0));
        // Flip swaps the first pair with the second pair: RED, GREEN, BLUE, YELLOW becomes BLUE,
        // YELLOW, RED, GREEN.
        PieceEditTest.tapGridPiece(activity, q).findViewById(R.id.btn_reversal).performClick();
        PieceEditTest.assertSeen(new int[]{Color.BLUE, Color.YELLOW, Color.RED, Color.GREEN}, PieceEditTest.seen(view, cell, 0));
    }

    @Test
    public void borderPageSpacesRoundsAndColoursTheGridAsSavedToo() throws Exception {
        PuzzleActivity activity = PuzzleActivityTest.open(PuzzleActivityTest.makePhotos(PuzzleActivityTest.COLORS));
        PuzzleView view = activity.puzzleView;

        // the background page's black shows wherever the grid leaves space
        activity.findViewById(R.id.btn_background).performClick();
        // Lays the activity out so that the background page's colour views exist and are measured
        // before one is clicked.
        PuzzleActivityTest.layout(activity);
        ((android.view.ViewGroup) activity.findViewById(R.id.background_color_layout)).getChildAt(1).performClick();
        // Committing applies the chosen colour and closes the page, so the border page can open
        // next.
        activity.findViewById(R.id.btn_commit_collage).performClick();
        PuzzleActivityTest.layout(activity);

        activity.findViewById(R.id.btn_border).performClick();
        PuzzleActivityTest.layout(activity);
        ((SeekBar) activity.findViewById(R.id.seekbar_border)).setProgress(10);
        ((SeekBar) activity.findViewById(R.id.seekbar_corner)).setProgress(40);
        // With border progress 10, the gap and outer margin are expected to be 10 px (checked
        // below); corner progress 40 rounds the cell corners.
        activity.findViewById(R.id.btn_commit_collage).performClick();
        PuzzleActivityTest.layout(activity);

        // 10 px between the cells and around them; the cells' corners are cut round
        RectF first = new RectF(view.pieces.get(0).area.getAreaRect());
        RectF second = new RectF(view.pieces.get(1).area.getAreaRect());
        assertEquals(10, first.left, 1);
        assertEquals(10, first.top, 1);
        // With first.right = 110, second.left should be about 120; all three checks allow 1 px.
        assertEquals(10, second.left - first.right, 1);
        int[] colors = {color(view.pieces.get(0)), color(view.pieces.get(1))};
        checkGrid(PuzzleActivity.captureView(view), first, second, 1f, colors);

        // the saved file shows the same, scaled to its size
        float width = activity.workplaceLayout.getWidth();
        File file = PuzzleActivityTest.save(activity);
        Bitmap saved = BitmapFactory.decodeFile(file.getAbsolutePath());
        checkGrid(saved, first, second, saved.getWidth() / width, colors);
    }

    /**
     * Maps on-screen coordinates into the given bitmap by multiplying by scale; with scale 1 it
     * checks the screen capture itself.
     */
    private static void checkGrid(Bitmap shot, RectF first, RectF second, float scale, int[] colors) {
        int y = (int) (first.centerY() * scale);
        // the outer border, the gap between the cells, and a corner are black; the cells' insides show their pictures
        assertTrue(PuzzleActivityTest.isColor(shot.getPixel((int) (first.left / 2 * scale), y), Color.BLACK));
        assertTrue(PuzzleActivityTest.isColor(shot.getPixel((int) ((first.right + second.left) / 2 * scale), y), Color.BLACK));
        // 4 px in from the cell's top-left corner, diagonally, lies in the part cut off by the
        // rounding, so it shows the black background.
        assertTrue(PuzzleActivityTest.isColor(shot.getPixel((int) ((first.left + 4) * scale), (int) ((first.top + 4) * scale)), Color.BLACK));
        // 3 px in from the left edge at mid-height is still inside the picture, because rounding
        // only cuts near the corners.
        assertTrue(PuzzleActivityTest.isColor(shot.getPixel((int) ((first.left + 3) * scale), y), colors[0]));
        assertTrue(PuzzleActivityTest.isColor(shot.getPixel((int) ((second.left + 3) * scale), y), colors[1]));
    }
}
