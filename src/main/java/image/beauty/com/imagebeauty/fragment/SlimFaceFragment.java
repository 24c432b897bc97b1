/*
 * Runs face slimming on originalBitmap. FaceDetectTask finds face landmarks in the background,
 * stores them on the activity, takes points 4 and 10 as control points and sets the slider range;
 * from then on, slider changes reach applySlim. In auto mode applySlim starts a SlimTask, whose
 * background computeSlim warps a mesh between the two control points and hands the result to the
 * activity's slim view; in manual mode it only sets the view's radius. The package-private fields
 * are shared with the listener classes, and a static cancel flag in BigEyeFilter lets a newer task
 * stop an older computation.
 */
package image.beauty.com.imagebeauty.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facedetect.asmlibrary.FaceDetector;
import com.facedetect.asmlibrary.FacePoint;
import com.image.common.util.BitmapUtil;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.filter.BigEyeFilter;

import java.util.ArrayList;

/**
 * 类描述：瘦脸
 */
public final class SlimFaceFragment extends BaseFragment {
    public BeautyActivity activity;
    SeekBar seekBar;
    ImageView modeIcon;
    TextView modeLabel;
    TextView manualHint;
    ImageView faceModeIcon;
    TextView faceModeLabel;
    LinearLayout touchLayout;
    LinearLayout seekLayout;
    View rootView;
    Bitmap originalBitmap;
    /**
     * Half the x distance between the control points. The slider max is maxRange / 2 and the
     * strength is progress + maxRange / 2, so with maxRange 100 the slider runs 0..50 and the
     * strength runs 50..100.
     */
    int maxRange;
    Dialog progressDialog;
    FaceDetectTask faceDetectTask;
    FacePoint leftPoint;
    FacePoint rightPoint;
    private SlimTask slimTask;
    /**
     * Landmark pair in use, 1..3, as cycled by FaceModeClickListener; detection sets the pair that
     * mode 1 uses.
     */
    int faceMode = 1;
    /**
     * True while the warp follows the detected landmarks. False in manual mode, where the slider
     * sets only the view's radius.
     */
    boolean autoMode = true;

    /**
     * Mesh vertex coordinates, filled by initMesh and moved by warpMesh on the background thread,
     * then used to draw the mesh. Every computation reuses this array.
     */
    private float[] pointsArray = new float[BigEyeFilter.meshArrayLength];

