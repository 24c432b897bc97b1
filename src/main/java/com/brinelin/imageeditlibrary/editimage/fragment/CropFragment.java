/*
 * Crops the activity's source bitmap to a rectangle the user draws on the crop panel, which can be
 * locked to an aspect ratio chosen from a row of labels. enterCropMode shows the source bitmap fit
 * to screen, seeds the crop panel with its on-screen rectangle and rebuilds the ratio labels.
 * RatioClickListener resets that rectangle whenever a label is tapped. CropTask maps the on-screen
 * rectangle back to bitmap pixels through the inverse of the image view's matrix, cuts the bitmap,
 * and rescales the output size kept in SwapCounter's static fields; its onPostExecute shows the
 * result and calls exitCropMode, which restores the main panel and recycles the task's bitmaps.
 * The activity field is read but never assigned here, so it must be set before onShow runs.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.image.AppConfig;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.model.AspectRatioItem;
import com.brinelin.imageeditlibrary.editimage.utils.DisplayUtils;
import com.brinelin.imageeditlibrary.editimage.utils.Matrix3;
import com.brinelin.imageeditlibrary.editimage.utils.RotationState;
import com.brinelin.imageeditlibrary.editimage.utils.SwapCounter;
import com.brinelin.imageeditlibrary.editimage.view.CropImageView;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType;

import java.util.ArrayList;

public class CropFragment extends BaseEditFragment {

	public static final String TAG = CropFragment.class.getName();

    public EditImageActivity activity;
    public CropImageView cropImageView;
	
	View cropOverlayView;
	LinearLayout ratioGroup;
	TextView selectedRatioView;
	ArrayList<AspectRatioItem> ratios;
	ArrayList<TextView> ratioViews;
	int ratioTextSize;
	RatioClickListener ratioClickListener = new RatioClickListener();
	
	RectF cropRect;
	float cropRatio;
	
	public CropTask cropTask;
	
	/** the Bitmap which is cropped*/
	private Bitmap croppedBitmap;
	/** the Bitmap which will show on the screen */ 
	private Bitmap previewBitmap;
	
	
	public float scaleX = 1F;
	public float scaleY = 1F;
	
	public static CropFragment newInstance() {
        CropFragment fragment = new CropFragment();
		return fragment;
	}
	
	@Override
    public final void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  ratios = new ArrayList<AspectRatioItem>();
		  ratioViews = new ArrayList<TextView>();
		  // Each value is width over height, so 2:3 gives about 0.667 and 16:9 about 1.778; -1
		  // marks the free choice, which CropTask handles in its unconstrained branch.
		  ratios.add(new AspectRatioItem("Free",-1F));
		  ratios.add(new AspectRatioItem("1:1",1F));
		  ratios.add(new AspectRatioItem("2:3",2/3F));
		  ratios.add(new AspectRatioItem("3:2",3/2F));
		  ratios.add(new AspectRatioItem("3:4",3/4F));
		  ratios.add(new AspectRatioItem("4:3",4/3F));
		  ratios.add(new AspectRatioItem("9:16",9/16F));
		  ratios.add(new AspectRatioItem("16:9",16/9F));
	}

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	// DENSITY_XHIGH is 320 dpi; the two conditions are complementary, so exactly one branch
    	// sets ratioTextSize, with denser screens getting the larger dimension.
    	if(getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_XHIGH) {// use smaller text size
			ratioTextSize = (int)getContext().getResources().getDimensionPixelSize(R.dimen.crop_item_text_size);
    	}else if(getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XHIGH) {
    		int densityDpi = getResources().getDisplayMetrics().densityDpi;
    		
    		ratioTextSize = (int)getContext().getResources().getDimensionPixelSize(R.dimen.crop_item_text_size_for_1080);
    	}
    	
        // The overlay is inflated once and the same view is returned on later calls, so
        // enterCropMode always finds the ratio group in it.
        if (cropOverlayView == null) {
        	cropOverlayView = inflater.inflate(R.layout.fragment_edit_image_crop, null);

        }
        return cropOverlayView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
 
    @Override
    public void onShow() {
        enterCropMode();
    }

    /**
     * Must run after onCreateView, because it reads cropOverlayView. It also points cropImageView
     * at the activity's crop panel, which exitCropMode and CropTask then rely on.
     */
    public void enterCropMode() {
    	activity.selectedIndex = EditImageActivity.MODE_CROP;
		activity.mainImageView.setImageBitmap(activity.sourceBitmap);// set mainBitmap for crop
		activity.mainImageView.setDisplayType(DisplayType.FIT_TO_SCREEN);// set mainImageView
								// displayType is DisplayType.FIT_TO_SCREEN

		cropRect = activity.mainImageView.getBitmapRect();
		// getBitmapRect can yield null; then the crop panel and cropRatio keep their previous
		// values. Otherwise a 900x600 on-screen rect, for example, gives cropRatio 1.5.
		if (cropRect != null) {
			activity.cropPanel.setCropRect(cropRect);
			cropRatio = cropRect.width() / cropRect.height();
		}
		activity.topRightIcon.setVisibility(View.VISIBLE);
		
		ratioGroup = (LinearLayout) cropOverlayView
				.findViewById(R.id.ratio_list_group);
		this.cropImageView = activity.cropPanel;

		// Clearing first keeps repeated entries from stacking a second set of labels in the group.
		ratioGroup.removeAllViews();
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.leftMargin = (int) DisplayUtils.dpToPx(getContext().getApplicationContext(), 9);
		params.rightMargin = (int) DisplayUtils.dpToPx(getContext().getApplicationContext(), 9);
		for (int i = 0, size = ratios.size(); i < size; i++) {
			TextView ratioView = new TextView(getContext());
			ratioView.setTextColor(Color.WHITE);
			ratioView.setTextSize(ratioTextSize);
			ratioView.setText(ratios.get(i).text);
			ratioViews.add(ratioView);

			ratioGroup.addView(ratioView, params);
			ratioView.setTag(i);
			// The first item is Free, so the free choice starts highlighted.
			if (i == 0) {
				selectedRatioView = ratioView;
			}

			// The item itself becomes the tag, replacing the index tag set above, so the shared
			// click listener can read the ratio straight from the tapped view.
			ratios.get(i).index = i;
			ratioView.setTag(ratios.get(i));
			ratioView.setOnClickListener(ratioClickListener);
		}
		selectedRatioView.setTextColor(0xFF21CD9A);// text color

	}
    
    
    /*
     * exit crop mode
     */
    public void exitCropMode() {
		activity.selectedIndex = EditImageActivity.MODE_NONE;
		cropImageView.setVisibility(View.GONE);
		activity.mainImageView.setScaleEnabled(true);
		activity.viewPager.setCurrentItem(0);// switch to main operate panel
		
		if(selectedRatioView != null){
			selectedRatioView.setTextColor(Color.WHITE);// reset selected text color
		}
		
		// Resets the panel to the whole displayed bitmap with ratio -1 (free), so the next entry
		// starts from an unconstrained rectangle.
		cropImageView.setRatioCropRect(activity.mainImageView.getBitmapRect(), -1f);
		activity.bannerLayout.setVisibility(View.GONE);
		activity.leftLabel.setText("");
		
		// onPostExecute hands its bitmap to the activity before calling this method, and only then
		// are both bitmaps recycled; one that is the bitmap now shown was cleared there and stays.
		if(croppedBitmap != null){
			croppedBitmap.recycle();
			croppedBitmap = null;
		}
		
		if(previewBitmap != null){
			previewBitmap.recycle();
			previewBitmap = null;
		}
	}

    
    
 
	/**
	 * Runs the crop off the UI thread. params[0] is the bitmap to cut, in its own pixel
	 * coordinates, and the bitmap returned is previewBitmap.
	 */
	public final class CropTask extends AsyncTask<Bitmap,Void,Bitmap>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			
			RectF rF = cropImageView.getCropRect();
			
			// get main image matrix
			Matrix matrix = activity.mainImageView.getImageViewMatrix();
			// get matrix values
			float[] values = new float[9];
			matrix.getValues(values);// get matrix value
			// wrap the values in a Matrix3
			Matrix3 matrix3 = new Matrix3(values);
			
			
			// The image matrix maps bitmap pixels to the screen, so its inverse maps the on-screen
			// crop rect back to pixels. For example, with scale 0.5 and offset (100, 50), screen
			// point (300, 250) becomes pixel (400, 400).
			matrix3 = matrix3.invert();// copy and invert matrix
			
			matrix = new Matrix();
			matrix.setValues(matrix3.toArray());// change matrix3 to matrix
			
			// mapRect rewrites rF in place; from here on rF is in bitmap pixels.
			matrix.mapRect(rF);// then the cropRect will be mapped to the matrix
			// crop bitmap
			
			if(params[0].getWidth() > ((int) rF.left + Math.round(rF.width())) && params[0].getHeight() > ((int) rF.top + Math.round(rF.height())) && rF.left > 0 && rF.top > 0) {
				if(cropImageView.getRatio() == 1) {
					croppedBitmap = Bitmap.createBitmap(params[0],
							(int) rF.left,
							(int) rF.top,
							Math.round(rF.width()), 
							Math.round(rF.height()));
					// createBitmap(Bitmap) may return its argument, so previewBitmap and
					// croppedBitmap can be one object. onPostExecute compares identities for this
					// reason before exitCropMode recycles them.
					previewBitmap = Bitmap.createBitmap(croppedBitmap);
				}else {
					croppedBitmap = Bitmap.createBitmap(params[0],
							(int) rF.left,
							(int) rF.top,
							Math.round(rF.width()), 
							Math.round(rF.height()));
					previewBitmap = Bitmap.createBitmap(croppedBitmap);
				}
			}else {
				int left = 0;
				int top = 0;
				int width = 0;
				int height = 0;
				left = rF.left < 0 ? 0 : (int) rF.left;
				top = rF.top < 0 ? 0 : (int) rF.top;
				width = Math.round(rF.width())  + left < params[0].getWidth() ? Math.round(rF.width()) : params[0].getWidth() - left;
				height = Math.round(rF.height()) + top < params[0].getHeight() ? Math.round(rF.height()) : params[0].getHeight() - top;
				if(cropImageView.getRatio() == 1) {
					croppedBitmap = Bitmap.createBitmap(params[0],
							left,
							top,
							width, 
							height);
					previewBitmap = Bitmap.createBitmap(croppedBitmap);
				}else {
					croppedBitmap = Bitmap.createBitmap(params[0],
							left,
							top,
							width, 
							height);
					previewBitmap = Bitmap.createBitmap(croppedBitmap);
				}

			}
			
			
			// first and second hold the output width and height, read from the file only while
			// they are not both set. inJustDecodeBounds reads the stored size without decoding
			// pixels. A 90 or 270 degree orientation swaps the two values, and a 90-degree
			// rotation state swaps them again.
			if(!SwapCounter.isBothSet()) {
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(activity.filePath, option);
				int orientation = AppConfig.readPictureDegree(activity.filePath);
				if(orientation == 90 || orientation == 270) {
					SwapCounter.first = option.outHeight;
					SwapCounter.second = option.outWidth;
				}else {
					SwapCounter.first = option.outWidth;;
					SwapCounter.second = option.outHeight;
				}
				if(RotationState.isRotated90()) {
					SwapCounter.swap();
				}
			}
			
			
			// Each branch scales one side by the crop's share of the source bitmap and, for a
			// fixed ratio, derives the other side from it. For example, first 4000 with cropWidth
			// 500 of mainBitWidth 1000 gives 2000, and ratio 16/9 then gives second 2000 / 1.778 =
			// 1125.
			float ratio = cropImageView.getRatio();
			
			
			int mainBitWidth = activity.sourceBitmap.getWidth();
			int mainBitHeight = activity.sourceBitmap.getHeight();
			int cropWidth = Math.round(rF.width());
			int cropHeight = Math.round(rF.height());
			
			// scale the output size by the cropped share of the main bitmap
			if(ratio == -1) {
				SwapCounter.first = (int) (SwapCounter.first * cropWidth * 1.0F / mainBitWidth);
				SwapCounter.second = (int) (SwapCounter.second * cropHeight * 1.0F / mainBitHeight);
			}else if(ratio == 1){
				// For a square the scale comes from the shorter side; on a 1000x800 source the
				// height share of second is used, then copied to both sides.
				if(mainBitWidth>mainBitHeight) {
					SwapCounter.first = (int) (SwapCounter.second * cropHeight * 1.0F / mainBitHeight);
				}else {
					SwapCounter.first = (int) (SwapCounter.first * cropWidth * 1.0F / mainBitWidth);
				}
				
				SwapCounter.second = SwapCounter.first;

			}else if(ratio > 1){
				SwapCounter.first = (int) (SwapCounter.first * cropWidth * 1.0F / mainBitWidth);
				SwapCounter.second = (int) (SwapCounter.first / ratio);
			}else {
				// Ratios below 1 scale the height first and derive the width from it, mirroring
				// the branch above.
				SwapCounter.second = (int) (SwapCounter.second * cropHeight * 1.0F / mainBitHeight);
				SwapCounter.first = (int) (SwapCounter.second * ratio);
			}

			new StringBuilder().append("sWidth: ").append(SwapCounter.first);
			new StringBuilder().append("sHeight: ").append(SwapCounter.second);

			return previewBitmap;
		}
		
		@TargetApi(11)
		@Override
		protected void onCancelled(Bitmap result) {
			super.onCancelled(result);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			
			// A null result falls back to showing the unchanged source bitmap before leaving crop
			// mode.
			if(result == null) {
			// save Bitmap
			activity.showBitmap(activity.sourceBitmap);
			exitCropMode();
			Toast.makeText(getContext(), "Edit error", Toast.LENGTH_LONG).show();;
			return ;
			}
			
			
			Bitmap tmpBitmap = Bitmap.createBitmap(result);
			// save Bitmap
			activity.showBitmap(tmpBitmap);
			if (tmpBitmap == previewBitmap) {
				previewBitmap = null;
			}
			if (tmpBitmap == croppedBitmap) {
				croppedBitmap = null;
			}
			exitCropMode();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
	}

	private final class RatioClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			TextView ratioView = (TextView) v;

			
			// The previous label is reset to white before the tapped one takes the highlight, so
			// only the tapped label stays highlighted.
			selectedRatioView.setTextColor(Color.WHITE);
			AspectRatioItem ratioItem = (AspectRatioItem) v.getTag();
			selectedRatioView = ratioView;
			selectedRatioView.setTextColor(0xFF21CD9A);
			// set crop ratio for cropImageView
			if (activity == null || activity.mainImageView.getBitmapRect() == null)
				return;
			cropImageView.setRatioCropRect(activity.mainImageView.getBitmapRect(), ratioItem.ratio);

		}
	}
}
