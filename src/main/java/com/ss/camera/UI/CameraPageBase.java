/*
 * Turns stored preferences and device state into the camera screen's views, all found through
 * findViewById on the one MainActivity passed in. The constructor sets toolbar icons from the
 * stored ratio and flash values, posts the button spacing until the views are measured, then runs
 * the onSetup hook. The init methods create each RecyclerView's adapter, and the refresh, scroll
 * and select methods rely on those adapters, so the init methods must run first. Display rotation
 * plus sensorOrientation gives one angle that is applied to buttons, list adapters and placed
 * stickers, with lastOrientation holding the previous angle. A sticker type leads to a freshly
 * built sticker adapter, whose selection callback places a StickerItem on the StickerView.
 */
package com.ss.camera.UI;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.base.common.helper.SpeedGridLayoutManager;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.selfiecam.photoeditor.R;
import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.ss.camera.EventTracker;
import com.ss.camera.MainActivity;
import com.ss.camera.PrefKeys;
import com.ss.camera.ScreenUtils;
import com.ss.camera.Sticker.StickerFiles;
import com.ss.camera.Sticker.StickerItem;
import com.ss.camera.Sticker.StickerView;
import com.ss.camera.ThemeColors;
import com.ss.camera.UI.adapter.BeautyAdapter;
import com.ss.camera.UI.adapter.FilterAdapter;
import com.ss.camera.UI.adapter.IsoAdapter;
import com.ss.camera.UI.adapter.SceneAdapter;
import com.ss.camera.UI.adapter.StickerAdapter;
import com.ss.camera.UI.adapter.StickerTypeAdapter;
import com.ss.camera.UI.adapter.WhiteBalanceAdapter;
import com.ss.camera.media.CameraFlags;
import com.ss.camera.media.CameraState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Shared camera-screen UI logic. It builds the option lists, places and rotates the toolbar
 * buttons, adds stickers and maps hardware keys. Subclasses hook in through onSetup,
 * onExposureLayout and onRotationChanged.
 */
public class CameraPageBase {
    public StickerTypeAdapter stickerTypeAdapter;

    public IsoAdapter isoAdapter;
    /**
     * Filled once, by filterIsoOptions, with the supported ISO values that IsoAdapter has icons
     * for; null until initIsoList runs.
     */
    private List<String> isoItems;
    public List<String> sceneItems;
    public SceneAdapter sceneAdapter;
    public List<String> whiteBalanceItems;
    public WhiteBalanceAdapter whiteBalanceAdapter;
    public FilterAdapter filterAdapter;
    public BeautyAdapter beautyAdapter;
    /**
     * Type names in list order. The type adapter reports a position that indexes this array, both
     * for the logged event and for the folder name in showStickerType.
     */
    String[] stickerTypes;
    protected final MainActivity activity;
    protected boolean stabiliseEnabled;
    /**
     * Camera sensor angle in degrees, added to the display rotation in updateLayoutForRotation and
     * getRotationOffset; both formulas reduce the sum modulo 360.
     */
    public int sensorOrientation;
    /**
     * Declared volatile, so a write made on one thread is seen by reads on other threads.
     */
    public volatile boolean running;
    /**
     * Set when volume up is pressed in handleKeyEvent. While volumeDownPressed is also true, the
     * volume_focus setting takes a picture instead of focusing.
     */
    public boolean volumeUpPressed;
    public boolean volumeDownPressed;
    /**
     * Reloaded from the ui placement preference on every updateLayoutForRotation call. It is true
     * only when the stored value is ui_right, which is also the default.
     */
    public boolean uiOnRight = true;
    /**
     * Last value passed to setUiVisible, recorded even while uiLocked blocks the view changes.
     */
    private boolean uiVisible = true;
    /**
     * UI angle from the previous updateLayoutForRotation call, so stickers can be turned by the
     * difference rather than by the absolute angle.
     */
    private int lastOrientation = 0;
    /**
     * While true, setUiVisible stores the requested visibility but touches no views.
     */
    public boolean uiLocked;
    /**
     * Set by initFilterList. scrollFilterIntoView dereferences it, so initFilterList must have run
     * before any scroll request.
     */
    private RecyclerView filterList;
    private String[] beautyLevels;
    /**
     * The order fixes each filter's position in FilterAdapter, and so the positions used by
     * scrollFilterIntoView. There are 40 entries, with BLACKCAT at position 0 and NONE at position
     * 1.
     */
    public final MagicFilterType[] filterTypes = {MagicFilterType.BLACKCAT
            , MagicFilterType.NONE
            , MagicFilterType.ANTIQUE
            , MagicFilterType.CALM
            , MagicFilterType.COOL
            , MagicFilterType.EMERALD
            , MagicFilterType.EVERGREEN
            , MagicFilterType.AMARO
            , MagicFilterType.BROOKLYN
            , MagicFilterType.EARLYBIRD
            , MagicFilterType.N1977
            , MagicFilterType.CRAYON
            , MagicFilterType.FREUD
            , MagicFilterType.HEFE
            , MagicFilterType.BRANNAN
            , MagicFilterType.HEALTHY
            , MagicFilterType.SKETCH, MagicFilterType.HUDSON
            , MagicFilterType.ROMANCE
            , MagicFilterType.SAKURA
            , MagicFilterType.RISE
            , MagicFilterType.NOSTALGIA
            , MagicFilterType.LATTE
            , MagicFilterType.PIXAR
            , MagicFilterType.KEVIN
            , MagicFilterType.NASHVILLE
            , MagicFilterType.INKWELL
            , MagicFilterType.SIERRA
            , MagicFilterType.SKINWHITEN
            , MagicFilterType.SUNSET
            , MagicFilterType.TOASTER2
            , MagicFilterType.SUTRO
            , MagicFilterType.WALDEN
            , MagicFilterType.SUNRISE
            , MagicFilterType.WARM
            , MagicFilterType.TENDER
            , MagicFilterType.WHITECAT
            , MagicFilterType.VALENCIA
            , MagicFilterType.XPROII
            , MagicFilterType.SWEETS
    };


