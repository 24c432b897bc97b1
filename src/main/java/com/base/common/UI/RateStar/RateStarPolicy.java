package com.base.common.UI.RateStar;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * When the gallery button offers the rating dialog by itself: on every fifth gallery click, until the user rated.
 */
public final class RateStarPolicy {

    private RateStarPolicy() {
    }

    public static boolean shouldShow(Context context) {
        int count = PreferenceManager.getDefaultSharedPreferences(context).getInt("key_count_click_gallery", 0);
        // Count 0 is excluded since 0 % 5 is 0; the dialog comes at 5, 10, 15 and so on.
        return count > 0 && count % 5 == 0 && !RateStarHelper.hasRated(context);
    }
}
