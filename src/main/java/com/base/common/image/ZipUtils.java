/*
 * Streams a zip entry by entry into a target folder, creating folders as needed and copying each
 * file through one shared 8 KB buffer. Any entry whose canonical path would land outside the
 * target folder stops extraction with an IOException.
 */
package com.base.common.image;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the downloaded packs (stickers, filters, backgrounds, fonts).
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    /** Extracts every entry of the zip file into outputDir, keeping the folders inside the zip. */
    public static void unzip(String zipFile, String outputDir) throws IOException {
        File root = new File(outputDir);
        if (!root.exists() && !root.mkdirs()) {
            throw new IOException("cannot create " + root);
        }
        byte[] buffer = new byte[8192];
        // Canonical form resolves ".." and symbolic links, so the comparison below works on real
        // paths.
        String rootPath = root.getCanonicalPath();
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(root, entry.getName());
                String filePath = file.getCanonicalPath();
                // The separator suffix stops a sibling folder such as "packs2" from passing as
                // inside "packs". An entry like "../a.png" resolves outside root and aborts the
                // unzip, and files already written stay in place.
                if (!filePath.equals(rootPath) && !filePath.startsWith(rootPath + File.separator)) {
                    throw new IOException("entry outside " + root + ": " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                File parent = file.getParentFile();
                // Parent folders are created because a zip may list a file without a separate
                // directory entry.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
