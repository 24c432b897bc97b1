/*
 * Runs the decor sticker step of the beauty editor. A horizontal DecorAdapter list feeds bitmaps
 * into addSticker or insertSticker, which put them on the activity's sticker view and reveal the
 * options bar and intensity seek bar. Face landmarks arrive through updateFacePoints, which,
 * depending on mode, builds eye or blush rectangles from fixed landmark indices and hands them to
 * the sticker view. The seek bar works on a value offset by 20, which applyIntensity turns into a
 * 0–255 alpha for every sticker. The public activity field is used without a null check in
 * updateFacePoints and the sticker methods, so it must be set before they run; onDestroyView
 * clears it again.
 */
package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.helper.PageScroller;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.facedetect.asmlibrary.BlushObject;
import com.facedetect.asmlibrary.EyeObject;
import com.facedetect.asmlibrary.FacePoint;
import com.facedetect.asmlibrary.util.EyeObjectBuilder;
import com.facedetect.asmlibrary.util.PointUtils;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.adapter.DecorAdapter;
import image.beauty.com.imagebeauty.view.sticker.BitmapSticker;
import image.beauty.com.imagebeauty.view.sticker.Sticker;

import java.util.ArrayList;
import java.util.List;

public final class BeautyDecorFragment extends BaseFragment {


    /**
     * Host activity whose stickerView, mainImageView and stickerActionsView this fragment drives;
     * onDestroyView clears it but release keeps it.
     */
    public BeautyActivity activity;
    /**
     * Chooses how updateFacePoints builds face objects: modes 4 to 8 each have a branch that also
     * sets the sticker view's mode, and any other value only passes the points on. Mode 8 also
     * fixes the seek bar default at 40.
     */
    public int mode = 0;

    DecorAdapter adapter;
    public RecyclerView recyclerView;

    /**
     * Options bar shown once a sticker is added and hidden on release or when the last sticker is
     * removed; every use checks it for null.
     */
    public LinearLayout optionsLayout;
    public FrameLayout stickerContainer;
    public TextView progressLabel;
    public SeekBar seekBar;

    /**
     * DecorFaceCallback sets this after each landmark update and clears it when stickers are
     * cleared; release also resets it.
     */
    public boolean faceDetected = false;
    private View rootView;

