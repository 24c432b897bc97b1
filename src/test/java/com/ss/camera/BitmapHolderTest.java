/*
 * Checks under Robolectric that BitmapHolder.createOutputMediaFile names photos IMG_ plus an
 * eight-digit and six-digit stamp with .jpg, avoids a file that already exists, and gives .mp4
 * when passed true.
 */
package com.ss.camera;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Where the camera saves: the names of new files.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapHolderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void twoPhotosInOneSecondGetTwoNames() throws Exception {
        BitmapHolder storage = new BitmapHolder(app);
        File first = storage.createOutputMediaFile(false);
        // createNewFile returns false if the file already exists, so this also fails on a leftover
        // file.
        assertTrue(first.createNewFile());
        File second = storage.createOutputMediaFile(false);
        assertNotEquals(first, second);
        assertTrue(first.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        // The optional _1 allows for the second call landing in the same second as the first.
        assertTrue(second.getName().matches("IMG_\\d{8}_\\d{6}(_1)?\\.jpg"));
        assertTrue(storage.createOutputMediaFile(true).getName().endsWith(".mp4"));
    }
}
