/*
 * Keeps a most-recently-used list of up to six strings in the default shared preferences. The
 * constructor reloads the stored entries and then adds the initial value. Each addToHistory call
 * moves the value to the end, trims the oldest entries and can write the whole list back.
 */
package com.ss.camera;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The save locations used lately, newest last, stored as <key>_size and <key>_<i>.
 */
public class LocationHistory {

    private static final int MAX_SIZE = 6;
    private final MainActivity activity;
    private final String preferenceKey;
    private final List<String> history = new ArrayList<>();

    public LocationHistory(MainActivity activity, String preferenceKey, String initialValue) {
        this.activity = activity;
        this.preferenceKey = preferenceKey;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int size = prefs.getInt(preferenceKey + "_size", 0);
        for (int i = 0; i < size; i++) {
            // A missing entry is skipped, so the list can be shorter than the stored size.
            String value = prefs.getString(preferenceKey + "_" + i, null);
            if (value != null) {
                history.add(value);
            }
        }
        // The initial value is saved at once, so the stored list holds it from the start.
        addToHistory(initialValue, true);
    }

    /**
     * Moves the value to the end of the history (the newest), dropping the oldest beyond six.
     */
    public void addToHistory(String value, boolean save) {
        if (value == null) {
            return;
        }
        // Removing the value first keeps the entries unique, so re-adding an existing value only
        // moves it to the end.
        history.remove(value);
        history.add(value);
        // With seven entries, index 0, the oldest, is removed and six are left.
        while (history.size() > MAX_SIZE) {
            history.remove(0);
        }
        if (save) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            // The size is written with the entries so that the constructor knows how many _i keys
            // to read.
            editor.putInt(preferenceKey + "_size", history.size());
            for (int i = 0; i < history.size(); i++) {
                editor.putString(preferenceKey + "_" + i, history.get(i));
            }
            editor.apply();
        }
    }
}
