/*
 * Colours lips on the shared colour canvas of BeautyActivity. A LipDetectTask runs face detection
 * on sourceBitmap in the background. If points come back, they are stored on the activity and
 * turned into two closed lip paths for the canvas; otherwise the brush size bar is shown for
 * painting by hand. resetState and onDestroyView cancel a pending task first, and the activity
 * flags detecting, faceDetected and facePoints change only in the task callbacks.
 */
package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.base.common.UI.CompareButton;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.facedetect.asmlibrary.FaceDetector;
import com.facedetect.asmlibrary.FacePoint;
import com.image.common.util.BitmapUtil;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.adapter.LipColorAdapter;

import java.util.ArrayList;

/**
 * 口红：识别人脸后按嘴唇轮廓上色，识别不到人脸时手动涂抹
 */
public final class LipColorFragment extends BaseFragment {
    public BeautyActivity activity;
    /** 可编辑的原图副本 */
    public Bitmap sourceBitmap;
    public RecyclerView recyclerView;
    public LipColorAdapter adapter;
    /** 人脸识别task */
    LipDetectTask detectTask;
    /**
     * Set together with activity.faceDetected when detection finishes; it is false before that and
     * when the manual path was taken.
     */
    boolean faceDetected;
    private View rootView;

    public static LipColorFragment newInstance() {
        return new LipColorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_beauty_lip_color, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_lip_color);
        LinearLayoutManager layoutManager = new SpeedLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LipColorAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 按嘴唇特征点（48-59外轮廓，60-66内轮廓）生成上下唇两个路径并上色
     */
    void applyFacePoints(ArrayList<FacePoint> points) {
        Path upperLip = new Path();
        // Needs at least 66 points, as index 65 is read. The upper lip runs along the outer
        // contour from corner 48 to 54, then back along the inner contour 62, 61, 60; close joins
        // 60 to 48.
        upperLip.moveTo((float) points.get(48).x, (float) points.get(48).y);
        for (int i = 49; i <= 54; i++) {
            upperLip.lineTo((float) points.get(i).x, (float) points.get(i).y);
        }
        for (int i = 62; i >= 60; i--) {
            upperLip.lineTo((float) points.get(i).x, (float) points.get(i).y);
        }
        upperLip.close();
        Path lowerLip = new Path();
        // The lower lip runs from 54 along 55 to 59, back to corner 48, then along the inner
        // contour 65, 64, 63; close joins 63 to 54.
        lowerLip.moveTo((float) points.get(54).x, (float) points.get(54).y);
        for (int i = 55; i <= 59; i++) {
            lowerLip.lineTo((float) points.get(i).x, (float) points.get(i).y);
        }
        lowerLip.lineTo((float) points.get(48).x, (float) points.get(48).y);
        for (int i = 65; i >= 63; i--) {
            lowerLip.lineTo((float) points.get(i).x, (float) points.get(i).y);
        }
        lowerLip.close();
        // Both paths go to the canvas at once, and the compare button appears because there is now
        // a result to compare.
        activity.colorView.setLips(new Path[] { upperLip, lowerLip });
        activity.colorView.invalidate();
        activity.compareButton.setVisibility(View.VISIBLE);
    }

    /**
     * 没有识别到人脸：改为手动涂抹
     */
    void onNoFace() {
        // Shows the brush size bar for manual painting, then a short toast.
        activity.brushSizeSeekBar.setVisibility(View.VISIBLE);
        Toast.makeText(getContext(), R.string.no_face_manual, Toast.LENGTH_SHORT).show();
    }

    /**
     * 退出口红：清空画布，回到主界面的图片
     */
    public void resetState() {
        // activity is nulled in onDestroyView, so a late call does nothing.
        if (activity == null) {
            return;
        }
        if (detectTask != null) {
            // The face detection may still read this bitmap (also colorView's original): it is dropped, not recycled
            if (detectTask.cancel(true)) {
                activity.colorView.sourceBitmap = activity.colorView.originalBitmap = sourceBitmap = null;
            }
            // The task is forgotten whether or not cancel succeeded. cancel returns false once the
            // task has finished, and then the references stay and sourceBitmap is recycled below.
            detectTask = null;
        }
        activity.colorView.reset();
        activity.colorView.setVisibility(View.GONE);
        activity.brushLayout.setVisibility(View.GONE);
        // Leaves the lip options and the brush size bar visible, whatever the session did to them.
        activity.lipOptionsLayout.setVisibility(View.VISIBLE);
        activity.brushSizeSeekBar.setVisibility(View.VISIBLE);
        activity.mainImageView.setVisibility(View.VISIBLE);
        activity.mainMenuLayout.setVisibility(View.VISIBLE);
        activity.compareButton.setVisibility(View.GONE);
        BitmapUtil.recycle(sourceBitmap);
        sourceBitmap = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (detectTask != null) {
            // The face detection may still read this bitmap: it is dropped, not recycled
            if (detectTask.cancel(true)) {
                sourceBitmap = null;
            }
            detectTask = null;
        }
        BitmapUtil.recycle(sourceBitmap);
        activity = null;
        rootView = null;
    }

    /** 识别嘴唇所在的人脸 */
    final class LipDetectTask extends AsyncTask<String, Void, ArrayList<FacePoint>> {
        @Override
        protected ArrayList<FacePoint> doInBackground(String... params) {
            // The field is read once, so a null set by resetState after this point does not reach
            // detect.
            Bitmap bitmap = sourceBitmap;
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            // params[0] is passed through as detect's first argument; a null result means no face
            // and leads to onNoFace.
            return FaceDetector.detect(params[0], bitmap, bitmap.getHeight(), bitmap.getWidth());
        }

        @Override
        protected void onPostExecute(ArrayList<FacePoint> points) {
            // After onDestroyView, activity is null and the result is dropped.
            if (activity == null) {
                return;
            }
            activity.loadingDialog.dismiss();
            // The detecting flag is cleared on both outcomes before branching.
            activity.detecting = false;
            if (points == null) {
                activity.faceDetected = false;
                faceDetected = false;
                onNoFace();
            } else {
                activity.faceDetected = true;
                activity.facePoints = points;
                faceDetected = true;
                applyFacePoints(points);
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task gets this callback instead of onPostExecute, so only the loading
            // dialog is closed here.
            super.onCancelled();
            if (activity != null) {
                activity.loadingDialog.dismiss();
            }
        }
    }

    /** 按住对比按钮显示原图 */
    static final class OriginalCompareListener implements CompareButton.OnCompareTouchListener {
        final LipColorFragment fragment;

        OriginalCompareListener(LipColorFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void showOriginal() {
            // Setting the flag alone does not repaint; invalidate makes the canvas draw the
            // original, and showResult reverses it.
            fragment.activity.colorView.setNeedShowOriginal(true);
            fragment.activity.colorView.invalidate();
        }

        @Override
        public void showResult() {
            fragment.activity.colorView.setNeedShowOriginal(false);
            fragment.activity.colorView.invalidate();
        }
    }
}
