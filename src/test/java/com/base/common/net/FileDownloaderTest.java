package com.base.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;

import contentserver.ContentServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/** A filter pack fetched as FilterShopActivity fetches it, from the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    private static final String URL = "http://203.0.113.10/camera_filter/Lut/foodie_a.zip";

    @Rule
    public ContentServerRule contentServer = new ContentServerRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> downloaded = new ArrayList<String>();
    private final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "filter/foodie_a");

    private FileDownloader.UnzipCallback download() {
        FileDownloader.DownloadListener listener = new FileDownloader.DownloadListener() {
            @Override
            public void onAllDownloaded(String name, String flag) {
                // what the receivers rely on: the pack is marked before anyone hears of it
                downloaded.add(name + "|" + flag + "|" + PreferenceManager.getDefaultSharedPreferences(app).getInt(flag, 0));
            }
        };
        FileDownloader.UnzipCallback callback = new FileDownloader.UnzipCallback(FileDownloader.getInstance(app),
                dir.getPath(), "foodie_a.zip", dir.getPath(), listener, "Foodie - A", "foodie_a");
        ((GetRequest) OkGo.get(URL).tag("foodie_a")).execute(callback);
        return callback;
    }

    @Test
    public void fetchesUnzipsMarksAndAnnouncesAPack() throws Exception {
        download();
        assertTrue(ContentServerRule.idleMainLooperUntil(() -> !downloaded.isEmpty()));

        assertEquals("Foodie - A|foodie_a|1", downloaded.get(0));
        try (ZipFile zip = new ZipFile(new File(ContentServerRule.PACKS, "camera_filter/Lut/foodie_a.zip"))) {
            assertEquals(zip.size(), dir.list().length);
            assertTrue(new File(dir, "filter_lut_foodie_a0.png").isFile());
        }
        assertFalse(new File(dir, "foodie_a.zip").exists());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent done = broadcasts.get(broadcasts.size() - 1);
        assertEquals("all_download_successful", done.getAction());
        assertEquals("Foodie - A", done.getStringExtra("urlGroupName"));
        assertEquals("foodie_a", done.getStringExtra("flag"));
    }

    @Test
    public void leavesNothingBehindWhenTheServerIsDown() throws Exception {
        contentServer.stop();
        final boolean[] failed = new boolean[1];
        FileDownloader.UnzipCallback callback = new FileDownloader.UnzipCallback(FileDownloader.getInstance(app),
                dir.getPath(), "foodie_a.zip", dir.getPath(), null, "Foodie - A", "foodie_a") {
            @Override
            public void onError(com.lzy.okgo.model.Response<File> response) {
                super.onError(response);
                failed[0] = true;
            }
        };
        ((GetRequest) OkGo.get(URL).tag("foodie_a")).execute(callback);
        assertTrue(ContentServerRule.idleMainLooperUntil(() -> failed[0]));

        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("foodie_a", 0));
        assertFalse(new File(dir, "foodie_a.zip").exists());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
