/*
 * Exercises each tool page of the collage editor. A menu button opens a page and sets
 * selectedIndex, and the test changes something there. Then btn_commit_collage keeps the change or
 * btn_exit_collage drops it, and either one returns selectedIndex to 0. Photos, opening, layout
 * and saving all go through PuzzleActivityTest's static helpers. click and clickItem re-run the
 * fixed 480x800 layout after every click, while tap only advances the main looper clock, so the
 * doodle strokes survive. Results are checked on view state, on captureView of workplaceLayout and
 * on the decoded saved file.
 */
package com.telvivo.photolib.collage.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;

import com.selfiecam.photoeditor.MediaProviderStandIn;
import com.selfiecam.photoeditor.R;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.PuzzleActivityTest;
import com.telvivo.photolib.collage.view.TextPiece;
import com.telvivo.photolib.puzzle.PuzzleViewTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The collage's tool pages, each opened from the main menu and kept with the confirm button. */
@RunWith(RobolectricTestRunner.class)
public class ToolPagesTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test starts with MediaProviderStandIn installed.
        MediaProviderStandIn.install();
    }

    /**
     * Every click is followed by the forced layout, so panels shown by the click have sizes before
     * the next view lookup.
     */
    static void click(PuzzleActivity activity, int id) {
        activity.findViewById(id).performClick();
        PuzzleActivityTest.layout(activity);
    }

    static void clickItem(PuzzleActivity activity, RecyclerView list, int position) {
        // findViewHolderForAdapterPosition finds only bound holders, which the previous click's
        // layout provides. When the item view is a ViewGroup, the click goes to its first child;
        // otherwise it goes to the item itself.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        (holder.itemView instanceof android.view.ViewGroup ? ((android.view.ViewGroup) holder.itemView).getChildAt(0) : holder.itemView).performClick();
        PuzzleActivityTest.layout(activity);
    }

    @Test
    public void stickerRatioBackgroundBorderTextAndTagStayOnTheSavedCollage() throws Exception {
        PuzzleActivity activity = PuzzleActivityTest.open(PuzzleActivityTest.makePhotos(Color.GREEN, Color.BLUE));

        // stickers: the first watermark lands on the collage
        click(activity, R.id.btn_stickers);
        // The stickers page is index 2, and its first list entry adds exactly one sticker to
        // stickerPanel.
        assertEquals(2, activity.selectedIndex);
        clickItem(activity, activity.stickersList, 0);
        assertEquals(1, activity.stickerPanel.stickers.size());
        click(activity, R.id.btn_commit_collage);
        // Confirm returns to the main menu at index 0; every later page check in this test relies
        // on that.
        assertEquals(0, activity.selectedIndex);

        // background colour: pink behind the collage views
        click(activity, R.id.btn_background);
        assertEquals(4, activity.selectedIndex);
        // Within background_color_layout, child 2 gives PINK and child 1 gives black, as the
        // assertions in this class expect.
        android.view.ViewGroup colors = (android.view.ViewGroup) activity.findViewById(R.id.background_color_layout);
        colors.getChildAt(2).performClick();
        PuzzleActivityTest.layout(activity);
        click(activity, R.id.btn_commit_collage);
        // The background is read as a ColorDrawable, so a plain colour is expected to be set as a
        // colour drawable on puzzleView.
        assertEquals(PINK, ((ColorDrawable) activity.puzzleView.getBackground()).getColor());

        // ratio 1:1: the workplace becomes square, the pink stays
        click(activity, R.id.btn_ratio);
        clickItem(activity, (RecyclerView) activity.findViewById(R.id.ratio_list), 1);
        click(activity, R.id.btn_commit_collage);
        // Comparing workplaceLayout's own sides makes the check hold for any screen size; the
        // following pink check shows that a ratio change keeps the confirmed background.
        assertEquals(activity.workplaceLayout.getWidth(), activity.workplaceLayout.getHeight());
        assertEquals(PINK, ((ColorDrawable) activity.puzzleView.getBackground()).getColor());

        // border at maximum: the gap between the cells widens, so the pink background shows between them
        float cellWidth = activity.puzzleView.pieces.get(0).area.getAreaRect().width();
        click(activity, R.id.btn_border);
        SeekBar border = (SeekBar) activity.findViewById(R.id.seekbar_border);
        border.setProgress(border.getMax());
        PuzzleActivityTest.layout(activity);
        click(activity, R.id.btn_commit_collage);
        assertTrue(activity.puzzleView.pieces.get(0).area.getAreaRect().width() < cellWidth - 4);

        // text "Hi" confirmed stays on the collage
        click(activity, R.id.btn_text);
        // The text page is index 1, and the confirmed text becomes the single child of
        // textStickerView.
        assertEquals(1, activity.selectedIndex);
        ((EditText) activity.findViewById(R.id.text_input)).setText("Hi");
        click(activity, R.id.btn_add_text);
        click(activity, R.id.btn_commit_collage);
        assertEquals(1, activity.textStickerView.getChildCount());

        // a tag confirmed stays
        click(activity, R.id.btn_tag);
        // The tag page is index 7, and the confirmed tag becomes the single child of
        // tagStickerView.
        assertEquals(7, activity.selectedIndex);
        ((EditText) activity.findViewById(R.id.tag_input)).setText("Tag");
        click(activity, R.id.btn_add_tag);
        click(activity, R.id.btn_commit_collage);
        assertEquals(1, activity.tagStickerView.getChildCount());

        // the saved file: square, with both photos, the red watermark, the pink gap, the white
        // letters of "Hi" in the middle and the tag's box
        File file = PuzzleActivityTest.save(activity);
        Bitmap saved = BitmapFactory.decodeFile(file.getAbsolutePath());
        // The saved file is square because of the 1:1 ratio confirmed earlier.
        assertEquals(saved.getWidth(), saved.getHeight());
        assertTrue(PuzzleActivityTest.hasColor(saved, Color.GREEN));
        assertTrue(PuzzleActivityTest.hasColor(saved, Color.BLUE));
        assertTrue(PuzzleActivityTest.hasColor(saved, 0xFFE53935));
        assertTrue(PuzzleActivityTest.hasColor(saved, PINK));
        // middle is half the width, and the sampled square is a fifth of middle wide and centred
        // on it. For example, a 480-pixel side gives middle 240 and a 48-pixel square from 216 to
        // 264. Using middle for y as well depends on the square shape asserted above.
        int middle = saved.getWidth() / 2;
        assertTrue(PuzzleActivityTest.hasColor(Bitmap.createBitmap(saved, middle - middle / 10, middle - middle / 10,
                middle / 5, middle / 5), Color.WHITE));
        assertTrue(PuzzleActivityTest.hasColor(saved, 0xFF3266CC));
    }

    /**
     * Colour expected from child 2 of the background page.
     */
    static final int PINK = 0xFFF8BBD0;

    @Test
    public void aTextIsDraggedSidewaysAndItsHandleEnlargesAndTurnsIt() throws Exception {
        PuzzleActivity activity = PuzzleActivityTest.open(PuzzleActivityTest.makePhotos(Color.GREEN, Color.BLUE));
        click(activity, R.id.btn_text);
        ((EditText) activity.findViewById(R.id.text_input)).setText("Hi");
        click(activity, R.id.btn_add_text);
        // The newly added text is the first child of textStickerView.
        TextPiece text = (TextPiece) activity.textStickerView.getChildAt(0);

        // a drag straight to the right moves the text by as much
        float x = text.getX();
        // Touches go straight to the text view; moving x from 100 to 140 with y fixed should shift
        // getX by 40, within one pixel.
        PuzzleViewTest.touch(text, MotionEvent.ACTION_DOWN, 100, 100);
        PuzzleViewTest.touch(text, MotionEvent.ACTION_MOVE, 120, 100);
        PuzzleViewTest.touch(text, MotionEvent.ACTION_MOVE, 140, 100);
        PuzzleViewTest.touch(text, MotionEvent.ACTION_UP, 140, 100);
        assertEquals(x + 40, text.getX(), 1);

        // the corner handle, taken a quarter turn clockwise about the text's centre and half as far again from it
        // (touches in screen coordinates)
        android.view.View handle = text.findViewWithTag("iv_rotate");
        // The centre (cx, cy) adds the text's offset inside textStickerView to that view's screen
        // position, so it uses the same screen coordinates as the handle.
        int[] at = new int[2];
        activity.textStickerView.getLocationOnScreen(at);
        float cx = at[0] + text.getX() + text.getWidth() / 2f;
        float cy = at[1] + text.getY() + text.getHeight() / 2f;
        handle.getLocationOnScreen(at);
        // (dx, dy) runs from the text's centre to the middle of the handle.
        float dx = at[0] + handle.getWidth() / 2f - cx;
        float dy = at[1] + handle.getHeight() / 2f - cy;
        PuzzleViewTest.touch(handle, MotionEvent.ACTION_DOWN, cx + dx, cy + dy);
        // With y pointing down, (-dy, dx) is (dx, dy) turned a quarter turn clockwise, and scaling
        // by 1.5 makes it half as long again. For example, (40, 30), 50 away, moves to (-45, 60),
        // 75 away, and its angle goes from about 37 to about 127 degrees, giving scale 1.5 and
        // rotation 90.
        PuzzleViewTest.touch(handle, MotionEvent.ACTION_MOVE, cx - dy * 1.5f, cy + dx * 1.5f);
        PuzzleViewTest.touch(handle, MotionEvent.ACTION_UP, cx - dy * 1.5f, cy + dx * 1.5f);
        assertEquals(1.5f, text.getScaleX(), 0.01f);
        assertEquals(90f, text.getRotation(), 1f);
    }

    /** A stroke across the collage, drawn on the doodle page. */
    static void drawStroke(PuzzleActivity activity) {
        android.view.View view = activity.doodleView;
        // A horizontal line through the middle, 20 pixels in from each side, with moves every 20
        // pixels. For example, a 480-wide view gets moves at 40 through 440 and lifts at 460.
        float y = view.getHeight() / 2f;
        PuzzleViewTest.touch(view, MotionEvent.ACTION_DOWN, 20, y);
        for (int x = 40; x < view.getWidth() - 20; x += 20) {
            PuzzleViewTest.touch(view, MotionEvent.ACTION_MOVE, x, y);
        }
        PuzzleViewTest.touch(view, MotionEvent.ACTION_UP, view.getWidth() - 20, y);
        // Running the looper lets anything posted by the strokes happen before the caller captures
        // the collage.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A click followed by the activity's own layout passes only (the test's 480x800 layout would resize the doodle
     * view, which drops its strokes); the doodle page shows its view 80 ms later.
     */
    static void tap(PuzzleActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Advances the main looper clock by 100 ms, past the page's delay, and runs every task
        // that became due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    static Bitmap capture(PuzzleActivity activity) {
        // captureView on workplaceLayout renders the collage as it stands without saving a file.
        return PuzzleActivity.captureView(activity.workplaceLayout);
    }

    /**
     * The qualifiers give the activity a 480x800 dp screen of its own, because tap never runs the
     * forced 480x800 layout.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void aDoodleIsKeptWithConfirmAndDroppedWithCancel() throws Exception {
        PuzzleActivity activity = PuzzleActivityTest.open(PuzzleActivityTest.makePhotos(Color.GREEN, Color.BLUE));
        tap(activity, R.id.btn_paint);
        // The paint page is index 3; the first stroke uses the view's own colour and is expected
        // to show white in the capture.
        assertEquals(3, activity.selectedIndex);
        drawStroke(activity);
        assertTrue(PuzzleActivityTest.hasColor(capture(activity), Color.WHITE));
        tap(activity, R.id.btn_commit_collage);
        assertEquals(0, activity.selectedIndex);
        // Saving while the confirmed first stroke is on the collage means the file must carry it.
        Bitmap saved = BitmapFactory.decodeFile(PuzzleActivityTest.save(activity).getAbsolutePath());
        assertTrue(PuzzleActivityTest.hasColor(saved, Color.WHITE));

        // a second stroke, in red, dropped with cancel
        tap(activity, R.id.btn_paint);
        // Red is set directly on the view before the second stroke, so it can be told apart from
        // the confirmed white stroke after cancel.
        activity.doodleView.setColor(Color.RED);
        drawStroke(activity);
        assertTrue(PuzzleActivityTest.hasColor(capture(activity), Color.RED));
        tap(activity, R.id.btn_exit_collage);
        assertEquals(0, activity.selectedIndex);
        assertFalse(PuzzleActivityTest.hasColor(capture(activity), Color.RED));
        // the next page can be cancelled too
        tap(activity, R.id.btn_text);
        // After the cancelled doodle, the text page still opens, and topLeftIcon is visible on it.
        assertEquals(android.view.View.VISIBLE, activity.topLeftIcon.getVisibility());
    }

    @Test
    public void aPhotoFillsTheBackgroundAndCancelRestoresTheColour() throws Exception {
        PuzzleActivity activity = PuzzleActivityTest.open(PuzzleActivityTest.makePhotos(Color.GREEN, Color.BLUE));
        // a border, so that the background shows between the pieces
        click(activity, R.id.btn_border);
        SeekBar border = (SeekBar) activity.findViewById(R.id.seekbar_border);
        border.setProgress(border.getMax());
        click(activity, R.id.btn_commit_collage);
        click(activity, R.id.btn_background);
        android.view.ViewGroup colors = (android.view.ViewGroup) activity.findViewById(R.id.background_color_layout);
        // Child 1 is black; once confirmed, it must appear in the capture through the border gaps.
        colors.getChildAt(1).performClick();
        click(activity, R.id.btn_commit_collage);
        assertEquals(Color.BLACK, ((ColorDrawable) activity.puzzleView.getBackground()).getColor());
        assertTrue(PuzzleActivityTest.hasColor(capture(activity), Color.BLACK));

        // the fill pictures follow the colours: the first is the green photo
        click(activity, R.id.btn_background);
        // The child just after the colour swatches, at index BACKGROUND_COLORS.length, is the
        // first fill picture. The background becomes a BitmapDrawable whose centre pixel is green,
        // the first photo's colour.
        colors.getChildAt(FilterFragment.BACKGROUND_COLORS.length).performClick();
        PuzzleActivityTest.layout(activity);
        Bitmap fill = ((BitmapDrawable) activity.puzzleView.getBackground()).getBitmap();
        assertTrue(PuzzleActivityTest.isColor(fill.getPixel(fill.getWidth() / 2, fill.getHeight() / 2), Color.GREEN));
        // No black left in the capture shows that the picture replaced the colour everywhere, gaps
        // included.
        assertFalse(PuzzleActivityTest.hasColor(capture(activity), Color.BLACK));

        // cancel: the black colour is back
        click(activity, R.id.btn_exit_collage);
        assertEquals(0, activity.selectedIndex);
        // Cancel brings back the confirmed black ColorDrawable rather than keeping the picture.
        assertEquals(Color.BLACK, ((ColorDrawable) activity.puzzleView.getBackground()).getColor());
    }

    @Test
    public void cancelDropsEachPagesChange() throws Exception {
        PuzzleActivity activity = PuzzleActivityTest.open(PuzzleActivityTest.makePhotos(Color.GREEN, Color.BLUE));
        // Both sizes are taken before any change, so the cancelled ratio can be compared against
        // them.
        int width = activity.workplaceLayout.getWidth();
        int height = activity.workplaceLayout.getHeight();

        click(activity, R.id.btn_text);
        ((EditText) activity.findViewById(R.id.text_input)).setText("Hi");
        click(activity, R.id.btn_add_text);
        click(activity, R.id.btn_exit_collage);
        assertEquals(0, activity.textStickerView.getChildCount());

        click(activity, R.id.btn_stickers);
        clickItem(activity, activity.stickersList, 0);
        click(activity, R.id.btn_exit_collage);
        assertEquals(0, activity.stickerPanel.stickers.size());

        click(activity, R.id.btn_ratio);
        clickItem(activity, (RecyclerView) activity.findViewById(R.id.ratio_list), 1);
        click(activity, R.id.btn_exit_collage);
        assertEquals(width, activity.workplaceLayout.getWidth());
        assertEquals(height, activity.workplaceLayout.getHeight());

        float cellWidth = activity.puzzleView.pieces.get(0).area.getAreaRect().width();
        click(activity, R.id.btn_border);
        SeekBar border = (SeekBar) activity.findViewById(R.id.seekbar_border);
        border.setProgress(border.getMax());
        click(activity, R.id.btn_exit_collage);
        // The cancelled border must leave the first cell within half a pixel of its earlier width.
        assertEquals(cellWidth, activity.puzzleView.pieces.get(0).area.getAreaRect().width(), 0.5f);

        click(activity, R.id.btn_tag);
        ((EditText) activity.findViewById(R.id.tag_input)).setText("Tag");
        click(activity, R.id.btn_add_tag);
        click(activity, R.id.btn_exit_collage);
        assertEquals(0, activity.tagStickerView.getChildCount());

        // A reference to the drawable itself, because assertSame below needs the very same object
        // back, not just an equal colour.
        android.graphics.drawable.Drawable background = activity.puzzleView.getBackground();
        click(activity, R.id.btn_background);
        ((android.view.ViewGroup) activity.findViewById(R.id.background_color_layout)).getChildAt(1).performClick();
        click(activity, R.id.btn_exit_collage);
        assertSame(background, activity.puzzleView.getBackground());
        // After the whole series of cancels, the menu is back at index 0.
        assertEquals(0, activity.selectedIndex);
    }

    @Test
    public void theBorderWidensTheGapsOfTheFreeAndFreePathViews() throws Exception {
        PuzzleActivity activity = PuzzleActivityTest.open(PuzzleActivityTest.makePhotos(Color.GREEN, Color.BLUE));

        click(activity, R.id.btn_free_puzzle);
        com.telvivo.photolib.FreePuzzle.PuzzlePiece piece = activity.freePuzzleView.pieces.get(0);
        // frame is the gap between a piece's border rectangle and its bitmap rectangle; the
        // maximum border must widen it by more than 8 pixels.
        float frame = piece.borderRect.width() - piece.bitmapRect.width();
        click(activity, R.id.btn_border);
        SeekBar border = (SeekBar) activity.findViewById(R.id.seekbar_border);
        border.setProgress(border.getMax());
        click(activity, R.id.btn_commit_collage);
        assertTrue(piece.borderRect.width() - piece.bitmapRect.width() > frame + 8);

        click(activity, R.id.btn_border);
        // The border goes back to 0 before switching views, so the free-path cell width below is
        // measured without a border.
        border.setProgress(0);
        click(activity, R.id.btn_commit_collage);
        RecyclerView paths = (RecyclerView) activity.findViewById(R.id.free_path_list);
        // The first entry of free_path_list switches the editor to editMode 2, the free-path view.
        paths.findViewHolderForAdapterPosition(0).itemView.performClick();
        PuzzleActivityTest.layout(activity);
        assertEquals(2, activity.editMode);
        float cellWidth = activity.freePathView.pieces.get(0).targetBounds.width();
        click(activity, R.id.btn_border);
        border.setProgress(border.getMax());
        click(activity, R.id.btn_commit_collage);
        // The maximum border must shrink the first free-path piece's targetBounds by more than 4
        // pixels.
        assertTrue(activity.freePathView.pieces.get(0).targetBounds.width() < cellWidth - 4);
    }
}
