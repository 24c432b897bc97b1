/*
 * Opens PuzzleActivity on a red and a green photo through the PuzzleActivityTest helpers, picks
 * the first free-path template and drives FreePathView with single-pointer touches from
 * PuzzleViewTest. The edge the two pieces share is dragged, then a held press and drag swaps their
 * bitmaps, and the saved JPEG is checked for the swapped colours. The pixel tolerances of 2 to 3
 * absorb rounding in how the view lays out the pieces.
 */
package com.telvivo.photolib.FreePath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.selfiecam.photoeditor.MediaProviderStandIn;
import com.selfiecam.photoeditor.R;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.PuzzleActivityTest;
import com.telvivo.photolib.puzzle.PuzzleViewTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/** The free-path collage: polygon templates from the asset, a shared edge that moves, a long press that swaps. */
@RunWith(RobolectricTestRunner.class)
public class FreePathViewTest {

    @Before
    public void setUp() {
        // The media provider setup from MediaProviderStandIn is installed before any activity is
        // opened.
        MediaProviderStandIn.install();
    }

    @Test
    public void laysTwoPolygonsMovesTheirEdgeAndSwapsThem() throws Exception {
        PuzzleActivity activity = PuzzleActivityTest.open(PuzzleActivityTest.makePhotos(Color.RED, Color.GREEN));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.free_path_list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing a free-path template switches the activity to edit mode 2.
        assertEquals(2, activity.editMode);
        FreePathView view = activity.freePathView;
        assertEquals(2, view.pieces.size());
        FreePathPiece left = view.pieces.get(0);
        FreePathPiece right = view.pieces.get(1);
        // Half the view's width is where the shared edge starts. The left piece's target width
        // must equal it to within 2 px.
        float half = view.getWidth() / 2f;
        assertEquals(half, left.targetBounds.width(), 2);

        // the shared edge dragged 40 px right: the left piece widens, the right one narrows
        float y = view.getHeight() / 2f;
        // The press lands on the shared edge, and two 20 px moves carry it to half + 40 before
        // release.
        PuzzleViewTest.touch(view, MotionEvent.ACTION_DOWN, half, y);
        PuzzleViewTest.touch(view, MotionEvent.ACTION_MOVE, half + 20, y);
        PuzzleViewTest.touch(view, MotionEvent.ACTION_MOVE, half + 40, y);
        PuzzleViewTest.touch(view, MotionEvent.ACTION_UP, half + 40, y);
        // For a view 480 px wide, half is 240, so the left piece must now be about 280 px wide and
        // the right piece about 200 px.
        assertEquals(half + 40, left.targetBounds.width(), 3);
        assertEquals(half - 40, right.targetBounds.width(), 3);

        // a half-second press on the left piece, then a drag onto the right one: the pictures swap
        Bitmap leftBitmap = left.bitmap;
        Bitmap rightBitmap = right.bitmap;
        PuzzleViewTest.touch(view, MotionEvent.ACTION_DOWN, half / 2, y);
        // Advances the main looper's clock by 600 ms, so delayed callbacks posted at the press
        // within that time run before the finger moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        PuzzleViewTest.touch(view, MotionEvent.ACTION_MOVE, half, y);
        // The release at 1.6 × half falls inside the right piece, which now starts at half + 40;
        // for a 480 px view that is 384 against 280.
        PuzzleViewTest.touch(view, MotionEvent.ACTION_MOVE, half * 1.6f, y);
        PuzzleViewTest.touch(view, MotionEvent.ACTION_UP, half * 1.6f, y);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame checks that the two pieces exchanged the very same bitmap objects, not copies
        // of them.
        assertSame(rightBitmap, left.bitmap);
        assertSame(leftBitmap, right.bitmap);

        // the saved file shows the polygons with the pictures swapped
        File file = PuzzleActivityTest.save(activity);
        Bitmap saved = BitmapFactory.decodeFile(file.getAbsolutePath());
        // A quarter of the width lies in the left piece and seven eighths in the right, so each
        // point samples one polygon.
        assertTrue(PuzzleActivityTest.isColor(saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2), rightBitmap.getPixel(0, 0)));
        assertTrue(PuzzleActivityTest.isColor(saved.getPixel(saved.getWidth() * 7 / 8, saved.getHeight() / 2), leftBitmap.getPixel(0, 0)));
    }
}
