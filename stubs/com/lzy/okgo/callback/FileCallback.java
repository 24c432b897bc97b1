package com.lzy.okgo.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for OkGo's FileCallback (com.lzy.okgo.callback): writes the response body to destDir/destName.
 * After a failed download the error response carries the partly written file, for the caller to delete.
 */
public abstract class FileCallback extends Callback<File> {

    private final File destFile;
    private boolean written;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFile = new File(destFileDir, destFileName);
    }

    @Override
    public File convertResponse(InputStream body) throws IOException {
        File dir = destFile.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        written = true;
        try (OutputStream out = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = body.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return destFile;
    }

    @Override
    public File failedBody() {
        return written ? destFile : null;
    }
}
