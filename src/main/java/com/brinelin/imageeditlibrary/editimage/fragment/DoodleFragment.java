/*
 * Runs the doodle page, which offers paint, eraser and mosaic modes over a DoodleView laid on the
 * image and burns the drawing into the source bitmap. Button clicks and color-panel callbacks flip
 * the paintMode, eraserMode and mosaicMode flags; applyDoodleMode and the two update methods then
 * push the resulting mode to the DoodleView and restyle the buttons. savePaintImage starts a
 * DoodleTask, which draws the DoodleView's paint bitmap using the image view's matrix. Its
 * onResult shows the outcome, and resetDoodle returns to the main panel. The activity and most
 * view fields are read but not assigned in this class, so they must be wired before any click or
 * callback arrives.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.imageanim.MySeekBarView;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorPanelBase;
import com.brinelin.imageeditlibrary.editimage.task.CanvasOverlay;
import com.brinelin.imageeditlibrary.editimage.view.DoodleView;
import com.brinelin.imageeditlibrary.editimage.view.DoodleView.Mode;

public class DoodleFragment extends BaseEditFragment implements View.OnClickListener, ColorPanelBase.ColorChangeListener {

	public static final String TAG = DoodleFragment.class.getName();

	public EditImageActivity activity;
    
    public DoodleView doodleView;
    


	public LinearLayout optionsPanel;
	RecyclerView colorRecyclerView;
	ColorPanelBase colorAdapter;



	public FrameLayout doodleContainer;
    public MySeekBarView strokeSeekBar;


	ImageView paintIcon;
	TextView paintLabel;
	ImageView eraserIcon;
	TextView eraserLabel;
	LinearLayout eraserButton;
	LinearLayout paintButton;


	View doodleOverlayView;
	// the doodle views are wired the first time the main menu opens the page
	boolean isFirstShow = true;
	public boolean paintMode = true;
	public boolean eraserMode = false;
	public boolean mosaicMode = false;
	boolean optionsVisible = true;
	/**
	 * Remembers that mosaic was on when the eraser took over, so the next paint tap restores
	 * mosaic instead of a plain color.
	 */
	private boolean mosaicWasActive = false;
	
	private DoodleTask drawTask;

	Paint paint;

	public static DoodleFragment newInstance() {
		DoodleFragment fragment = new DoodleFragment();
		return fragment;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (doodleOverlayView == null) {
			doodleOverlayView = inflater.inflate(
					R.layout.fragment_edit_image_doodle, null);
		}


		return doodleOverlayView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	  @Override
	    public void onClick(View view) {
	        // Tapping either button while the panel is hidden shows it. Tapping the already active
	        // eraser hides it, and switching from another mode leaves the panel open.
	        if (view == eraserButton) {
				if (optionsPanel.getVisibility() == View.GONE) {
					optionsPanel.setVisibility(View.VISIBLE);
				} else if (eraserMode) {
					optionsPanel.setVisibility(View.GONE);
				}
				if (!eraserMode) {
					if (mosaicMode) {
						mosaicWasActive = true;
					}
					// eraserMode is false inside this block, so the toggle always turns it on and
					// the branch below always runs, turning mosaic and paint off.
					eraserMode = !eraserMode;
					updateEraserUi();
					if (eraserMode) {
						mosaicMode = false;
						applyDoodleMode();
						paintMode = false;
						updatePaintUi();
					}
					// -1 leaves no color highlighted while erasing.
					colorAdapter.setSelectedPosition(-1);
				}
			} else if (view == paintButton) {
				if (optionsPanel.getVisibility() == View.GONE) {
					optionsPanel.setVisibility(View.VISIBLE);
				} else if (paintMode) {
					optionsPanel.setVisibility(View.GONE);
				}
				// togglePaintMode turns paint on here and clears eraser and mosaic. The panel then
				// shows either the restored mosaic entry at position 0 or the DoodleView's current
				// color, scrolled into view.
				if (!paintMode) {
					togglePaintMode();
					if (mosaicWasActive) {
						mosaicMode = true;
						applyDoodleMode();
						colorAdapter.setSelectedPosition(0);
						colorRecyclerView.getLayoutManager().scrollToPosition(colorAdapter.getSelectedPosition());
						mosaicWasActive = false;
					} else {
						int color = doodleView.getColor();
						colorAdapter.selectColor(color);
						colorRecyclerView.getLayoutManager().scrollToPosition(colorAdapter.getSelectedPosition());
					}
				}
			}
	        
	    }
	
	
	/**
	 * Only translation (values 2 and 5) and scale (values 0 and 4) are taken from the matrix, so
	 * any rotation or skew in it is ignored. For example, values 2, 0, 40, 0, 2, 60 move the
	 * canvas by (40, 60) and double its scale.
	 */
	private final class DoodleTask extends CanvasOverlay{
		DoodleFragment owner;

		@Override
		public final void draw(Canvas canvas, Matrix drawMatrix) {
			float[] values = new float[9];
			// get matrix values
			drawMatrix.getValues(values);
			// draw paint bitmap to mainView 
			int dx = (int) values[2];// left
			int dy = (int) values[5];// top
			float sx = values[0];// scale x
			float sy = values[4];// scale y

			canvas.save();
			canvas.translate(dx, dy);// move location 
			canvas.scale(sx, sy);// scale

			if (owner.doodleView.getPaintBit()!= null) {
				// The filter adds anti-aliasing and bitmap filtering to the scaled draw without
				// clearing any flags.
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0

						,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
				RectF bitmapRect = owner.activity.mainImageView.getBitmapRect();
				canvas.drawBitmap(owner.doodleView.getPaintBit(),(int)bitmapRect.left,(int)bitmapRect.top,owner.paint);
			}

			canvas.restore();
		}

		@Override
		public final void onResult(Bitmap resultBit) {
			if(resultBit != null) {
				owner.doodleView.clear();
				// save Bitmap
				owner.activity.showBitmap(resultBit);
				// exit doodle mode
				owner.resetDoodle();
			}else {
				// save Bitmap
				owner.activity.showBitmap(owner.activity.sourceBitmap);
				// exit doodle mode
				owner.resetDoodle();
				Toast.makeText(owner.getContext(), "Edit error", Toast.LENGTH_LONG).show();;
			}

		}


	}
	
	
	/**
	 * Burns the doodle into the main bitmap; the apply of the doodle page.
	 */
	public void savePaintImage() {
		// A fresh task is made per apply, and the field lets onDestroy cancel one still running.
		drawTask = new DoodleTask();
		drawTask.owner = this;
		drawTask.setImageMatrix(activity.mainImageView.getImageViewMatrix());
		drawTask.execute(activity.sourceBitmap);
	}

	public void resetDoodle(){
		
		activity.selectedIndex = EditImageActivity.MODE_NONE;// set current mode
		 
		activity.viewPager.setCurrentItem(0);// switch to main operate panel
		
		// set ImageView Visible;
		activity.mainImageView.setVisibility(View.VISIBLE);
		// The drawing is cleared before the DoodleView is hidden, so reopening the page starts
		// blank.
		doodleView.clear();
		doodleView.setVisibility(View.GONE);
		activity.bannerLayout.setVisibility(View.GONE);
        activity.leftLabel.setText("");
         
        // hide commit button
        activity.topRightIcon.setVisibility(View.GONE);
        optionsPanel.setVisibility(View.GONE);


	}
	
	@Override
	public void onMosaicSelected() {
		if (!mosaicMode) {
			mosaicMode = !mosaicMode;
			applyDoodleMode();
			if (mosaicMode) {
				eraserMode = false;
				updateEraserUi();
				paintMode = true;
				updatePaintUi();
			}
		}
	}

	@Override
	public void onColorChanged(int color) {
		mosaicMode = false;
		doodleView.setColor(color);
		if (paintMode) {
			updatePaintUi();
		} else {
			togglePaintMode();
		}
	}

	private void togglePaintMode() {
		paintMode = !paintMode;
		if (paintMode) {
			mosaicMode = false;
			applyDoodleMode();
			eraserMode = false;
			updateEraserUi();
		}
		updatePaintUi();
	}

	/**
	 * Eraser is checked before mosaic here, while applyDoodleMode checks mosaic first; the order
	 * matters only if both flags are true.
	 */
	void updatePaintUi() {
		paintIcon.setImageResource(paintMode
				? R.drawable.doodle_paint_selected
				: R.drawable.doodle_paint_normal);
		int paintLabelColor = paintMode ? 0xff22cc9a : 0x8affffff;
		paintLabel.setTextColor(paintLabelColor);
		if (eraserMode) {
			doodleView.setMode(Mode.ERASER);
		} else if (mosaicMode) {
			doodleView.setMode(Mode.MOSAIC);
		} else {
			doodleView.setMode(Mode.DOODLE);
		}
	}

	private void updateEraserUi() {
		eraserIcon.setImageResource(eraserMode
				? R.drawable.doodle_eraser_selected
				: R.drawable.doodle_eraser_normal);
		int eraserLabelColor = eraserMode ? 0xff22cc9a : 0x8affffff;
		eraserLabel.setTextColor(eraserLabelColor);
		if (eraserMode) {
			doodleView.setMode(Mode.ERASER);
		} else if (mosaicMode) {
			doodleView.setMode(Mode.MOSAIC);
		} else {
			doodleView.setMode(Mode.DOODLE);
		}
	}

	/**
	 * Each mode change also rebinds the source bitmap and main image view to the DoodleView.
	 */
	private void applyDoodleMode() {
		if (mosaicMode) {
			doodleView.setMode(Mode.MOSAIC);
		} else if (eraserMode) {
			doodleView.setMode(Mode.ERASER);
		} else {
			doodleView.setMode(Mode.DOODLE);
		}
		doodleView.setImage(activity.sourceBitmap, activity.mainImageView);
	}
	

	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (drawTask != null && !drawTask.isCancelled()) {
			drawTask.cancel(true);
		}
	}

}
