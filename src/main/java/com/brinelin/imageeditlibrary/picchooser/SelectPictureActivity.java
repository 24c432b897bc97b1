/*
 * Hosts the picture picker. It sets RESULT_CANCELED first, so backing out reports a cancel, and
 * then shows the bucket list, whose clicks lead to an image list that finishes with RESULT_OK.
 */
package com.brinelin.imageeditlibrary.picchooser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.brinelin.imageeditlibrary.BaseActivity;

public class SelectPictureActivity extends BaseActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);

		Fragment imageFrag = new BucketListFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(android.R.id.content, imageFrag);
		ft.commit();
	}

}
