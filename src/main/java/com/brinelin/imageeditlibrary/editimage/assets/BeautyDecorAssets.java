/*
 * Maps list positions of five makeup decor kinds (Contacts, EyeLash, EyeShadow, EyeBrow, Blush) to
 * download URLs, preference keys and file paths under PhotoEditor/BeautyDecors in the app's files
 * directory. Low positions are built in: the has methods return true for them without a lookup,
 * and the URL and name arrays hold empty strings there. For a higher position, getSettingKey
 * builds a key from the kind and the file name at that position. The has method then reads the
 * path stored under that key and checks that the file exists, and the get...Path method builds
 * where the file sits. Positions index straight into the arrays, so each kind's URL array must
 * stay aligned with its name array.
 */
package com.brinelin.imageeditlibrary.editimage.assets;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

public final class BeautyDecorAssets {

    /**
     * Eight empty entries, then 14 URLs, 22 in all. Position i lines up with contactNames[i]; for
     * example, position 8 is gif_07.png in both arrays.
     */
    public static final String[] contactUrls = new String[]{
            "", "", "", "", "", "", "", "",
            "http://203.0.113.10/photo_editor/BeautyDecors/Contacts/gif_07.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/Contacts/gif_08.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/Contacts/gif_09.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/Contacts/gif_10.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/Contacts/gif_11.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/Contacts/gif_12.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/Contacts/gif_13.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/Contacts/gif_14.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/Contacts/gif_15.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/Contacts/gif_16.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/Contacts/gif_19.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/Contacts/gif_20.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/Contacts/gif_21.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/Contacts/gif_22.png",
    };

    /**
     * Six empty slots, then 12 URLs, 18 entries in all. Position 6 matches decorNames[6]
     * (gif_07.png), and the last position with a URL is 17.
     */
    public static final String[] eyeLashUrls = new String[]{
            "", "", "", "", "", "",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeLash/gif_07.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeLash/gif_08.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeLash/gif_09.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeLash/gif_10.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeLash/gif_11.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeLash/gif_12.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeLash/gif_13.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeLash/gif_14.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeLash/gif_15.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeLash/gif_16.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeLash/gif_17.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeLash/gif_18.png",
    };

    /**
     * Six empty slots, then 16 URLs, 22 entries, aligned one to one with decorNames.
     */
    public static final String[] eyeShadowUrls = new String[]{
            "", "", "", "", "", "",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeShadow/gif_07.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeShadow/gif_08.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeShadow/gif_09.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeShadow/gif_10.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeShadow/gif_11.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeShadow/gif_12.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeShadow/gif_13.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeShadow/gif_14.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeShadow/gif_15.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeShadow/gif_16.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeShadow/gif_17.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeShadow/gif_18.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeShadow/gif_19.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeShadow/gif_20.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeShadow/gif_21.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeShadow/gif_22.png",
    };

    /**
     * Six empty slots, then 6 URLs, 12 entries. Positions 6 to 11 line up with gif_07.png to
     * gif_12.png in decorNames.
     */
    public static final String[] eyeBrowUrls = new String[]{
            "", "", "", "", "", "",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeBrow/gif_07.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeBrow/gif_08.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeBrow/gif_09.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeBrow/gif_10.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeBrow/gif_11.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/EyeBrow/gif_12.png",
    };

    /**
     * Six empty slots, then 8 URLs, 14 entries. Positions 6 to 13 line up with gif_07.png to
     * gif_14.png in decorNames.
     */
    public static final String[] blushUrls = new String[]{
            "", "", "", "", "", "",
            "http://203.0.113.10/photo_editor/BeautyDecors/Blush/gif_07.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/Blush/gif_08.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/Blush/gif_09.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/Blush/gif_10.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/Blush/gif_11.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/Blush/gif_12.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/Blush/gif_13.png",
            "http://203.0.113.10/photo_editor/BeautyDecors/Blush/gif_14.png",
    };

    /**
     * File names shared by the EyeLash, EyeShadow, EyeBrow and Blush kinds. It has 22 entries, and
     * from position 6 on, position i holds gif_(i+1).png. Any position past 21 throws
     * ArrayIndexOutOfBoundsException in the key and path helpers.
     */
    public static final String[] decorNames = new String[]{
            "", "", "", "", "", "", "gif_07.png", "gif_08.png", "gif_09.png",
            "gif_10.png", "gif_11.png", "gif_12.png", "gif_13.png",
            "gif_14.png", "gif_15.png", "gif_16.png",
            "gif_17.png", "gif_18.png", "gif_19.png",
            "gif_20.png", "gif_21.png", "gif_22.png"
    };

    /**
     * All 22 names in order, gif_01.png through gif_22.png, with no empty slots.
     */
    public static final String[] gifNames = new String[]{
            "gif_01.png", "gif_02.png", "gif_03.png", "gif_04.png",
            "gif_05.png", "gif_06.png", "gif_07.png", "gif_08.png",
            "gif_09.png", "gif_10.png", "gif_11.png", "gif_12.png",
            "gif_13.png", "gif_14.png", "gif_15.png", "gif_16.png",
            "gif_17.png", "gif_18.png", "gif_19.png", "gif_20.png",
            "gif_21.png", "gif_22.png"
    };

    /**
     * Eight names: gif_01.png to gif_06.png, followed by gif_17.png and gif_18.png.
     */
    public static final String[] presetNames = new String[]{
            "gif_01.png", "gif_02.png", "gif_03.png", "gif_04.png",
            "gif_05.png", "gif_06.png", "gif_17.png", "gif_18.png",
    };

