/*
 * Drives the editor's Filters page the way a user would. pick opens a category tab and taps a list
 * item; the tests then read the bitmap behind mainImageView, move the strength bar through its
 * listener and tap topRightIcon to commit. samePixels compares on a 7 px grid, so changes that
 * fall between sampled points go unseen. Each test starts from a new JPEG in a temporary folder
 * and waits with idleUntil, because filter results only show after idling.
 */
package com.brinelin.imageeditlibrary.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.brinelin.imageeditlibrary.R;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The Filters page: a built-in filter changes the shown image, the strength bar blends, its check mark applies it. */
@RunWith(RobolectricTestRunner.class)
public class FilterPageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The cast holds only while the view shows a FastBitmapDrawable; any other drawable throws
     * ClassCastException.
     */
    private static Bitmap shown(EditImageActivity activity) {
        return ((FastBitmapDrawable) activity.mainImageView.getDrawable()).getBitmap();
    }

    /**
     * Bitmaps of different sizes count as different. Otherwise every seventh pixel in each
     * direction is compared: on 400 x 300 that is 58 columns by 43 rows, 2494 samples.
     */
    private static boolean samePixels(Bitmap a, Bitmap b) {
        if (a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight()) {
            return false;
        }
        for (int y = 0; y < a.getHeight(); y += 7) {
            for (int x = 0; x < a.getWidth(); x += 7) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Opens a filter category from the page's tab row and taps the item at position in its list. */
    static void pick(EditImageActivity activity, int categoryId, int position) throws Exception {
        activity.findViewById(categoryId).performClick();
        EditorTestSupport.idle();
        RecyclerView list = activity.findViewById(R.id.filters_list);
        // Laying the list out by hand at 1000 x 200 makes it bind its rows, so
        // findViewHolderForAdapterPosition can find the item. A position outside that area would
        // give null and a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        item.findViewById(R.id.icon).performClick();
        EditorTestSupport.idle();
    }

    @Test
    public void vintageFilterStrengthAndApply() throws Exception {
        File source = EditorTestSupport.makeJpeg(folder.getRoot());
        final EditImageActivity activity = EditorTestSupport.open(source, new File(folder.getRoot(), "out.jpg"));
        Bitmap original = activity.sourceBitmap;
        activity.findViewById(R.id.btn_fliter).performClick();
        EditorTestSupport.idle();
        // the page opens with no spinner over it; the check mark comes with a filter
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(View.GONE, activity.topRightIcon.getVisibility());

        pick(activity, R.id.filters_vintage, 2);
        // The filter shows up only after idling, so the test waits until some sampled pixel
        // differs from the source.
        EditorTestSupport.idleUntil(() -> !samePixels(shown(activity), original));
        Bitmap filtered = shown(activity);
        assertFalse(samePixels(filtered, original));
        // filter 2 is black and white
        int centre = filtered.getPixel(filtered.getWidth() / 2, filtered.getHeight() / 2);
        assertEquals(android.graphics.Color.red(centre), android.graphics.Color.blue(centre));

        // strength 0 shows the source, full strength the filtered image again
        SeekBar strength = activity.seekBar;
        // The listener is called directly with fromUser true instead of dragging the bar.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(strength).getOnSeekBarChangeListener();
        listener.onProgressChanged(strength, 0, true);
        // assertSame: at strength 0 the source bitmap object itself is shown, not a blended copy
        // of it.
        assertSame(original, shown(activity));
        listener.onProgressChanged(strength, strength.getMax(), true);
        // At full strength only pixel equality on the grid is checked, not object identity.
        assertTrue(samePixels(filtered, shown(activity)));

        assertEquals(View.VISIBLE, activity.topRightIcon.getVisibility());
        activity.topRightIcon.performClick();
        // Applying replaces sourceBitmap with a new object, so a change of identity is the wait
        // condition. Afterwards the pager is back on item 0 and the check mark is hidden.
        EditorTestSupport.idleUntil(() -> activity.sourceBitmap != original);
        assertNotSame(original, activity.sourceBitmap);
        assertTrue(samePixels(filtered, activity.sourceBitmap));
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(View.GONE, activity.topRightIcon.getVisibility());
    }

    @Test
    public void aBlendAppliedAtHalfStrengthIsNotChangedByTheNextFilterSession() throws Exception {
        File source = EditorTestSupport.makeJpeg(folder.getRoot());
        final EditImageActivity activity = EditorTestSupport.open(source, new File(folder.getRoot(), "out.jpg"));
        final Bitmap original = activity.sourceBitmap;
        SeekBar strength = activity.seekBar;
        activity.findViewById(R.id.btn_fliter).performClick();
        EditorTestSupport.idle();
        pick(activity, R.id.filters_vintage, 2);
        EditorTestSupport.idleUntil(() -> !samePixels(shown(activity), original));
        shadowOf(strength).getOnSeekBarChangeListener().onProgressChanged(strength, strength.getMax() / 2, true);
        activity.topRightIcon.performClick();
        EditorTestSupport.idleUntil(() -> activity.sourceBitmap != original);
        final Bitmap applied = activity.sourceBitmap;
        // The pixels are copied because the later check must catch the applied bitmap being drawn
        // over in place, which assertSame alone would miss.
        Bitmap appliedPixels = applied.copy(applied.getConfig(), false);

        // a second filter, blended and then taken back with Back, leaves the applied picture as it was
        activity.findViewById(R.id.btn_fliter).performClick();
        EditorTestSupport.idle();
        pick(activity, R.id.filters_vintage, 1);
        // Filter 1 must be showing something other than the applied bitmap object before the blend
        // is set.
        EditorTestSupport.idleUntil(() -> shown(activity) != applied);
        shadowOf(strength).getOnSeekBarChangeListener().onProgressChanged(strength, strength.getMax() / 2, true);
        // Back leaves the second session without tapping the check mark.
        activity.onBackPressed();
        EditorTestSupport.idle();
        assertSame(applied, activity.sourceBitmap);
        assertTrue(samePixels(appliedPixels, activity.sourceBitmap));
    }
}
