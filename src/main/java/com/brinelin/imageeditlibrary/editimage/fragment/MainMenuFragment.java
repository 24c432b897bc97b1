/*
 * Main menu of the image editor: a row of tool buttons that each switch the edit activity's
 * ViewPager to one tool page and prepare that tool's fragment and views. Control starts in
 * onClick, which matches the clicked view against the button fields, reaches into editActivity and
 * the tool fragment it holds, then broadcasts "receiver_btn_click" with the tool's display name
 * and logs an analytics event. editActivity must be assigned from outside before clicks arrive;
 * when it is null, each branch except crop only broadcasts "receiver_btn_click_fail".
 * onActivityCreated also plays a slide-in animation for the menu row on a limited number of editor
 * entries, counted in AppConfig and persisted in default SharedPreferences.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.PhotoEditApplication;
import com.base.common.image.AppConfig;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.BorderAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorPanelBase;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerAdapter2;
import com.brinelin.imageeditlibrary.editimage.utils.DisplayUtils;
import com.brinelin.imageeditlibrary.editimage.utils.RotationState;
import com.brinelin.imageeditlibrary.editimage.view.TiltShiftImageView;
import com.brinelin.imageeditlibrary.editimage.view.VignetteImageView;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import com.umeng.analytics.MobclickAgent;

/**
 * 主菜单模块
 */
public class MainMenuFragment extends BaseEditFragment implements View.OnClickListener {
    /**
     * Tag built from the class name, for logging or fragment-manager lookups.
     */
    public static final String TAG = MainMenuFragment.class.getName();

    /**
     * Inflated menu layout, cached so that later onCreateView calls return the same view without
     * inflating again.
     */
    private View rootView;// 主菜单View

    /**
     * Host activity, set from outside. Every click branch reads its pages, panels and tool
     * fragments through this field, and a null value sends the failure broadcast instead.
     */
    public EditImageActivity editActivity;
    // 菜单: 贴图 滤镜 裁剪 旋转 文字 标签 形状 涂鸦
    private LinearLayout stickersButton,filterButton, cropButton,
            rotateButton, textButton, tagButton, shapeButton, paintButton,colorMatrixButton,tiltShiftButton,
            vignetteButton,backgroundButton,borderButton;
    /**
     * Container of the menu buttons. The first-entry animation moves and fades this view.
     */
    private LinearLayout itemLayout;//mainItem
    /**
     * Holds the current horizontal slide animator; it is replaced when the second animation set is
     * built.
     */
    private ObjectAnimator translationAnima;
    /**
     * Holds the current alpha animator; it is replaced in the same way as the slide animator.
     */
    private ObjectAnimator alphaAnima;
    /**
     * Zero-length set that moves the menu row off screen and hides it before the visible slide-in
     * starts.
     */
    private AnimatorSet animatorSet;
    /**
     * Delayed set that slides the row back to its resting position while it is fully opaque.
     */
    private AnimatorSet animatorSet2;