    /**
     * Icons are set from preferences first, then the spacing is posted, then onSetup runs. Because
     * onSetup is called from this constructor, a subclass override executes before the subclass's
     * own field initializers. It therefore sees those fields at their default values.
     */
    public CameraPageBase(MainActivity mainActivity) {
        this.activity = mainActivity;
        this.stabiliseEnabled = true;
        final ImageButton flashButton = (ImageButton) this.activity.findViewById(R.id.flash);
        final ImageButton ratioButton = (ImageButton) this.activity.findViewById(R.id.ratio);
        final ImageButton ledButton = (ImageButton) this.activity.findViewById(R.id.led);
        final ImageButton torchButton = (ImageButton) this.activity.findViewById(R.id.torch);
        final ImageView imageView = (ImageView) this.activity.findViewById(R.id.switch_camera);
        final ImageButton moreButton = (ImageButton) this.activity.findViewById(R.id.more);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        // Only the 4x3 and 1x1 values get their own icons; the default full-screen value and any
        // unrecognised string both show ratio_none.
        String ratio = defaultSharedPreferences.getString("preference_ratio", "preference_ratio_fs");
        // Reads the flash preference of camera index 0. Any stored value other than flash_off or
        // flash_on shows the auto icon.
        String flash = defaultSharedPreferences.getString(PrefKeys.getFlashKey(0), "flash_off");
        if (ratio.equals("preference_ratio_4x3")) {
            ratioButton.setImageResource(R.drawable.ratio_3x4);
        } else if (ratio.equals("preference_ratio_1x1")) {
            ratioButton.setImageResource(R.drawable.ratio_1x1);
        } else {
            ratioButton.setImageResource(R.drawable.ratio_none);
        }
        if (flash.equals("flash_off")) {
            flashButton.setImageResource(R.drawable.flash_off);
        } else if (flash.equals("flash_on")) {
            flashButton.setImageResource(R.drawable.flash_on);
        } else {
            flashButton.setImageResource(R.drawable.flash_auto);
        }
        // The LED button is hidden but still takes part in layout, and it
        // shares the flash slot set below.
        ledButton.setVisibility(View.INVISIBLE);
        ledButton.setSelected(false);
        // Posting defers the spacing until the button has been laid out. Read directly in the
        // constructor, getWidth would still be 0 and the spacing would treat the buttons as zero
        // wide.
        flashButton.post(new Runnable() {
            @Override
            public void run() {
                int screenWidth = ScreenUtils.getScreenSize(CameraPageBase.this.activity)[0];
                int width = flashButton.getWidth();
                imageView.getWidth();
                int gap;
                if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                    gap = (screenWidth - width * 4) / 3;
                } else {
                    // Five equal buttons share the screen with four equal gaps, and each button
                    // starts at its slot index times (width + gap). With a 1080-pixel screen and
                    // 120-pixel buttons, the gap is (1080 − 600) / 4 = 120, so flash sits at 240,
                    // ratio at 480 and more at 720. Integer division drops any remainder, which
                    // ends up at the right edge.
                    gap = (screenWidth - width * 5) / 4;
                    RelativeLayout.LayoutParams moreParams = (RelativeLayout.LayoutParams) moreButton.getLayoutParams();
                    moreParams.leftMargin = (width + gap) * 3;
                    // The same margin is also stored in the static CameraState field, so that
                    // field must stay equal to the value given to moreParams.
                    CameraState.moreButtonLeftMargin = (width + gap) * 3;
                    moreButton.setLayoutParams(moreParams);
                }
                RelativeLayout.LayoutParams flashParams = (RelativeLayout.LayoutParams) flashButton.getLayoutParams();
                // Slot 1. Torch copies this margin, and updateCaptureModeButtons makes exactly one
                // of flash and torch visible, so the two never show together.
                flashParams.leftMargin = width + gap;
                RelativeLayout.LayoutParams ledParams = (RelativeLayout.LayoutParams) ledButton.getLayoutParams();
                ledParams.leftMargin = flashParams.leftMargin;
                RelativeLayout.LayoutParams torchParams = (RelativeLayout.LayoutParams) torchButton.getLayoutParams();
                torchParams.leftMargin = flashParams.leftMargin;
                RelativeLayout.LayoutParams ratioParams = (RelativeLayout.LayoutParams) ratioButton.getLayoutParams();
                ratioParams.leftMargin = (gap + width) * 2;
                // The params objects are changed in place and then set again, because
                // setLayoutParams is what makes the views lay out again with the new margins.
                flashButton.setLayoutParams(flashParams);
                ratioButton.setLayoutParams(ratioParams);
                ledButton.setLayoutParams(ledParams);
                torchButton.setLayoutParams(torchParams);
            }
        });
        // Subclass hook. The spacing above has not run yet at this point, because it was only
        // posted.
        onSetup();
        if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            View functionList = this.activity.findViewById(R.id.ll_function);
            View concealCircle = this.activity.findViewById(R.id.conceal_circle);
            if (this.activity.firstResume) {
                functionList.setPivotX(functionList.getWidth());
                functionList.animate().scaleX(0.0f).setDuration(0L).start();
                functionList.setVisibility(View.INVISIBLE);
            } else {
                concealCircle.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Six beauty levels, 0 to 5, held as strings. The adapter receives the array, and beautyLevels
     * keeps the same reference for this class.
     */
    public final void initBeautyList() {
        RecyclerView recyclerView = (RecyclerView) this.activity.findViewById(R.id.rv_beauty);
        this.beautyLevels = new String[]{"0", "1", "2", "3", "4", "5"};
        this.beautyAdapter = new BeautyAdapter(this.beautyLevels, this.activity);
        // A single horizontal row.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(this.beautyAdapter);
    }

    /**
     * Type positions 0 to 6 follow this array. The callback without a folder always shows the
     * built-in stamp stickers, whatever the position. The callback with a folder lists that
     * folder's files. If that listing throws, the error is printed, but rv_sticker has already
     * been made visible by then.
     */
    public final void initStickerTypes() {
        RecyclerView recyclerView = (RecyclerView) this.activity.findViewById(R.id.rv_sticker_type);
        this.stickerTypes = new String[]{"stamp", "emojis", "face", "glass", "heart", "shines", "stars"};
        this.stickerTypeAdapter = new StickerTypeAdapter(this.activity, this.stickerTypes);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(this.stickerTypeAdapter);
        this.stickerTypeAdapter.listener = new StickerTypeAdapter.Listener() {
            @Override
            public void onSelected(int i) {
                // Logs the type name at the reported position before showing the panel.
                EventTracker.logEvent(CameraPageBase.this.activity, "main_click_stickers_para", CameraPageBase.this.stickerTypes[i]);
                CameraPageBase.this.showStickers();
            }

            @Override
            public void onSelected(int i, String folder) {
                EventTracker.logEvent(CameraPageBase.this.activity, "main_click_stickers_para", CameraPageBase.this.stickerTypes[i]);
                try {
                    CameraPageBase.this.showCustomStickers(folder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Each call builds a new adapter and layout manager and sets them on rv_sticker, replacing the
     * previous ones. The listener below turns a picked bitmap into a StickerItem on the sticker
     * view.
     */
    private StickerAdapter createStickerAdapter() {
        RecyclerView recyclerView = (RecyclerView) this.activity.findViewById(R.id.rv_sticker);
        StickerAdapter stickerAdapter = new StickerAdapter(this.activity);
        stickerAdapter.assetMode = true;
        if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        } else {
            // Five columns, scrolling vertically.
            recyclerView.setLayoutManager(new GridLayoutManager(this.activity, 5, LinearLayoutManager.VERTICAL, false));
        }
        recyclerView.setAdapter(stickerAdapter);
        stickerAdapter.listener = new StickerAdapter.OnStickerSelectedListener() {
            @Override
            public void onStickerSelected(Bitmap bitmap, int position) {
                EventTracker.logEvent(CameraPageBase.this.activity, "main_click_sticker_para", String.valueOf(position));
                StickerView stickerView = (StickerView) CameraPageBase.this.activity.findViewById(R.id.sticker_view);
                if (bitmap != null) {
                    StickerItem stickerItem = new StickerItem(stickerView.getContext());
                    stickerItem.bitmap = bitmap;
                    stickerItem.bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // The width is at most half the view's width and never more than the bitmap's
                    // own width, so small bitmaps are not enlarged.
                    int min = Math.min(bitmap.getWidth(), (stickerView.getWidth() >> 1));
                    // The height follows the bitmap's aspect ratio, and integer division rounds
                    // down: 300 × 300 / 400 = 225.
                    int height = (bitmap.getHeight() * min) / bitmap.getWidth();
                    int left = 0;
                    int top = 0;
                    if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                        left = (stickerView.getWidth() >> 1) - (min >> 1);
                        top = (stickerView.getHeight() >> 1) - (height >> 1);
                    } else if (StickerItem.deleteIcon != null) {
                        left = StickerItem.deleteIcon.getWidth() + (StickerItem.deleteIcon.getWidth() / 2);
                        top = StickerItem.deleteIcon.getHeight() + CameraState.topOffset + (StickerItem.deleteIcon.getHeight() / 2);
                    }
                    stickerItem.contentRect = new RectF(left, top, left + min, top + height);
                    stickerItem.matrix = new Matrix();
                    // Translate first, then scale about the translated corner. The pivot keeps
                    // bitmap pixel (0, 0) at contentRect's top-left, and with a factor of 0.75
                    // pixel (400, 300) lands at (360, 385). Scaling about the origin instead would
                    // move the corner as well.
                    stickerItem.matrix.postTranslate(stickerItem.contentRect.left, stickerItem.contentRect.top);
                    stickerItem.matrix.postScale((float) min / bitmap.getWidth(), (float) height / bitmap.getHeight(), stickerItem.contentRect.left, stickerItem.contentRect.top);
                    // The placed width: 300 in the example above.
                    stickerItem.baseWidth = stickerItem.contentRect.width();
                    stickerItem.selected = true;
                    // Copied, so later changes to borderRect leave contentRect as it is.
                    stickerItem.borderRect = new RectF(stickerItem.contentRect);
                    stickerItem.expandBorder();
                    // The source rect covers the whole delete icon bitmap.
                    stickerItem.iconSrcRect = new Rect(0, 0, StickerItem.deleteIcon.getWidth(), StickerItem.deleteIcon.getHeight());
                    if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                        stickerItem.deleteIconRect = new RectF(stickerItem.borderRect.left - 30.0f, stickerItem.borderRect.top - 30.0f, stickerItem.borderRect.left + 30.0f, stickerItem.borderRect.top + 30.0f);
                        stickerItem.rotateIconRect = new RectF(stickerItem.borderRect.right - 30.0f, stickerItem.borderRect.bottom - 30.0f, stickerItem.borderRect.right + 30.0f, stickerItem.borderRect.bottom + 30.0f);
                    } else {
                        // Each handle is a 60-pixel square centred on a border corner: delete at
                        // the top-right, rotate at the bottom-left.
                        stickerItem.deleteIconRect = new RectF(stickerItem.borderRect.right - 30.0f, stickerItem.borderRect.top - 30.0f, stickerItem.borderRect.right + 30.0f, stickerItem.borderRect.top + 30.0f);
                        stickerItem.rotateIconRect = new RectF(stickerItem.borderRect.left - 30.0f, stickerItem.borderRect.bottom - 30.0f, stickerItem.borderRect.left + 30.0f, stickerItem.borderRect.bottom + 30.0f);
                    }
                    // Scaling and rotating use the same bottom-left handle area. It is copied into
                    // a separate RectF so the two rects can change independently.
                    stickerItem.scaleRect = new RectF(stickerItem.rotateIconRect);
                    if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                        // Shifting the bottom-left handle up by the border height puts horizontal
                        // flip at the top-left corner. Shifting it right by the border width puts
                        // vertical flip at the bottom-right. With delete and rotate, all four
                        // corners carry a handle.
                        stickerItem.flipHorizontalRect = new RectF(stickerItem.scaleRect.left, stickerItem.scaleRect.top - stickerItem.borderRect.height(), stickerItem.scaleRect.right, stickerItem.scaleRect.bottom - stickerItem.borderRect.height());
                        stickerItem.flipVerticalRect = new RectF(stickerItem.scaleRect.left + stickerItem.borderRect.width(), stickerItem.scaleRect.top, stickerItem.scaleRect.right + stickerItem.borderRect.width(), stickerItem.scaleRect.bottom);
                    }
                    stickerItem.deleteRect = new RectF(stickerItem.deleteIconRect);
                    // Clears the flag on the previously selected sticker before the new one takes
                    // its place.
                    if (stickerView.selectedSticker != null) {
                        stickerView.selectedSticker.selected = false;
                    }
                    stickerView.selectedSticker = stickerItem;
                    stickerView.selectedSticker.selected = false;
                    // getRotationOffset uses the same formula as updateLayoutForRotation, and
                    // earlier stickers received deltas that add up to that angle from 0. The new
                    // sticker therefore starts at the angle the others were turned to, and later
                    // deltas keep it in step.
                    stickerItem.rotate(((MainActivity) stickerView.context).uiManager.getRotationOffset());
                    // Keys come from a running counter, one above the previous count, so each
                    // added sticker gets a fresh key.
                    int key = stickerView.stickerCount + 1;
                    stickerView.stickerCount = key;
                    stickerView.stickers.put(key, stickerItem);
                    stickerView.invalidate();
                }
                // Runs whether or not a bitmap arrived.
                CameraPageBase.this.activity.resetPhotoMode();
            }
        };
        return stickerAdapter;
    }

    /**
     * Shows the built-in stamp set: 20 asset paths (A01–A10, B01–B05 and C01–C05, in that order),
     * listed in a new adapter from createStickerAdapter.
     */
    public final void showStickers() {
        if (this.activity != null) {
            this.activity.findViewById(R.id.rv_sticker).setVisibility(View.VISIBLE);
            if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                this.activity.findViewById(R.id.rv_sticker_type).setVisibility(View.GONE);
            }
            StickerAdapter stickerAdapter = createStickerAdapter();
            stickerAdapter.assetMode = true;
            // Handles both an adapter whose paths list is null and one that already has a list, so
            // the paths never hold entries from an earlier call.
            if (stickerAdapter.paths == null) {
                stickerAdapter.paths = new ArrayList<>();
            } else {
                stickerAdapter.paths.clear();
            }
            String[] strArr = new String[20];
            strArr[0] = "sticker/stamp/A01.png";
            strArr[1] = "sticker/stamp/A02.png";
            strArr[2] = "sticker/stamp/A03.png";
            strArr[3] = "sticker/stamp/A04.png";
            strArr[4] = "sticker/stamp/A05.png";
            strArr[5] = "sticker/stamp/A06.png";
            strArr[6] = "sticker/stamp/A07.png";
            strArr[7] = "sticker/stamp/A08.png";
            strArr[8] = "sticker/stamp/A09.png";
            strArr[9] = "sticker/stamp/A10.png";
            strArr[10] = "sticker/stamp/B01.png";
            strArr[11] = "sticker/stamp/B02.png";
            strArr[12] = "sticker/stamp/B03.png";
            strArr[13] = "sticker/stamp/B04.png";
            strArr[14] = "sticker/stamp/B05.png";
            strArr[15] = "sticker/stamp/C01.png";
            strArr[16] = "sticker/stamp/C02.png";
            strArr[17] = "sticker/stamp/C03.png";
            strArr[18] = "sticker/stamp/C04.png";
            strArr[19] = "sticker/stamp/C05.png";
            Collections.addAll(stickerAdapter.paths, strArr);
            stickerAdapter.assetMode = true;
            // The listing changed after the adapter was attached, so a notify is needed for the
            // rows to appear.
            stickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the files of the folder as stickers, read from disk rather than from assets.
     */
    public final void showCustomStickers(String folder) {
        // Each path is the folder, File.separator and the entry name joined together; a folder
        // given with a trailing separator yields a doubled separator.
        if (this.activity != null) {
            this.activity.findViewById(R.id.rv_sticker).setVisibility(View.VISIBLE);
            if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                this.activity.findViewById(R.id.rv_sticker_type).setVisibility(View.GONE);
            }
            ArrayList<String> paths = new ArrayList<>();
            // File.list returns null when folder is not a readable directory. The loop then throws
            // NullPointerException, which the caller in onSelected catches. Entries come in
            // whatever order the file system returns, and every entry is added, folders and
            // non-image files included.
            for (String name : new File(folder).list()) {
                paths.add(folder + File.separator + name);
            }
            // The adapter is created only after the listing succeeds, so a failed listing leaves
            // the previous adapter in place.
            StickerAdapter stickerAdapter = createStickerAdapter();
            stickerAdapter.assetMode = false;
            // The new list replaces the adapter's paths outright; no earlier entries remain.
            stickerAdapter.paths = paths;
            stickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Photo and video modes show complementary sets. Video hides the sticker, ratio and flash
     * buttons and shows torch; photo does the reverse. Because flash and torch share a slot,
     * exactly one of them is visible after each call. The switch button shows the icon of the mode
     * it would switch to.
     */
    public final void updateCaptureModeButtons() {
        RelativeLayout relativeLayout = (RelativeLayout) this.activity.findViewById(R.id.rl_function);
        ImageButton switchVideoButton = (ImageButton) this.activity.findViewById(R.id.switch_video);
        ImageButton stickerButton = (ImageButton) this.activity.findViewById(R.id.sticker);
        ImageButton flashButton = (ImageButton) this.activity.findViewById(R.id.flash);
        ImageButton ratioButton = (ImageButton) this.activity.findViewById(R.id.ratio);
        ImageButton torchButton = (ImageButton) this.activity.findViewById(R.id.torch);
        if (this.activity.appInterface.isVideoMode()) {
            switchVideoButton.setImageResource(R.drawable.switch_picture);
            if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                relativeLayout.setVisibility(View.INVISIBLE);
            }
            stickerButton.setVisibility(View.INVISIBLE);
            ratioButton.setVisibility(View.INVISIBLE);
            flashButton.setVisibility(View.INVISIBLE);
            torchButton.setVisibility(View.VISIBLE);
            return;
        }
        switchVideoButton.setImageResource(R.drawable.switch_video);
        if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            relativeLayout.setVisibility(View.VISIBLE);
        }
        stickerButton.setVisibility(View.VISIBLE);
        ratioButton.setVisibility(View.VISIBLE);
        flashButton.setVisibility(View.VISIBLE);
        torchButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Empty hook for subclasses, called once near the end of the constructor.
     */
    public void onSetup() {
    }

    /**
     * 4x3 and 1x1 give the root the dark theme colour. Full screen and any other stored value give
     * colour 0, which is fully transparent, so whatever lies behind the root shows through.
     */
    protected final void applyRatioBackground() {
        String ratio = PreferenceManager.getDefaultSharedPreferences(this.activity).getString("preference_ratio", "preference_ratio_fs");
        RelativeLayout root = (RelativeLayout) this.activity.findViewById(R.id.root);
        RelativeLayout bottomBar = (RelativeLayout) this.activity.findViewById(R.id.bottom_bar);
        if (ratio.equals("preference_ratio_4x3")) {
            root.setBackgroundColor(ThemeColors.darkBackground);
            if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                bottomBar.setBackgroundColor(ThemeColors.darkBackground);
            }
        } else if (ratio.equals("preference_ratio_1x1")) {
            root.setBackgroundColor(ThemeColors.darkBackground);
            if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                bottomBar.setBackgroundColor(ThemeColors.darkBackground);
            }
        } else if (ratio.equals("preference_ratio_fs")) {
            root.setBackgroundColor(0);
            if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                bottomBar.setBackgroundColor(ThemeColors.barBackground);
            }
        } else {
            root.setBackgroundColor(0);
            if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                bottomBar.setBackgroundColor(ThemeColors.barBackground);
            }
        }

    }

    /**
     * Starts with an empty list handed to the adapter. Nothing here adds scene entries;
     * refreshSceneList redraws the list after it changes.
     */
    public final void initSceneList() {
        RecyclerView recyclerView = (RecyclerView) this.activity.findViewById(R.id.rv_scene);
        this.sceneItems = new ArrayList<>();
        this.sceneAdapter = new SceneAdapter(this.activity, this.sceneItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setAdapter(this.sceneAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Same pattern as initSceneList. filterIsoOptions later fills isoItems, and only while the
     * list is still empty.
     */
    public final void initIsoList() {
        RecyclerView recyclerView = (RecyclerView) this.activity.findViewById(R.id.rv_iso);
        this.isoItems = new ArrayList<>();
        this.isoAdapter = new IsoAdapter(this.activity, this.isoItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setAdapter(this.isoAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Same pattern for white balance; refreshWhiteBalanceList redraws the list after it changes.
     */
    public final void initWhiteBalanceList() {
        RecyclerView recyclerView = (RecyclerView) this.activity.findViewById(R.id.rv_white_balance);
        this.whiteBalanceItems = new ArrayList<>();
        this.whiteBalanceAdapter = new WhiteBalanceAdapter(this.activity, this.whiteBalanceItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setAdapter(this.whiteBalanceAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * The grid manager used here has two rows and scrolls horizontally, so positions fill column
     * by column: 0 and 1 in the first column, 2 and 3 in the next. scrollFilterIntoView's edge
     * checks depend on this pairing.
     */
    public final void initFilterList() {
        this.filterList = (RecyclerView) this.activity.findViewById(R.id.rv_filter);
        this.filterAdapter = new FilterAdapter(this.activity, this.filterTypes);
        if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            SpeedLinearLayoutManager speedLinearLayoutManager = new SpeedLinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
            this.filterList.setLayoutManager(speedLinearLayoutManager);
        } else {
            SpeedGridLayoutManager speedGridLayoutManager = new SpeedGridLayoutManager(this.activity, 2, LinearLayoutManager.HORIZONTAL, false);
            this.filterList.setLayoutManager(speedGridLayoutManager);
        }
        this.filterList.setAdapter(this.filterAdapter);
    }

    // Scrolls the filter list by one item when the given position sits at the visible edge.
    public final void scrollFilterIntoView(int position) {
        // Needs initFilterList first. The first-edge check wins. Example, with 40 filters and
        // positions 6 to 15 visible: tapping 7 scrolls to 5 unless position 0 is fully visible.
        // Tapping 14 scrolls to 16 unless position 39 is fully visible.
        int itemCount = this.filterList.getAdapter().getItemCount();
        int first;
        int last;
        boolean firstIsTarget;
        boolean atStart;
        boolean lastIsTarget;
        boolean atEnd;
        if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) this.filterList.getLayoutManager();
            first = linearLayoutManager.findFirstVisibleItemPosition();
            int firstComplete = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            firstIsTarget = first == position;
            atStart = firstComplete == 0;
            last = linearLayoutManager.findLastVisibleItemPosition();
            int lastComplete = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            lastIsTarget = last == position;
            atEnd = lastComplete == itemCount - 1;
        } else {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) this.filterList.getLayoutManager();
            first = gridLayoutManager.findFirstVisibleItemPosition();
            int firstComplete = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
            // In a two-row grid the edge column holds two positions, so both first and first + 1
            // count as the left edge.
            firstIsTarget = first == position || first + 1 == position;
            atStart = firstComplete == 0;
            last = gridLayoutManager.findLastVisibleItemPosition();
            int lastComplete = gridLayoutManager.findLastCompletelyVisibleItemPosition();
            // Likewise, last and last − 1 form the right edge column.
            lastIsTarget = last == position || last - 1 == position;
            atEnd = lastComplete == itemCount - 1;
        }
        if (firstIsTarget && !atStart) {
            int previous = first - 1;
            // Clamped to 0, for when the first visible position is 0 but only partly shown.
            this.filterList.smoothScrollToPosition(previous >= 0 ? previous : 0);
        } else if (lastIsTarget && !atEnd) {
            int next = last + 1;
            // Clamped to the final position, itemCount − 1.
            this.filterList.smoothScrollToPosition(next > itemCount - 1 ? itemCount - 1 : next);
        }
    }

    /**
     * Turns the view to absolute angle degrees the shorter way round. Going from 270° to 0°, the raw
     * delta of −270 becomes +90. The 181° threshold leaves an exact ±180° unchanged, and only one
     * 360° wrap is applied.
     */
    private static void rotateView(View view, float degrees) {
        float rotation = degrees - view.getRotation();
        if (rotation > 181.0f) {
            rotation -= 360.0f;
        } else if (rotation < -181.0f) {
            rotation += 360.0f;
        }
        // Starts a 100 ms ease-in-out turn relative to the view's current rotation. Because
        // getRotation above includes any turn already applied, calling again with the same angle
        // gives a delta of 0.
        view.animate().rotationBy(rotation).setDuration(100L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    /**
     * Recomputes the UI angle and pushes it to the rotated buttons, the preview, placed stickers,
     * the three pro lists and the subclass hook. Then it resizes the seek bars and refreshes the
     * shutter button.
     */
    public void updateLayoutForRotation() {
        int displayDegrees;
        this.uiOnRight = PreferenceManager.getDefaultSharedPreferences(this.activity).getString("preference_ui_placement", "ui_right").equals("ui_right");
        int rotation = this.activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                displayDegrees = 0;
                break;
            case Surface.ROTATION_90:
                displayDegrees = 90;
                break;
            case Surface.ROTATION_180:
                displayDegrees = 180;
                break;
            case Surface.ROTATION_270:
                displayDegrees = 270;
                break;
            default:
                displayDegrees = 0;
                break;
        }
        // Counter-rotation for display and sensor together, where the outer modulo turns 360 into
        // 0. ROTATION_90 with sensorOrientation 0 gives (360 − 90) % 360 = 270; display 0 with
        // sensor 0 gives 360 % 360 = 0.
        int uiRotation = (360 - ((displayDegrees + this.sensorOrientation) % 360)) % 360;
        this.activity.preview.uiRotation = uiRotation;
        rotateView(this.activity.findViewById(R.id.settings), uiRotation);
        rotateView(this.activity.findViewById(R.id.switch_camera), uiRotation);
        rotateView(this.activity.findViewById(R.id.gallery), uiRotation);
        rotateView(this.activity.findViewById(R.id.switch_video), uiRotation);
        rotateView(this.activity.findViewById(R.id.filter), uiRotation);
        rotateView(this.activity.findViewById(R.id.sticker), uiRotation);
        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            // Beauty, more and home buttons turn as well here.
            rotateView(this.activity.findViewById(R.id.iv_beauty), uiRotation);
            rotateView(this.activity.findViewById(R.id.more), uiRotation);
            rotateView(this.activity.findViewById(R.id.home), uiRotation);
        }
        rotateView(this.activity.findViewById(R.id.take_photo), uiRotation);
        rotateView(this.activity.findViewById(R.id.flash), uiRotation);
        rotateView(this.activity.findViewById(R.id.ratio), uiRotation);
        rotateView(this.activity.findViewById(R.id.led), uiRotation);
        rotateView(this.activity.findViewById(R.id.torch), uiRotation);
        StickerView stickerView = (StickerView) this.activity.findViewById(R.id.sticker_view);
        // Stickers turn by the change since the last call, so lastOrientation must be updated
        // after this loop. It starts at 0, so the first call turns them by the whole uiRotation.
        LinkedHashMap<Integer, StickerItem> bank = stickerView.getBank();
        for (Integer num : bank.keySet()) {
            // Stickers get the raw difference, without rotateView's shorter-way wrap, so going
            // from 270 back to 0 turns each sticker by −270.
            bank.get(num).rotate(uiRotation - this.lastOrientation);
        }
        stickerView.invalidate();
        this.lastOrientation = uiRotation;
        // The hook receives the new angle after the stickers and lastOrientation are updated.
        onRotationChanged(uiRotation);
        // Each adapter may still be null if its init method has not run. A rotation change redraws
        // every row.
        if (this.sceneAdapter != null) {
            this.sceneAdapter.rotation = uiRotation;
            this.sceneAdapter.notifyDataSetChanged();
        }
        if (this.isoAdapter != null) {
            this.isoAdapter.rotation = uiRotation;
            this.isoAdapter.notifyDataSetChanged();
        }
        if (this.whiteBalanceAdapter != null) {
            this.whiteBalanceAdapter.rotation = uiRotation;
            this.whiteBalanceAdapter.notifyDataSetChanged();
        }
        View pauseVideo = this.activity.findViewById(R.id.pause_video);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pauseVideo.getLayoutParams();
        // Clearing the left rule first keeps only the right one, which pins the pause button to
        // the right edge.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        pauseVideo.setLayoutParams(layoutParams);
        rotateView(pauseVideo, uiRotation);
        if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            View zoomSeekBar = this.activity.findViewById(R.id.zoom_seekbar);
            RelativeLayout.LayoutParams seekBarParams = (RelativeLayout.LayoutParams) zoomSeekBar.getLayoutParams();
            seekBarParams.width = ScreenUtils.getScreenSize(this.activity)[1] / 4;
            zoomSeekBar.setLayoutParams(seekBarParams);
        } else {
            View zoomSeekBar = this.activity.findViewById(R.id.zoom_seekbar);
            RelativeLayout.LayoutParams seekBarParams = (RelativeLayout.LayoutParams) zoomSeekBar.getLayoutParams();
            // Width from a dimension resource, cut to whole pixels by the int cast.
            seekBarParams.width = (int) this.activity.getResources().getDimension(R.dimen.zoom_seekbar_width);
            zoomSeekBar.setLayoutParams(seekBarParams);
        }
        if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            View exposureSeekBar = this.activity.findViewById(R.id.exposure_seekbar);
            RelativeLayout.LayoutParams seekBarParams = (RelativeLayout.LayoutParams) exposureSeekBar.getLayoutParams();
            seekBarParams.width = ScreenUtils.getScreenSize(this.activity)[1] / 4;
            exposureSeekBar.setLayoutParams(seekBarParams);
        } else {
            // Subclasses place the exposure control here.
            onExposureLayout();
        }
        // Keeps the shutter image and descriptions current after the relayout.
        updateTakePhotoButton();
    }

    protected void onExposureLayout() {
    }

    protected void onRotationChanged(float rotation) {
    }

    /**
     * There are three outcomes. Photo mode gets the photo selector and take-photo text. Video mode
     * gets the recording image and stop text while recording, or the video selector and start text
     * otherwise. The switch button's text names the other mode, and nothing changes while preview
     * is null.
     */
    public final void updateTakePhotoButton() {
        if (this.activity.preview != null) {
            ImageButton imageButton = (ImageButton) this.activity.findViewById(R.id.take_photo);
            int drawableId = R.drawable.take_photo_selector;
            int descriptionId = R.string.take_photo;
            int switchDescriptionId = R.string.switch_to_video;
            if (this.activity.preview.videoMode) {
                drawableId = this.activity.preview.isVideoRecording() ? R.drawable.take_video_recording : R.drawable.take_video_selector;
                descriptionId = this.activity.preview.isVideoRecording() ? R.string.stop_video : R.string.start_video;
                switchDescriptionId = R.string.switch_to_photo;
            }
            imageButton.setImageResource(drawableId);
            imageButton.setContentDescription(this.activity.getResources().getString(descriptionId));
            // An ImageButton cannot report which resource it shows, so the drawable id is kept in
            // the tag for code that needs to know it.
            imageButton.setTag(drawableId);
            ((ImageButton) this.activity.findViewById(R.id.switch_video)).setContentDescription(this.activity.getResources().getString(switchDescriptionId));
        }
    }

    public final void updateSwitchCameraButton() {
        if (this.activity.preview != null && this.activity.preview.canSwitchCamera()) {
            ImageButton imageButton = (ImageButton) this.activity.findViewById(R.id.switch_camera);
            // The description names the facing of the camera a switch would open, not the current
            // one. With only one camera, nothing changes.
            int cameraId = this.activity.getNextCameraId();
            int descriptionId = this.activity.preview.cameraControllerManager.isFrontFacing(cameraId) ? R.string.switch_to_front_camera : R.string.switch_to_back_camera;
            imageButton.setContentDescription(this.activity.getResources().getString(descriptionId));
        }
    }

    public final void updatePauseVideoButton() {
        View pauseVideo = this.activity.findViewById(R.id.pause_video);
        // Reads preview without a null check, so call this only once the preview exists. The text
        // offers resume while paused and pause otherwise.
        int descriptionId = this.activity.preview.videoPaused ? R.string.resume_video : R.string.pause_video;
        pauseVideo.setContentDescription(this.activity.getResources().getString(descriptionId));
    }

    public final boolean isUiLocked() {
        return this.uiLocked;
    }

    /**
     * Immersive mode is refreshed only when showing. The views are changed through runOnUiThread,
     * so callers need not be on the UI thread.
     */
    public final void setUiVisible(final boolean visible) {
        this.uiVisible = visible;
        if (!this.uiLocked) {
            if (visible && this.activity.isImmersiveModeEnabled()) {
                this.activity.refreshImmersiveMode();
            }
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The switch-camera button is changed
                    // only when more than one camera exists.
                    int visibility = visible ? View.VISIBLE : View.GONE;
                    View switchCamera = CameraPageBase.this.activity.findViewById(R.id.switch_camera);
                    CameraPageBase.this.activity.findViewById(R.id.switch_video);
                    if (CameraPageBase.this.activity.preview.cameraControllerManager.getCameraCount() > 1) {
                        switchCamera.setVisibility(visibility);
                    }
                }
            });
        }
    }

    /**
     * Copies the controller's current zoom into the seek bar, which clamps it to its own max.
     * Needs preview and its cameraController to be set.
     */
    public final void syncZoomSeekBar() {
        ((SeekBar) this.activity.findViewById(R.id.zoom_seekbar)).setProgress(this.activity.preview.cameraController.getZoom());
    }

    /**
     * Adds change to the progress of seek bar seekBarId, clamped to 0..max. Progress 98 with max 100 and a
     * step of 5 gives 100.
     */
    public final void adjustSeekBar(int seekBarId, int change) {
        int clamped;
        SeekBar seekBar = (SeekBar) this.activity.findViewById(seekBarId);
        int progress = seekBar.getProgress() + change;
        if (progress < 0) {
            clamped = 0;
        } else {
            clamped = progress > seekBar.getMax() ? seekBar.getMax() : progress;
        }
        // Skips the call when clamping leaves the value unchanged, for example a positive change
        // at max.
        if (clamped != seekBar.getProgress()) {
            seekBar.setProgress(clamped);
        }
    }

    /**
     * Returns true when the key was consumed. Volume and media keys follow the stored preference;
     * camera, focus, menu and zoom keys have fixed actions; any other key returns false.
     */
    public final boolean handleKeyEvent(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                // Only volume keys set these flags; media keys go on to the same preference
                // handling.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    this.volumeUpPressed = true;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    this.volumeDownPressed = true;
                }
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
                String volumeKeys = defaultSharedPreferences.getString("preference_volume_keys", "volume_take_photo");
                // Media keys act only when the preference is to take a photo, or when a wired
                // headset is on. Otherwise break leaves the outer switch and the method returns
                // false, so the key is not consumed.
                if ((keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_STOP) && !volumeKeys.equals("volume_take_photo")) {
                    AudioManager audioManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager == null || !audioManager.isWiredHeadsetOn()) {
                        break;
                    }
                }
                // The preference is read on every key press, so a settings change applies at once.
                switch (volumeKeys) {
                    case "volume_take_photo":
                        this.activity.takePicture();
                        return true;
                    case "volume_focus":
                        // Both volume keys down at once take a picture.
                        if (this.volumeUpPressed && this.volumeDownPressed) {
                            this.activity.takePicture();
                            return true;
                        }
                        // Focus runs only on the first event of a press, when down time equals
                        // event time. It is also skipped in manual2 focus mode and while a photo
                        // or timer is running. Every path still consumes the key.
                        if ((this.activity.preview.getCurrentFocusValue() != null && this.activity.preview.getCurrentFocusValue().equals("focus_mode_manual2"))
                                || event.getDownTime() != event.getEventTime() || this.activity.preview.isTakingPhotoOrOnTimer()) {
                            return true;
                        }
                        this.activity.preview.requestAutoFocus();
                        return true;
                    case "volume_zoom":
                        // Any other key here, media keys included, takes the increaseZoom path.
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                            this.activity.decreaseZoom();
                            return true;
                        }
                        this.activity.increaseZoom();
                        return true;
                    case "volume_exposure":
                        if (this.activity.preview.cameraController != null) {
                            // Any ISO other than auto stops volume exposure stepping, though the
                            // key is still consumed. Without a camera controller, nothing happens
                            // either.
                            boolean manualIso = !defaultSharedPreferences.getString("preference_iso", "auto").equals("auto");
                            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                                if (manualIso) {
                                    return true;
                                }
                                // Exposure steps by one in the key's direction: up is +1, down −1.
                                this.activity.setExposureProgress(1);
                                return true;
                            }
                            if (manualIso) {
                                return true;
                            }
                            this.activity.setExposureProgress(-1);
                        }
                        return true;
                    case "volume_auto_stabilise":
                        if (this.activity.isCameraOpen) {
                            // Flips the stored auto-stabilise flag, and apply writes it in the
                            // background. Acts only while the camera is open.
                            boolean autoStabilise = !defaultSharedPreferences.getBoolean("preference_auto_stabilise", false);
                            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                            editor.putBoolean("preference_auto_stabilise", autoStabilise);
                            editor.apply();
                            this.activity.getResources().getString(R.string.preference_auto_stabilise);
                            this.activity.getResources().getString(autoStabilise ? R.string.on : R.string.off);
                        }
                        return true;
                    case "volume_really_nothing":
                        return true;
                    // An unknown preference value leaves the key unconsumed, so the system handles
                    // it.
                    default:
                        return false;
                }
            }
            case KeyEvent.KEYCODE_CAMERA:
                // The first press captures. A held key's repeats have a repeat count above 0 and
                // fall through.
                if (event.getRepeatCount() == 0) {
                    this.activity.takePicture();
                    return true;
                }
                // falls through to the focus key handling
            case KeyEvent.KEYCODE_FOCUS:
                // A repeat has an event time later than its down time. So the fall-through from a
                // held camera key consumes the key without refocusing.
                if (event.getDownTime() == event.getEventTime() && !this.activity.preview.isTakingPhotoOrOnTimer()) {
                    this.activity.preview.requestAutoFocus();
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                // Opens settings with no source view.
                this.activity.clickedSettings(null);
                return true;
            case KeyEvent.KEYCODE_ZOOM_IN:
                this.activity.decreaseZoom();
                return true;
            case KeyEvent.KEYCODE_ZOOM_OUT:
                this.activity.increaseZoom();
                return true;
            default:
                break;
        }
        return false;
    }

    public final void refreshSceneList() {
        if (this.sceneAdapter != null) {
            this.sceneAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills isoItems only on a call that finds it empty, keeping the supported values IsoAdapter
     * has an icon for, in the given order. For supports A, B, C where only A and C have icons, the
     * result is A, C. Returns isoItems as it is (null before initIsoList) when the adapter is
     * missing or supports is null.
     */
    public final List<String> filterIsoOptions(List<String> supports) {
        if (this.isoAdapter != null && this.isoItems.size() == 0 && supports != null) {
            for (String s : supports) {
                if (this.isoAdapter.icons.containsKey(s)) {
                    this.isoItems.add(s);
                }
            }
            this.isoAdapter.notifyDataSetChanged();
        }
        return this.isoItems;
    }

    public final void refreshIsoList() {
        if (this.isoAdapter != null) {
            this.isoAdapter.notifyDataSetChanged();
        }
    }

    public final void refreshWhiteBalanceList() {
        if (this.whiteBalanceAdapter != null) {
            this.whiteBalanceAdapter.notifyDataSetChanged();
        }
    }

    public final void refreshFilterList() {
        if (this.filterAdapter != null) {
            this.filterAdapter.notifyDataSetChanged();
        }
    }

    public final void selectFilter(String filter) {
        if (this.filterAdapter != null) {
            // scrollToPosition jumps without animation, unlike the smooth scrolling in
            // scrollFilterIntoView. Does nothing until initFilterList has built the adapter.
            int offset = this.filterAdapter.getOffset(filter);
            ((RecyclerView) this.activity.findViewById(R.id.rv_filter)).scrollToPosition(offset);
        }
    }

    public final void refreshBeautyList() {
        if (this.beautyAdapter != null) {
            this.beautyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Gives the same angle updateLayoutForRotation computes, without applying it. ROTATION_180
     * with sensorOrientation 270 gives (360 − 450 % 360) % 360 = 270.
     */
    public final int getRotationOffset() {
        int displayDegrees;
        int rotation = this.activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                displayDegrees = 90;
                break;
            case Surface.ROTATION_180:
                displayDegrees = 180;
                break;
            case Surface.ROTATION_270:
                displayDegrees = 270;
                break;
            default:
                displayDegrees = 0;
                break;
        }
        return (360 - ((displayDegrees + this.sensorOrientation) % 360)) % 360;
    }

    public final void updateRatioButton() {
        // Maps the stored ratio through CameraFlags, while the constructor maps it inline.
        int iconRes = CameraFlags.ratioDrawableFor(PreferenceManager.getDefaultSharedPreferences(this.activity).getString("preference_ratio", "preference_ratio_fs"));
        ((ImageButton) this.activity.findViewById(R.id.ratio)).setImageResource(iconRes);
    }

    /** the device orientation the layout was last turned to: 0, 90, 180 or 270 */
    public int currentOrientation;
    /** the timer control of an open sub-page; none is open on this screen */
    public TimerControl timerControl;
    /**
     * Tracks only what setStickerPanelExpanded last set; showStickers and showCustomStickers make
     * rv_sticker visible without changing it.
     */
    private boolean stickerPanelExpanded;

    /**
     * A countdown control: its state and how to apply one.
     */
    public static class TimerControl {
        /**
         * Holds whatever applyState last stored; no range is checked.
         */
        public int state;

        public void applyState(int state) {
            this.state = state;
        }
    }

    /** The scene, ISO and white-balance lists of pro mode. */
    public final void initAdapters() {
        // Calling this again creates new empty lists and adapters, so filterIsoOptions would fill
        // the ISO list again.
        initSceneList();
        initIsoList();
        initWhiteBalanceList();
    }

    public final boolean isStickerPanelExpanded() {
        return stickerPanelExpanded;
    }

    /** Shows or hides the sticker grid under the sticker types. */
    public final void setStickerPanelExpanded(boolean expanded) {
        // Flag and visibility change together, keeping isStickerPanelExpanded in step with
        // rv_sticker.
        stickerPanelExpanded = expanded;
        this.activity.findViewById(R.id.rv_sticker).setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    /** The built-in sticker type (type 0) and its stickers. */
    public final void showStickerTypes() {
        // showStickers already shows rv_sticker; the extra call records the flag.
        showStickers();
        setStickerPanelExpanded(true);
    }

    /** The stickers of a downloaded type. */
    public final void showStickerType(int index) {
        // The folder is the sticker directory plus the type name at index, so index must lie
        // within 0 to 6. Unlike the type listener, this path has no try block, so a listing
        // failure reaches the caller.
        showCustomStickers(StickerFiles.getStickerDir(this.activity) + java.io.File.separator + this.stickerTypes[index]);
        setStickerPanelExpanded(true);
    }

    /** Lays the controls out again for the camera just opened. */
    public final void resetPreviewState() {
        // Same as updateLayoutForRotation.
        updateLayoutForRotation();
    }

    /** Removes the stickers placed on the preview. */
    public final void clearOverlays() {
        // Does nothing when the layout has no sticker view.
        StickerView stickerView = (StickerView) this.activity.findViewById(R.id.sticker_view);
        if (stickerView != null) {
            stickerView.clear();
        }
    }

    /** A short white flash over the preview when a picture is taken. */
    public final void showCaptureAnimation() {
        // Opacity drops to 30% and returns to full over 200 ms; a second call restarts from 0.3.
        final View preview = this.activity.findViewById(R.id.preview);
        preview.setAlpha(0.3f);
        preview.animate().alpha(1.0f).setDuration(200).start();
    }
}
