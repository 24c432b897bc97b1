/*
 * Three notifications for a download: start, success and failure.
 */
package com.brinelin.imageeditlibrary.editimage.assets;

public interface DownloadCallback {

    void onStart();

    void onSuccess();

    void onFailure();
}
