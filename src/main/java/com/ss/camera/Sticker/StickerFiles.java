/*
 * Gives where sticker archives live: a remote URL for each archive index, and a local folder
 * inside the app's private files area, keyed by md5.
 */
package com.ss.camera.Sticker;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * 贴纸工具类
 */
public final class StickerFiles {

    public static final String[] zipNames = new String[]{"null", "emojis.zip", "face.zip", "glass.zip", "heart.zip", "shines.zip", "stars.zip"};

    public static String getEmojiUrl(int id) {
        // The id indexes zipNames directly, so any id outside 0 to 6 throws
        // ArrayIndexOutOfBoundsException.
        return "http://203.0.113.10/camera/emoji/" + zipNames[id];
    }

    public static boolean isDownloaded(Context ctx, String md5) {
        String name = PreferenceManager.getDefaultSharedPreferences(ctx).getString(md5, null);
        // True only when both the md5-named file exists in the sticker folder and a default
        // preference is stored under that md5.
        return ((!new File(getStickerDir(ctx) + File.separator + md5).exists()) || name == null) ? false : true;
    }

    public static String getStickerDir(Context ctx) {
        return ctx.getFilesDir() + "/Scamera/Sticker";
    }

}
