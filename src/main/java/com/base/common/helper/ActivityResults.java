package com.base.common.helper;

import android.app.Activity;
import android.content.Intent;

/**
 * The result an editor hands back to the screen that started it.
 */
public final class ActivityResults {

    /** Which flow of the blur start screen opened the picker: 0 the blur editor, 1 the shape editor. */
    public static int resultCode;

    private ActivityResults() {
    }

    /** Closes the editor with result 17 and action "reselect_image_Action": the starter opens the picker again. */
    public static void finishWithReselect(Activity activity) {
        // 17 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the starter can tell a
        // reselect apart.
        activity.setResult(17, new Intent("reselect_image_Action"));
        activity.finish();
    }
}
