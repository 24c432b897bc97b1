/*
 * Previews four colour adjustments (contrast, saturation, brightness and tone) on the image being
 * edited, and can bake them into a new bitmap. Tapping an item marks it as selected, moves the
 * shared seek bar to that item's stored value, highlights its icon and applies its matrix.
 * Dragging the bar changes only the stored value and scale. On release, applyColorMatrix rebuilds
 * the selected item's matrix and chains all four matrices into resultMatrix, which becomes the
 * preview's filter. ColorFilterTask draws a bitmap through resultMatrix off the main thread, hands
 * the result to the activity and then calls reset, which restores the neutral values.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.ColorMatrixImageView;

/**
 * 调节面板fragment
 *
 */
public class AdjustFragment extends BaseEditFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	public static final String TAG = AdjustFragment.class.getName();
	private View                     rootView;
	/**
	 * Assigned from outside this class; while it is null, onActivityCreated wires no views and
	 * reset does nothing.
	 */
	public  EditImageActivity        activity;

	// 调节选择  颜色截图Imageview
	ColorMatrixImageView colorMatrixImage;

	/**
	 * 各调节项的颜色矩阵
	 */
	private ColorMatrix    brightnessMatrix, saturationMatrix, toneMatrix, contrastMatrix, resultMatrix;
	// 图片的最终结果将通过 精细过度保存
	private Paint         paint;

	// 当前选择的调节项按钮，1为选择了 0为未选择状态
	private boolean contrastSelected, saturationSelected, brightnessSelected, toneSelected;

	/**
	 * Inputs to the matrices: hueValue and brightnessScale are added to channels as offsets, while
	 * saturationScale and contrastScale are multipliers, where 1 leaves the image unchanged (reset
	 * sets them to 1).
	 */
	private float hueValue         = 0, brightnessScale = 0, saturationScale = 0, contrastScale = 0;
	/**
	 * Slider-side values kept per item so that re-selecting an item restores its bar position:
	 * contrast and saturation are twice the progress (100 is neutral), and brightness is progress
	 * minus 50.
	 */
	private float contrastValue = 100, saturationValue = 100, brightnessValue = 0, hueAngle = 0;

	private LinearLayout contrastButton, saturationButton, brightnessButton, toneButton;

	private ImageView contrastIcon, saturationIcon, brightnessIcon, toneIcon ;
	private TextView  contrastText, saturationText, brightnessText, toneText ;

	LinearLayout adjustPanel;
	private FrameLayout  seekBarTouchLayout;
	private View         closeButton;
	private SeekBar      seekBar;
	TextView adjustValueText;

	/**
	 * 用于实例化Fragment
	 */
	public static AdjustFragment newInstance() {
		AdjustFragment fragment = new AdjustFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is cached, so a recreated view hierarchy reuses the same views and
		// listeners.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_edit_image_colormatrix, null);

		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (activity != null) {
			// 当前操作的图片
			colorMatrixImage = activity.colorMatrixImage;
			adjustValueText  = activity.seekValueText;
			contrastButton = (LinearLayout) rootView.findViewById(R.id.adjust_contrast);
			saturationButton = (LinearLayout) rootView.findViewById(R.id.adjust_saturation);
			brightnessButton = (LinearLayout) rootView.findViewById(R.id.adjust_brightness);
			toneButton = (LinearLayout) rootView.findViewById(R.id.adjust_tone);

			contrastIcon = (ImageView) rootView.findViewById(R.id.contrast_image) ;
			saturationIcon = (ImageView) rootView.findViewById(R.id.saturation_image);
			brightnessIcon = (ImageView) rootView.findViewById(R.id.brightness_image);
			toneIcon = (ImageView) rootView.findViewById(R.id.tone_image);

			contrastText = (TextView) rootView.findViewById(R.id.contrast_text);
			saturationText = (TextView) rootView.findViewById(R.id.saturation_text);
			brightnessText = (TextView) rootView.findViewById(R.id.brightness_text);
			toneText = (TextView) rootView.findViewById(R.id.tone_text);

			contrastButton.setOnClickListener(this);
			saturationButton.setOnClickListener(this);
			brightnessButton.setOnClickListener(this);
			toneButton.setOnClickListener(this);


			adjustPanel = activity.bottomToolbar;
			seekBarTouchLayout = activity.contentContainer;
			closeButton = activity.dismissArea;
			seekBar = activity.seekBar;

			// Hides only the panel; the stored values and the preview filter stay as they are.
			closeButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					adjustPanel.setVisibility(View.GONE);
				}
			});

			// 将触摸区域的事件转发给进度条
			seekBarTouchLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Maps a touch anywhere in the larger layout onto the bar. y is pinned to the
					// bar's vertical centre and x is shifted into bar coordinates, then clamped;
					// e.g. hit rect left 40, width 600: touch x 20 gives 0 and touch x 700 gives
					// 600.
					Rect rect = new Rect();
					seekBar.getHitRect(rect);
					float y = rect.top + rect.height() / 2;
					float x = event.getX() - rect.left;
					if (x < 0) {
						x = 0;
					} else if (x > rect.width()) {
						x = rect.width();
					}
					MotionEvent fakeEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
					return seekBar.onTouchEvent(fakeEvent);
				}
			});
			seekBar.setOnSeekBarChangeListener(this);
			paint = new Paint();
			paint.setDither(true);// 设置抖动
		}
	}

	@Override
	public void onClick(View v) {
		if (v == contrastButton) {
			//对比度
			contrastSelected = true;
			saturationSelected = false;
			brightnessSelected = false;
			toneSelected = false;
			adjustPanel.setVisibility(View.VISIBLE);
			// A stored contrast of 0–200 becomes a 0–100 bar position, so the neutral 100 puts the
			// thumb at 50.
			float progress = (contrastValue * 1.0f / 200.00f) * 100;
			seekBar.setProgress(Math.round(progress));
			//当前选中项高亮显示
			contrastIcon.setImageResource(R.drawable.adjust_contrast_select_icon);
			contrastText.setTextColor(0xFF22CC9A);

			//其它项恢复默认样式
			saturationIcon.setImageResource(R.drawable.adjust_saturation_icon);
			saturationText.setTextColor(0xFFFFFFFF);
			brightnessIcon.setImageResource(R.drawable.adjust_brightness_icon);
			brightnessText.setTextColor(0xFFFFFFFF);
			toneIcon.setImageResource(R.drawable.adjust_tone_icon);
			toneText.setTextColor(0xFFFFFFFF);

			activity.topRightIcon.setVisibility(View.VISIBLE);
			// Recomputes the scale from the stored value before rebuilding, so selecting the item
			// shows its last setting.
			applyContrast(contrastValue);
			applyColorMatrix();
		} else if (v == saturationButton) {
			// 饱和度
			contrastSelected = false;
			saturationSelected = true;
			brightnessSelected = false;
			toneSelected = false;
			adjustPanel.setVisibility(View.VISIBLE);
			float progress = (saturationValue * 1.0f / 200.00f) * 100;
			seekBar.setProgress(Math.round(progress));

			contrastIcon.setImageResource(R.drawable.adjust_contrast_icon);
			contrastText.setTextColor(0xFFFFFFFF);

			saturationIcon.setImageResource(R.drawable.adjust_saturation_select_icon);
			saturationText.setTextColor(0xFF22CC9A);

			brightnessIcon.setImageResource(R.drawable.adjust_brightness_icon);
			brightnessText.setTextColor(0xFFFFFFFF);

			toneIcon.setImageResource(R.drawable.adjust_tone_icon);
			toneText.setTextColor(0xFFFFFFFF);
			activity.topRightIcon.setVisibility(View.VISIBLE);
			applySaturation(saturationValue);
			applyColorMatrix();
		} else if (v == brightnessButton) {
			// 亮度
			contrastSelected = false;
			saturationSelected = false;
			brightnessSelected = true;
			toneSelected = false;
			adjustPanel.setVisibility(View.VISIBLE);
			// Brightness −50..50 is shifted onto the bar: 0 gives 50, and 20 gives 70.
			float progress = ((brightnessValue + 50.0f) * 1.0f / 100.00f) * 100;
			seekBar.setProgress(Math.round(progress));

			contrastIcon.setImageResource(R.drawable.adjust_contrast_icon);
			contrastText.setTextColor(0xFFFFFFFF);

			saturationIcon.setImageResource(R.drawable.adjust_saturation_icon);
			saturationText.setTextColor(0xFFFFFFFF);


			brightnessIcon.setImageResource(R.drawable.adjust_brightness_select_icon);
			brightnessText.setTextColor(0xFF22CC9A);

			toneIcon.setImageResource(R.drawable.adjust_tone_icon);
			toneText.setTextColor(0xFFFFFFFF);
			activity.topRightIcon.setVisibility(View.VISIBLE);
			brightnessScale = brightnessValue * 1.0F;
			applyColorMatrix();
		} else if (v == toneButton){
			// 色彩
			contrastSelected = false;
			saturationSelected = false;
			brightnessSelected = false;
			toneSelected = true;
			adjustPanel.setVisibility(View.VISIBLE);
			// Tone position is (hueAngle+90)/180·100, so an angle of 0 gives 50.
			float progress = ((hueAngle + 90.0f) * 1.0f / 180.00f) * 100;
			seekBar.setProgress(Math.round(progress));

			contrastIcon.setImageResource(R.drawable.adjust_contrast_icon);
			contrastText.setTextColor(0xFFFFFFFF);

			saturationIcon.setImageResource(R.drawable.adjust_saturation_icon);
			saturationText.setTextColor(0xFFFFFFFF);

			brightnessIcon.setImageResource(R.drawable.adjust_brightness_icon);
			brightnessText.setTextColor(0xFFFFFFFF);

			toneIcon.setImageResource(R.drawable.adjust_tone_select_icon);
			toneText.setTextColor(0xFF22CC9A);
			activity.topRightIcon.setVisibility(View.VISIBLE);
			hueValue = hueAngle;
			applyColorMatrix();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// On release the value label fades out after 500 ms, and the matrix is rebuilt only now,
		// so the preview changes when the finger lifts rather than during the drag.
		if (adjustValueText != null) {
			adjustValueText.postDelayed(hideSeekBarTask, 500);
			applyColorMatrix();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// setProgress calls from onClick arrive with fromUser false, so restoring the bar position
		// never overwrites a stored value.
		if (fromUser) {
			// A label that is already hidden gets any pending hide cancelled and is shown again
			// before the next drag updates it.
			if (adjustValueText != null && adjustValueText.getVisibility() == View.GONE) {
				adjustValueText.removeCallbacks(hideSeekBarTask);
				adjustValueText.setVisibility(View.VISIBLE);
			}
			// The label shows the raw bar progress, not the derived value.
			adjustValueText.setText(String.valueOf(progress));
			if (contrastSelected) {
				// E.g. progress 75 gives contrastValue 150 and contrastScale 1.5.
				contrastValue = progress * 2.0f;
				applyContrast(contrastValue);
			} else if (saturationSelected) {
				saturationValue = progress * 2.0f;
				applySaturation(saturationValue);
			} else if (brightnessSelected) {
				// E.g. progress 70 gives +20, which is added to each RGB channel.
				brightnessValue = progress - 50;
				brightnessScale = brightnessValue * 1.0F;
			} else if (toneSelected) {
				// Bar 0..100 maps to −20..20: 50 gives 0, and 100 gives 20.
				hueAngle = (progress * 0.4f) - 20;
				hueValue = hueAngle;
			}
		}
	}

	/**
	 * Starts a 500 ms fade and sets the label GONE straight away; the running animation still
	 * plays out on the view.
	 */
	private Runnable hideSeekBarTask = new Runnable() {
		@Override
		public void run() {
			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setDuration(500);
			adjustValueText.startAnimation(alphaAnimation);
			adjustValueText.setVisibility(View.GONE);
		}
	};

	/**
	 * 设置该色彩通道变化过程-->成比例变化
	 * @param progress
	 */
	private void applySaturation(float progress) {
		// Divides by 100 so that 100 means unchanged; 0 gives ColorMatrix.setSaturation(0), which
		// is greyscale.
		saturationScale = (1 * progress) / 100;
	}

	private void applyContrast(float progress) {
		// E.g. 150 gives 1.5, and 100 gives 1.0, the identity.
		float contrast = (float) ((1 * progress) / 100.00);
		contrastScale = contrast;
	}

	/**
	 * 设置色彩截图参数
	 * brightnessScale：亮度
	 * saturationScale：饱和度
	 * contrastScale：对比度
	 *
	 *
	 */
	private void applyColorMatrix() {
		// Each matrix is created on first use as an identity matrix.
		if (resultMatrix == null) {
			resultMatrix = new ColorMatrix();
		}
		if(toneMatrix == null){
			toneMatrix = new ColorMatrix();
		}
		if(brightnessMatrix == null){
			brightnessMatrix = new ColorMatrix();
		}
		if(saturationMatrix == null){
			saturationMatrix = new ColorMatrix();
		}
		if(contrastMatrix == null){
			contrastMatrix = new ColorMatrix();
		}
		// Only the selected item's matrix is rebuilt; the other three keep their last state, so
		// earlier adjustments stay in the combined result.
		if (contrastSelected) {
			float scale = contrastScale;
			// The offset keeps mid-grey fixed: with scale 1.5, translate is −64, so 128 maps to
			// 128·1.5−64 = 128.
			float translate = 128.0f * (1.0f - scale);
			float[] contrastMat = new float[]{
					scale, 0, 0, 0, translate,
					0, scale, 0, 0, translate,
					0, 0, scale, 0, translate,
					0, 0, 0, 1, 0};
			contrastMatrix.set(contrastMat);

		} else if (saturationSelected) {
			saturationMatrix.reset();
			saturationMatrix.setSaturation(saturationScale);
		} else if (brightnessSelected) {
			// 亮度
			brightnessMatrix.reset();
			// Adds the same offset to R, G and B; alpha is untouched.
			float[] brightnessMat = new float[]{
					1, 0, 0, 0, brightnessScale,
					0, 1, 0, 0, brightnessScale,
					0, 0, 1, 0, brightnessScale,
					0, 0, 0, 1, 0};
			brightnessMatrix.set(brightnessMat);
		} else if (toneSelected) {
			toneMatrix.reset();
			// Positive values are added to red. Zero or negative values have their size added to
			// green.
			if (hueValue > 0) {

				// E.g. hueValue 10 adds 10 to red only.
				float [] toneMat = new float[]{
						1, 0, 0, 0, hueValue,
						0, 1, 0, 0, 0,
						0, 0, 1, 0, 0,
						0, 0, 0, 1, 0};
				toneMatrix.set(toneMat);
			} else {
				// E.g. hueValue −10 adds 10 to green; at 0 this branch runs with an offset of 0,
				// which is the identity.
				float greenOffset = -hueValue;
				float [] toneMat = new float[]{
						1, 0, 0, 0, 0,
						0, 1, 0, 0, greenOffset,
						0, 0, 1, 0, 0,
						0, 0, 0, 1, 0};

				toneMatrix.set(toneMat);
			}
		}
		// 组合色调、饱和度、亮度、对比度
		resultMatrix.reset();
		// postConcat applies each matrix after the previous ones, so the order is tone,
		// saturation, brightness, then contrast.
		resultMatrix.postConcat(toneMatrix);
		resultMatrix.postConcat(saturationMatrix);
		resultMatrix.postConcat(brightnessMatrix);
		resultMatrix.postConcat(contrastMatrix);
		// The filter changes only the drawn preview, not the source bitmap.
		colorMatrixImage.setColorMatrixColorFilter(new ColorMatrixColorFilter(resultMatrix));
	}



	/**
	 * 恢复所有调节项
	 */
	public final void reset() {
		// Leaves adjust mode: it switches back to the first pager page, swaps the preview for the
		// main image, un-highlights all items and restores neutral values with fresh identity
		// matrices.
		if(activity != null){
			activity.selectedIndex = EditImageActivity.MODE_NONE;
			activity.viewPager.setCurrentItem(0);
			activity.mainImageView.setVisibility(View.VISIBLE);
			colorMatrixImage.setVisibility(View.GONE);
			colorMatrixImage.setColorMatrixColorFilter(null);
			activity.bannerLayout.setVisibility(View.GONE);
			activity.leftLabel.setText("");
			adjustPanel.setVisibility(View.GONE);
			contrastIcon.setImageResource(R.drawable.adjust_contrast_icon);
			contrastText.setTextColor(0xFFFFFFFF);

			saturationIcon.setImageResource(R.drawable.adjust_saturation_icon);
			saturationText.setTextColor(0xFFFFFFFF);

			brightnessIcon.setImageResource(R.drawable.adjust_brightness_icon);
			brightnessText.setTextColor(0xFFFFFFFF);

			toneIcon.setImageResource(R.drawable.adjust_tone_icon);
			toneText.setTextColor(0xFFFFFFFF);
			activity.topRightIcon.setVisibility(View.GONE);
			// The pending fade is removed so that it can't hide the label again later.
			if(adjustValueText != null){
				adjustValueText.setVisibility(View.GONE);
				adjustValueText.removeCallbacks(hideSeekBarTask);
			}
			// These defaults are the values that put every item's bar at 50.
			contrastValue = 100;
			saturationValue = 100;
			brightnessValue = 0;
			hueAngle = 0;
			hueValue = 0;
			brightnessScale = 0;
			saturationScale = 1;
			contrastScale = 1;
			brightnessMatrix = new ColorMatrix();
			saturationMatrix = new ColorMatrix();
			toneMatrix = new ColorMatrix();
			contrastMatrix = new ColorMatrix();
			resultMatrix = new ColorMatrix();
		}
	}

	/**
	 * Bakes resultMatrix into a copy of the bitmap given to execute. Only the byte constructor is
	 * public, and it delegates to the private no-argument one.
	 */
	public final class ColorFilterTask extends AsyncTask<Bitmap, Object, Bitmap> {
		private ColorFilterTask() {
		}

		public ColorFilterTask(byte marker) {
			this();
		}

		@Override
		protected final Bitmap doInBackground(Bitmap[] imageBitmapArray) {
			return applyFilter(imageBitmapArray);
		}
		@Override
		protected final void onCancelled(Bitmap bitmap) {
			super.onCancelled(bitmap);
		}
		@Override
		protected final void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);

			// A null result, from a missing or recycled input or from any exception, reverts the
			// display to the source bitmap, resets and shows a toast.
			if(bitmap == null){
				activity.showBitmap(activity.sourceBitmap);
				reset();
				Toast.makeText(getContext(),"Edit error",Toast.LENGTH_LONG).show();
				return;
			}
			activity.showBitmap(bitmap);
			reset();
		}
		@Override
		protected final void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}


		private Bitmap applyFilter(Bitmap[] bitmaps){
			try{
				Bitmap bitmap = bitmaps[0];

				// Only the first element of the array is used.
				if (bitmap == null || bitmap.isRecycled()) {
					return null;
				}
				// The output has the same size as the input but uses ARGB_4444.
				Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(resultBitmap);
				// While resultMatrix is still null, the paint keeps whatever filter it already
				// had.
				if (resultMatrix != null) {
					paint.setColorFilter(new ColorMatrixColorFilter(resultMatrix));
				}
				// Source and destination rectangles are both the full size, so pixels are copied
				// 1:1 through the filter.
				canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
				return resultBitmap;
			}catch(Exception E){
				return null;
			}
		}
	}

}
