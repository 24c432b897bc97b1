package com.base.common;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: the one context the editor library falls back on for toasts and preferences.
 */
public class PhotoEditApplication extends Application {

    private static PhotoEditApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only once the system creates the application; both getters return null before then.
        instance = this;
    }

    public static PhotoEditApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance == null ? null : instance.getApplicationContext();
    }
}
