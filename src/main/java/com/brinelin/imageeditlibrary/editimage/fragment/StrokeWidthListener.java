/*
 * Maps seek bar progress to stroke width: integer division by 3, then dp to pixels, so progress 31
 * gives 10 dp, which is 30 px at density 3.0.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.util.TypedValue;

import com.base.common.imageanim.MySeekBarView;

final class StrokeWidthListener implements MySeekBarView.ProgressListener {
		final DoodleFragment fragment;

		StrokeWidthListener(DoodleFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onProgressChanged(int progress) {
			progress /= 3;
			float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, progress, fragment.getResources().getDisplayMetrics());
			fragment.doodleView.setStrokeWidth(strokeWidth);
		}
	}
