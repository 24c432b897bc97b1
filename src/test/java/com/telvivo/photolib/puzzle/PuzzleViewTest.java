package com.telvivo.photolib.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.selfiecam.photoeditor.MediaProviderStandIn;
import com.selfiecam.photoeditor.R;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.PuzzleActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The grid collage: the photos fill the cells of a template; templates and dividing lines change the cells. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleViewTest {

    @Before
    public void setUp() {
        MediaProviderStandIn.install();
    }

    /**
     * Down time and event time are both "now". This is enough for single taps and drags; a long
     * press needs the looper clock advanced between events. Shared with GridEditTest.
     */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Meta state 0: no modifier keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the pool, because obtain() took it from there.
        event.recycle();
    }

    @Test
    public void fillsTheCellsRelaysThemAndMovesALine() throws Exception {
        PuzzleActivity activity = PuzzleActivityTest.open(PuzzleActivityTest.makePhotos(PuzzleActivityTest.COLORS));
        PuzzleView view = activity.puzzleView;
        // Three photos give three pieces.
        assertEquals(3, view.pieces.size());
        // three columns, one picture in each
        assertEquals(view.getWidth() / 3f, view.pieces.get(0).area.getAreaRect().width(), 2);

        // the second template lays the same pictures again, in three rows
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.puzzle_list);
        // Adapter position 1 is the second template.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Runs the posted re-layout before the areas are read.
        shadowOf(Looper.getMainLooper()).idle();
        RectF row = view.pieces.get(0).area.getAreaRect();
        assertEquals(view.getWidth(), row.width(), 2);
        assertEquals(view.getHeight() / 3f, row.height(), 2);

        // dragging the line between the first two rows down: the first row grows, the second shrinks by as much
        float lineY = row.bottom;
        float secondHeight = view.pieces.get(1).area.getAreaRect().height();
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, lineY);
        // Two steps of 10 px. The check only asks for more than 5 px of growth, which leaves room
        // for any touch slop.
        touch(view, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, lineY + 10);
        touch(view, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, lineY + 20);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, lineY + 20);
        // Growth is measured against the even third the template gave.
        float grown = view.pieces.get(0).area.getAreaRect().height() - view.getHeight() / 3f;
        assertTrue(grown > 5);
        // The two rows' heights still sum to the same total: whatever one gains, the other loses.
        assertEquals(secondHeight - grown, view.pieces.get(1).area.getAreaRect().height(), 1);

        // the saved file shows the grid as on screen: the first picture on top, the last at the bottom
        int firstColor = ((BitmapDrawable) view.pieces.get(0).drawable).getBitmap().getPixel(0, 0);
        int lastColor = ((BitmapDrawable) view.pieces.get(2).drawable).getBitmap().getPixel(0, 0);
        File file = PuzzleActivityTest.save(activity);
        Bitmap saved = BitmapFactory.decodeFile(file.getAbsolutePath());
        // At 1/10 and 9/10 of the height, the samples stay inside the first and last rows even
        // after the line has moved 20 px.
        assertTrue(PuzzleActivityTest.isColor(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 10), firstColor));
        assertTrue(PuzzleActivityTest.isColor(saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 9 / 10), lastColor));
    }
}
