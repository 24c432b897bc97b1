package com.base.common.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers a receiver of the app's own broadcasts so that other apps cannot send to it: not exported from API 33,
 * and before that only for senders that hold the app's signature permission.
 */
public final class AppReceivers {

    /** Declared in the manifest with protection level signature, and used by the app itself. */
    public static final String PERMISSION = "com.selfiecam.photoeditor.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

    private AppReceivers() {
    }

    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, PERMISSION, null);
        }
    }
}
