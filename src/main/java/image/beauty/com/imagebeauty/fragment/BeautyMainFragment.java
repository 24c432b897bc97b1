/*
 * Runs the main menu of beauty tools for BeautyActivity and prepares each tool by hand when its
 * row is tapped. Every row layout sends its clicks to onClick. onClick broadcasts the tool's
 * title, turns the activity's view pager to that tool's page, and then sets up the matching tool
 * fragment directly: it copies sourceBitmap, installs listeners on shared views, and for face
 * tools either starts face detection or reuses the cached facePoints. The eight decoration rows go
 * through showEffectPanel, which configures BeautyDecorFragment and the sticker view.
 * onActivityCreated binds the rows and may play an intro slide. The activity field must be set
 * before any click, and onDestroyView releases the teeth-whitening copy.
 */
package image.beauty.com.imagebeauty.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.image.AppConfig;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;
import com.brinelin.imageeditlibrary.editimage.utils.StickerBitmaps;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import com.facedetect.asmlibrary.AsmLibraryLoader;
import com.image.common.util.BitmapUtil;
import com.umeng.analytics.MobclickAgent;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.data.HairColors;
import image.beauty.com.imagebeauty.data.LipColors;
import image.beauty.com.imagebeauty.view.BigEyesView;
import image.beauty.com.imagebeauty.view.SlimFaceView;
import image.beauty.com.imagebeauty.view.sticker.BitmapStickerIcon;
import image.beauty.com.imagebeauty.view.sticker.CircleIconEvent;
import image.beauty.com.imagebeauty.view.sticker.DeleteIconEvent;
import image.beauty.com.imagebeauty.view.sticker.FlipIconEvent;
import image.beauty.com.imagebeauty.view.sticker.StickerView;
import image.beauty.com.imagebeauty.view.sticker.ZoomIconEvent;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fragment holding the tool grid. It reaches into BeautyActivity and into the activity's tool
 * fragments, writing their fields and calling their methods, so a tool's on-screen state is
 * decided here as well as in its own class.
 */
