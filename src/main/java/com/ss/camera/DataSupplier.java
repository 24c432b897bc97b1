package com.ss.camera;

import android.content.Context;

/**
 * Holds the context the preview's data requests use; cleared in the screen's onDestroy.
 */
public class DataSupplier {
    /**
     * Null once cleared; readers must check before use.
     */
    public Context context;

    public DataSupplier(Context context) {
        this.context = context;
    }
}
