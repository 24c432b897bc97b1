package com.lzy.okgo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import contentserver.ContentServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Downloads through the OkGo stand-in from the content server stand-in, as the app's packs are fetched. */
@RunWith(RobolectricTestRunner.class)
public class OkGoTest {

    @Rule
    public ContentServerRule contentServer = new ContentServerRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Response<?>[] success = new Response<?>[1];
    private final Response<?>[] error = new Response<?>[1];

    private void download(String url, File dir) throws InterruptedException {
        OkGo.<File>get(url).tag("test").execute(new FileCallback(dir.getPath(), "pack.zip") {
            @Override
            public void onSuccess(Response<File> response) {
                success[0] = response;
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                error[0] = response;
            }
        });
        ContentServerRule.idleMainLooperUntil(() -> success[0] != null || error[0] != null);
    }

    @Test
    public void fetchesAPackFromTheContentServerIntoTheFile() throws Exception {
        File dir = new File(folder.getRoot(), "PhotoEditor");
        download("http://203.0.113.10/camera/emoji/face.zip", dir);

        assertNull(error[0]);
        assertTrue(success[0].isSuccessful());
        File file = (File) success[0].body();
        assertTrue(file.equals(new File(dir, "pack.zip")));
        assertArrayEquals(Files.readAllBytes(new File(ContentServerRule.PACKS, "camera/emoji/face.zip").toPath()),
                Files.readAllBytes(file.toPath()));
    }

    @Test
    public void reportsAnErrorForAMissingPackAndWhenTheServerIsDown() throws Exception {
        download("http://203.0.113.10/camera/emoji/none.zip", folder.getRoot());
        assertNull(success[0]);
        assertFalse(error[0].isSuccessful());

        error[0] = null;
        contentServer.stop();
        download("http://203.0.113.10/camera/emoji/face.zip", folder.getRoot());
        assertNull(success[0]);
        assertFalse(error[0].isSuccessful());
        assertFalse(new File(folder.getRoot(), "pack.zip").exists());
    }
}
