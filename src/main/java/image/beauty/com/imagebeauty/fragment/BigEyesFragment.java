/*
 * Applies a big-eyes effect to the photo held by the host activity, either automatically from face
 * landmarks or manually through touches on the activity's BigEyesView. FaceDetectTask finds
 * landmarks off the UI thread and derives both eye centers and a base eye radius from them. After
 * that, each slider change in auto mode goes through applyRadius to a RenderTask, which enlarges
 * both eyes in the background and hands the result to the view. In manual mode the slider only
 * sets the brush radius on the view. State is shared with the activity (buttons, panels,
 * faceDetected, facePoints) and with the static BigEyeFilter.cancelled flag, and reset and
 * onDestroyView cancel the tasks and let go of the bitmap.
 */
package image.beauty.com.imagebeauty.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.UI.CompareButton;
import com.facedetect.asmlibrary.FaceDetector;
import com.facedetect.asmlibrary.FacePoint;
import com.image.common.util.BitmapUtil;
import com.umeng.analytics.MobclickAgent;

import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.filter.BigEyeFilter;
import image.beauty.com.imagebeauty.view.BigEyesView;

import java.util.ArrayList;

/**
 * 大眼
 */
public final class BigEyesFragment extends BaseFragment
{

    SeekBar seekBar;
    LinearLayout controlPanel;

    /** 操作模式：手动or自动 */
    boolean autoMode = true;
    /**自动模式时，大眼大小 */
    int eyeRadius;

    /**
     * Auto-mode slider maximum; after a successful detection the slider starts at half of it, 25.
     */
    int maxProgress = 50;

    TextView modeText, manualHint;
    ImageView modeIcon;

    /** 人脸识别task */
    FaceDetectTask detectTask;
    /** 渲染进度对话框 */
    Dialog progressDialog;
    /**当前显示的图片*/
    Bitmap bitmap;

    /** 所在activity */
    public BeautyActivity activity;

    View rootView;