    /**
     * Factory that takes no arguments; editActivity still has to be assigned on the returned
     * instance.
     */
    public static MainMenuFragment newInstance() {
        MainMenuFragment fragment = new MainMenuFragment();
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call, so a fragment whose view is rebuilt gets the cached
        // hierarchy back.
        if (rootView == null) {
            // Inflating with a null parent means the layout_* attributes on the root element are
            // not applied from a parent here.
            rootView = inflater.inflate(R.layout.fragment_edit_image_main_menu, null);
        }
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Depends on rootView having been set by onCreateView, because every findViewById below
        // runs against it.
        super.onActivityCreated(savedInstanceState);

        // 初始化主菜单项目
        itemLayout = (LinearLayout) rootView.findViewById(R.id.item_layout);
        // Each button is one LinearLayout, and onClick tells them apart by reference comparison
        // with these fields.
        stickersButton = (LinearLayout) rootView.findViewById(R.id.btn_stickers);
        filterButton = (LinearLayout) rootView.findViewById(R.id.btn_fliter);
        cropButton = (LinearLayout) rootView.findViewById(R.id.btn_crop);
        rotateButton = (LinearLayout) rootView.findViewById(R.id.btn_rotate);
        textButton = (LinearLayout) rootView.findViewById(R.id.btn_text);
        tagButton = (LinearLayout) rootView.findViewById(R.id.btn_tag);
        shapeButton = (LinearLayout) rootView.findViewById(R.id.btn_shape);
        paintButton = (LinearLayout) rootView.findViewById(R.id.btn_paint);
        colorMatrixButton = (LinearLayout) rootView.findViewById(R.id.btn_colormatrix);
        tiltShiftButton = (LinearLayout) rootView.findViewById(R.id.btn_tiltshift);
        vignetteButton = (LinearLayout) rootView.findViewById(R.id.btn_vignette);
        backgroundButton = (LinearLayout) rootView.findViewById(R.id.btn_background);
        borderButton = (LinearLayout) rootView.findViewById(R.id.btn_border);

        // One listener, this fragment, serves all thirteen buttons, so each new button needs a
        // field here and a matching branch in onClick.
        stickersButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        tagButton.setOnClickListener(this);
        shapeButton.setOnClickListener(this);
        paintButton.setOnClickListener(this);
        colorMatrixButton.setOnClickListener(this);
        tiltShiftButton.setOnClickListener(this);
        vignetteButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        borderButton.setOnClickListener(this);

        //anim
        if(AppConfig.needEditAnim
                && getContext() != null
                ){
            // The animation plays only while the shared in-memory counter is below 3 and the
            // persisted flag has not been written. For example, the first three entries show it
            // with the counter at 0, 1 and 2, and after that the preference flag stops it even
            // across app restarts.
            if(AppConfig.editAnimCount < 3 && !PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getBoolean("is_edit_anim_three_times",false)){
                // Two separate sets are used so that the zero-length hide can finish before the
                // delayed slide-in begins.
                animatorSet = new AnimatorSet();
                animatorSet2 = new AnimatorSet();
                // Moves the row 1000 pixels to the left, which places it out of view on common
                // screen widths.
                translationAnima = ObjectAnimator.ofFloat(itemLayout, "translationX", 0, -1000);
                // Alpha goes from 0 to 0, so the row stays invisible for the whole of this step.
                alphaAnima = ObjectAnimator.ofFloat(itemLayout, "alpha", 0,0);
                // A duration of 0 applies the off-screen, transparent start state at once.
                animatorSet.setDuration(0);
                animatorSet.play(translationAnima).with(alphaAnima);
                animatorSet.start();
                // When the hide step ends, the slide-in animators are built and the second set is
                // started from this callback.
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Returns the row from -1000 pixels to its normal position at 0.
                        translationAnima = ObjectAnimator.ofFloat(itemLayout, "translationX", -1000, 0);
                        alphaAnima = ObjectAnimator.ofFloat(itemLayout, "alpha", 1,1);
                        // Waits 300 ms and then slides over 1200 ms, so the full motion ends about
                        // 1.5 s after the end of the hide step.
                        animatorSet2.setStartDelay(300);
                        animatorSet2.setDuration(1200);
                        animatorSet2.play(translationAnima).with(alphaAnima);
                        animatorSet2.start();
                    }
                });
                // Counts one animated entry in the static AppConfig field; this count lasts only
                // while the process lives.
                AppConfig.editAnimCount++;
            }

            // Runs even when the animation block above was skipped. On the entry that moves the
            // counter from 2 to 3, the flag is persisted with commit, which writes it
            // synchronously.
            if(AppConfig.editAnimCount == 3){
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("is_edit_anim_three_times",
                        true).commit();
            }
            // Clears the request so the check runs only once until AppConfig.needEditAnim is set
            // again elsewhere.
            AppConfig.needEditAnim = false;
        }

    }

    @Override
    public void onClick(View v) {
        // Hides the activity's hint overlay on every button press, before any branch runs.
        if(editActivity != null) {
            editActivity.hintLayout.setVisibility(View.GONE);
        }


        // The chain of reference checks picks one branch per click, and a view that matches no
        // button does nothing beyond hiding the hint.
        if (v == stickersButton) {
            if(editActivity != null) {
                //设置当前的编辑图片模式
                if(editActivity.viewPager != null) {
                    // ViewPager pages by index: stickers 1, filter 2, crop 3, rotate 4, text 5,
                    // doodle 6, tag 7, shape 8, adjust 9, tilt-shift 10, vignette 11, background
                    // 12, border 13.
                    editActivity.viewPager.setCurrentItem(1);
                }
                if(editActivity.stickerFragment != null) {
                    StickerFragment stickerFragment = editActivity.stickerFragment;
                    // Setting the activity's selectedIndex records which tool is active, and other
                    // code compares it against the EditImageActivity MODE_ constants.
                    stickerFragment.activity.selectedIndex = EditImageActivity.MODE_STICKERS;
                    if (stickerFragment.activity != null) {
                        // Builds the sticker fragment's decode options, paint and draw filter
                        // again on every entry. RGB_565 decodes sticker images with 2 bytes per
                        // pixel and no alpha channel.
                        stickerFragment.options = new BitmapFactory.Options();
                        stickerFragment.options.inPreferredConfig = Bitmap.Config.RGB_565;
                        stickerFragment.paint = new Paint();
                        stickerFragment.paint.setDither(true);
                        stickerFragment.drawFilter = new PaintFlagsDrawFilter(0, 3);
                        // The container, back button, panel and sticker list are views owned by
                        // the activity. The fragment keeps references to them rather than
                        // inflating its own.
                        stickerFragment.stickerContainer = stickerFragment.activity.stickerContainer;
                        stickerFragment.backButton = stickerFragment.activity.stickerBackButton;
                        stickerFragment.stickerPanel = stickerFragment.activity.stickerPanel;
                        stickerFragment.stickerList = stickerFragment.activity.stickerList;
                        stickerFragment.typeList = (RecyclerView) stickerFragment.mainView
                                .findViewById(R.id.stickers_type_list);
                        // Two horizontal lists are set up: the type list in the fragment's own
                        // view, driven by StickerAdapter2, and the sticker list in the activity,
                        // driven by StickerAdapter, each getting a new adapter on every entry.
                        stickerFragment.typeLayoutManager = new LinearLayoutManager(stickerFragment.getContext());
                        stickerFragment.typeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        stickerFragment.typeList.setLayoutManager(stickerFragment.typeLayoutManager);
                        stickerFragment.typeAdapter = new StickerAdapter2(stickerFragment);
                        stickerFragment.typeList.setAdapter(stickerFragment.typeAdapter);
                        stickerFragment.stickerLayoutManager = new LinearLayoutManager(stickerFragment.getContext());
                        stickerFragment.stickerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        stickerFragment.stickerList.setLayoutManager(stickerFragment.stickerLayoutManager);
                        stickerFragment.stickerAdapter = new StickerAdapter(stickerFragment);
                        stickerFragment.stickerList.setAdapter(stickerFragment.stickerAdapter);
                        // The back button gets a new instance of the fragment's inner
                        // BackClickListener on each entry, which replaces the listener from the
                        // previous entry.
                        stickerFragment.backButton.setOnClickListener(stickerFragment.new BackClickListener());
                    } else {
                        Toast.makeText(stickerFragment.getContext(), "Error,please try again", Toast.LENGTH_LONG).show();
                    }
                    if (stickerFragment.stickerContainer != null) {
                        stickerFragment.stickerContainer.setVisibility(View.VISIBLE);
                    }
                    // Hides the activity's option layout while the sticker panel is shown.
                    stickerFragment.activity.optionLayout.setVisibility(View.GONE);
                    // 默认选中水印分类
                    if (stickerFragment.typeAdapter != null) {
                        // Selects the first category, whose path is "stickers/watermark", and
                        // refreshes the type list so its highlight matches the stickers loaded
                        // below.
                        stickerFragment.typeAdapter.selectedPosition = 0;
                        stickerFragment.typeAdapter.currentPath = "stickers/watermark";
                        stickerFragment.typeAdapter.notifyDataSetChanged();
                    }
                    // Loads the watermark category into the sticker list, with index 0 matching
                    // the selected position set above.
                    stickerFragment.showStickers("stickers/watermark", 0);
                }
                //发送广播
                Intent intent = new Intent("receiver_btn_click");
                // The extra carries the localized button label, so receivers get display text
                // rather than a fixed key.
                intent.putExtra("btn_name", getResources().getString(R.string.stickers));
                editActivity.sendBroadcast(intent);

                // Analytics events are named "edit_click_" plus the tool; the names are written
                // out in each branch.
                MobclickAgent.onEvent(getContext(), "edit_click_stickers");
            }else{
                // Used when editActivity is null, so the broadcast goes through this fragment's
                // context.
                getContext().sendBroadcast(new Intent("receiver_btn_click_fail"));
            }

        } else if (v == filterButton) {
            if(editActivity != null) {
                //设置当前的编辑图片模式
                if(editActivity.viewPager != null) {
                    // The filter fragment prepares itself in its own onShow, unlike the sticker
                    // and rotate branches, which set up their fragment's state here.
                    editActivity.viewPager.setCurrentItem(2);
                }
                if(editActivity.filterFragment != null) {
                    // Runs only when the activity holds a filter fragment; the page switch above
                    // still takes place without one.
                    editActivity.filterFragment.onShow();
                }
                //发送广播
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", getResources().getString(R.string.fliter));
                editActivity.sendBroadcast(intent);

                MobclickAgent.onEvent(getContext(), "edit_click_fliter");
            }else{
                getContext().sendBroadcast(new Intent("receiver_btn_click_fail"));
            }

        } else if (v == cropButton) {
            if(editActivity != null) {
                // The crop panel is shown before the page switch, and the broadcast and event are
                // sent before the fragment's onShow.
                editActivity.cropPanel.setVisibility(View.VISIBLE);

                //发送广播
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", getResources().getString(R.string.crop));
                editActivity.sendBroadcast(intent);

                MobclickAgent.onEvent(getContext(), "edit_click_crop");

                // Always true inside the outer check, so the failure broadcast in its else branch
                // cannot be reached from here.
                if(editActivity != null) {
                    //设置当前的编辑图片模式
                    if(editActivity.viewPager != null) {
                        // Switches to the crop page and lets the crop fragment prepare itself in
                        // onShow.
                        editActivity.viewPager.setCurrentItem(3);
                    }
                    if(editActivity.cropFragment != null) {
                        editActivity.cropFragment.onShow();
                    }
                }else{
                    getContext().sendBroadcast(new Intent("receiver_btn_click_fail"));
                }
            }

        } else if (v == rotateButton) {
            if(editActivity != null) {
                //设置当前的编辑图片模式
                if(editActivity.viewPager != null) {
                    editActivity.viewPager.setCurrentItem(4);
                }
                if(editActivity.rotateFragment != null) {
                    RotateFragment rotateFragment = editActivity.rotateFragment;
                    rotateFragment.activity.selectedIndex = EditImageActivity.MODE_ROTATE;
                    // Puts the current source bitmap back in the main view, fitted to the screen,
                    // so rotation starts from the unrotated image.
                    rotateFragment.activity.mainImageView.setImageBitmap(rotateFragment.activity.sourceBitmap);
                    rotateFragment.activity.mainImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    if (rotateFragment.activity.sourceBitmap != null) {
                        // Gives the rotate fragment its own mutable copy of the source with the
                        // same config, so rotating it leaves the activity's bitmap as it is.
                        rotateFragment.sourceBitmap = rotateFragment.activity.sourceBitmap
                                .copy(rotateFragment.activity.sourceBitmap.getConfig(), true);
                    }
                    // A new Handler() binds to the calling thread's Looper, here the UI thread.
                    // The fragment's show task runs 80 ms later, after the view changes above have
                    // been applied.
                    new Handler().postDelayed(rotateFragment.new DelayedShowTask(), 80L);
                    rotateFragment.activity.optionLayout.setVisibility(View.GONE);
                    // Records the current rotation as the base for this session, so later angles
                    // are measured from the state on entry.
                    RotationState.baseRotation = RotationState.rotation;
                }
                //发送广播
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", getResources().getString(R.string.rotate));
                editActivity.sendBroadcast(intent);

                MobclickAgent.onEvent(getContext(), "edit_click_rotate");
            }else{
                getContext().sendBroadcast(new Intent("receiver_btn_click_fail"));
            }

        } else if (v == textButton) {
            if(editActivity != null) {
                //设置当前的编辑图片模式
                if(editActivity.viewPager != null) {
                    editActivity.viewPager.setCurrentItem(5);
                }
                if(editActivity.addTextFragment!= null) {
                    TextFragment textFragment = editActivity.addTextFragment;
                    // The text fragment reaches the activity through its own editImageActivity
                    // field rather than editActivity, but reads the same mode, image view and
                    // source bitmap.
                    textFragment.editImageActivity.selectedIndex = EditImageActivity.MODE_TEXT;
                    textFragment.editImageActivity.mainImageView.setImageBitmap(textFragment.editImageActivity.sourceBitmap);
                    textFragment.textStickerView.setVisibility(View.VISIBLE);
                    // Clears the text from any earlier session and hides the color list, so each
                    // entry starts with an empty input and the list closed.
                    textFragment.textInput.setText("");
                    textFragment.editImageActivity.optionLayout.setVisibility(View.GONE);
                    textFragment.colorListLayout.setVisibility(View.GONE);
                }
                //发送广播
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", getResources().getString(R.string.text));
                editActivity.sendBroadcast(intent);

                MobclickAgent.onEvent(getContext(), "edit_click_text");
            }else{
                getContext().sendBroadcast(new Intent("receiver_btn_click_fail"));
            }

        } else if (v == tagButton) {
            showTagFragment();

        } else if (v == shapeButton) {
            if(editActivity != null) {
                //设置当前的编辑图片模式
                if(editActivity.viewPager != null) {
                    editActivity.viewPager.setCurrentItem(8);
                }
                if(editActivity.shapeFragment!= null) {
                    ShapeEditFragment shapeFragment = editActivity.shapeFragment;
                    // Points the shape fragment at the activity's shapeView. The main image view
                    // is then hidden, and the frame view shows a scaled copy of the source
                    // instead.
                    shapeFragment.frameView = shapeFragment.editActivity.shapeView;
                    shapeFragment.editActivity.selectedIndex = EditImageActivity.MODE_SHAPE;
                    shapeFragment.editActivity.mainImageView.setImageBitmap(shapeFragment.editActivity.sourceBitmap);
                    shapeFragment.editActivity.mainImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    // The main image view is hidden after getting the source bitmap, so only the
                    // frame view is seen on this page.
                    shapeFragment.editActivity.mainImageView.setVisibility(View.GONE);
                    shapeFragment.editActivity.shapeFragment.frameView.setVisibility(View.VISIBLE);
                    Bitmap bitmap = shapeFragment.editActivity.sourceBitmap;
                    // 按屏幕和控件尺寸缩放图片
                    if (bitmap != null) {
                        // "window" is the value of Context.WINDOW_SERVICE. The display is fetched
                        // twice, once for the width and once for the height, and both calls return
                        // the same default display.
                        Display display = ((WindowManager) shapeFragment.getContext().getApplicationContext()
                                .getSystemService("window")).getDefaultDisplay();
                        DisplayMetrics metrics = new DisplayMetrics();
                        display.getMetrics(metrics);
                        int screenWidth = metrics.widthPixels;
                        Display heightDisplay = ((WindowManager) shapeFragment.getContext().getApplicationContext()
                                .getSystemService("window")).getDefaultDisplay();
                        DisplayMetrics heightMetrics = new DisplayMetrics();
                        heightDisplay.getMetrics(heightMetrics);
                        int screenHeight = heightMetrics.heightPixels;
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // The view size is read from mainImageView, which has just been set to
                        // GONE; the scaling below uses these values only in its second case.
                        int viewWidth = shapeFragment.editActivity.mainImageView.getWidth();
                        int viewHeight = shapeFragment.editActivity.mainImageView.getHeight();
                        // Width-to-height ratio of the source, used to keep the aspect ratio when
                        // one side is fixed.
                        float ratio = width * 1.0F / height;
                        // Wide image that fits the screen height. The width is set to the screen
                        // minus a 32dp margin and the height follows the ratio. Example: screen
                        // 1080x1920, bitmap 2000x1000, margin 96px, so targetWidth is 984, ratio
                        // is 2.0 and the result is 984x492.
                        if (width >= screenWidth && height <= screenHeight) {
                            int targetWidth = screenWidth - Math.round(DisplayUtils.dpToPx(shapeFragment.getContext()
                                    .getApplicationContext(), 32.0F));
                            bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, Math.round(targetWidth / ratio), true);
                        } else if (width < screenWidth && height < screenHeight
                                || width > screenWidth && height > screenHeight) {
                            // Image smaller than the screen on both sides, or larger on both
                            // sides: it is fit into the view minus 32dp of width and 82dp of
                            // height, scaled by the smaller factor. Example: bitmap 800x600, view
                            // 1080x1500, margins 96 and 246, so the factors are 984/800=1.23 and
                            // 1254/600=2.09 and the result is 984x738; smaller images are scaled
                            // up too.
                            int targetWidth = viewWidth - Math.round(DisplayUtils.dpToPx(shapeFragment.getContext()
                                    .getApplicationContext(), 32.0F));
                            int targetHeight = viewHeight - Math.round(DisplayUtils.dpToPx(shapeFragment.getContext()
                                    .getApplicationContext(), 82.0F));
                            // The smaller of the two scale factors decides which side is fixed, so
                            // the result fits inside both target sizes.
                            bitmap = targetWidth * 1.0F / width < targetHeight * 1.0F / height
                                    ? Bitmap.createScaledBitmap(bitmap, targetWidth, Math.round(targetWidth / ratio), true)
                                    : Bitmap.createScaledBitmap(bitmap, Math.round(targetHeight * ratio), targetHeight, true);
                        } else if (height > screenHeight && width < screenWidth) {
                            // Tall image that is narrower than the screen. The height is set to
                            // the screen minus 32dp. Example: bitmap 800x3000 on a 1080x1920
                            // screen gives a targetHeight of 1824 and a width of
                            // round(1824*0.2667)=486. Size combinations none of the cases match,
                            // such as an exact screen-size match on one side, leave the bitmap
                            // unscaled.
                            int targetHeight = screenHeight - Math.round(DisplayUtils.dpToPx(shapeFragment.getContext()
                                    .getApplicationContext(), 32.0F));
                            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(targetHeight * ratio), targetHeight, true);
                        }
                    }
                    // The frame view gets either the scaled bitmap or, when no case matched, the
                    // activity's source bitmap itself.
                    shapeFragment.frameView.setBitmap(bitmap);
                    shapeFragment.editActivity.optionLayout.setVisibility(View.GONE);
                }
                //发送广播
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", getResources().getString(R.string.shape));
                editActivity.sendBroadcast(intent);

                MobclickAgent.onEvent(getContext(), "edit_click_shape");
            }else{
                getContext().sendBroadcast(new Intent("receiver_btn_click_fail"));
            }

        } else if (v == paintButton) {
            if(editActivity != null) {
                //设置当前的编辑图片模式
                if(editActivity.viewPager != null) {
                    editActivity.viewPager.setCurrentItem(6);
                }
                if(editActivity.paintFragment!= null) {
                    DoodleFragment paintFragment = editActivity.paintFragment;
                    // 首次进入时初始化涂鸦控件
                    if (paintFragment.isFirstShow) {
                        paintFragment.doodleView = paintFragment.activity.doodleView;
                        paintFragment.doodleContainer = paintFragment.activity.doodleLayout;
                        paintFragment.optionsPanel = paintFragment.activity.doodleOverlay;
                        paintFragment.strokeSeekBar = paintFragment.activity.doodleSeekBar;
                        // Touch events on the doodle view go to a DoodleTouchCallback that keeps a
                        // reference to the fragment.
                        paintFragment.doodleView.setOnDoodlerTouchListener(new DoodleTouchCallback(paintFragment));
                        paintFragment.colorRecyclerView = (RecyclerView) paintFragment.doodleOverlayView
                                .findViewById(R.id.paint_color_list);
                        paintFragment.paintIcon = (ImageView) paintFragment.doodleOverlayView
                                .findViewById(R.id.paint);
                        paintFragment.eraserIcon = (ImageView) paintFragment.doodleOverlayView
                                .findViewById(R.id.paint_eraser);
                        paintFragment.eraserButton = (LinearLayout) paintFragment.doodleOverlayView
                                .findViewById(R.id.ll_eraser);
                        paintFragment.paintButton = (LinearLayout) paintFragment.doodleOverlayView
                                .findViewById(R.id.ll_paint);
                        paintFragment.paintLabel = (TextView) paintFragment.doodleOverlayView
                                .findViewById(R.id.tv_doodle_paint);
                        paintFragment.eraserLabel = (TextView) paintFragment.doodleOverlayView
                                .findViewById(R.id.tv_doodle_eraser);
                        // Horizontal color list whose ColorPanelBase adapter gets the fragment,
                        // which lets a color pick call back into it.
                        paintFragment.colorRecyclerView.setHasFixedSize(false);
                        LinearLayoutManager manager = new LinearLayoutManager(paintFragment.getContext());
                        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        paintFragment.colorRecyclerView.setLayoutManager(manager);
                        paintFragment.colorAdapter = new ColorPanelBase(paintFragment.getContext(), paintFragment);
                        paintFragment.colorRecyclerView.setAdapter(paintFragment.colorAdapter);
                        paintFragment.eraserButton.setOnClickListener(paintFragment);
                        paintFragment.paintButton.setOnClickListener(paintFragment);
                        paintFragment.paint = new Paint();
                        paintFragment.paint.setAntiAlias(true);
                        paintFragment.paint.setDither(true);
                        paintFragment.paint.setFilterBitmap(true);
                        paintFragment.optionsPanel.setOnTouchListener(new StrokeSeekBarTouchListener(paintFragment));
                        // Sets the starting stroke color of the doodle view and a 3dp stroke width
                        // converted to pixels. Example: on a 3x density screen the stroke is 9px.
                        paintFragment.doodleView.setColor(-1);
                        // Stroke width in pixels for 3dp at the current density.
                        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0F,
                                paintFragment.getResources().getDisplayMetrics());
                        paintFragment.doodleView.setStrokeWidth(strokeWidth);
                        paintFragment.updatePaintUi();
                        // The seek bar maximum is 25dp in pixels, truncated to int. Example: on a
                        // 3x screen the maximum is 75 and the start progress is 75/2=37.
                        int maxSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0F,
                                paintFragment.getResources().getDisplayMetrics());
                        paintFragment.strokeSeekBar.setMax(maxSize);
                        paintFragment.strokeSeekBar.setOnProgressChangedListener(new StrokeWidthListener(paintFragment));
                        // Sets the start progress after the change listener is attached, so the
                        // listener also receives this first value.
                        paintFragment.strokeSeekBar.setProgress(maxSize / 2);
                        // Cleared last, so the wiring above runs again on the next entry if any
                        // step before it throws.
                        paintFragment.isFirstShow = false;
                    }
                    paintFragment.activity.selectedIndex = EditImageActivity.MODE_PAINT;
                    paintFragment.activity.optionLayout.setVisibility(View.GONE);
                    // Shows the doodle panel 80 ms later through DoodleRevealRunnable, posted on
                    // the UI thread's Handler like the other delayed tool setups.
                    new Handler().postDelayed(new DoodleRevealRunnable(paintFragment), 80L);
                }
                //发送广播
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", getResources().getString(R.string.doodle));
                editActivity.sendBroadcast(intent);

                MobclickAgent.onEvent(getContext(), "edit_click_doodle");
            }else{
                getContext().sendBroadcast(new Intent("receiver_btn_click_fail"));
            }

        } else if (v == colorMatrixButton) {
            if(editActivity != null) {
                //设置当前的编辑图片模式
                if(editActivity.viewPager != null) {
                    editActivity.viewPager.setCurrentItem(9);
                }
                if(editActivity.colorMatrixFragment!= null) {
                    AdjustFragment colorMatrixFragment = editActivity.colorMatrixFragment;
                    if (colorMatrixFragment.activity != null) {
                        // Only set up when the adjust fragment is attached to an activity;
                        // otherwise the page switch, broadcast and event still happen without
                        // preparing the view.
                        colorMatrixFragment.activity.selectedIndex = EditImageActivity.MODE_COLOR_MATRIX;
                        colorMatrixFragment.activity.mainImageView.setImageBitmap(colorMatrixFragment.activity.sourceBitmap);
                        colorMatrixFragment.activity.mainImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                        // ColorMatrixBitmapUpdater runs after 80 ms, once the main view has taken
                        // the source bitmap and the fit-to-screen display type.
                        new Handler().postDelayed(new ColorMatrixBitmapUpdater(colorMatrixFragment), 80L);
                        colorMatrixFragment.activity.optionLayout.setVisibility(View.GONE);
                        // The adjust slider panel starts hidden on each entry.
                        colorMatrixFragment.adjustPanel.setVisibility(View.GONE);
                    }
                }
                //发送广播
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", getResources().getString(R.string.adjust));
                editActivity.sendBroadcast(intent);

                MobclickAgent.onEvent(getContext(), "edit_click_adjust");
            }else{
                getContext().sendBroadcast(new Intent("receiver_btn_click_fail"));
            }

        } else if (v == tiltShiftButton) {
            if(editActivity != null) {
                //设置当前的编辑图片模式
                if(editActivity.viewPager != null) {
                    editActivity.viewPager.setCurrentItem(10);
                }
                if(editActivity.tiltShiftFragment!= null) {
                    TiltShiftFragment tiltShiftFragment = editActivity.tiltShiftFragment;
                    tiltShiftFragment.activity.selectedIndex = EditImageActivity.MODE_TILT_SHIFT;
                    tiltShiftFragment.activity.mainImageView.setImageBitmap(tiltShiftFragment.activity.sourceBitmap);
                    tiltShiftFragment.activity.mainImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    // The main image view is hidden and the tilt-shift view shows the source in
                    // its place.
                    tiltShiftFragment.activity.mainImageView.setVisibility(View.GONE);
                    TiltShiftImageView tiltShiftView = tiltShiftFragment.activity.tiltShiftView;
                    Bitmap bitmap = tiltShiftFragment.activity.sourceBitmap;
                    // The progress dialog is shown before the blur work starts, to cover the time
                    // the blur thread takes.
                    tiltShiftView.progressDialog.show();
                    tiltShiftView.sourceBitmap = bitmap;
                    tiltShiftView.setImageBitmap(tiltShiftView.sourceBitmap);
                    tiltShiftView.setOnTouchListener(tiltShiftView);
                    // A new thread is created from the view's blurTask on each entry, so the blur
                    // runs off the UI thread.
                    tiltShiftView.blurThread = new Thread(tiltShiftView.blurTask);
                    tiltShiftView.blurThread.start();
                    tiltShiftFragment.activity.tiltShiftView.setVisibility(View.VISIBLE);
                    tiltShiftFragment.activity.optionLayout.setVisibility(View.GONE);
                    // A programmatic click on the mode button runs its click handler as if the
                    // user had pressed it, selecting that mode on entry.
                    tiltShiftFragment.modeButton.performClick();
                    // Blur strength starts at 50, and the seek bar is shown while the shape
                    // options are hidden.
                    tiltShiftFragment.blurSeekBar.setProgress(50);
                    tiltShiftFragment.seekBarLayout.setVisibility(View.VISIBLE);
                    tiltShiftFragment.shapeLayout.setVisibility(View.GONE);
                }
                //发送广播
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", getResources().getString(R.string.tilt_shift));
                editActivity.sendBroadcast(intent);

                MobclickAgent.onEvent(getContext(), "edit_click_tilt-shift");
            }else{
                getContext().sendBroadcast(new Intent("receiver_btn_click_fail"));
            }

        } else if (v == vignetteButton) {
            if(editActivity != null) {
                //设置当前的编辑图片模式
                if(editActivity.viewPager != null) {
                    editActivity.viewPager.setCurrentItem(11);
                }
                if(editActivity.vignetteFragment!= null) {
                    VignetteFragment vignetteFragment = editActivity.vignetteFragment;
                    vignetteFragment.activity.selectedIndex = EditImageActivity.MODE_VIGNETTE;
                    vignetteFragment.activity.mainImageView.setImageBitmap(vignetteFragment.activity.sourceBitmap);
                    vignetteFragment.activity.mainImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    // The displayed bitmap's bounds are read while the main view is still visible
                    // and fitted to the screen. They are then passed to the vignette view so its
                    // effect lines up with the image.
                    RectF bitmapRect = vignetteFragment.activity.mainImageView.getBitmapRect();
                    vignetteFragment.activity.mainImageView.setVisibility(View.GONE);
                    // The bitmap rect from the main view is handed to the vignette view before
                    // that view gets the same source bitmap and display type.
                    vignetteFragment.activity.vignetteView.setBitmapRectF(bitmapRect);
                    VignetteImageView vignetteView = vignetteFragment.activity.vignetteView;
                    vignetteView.bitmap = vignetteFragment.activity.sourceBitmap;
                    vignetteView.setImageBitmap(vignetteView.bitmap);
                    vignetteView.setDisplayType(it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    vignetteFragment.activity.vignetteView.setVisibility(View.VISIBLE);
                    // Unlike most tools, vignette and border leave the activity's option layout
                    // visible.
                    vignetteFragment.activity.optionLayout.setVisibility(View.VISIBLE);
                }
                //发送广播
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", getResources().getString(R.string.vignette));
                editActivity.sendBroadcast(intent);

                MobclickAgent.onEvent(getContext(), "edit_click_vignette");
            }else{
                getContext().sendBroadcast(new Intent("receiver_btn_click_fail"));
            }

        } else if (v == backgroundButton) {
            if(editActivity != null) {
                //设置当前的编辑图片模式
                if(editActivity.viewPager != null) {
                    editActivity.viewPager.setCurrentItem(12);
                }
                if(editActivity.backgroundFragment!= null) {
                    editActivity.backgroundFragment.onShow();
                }
                //发送广播
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", getResources().getString(R.string.edit_background));
                editActivity.sendBroadcast(intent);

                MobclickAgent.onEvent(getContext(), "edit_click_background");
            }else{
                getContext().sendBroadcast(new Intent("receiver_btn_click_fail"));
            }

        } else if (v == borderButton) {
            if(editActivity != null) {
                //设置当前的编辑图片模式
                if(editActivity.viewPager != null) {
                    editActivity.viewPager.setCurrentItem(13);
                }
                if(editActivity.borderFragment!= null) {
                    BorderFragment borderFragment = editActivity.borderFragment;
                    borderFragment.activity.selectedIndex = EditImageActivity.MODE_BORDER;
                    // Needs a source bitmap that has not been recycled, because copy reads its
                    // pixels.
                    if (borderFragment.activity.sourceBitmap != null && !borderFragment.activity.sourceBitmap.isRecycled()) {
                        // Keeps a mutable copy of the source with the same config as the border
                        // fragment's original, separate from the activity's bitmap.
                        borderFragment.originalBitmap = borderFragment.activity.sourceBitmap
                                .copy(borderFragment.activity.sourceBitmap.getConfig(), true);
                        borderFragment.activity.mainImageView.setImageBitmap(borderFragment.activity.sourceBitmap);
                        borderFragment.activity.mainImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                        borderFragment.borderView = borderFragment.activity.borderView;
                        borderFragment.layoutManager = new LinearLayoutManager(borderFragment.getContext());
                        borderFragment.layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        borderFragment.filterAdapter = new BorderAdapter(borderFragment);
                        borderFragment.toolsRecyclerView.setLayoutManager(borderFragment.layoutManager);
                        borderFragment.toolsRecyclerView.setAdapter(borderFragment.filterAdapter);
                        // BorderInitRunnable runs 80 ms later, after the adapter and layout
                        // manager have been attached to the tools list.
                        new Handler().postDelayed(new BorderInitRunnable(borderFragment), 80L);
                        borderFragment.activity.optionLayout.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(PhotoEditApplication.getAppContext(), R.string.edit_error,
                                Toast.LENGTH_SHORT).show();
                        // When there is no usable source bitmap, an edit-error toast is shown
                        // through the application context and the fragment returns to the main
                        // menu. The broadcast and event below are still sent.
                        borderFragment.backToMain();
                    }
                }
                //发送广播
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", getResources().getString(R.string.border));
                editActivity.sendBroadcast(intent);

                MobclickAgent.onEvent(getContext(), "edit_click_border");
            }else{
                getContext().sendBroadcast(new Intent("receiver_btn_click_fail"));
            }

        }
    }

    /**
     * 显示标签控制层
     */
    public void showTagFragment() {
        // Public so that code outside onClick can open the tag tool with the same page switch,
        // broadcast and event as the tag button.
        if(editActivity != null) {
            //设置当前的编辑图片模式
            if(editActivity.viewPager != null) {
                // Page 7 is the tag tool; the tag fragment prepares itself in onShow.
                editActivity.viewPager.setCurrentItem(7);
            }
            if(editActivity.tagFragment!= null) {
                editActivity.tagFragment.onShow();
            }
            //发送广播
            Intent intent = new Intent("receiver_btn_click");
            intent.putExtra("btn_name", getResources().getString(R.string.tag));
            editActivity.sendBroadcast(intent);

            MobclickAgent.onEvent(getContext(), "edit_click_tag");
        }else{
            // Same failure broadcast as the click branches when no host activity has been
            // assigned.
            getContext().sendBroadcast(new Intent("receiver_btn_click_fail"));
        }

    }

}
