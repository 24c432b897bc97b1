/*
 * Applies skin smoothing to the activity's source image. setupViews wires the slider and its touch
 * area, hides undo, redo and options, borrows the activity's loading dialog and runs a first pass
 * at the slider's midpoint. Each slider change calls applySmooth, which cancels the running task
 * and then either shows the source (strength 0) or starts a SmoothTask. That task smooths a copy
 * in the background and makes it the displayed smoothedBitmap. The compare button swaps between
 * the source and smoothedBitmap, and release puts the buttons back and frees the result.
 */
package image.beauty.com.imagebeauty.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.base.common.UI.CompareButton;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;
import com.image.common.util.BitmapUtil;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;

/**
 * 描述：磨皮
 */
public final class SmootherFragment extends BaseFragment {
    public BeautyActivity activity;
    private View rootView;
    private FrameLayout touchLayout;
    SeekBar seekBar;
    public Bitmap smoothedBitmap;
    private Dialog progressDialog;
    private SmoothTask smoothTask;

    private int smoothValue = 0;

    public static SmootherFragment newInstance() {
        final SmootherFragment smootherFragment = new SmootherFragment();
        return smootherFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused until onDestroyView clears rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_beauty_smoother, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Needs activity to be set and onCreateView to have run, since it reads rootView.
     */
    public final void setupViews() {
        touchLayout = (FrameLayout) rootView.findViewById(R.id.smoother_seekbar_touch_layout);
        seekBar = (SeekBar) rootView.findViewById(R.id.smoother_seekbar);
        touchLayout.setOnTouchListener(new SmootherTouchListener(this));
        seekBar.setOnSeekBarChangeListener(new SmootherSeekListener(this));
        activity.selectedIndex = 7;
        if (activity.optionsButton != null) {
            activity.optionsButton.setVisibility(View.GONE);
        }
        if (activity.undoButton != null) {
            activity.undoButton.setVisibility(View.GONE);
        }
        if (activity.redoButton != null) {
            activity.redoButton.setVisibility(View.GONE);
        }
        activity.bottomToolbar.setVisibility(View.VISIBLE);
        // The dialog belongs to the activity; release dismisses it and drops only this reference.
        progressDialog = activity.loadingDialog;
        if (seekBar != null) {
            // Moving to the midpoint may already run applySmooth through the listener. The
            // explicit call then cancels any such task and starts one for the same value.
            seekBar.setProgress(seekBar.getMax() / 2);
            applySmooth();
        }

        activity.compareButton.setOnCompareTouchListener(new CompareButton.OnCompareTouchListener() {
            @Override
            public final void showOriginal() {
                activity.mainImageView.setImageBitmap(activity.sourceBitmap);
            }

            @Override
            public final void showResult() {
                activity.mainImageView.setImageBitmap(smoothedBitmap);
            }
        });

    }


    public final void release() {

        if (activity.undoButton != null) {
            activity.undoButton.setVisibility(View.VISIBLE);
        }
        if (activity.redoButton != null) {
            activity.redoButton.setVisibility(View.VISIBLE);
        }

        if (seekBar != null) {
            // Detached first so that zeroing the slider does not run applySmooth.
            seekBar.setOnSeekBarChangeListener(null);
            seekBar.setProgress(0);
        }

        BitmapUtil.recycle(smoothedBitmap);
        if (smoothTask != null) {
            smoothTask.cancel(true);
            smoothTask = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    protected final void applySmooth() {

        if (smoothTask != null && !smoothTask.isCancelled()) {
            smoothTask.cancel(true);
        }
        // Radius is progress times 5: progress 10 smooths with radius 50.
        smoothValue = seekBar.getProgress() * 5;

        // Zero needs no task: the source is shown, comparison is hidden, and a dialog left open by
        // the cancelled task is closed.
        if (smoothValue == 0) {
            /**
             * 磨皮强度为0，则显示原图
             */
            activity.mainImageView.setImageBitmap(activity.sourceBitmap);

            activity.compareButton.setVisibility(View.GONE);

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } else {
            smoothTask = new SmoothTask(smoothValue);
            smoothTask.execute(0);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BitmapUtil.recycle(smoothedBitmap);
        if (smoothTask != null) {
            smoothTask.cancel(true);
            smoothTask = null;
        }
        // A task finishing after this returns early in onPostExecute because activity is null.
        activity = null;
        rootView = null;
    }


    /**
     * Smooths a fresh copy of the source at a fixed radius and swaps it in as smoothedBitmap.
     */
    private final class SmoothTask extends AsyncTask<Integer, Integer, Bitmap> {
        private float radius;

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected final Bitmap doInBackground(Integer... params) {
            return computeSmooth();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected final void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
        }

        @Override
        protected final void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (activity == null) {
                return;
            }
            // A null result means the copy failed, so the edit is undone and the failure reported.
            if (bitmap == null) {
                release();
                if (activity != null) {
                    activity.onEditFailed();
                }
                return;
            }
            // The previous result is recycled before it is replaced, so only one smoothed copy is
            // kept.
            BitmapUtil.recycle(smoothedBitmap);
            smoothedBitmap = bitmap;
            activity.mainImageView.setImageBitmap(smoothedBitmap);
            // smoothValue holds the latest slider value, which may have changed since this task
            // began.
            if (activity.confirmButton.getVisibility() == View.GONE && smoothValue != 0) {
                activity.confirmButton.setVisibility(View.VISIBLE);
            }

            if (!activity.compareButton.isShown()) {
                activity.compareButton.setVisibility(View.VISIBLE);
            }

        }


        public SmoothTask(float radius) {
            this.radius = radius;
        }


        /**
         * Copies the source into a mutable ARGB_8888 bitmap, which handleSmooth then changes in
         * place. Running out of memory while copying yields null.
         */
        private Bitmap computeSmooth() {
            Bitmap bitmap;
            try {
                bitmap = Bitmap.createBitmap(activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }
            PhotoProcessing.handleSmooth(bitmap, radius);
            return bitmap;
        }

    }

}
