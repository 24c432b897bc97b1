package image.beauty.com.imagebeauty.fragment;

import android.view.View;

import image.beauty.com.imagebeauty.view.BigEyesView;

final class BigEyesFragment$2 implements BigEyesView.OnEditListener
{
    final BigEyesFragment fragment;
    BigEyesFragment$2( BigEyesFragment bigeyesfragment )
    {
        super();
        this.fragment = bigeyesfragment;
    }

    public void onEdit()
    {
        // First manual edit reveals the compare button so the user can check the change.
        if ( !fragment.activity.compareButton.isShown() ) {
            fragment.activity.compareButton.setVisibility(View.VISIBLE);
        }
    }
}
