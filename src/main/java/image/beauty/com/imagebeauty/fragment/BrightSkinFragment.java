/*
 * Skin whitening tool: once the host sets activity and calls setupViews, the slider value times
 * 0.05 becomes a whitening level. Each change cancels any running WhiteSkinTask and starts a new
 * one that whitens a copy of the activity's source bitmap off the UI thread. The finished bitmap
 * replaces srcBitmap and is displayed, while a level of zero shows the source directly. resetView
 * and onDestroyView release srcBitmap and cancel the task.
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
 * 美白功能
 * 
 */
public final class BrightSkinFragment extends BaseFragment
{
    public BeautyActivity activity;
    /**
     * Last requested level; while it is zero the result handler does not reveal the confirm
     * button.
     */
    private float skinLevel = 0;
    private Dialog progressDialog;
    private WhiteSkinTask whiteSkinTask;
    SeekBar skinSeekBar;

    /**
     * Latest whitened result; each new result recycles the previous one.
     */
    public Bitmap srcBitmap;

    public static BrightSkinFragment newInstance()
    {
        BrightSkinFragment fragment = new BrightSkinFragment();
        return fragment;
    }

    private FrameLayout touchLayout;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates once and reuses the view while rootView is set; onDestroyView clears it so the
        // next creation inflates again.
        if (rootView == null) rootView = inflater.inflate(R.layout.fragment_beauty_bright_skin, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Needs activity set and the view created. If setting the slider to half its range changes the
     * progress, the listener starts a task, and the direct applyWhiteSkin call then cancels it and
     * starts another at the same level.
     */
    public void setupViews()
    {
        touchLayout = (FrameLayout) rootView.findViewById(R.id.brighten_seekbar_touch_layout);
        skinSeekBar = (SeekBar) rootView.findViewById(R.id.brighten_seekbar);
        touchLayout.setOnTouchListener(new SkinTouchListener(BrightSkinFragment.this));
        skinSeekBar.setOnSeekBarChangeListener(new SkinSeekBarListener(BrightSkinFragment.this));
        activity.selectedIndex = 4;
        // Each panel is hidden only if the host has it; the bottom toolbar is assumed present.
        if (activity.subToolLayout != null) activity.subToolLayout.setVisibility(View.GONE);
        if (activity.mainMenuLayout != null) activity.mainMenuLayout.setVisibility(View.GONE);
        if (activity.mainToolLayout != null) activity.mainToolLayout.setVisibility(View.GONE);
        activity.bottomToolbar.setVisibility(View.VISIBLE);
        progressDialog = activity.loadingDialog;
        if (skinSeekBar != null)
        {
            skinSeekBar.setProgress(skinSeekBar.getMax() / 2);
            applyWhiteSkin();
        }
        activity.compareButton.setOnCompareTouchListener(new CompareButton.OnCompareTouchListener() {

            @Override
            public void showOriginal()
            {
                activity.mainImageView.setImageBitmap(activity.sourceBitmap);
            }

            @Override
            public void showResult()
            {
                activity.mainImageView.setImageBitmap(srcBitmap);
            }
        });
    }

    /**
     * Detaching the listener first keeps setProgress(0) from starting a new whitening task during
     * teardown.
     */
    public void resetView()
    {
        if (activity.mainMenuLayout != null) activity.mainMenuLayout.setVisibility(View.VISIBLE);
        if (activity.mainToolLayout != null) activity.mainToolLayout.setVisibility(View.VISIBLE);
        if (skinSeekBar != null)
        {
            skinSeekBar.setOnSeekBarChangeListener(null);
            skinSeekBar.setProgress(0);
        }
        BitmapUtil.recycle(srcBitmap);
        if (whiteSkinTask != null)
        {
            whiteSkinTask.cancel(true);
            whiteSkinTask = null;
        }
        // This is the activity's shared dialog; dropping the reference means later tasks from this
        // fragment no longer show it.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private final class WhiteSkinTask extends AsyncTask
    {
        private float level;

        public WhiteSkinTask(float mWhiteSkin)
        {
            level = mWhiteSkin;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (progressDialog != null && !progressDialog.isShowing()) progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params)
        {
            return decodeWhiteSkin();
        }

        /**
         * handleWhiteSkin gets a mutable ARGB_8888 copy, not activity.sourceBitmap itself; any
         * failure while copying returns null, which onPostExecute treats as a failed edit.
         */
        private Bitmap decodeWhiteSkin()
        {
            Bitmap outbmp;
            try
            {
                outbmp = Bitmap.createBitmap(activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
            }
            catch (Exception | OutOfMemoryError e)
            {
                e.printStackTrace();
                return null;
            }
            PhotoProcessing.handleWhiteSkin(outbmp, level);
            return outbmp;
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        protected void onCancelled(Object result)
        {
            super.onCancelled((Bitmap) result);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            if (progressDialog != null) progressDialog.dismiss();
            // Once onDestroyView has nulled activity, the result is not displayed.
            if (activity != null)
            {
                if (bitmap == null)
                {
                    resetView();
                    if (activity != null) activity.onEditFailed();
                } else
                {
                    // The previous result is recycled before replacement, and showResult reads
                    // srcBitmap, so the compare button shows the latest result.
                    BitmapUtil.recycle(srcBitmap);
                    srcBitmap = bitmap;
                    activity.mainImageView.setImageBitmap(srcBitmap);
                    if (activity.confirmButton.getVisibility() == View.GONE && skinLevel != 0) activity.confirmButton.setVisibility(View.VISIBLE);
                    if (!activity.compareButton.isShown()) activity.compareButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    protected void applyWhiteSkin()
    {
        if (whiteSkinTask != null && !whiteSkinTask.isCancelled()) whiteSkinTask.cancel(true);
        // Each slider step adds 5% of a level, so progress 10 gives 0.5; at progress 0 no task is
        // started and the source is shown.
        skinLevel = 0.05f * skinSeekBar.getProgress();
        if (skinLevel == 0)
        {
            activity.mainImageView.setImageBitmap(activity.sourceBitmap);
            activity.compareButton.setVisibility(View.GONE);
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        } else
        {
            new StringBuilder("mWhiteSkin: ").append(skinLevel);
            whiteSkinTask = new WhiteSkinTask(skinLevel);
            // doInBackground ignores the Integer argument; the level travels through the
            // constructor.
            whiteSkinTask.execute(new Integer[] { 0 });
        }
    }

    /**
     * 清理资源
     */
    @Override
    public void onDestroyView()
    {
        // Releases the result and cancels any task; nulling activity makes a task that finishes
        // later skip its UI update.
        super.onDestroyView();
        BitmapUtil.recycle(srcBitmap);
        if (whiteSkinTask != null)
        {
            whiteSkinTask.cancel(true);
            whiteSkinTask = null;
        }
        activity = null;
        rootView = null;
    }
}
