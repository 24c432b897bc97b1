/*
 * Drives the collage editor's sticker page under Robolectric, with a content server rule around
 * each test. One test downloads the second sticker type's pack and waits for its four stickers. It
 * then places, drags and deletes one sticker, and finds a kept sticker's colour on the saved
 * collage. The other test turns a placed sticker's rotate handle a quarter turn and drags it
 * outward, checking after each move that the handle's touch area follows where the handle is
 * drawn.
 */
package com.telvivo.photolib.collage.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.selfiecam.photoeditor.MediaProviderStandIn;
import com.selfiecam.photoeditor.R;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.PuzzleActivityTest;
import com.telvivo.photolib.collage.adapter.StickerAdapter;
import com.telvivo.photolib.collage.view.StickerItem;
import com.telvivo.photolib.puzzle.PuzzleViewTest;

import contentserver.ContentServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A sticker pack of the collage's sticker page comes from the content server; its stickers are placed, moved, deleted. */
@RunWith(RobolectricTestRunner.class)
public class CollageStickerPackTest {
    /**
     * As a JUnit rule it is set up and torn down around each test, not once per class.
     */
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    @Before
    public void setUp() {
        // Runs before each test, ahead of opening the collage with its green and blue photos.
        MediaProviderStandIn.install();
    }

    @Test
    public void theEmojiPackIsDownloadedAndItsStickerPlacedMovedAndDeleted() throws Exception {
        final PuzzleActivity activity = PuzzleActivityTest.open(PuzzleActivityTest.makePhotos(Color.GREEN, Color.BLUE));
        ToolPagesTest.click(activity, R.id.btn_stickers);
        RecyclerView types = (RecyclerView) activity.findViewById(R.id.stickers_type_list);
        // Tapping the second type starts the download that fills stickersList.
        types.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon).performClick();
        // The download finishes through the main looper, so the test idles it until the list holds
        // the pack's four stickers and fails if that never happens.
        assertTrue(ContentServerRule.idleMainLooperUntil(() -> activity.stickersList.getAdapter().getItemCount() == 4));
        // Lays the activity out again after the list has filled, before its items are tapped.
        PuzzleActivityTest.layout(activity);

        // placed: one emoji in the middle of the collage
        ToolPagesTest.clickItem(activity, activity.stickersList, 0);
        assertEquals(1, activity.stickerPanel.stickers.size());
        StickerItem sticker = activity.stickerPanel.currentSticker;
        // Copied, because the asserts compare it with dstRect after the move, which could not pass
        // if both were the same changing rect.
        RectF placed = new RectF(sticker.dstRect);

        // moved: dragged 60 px right and 40 px down
        float x = placed.centerX();
        float y = placed.centerY();
        // The drag starts at the sticker's centre and reaches +60, +40 in two moves; the asserts
        // allow 1 px of rounding.
        PuzzleViewTest.touch(activity.stickerPanel, MotionEvent.ACTION_DOWN, x, y);
        PuzzleViewTest.touch(activity.stickerPanel, MotionEvent.ACTION_MOVE, x + 30, y + 20);
        PuzzleViewTest.touch(activity.stickerPanel, MotionEvent.ACTION_MOVE, x + 60, y + 40);
        PuzzleViewTest.touch(activity.stickerPanel, MotionEvent.ACTION_UP, x + 60, y + 40);
        assertEquals(placed.left + 60, sticker.dstRect.left, 1);
        assertEquals(placed.top + 40, sticker.dstRect.top, 1);

        // deleted with its corner handle
        PuzzleViewTest.touch(activity.stickerPanel, MotionEvent.ACTION_DOWN, sticker.deleteTouchRect.centerX(), sticker.deleteTouchRect.centerY());
        PuzzleViewTest.touch(activity.stickerPanel, MotionEvent.ACTION_UP, sticker.deleteTouchRect.centerX(), sticker.deleteTouchRect.centerY());
        assertEquals(0, activity.stickerPanel.stickers.size());

        // the second emoji, kept with confirm, is on the saved collage
        String path = ((StickerAdapter) activity.stickersList.getAdapter()).paths.get(1);
        Bitmap emoji = BitmapFactory.decodeFile(path);
        ToolPagesTest.clickItem(activity, activity.stickersList, 1);
        ToolPagesTest.click(activity, R.id.btn_commit_collage);
        assertEquals(1, activity.stickerPanel.stickers.size());
        File file = PuzzleActivityTest.save(activity);
        Bitmap saved = BitmapFactory.decodeFile(file.getAbsolutePath());
        assertTrue(PuzzleActivityTest.hasColor(saved, emoji.getPixel(emoji.getWidth() / 2, emoji.getHeight() / 2)));
    }

    @Test
    public void aTurnedStickersHandlesStayOnItWhenDraggedStraightOut() throws Exception {
        PuzzleActivity activity = PuzzleActivityTest.open(PuzzleActivityTest.makePhotos(Color.GREEN, Color.BLUE));
        ToolPagesTest.click(activity, R.id.btn_stickers);
        // No pack is downloaded here; the first sticker of the list already shown is placed.
        ToolPagesTest.clickItem(activity, activity.stickersList, 0);
        StickerItem sticker = activity.stickerPanel.currentSticker;
        float cx = sticker.borderRect.centerX(), cy = sticker.borderRect.centerY();
        float[] finger = {sticker.rotateIconRect.centerX(), sticker.rotateIconRect.centerY()};
        PuzzleViewTest.touch(activity.stickerPanel, MotionEvent.ACTION_DOWN, finger[0], finger[1]);
        // the handle dragged a quarter turn round, then straight out from the centre a twentieth at a time
        Matrix turn = new Matrix();
        // The same matrix is reused: here it turns the finger 90 degrees about the sticker's
        // centre, and in the loop it turns the icon by the sticker's current rotation.
        turn.setRotate(90, cx, cy);
        turn.mapPoints(finger);
        // Thirteen moves, steps 0 through 12.
        for (int step = 0; step <= 12; step++) {
            PuzzleViewTest.touch(activity.stickerPanel, MotionEvent.ACTION_MOVE, finger[0], finger[1]);
            // Turning rotateIconRect's centre by sticker.rotation about the sticker's centre gives
            // where the icon is drawn; rotateTouchRect must be within 1 px of that.
            float[] handle = {sticker.rotateIconRect.centerX(), sticker.rotateIconRect.centerY()};
            turn.setRotate(sticker.rotation, cx, cy);
            turn.mapPoints(handle);
            assertEquals("step " + step, handle[0], sticker.rotateTouchRect.centerX(), 1);
            assertEquals("step " + step, handle[1], sticker.rotateTouchRect.centerY(), 1);
            // The finger then moves a twentieth of the handle's offset further out, so the angle
            // stays and only the distance grows; a handle 100 px right of centre moves it 5 px
            // right.
            finger[0] += (handle[0] - cx) / 20;
            finger[1] += (handle[1] - cy) / 20;
        }
        PuzzleViewTest.touch(activity.stickerPanel, MotionEvent.ACTION_UP, finger[0], finger[1]);
    }
}
