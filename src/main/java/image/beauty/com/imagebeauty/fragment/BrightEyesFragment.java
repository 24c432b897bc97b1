/*
 * Runs the eye-brightening tool on srcBitmap once the host has set activity. A DetectFaceTask,
 * given an image path, finds face landmarks, derives both eye centres and eyeSize, and then always
 * hands off to processImageAsync. That thread builds a twice-sharpened, brightened copy with
 * OpenCV and, back on the UI thread, passes both bitmaps to the eye view and applies the slider
 * strength. The slider and the auto/manual toggle drive the view in between, and an out-of-memory
 * error on these paths leads to resetState plus the activity's failure handler.
 */
package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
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
import com.umeng.analytics.MobclickAgent;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.view.BrightEyesView;

import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * 人眼美化主界面
 * 
 * 
 */
public final class BrightEyesFragment extends BaseFragment
{
    /**
     * Must be set by the host before onActivityCreated; onDestroyView nulls it, which is why the
     * background paths test it before use.
     */
    public BeautyActivity activity;
    /** 人眼美化区域 */
    Bitmap srcBitmap;
    private Bitmap resultBitmap;
    private View rootView;
    private LinearLayout autoManualLayout;
    TextView noFaceTextView;
    private TextView autoManualText;
    private ImageView autoManualIcon;
    SeekBar sizeSeekBar;
    /**
     * Kept so that resetState and onDestroyView can cancel a detection that is still running.
     */
    DetectFaceTask detectTask;
    /** 左眼中心点 */
    Point leftEyeCenter;
    /** 右眼中心点 */
    Point rightEyeCenter;
    /** 眼睛大小，宽度最大值 */
    int eyeSize, maxProgress = 200;
    /**
     * True means the slider sets effect strength around the detected eyes; false means it sets the
     * manual brush size.
     */
    private boolean autoMode = true;

