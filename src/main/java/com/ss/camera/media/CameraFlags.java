package com.ss.camera.media;

import com.selfiecam.photoeditor.R;

public final class CameraFlags
{
    public static int mode = 0;
    public static boolean active = false;
    public static boolean capturing = false;
    public static boolean recording = false;
    public static boolean paused = false;
    private static boolean privateFlag = false;
    public static boolean locked = false;
    public static boolean enabled = false;
    public static boolean ready = false;
    /** set when the switch-camera animation has ended */
    public static boolean transitionDone = false;
    /** set by the preview when a camera opens with another preview size, so the layout is redone */
    public static boolean refreshNeeded = false;
    public static boolean needRefreshUi = false;

    /**
     * Keeps mode and active in step: starting sets mode 1 and active true, and stop resets both.
     */
    public static void start()
    {
        CameraFlags.mode = 1;
        CameraFlags.active = true;
    }

    public static void stop()
    {
        CameraFlags.mode = 0;
        CameraFlags.active = false;
    }

    public static boolean isActive()
    {
        return CameraFlags.active;
    }

    /**
     * In this class, mode is only ever set to 0 or 1, so this check and isModeTwo depend on other
     * assignments.
     */
    public static boolean isModeFour()
    {
        return CameraFlags.mode == 4;
    }

    public static boolean isModeTwo()
    {
        return CameraFlags.mode == 2;
    }

    /**
     * A null preference throws. The 4x3 key maps to the ratio_3x4 drawable, and any unknown key
     * falls back to ratio_none.
     */
    public static int ratioDrawableFor(final String preference)
    {
        return preference.equals("preference_ratio_4x3")
               ? R.drawable.ratio_3x4
               : preference.equals("preference_ratio_1x1")
                 ? R.drawable.ratio_1x1
                 : R.drawable.ratio_none;
    }

    /**
     * Clears the switch flags before a camera switch, so that they tell only about this switch.
     */
    public static void resetFlags()
    {
        CameraFlags.transitionDone = false;
        CameraFlags.refreshNeeded = false;
    }

    public static void clearFlags()
    {
        resetFlags();
    }

    public static void setPrivateFlag(boolean new_private_flag)
    {
        privateFlag = new_private_flag;
    }

    public static boolean isPrivateFlag()
    {
        return privateFlag;
    }
}
