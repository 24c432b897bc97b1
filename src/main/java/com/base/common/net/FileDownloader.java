package com.base.common.net;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.base.common.image.ZipUtils;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;

/**
 * Downloads of the filter packs: each pack comes as one zip, which is unpacked, marked as present (preference
 * &lt;flag&gt; = 1), reported to the listener and announced with the broadcast "all_download_successful".
 */
public class FileDownloader {

    public interface DownloadListener {
        void onAllDownloaded(String name, String flag);

        void onDownloadFailed(String flag);
    }

    private static FileDownloader instance;

    private final Context context;

    /**
     * Only the application context is kept, so the process-wide instance never holds on to an
     * activity.
     */
    private FileDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The downloader of the application context (one per process, as there is one application). */
    public static synchronized FileDownloader getInstance(Context context) {
        // A different application context replaces the instance, compared by identity; any other
        // context of the same application reuses it.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FileDownloader(context);
        }
        return instance;
    }

    /** The pack is unpacked: first the preference, which the receivers of the broadcast check, then the news. */
    final void onPackReady(DownloadListener listener, String name, String flag) {
        // commit writes synchronously, so the flag is stored before the listener and the broadcast
        // below run.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(flag, 1).commit();
        if (listener != null) {
            listener.onAllDownloaded(name, flag);
        }
        Intent intent = new Intent("all_download_successful");
        intent.putExtra("urlGroupName", name);
        intent.putExtra("flag", flag);
        context.sendBroadcast(intent);
    }

    /**
     * The request callback of one pack: writes the zip to dir/zipName, unpacks it into unzipDir and deletes it.
     */
    public static class UnzipCallback extends FileCallback {
        private final FileDownloader downloader;
        private final String unzipDir;
        private final DownloadListener listener;
        private final String name;
        private final String flag;

        public UnzipCallback(FileDownloader downloader, String dir, String zipName, String unzipDir,
                             DownloadListener listener, String name, String flag) {
            super(dir, zipName);
            this.downloader = downloader;
            this.unzipDir = unzipDir;
            this.listener = listener;
            this.name = name;
            this.flag = flag;
        }

        @Override
        public void onSuccess(Response<File> response) {
            File zip = response.body();
            try {
                // A failed unpack goes through onError: the zip is deleted and the listener hears
                // of a failure. The flag stays unset and no broadcast is sent.
                ZipUtils.unzip(zip.getAbsolutePath(), unzipDir);
            } catch (IOException e) {
                e.printStackTrace();
                onError(response);
                return;
            }
            // The zip is deleted only after it has been unpacked.
            zip.delete();
            downloader.onPackReady(listener, name, flag);
        }

        @Override
        public void onError(Response<File> response) {
            // The body may be null when the request failed before any file was written.
            File part = response.body();
            if (part != null && part.exists()) {
                part.delete();
            }
            if (listener != null) {
                listener.onDownloadFailed(flag);
            }
        }
    }
}