    public static BrightEyesFragment newInstance()
    {
        BrightEyesFragment fragment = new BrightEyesFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_beauty_bright_eyes, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The shared loading dialog is shown for the view's processing and touch phases, and the
        // end of a touch also reveals the compare button.
        activity.brightEyesView.setOnBrightEyesTouchListener(new BrightEyesView.BrightEyesTouchListener() {

            @Override
            public void onProcessStart()
            {
                activity.loadingDialog.show();
            }

            @Override
            public void onProcessEnd()
            {
                activity.loadingDialog.dismiss();
            }

            @Override
            public void onTouchStart()
            {
                activity.loadingDialog.show();
            }

            @Override
            public void onTouchEnd()
            {
                activity.loadingDialog.dismiss();
                if (!activity.compareButton.isShown()) activity.compareButton.setVisibility(View.VISIBLE);
            }
        });
        noFaceTextView = (TextView) rootView.findViewById(R.id.tv_bright_eyes_noface);
        autoManualIcon = (ImageView) rootView.findViewById(R.id.iv_auto_manual);
        autoManualText = (TextView) rootView.findViewById(R.id.tv_automanual);
        sizeSeekBar = (SeekBar) rootView.findViewById(R.id.sb_bright_eyes_size);
        // In auto mode the effect is applied once, when the finger lifts; in manual mode every
        // progress change resizes the brush and nothing is applied.
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                applyEffect(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                if (autoMode) activity.brightEyesView.setAuto(true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if (autoMode) return;
                // Maps the manual range 0..40 to 6..20 dp; at the default 10, (10 + 20) / 3 gives
                // 10 dp.
                progress = (progress + 20) / 3;
                // The brush radius scales with screen density.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, progress, getResources().getDisplayMetrics());
                activity.brightEyesView.setOuterRadius(size);
                activity.brightEyesView.setBrightEyesSize(size);
            }
        });
        autoManualLayout = (LinearLayout) rootView.findViewById(R.id.ll_auto_manual);
        autoManualLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Each branch flips autoMode and swaps the icon and label to the opposite mode's
                // resources. Entering manual mode clears the activity history, sets the slider to
                // a 0..40 brush range at 10 and logs an analytics event.
                if (activity.faceDetected)
                {
                    if (autoMode)
                    {
                        activity.clearHistory();
                        autoMode = false;
                        autoManualIcon.setImageResource(R.drawable.ic_beauty_auto_select);
                        autoManualText.setText(R.string.auto);

                        sizeSeekBar.setMax(40);
                        sizeSeekBar.setProgress(10);
                        activity.brightEyesView.setAuto(false);
                        MobclickAgent.onEvent(getContext(), "beauty_click_brighteyes_manual");
                    } else
                    {
                        autoMode = true;
                        autoManualIcon.setImageResource(R.drawable.ic_beauty_manual_select);
                        autoManualText.setText(R.string.manual);

                        // Returning to auto mode with a face restores the 0..maxProgress strength
                        // range at zero.
                        sizeSeekBar.setMax(maxProgress);
                        sizeSeekBar.setProgress(0);
                        activity.brightEyesView.setAuto(true);
                    }
                } else
                {
                    // Without a face the slider is usable only in manual mode. Entering manual
                    // shows the slider and hides the no-face message; going back to auto reverses
                    // this and leaves the slider range unchanged.
                    if (autoMode)
                    {
                        activity.clearHistory();
                        autoMode = false;
                        autoManualIcon.setImageResource(R.drawable.ic_beauty_auto_select);
                        autoManualText.setText(R.string.auto);

                        sizeSeekBar.setMax(40);
                        sizeSeekBar.setProgress(10);
                        sizeSeekBar.setVisibility(View.VISIBLE);
                        noFaceTextView.setVisibility(View.GONE);
                        activity.brightEyesView.setAuto(false);
                        MobclickAgent.onEvent(getContext(), "beauty_click_brighteyes_manual");
                    } else
                    {
                        autoMode = true;
                        autoManualIcon.setImageResource(R.drawable.ic_beauty_manual_select);
                        autoManualText.setText(R.string.manual);

                        sizeSeekBar.setVisibility(View.GONE);
                        noFaceTextView.setVisibility(View.VISIBLE);
                        activity.brightEyesView.setAuto(true);
                    }
                }
                // 如果是自动模式，显示原图按钮
                if (autoMode) activity.compareButton.setVisibility(View.VISIBLE);
                else activity.compareButton.setVisibility(View.GONE);
                // Flags the mode change on the view, then invalidate forces a redraw with the new
                // state.
                activity.brightEyesView.modeChanged = true;
                activity.brightEyesView.invalidate();
            }
        });
    }

    /**
     * Does nothing in manual mode. A progress of 0 still reaches the view but hides the compare
     * button; the confirm button is only ever shown here, never hidden.
     */
    private void applyEffect(int progress)
    {
        if (autoMode)
        {
            if (progress != 0)
            {
                activity.confirmButton.setVisibility(View.VISIBLE);
                activity.compareButton.setVisibility(View.VISIBLE);
            } else activity.compareButton.setVisibility(View.GONE);
            // An out-of-memory error abandons the whole tool: state is reset, bitmaps are released
            // and the activity is told the edit failed.
            try
            {
                activity.brightEyesView.applyEffect(leftEyeCenter, rightEyeCenter, eyeSize, progress);
            }
            catch (OutOfMemoryError e)
            {
                e.printStackTrace();
                resetState();
                if (activity != null) activity.onEditFailed();
            }
        }
    }

    /**
     * The toggle is hidden only while a face is known and auto mode is on; in every other case it
     * is made visible if it is not already shown.
     */
    final void updateAutoManualVisibility()
    {
        if (activity.faceDetected && autoMode)
        {
            autoManualLayout.setVisibility(View.GONE);
        } else if (!autoManualLayout.isShown()) autoManualLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Raw AsyncTask: params[0] must be the image path String, and the result is an ArrayList of
     * FacePoint or null.
     */
    final class DetectFaceTask extends AsyncTask
    {
        @Override
        protected Object doInBackground(Object... params)
        {
            String imagePath = (String) params[0];
            ArrayList<FacePoint> facePoints = null;
            // A missing or recycled srcBitmap skips detection and leads to the no-face path; note
            // that height is passed before width.
            if (srcBitmap != null && !srcBitmap.isRecycled()) facePoints = FaceDetector.detect(imagePath, srcBitmap,
                    srcBitmap.getHeight(), srcBitmap.getWidth());
            return facePoints;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            ArrayList<FacePoint> facePoints = (ArrayList<FacePoint>) result;
            super.onPostExecute(facePoints);
            activity.detecting = false;
            // A null list counts as no face: the strength slider is hidden and the message shown,
            // but processing still continues below.
            if (facePoints == null)
            {
                activity.faceDetected = false;
                sizeSeekBar.setVisibility(View.GONE);
                noFaceTextView.setVisibility(View.VISIBLE);
            } else
            {
                activity.faceDetected = true;
                activity.facePoints = facePoints;
                // 定位左右眼的位置，创建矩形把眼睛范围选在其中，取矩形中心点
                int eyeleftwidth = (int) (facePoints.get(29).x - facePoints.get(27).x);
                int eyerightwidth = (int) (facePoints.get(32).x - facePoints.get(34).x);
                // eyeSize takes the wider eye, so widths 38 and 42 give 42.
                eyeSize = eyeleftwidth > eyerightwidth ? eyeleftwidth : eyerightwidth;
                // Each box is built as left x, top y, right x, bottom y from four landmarks; a box
                // of 100, 200, 140, 220 has its centre at 120, 210.
                Rect lefteye = new Rect((int) facePoints.get(27).x, (int) facePoints.get(28).y, (int) facePoints.get(29).x,
                        (int) facePoints.get(30).y);
                Rect righteye = new Rect((int) facePoints.get(34).x, (int) facePoints.get(33).y, (int) facePoints.get(32).x,
                        (int) facePoints.get(35).y);
                leftEyeCenter = new Point(lefteye.centerX(), lefteye.centerY());
                rightEyeCenter = new Point(righteye.centerX(), righteye.centerY());
                sizeSeekBar.setMax(maxProgress);
                // Auto strength starts at half the range, 100 of 200, before the first apply.
                sizeSeekBar.setProgress(sizeSeekBar.getMax() / 2);
                activity.brightEyesView.setAuto(true);
            }
            updateAutoManualVisibility();
            // Runs after both outcomes, so the sharpened pair is built even when no face was
            // found.
            processImageAsync();
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            if (activity != null) activity.loadingDialog.dismiss();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
    }

    /**
     * Heavy work runs on a plain thread that only touches srcBitmap and resultBitmap; all view
     * changes are posted back to the UI thread.
     */
    final void processImageAsync()
    {
        // 以下代码为异步操作OpenCV
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    if (srcBitmap != null && !srcBitmap.isRecycled())
                    {
                        Mat srcMat = new Mat(srcBitmap.getWidth(), srcBitmap.getHeight(), CvType.CV_8UC4);
                        Mat dstMat = new Mat(srcBitmap.getWidth(), srcBitmap.getHeight(), CvType.CV_8UC4);
                        Mat sharpenImage = new Mat(3, 3, CvType.CV_32F);
                        // Sharpening kernel with 5 at the centre and -1 at each edge neighbour;
                        // the weights sum to 1, so flat areas keep their value.
                        double[] kernel = new double[] { 0, -1, 0, -1, 5, -1, 0, -1, 0 };
                        // 写入3x3锐化核，数据个数须为通道数的整数倍
                        int type = sharpenImage.type();
                        // The kernel Mat is single-channel CV_32F, so 9 % 1 is 0 and this check
                        // passes.
                        if (9 % CvType.channels(type) != 0)
                        {
                            throw new UnsupportedOperationException(
                                    "Provided data element number (9) should be multiple of the Mat channels count ("
                                            + CvType.channels(type) + ")");
                        }
                        sharpenImage.put(0, 0, kernel);
                        Utils.bitmapToMat(srcBitmap, srcMat);
                        Mat sharpenImage1 = new Mat(srcBitmap.getWidth(), srcBitmap.getHeight(), CvType.CV_8UC4);
                        Mat sharpenImage2 = new Mat(srcBitmap.getWidth(), srcBitmap.getHeight(), CvType.CV_8UC4);
                        // The kernel is applied twice, source to sharpenImage2 and then to
                        // sharpenImage1, so the sharpening compounds; depth -1 keeps the 8-bit
                        // four-channel type.
                        Imgproc.filter2D(srcMat, sharpenImage2, -1, sharpenImage);
                        Imgproc.filter2D(sharpenImage2, sharpenImage1, -1, sharpenImage);
                        // Adding the twice-sharpened image to the original brightens it, and
                        // Core.add saturates: 8-bit channels clip rather than wrap, so 200 + 100
                        // gives 255.
                        Core.add(srcMat, sharpenImage1, dstMat);
                        // Matches the source's size and config so matToBitmap can copy the result
                        // into it.
                        resultBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), srcBitmap.getConfig());
                        Utils.matToBitmap(dstMat, resultBitmap);
                    }
                }
                catch (OutOfMemoryError e)
                {
                    e.printStackTrace();
                    // Failure is handled on the UI thread because resetState touches views, and
                    // the return skips the success path.
                    if (activity != null) activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run()
                        {
                            resetState();
                            activity.onEditFailed();
                        }
                    });
                    return;
                }
                // The field is read once into a local because onDestroyView can null it while this
                // thread runs, and the posted block checks it again for the same reason.
                final BeautyActivity act = activity;
                if (act == null) return;
                act.runOnUiThread(new Runnable() {

                    @Override
                    public void run()
                    {
                        if (activity == null) return;
                        activity.loadingDialog.dismiss();
                        try
                        {
                            // Both bitmaps are checked again because resetState or onDestroyView
                            // may have recycled them before this block runs.
                            if (srcBitmap != null && !srcBitmap.isRecycled() && resultBitmap != null && !resultBitmap.isRecycled())
                                activity.brightEyesView.setBitmaps(resultBitmap, srcBitmap);
                        }
                        catch (Exception | OutOfMemoryError e)
                        {
                            e.printStackTrace();
                            resetState();
                            if (activity != null) activity.onEditFailed();
                            return;
                        }
                        // The eye view replaces the main image only while the selected tool index
                        // is still 11.
                        if (activity.selectedIndex == 11)
                        {
                            activity.brightEyesView.setVisibility(View.VISIBLE);
                            activity.mainImageView.setVisibility(View.GONE);
                        }
                        // Reapplies the auto effect at the current slider strength, which is half
                        // the range right after a successful detection.
                        if (activity.faceDetected)
                        {
                            if (autoMode) activity.brightEyesView.setAuto(true);
                            applyEffect(sizeSeekBar.getProgress());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 人眼美化结束，之后处理
     */
    public void resetState()
    {
        // autoMode is set first so that setProgress(0) below returns early in the slider listener
        // instead of resizing the brush.
        autoMode = true;
        activity.mainImageView.setImageBitmap(activity.sourceBitmap);
        activity.brightEyesView.reset();
        activity.brightEyesView.setVisibility(View.GONE);
        activity.mainMenuLayout.setVisibility(View.VISIBLE);
        activity.mainToolLayout.setVisibility(View.VISIBLE);
        activity.compareButton.setVisibility(View.GONE);
        sizeSeekBar.setProgress(0);
        // Both bitmaps are recycled here, so anything still using them must check isRecycled
        // first. The source is only dropped while the detection thread may still read it.
        if (detectTask != null && detectTask.cancel(true)) srcBitmap = null;
        BitmapUtil.recycle(srcBitmap);
        BitmapUtil.recycle(resultBitmap);
        leftEyeCenter = null;
        rightEyeCenter = null;
        // Cancels again and drops the reference so that a later reset or destroy does not act on
        // the old task.
        if (detectTask != null)
        {
            detectTask.cancel(true);
            detectTask = null;
        }
    }

    @Override
    public void onDestroyView()
    {
        // Releases the same bitmaps and task as resetState but changes no views; the activity is
        // then nulled, and the background paths test for that.
        super.onDestroyView();
        if (detectTask != null && detectTask.cancel(true)) srcBitmap = null;
        BitmapUtil.recycle(srcBitmap);
        BitmapUtil.recycle(resultBitmap);
        leftEyeCenter = null;
        rightEyeCenter = null;
        if (detectTask != null)
        {
            detectTask.cancel(true);
            detectTask = null;
        }
        activity = null;
        rootView = null;
    }
}
