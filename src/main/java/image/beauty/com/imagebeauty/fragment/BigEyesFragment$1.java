package image.beauty.com.imagebeauty.fragment;

import com.base.common.UI.CompareButton;

final class BigEyesFragment$1 implements CompareButton.OnCompareTouchListener
{
    final BigEyesFragment fragment;
    BigEyesFragment$1( BigEyesFragment bigeyesfragment )
    {
        super();
        this.fragment = bigeyesfragment;
    }

    public void showOriginal()
    {
        // Holding the compare button shows the unedited image; releasing it shows the edit again.
        fragment.activity.bigEyesView.setNeedShowOriginal(true);
        fragment.activity.bigEyesView.invalidate();
    }

    public void showResult()
    {
        fragment.activity.bigEyesView.setNeedShowOriginal(false);
        fragment.activity.bigEyesView.invalidate();
    }
}
