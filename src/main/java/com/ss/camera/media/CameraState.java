package com.ss.camera.media;

/**
 * Process-wide state of the camera screen that its pages, panels and the gallery share.
 */
public final class CameraState
{
    // set while an editor started from the gallery runs, and while it saves
    public static boolean editingActive = false;
    /**
     * These are plain static fields, so they keep their values only as long as the process lives
     * and are shared by every screen in it.
     */
    public static boolean editingBusy = false;

    // pages of the main pager
    public static boolean keepPageZero = false;
    public static boolean jumpToCamera = false;
    public static boolean returnToHome = false;
    public static boolean fromHomePage = false;
    public static boolean refreshCamera = false;
    public static boolean albumEnabled = true;
    public static boolean backRequested = false;
    public static boolean subPageOpen = false;
    public static boolean settingsOpen = false;

    // panels and controls of the camera page
    public static boolean controlsVisible = true;
    public static boolean exposureBarVisible = false;
    public static boolean exposureLockVisible = false;
    public static boolean exposurePanelActive = false;

    // layout measured on the camera page, in pixels
    public static int screenWidth;
    /**
     * All of these stay 0 until the camera page measures its layout.
     */
    public static int topBarHeight;
    public static int topOffset;
    public static int bottomBarTopMargin;
    public static int proBarTopMargin;
    public static int filterBarHeight;
    public static int moreButtonLeftMargin;
    public static int moreIndicatorLeftMargin;

    // the sticker type chosen last (type 0 is the built-in set), and the gallery selection
    public static int selectedType = 0;
    public static int selectedIndex = 0;
    public static int selectedPosition = 0;
    /**
     * null until a gallery item is chosen.
     */
    public static String selectedPath;
}