    public static BigEyesFragment newInstance()
    {
        BigEyesFragment fragment = new BigEyesFragment();
        return fragment;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        rootView = inflater.inflate(R.layout.fragment_beauty_big_eyes, null);
        return rootView;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Latest render; applyRadius cancels it before starting another, so a cancelled render never
     * reaches the view and its bitmap is recycled in onCancelled.
     */
    private RenderTask renderTask;

    /***************************自动大眼面板******************************/

    /**
     * 根据SeekBar当前的值和参数设置改变大眼大小
     *
     * @param radius 新的眼睛大小。
     */
    private void applyRadius( int radius )
    {

        // Renders only in auto mode; in manual mode the slider value goes straight to the view
        // through SizeChangeListener.
        if ( autoMode ) {
            // A radius of zero means no enlargement, so the confirm and compare buttons are
            // hidden; any other value shows them.
            if ( radius != 0 ) {
                activity.confirmButton.setVisibility(View.VISIBLE);
                activity.compareButton.setVisibility(View.VISIBLE);
            } else {
                if ( activity.confirmButton.isShown() ) {
                    activity.confirmButton.setVisibility(View.GONE);
                    activity.compareButton.setVisibility(View.GONE);
                }
                radius = 0;
            }
            try {
                // Rendering needs the bitmap and both eye centers, which are set only after
                // detection finds a face.
                if ( bitmap != null && leftEyeCenter != null && rightEyeCenter != null && eyeRadius >= 0 && radius >= 0 ) {
                    if ( renderTask != null && !renderTask.isCancelled() ) {
                        // The static flag tells a BigEyeFilter pass still running to stop; the new
                        // task's onPreExecute clears it again, because it runs inside execute on
                        // this thread.
                        renderTask.cancel(true);
                        BigEyeFilter.cancelled = true;
                    }
                    renderTask = new RenderTask();
                    renderTask.execute(new Integer[] { radius });
                }
            } catch ( OutOfMemoryError e ) {
                e.printStackTrace();

                // Running out of memory while starting a render tears down the edit state and
                // reports the failure to the activity.
                reset();

                if ( activity != null ) {
                    activity.onEditFailed();
                }

            }
        }
    }

    void updatePanelVisibility()
    {
        // The control panel is hidden when a face was found and auto mode is on, and shown in
        // every other case.
        if ( activity.faceDetected && autoMode ) {
            controlPanel.setVisibility(View.GONE);
        } else {
            if ( !controlPanel.isShown() )
                controlPanel.setVisibility(View.VISIBLE);
        }
    }

    public void reset()
    {
        // The face detection may still read this bitmap (also bigEyesView's original): it is dropped, not recycled
        if ( detectTask != null && detectTask.cancel(true) ) {
            activity.bigEyesView.originalBitmap = activity.bigEyesView.resultBitmap = bitmap = null;
        }
        autoMode = true;
        activity.manualPanel.setVisibility(View.VISIBLE);

        activity.mainMenuLayout.setVisibility(View.VISIBLE);

        activity.bigEyesView.release();
        activity.bigEyesView.setVisibility(View.GONE);

        // The listener is removed first so that setProgress(0) does not call back into applyRadius
        // and start another render.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setProgress(0);
        if ( renderTask != null ) {
            renderTask.cancel(true);
            renderTask = null;
        }

        if ( progressDialog != null ) {
            progressDialog.dismiss();
        }

        // If detection was cancelled above, bitmap is already null here; otherwise the fragment's
        // bitmap is passed to BitmapUtil.recycle.
        BitmapUtil.recycle(bitmap);
        leftEyeCenter = null;
        rightEyeCenter = null;

        // Cancelled again so the reference is cleared even when the first cancel returned false
        // because the task had already finished.
        if ( detectTask != null ) {
            detectTask.cancel(true);
            detectTask = null;
        }
    }

    /**
     * 识别到人脸时，按进度条当前的值应用大眼效果
     */
    void applyAutoProgress()
    {
        // Without a face there are no eye centers, so nothing is rendered.
        if ( activity.faceDetected ) {

            if ( autoMode ) {
                activity.bigEyesView.setAuto(true);
            }

            // Re-renders with the slider's current value, for example 25 right after detection.
            applyRadius(seekBar.getProgress());
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // As in reset, a detection that is still pending or running may read the bitmap, so the
        // reference is dropped rather than recycled.
        if ( detectTask != null && detectTask.cancel(true) ) {
            bitmap = null;
        }
        BitmapUtil.recycle(bitmap);
        leftEyeCenter = null;
        rightEyeCenter = null;

        if ( detectTask != null ) {
            detectTask.cancel(true);
            detectTask = null;
        }
        // With activity null, RenderTask callbacks and FaceDetectTask.onCancelled skip their UI
        // work through their null checks.
        activity = null;
        rootView = null;
    }

    /**
     * 人脸识别
     */
    final class FaceDetectTask extends AsyncTask
    {

        @Override
        protected Object doInBackground( Object[] params )
        {
            // params[0] must be a String; the detector receives the fragment's bitmap with its
            // height before its width and returns a landmark list or null.
            return FaceDetector.detect((String) params[0], bitmap, bitmap.getHeight(), bitmap.getWidth());
        }

        @Override
        protected void onPostExecute( Object result )
        {
            ArrayList<FacePoint> facePoints = (ArrayList<FacePoint>) result;

            super.onPostExecute(facePoints);

            activity.loadingDialog.dismiss();
            activity.detecting = false;

            // A null result means no face: auto rendering is impossible, so the slider gives way
            // to the manual hint.
            if ( facePoints == null ) {
                activity.faceDetected = false;
                // 进入手动调节大眼
                seekBar.setVisibility(View.GONE);
                manualHint.setVisibility(View.VISIBLE);
            } else {
                activity.faceDetected = true;
                activity.facePoints = facePoints;

                // 计算最大的眼睛大小
                int leftEyeWidth = (int) (facePoints.get(29).x - facePoints.get(27).x);
                int rightEyeWidth = (int) (facePoints.get(32).x - facePoints.get(34).x);
                // Each width is the x distance between two landmarks of one eye, and the larger
                // becomes eyeRadius; for example, widths 40 and 36 give 40.
                eyeRadius = (leftEyeWidth > rightEyeWidth ? leftEyeWidth : rightEyeWidth);

                // Each eye box takes left and right from two landmarks and top and bottom from two
                // others; for example, left 100, top 200, right 140 and bottom 220 give the center
                // (120, 210).
                Rect leftEyeBorder = new Rect((int) facePoints.get(27).x, (int) facePoints.get(28).y,
                        (int) facePoints.get(29).x, (int) facePoints.get(30).y);

                Rect rightEyeBorder = new Rect((int) facePoints.get(34).x, (int) facePoints.get(33).y,
                        (int) facePoints.get(32).x, (int) facePoints.get(35).y);

                // 眼睛中心点
                leftEyeCenter = new Point(leftEyeBorder.centerX(), leftEyeBorder.centerY());
                rightEyeCenter = new Point(rightEyeBorder.centerX(), rightEyeBorder.centerY());
                // Puts the slider back on the auto range and starts it at half, which is 25 with
                // maxProgress 50.
                seekBar.setMax(maxProgress);
                seekBar.setProgress(seekBar.getMax() / 2);
                activity.bigEyesView.setAuto(true);

            }
            // Runs for both outcomes; applyAutoProgress renders only when a face was found.
            updatePanelVisibility();
            applyAutoProgress();
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            // activity is null once onDestroyView has run.
            if ( activity != null ) {
                activity.loadingDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

    }

    /**
     * Renders the enlarged eyes off the UI thread for the single radius value passed to execute,
     * then shows the result in the view.
     */
    private final class RenderTask extends AsyncTask
    {

        @Override
        protected Object doInBackground( Object[] params )
        {
            return renderBitmap((Integer[]) params);
        }

        @Override
        protected void onCancelled( Object result )
        {
            // The bitmap from a cancelled render is never shown, so it is recycled here.
            Bitmap newBitmap = (Bitmap) result;

            super.onCancelled(newBitmap);

            if ( newBitmap != null ) {
                newBitmap.recycle();
            }
        }

        @Override
        protected void onPostExecute( Object result )
        {
            Bitmap bitmap = (Bitmap) result;

            if ( progressDialog != null ) {
                progressDialog.dismiss();
            }

            // A null result (negative radius, cancellation or a caught error) leaves the view
            // unchanged.
            if ( bitmap != null && activity != null && activity.bigEyesView != null ) {
                activity.bigEyesView.setAutoBitmap(bitmap);

                activity.bigEyesView.invalidate();
            }

            if ( activity != null && activity.bigEyesView != null && activity.bigEyesView.getListener() != null ) {
                activity.bigEyesView.getListener();
            }

        }

        @Override
        protected void onPreExecute()
        {
            if ( activity != null && activity.bigEyesView != null && activity.bigEyesView.getListener() != null ) {
                activity.bigEyesView.getListener();
            }

            if ( progressDialog != null && !progressDialog.isShowing() ) {
                progressDialog.show();
            }
            // Clears the stop flag that was set when a previous render was cancelled, so that this
            // task's filter passes run.
            BigEyeFilter.cancelled = false;
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        /** 根据大眼的大小和位置生成大眼后的图片 */
        private Bitmap renderBitmap( Integer... params )
        {
            Bitmap resultBitmap = null;

            // Negative radii produce no bitmap.
            if ( params[0] >= 0 ) {
                Bitmap leftEye = null;

                try {

                    // The flag is checked before each eye, so a cancellation between the two
                    // passes skips the second one.
                    if ( !BigEyeFilter.cancelled ) {
                        leftEye = BigEyeFilter.enlargeEye(bitmap, leftEyeCenter.x, leftEyeCenter.y, eyeRadius,
                                params[0]);
                    }

                    if ( !BigEyeFilter.cancelled ) {
                        // The right eye is enlarged on the left-eye result, so both effects end up
                        // in one bitmap.
                        resultBitmap = BigEyeFilter.enlargeEye(leftEye, rightEyeCenter.x, rightEyeCenter.y, eyeRadius,
                                params[0]);
                    }

                } catch ( OutOfMemoryError e ) {
                    e.printStackTrace();
                } catch ( Exception e ) {

                }
                // The intermediate left-eye bitmap is recycled after the try, whether or not the
                // second pass ran or an error was caught.
                if ( leftEye != null ) {
                    leftEye.recycle();
                }
            }
            return resultBitmap;
        }
    }

    /** 左眼中点 */
    Point leftEyeCenter;
    /** 右眼中点 */
    Point rightEyeCenter;

    /**
     * While the compare button is held, the view draws the original; releasing it redraws the
     * rendered result.
     */
    static final class OriginalCompareListener implements CompareButton.OnCompareTouchListener
    {
        final BigEyesFragment fragment;
        OriginalCompareListener( BigEyesFragment bigeyesfragment )
        {
            super();
            this.fragment = bigeyesfragment;
        }

        public void showOriginal()
        {
            fragment.activity.bigEyesView.setNeedShowOriginal(true);
            fragment.activity.bigEyesView.invalidate();
        }

        public void showResult()
        {
            fragment.activity.bigEyesView.setNeedShowOriginal(false);
            fragment.activity.bigEyesView.invalidate();
        }
    }

    /**
     * Shows the compare button once the user edits in the view, so a manual edit can be compared
     * with the original.
     */
    static final class BigEyesTouchListener implements BigEyesView.OnEditListener
    {
        final BigEyesFragment fragment;
        BigEyesTouchListener( BigEyesFragment bigeyesfragment )
        {
            super();
            this.fragment = bigeyesfragment;
        }

        public void onEdit()
        {
            if ( !fragment.activity.compareButton.isShown() ) {
                fragment.activity.compareButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Forwards touches from another view to the seek bar as if they landed on the bar itself.
     */
    static final class SeekBarTouchListener implements android.view.View.OnTouchListener
    {
        final BigEyesFragment fragment;
        SeekBarTouchListener( BigEyesFragment bigeyesfragment )
        {
            super();
            this.fragment = bigeyesfragment;
        }

        public boolean onTouch( View view, MotionEvent event )
        {
            Rect rectf = new Rect();
            fragment.seekBar.getHitRect(rectf);
            float f1 = rectf.top + rectf.height() / 2;
            // x is taken relative to the bar's hit rect and clamped to its width; with left 40 and
            // width 600, x 20 becomes 0 and x 700 becomes 600.
            float f = event.getX() - rectf.left;
            if ( f < 0.0F )
                f = 0.0F;
            else if ( f > rectf.width() )
                f = rectf.width();
            // y is pinned to the vertical middle of the hit rect, so only horizontal movement
            // changes the progress.
            MotionEvent seekBarEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), f, f1,
                    event.getMetaState());
            return fragment.seekBar.onTouchEvent(seekBarEvent);
        }
    }

    static final class SizeChangeListener implements android.widget.SeekBar.OnSeekBarChangeListener
    {
        final BigEyesFragment fragment;
        SizeChangeListener( BigEyesFragment bigeyesfragment )
        {
            super();
            this.fragment = bigeyesfragment;
        }

        public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
        {
            if ( !fragment.autoMode ) {
                // Manual mode maps progress to dp using integer division: 10 gives (10+20)/3 = 10
                // dp, 40 gives 20 dp and 0 gives 6 dp; the pixel value sets both the view's radius
                // and its eye size.
                progress = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (progress + 20) / 3, fragment.getResources().getDisplayMetrics());
                fragment.activity.bigEyesView.setRadius(progress);
                fragment.activity.bigEyesView.setBigEyesSize(progress);
            } else {
                // Auto mode re-renders through applyRadius with the bar's progress.
                fragment.applyRadius(seekBar.getProgress());
                return;
            }
        }

        public void onStartTrackingTouch( SeekBar seekBar )
        {
            if ( fragment.autoMode )
                fragment.activity.bigEyesView.setAuto(true);
        }

        public void onStopTrackingTouch( SeekBar seekBar )
        {

        }
    }

    /**
     * Toggles between auto and manual mode; afterwards the icon and text name the other mode,
     * which is what the next tap switches to.
     */
    static final class AutoManualClickListener implements android.view.View.OnClickListener
    {
        final BigEyesFragment fragment;
        AutoManualClickListener( BigEyesFragment bigeyesfragment )
        {
            super();
            this.fragment = bigeyesfragment;
        }

        public void onClick( View view )
        {
            if ( fragment.activity.faceDetected ) {
                if ( fragment.autoMode ) {// 切换到手动模式
                    // Entering manual mode clears the activity's history and gives the slider a
                    // range of 0 to 40, starting at 10.
                    fragment.activity.clearHistory();
                    fragment.autoMode = false;
                    fragment.activity.manualPanel.setVisibility(View.VISIBLE);
                    fragment.modeIcon.setImageResource(R.drawable.ic_beauty_auto_select);
                    fragment.modeText.setText(R.string.auto);
                    fragment.seekBar.setMax(40);
                    fragment.seekBar.setProgress(10);
                    fragment.activity.bigEyesView.setAuto(false);
                    MobclickAgent.onEvent(fragment.getContext(), "beauty_click_bigeyes_manual");
                } else {// 切换到自动模式
                    fragment.autoMode = true;
                    fragment.activity.manualPanel.setVisibility(View.GONE);
                    fragment.modeIcon.setImageResource(R.drawable.ic_beauty_manual_select);
                    fragment.modeText.setText(R.string.manual);
                    fragment.seekBar.setMax(fragment.maxProgress);
                    // Back in auto mode the slider restarts at 0, which applyRadius treats as no
                    // enlargement.
                    fragment.seekBar.setProgress(0);
                    fragment.activity.bigEyesView.setAuto(true);

                }
            } else {
                // Without a face, auto mode cannot render, so the slider is shown only in manual
                // mode and the hint takes its place in auto mode.
                if ( fragment.autoMode ) {
                    fragment.activity.clearHistory();
                    fragment.autoMode = false;
                    fragment.activity.manualPanel.setVisibility(View.VISIBLE);
                    fragment.modeIcon.setImageResource(R.drawable.ic_beauty_auto_select);
                    fragment.modeText.setText(R.string.auto);
                    fragment.seekBar.setMax(40);
                    fragment.seekBar.setProgress(10);
                    fragment.seekBar.setVisibility(View.VISIBLE);
                    fragment.manualHint.setVisibility(View.GONE);
                    fragment.activity.bigEyesView.setAuto(false);
                    MobclickAgent.onEvent(fragment.getContext(), "beauty_click_bigeyes_manual");
                } else {
                    fragment.autoMode = true;
                    fragment.activity.manualPanel.setVisibility(View.GONE);
                    fragment.modeIcon.setImageResource(R.drawable.ic_beauty_manual_select);
                    fragment.modeText.setText(R.string.manual);
                    fragment.seekBar.setVisibility(View.GONE);
                    fragment.manualHint.setVisibility(View.VISIBLE);
                }
            }

            // The compare button is shown in auto mode only; in manual mode BigEyesTouchListener
            // shows it after the first edit.
            if ( fragment.autoMode ) {
                fragment.activity.compareButton.setVisibility(View.VISIBLE);
            } else {
                fragment.activity.compareButton.setVisibility(View.GONE);
            }

            // Sets the view's needsRedraw flag before invalidating so the mode change is drawn.
            fragment.activity.bigEyesView.needsRedraw = true;
            fragment.activity.bigEyesView.invalidate();
        }
    }
}
