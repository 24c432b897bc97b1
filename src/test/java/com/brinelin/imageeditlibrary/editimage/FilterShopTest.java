/*
 * Checks the filter shop against the server that ContentServerRule runs. The shop lists the
 * groups; a download stores a pack's LUT files under the app's files folder and sets the group's
 * key in the default shared preferences to 1; the editor can then filter with that group. @Before
 * reports a connected Wi-Fi network and free storage for every test. One test stops the server to
 * follow the failure path. groups lays out the shop's list by hand so its rows exist to be tapped.
 */
package com.brinelin.imageeditlibrary.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;

import contentserver.ContentServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.io.File;

/** The filter shop: the groups of FilterShopData.json, a pack downloaded from the content server, used in the editor. */
@RunWith(RobolectricTestRunner.class)
public class FilterShopTest {
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void onWifiWithSpace() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The ConnectivityManager shadow reports an active Wi-Fi network that is connected and
        // available.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // StatFs for the data directory reports 100000 blocks in all, with 50000 free and 50000
        // available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
    }

    private static RecyclerView groups(FilterShopActivity shop) {
        RecyclerView list = shop.findViewById(R.id.filter_group_lists);
        // The list is 4000 px tall so all eight rows get bound at once. A shorter list could leave
        // the tapped row unbound, and findViewHolderForAdapterPosition would then give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static void tapDownload(FilterShopActivity shop, int row) {
        // In these tests, the row's button with id free is what starts a download.
        groups(shop).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.free).performClick();
    }

    @Test
    public void downloadsAGroupAndItsFirstLutChangesThePicture() throws Exception {
        FilterShopActivity shop = Robolectric.setupActivity(FilterShopActivity.class);
        assertEquals(8, groups(shop).getAdapter().getItemCount());

        tapDownload(shop, 2);
        // Row 2 is the seaside_a group: its first LUT lands at
        // filter/seaside_a/filter_lut_seaside_a0.png, and its preference key goes from 0 to 1.
        final File lut = new File(app.getFilesDir(), "filter/seaside_a/filter_lut_seaside_a0.png");
        // The boolean from idleMainLooperUntil is asserted, so a download that never sets the key
        // fails here.
        assertTrue(ContentServerRule.idleMainLooperUntil(
                () -> PreferenceManager.getDefaultSharedPreferences(app).getInt("seaside_a", 0) == 1));
        assertTrue(lut.exists());

        File source = EditorTestSupport.makeJpeg(folder.getRoot());
        final EditImageActivity activity = EditorTestSupport.open(source, new File(folder.getRoot(), "out.jpg"));
        final android.graphics.Bitmap original = activity.sourceBitmap;
        activity.findViewById(R.id.btn_fliter).performClick();
        EditorTestSupport.idle();
        // Item 1 of the seaside_a tab is picked; the test name takes it to be the group's first
        // LUT, read from the files just downloaded.
        FilterPageTest.pick(activity, R.id.filters_seaside_a, 1);
        EditorTestSupport.idleUntil(() -> ((FastBitmapDrawable) activity.mainImageView.getDrawable()).getBitmap() != original);
        android.graphics.Bitmap shown = ((FastBitmapDrawable) activity.mainImageView.getDrawable()).getBitmap();
        assertFalse(original == shown);
        boolean changed = false;
        // Both loops stop at the first sample on the 5 px grid that differs from the source.
        for (int y = 0; y < shown.getHeight() && !changed; y += 5) {
            for (int x = 0; x < shown.getWidth() && !changed; x += 5) {
                changed = shown.getPixel(x, y) != original.getPixel(x, y);
            }
        }
        assertTrue(changed);
    }

    @Test
    public void withTheServerStoppedTheGroupStaysLockedAndTheNetworkMessageShows() throws Exception {
        // The server is stopped before the shop opens, so the download for row 3 cannot succeed;
        // the checks below show that row 3 is foodie_a.
        contentServer.stop();
        FilterShopActivity shop = Robolectric.setupActivity(FilterShopActivity.class);
        tapDownload(shop, 3);
        // Exactly one toast is expected, the network message. The free button stays shown and
        // nothing is stored.
        assertTrue(ContentServerRule.idleMainLooperUntil(() -> ShadowToast.shownToastCount() == 1));
        assertEquals(shop.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, groups(shop).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.free).getVisibility());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("foodie_a", 0));
        assertFalse(new File(app.getFilesDir(), "filter/foodie_a/filter_lut_foodie_a0.png").exists());
    }

    @Test
    public void applyInTheShopOpensThatGroupOnTheFiltersPage() throws Exception {
        // Sets the foodie_a key to 1, the value a finished download leaves, without fetching any
        // files.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("foodie_a", 1).commit();
        File source = EditorTestSupport.makeJpeg(folder.getRoot());
        EditImageActivity activity = EditorTestSupport.open(source, new File(folder.getRoot(), "out.jpg"));
        activity.findViewById(R.id.btn_fliter).performClick();
        EditorTestSupport.idle();
        activity.findViewById(R.id.filter_shop).performClick();
        // The shop is started for a result, and the test builds the shop from that same intent.
        android.content.Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FilterShopActivity.class.getName(), started.getComponent().getClassName());

        FilterShopActivity shop = Robolectric.buildActivity(FilterShopActivity.class, started).setup().get();
        groups(shop).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.apply).performClick();
        assertTrue(shop.isFinishing());
        // The shop's result code and intent are passed back to the editor by hand through
        // receiveResult.
        shadowOf(activity).receiveResult(started, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        EditorTestSupport.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filters_layout).getVisibility());
        RecyclerView list = activity.findViewById(R.id.filters_list);
        // After the result is handled, the editor is on the filters layout and its list holds four
        // items.
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
