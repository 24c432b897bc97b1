/*
 * Abstract support Fragment base whose lifecycle overrides only pass onActivityCreated and
 * onDestroyView through to the superclass.
 */
package image.beauty.com.imagebeauty.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
