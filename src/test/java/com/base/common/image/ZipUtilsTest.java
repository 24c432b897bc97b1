package com.base.common.image;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Unpacking a downloaded pack. */
public class ZipUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void unzipsFilesAndFoldersIntoTheGivenDirectory() throws Exception {
        File zip = folder.newFile("pack.zip");
        byte[] first = {1, 2, 3};
        byte[] second = new byte[20000];
        second[19999] = 7;
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.png"));
            out.write(first);
            out.putNextEntry(new ZipEntry("sub/"));
            out.putNextEntry(new ZipEntry("sub/b.png"));
            out.write(second);
        }
        File dir = new File(folder.getRoot(), "stickers/new");

        ZipUtils.unzip(zip.getPath(), dir.getPath());

        assertArrayEquals(first, Files.readAllBytes(new File(dir, "a.png").toPath()));
        assertArrayEquals(second, Files.readAllBytes(new File(dir, "sub/b.png").toPath()));
    }
}
