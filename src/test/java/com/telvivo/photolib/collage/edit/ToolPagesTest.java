package com.telvivo.photolib.collage.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.SeekBar;

import com.selfiecam.photoeditor.MediaProviderStandIn;
import com.selfiecam.photoeditor.R;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.PuzzleActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The collage's tool pages, each opened from the main menu and kept with the confirm button. */
@RunWith(RobolectricTestRunner.class)
public class ToolPagesTest {

    @Before
    public void setUp() {
        MediaProviderStandIn.install();
    }

    static void click(PuzzleActivity activity, int id) {
        activity.findViewById(id).performClick();
        PuzzleActivityTest.layout(activity);
    }

    static void clickItem(PuzzleActivity activity, RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        (holder.itemView instanceof android.view.ViewGroup ? ((android.view.ViewGroup) holder.itemView).getChildAt(0) : holder.itemView).performClick();
        PuzzleActivityTest.layout(activity);
    }

    @Test
    public void stickerRatioBackgroundBorderTextAndTagStayOnTheSavedCollage() throws Exception {
        PuzzleActivity activity = PuzzleActivityTest.open(PuzzleActivityTest.makePhotos(Color.GREEN, Color.BLUE));

        // stickers: the first watermark lands on the collage
        click(activity, R.id.btn_stickers);
        assertEquals(2, activity.selectedIndex);
        clickItem(activity, activity.stickersList, 0);
        assertEquals(1, activity.stickerPanel.stickers.size());
        click(activity, R.id.btn_commit_collage);
        assertEquals(0, activity.selectedIndex);

        // ratio 1:1: the workplace becomes square
        click(activity, R.id.btn_ratio);
        clickItem(activity, (RecyclerView) activity.findViewById(R.id.ratio_list), 1);
        click(activity, R.id.btn_commit_collage);
        assertEquals(activity.workplaceLayout.getWidth(), activity.workplaceLayout.getHeight());

        // background colour: black behind the collage views
        click(activity, R.id.btn_background);
        assertEquals(4, activity.selectedIndex);
        android.view.ViewGroup colors = (android.view.ViewGroup) activity.findViewById(R.id.background_color_layout);
        colors.getChildAt(1).performClick();
        PuzzleActivityTest.layout(activity);
        click(activity, R.id.btn_commit_collage);
        assertEquals(Color.BLACK, ((ColorDrawable) activity.puzzleView.getBackground()).getColor());

        // border at maximum: the gap between the cells widens, so the black background shows between them
        float cellWidth = activity.puzzleView.pieces.get(0).area.getAreaRect().width();
        click(activity, R.id.btn_border);
        SeekBar border = (SeekBar) activity.findViewById(R.id.seekbar_border);
        border.setProgress(border.getMax());
        PuzzleActivityTest.layout(activity);
        click(activity, R.id.btn_commit_collage);
        assertTrue(activity.puzzleView.pieces.get(0).area.getAreaRect().width() < cellWidth - 4);

        // text "Hi" confirmed stays on the collage
        click(activity, R.id.btn_text);
        assertEquals(1, activity.selectedIndex);
        ((EditText) activity.findViewById(R.id.text_input)).setText("Hi");
        click(activity, R.id.btn_add_text);
        click(activity, R.id.btn_commit_collage);
        assertEquals(1, activity.textStickerView.getChildCount());

        // a tag confirmed stays
        click(activity, R.id.btn_tag);
        assertEquals(7, activity.selectedIndex);
        ((EditText) activity.findViewById(R.id.tag_input)).setText("Tag");
        click(activity, R.id.btn_add_tag);
        click(activity, R.id.btn_commit_collage);
        assertEquals(1, activity.tagStickerView.getChildCount());

        // the saved file: square, with both photos, the red watermark and the black gap
        File file = PuzzleActivityTest.save(activity);
        Bitmap saved = BitmapFactory.decodeFile(file.getAbsolutePath());
        assertEquals(saved.getWidth(), saved.getHeight());
        assertTrue(PuzzleActivityTest.hasColor(saved, Color.GREEN));
        assertTrue(PuzzleActivityTest.hasColor(saved, Color.BLUE));
        assertTrue(PuzzleActivityTest.hasColor(saved, 0xFFE53935));
        assertTrue(PuzzleActivityTest.hasColor(saved, Color.BLACK));
    }
}