    public static BeautyDecorFragment newInstance() {
        BeautyDecorFragment fragment = new BeautyDecorFragment();
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_beauty_decor, null);
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_beauty_decor);

        LinearLayoutManager layoutManager = new SpeedLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the fragment itself, and DecorStickerListener later reads the
        // adapter's selectedPosition and stickerCounts.
        adapter = new DecorAdapter(this);
        recyclerView.setAdapter(adapter);



    }

    /**
     * Pushes one face's landmark list to the sticker view and, for modes 4 to 8, builds eye or
     * blush regions from fixed indices. The list must hold at least 37 points for modes 4 and 6
     * and 45 for mode 8, or get throws IndexOutOfBoundsException.
     */
    final void updateFacePoints(final ArrayList<FacePoint> faces) {
        // setFacePoints is posted to the view's queue and runs on the UI thread, while the
        // mode-specific setters below run at once on the calling thread.
        activity.stickerView.post(new Runnable() {
            @Override
            public void run() {
                if(activity.stickerView != null){
                    activity.stickerView.setFacePoints(faces);
                }
            }
        });
        switch (mode) {
            case 4: {
                activity.stickerView.setMode(4);
                // Left eye box: left and right edges from the x of points 27 and 29, top and
                // bottom from the y of points 28 and 30.
                float leftEyeLeft = (float) faces.get(27).x;
                float leftEyeTop = (float) faces.get(28).y;
                float leftEyeRight = (float) faces.get(29).x;
                float leftEyeBottom = (float) faces.get(30).y;
                float lenSt = 0;
                RectF leftEyeRect = new RectF(leftEyeLeft, leftEyeTop, leftEyeRight, leftEyeBottom);
                // The box becomes a square around the same center whose half-side is the larger of
                // width and height, so it doubles in size: a 40×20 box centered at (100,50)
                // becomes (60,10)–(140,90).
                if (leftEyeRect.width() > leftEyeRect.height()) {
                    lenSt = leftEyeRect.width();
                } else {
                    lenSt = leftEyeRect.height();
                }
                float centerX = leftEyeRect.centerX();
                float centerY = leftEyeRect.centerY();
                leftEyeRect.set(centerX - lenSt, centerY - lenSt, centerX + lenSt, centerY + lenSt);
                // The right eye box comes from points 32 to 35 and is squared by the same rule.
                float rightEyeLeft = (float) faces.get(34).x;
                float rightEyeTop = (float) faces.get(33).y;
                float rightEyeRight = (float) faces.get(32).x;
                float rightEyeBottom = (float) faces.get(35).y;
                RectF rightEyeRect = new RectF(rightEyeLeft, rightEyeTop, rightEyeRight, rightEyeBottom);
                if (rightEyeRect.width() > rightEyeRect.height()) {
                    lenSt = rightEyeRect.width();
                } else {
                    lenSt = rightEyeRect.height();
                }
                centerX = rightEyeRect.centerX();
                centerY = rightEyeRect.centerY();
                rightEyeRect.set(centerX - lenSt, centerY - lenSt, centerX + lenSt, centerY + lenSt);
                // Each eye object pairs its center landmark, point 31 or 36, with its squared box.
                EyeObject[] eyeObjs = {new EyeObject(faces.get(31), leftEyeRect),
                        new EyeObject(faces.get(36), rightEyeRect)};
                activity.stickerView.setEyeObjs(eyeObjs);
                break;
            }
            case 5: {
                activity.stickerView.setMode(5);
                // Modes 5 and 7 both leave eye construction to EyeObjectBuilder; the two differ
                // only in the mode passed to the sticker view.
                EyeObject[] eyeObjs = EyeObjectBuilder.build(faces);
                activity.stickerView.setEyeObjs(eyeObjs);
                break;
            }
            case 6: {
                activity.stickerView.setMode(6);
                // The radius is the shorter of the distances from eye center 31 to points 28 and
                // 30, so the circle just reaches the nearer point. Distances 12 and 9 give an
                // 18×18 box around point 31.
                float leftDis1 = PointUtils.distance(faces.get(28), faces.get(31));
                float leftDis2 = PointUtils.distance(faces.get(31), faces.get(30));
                float leftR;
                float rightR;
                if (leftDis1 < leftDis2) {
                    leftR = leftDis1;
                } else {
                    leftR = leftDis2;
                }
                // The right eye repeats this with center 36 and points 33 and 35.
                float rightDis1 = PointUtils.distance(faces.get(33), faces.get(36));
                float rightDis2 = PointUtils.distance(faces.get(36), faces.get(35));
                if (rightDis1 < rightDis2) {
                    rightR = rightDis1;
                } else {
                    rightR = rightDis2;
                }
                float left = (float) (faces.get(31).x - leftR);
                float top = (float) (faces.get(31).y - leftR);
                float right = (float) (faces.get(31).x + leftR);
                float bottom = (float) (faces.get(31).y + leftR);
                RectF leftRect = new RectF(left, top, right, bottom);


                left = (float) (faces.get(36).x - rightR);
                top = (float) (faces.get(36).y - rightR);
                right = (float) (faces.get(36).x + rightR);
                bottom = (int) (faces.get(36).y + rightR);
                RectF rightRect = new RectF(left, top, right, bottom);


                EyeObject[] eyeObjs = {new EyeObject(faces.get(31), leftRect),
                        new EyeObject(faces.get(36), rightRect)};

                activity.stickerView.setEyeObjs(eyeObjs);

                break;
            }
            case 7: {
                activity.stickerView.setMode(7);
                EyeObject[] eyeObjs = EyeObjectBuilder.build(faces);
                activity.stickerView.setEyeObjs(eyeObjs);
                break;
            }
            case 8: {
                activity.stickerView.setMode(8);
                // Left cheek box spans point 0 to point 38 horizontally and runs from point 30
                // down to point 7.
                float leftLeft = (float) faces.get(0).x;
                float leftTop = (float) faces.get(30).y;
                float leftRight = (float) faces.get(38).x;
                float leftBottom = (float) faces.get(7).y;
                RectF leftRect = new RectF(leftLeft, leftTop, leftRight, leftBottom);

                // The right cheek box reuses the left* variables: it spans points 44 to 14
                // horizontally and runs from point 35 down to the same bottom, point 7.
                leftLeft = (float) faces.get(44).x;
                leftTop = (float) faces.get(35).y;
                leftRight = (float) faces.get(14).x;
                leftBottom = (float) faces.get(7).y;
                RectF rightRect = new RectF(leftLeft, leftTop, leftRight, leftBottom);
                BlushObject[] blushObjs = {new BlushObject(leftRect),
                        new BlushObject(rightRect)};
                activity.stickerView.setBlushObjs(blushObjs);
                break;
            }
        }
        // Every mode, unlisted ones included, ends by handing the raw landmarks to the sticker
        // view.
        activity.stickerView.setPoints(faces);
    }

    /**
     * 释放资源
     */
    public final void release() {
        // Restores the main image (scaling on, visible) and hides and resets the sticker view,
        // skipping any part whose view is null; the activity reference itself is kept.
        if (activity != null) {
            if (activity.mainImageView != null) {
                activity.mainImageView.setScaleEnabled(true);
            }
            if (activity.stickerView != null) {
                if (activity.mainImageView != null) {
                    activity.mainImageView.setVisibility(View.VISIBLE);
                }
                activity.stickerView.setVisibility(View.GONE);
                activity.stickerView.reset();
            }
        }
        // hideOptions must run before optionsLayout is nulled below; after that it would find null
        // and leave the bar visible.
        hideOptions();
        // With adapter null, DecorStickerListener skips its per-item count bookkeeping.
        adapter = null;
        rootView = null;
        optionsLayout = null;
        stickerContainer = null;
        progressLabel = null;
        seekBar = null;
        faceDetected = false;
    }

    public final void showOptions() {
        if (optionsLayout != null){
            optionsLayout.setVisibility(View.VISIBLE);
        }
    }
    final void hideOptions() {
        if (optionsLayout != null){
            optionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the seek bar to the default intensity for the current mode. The value v (intensity, or
     * 40 in mode 8) is clamped to [20, max], shifted down by 20 and scaled by max/80. With max
     * 100, v 100 gives progress 100 and v 40 gives 25.
     */
    public final void updateSeekBar() {
        if (seekBar != null) {
            // 默认的值
            int value = intensity;
            switch (mode) {
                case 8:
                    value = 40;
                    // Mode 8 also applies its alpha at once: min(40, max), raised to at least 20,
                    // times 255/max, so max 100 gives alpha 102.
                    applyIntensity(seekBar == null ? 0
                            : (int) (Math.max(20, Math.min(40, seekBar.getMax())) * (255f / seekBar.getMax())));
                    break;
            }

            int min = 0;

            if (seekBar != null) {
                min = Math.max(20, Math.min(value, seekBar.getMax()));
                min -= 20;
                // The compound assignment truncates the float product back to int.
                min *= (seekBar.getMax() / 80f);
            }

            // If SeekBarListener is attached, this change arrives with fromUser false and only
            // updates the label text, so sticker alpha changes here only through the mode 8
            // branch.
            seekBar.setProgress(min);
        }
    }

    /**
     * Sets the same 0–255 alpha on every non-null sticker and then redraws once; does nothing when
     * the sticker view is null.
     */
    private void applyIntensity(int value) {
        if (activity.stickerView != null) {
            List<Sticker> stickers = activity.stickerView.getStickers();
            Sticker sticker;
            for (int i = 0, z = stickers.size(); i < z; i++) {
                sticker = stickers.get(i);
                if (sticker != null) {
                    sticker.setAlpha(value);
                }
            }
            activity.stickerView.invalidate();
        }
    }

    /**
     * 添加贴图
     *
     * @param bitmap   bitmap
     * @param position position
     */
    public final void addSticker(Bitmap bitmap, int position) {
        // The list scrolls toward the chosen item even when bitmap is null.
        PageScroller.scrollOneStepToward(recyclerView, position);
        if (bitmap != null) {
            if(activity.stickerView != null){
                // The drawable is built with this fragment's resources, so the fragment must be
                // attached or getResources throws.
                activity.stickerView.addSticker(new BitmapSticker(
                        new BitmapDrawable(getResources(), bitmap)
                ), position);
                // Options and the default seek position appear only when a sticker was actually
                // added; the actions view below is shown even without a sticker view.
                showOptions();
                updateSeekBar();
            }
            if (activity.stickerActionsView != null) {
                activity.stickerActionsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same flow as addSticker, but it goes through the sticker view's insertSticker with the
     * position.
     */
    public final void insertSticker(Bitmap bitmap, int position) {
        PageScroller.scrollOneStepToward(recyclerView, position);
        if (bitmap != null) {
            if(activity.stickerView != null){
                activity.stickerView.insertSticker(new BitmapSticker(
                        new BitmapDrawable(getResources(), bitmap)
                ), position);
                showOptions();
                updateSeekBar();
            }
            if (activity.stickerActionsView != null) {
                activity.stickerActionsView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onDestroyView() {
        // Unlike release, this also drops the activity reference, and it leaves faceDetected and
        // the sticker view as they are.
        super.onDestroyView();
        adapter = null;
        activity = null;
        rootView = null;
        optionsLayout = null;
        stickerContainer = null;
        progressLabel = null;
        seekBar = null;
    }

    /**
     * Fades the progress label over 500 ms and marks it GONE. It is posted 500 ms after a drag
     * ends and removed by the next user change, so a new drag keeps the label shown.
     */
    private Runnable hideLabelTask = new Runnable() {
        @Override
        public final void run() {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
            alphaAnimation.setDuration(500);
            if (progressLabel != null) {
                progressLabel.startAnimation(alphaAnimation);
                progressLabel.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Maps seek progress p to a label value v = p × 0.8 + 20 and then to alpha v × 255 / max. With
     * max 100, progress 50 gives v 60 and alpha 153.
     */
    final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public final void onProgressChanged(SeekBar seekBar,
                                            int progress, boolean fromUser) {
            if (!fromUser) {
                if (progressLabel != null)
                    progressLabel.setText(String.valueOf(progress));
            } else {
                // The compound assignment truncates: progress 7 becomes 5, so the label shows 25.
                progress *= 0.8f;
                progress += 20;
                // The 255/max factor is computed on the first user change and reused after that.
                if (lastScale == 0f) {
                    lastScale = 255f / seekBar.getMax();
                }
                applyIntensity((int) (progress * lastScale));
                if (progressLabel != null) {
                    // 移除之前的防止多次延迟隐藏TextView
                    progressLabel.removeCallbacks(hideLabelTask);
                    // Stopping a running fade before showing the label again keeps it from
                    // vanishing mid-drag.
                    progressLabel.clearAnimation();
                    if (progressLabel.getVisibility() == View.GONE)
                        progressLabel.setVisibility(View.VISIBLE);
                    progressLabel.setText(String.valueOf(progress));
                }
            }
        }

        private float lastScale = 0f;

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
            if (progressLabel != null) {
                progressLabel.postDelayed(hideLabelTask, 500);
            }
        }
    }

    /**
     * Default value on the label's scale, used by updateSeekBar for every mode other than 8.
     */
    int intensity = 100;
}
