/*
 * Loads the user app list on a worker thread and sets AppListHelper.isLoading only while that load
 * runs. When the list is stored, the service stops itself.
 */
package com.calvofen.splash.colorsplash.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Fills AppListHelper.installedApps with the user's apps off the main thread, then stops itself.
 */
public final class FilterAppService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppListHelper.isLoading = true;
                AppListHelper.installedApps = AppListHelper.getUserApps(getApplicationContext());
                AppListHelper.isLoading = false;
                stopSelf();
            }
        }).start();
        // Not sticky, so a killed process does not restart the service with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