public final class BeautyMainFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Host activity whose views and tool fragments onClick drives. Nothing in this class assigns
     * it except onDestroyView, which sets it to null, so it has to be assigned before clicks
     * arrive.
     */
    public BeautyActivity activity;
    private View rootView;
    /**
     * Row holding the tool buttons; the intro animation moves and fades this view.
     */
    private LinearLayout itemLayout;
    /**
     * Each of these layouts is one clickable tool entry; onClick and showEffectPanel tell them
     * apart by reference.
     */
    private LinearLayout retouchLayout;
    private LinearLayout beautyFilterLayout;
    private LinearLayout smootherLayout;
    private LinearLayout brightSkinLayout;
    private LinearLayout skinColorLayout;
    private LinearLayout hairColorLayout;
    private LinearLayout lipColorLayout;
    private LinearLayout teethWhiteLayout;
    private LinearLayout bigEyesLayout;
    private LinearLayout slimFaceLayout;
    private LinearLayout brightEyesLayout;
    private LinearLayout absLayout;
    private LinearLayout pecsLayout;
    private LinearLayout armLayout;
    private LinearLayout eyeBrowLayout;
    private LinearLayout eyeLashLayout;
    private LinearLayout eyeShadowLayout;
    private LinearLayout contactsLayout;
    private LinearLayout blushLayout;
    /**
     * translateAnimator and alphaAnimator are overwritten when the second intro phase is built, so
     * after the intro they refer to that phase's animators.
     */
    private ObjectAnimator translateAnimator;
    private ObjectAnimator alphaAnimator;
    /**
     * The two sets run one after the other: the first places the row, and the second is started
     * from the first one's end listener.
     */
    private android.animation.AnimatorSet introAnimatorSet;
    private android.animation.AnimatorSet introDelayAnimatorSet;
    /**
     * Mutable copy of sourceBitmap made for teeth whitening and handed to colorView; this fragment
     * recycles it on a failed setup and in onDestroyView.
     */
    private Bitmap originalBitmap;
    /**
     * Plain factory with no arguments bundle; the caller still has to set activity.
     */
    public static final BeautyMainFragment newInstance(){
        return new BeautyMainFragment();
    }
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The root is inflated once with no parent and reused while the fragment keeps it;
        // onDestroyView clears it so a later view creation inflates a new one.
        if (rootView == null)
            rootView = layoutInflater.inflate(R.layout.main_fragment, null);
        return rootView;
    }
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView must already exist here, which holds because onCreateView runs before
        // onActivityCreated.
        itemLayout =  (LinearLayout)rootView.findViewById(R.id.item_layout);
        retouchLayout =  (LinearLayout)rootView.findViewById(R.id.ll_retouch);
        // Every row uses this fragment as its click listener, so all taps arrive in onClick.
        retouchLayout.setOnClickListener(this);
        beautyFilterLayout =  (LinearLayout)rootView.findViewById(R.id.ll_beauty_filter);
        beautyFilterLayout.setOnClickListener(this);
        smootherLayout =  (LinearLayout)rootView.findViewById(R.id.ll_smoother);
        smootherLayout.setOnClickListener(this);
        brightSkinLayout =  (LinearLayout)rootView.findViewById(R.id.ll_bright_skin);
        brightSkinLayout.setOnClickListener(this);
        skinColorLayout =  (LinearLayout)rootView.findViewById(R.id.ll_skin_color);
        skinColorLayout.setOnClickListener(this);
        hairColorLayout = (LinearLayout)rootView.findViewById(R.id.ll_hair_color);
        hairColorLayout.setOnClickListener(this);
        lipColorLayout =  (LinearLayout)rootView.findViewById(R.id.ll_lip_color);
        lipColorLayout.setOnClickListener(this);
        teethWhiteLayout = (LinearLayout)rootView.findViewById(R.id.ll_teeth_white);
        teethWhiteLayout.setOnClickListener(this);
        bigEyesLayout = (LinearLayout)rootView.findViewById(R.id.ll_big_eyes);
        bigEyesLayout.setOnClickListener(this);
        slimFaceLayout =  (LinearLayout)rootView.findViewById(R.id.ll_slim_face);
        slimFaceLayout.setOnClickListener(this);
        brightEyesLayout = (LinearLayout)rootView.findViewById(R.id.ll_bright_eyes);
        brightEyesLayout.setOnClickListener(this);
        absLayout = (LinearLayout)rootView.findViewById(R.id.ll_abs);
        absLayout.setOnClickListener(this);
        pecsLayout =  (LinearLayout)rootView.findViewById(R.id.ll_pecs);
        pecsLayout.setOnClickListener(this);
        armLayout =  (LinearLayout)rootView.findViewById(R.id.ll_arm);
        armLayout.setOnClickListener(this);
        eyeBrowLayout = (LinearLayout)rootView.findViewById(R.id.ll_eye_brow);
        eyeBrowLayout.setOnClickListener(this);
        eyeLashLayout =  (LinearLayout)rootView.findViewById(R.id.ll_eye_lash);
        eyeLashLayout.setOnClickListener(this);
        eyeShadowLayout = (LinearLayout)rootView.findViewById(R.id.ll_eye_shadow);
        eyeShadowLayout.setOnClickListener(this);
        contactsLayout =  (LinearLayout)rootView.findViewById(R.id.ll_contacts);
        contactsLayout.setOnClickListener(this);
        blushLayout = (LinearLayout)rootView.findViewById(R.id.ll_blush);
        blushLayout.setOnClickListener(this);
        // The intro runs only while the static AppConfig.showBeautyAnim is set and a context
        // exists; the flag is cleared at the end, so later calls skip it until something sets it
        // again.
        if (AppConfig.showBeautyAnim) {
            if (getContext() != null) {
                // The intro slide animation is shown at most three times.
                if (AppConfig.beautyAnimCount < 3) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    // The saved preference is the limit that lasts across launches, while
                    // AppConfig.beautyAnimCount is a static count that lives only as long as the
                    // process.
                    if (!sharedPreferences.getBoolean("is_beauty_anim_three_times", false)) {
                        introAnimatorSet = new android.animation.AnimatorSet();
                        introDelayAnimatorSet = new android.animation.AnimatorSet();
                        // Phase one moves itemLayout 600 px to the left and makes it fully
                        // transparent, so the row starts hidden off to the side.
                        translateAnimator = ObjectAnimator.ofFloat(itemLayout, "translationX", 0f, -600f);
                        alphaAnimator = ObjectAnimator.ofFloat(itemLayout, "alpha", 0f, 0f);
                        // Zero duration makes phase one jump straight to its end values instead of
                        // animating.
                        introAnimatorSet.setDuration(0);
                        introAnimatorSet.play(translateAnimator).with(alphaAnimator);
                        introAnimatorSet.start();
                        // When phase one ends, this listener builds phase two on the same
                        // itemLayout.
                        introAnimatorSet.addListener(new android.animation.AnimatorListenerAdapter() {
                            @Override
                            public final void onAnimationEnd(android.animation.Animator animator) {
                                super.onAnimationEnd(animator);
                                // Phase two slides the row from -600 back to 0, and alpha is held
                                // at 1 so the row is visible for the whole slide.
                                translateAnimator = ObjectAnimator.ofFloat(itemLayout, "translationX", -600f, 0f);
                                alphaAnimator = ObjectAnimator.ofFloat(itemLayout, "alpha", 1f, 1f);
                                // The slide starts 200 ms after phase one and lasts 1000 ms.
                                introDelayAnimatorSet.setStartDelay(200);
                                introDelayAnimatorSet.setDuration(1000);
                                introDelayAnimatorSet.play(translateAnimator).with(alphaAnimator);
                                introDelayAnimatorSet.start();
                            }
                        });
                        // The count rises only when the animation is actually set up, not when the
                        // preference already blocks it.
                        AppConfig.beautyAnimCount++;
                    }
                }
                // Once the in-memory count reaches 3, the preference is written with commit, which
                // saves synchronously, so the check above skips the animation on later launches.
                if (AppConfig.beautyAnimCount == 3) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("is_beauty_anim_three_times", true).commit();
                }
                AppConfig.showBeautyAnim = false;
            }
        }
    }
    @Override
    public final void onClick(View view) {
        // Before any tool opens, zooming is switched back on for the main image and a layout pass
        // is requested.
        if (activity.mainImageView != null) {
            ImageViewTouch imageView = activity.mainImageView;
            imageView.setScaleEnabled(true);
            imageView.requestLayout();
        }
        // Branches compare the tapped view by reference with the bound rows. A view matching none
        // of them gets only the zoom reset above.
        if (view.equals(retouchLayout)) {
            // Most branches first broadcast an Intent whose action and extra key are both
            // "fragment_name", carrying the tool's title string. The smoother and bright-skin
            // branches skip this when PhotoProcessing reports no support.
            Intent fragmentIntent = new Intent("fragment_name");
            fragmentIntent.putExtra("fragment_name", getContext().getResources().getString((R.string.retouch)));
            activity.sendBroadcast(fragmentIntent);
            if (activity.viewPager != null) {
                // Pager pages and selectedIndex use separate numbering: retouch is page 7 but
                // selectedIndex 8, skin tone is page 4 with index 5, and the other branches have
                // their own pairs.
                activity.viewPager.setCurrentItem(7);
            }
            if (activity.retouchFragment != null) {
                RetouchFragment fragment = activity.retouchFragment;
                // Retouch works on a mutable copy, so sourceBitmap stays untouched until the edit
                // is confirmed.
                fragment.sourceBitmap = fragment.activity.sourceBitmap.copy(fragment.activity.sourceBitmap.getConfig(), true);
                // selectedIndex is written through fragment.activity, the tool fragment's own
                // activity reference; the later branches do the same.
                fragment.activity.selectedIndex = 8;
                // Retouch hides the main menu and both tool bars and shows only the banner,
                // without null checks on these views.
                fragment.activity.mainMenuLayout.setVisibility(View.GONE);
                fragment.activity.mainToolLayout.setVisibility(View.GONE);
                fragment.activity.subToolLayout.setVisibility(View.GONE);
                fragment.activity.bannerLayout.setVisibility(View.VISIBLE);
            }
        }
        else if (view.equals(beautyFilterLayout)) {
            Intent fragmentIntent = new Intent("fragment_name");
            fragmentIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_filter));
            activity.sendBroadcast(fragmentIntent);
            if (activity.viewPager != null) {
                activity.viewPager.setCurrentItem(8);
            }
            if (activity.filterFragment != null) {
                // The filter branch only resets the filter fragment's state; it copies no bitmap
                // and sets no selectedIndex.
                activity.filterFragment.initFilterState();
            }
            // Records an analytics event with MobclickAgent; each tool branch uses its own event
            // id.
            MobclickAgent.onEvent(activity, "beauty_click_filter");
        }
        else if (view.equals(smootherLayout)) {
            // PhotoProcessing.isSupported gates smoothing. When it is false, only a long toast is
            // shown and nothing is broadcast, paged or logged.
            if (!PhotoProcessing.isSupported()) {
                Toast.makeText(getContext(), R.string.unsupport, Toast.LENGTH_LONG).show();
            }
            else {
                Intent fragmentIntent = new Intent("fragment_name");
                fragmentIntent.putExtra("fragment_name", getContext().getResources().getString((R.string.smoother)));
                activity.sendBroadcast(fragmentIntent);
                if (activity.viewPager != null) {
                    activity.viewPager.setCurrentItem(6);
                }
                if (activity.smootherFragment != null) {
                    // setupViews is called only when the activity already holds the smoother
                    // fragment; otherwise only the page changes.
                    activity.smootherFragment.setupViews();
                }
                MobclickAgent.onEvent(activity, "beauty_click_smoother");
            }
        }
        else if (view.equals(brightSkinLayout)) {
            // Same support gate and toast as the smoother branch, applied to skin brightening.
            if (!PhotoProcessing.isSupported()) {
                Toast.makeText(getContext(), R.string.unsupport, Toast.LENGTH_LONG).show();
            }
            else {
                Intent fragmentIntent = new Intent("fragment_name");
                fragmentIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.bright_color));
                activity.sendBroadcast(fragmentIntent);
                if (activity.viewPager != null) {
                    activity.viewPager.setCurrentItem(3);
                }
                if (activity.brightSkinFragment != null) {
                    activity.brightSkinFragment.setupViews();
                }
                MobclickAgent.onEvent(activity, "beauty_click_brighten");
            }
        }
        else if (view.equals(skinColorLayout)) {
            // Skin color fragment.
            Intent fragmentIntent = new Intent("fragment_name");
            fragmentIntent.putExtra("fragment_name", getContext().getResources().getString((R.string.skin_color)));
            activity.sendBroadcast(fragmentIntent);
            if (activity.viewPager != null) {
                activity.viewPager.setCurrentItem(4);
            }
            if (activity.skinToneFragment != null) {
                SkinToneFragment fragment = activity.skinToneFragment;
                // Unlike retouch, skin tone null-checks each tool bar before hiding it, then
                // resets the tone slider to 50.
                fragment.activity.selectedIndex = 5;
                if (fragment.activity.mainMenuLayout != null) {
                    fragment.activity.mainMenuLayout.setVisibility(View.GONE);
                }
                if (fragment.activity.mainToolLayout != null) {
                    fragment.activity.mainToolLayout.setVisibility(View.GONE);
                }
                if (fragment.activity.subToolLayout != null) {
                    fragment.activity.subToolLayout.setVisibility(View.GONE);
                }
                fragment.activity.bannerLayout.setVisibility(View.VISIBLE);
                if (fragment.seekBar != null) {
                    fragment.seekBar.setProgress(50);
                }
                // If sourceBitmap is missing or recycled, the size fields and pixel arrays keep
                // whatever they held before.
                if (fragment.activity.sourceBitmap != null && !fragment.activity.sourceBitmap.isRecycled()) {
                    fragment.bitmapWidth = fragment.activity.sourceBitmap.getWidth();
                    fragment.bitmapHeight = fragment.activity.sourceBitmap.getHeight();
                    // length is width × height, one ARGB int per pixel; a 1000×800 bitmap needs
                    // 800,000 ints, about 3.2 MB, in each of the two arrays.
                    int length = fragment.bitmapWidth * fragment.bitmapHeight;
                    fragment.originalPixels = new int[length];
                    fragment.tonedPixels = new int[length];
                    // getPixels with offset 0 and stride bitmapWidth copies the whole bitmap row
                    // by row into originalPixels, so pixel (x, y) lands at index y * width + x.
                    // tonedPixels is only allocated here, with every entry zero.
                    fragment.activity.sourceBitmap.getPixels(fragment.originalPixels, 0, fragment.bitmapWidth, 0, 0, fragment.bitmapWidth, fragment.bitmapHeight);
                }
                // The compare button's listener is replaced on each tool switch, so the tool
                // opened last decides what the compare button does.
                fragment.activity.compareButton.setOnCompareTouchListener(new SkinToneFragment.OriginalCompareListener(fragment));
            }
            MobclickAgent.onEvent(activity, "beauty_click_skintone");
        }
        else if (view.equals(hairColorLayout)) {// hair color fragment click.
            Intent fragmentIntent = new Intent("fragment_name");
            fragmentIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.hair_color));
            activity.sendBroadcast(fragmentIntent);
            if (activity.viewPager != null) {
                activity.viewPager.setCurrentItem(1);
                // In this branch enterEditMode is called only when the pager exists.
                activity.enterEditMode();
            }
            // Labelled block: each break hairColor below skips the rest of the setup after a
            // failure but still reaches the analytics event after the block.
            hairColor:
            if (activity.hairColorFragment != null) {
                HairColorFragment fragment = activity.hairColorFragment;
                fragment.activity.selectedIndex = 1;
                if (fragment.activity.sourceBitmap != null && !fragment.activity.sourceBitmap.isRecycled()) {
                    Bitmap.Config config = fragment.activity.sourceBitmap.getConfig();
                    try {
                        // copy(config, true) makes a mutable bitmap of the same config. On a large
                        // image it can fail with an exception or with OutOfMemoryError, which is
                        // an Error rather than an Exception and so needs its own catch.
                        fragment.sourceBitmap = fragment.activity.sourceBitmap.copy(config, true);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        // On failure the hair fragment resets its own state and the activity is
                        // told through onEditFailed before setup stops.
                        fragment.resetState();
                        if (fragment.activity != null) {
                            fragment.activity.onEditFailed();
                        }
                        break hairColor;
                    }
                    catch (OutOfMemoryError outOfMemoryError) {
                        outOfMemoryError.printStackTrace();
                        fragment.resetState();
                        if (fragment.activity != null) {
                            fragment.activity.onEditFailed();
                        }
                        break hairColor;
                    }
                }
                if (fragment.activity.colorView != null) {
                    // Finger touches on the color view are routed to HairColorFragment's own
                    // listener.
                    fragment.activity.colorView.setOnFingerTouchListener(new HairColorFragment.FingerTouchListener(fragment));
                }
                // The color list selection goes back to the first entry, which matches the swatch
                // the brush color is sampled from below.
                fragment.adapter.selected = 0;
                fragment.adapter.notifyDataSetChanged();
                // Brush size starts at 38 with a radius of 19, half the paint width. The lip and
                // teeth branches use 15 and 7, where 15 / 2 truncates to 7.
                fragment.activity.brushSizeSeekBar.setProgress(38);
                fragment.activity.colorView.setPaintWidth(38);
                fragment.activity.colorView.setRadius(19);
                // Editing happens on colorView: mainImageView and the main menu are hidden and the
                // color view is shown before it receives its bitmap.
                fragment.activity.mainImageView.setVisibility(View.GONE);
                fragment.activity.mainMenuLayout.setVisibility(View.GONE);
                fragment.activity.colorView.setVisibility(View.VISIBLE);
                try {
                    // The color view is handed the fragment's mutable copy, never the activity's
                    // sourceBitmap itself. A failure here is handled the same way as a failed
                    // copy.
                    fragment.activity.colorView.setSourceBitmap(fragment.sourceBitmap);
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                    fragment.resetState();
                    if (fragment.activity != null) {
                        fragment.activity.onEditFailed();
                    }
                    break hairColor;
                }
                catch (OutOfMemoryError outOfMemoryError2) {
                    outOfMemoryError2.printStackTrace();
                    fragment.resetState();
                    if (fragment.activity != null) {
                        fragment.activity.onEditFailed();
                    }
                    break hairColor;
                }
                // Only the teeth branch passes true.
                fragment.activity.colorView.setIsTeethWhite(false);
                fragment.activity.brushLayout.setVisibility(View.VISIBLE);
                fragment.activity.bannerLayout.setVisibility(View.VISIBLE);
                Resources resources = fragment.getResources();
                int[] colorResIds = HairColors.colorResources;
                // The swatch is sampled at its horizontal center and three quarters down; a 40×40
                // swatch gives pixel (20, 30). Integer division rounds down, so a height of 10
                // gives row (10 / 4) * 3 = 6 rather than 7.
                Bitmap colorBitmap = BitmapFactory.decodeResource(resources, colorResIds[0]);
                // The brush color is sampled from the first hair color swatch.
                int pixel = colorBitmap.getPixel(colorBitmap.getWidth() / 2, (colorBitmap.getHeight() / 4) * 3);
                // The sampled color is written to the color paint, the temporary paint and the
                // public paintColor field, so all three agree before the first stroke.
                fragment.activity.colorView.setColorPaintColor(pixel);
                fragment.activity.colorView.mode = activity.colorView.modePaint;
                fragment.activity.colorView.setTempPaintColor(pixel);
                fragment.activity.colorView.paintColor = pixel;
                fragment.activity.colorView.setAlpha(166);
                // The swatch bitmap is needed only for that one pixel, so it is recycled right
                // away.
                colorBitmap.recycle();
                fragment.activity.brushTextView.setText(R.string.text_brush);
                fragment.activity.brushImageView.setImageResource(R.drawable.ic_edit_seclect);
                fragment.activity.eraserImageView.setImageResource(R.drawable.ic_eraser_beauty);
                // Compare touches go to HairColorFragment's listener.
                fragment.activity.compareButton.setOnCompareTouchListener(new HairColorFragment.OriginalCompareListener(fragment));
            }
            // Logged whether the setup finished or was cut short by a break.
            MobclickAgent.onEvent(activity, "beauty_click_haircolor");

        }
        else if (view.equals(lipColorLayout)) {
            // Lip color fragment click.
            Intent fragmentIntent = new Intent("fragment_name");
            fragmentIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.lipstick));
            activity.sendBroadcast(fragmentIntent);
            if (activity.viewPager != null) {
                activity.viewPager.setCurrentItem(2);
            }
            lipColor:
            if (activity.lipColorFragment != null) {
                LipColorFragment fragment = activity.lipColorFragment;
                // Lip editing shows its options panel and hides the brush-size slider, yet the
                // slider's progress is still set to 15 below to match the paint width.
                fragment.activity.lipOptionsLayout.setVisibility(View.VISIBLE);
                fragment.activity.brushSizeSeekBar.setVisibility(View.GONE);
                fragment.activity.selectedIndex = 2;
                if (fragment.activity.sourceBitmap != null && !fragment.activity.sourceBitmap.isRecycled()) {
                    Bitmap.Config config = fragment.activity.sourceBitmap.getConfig();

                    try {
                        // Same mutable-copy step and two-way failure handling as the hair branch,
                        // here ending with break lipColor.
                        fragment.sourceBitmap = fragment.activity.sourceBitmap.copy(config, true);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();

                        fragment.resetState();
                        if (fragment.activity != null)
                        {
                            fragment.activity.onEditFailed();
                        }

                        break lipColor;
                    }
                    catch(OutOfMemoryError outOfMemoryError) {
                        outOfMemoryError.printStackTrace();

                        fragment.resetState();
                        if(fragment.activity != null)
                        {
                            fragment.activity.onEditFailed();
                        }

                        break lipColor;
                    }
                }

                // The adapter selection is reset to the first color, matching the first entry of
                // LipColors.colorHexes used below.
                fragment.adapter.selected = 0;
                fragment.adapter.notifyDataSetChanged();
                // Width 15 and radius 7, the integer half of 15.
                fragment.activity.brushSizeSeekBar.setProgress(15);
                fragment.activity.colorView.setPaintWidth(15);
                fragment.activity.colorView.setRadius(7);
                fragment.activity.mainImageView.setVisibility(View.GONE);
                fragment.activity.mainMenuLayout.setVisibility(View.GONE);
                fragment.activity.colorView.setVisibility(View.VISIBLE);

                try {
                    // The view receives the lip fragment's copy. A failure resets the fragment,
                    // reports onEditFailed and skips the remaining setup, including face
                    // detection.
                    fragment.activity.colorView.setSourceBitmap(fragment.sourceBitmap);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();

                    fragment.resetState();
                    if (fragment.activity != null)
                    {
                        fragment.activity.onEditFailed();
                    }

                    break lipColor;
                }
                catch(OutOfMemoryError outOfMemoryError)
                {
                    outOfMemoryError.printStackTrace();

                    fragment.resetState();
                    if(fragment.activity != null)
                    {
                        fragment.activity.onEditFailed();
                    }

                    break lipColor;
                }

                fragment.activity.colorView.setIsTeethWhite(false);
                fragment.activity.brushLayout.setVisibility(View.VISIBLE);
                fragment.activity.bannerLayout.setVisibility(View.VISIBLE);
                // Color.parseColor accepts strings such as #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException on anything else. The parsed first entry goes to the
                // color paint, the temporary paint and the paintColor field.
                String[] lipColors = LipColors.colorHexes;
                fragment.activity.colorView.setColorPaintColor(Color.parseColor(lipColors[0]));
                fragment.activity.colorView.mode = activity.colorView.modePaint;
                String s = lipColors[0];

                int color1 = Color.parseColor(s);
                fragment.activity.colorView.setTempPaintColor(color1);
                fragment.activity.colorView.paintColor = color1;
                fragment.activity.eraserImageView.setImageResource(R.drawable.ic_eraser_beauty);
                // Compare touches go to LipColorFragment's listener.
                fragment.activity.compareButton.setOnCompareTouchListener(new LipColorFragment.OriginalCompareListener(fragment));
                // Face data is cached on the activity. Detection starts only while facePoints is
                // null and needDetectFace is true, and it clears needDetectFace so other tools do
                // not start it again. Otherwise the cached points are applied, or the no-face
                // state is shown.
                if (fragment.activity.facePoints == null && fragment.activity.needDetectFace) {
                    fragment.activity.loadingDialog.show();
                    try {
                        // AsmLibraryLoader.init runs before detection. If it throws, the error is
                        // reported, detection is marked unavailable for the activity, the loading
                        // dialog is closed and the rest of the lip setup is skipped.
                        AsmLibraryLoader.init();
                    } catch (Exception e2) {
                        MobclickAgent.reportError(fragment.activity, "can't init opencv!!!");
                        fragment.activity.needDetectFace = false;
                        fragment.activity.faceDetected = false;
                        fragment.activity.loadingDialog.dismiss();
                        break lipColor;
                    }
                    // A detection task kept from an earlier click is asked to cancel with
                    // cancel(true) before a new task replaces it in the same field.
                    if (fragment.detectTask != null) {
                        fragment.detectTask.cancel(true);
                    }
                    fragment.detectTask = fragment.new LipDetectTask();
                    // The task is given the activity's imagePath as its only argument.
                    fragment.detectTask.execute(fragment.activity.imagePath);
                    fragment.activity.needDetectFace = false;
                } else if (fragment.activity.faceDetected && fragment.activity.facePoints != null) {
                    fragment.faceDetected = true;
                    fragment.applyFacePoints(fragment.activity.facePoints);
                } else {
                    fragment.faceDetected = false;
                    fragment.onNoFace();
                }

            }
            MobclickAgent.onEvent(activity, "beauty_click_lipstick");
        }
        else if (view.equals(teethWhiteLayout))
        {
            // Teeth white fragment click.
            Intent fragmentIntent = new Intent("fragment_name");
            fragmentIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.teeth_white));
            activity.sendBroadcast(fragmentIntent);
            // Teeth whitening has no pager page of its own: it sets selectedIndex 3 without
            // calling setCurrentItem, calls enterEditMode unconditionally and later hides the
            // whole viewPager.
            activity.selectedIndex = 3;

            activity.enterEditMode();
            teethWhite:
            {
                if(activity.sourceBitmap != null && !activity.sourceBitmap.isRecycled()) {
                    Bitmap.Config config = activity.sourceBitmap.getConfig();
                    try {
                        // The copy goes into this fragment's own originalBitmap field rather than
                        // into a tool fragment, and onDestroyView recycles it later.
                        originalBitmap = activity.sourceBitmap.copy(config, true);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();

                        // The failure path undoes the teeth setup: the pager is shown again, the
                        // brush panel and color view are hidden, the color view is reset and the
                        // copy is recycled before onEditFailed.
                        if (activity != null)
                        {
                            activity.viewPager.setVisibility(View.VISIBLE);
                            activity.brushLayout.setVisibility(View.GONE);
                            activity.colorView.reset();
                            activity.colorView.setVisibility(View.GONE);

                            BitmapUtil.recycle(originalBitmap);

                            activity.onEditFailed();
                        }

                        break teethWhite;
                    }
                    catch (OutOfMemoryError outOfMemoryError) {
                        outOfMemoryError.printStackTrace();

                        if(activity != null)
                        {
                            activity.viewPager.setVisibility(View.VISIBLE);
                            activity.brushLayout.setVisibility(View.GONE);
                            activity.colorView.reset();
                            activity.colorView.setVisibility(View.GONE);

                            BitmapUtil.recycle(originalBitmap);

                            activity.onEditFailed();
                        }

                        break teethWhite;
                    }
                }

                // Both listeners reach the color view and compare button through this fragment's
                // activity field, so that field must stay set while teeth editing is active.
                activity.colorView.setOnFingerTouchListener(new HairLipColorCallback(this));
                activity.compareButton.setOnCompareTouchListener(new CompareTouchCallback(this));
                // Brush width 15 with radius 7, the same as the lip branch.
                activity.brushSizeSeekBar.setProgress(15);
                activity.colorView.setPaintWidth(15);
                activity.colorView.setRadius(7);
                activity.brushImageView.setImageResource(R.drawable.ic_edit_seclect);
                activity.eraserImageView.setImageResource(R.drawable.ic_eraser_beauty);
                activity.brushTextView.setText(R.string.text_brush);
                activity.colorView.refreshTempPaintColor();
                // The color view is put into its paint mode, as in the hair and lip branches.
                activity.colorView.mode = activity.colorView.modePaint;
                // Here the pager itself is hidden, not just the main image and menu, and the
                // failure paths show it again.
                activity.viewPager.setVisibility(View.GONE);
                activity.mainImageView.setVisibility(View.GONE);
                activity.mainMenuLayout.setVisibility(View.GONE);
                activity.colorView.setVisibility(View.VISIBLE);
                // Teeth use 127 here, where hair uses 166; the lip branch leaves the color view's
                // alpha unchanged.
                activity.colorView.setAlpha(127);

                try {
                    // setSourceBitmap comes only after the view is visible and its brush is
                    // configured. Its failure handling matches a failed copy.
                    activity.colorView.setSourceBitmap(originalBitmap);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();

                    if (activity != null)
                    {
                        activity.viewPager.setVisibility(View.VISIBLE);
                        activity.brushLayout.setVisibility(View.GONE);
                        activity.colorView.reset();
                        activity.colorView.setVisibility(View.GONE);

                        BitmapUtil.recycle(originalBitmap);
                        activity.onEditFailed();
                    }

                    break teethWhite;
                }catch (OutOfMemoryError outOfMemoryError){
                    outOfMemoryError.printStackTrace();
                    if (activity != null) {
                        activity.viewPager.setVisibility(View.VISIBLE);
                        activity.brushLayout.setVisibility(View.GONE);
                        activity.colorView.reset();
                        activity.colorView.setVisibility(View.GONE);
                        BitmapUtil.recycle(originalBitmap);
                        activity.onEditFailed();
                    }
                    break teethWhite;
                }

                // Whitening paint color.
                activity.colorView.paintColor = 16185850;
                // The same constant goes to the paintColor field, the temporary paint and the
                // color paint, keeping all three in step as in the hair and lip branches.
                activity.colorView.setTempPaintColor(16185850);
                activity.colorView.setColorPaintColor(16185850);
                // Switches the color view into its teeth mode; the hair and lip branches pass
                // false.
                activity.colorView.setIsTeethWhite(true);
                activity.brushLayout.setVisibility(View.VISIBLE);
                activity.bannerLayout.setVisibility(View.VISIBLE);
            }

            MobclickAgent.onEvent(activity, "beauty_click_teeth");
        }
        else if (view.equals(bigEyesLayout)) {
            // Big eyes fragment click.
            Intent fragmentIntent = new Intent("fragment_name");
            fragmentIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.big_eyes));
            activity.sendBroadcast(fragmentIntent);
            if (activity.viewPager != null) {
                activity.viewPager.setCurrentItem(5);
            }
            bigEyes:
            if (activity.bigEyesFragment != null) {
                BigEyesFragment fragment = activity.bigEyesFragment;
                // Big eyes use pager page 5 and selectedIndex 6.
                fragment.activity.selectedIndex = 6;
                if (fragment.activity.sourceBitmap != null && !fragment.activity.sourceBitmap.isRecycled()) {
                    Bitmap.Config config = fragment.activity.sourceBitmap.getConfig();
                    try {
                        // The working copy is stored as fragment.bitmap and is handed to
                        // bigEyesView below; failures reset the fragment and skip the rest of the
                        // block.
                        fragment.bitmap = fragment.activity.sourceBitmap.copy(config, true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        fragment.reset();
                        if (fragment.activity != null) {
                            fragment.activity.onEditFailed();
                        }
                        break bigEyes;
                    } catch (OutOfMemoryError ex2) {
                        ex2.printStackTrace();
                        fragment.reset();
                        if (fragment.activity != null) {
                            fragment.activity.onEditFailed();
                        }
                        break bigEyes;
                    }
                }
                // The compare button now drives BigEyesFragment's listener.
                fragment.activity.compareButton.setOnCompareTouchListener(new BigEyesFragment.OriginalCompareListener(fragment));
                fragment.activity.mainImageView.setVisibility(View.GONE);
                fragment.activity.mainMenuLayout.setVisibility(View.GONE);
                fragment.activity.mainToolLayout.setVisibility(View.GONE);
                fragment.activity.subToolLayout.setVisibility(View.GONE);
                fragment.activity.bigEyesView.setVisibility(View.VISIBLE);
                BigEyesView bigEyesView = fragment.activity.bigEyesView;
                Bitmap bitmap2 = fragment.bitmap;
                // originalBitmap and resultBitmap start as the same object. historyBitmaps is
                // replaced by an empty list, so undo history from an earlier session is dropped,
                // and requestLayout and invalidate make the view measure and draw the new image.
                bigEyesView.originalBitmap = bitmap2;
                bigEyesView.resultBitmap = bitmap2;
                bigEyesView.imageWidth = bigEyesView.resultBitmap.getWidth();
                bigEyesView.imageHeight = bigEyesView.resultBitmap.getHeight();
                bigEyesView.historyBitmaps = new ArrayList<>();
                bigEyesView.requestLayout();
                bigEyesView.invalidate();
                fragment.activity.bannerLayout.setVisibility(View.VISIBLE);
                fragment.progressDialog = fragment.activity.loadingDialog;
                fragment.activity.bigEyesView.setOnBigEyesTouchListener(new BigEyesFragment.BigEyesTouchListener(fragment));

                // The mode controls are looked up from the fragment's rootView on every click, so
                // the big-eyes fragment must already have created its view.
                fragment.manualHint = (TextView) fragment.rootView.findViewById(R.id.tv_big_eyes_noface);
                fragment.modeIcon = (ImageView) fragment.rootView.findViewById(R.id.iv_auto_manual);
                fragment.modeText = (TextView) fragment.rootView.findViewById(R.id.tv_automanual);
                FrameLayout seekBarLayout = (FrameLayout) fragment.rootView.findViewById(R.id.big_eyes_seekbar_touch_layout);
                fragment.seekBar = (SeekBar) fragment.rootView.findViewById(R.id.sb_big_eyes_size);
                // Touches on the frame around the slider go to the fragment's
                // SeekBarTouchListener, and slider changes go to its SizeChangeListener.
                seekBarLayout.setOnTouchListener(new BigEyesFragment.SeekBarTouchListener(fragment));

                fragment.seekBar.setOnSeekBarChangeListener(new BigEyesFragment.SizeChangeListener(fragment));
                fragment.controlPanel = (LinearLayout) fragment.rootView.findViewById(R.id.ll_auto_manual);
                fragment.controlPanel.setOnClickListener(new BigEyesFragment.AutoManualClickListener(fragment));
                // Same three-way face handling as the lip branch. An init failure here also hides
                // the size slider and shows the manual hint before stopping.
                if (fragment.activity.facePoints == null && fragment.activity.needDetectFace) {
                    fragment.activity.loadingDialog.show();
                    try {
                        AsmLibraryLoader.init();
                    } catch (Exception e) {
                        MobclickAgent.reportError(fragment.activity, "can't init opencv!!!");
                        fragment.activity.needDetectFace = false;
                        fragment.activity.faceDetected = false;
                        fragment.seekBar.setVisibility(View.GONE);
                        fragment.manualHint.setVisibility(View.VISIBLE);
                        fragment.activity.loadingDialog.dismiss();
                        break bigEyes;
                    }
                    if (fragment.detectTask != null) {
                        fragment.detectTask.cancel(true);
                    }
                    fragment.detectTask = fragment.new FaceDetectTask();
                    fragment.detectTask.execute(fragment.activity.imagePath);
                    fragment.activity.needDetectFace = false;
                } else {
                    if (fragment.activity.faceDetected && fragment.activity.facePoints != null) {
                        // The eye radius is the wider of two landmark spans: 27 to 29 and 34 to
                        // 32. For example, x values 180 and 220 give 40, and 355 and 400 give 45,
                        // so eyeRadius becomes 45. The casts truncate the float differences.
                        int x = (int) (fragment.activity.facePoints.get(29).x - fragment.activity.facePoints.get(27).x);
                        int x2 = (int) (fragment.activity.facePoints.get(32).x - fragment.activity.facePoints.get(34).x);
                        fragment.eyeRadius = x > x2 ? x : x2;
                        // Each eye box is built from four landmark coordinates in left, top,
                        // right, bottom order. Rect.centerX and centerY return (left + right) >> 1
                        // and (top + bottom) >> 1, so left 180, right 220, top 100 and bottom 120
                        // give the center (200, 110).
                        Rect rect = new Rect((int) fragment.activity.facePoints.get(27).x, (int) fragment.activity.facePoints.get(28).y, (int) fragment.activity.facePoints.get(29).x, (int) fragment.activity.facePoints.get(30).y);
                        Rect rect2 = new Rect((int) fragment.activity.facePoints.get(34).x, (int) fragment.activity.facePoints.get(33).y, (int) fragment.activity.facePoints.get(32).x, (int) fragment.activity.facePoints.get(35).y);
                        fragment.leftEyeCenter = new Point(rect.centerX(), rect.centerY());
                        fragment.rightEyeCenter = new Point(rect2.centerX(), rect2.centerY());
                        // Auto mode is turned on only when a cached face was found.
                        fragment.activity.bigEyesView.setAuto(true);
                        // The slider's range is fragment.maxProgress and it starts at half of it;
                        // a maximum of 100 starts at 50.
                        fragment.seekBar.setMax(fragment.maxProgress);
                        fragment.seekBar.setProgress(fragment.seekBar.getMax() / 2);
                    } else {
                        // Without a face only manual editing is left, so the slider is hidden and
                        // the manual hint shown.
                        fragment.seekBar.setVisibility(View.GONE);
                        fragment.manualHint.setVisibility(View.VISIBLE);
                    }
                    // These two calls run after both the face and the no-face outcome, but not in
                    // the branch that starts detection above.
                    fragment.updatePanelVisibility();
                    fragment.applyAutoProgress();
                }
            }
            MobclickAgent.onEvent(activity, "beauty_click_bigeyes");
        }
        else if (view.equals(slimFaceLayout)) {
            // Slim face fragment click.
            Intent fragmentIntent = new Intent("fragment_name");
            fragmentIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.slim_face));
            activity.sendBroadcast(fragmentIntent);
            if (activity.viewPager != null) {
                activity.viewPager.setCurrentItem(9);
            }
            slimFace:
            if (activity.slimFaceFragment != null) {
                SlimFaceFragment fragment = activity.slimFaceFragment;
                // Slim face uses pager page 9 and selectedIndex 10; a failed copy resets the
                // fragment and skips the rest of the block.
                fragment.activity.selectedIndex = 10;
                if (fragment.activity.sourceBitmap != null && !fragment.activity.sourceBitmap.isRecycled()) {
                    Bitmap.Config config = fragment.activity.sourceBitmap.getConfig();
                    try {
                        fragment.originalBitmap = fragment.activity.sourceBitmap.copy(config, true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        fragment.reset();
                        if (fragment.activity != null) {
                            fragment.activity.onEditFailed();
                        }
                        break slimFace;
                    } catch (OutOfMemoryError outOfMemoryError) {
                        outOfMemoryError.printStackTrace();
                        fragment.reset();
                        if (fragment.activity != null) {
                            fragment.activity.onEditFailed();
                        }
                        break slimFace;
                    }
                }
                // OriginalCompareListener, ToggleModeClickListener, FaceModeClickListener,
                // SeekBarTouchListener and SeekBarChangeListener are used unqualified, so they are
                // classes of this package.
                fragment.activity.compareButton.setOnCompareTouchListener(new OriginalCompareListener(fragment));
                fragment.activity.mainImageView.setVisibility(View.GONE);
                fragment.activity.mainMenuLayout.setVisibility(View.GONE);
                fragment.activity.mainToolLayout.setVisibility(View.GONE);
                fragment.activity.subToolLayout.setVisibility(View.GONE);
                fragment.activity.slimFaceView.setVisibility(View.VISIBLE);
                SlimFaceView slimFaceView = fragment.activity.slimFaceView;
                Bitmap bitmap2 = fragment.originalBitmap;
                // The view is reset before the new bitmap, size and empty mesh history are
                // installed. initMeshPoints takes sourceBitmap as its argument, so it has to come
                // after that field is set.
                slimFaceView.reset();
                slimFaceView.sourceBitmap = bitmap2;
                slimFaceView.bitmapWidth = slimFaceView.sourceBitmap.getWidth();
                slimFaceView.bitmapHeight = slimFaceView.sourceBitmap.getHeight();
                slimFaceView.meshHistory = new ArrayList<>();
                slimFaceView.initMeshPoints(slimFaceView.sourceBitmap);
                slimFaceView.requestLayout();
                slimFaceView.invalidate();
                fragment.activity.bannerLayout.setVisibility(View.VISIBLE);
                fragment.progressDialog = fragment.activity.loadingDialog;
                // Like big eyes, the controls are looked up from the slim-face fragment's rootView
                // each time, so that view must exist.
                fragment.manualHint = (TextView) fragment.rootView.findViewById(R.id.tv_slim_face_noface);
                fragment.modeLabel = (TextView) fragment.rootView.findViewById(R.id.tv_automanual);
                fragment.modeIcon = (ImageView) fragment.rootView.findViewById(R.id.iv_auto_manual);
                fragment.touchLayout = (LinearLayout) fragment.rootView.findViewById(R.id.ll_auto_manual);
                fragment.seekLayout = (LinearLayout) fragment.rootView.findViewById(R.id.ll_face_mode);
                fragment.faceModeLabel = (TextView) fragment.rootView.findViewById(R.id.tv_face_mode);
                fragment.touchLayout.setOnClickListener(new ToggleModeClickListener(fragment));
                fragment.faceModeIcon = (ImageView) fragment.rootView.findViewById(R.id.iv_face_mode);
                fragment.seekLayout.setOnClickListener(new FaceModeClickListener(fragment));
                FrameLayout seekBarLayout = (FrameLayout) fragment.rootView.findViewById(R.id.slim_face_seekbar_touch_layout);
                fragment.seekBar = (SeekBar) fragment.rootView.findViewById(R.id.sb_slim_face_size);
                seekBarLayout.setOnTouchListener(new SeekBarTouchListener(fragment));
                fragment.seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(fragment));
                // Same detection rules as the other face tools. An init failure also hides
                // seekLayout next to the slider, and the stored task field here is faceDetectTask.
                if (fragment.activity.facePoints == null && fragment.activity.needDetectFace) {
                    fragment.activity.loadingDialog.show();
                    try {
                        AsmLibraryLoader.init();
                    } catch (Exception e) {
                        MobclickAgent.reportError(fragment.activity, "can't initInAutoMode opencv!!!");
                        fragment.activity.needDetectFace = false;
                        fragment.activity.faceDetected = false;
                        fragment.seekBar.setVisibility(View.GONE);
                        fragment.manualHint.setVisibility(View.VISIBLE);
                        fragment.seekLayout.setVisibility(View.GONE);
                        fragment.activity.loadingDialog.dismiss();
                        break slimFace;
                    }
                    if (fragment.faceDetectTask != null) {
                        fragment.faceDetectTask.cancel(true);
                    }
                    fragment.faceDetectTask = fragment.new FaceDetectTask();
                    fragment.faceDetectTask.execute(fragment.activity.imagePath);
                    fragment.activity.needDetectFace = false;
                } else {
                    if (fragment.activity.faceDetected && fragment.activity.facePoints != null) {
                        // maxRange is half the horizontal distance between landmarks 4 and 10,
                        // truncated to int, and the slider range is half of that again. For x
                        // values 260 and 500: 240, then maxRange 120, slider maximum 60 and
                        // starting progress 30.
                        fragment.maxRange = (int) (fragment.activity.facePoints.get(10).x - fragment.activity.facePoints.get(4).x);
                        fragment.maxRange /= 2;
                        // leftPoint and rightPoint refer to the landmark objects stored in
                        // facePoints, not to copies of them.
                        fragment.leftPoint = fragment.activity.facePoints.get(4);
                        fragment.rightPoint = fragment.activity.facePoints.get(10);
                        fragment.seekBar.setMax(fragment.maxRange / 2);
                        fragment.seekBar.setProgress(fragment.seekBar.getMax() / 2);
                    } else {
                        // No face: the slider, seekLayout and auto controls give way to the manual
                        // hint.
                        fragment.seekBar.setVisibility(View.GONE);
                        fragment.seekLayout.setVisibility(View.GONE);
                        fragment.manualHint.setVisibility(View.VISIBLE);
                    }
                    // As in big eyes, layout update and face lift run only when no new detection
                    // was started.
                    fragment.updateLayoutVisibility();
                    fragment.applyFaceLift();
                }
            }
            MobclickAgent.onEvent(activity, "beauty_click_facelift");
        }
        else if (view.equals(brightEyesLayout)) {// Bright eyes fragment click.
            Intent fragmentIntent = new Intent("fragment_name");
            fragmentIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.bright_eyes));
            activity.sendBroadcast(fragmentIntent);
            if (activity.viewPager != null) {
                activity.viewPager.setCurrentItem(10);
            }
            brightEyes:
            if (activity.brightEyesFragment != null) {
                BrightEyesFragment fragment = activity.brightEyesFragment;
                // Bright eyes use pager page 10 and selectedIndex 11; the copy goes to srcBitmap,
                // and failures reset the fragment and skip the rest.
                fragment.activity.selectedIndex = 11;
                if (fragment.activity.sourceBitmap != null && !fragment.activity.sourceBitmap.isRecycled()) {
                    Bitmap.Config config = fragment.activity.sourceBitmap.getConfig();
                    try {
                        fragment.srcBitmap = fragment.activity.sourceBitmap.copy(config, true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        fragment.resetState();
                        if (fragment.activity != null) {
                            fragment.activity.onEditFailed();
                        }
                        break brightEyes;
                    } catch (OutOfMemoryError ex2) {
                        ex2.printStackTrace();
                        fragment.resetState();
                        if (fragment.activity != null) {
                            fragment.activity.onEditFailed();
                        }
                        break brightEyes;
                    }
                }
                fragment.activity.compareButton.setOnCompareTouchListener(new BrightEyesCompareListener(fragment));
                fragment.activity.mainMenuLayout.setVisibility(View.GONE);
                fragment.activity.mainToolLayout.setVisibility(View.GONE);
                fragment.activity.subToolLayout.setVisibility(View.GONE);
                // Unlike big eyes and slim face, mainImageView is left visible here and
                // bottomToolbar is shown.
                fragment.activity.bottomToolbar.setVisibility(View.VISIBLE);
                fragment.activity.bannerLayout.setVisibility(View.VISIBLE);
                // Same detection rules. On init failure, sizeSeekBar is hidden and noFaceTextView
                // shown.
                if (fragment.activity.facePoints == null && fragment.activity.needDetectFace) {
                    fragment.activity.loadingDialog.show();
                    try {
                        AsmLibraryLoader.init();
                    } catch (Exception e) {
                        MobclickAgent.reportError(fragment.activity, "can't init opencv!!!");
                        fragment.activity.needDetectFace = false;
                        fragment.activity.faceDetected = false;
                        fragment.sizeSeekBar.setVisibility(View.GONE);
                        fragment.noFaceTextView.setVisibility(View.VISIBLE);
                        fragment.activity.loadingDialog.dismiss();
                        break brightEyes;
                    }
                    if (fragment.detectTask != null) {
                        fragment.detectTask.cancel(true);
                    }
                    fragment.detectTask = fragment.new DetectFaceTask();
                    fragment.detectTask.execute(fragment.activity.imagePath);
                    fragment.activity.needDetectFace = false;
                } else {
                    if (fragment.activity.faceDetected && fragment.activity.facePoints != null) {
                        // Same landmark spans as big eyes, stored as eyeSize; for example, spans
                        // of 40 and 45 give 45.
                        int x = (int) (fragment.activity.facePoints.get(29).x - fragment.activity.facePoints.get(27).x);
                        int x2 = (int) (fragment.activity.facePoints.get(32).x - fragment.activity.facePoints.get(34).x);
                        fragment.eyeSize = x > x2 ? x : x2;
                        Rect rect = new Rect((int) fragment.activity.facePoints.get(27).x, (int) fragment.activity.facePoints.get(28).y, (int) fragment.activity.facePoints.get(29).x, (int) fragment.activity.facePoints.get(30).y);
                        Rect rect2 = new Rect((int) fragment.activity.facePoints.get(34).x, (int) fragment.activity.facePoints.get(33).y, (int) fragment.activity.facePoints.get(32).x, (int) fragment.activity.facePoints.get(35).y);
                        fragment.leftEyeCenter = new Point(rect.centerX(), rect.centerY());
                        fragment.rightEyeCenter = new Point(rect2.centerX(), rect2.centerY());
                        fragment.activity.brightEyesView.setAuto(true);
                        // The slider range is fragment.maxProgress and it starts at half of it.
                        fragment.sizeSeekBar.setMax(fragment.maxProgress);
                        fragment.sizeSeekBar.setProgress(fragment.sizeSeekBar.getMax() / 2);
                    } else {
                        fragment.sizeSeekBar.setVisibility(View.GONE);
                        fragment.noFaceTextView.setVisibility(View.VISIBLE);
                    }
                    // Runs after the face or no-face setup, but not when detection was just
                    // started.
                    fragment.updateAutoManualVisibility();
                    fragment.processImageAsync();
                }
            }
            MobclickAgent.onEvent(activity, "beauty_click_brighteyes");
        }
        else if (view.equals(absLayout)){
            // abdominal muscle call back.
            Intent fragmentIntent = new Intent("fragment_name");
            fragmentIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_abs));
            activity.sendBroadcast(fragmentIntent);

            // Abs, pecs and arm go through showEffectPanel like the eye, contacts and blush rows,
            // but only those later rows log analytics events, from inside showEffectPanel.
            showEffectPanel(view);
        }
        else if (view.equals(pecsLayout)){
            // pectorals muscle call back.
            Intent fragmentIntent = new Intent("fragment_name");
            fragmentIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_pecs));
            activity.sendBroadcast(fragmentIntent);

            showEffectPanel(view);
        }
        else if (view.equals(armLayout)){
            // arm muscle call back.
            Intent fragmentIntent = new Intent("fragment_name");
            fragmentIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_arm));
            activity.sendBroadcast(fragmentIntent);

            showEffectPanel(view);
        }
        else if (view.equals(eyeBrowLayout)){
            // eyebrow call back.
            Intent fragmentIntent = new Intent("fragment_name");
            fragmentIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_eye_brow));
            activity.sendBroadcast(fragmentIntent);

            showEffectPanel(view);
        }
        else if (view.equals(eyeLashLayout)){
            // eyelash
            Intent fragmentIntent = new Intent("fragment_name");
            fragmentIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_eye_lash));
            activity.sendBroadcast(fragmentIntent);
            showEffectPanel(view);
        }
        else if (view.equals(eyeShadowLayout)){
            Intent fragmentIntent = new Intent("fragment_name");
            fragmentIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_eye_shadow));
            activity.sendBroadcast(fragmentIntent);
            showEffectPanel(view);
        }
        else if (view.equals(contactsLayout)){
            Intent fragmentIntent = new Intent("fragment_name");
            fragmentIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_contacts));
            activity.sendBroadcast(fragmentIntent);
            showEffectPanel(view);
        }
        else if (view.equals(blushLayout)){
            Intent fragmentIntent = new Intent("fragment_name");
            fragmentIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_blush));
            activity.sendBroadcast(fragmentIntent);
            showEffectPanel(view);
        }
    }

    /**
     * Opens the shared decoration page for one of the decoration rows. The tapped view becomes a
     * mode number, then BeautyDecorFragment is configured directly: its sticker view gets a fresh
     * bitmap copy, a border and four control icons, face data is reused or detected, and its
     * slider, label and adapter are bound to the chosen mode. When activity.decorFragment is null,
     * only the pager page changes.
     */
    private void showEffectPanel(View view){
        int index;

        // Mode numbers do not follow the row order: abs 1, pecs 2, arm 3, lash 4, shadow 5,
        // contacts 6, brow 7, blush 8, and 0 for any other view.
        if (absLayout.equals(view)){
            index = 1;
        }
        else if (pecsLayout.equals(view)){
            index = 2;
        }
        else if (armLayout.equals(view)){
            index = 3;
        }
        else if (eyeBrowLayout.equals(view)){
            // Only the brow, lash, shadow, contacts and blush rows log an event here.
            index = 7;
            MobclickAgent.onEvent(activity, "beauty_click_brow");
        }
        else if (eyeLashLayout.equals(view)){
            index = 4;
            MobclickAgent.onEvent(activity, "beauty_click_lash");
        }
        else if (eyeShadowLayout.equals(view)){
            index = 5;
            MobclickAgent.onEvent(activity, "beauty_click_shadow");
        }
        else if (contactsLayout.equals(view)){
            index = 6;
            MobclickAgent.onEvent(activity, "beauty_click_contact");
        }
        else if (blushLayout.equals(view)){
            index = 8;
            MobclickAgent.onEvent(activity, "beauty_click_blush");
        }
        else {
            index = 0;
        }

        if (activity.viewPager != null) {
            // Every decoration mode shares pager page 11 and selectedIndex 12; only the mode value
            // tells them apart.
            activity.viewPager.setCurrentItem(11);
        }
        if (activity.decorFragment != null) {
            // The mode is stored before the rest of the setup because the flip setting and the
            // adapter category below both read fragment.mode.
            activity.decorFragment.mode = index;
            BeautyDecorFragment fragment = activity.decorFragment;
            fragment.activity.selectedIndex = 12;
            if (fragment.activity != null) {
                if (fragment.activity.stickerView != null) {
                    if (fragment.activity.mainImageView != null) {
                        fragment.activity.mainImageView.setVisibility(View.GONE);
                    }
                    // Only contacts mode 6 turns setNeedJudgeFlipWhenAddTwice off; every other
                    // mode turns it on.
                    if (6 == fragment.mode) {// contacts
                        fragment.activity.stickerView.setNeedJudgeFlipWhenAddTwice(false);
                    } else {
                        fragment.activity.stickerView.setNeedJudgeFlipWhenAddTwice(true);
                    }
                    Resources resources = fragment.getContext().getResources();
                    // Icons have a 10dp radius (20dp square) and the border is 2dp wide.
                    int iconRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, resources.getDisplayMetrics());
                    int borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, resources.getDisplayMetrics());
                    StickerView stickerView = fragment.activity.stickerView;
                    // The border flag is set directly on the view, so postInvalidate asks for a
                    // redraw.
                    stickerView.showBorder = true;
                    stickerView.postInvalidate();
                    // -1 is the ARGB int 0xFFFFFFFF, the same value as Color.WHITE.
                    fragment.activity.stickerView.setBorderColor(-1);
                    fragment.activity.stickerView.setBorderWidth(borderWidth);
                    // Each call gives the sticker view a fresh mutable ARGB_8888 copy, and the
                    // same copy is passed to face detection below. sourceBitmap is not
                    // null-checked on this path.
                    Bitmap copy = fragment.activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    fragment.activity.stickerView.setBitmap(copy);
                    Bitmap decodeResource = BitmapFactory.decodeResource(resources, com.brinelin.imageeditlibrary.R.drawable.sticker_delete_white);
                    int iconSize = iconRadius * 2;
                    // The delete, zoom and flip bitmaps are scaled to iconSize squares, and each
                    // icon gets its event handler and the shared iconRadius.
                    Bitmap createScaledBitmap = Bitmap.createScaledBitmap(decodeResource, iconSize, iconSize, true);
                    BitmapStickerIcon deleteIcon = new BitmapStickerIcon(new BitmapDrawable(resources, createScaledBitmap), 0);
                    deleteIcon.iconEvent = new DeleteIconEvent();
                    deleteIcon.iconRadius = iconRadius;
                    Bitmap decodeResource2 = BitmapFactory.decodeResource(resources, R.drawable.shape_sticker_circle);
                    // The circle icon is used at its decoded size, unlike the other three icons.
                    BitmapStickerIcon circleIcon = new BitmapStickerIcon(new BitmapDrawable(resources, decodeResource2), 2);
                    circleIcon.iconEvent = new CircleIconEvent();
                    circleIcon.iconRadius = iconRadius;
                    // The zoom icon uses the bitmap returned by StickerBitmaps.getRotateBitmap.
                    Bitmap zoomBitmap = StickerBitmaps.getRotateBitmap(fragment.activity);
                    Bitmap createScaledBitmap2 = Bitmap.createScaledBitmap(zoomBitmap, iconSize, iconSize, true);
                    BitmapStickerIcon zoomIcon = new BitmapStickerIcon(new BitmapDrawable(resources, createScaledBitmap2), 3);
                    zoomIcon.iconEvent = new ZoomIconEvent();
                    zoomIcon.iconRadius = iconRadius;
                    Bitmap createScaledBitmap3 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.flip_icon), iconSize, iconSize, true);
                    BitmapStickerIcon flipIcon = new BitmapStickerIcon(new BitmapDrawable(resources, createScaledBitmap3), 1);
                    flipIcon.iconEvent = new FlipIconEvent();
                    flipIcon.iconRadius = iconRadius;
                    // setIcons receives the four icons as a fixed-size list in the order delete,
                    // circle, zoom, flip.
                    fragment.activity.stickerView.setIcons(Arrays.<BitmapStickerIcon>asList(deleteIcon, circleIcon, zoomIcon, flipIcon));
                    fragment.activity.stickerView.setVisibility(View.VISIBLE);
                    // Sticker operations are reported to DecorStickerListener for this fragment.
                    fragment.activity.stickerView.setOnStickerOperationListener(new DecorStickerListener(fragment));

                    // Decoration detection uses the activity's own FaceDetectTask with the sticker
                    // copy and a DecorFaceCallback. Unlike the other face tools, it shows no
                    // loading dialog and does not call AsmLibraryLoader.init first.
                    if (fragment.activity.facePoints == null && fragment.activity.needDetectFace) {
                        BeautyActivity decorActivity = fragment.activity;
                        DecorFaceCallback callback = new DecorFaceCallback(fragment);
                        // An older activity task is cancelled, stopped and dropped before the new
                        // one is created, so the field refers only to the newest task.
                        if (decorActivity.faceDetectTask != null) {
                            decorActivity.faceDetectTask.cancel(true);
                            decorActivity.faceDetectTask.stop();
                            decorActivity.faceDetectTask = null;
                        }
                        decorActivity.faceDetectTask = decorActivity.new FaceDetectTask(copy, callback);
                        decorActivity.faceDetectTask.execute(decorActivity.imagePath);
                        decorActivity.needDetectFace = false;
                    } else if (fragment.activity.faceDetected && fragment.activity.facePoints != null) {
                        // The cached points are passed to the fragment before faceDetected is set
                        // to true.
                        fragment.updateFacePoints(fragment.activity.facePoints);
                        fragment.faceDetected = true;
                    } else {
                        fragment.faceDetected = false;
                    }
                }
                if (fragment.activity.mainImageView != null) {
                    // Zooming is re-enabled here whether or not the sticker setup above ran.
                    fragment.activity.mainImageView.setScaleEnabled(true);
                }
                // The panel views are taken from the activity rather than from the fragment's own
                // layout.
                fragment.optionsLayout = fragment.activity.decorOptionsLayout;
                fragment.stickerContainer = fragment.activity.decorStickerLayout;
                fragment.progressLabel = fragment.activity.decorProgressText;
                fragment.seekBar = fragment.activity.decorSeekBar;
                if (fragment.progressLabel != null) {
                    // intensity serves as both the label text and the slider maximum; a value of
                    // 100 shows "100" and allows 0 to 100. The slider's progress is not set here.
                    fragment.progressLabel.setText(String.valueOf(fragment.intensity));
                }
                if (fragment.seekBar != null) {
                    fragment.seekBar.setMax(fragment.intensity);
                    fragment.seekBar.setOnSeekBarChangeListener(fragment.new SeekBarListener());
                }
            }
            // setCategory runs outside the activity null check above, with the same mode used for
            // the flip setting.
            fragment.adapter.setCategory(fragment.mode);

            // As in the face tools, the menu and tool bars are hidden and the bottom toolbar and
            // banner are shown.
            fragment.activity.mainMenuLayout.setVisibility(View.GONE);
            fragment.activity.mainToolLayout.setVisibility(View.GONE);
            fragment.activity.subToolLayout.setVisibility(View.GONE);
            fragment.activity.bottomToolbar.setVisibility(View.VISIBLE);
            fragment.activity.bannerLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Releases the teeth-whitening copy made in onClick. activity and rootView are cleared, so
        // the next onCreateView inflates a new root and activity has to be assigned again before
        // clicks are handled.
        BitmapUtil.recycle(originalBitmap);
        activity = null;
        rootView = null;
    }
}