    public static SlimFaceFragment newInstance() {
        SlimFaceFragment slimFaceFragment = new SlimFaceFragment();
        return slimFaceFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_beauty_slim_face, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 瘦脸
     */
    void applySlim(int progress) {
        if (autoMode) {

            // Any running warp is told to stop before the new one starts.
            cancelOldLiquifyTask();

            int finalProgress = progress + maxRange / 2;

            slimTask = new SlimTask(finalProgress);

            slimTask.execute(0);

        } else {
            // Manual radius is progress + 50: the toggle's slider range of 0..80 gives 50..130,
            // starting at 100.
            activity.slimFaceView.setManualR(progress + 50);
        }
    }


    /**
     * 更新触摸层显隐
     */
    final void updateLayoutVisibility() {
        if (activity.faceDetected && autoMode) {
            /**
             * 如果已检测到人脸，且是自动模式，则不需要显示触摸控制
             */
            touchLayout.setVisibility(View.GONE);
        } else {
            if (!touchLayout.isShown()) {
                touchLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 应用当前模式的瘦脸效果
     */
    final void applyFaceLift() {
        // Does nothing until detection has succeeded, since the control points and range come from
        // it.
        if (activity.faceDetected) {
            //已检测到人脸
            if (autoMode) {
                activity.slimFaceView.setIsAuto(true);
                activity.slimFaceView.setControlPoints(leftPoint, rightPoint);
            }
            /**
             * 应用效果
             */
            applySlim(seekBar.getProgress());
        }
    }

    //恢复原来的状态（取消瘦脸效果）
    public final void reset() {
        // The face detection may still read this bitmap (also slimFaceView's original): it is dropped, not recycled
        if (faceDetectTask != null && faceDetectTask.cancel(true)) {
            activity.slimFaceView.sourceBitmap = originalBitmap = null;
        }

        autoMode = true;

        activity.slimFaceView.release();
        activity.slimFaceView.setVisibility(View.GONE);
        activity.slimFaceView.setIsAuto(true);

        // The listener is detached first so that zeroing the slider does not run applySlim and
        // start another warp.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setProgress(0);

        if (slimTask != null) {
            slimTask.cancel(true);
            slimTask = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }


        // Unless dropped above, the bitmap is recycled here but the field still holds it. Callers
        // must not start computeSlim again without a new originalBitmap.
        BitmapUtil.recycle(originalBitmap);
        leftPoint = null;
        rightPoint = null;

        if (faceDetectTask != null) {
            faceDetectTask.cancel(true);
            faceDetectTask = null;
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // As in reset: if detection was still running, the bitmap it reads is dropped rather than
        // recycled.
        if (faceDetectTask != null && faceDetectTask.cancel(true)) {
            originalBitmap = null;
        }
        BitmapUtil.recycle(originalBitmap);
        leftPoint = null;
        rightPoint = null;

        if (faceDetectTask != null) {
            faceDetectTask.cancel(true);
            faceDetectTask = null;
        }

        // Task callbacks that test activity for null skip their UI work once it is cleared here.
        activity = null;
        rootView = null;

    }


    /**
     * cancel(true) alone does not stop computeSlim, which checks only BigEyeFilter.cancelled
     * between its steps. The flag is cleared again by the next task's onPreExecute.
     */
    private void cancelOldLiquifyTask() {
        if (slimTask != null && !slimTask.isCancelled()) {
            slimTask.cancel(true);
            /**
             * 通知正在进行的计算提前结束
             */
            BigEyeFilter.cancelled = true;
        }
    }


    /**
     * Computes one warp at the given strength off the main thread and shows it on the slim view.
     */
    private final class SlimTask extends AsyncTask<Integer, Integer, Bitmap> {
        int strength;

        SlimTask(int i) {
            this.strength = i;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
            // Clears the shared flag that an earlier cancelOldLiquifyTask may have set, so this
            // task's computation runs.
            BigEyeFilter.cancelled = false;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            return SlimFaceFragment.this.computeSlim(strength);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * A cancelled task's result is never shown, so its bitmap is recycled here.
         */
        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Skipped if computeSlim returned null (cancelled or failed) or if the fragment's view
            // was destroyed.
            if (bitmap != null && SlimFaceFragment.this.activity != null) {
                if (activity.slimFaceView != null) {
                    activity.slimFaceView.setAutoBitmap(bitmap);
                    activity.slimFaceView.invalidate();
                }
                if (activity.confirmButton != null) {
                    /**
                     * 激活效果显示按钮
                     */
                    if (!activity.confirmButton.isShown()) {
                        activity.confirmButton.setVisibility(View.VISIBLE);
                    }

                }
                if (activity.compareButton != null) {
                    if (!activity.compareButton.isShown()) {
                        activity.compareButton.setVisibility(View.VISIBLE);
                    }
                }

            }

        }

    }


    /**
     * Builds the mesh from originalBitmap, warps it once with the control points in each order,
     * then draws originalBitmap through the mesh onto a new bitmap. Each step is skipped once the
     * cancel flag is set, leaving null. Any exception or out-of-memory error also yields null.
     */
    private Bitmap computeSlim(int strength) {

        Bitmap bitmap = null;

        try {

            if (!BigEyeFilter.cancelled) {
                BigEyeFilter.initMesh(originalBitmap, pointsArray);
            }

            if (!BigEyeFilter.cancelled) {
                BigEyeFilter.warpMesh(leftPoint, rightPoint, strength, pointsArray);
            }

            if (!BigEyeFilter.cancelled) {
                BigEyeFilter.warpMesh(rightPoint, leftPoint, strength, pointsArray);
            }

            if (!BigEyeFilter.cancelled) {
                bitmap = Bitmap.createBitmap(originalBitmap);
                Canvas canvas = new Canvas(bitmap);
                // Turns on anti-aliasing and bitmap filtering for the mesh draw.
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawBitmapMesh(originalBitmap, BigEyeFilter.meshWidth, BigEyeFilter.meshHeight, pointsArray, 0, null, 0, null);
            }


        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }

        return bitmap;
    }


    final class FaceDetectTask extends AsyncTask<String, Void, ArrayList<FacePoint>> {
        FaceDetectTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<FacePoint> doInBackground(String... params) {
            return FaceDetector.detect(params[0], originalBitmap, originalBitmap.getHeight(), originalBitmap.getWidth());
        }

        @Override
        protected void onPostExecute(ArrayList<FacePoint> points) {
            super.onPostExecute(points);
            activity.loadingDialog.dismiss();
            activity.detecting = false;
            // No face found: the automatic slider and its layout are hidden and the manual hint is
            // shown.
            if (points == null) {
                activity.faceDetected = false;

                seekBar.setVisibility(View.GONE);
                manualHint.setVisibility(View.VISIBLE);
                seekLayout.setVisibility(View.GONE);

            } else {
                activity.faceDetected = true;

                activity.facePoints = points;


                // Starts on the mode 1 pair (points 4 and 10), with the slider in the middle of
                // 0..maxRange / 2.
                maxRange = (int) (points.get(10).x - points.get(4).x) / 2;

                leftPoint = points.get(4);
                rightPoint = points.get(10);

                seekBar.setMax(maxRange / 2);
                seekBar.setProgress(seekBar.getMax() / 2);

            }

            // Shows or hides the touch layout, then applies the first warp from the current slider
            // value.
            updateLayoutVisibility();
            applyFaceLift();

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // activity is null once onDestroyView has run.
            if (activity != null) {
                activity.loadingDialog.dismiss();
            }
        }
    }


}
