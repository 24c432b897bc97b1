/*
 * Fetches a remote file with OkGo into a given folder and file name, then records the outcome in
 * the default SharedPreferences under the tag, which also tags the request. downloadAndUnzip
 * extracts the archive into that same folder and then deletes the archive, while downloadFile
 * keeps the file as downloaded. Success stores the file's absolute path under the tag, and failure
 * stores null. The asset classes' has checks therefore see a non-null value only after a completed
 * download. The callback gets onStart before the request is issued, then onSuccess or onFailure
 * from OkGo's callback.
 */
package com.brinelin.imageeditlibrary.editimage.assets;

import android.content.Context;
import android.preference.PreferenceManager;

import com.base.common.image.ZipUtils;
import com.lzy.okgo.request.GetRequest;

import java.io.File;

/**
 * 资源文件下载类
 */
public final class FileDownloader {

    /**
     * @param context    上下文
     * @param url        下载url
     * @param folderPath 下载文件夹路径
     * @param fileName   文件名
     * @param tag        下载标记和sp保存路径的key
     */
    public static void downloadAndUnzip(final Context context, String url, final String folderPath,
                                        String fileName, final String tag, final DownloadCallback callback) {
        // There is no null check here, so callback must be non-null even though the later calls
        // test for null.
        callback.onStart();
        // The same tag string marks the request and later keys the preference entry.
        GetRequest request = com.lzy.okgo.OkGo.<File>get(url).tag(tag);
        request.execute(new com.lzy.okgo.callback.FileCallback(folderPath, fileName) {

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                // A response that is not successful reaches neither callback method and leaves the
                // preference unchanged.
                if (response.isSuccessful()) {
                    File file = null;
                    try {
                        file = response.body();
                        // Unzipping runs before the preference write. If extraction throws,
                        // control jumps to the catch, and the key is cleared instead of set.
                        ZipUtils.unzip(file.getAbsolutePath(), folderPath);
                        // commit() writes to disk before returning. The path stored is the
                        // archive's own path, and the archive is deleted just below.
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putString(tag, file.getAbsolutePath()).commit();
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Storing null under a key removes the entry, so the asset has checks then
                        // report false.
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putString(tag, null).commit();
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<File> response) {
                super.onError(response);
                // A partly written file may be left on disk after a failure; it is deleted before
                // the key is cleared.
                File file = response.body();
                if (file != null && file.exists()) {
                    file.delete();
                }
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString(tag, null).commit();
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    public static void downloadFile(final Context context, String url, final String folderPath,
                                    String fileName, final String tag, final DownloadCallback callback) {
        callback.onStart();
        GetRequest request = com.lzy.okgo.OkGo.<File>get(url).tag(tag);
        request.execute(new com.lzy.okgo.callback.FileCallback(folderPath, fileName) {

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                if (response.isSuccessful()) {
                    File file = null;
                    try {
                        file = response.body();
                        // The file is kept in place, and its absolute path is the value that
                        // BeautyDecorAssets' has checks later test with exists().
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putString(tag, file.getAbsolutePath()).commit();
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putString(tag, null).commit();
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<File> response) {
                super.onError(response);
                File file = response.body();
                if (file != null && file.exists()) {
                    file.delete();
                }
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString(tag, null).commit();
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }
}
