package com.base.common.image;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Reports how long a pack download took to the analytics service.
 */
public final class DownloadTimeReporter {

    private DownloadTimeReporter() {
    }

    public static void reportDownloadTime(Context context, long millis) {
        // Whole seconds, truncated: 2999 ms reports as 2s.
        MobclickAgent.onEvent(context, "download_time", (millis / 1000) + "s");
    }
}