    /**
     * Contact lenses have their own table: eight empty slots, then gif_07.png to gif_16.png and
     * gif_19.png to gif_22.png, 22 entries. Positions 8 to 17 therefore name a file two numbers
     * lower than decorNames does (position 8 is gif_07.png here and gif_09.png there), while
     * positions 18 to 21 match.
     */
    public static final String[] contactNames = new String[]{
            "", "", "", "", "", "",
            "", "", "gif_07.png", "gif_08.png", "gif_09.png", "gif_10.png",
            "gif_11.png", "gif_12.png", "gif_13.png", "gif_14.png",
            "gif_15.png", "gif_16.png", "gif_19.png", "gif_20.png",
            "gif_21.png", "gif_22.png"
    };

    public static boolean hasContact(Context context, int index) {
        // Contacts treat positions 0 to 7 as always available, two more than the other kinds,
        // matching the eight empty entries in contactNames and contactUrls.
        if (index < 8) return true;
        String key = getSettingKey("Contacts", index);
        // The stored value is a file path, not a flag. The existence check below tests that stored
        // path, not the one getContactPath builds.
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        if (name == null) {
            return false;
        } else {
            if (new File(name).exists()) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static String getContactPath(Context ctx, int position) {
        // Positions below 6 have no downloadable file and throw, so callers must test for the
        // built-in range first.
        if (position < 6) throw new RuntimeException("position error!");
        // This uses contactNames rather than decorNames, so position 8 resolves to gif_07.png.
        return getBeautyDecorDir(ctx) + File.separator + "Contacts"
                + File.separator + contactNames[position];
    }

    public static boolean hasEyeLash(Context context, int index) {
        // Positions 0 to 5 are the built-in items, matching the six empty slots in decorNames and
        // eyeLashUrls.
        if (index < 6) return true;
        String key = getSettingKey("EyeLash", index);
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        if (name == null) {
            return false;
        } else {
            // Example: if the preference still holds a path but that file was deleted, the result
            // is false even though the key is set.
            if (new File(name).exists()) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static String getEyeLashPath(Context ctx, int position) {
        if (position < 6) throw new RuntimeException("position error!");
        // Example: position 6 gives <filesDir>/PhotoEditor/BeautyDecors/EyeLash/gif_07.png.
        return getBeautyDecorDir(ctx) + File.separator + "EyeLash"
                + File.separator + decorNames[position];
    }

    public static boolean hasEyeShadow(Context context, int index) {
        if (index < 6) return true;
        String key = getSettingKey("EyeShadow", index);
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        if (name == null) {
            return false;
        } else {
            if (new File(name).exists()) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static String getEyeShadowPath(Context ctx, int position) {
        if (position < 6) throw new RuntimeException("position error!");
        return getBeautyDecorDir(ctx) + File.separator + "EyeShadow"
                + File.separator + decorNames[position];
    }

    public static boolean hasEyeBrow(Context context, int index) {
        if (index < 6) return true;
        String key = getSettingKey("EyeBrow", index);
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        if (name == null) {
            return false;
        } else {
            if (new File(name).exists()) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static String getEyeBrowPath(Context ctx, int position) {
        if (position < 6) throw new RuntimeException("position error!");
        return getBeautyDecorDir(ctx) + File.separator + "EyeBrow"
                + File.separator + decorNames[position];
    }

    public static boolean hasBlush(Context context, int index) {
        if (index < 6) return true;
        String key = getSettingKey("Blush", index);
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        if (name == null) {
            return false;
        } else {
            if (new File(name).exists()) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static String getBlushPath(Context ctx, int position) {
        if (position < 6) throw new RuntimeException("position error!");
        return getBeautyDecorDir(ctx) + File.separator + "Blush"
                + File.separator + decorNames[position];
    }

    /**
     * Root shared by all five kinds; each kind's directory below appends one more segment to it.
     */
    private static String getBeautyDecorDir(Context context) {
        return context.getFilesDir() + "/PhotoEditor/BeautyDecors";
    }

    public static String getEyeLashDir(Context ctx) {
        return getBeautyDecorDir(ctx) + File.separator + "EyeLash";
    }

    public static String getEyeShadowDir(Context ctx) {
        return getBeautyDecorDir(ctx) + File.separator + "EyeShadow";
    }

    public static String getContactsDir(Context ctx) {
        return getBeautyDecorDir(ctx) + File.separator + "Contacts";
    }

    public static String getEyeBrowDir(Context ctx) {
        return getBeautyDecorDir(ctx) + File.separator + "EyeBrow";
    }

    public static String getBlushDir(Context ctx) {
        return getBeautyDecorDir(ctx) + File.separator + "Blush";
    }

    /**
     * Builds the preference key from the kind name, an underscore and the file name at index. For
     * example, ("Blush", 7) gives "Blush_gif_08.png", and because Contacts read contactNames,
     * ("Contacts", 8) gives "Contacts_gif_07.png". The type string must match one of the five
     * names exactly, case included.
     */
    public static String getSettingKey(String decorType, int index) {
        if ("EyeLash".equals(decorType)) {
            return "EyeLash_" + decorNames[index];
        } else if ("EyeShadow".equals(decorType)) {
            return "EyeShadow_" + decorNames[index];
        } else if ("Contacts".equals(decorType)) {
            return "Contacts_" + contactNames[index];
        } else if ("EyeBrow".equals(decorType)) {
            return "EyeBrow_" + decorNames[index];
        } else if ("Blush".equals(decorType)) {
            return "Blush_" + decorNames[index];
        }
        // Any other type string gets null instead of a key.
        return null;
    }
}
