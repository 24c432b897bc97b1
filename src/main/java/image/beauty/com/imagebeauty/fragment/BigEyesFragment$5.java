package image.beauty.com.imagebeauty.fragment;

import android.view.View;

import com.umeng.analytics.MobclickAgent;

import image.beauty.com.imagebeauty.R;

final class BigEyesFragment$5 implements android.view.View.OnClickListener
{
    final BigEyesFragment fragment;
    BigEyesFragment$5( BigEyesFragment bigeyesfragment )
    {
        super();
        this.fragment = bigeyesfragment;
    }

    public void onClick( View view )
    {
        if ( fragment.activity.faceDetected ) {
            if ( fragment.autoMode ) {// 切换到手动模式
                // Edits from the other mode are cleared before switching to manual so the two
                // modes do not mix.
                fragment.activity.clearEdits();
                fragment.autoMode = false;
                fragment.activity.manualPanel.setVisibility(View.VISIBLE);
                fragment.modeIcon.setImageResource(R.drawable.ic_beauty_auto_select);
                fragment.modeText.setText(R.string.auto);
                // Manual mode uses range 0..40 starting at 10; switching back to auto restores
                // maxProgress and progress 0.
                fragment.seekBar.setMax(40);
                fragment.seekBar.setProgress(10);
                fragment.activity.bigEyesView.setAuto(false);
                MobclickAgent.b(fragment.b(), "beauty_click_bigeyes_manual");
            } else {// 切换到自动模式
                fragment.autoMode = true;
                fragment.activity.manualPanel.setVisibility(View.GONE);
                fragment.modeIcon.setImageResource(R.drawable.ic_beauty_manual_select);
                fragment.modeText.setText(R.string.manual);
                fragment.seekBar.setMax(fragment.maxProgress);
                fragment.seekBar.setProgress(0);
                fragment.activity.bigEyesView.setAuto(true);

            }
        } else {
            if ( fragment.autoMode ) {
                fragment.activity.clearEdits();
                fragment.autoMode = false;
                fragment.activity.manualPanel.setVisibility(View.VISIBLE);
                fragment.modeIcon.setImageResource(R.drawable.ic_beauty_auto_select);
                fragment.modeText.setText(R.string.auto);
                fragment.seekBar.setMax(40);
                fragment.seekBar.setProgress(10);
                // With no face, auto mode has no seek bar; it is only shown in manual mode and
                // replaced by the hint when returning to auto.
                fragment.seekBar.setVisibility(View.VISIBLE);
                fragment.manualHint.setVisibility(View.GONE);
                fragment.activity.bigEyesView.setAuto(false);
                MobclickAgent.b(fragment.b(), "beauty_click_bigeyes_manual");
            } else {
                fragment.autoMode = true;
                fragment.activity.manualPanel.setVisibility(View.GONE);
                fragment.modeIcon.setImageResource(R.drawable.ic_beauty_manual_select);
                fragment.modeText.setText(R.string.manual);
                fragment.seekBar.setVisibility(View.GONE);
                fragment.manualHint.setVisibility(View.VISIBLE);
            }
        }

        // Compare button is shown in auto mode and hidden when entering manual mode until an edit
        // is made.
        if ( fragment.autoMode ) {
            fragment.activity.compareButton.setVisibility(View.VISIBLE);
        } else {
            fragment.activity.compareButton.setVisibility(View.GONE);
        }

        // Forces the view to rebuild its drawing after the mode switch.
        fragment.activity.bigEyesView.needsRedraw = true;
        fragment.activity.bigEyesView.invalidate();
    }
}
