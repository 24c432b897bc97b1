package com.ss.camera;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Analytics events with a parameter, handed to the analytics agent.
 */
public class EventTracker {

    public static void logEvent(Context context, String eventId, String value) {
        // Sends one event whose single parameter is value.
        MobclickAgent.onEvent(context, eventId, value);
    }
}
