/*
 * Image view that keeps a source bitmap and the rectangle that bitmap occupies, and can render the
 * source into a new bitmap of the same pixel size. Drawing on screen is left entirely to the image
 * view superclass.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 旋转Image容器
 *
 */
public class RotateImageView extends AppCompatImageView {
	public Bitmap sourceBitmap;
	/**
	 * 旋转完成的结果
	 */
	public Bitmap resultBitmap;
	public float rectWidth;
	public float rectHeight;
	public RotateImageView(Context context) {
		super(context);
		init();
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	private RectF bitmapRect;
	private Matrix matrix;
	private Paint paint;
	private void init(){
		paint =new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		matrix=new Matrix();
	}

	/**
	 * The rectangle is kept by reference, but its width and height are cached at this moment and
	 * are not updated by later changes to it.
	 */
	public void setBitmapRectF(RectF rectF){
		bitmapRect=rectF;
		rectWidth=bitmapRect.width();
		rectHeight=bitmapRect.height();
	}

	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	/**
	 * The matrix is reset to identity, and a scale of 1 leaves it there, so the result matches the
	 * source's size in ARGB_4444. sourceBitmap must already be set.
	 */
	public Bitmap getCompoundBitmap(){
		Bitmap tempBitmap = Bitmap.createBitmap(sourceBitmap.getWidth() , sourceBitmap.getHeight() , Bitmap.Config.ARGB_4444) ;
		Canvas canvas = new Canvas(tempBitmap);
		// The filter turns on anti-aliasing and bitmap filtering for draws on this canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG
						| Paint.FILTER_BITMAP_FLAG));
		matrix.reset();
		matrix.postScale(1 ,1) ;
		canvas.save();
		canvas.drawBitmap(sourceBitmap ,matrix,paint);
		canvas.restore();
		return  tempBitmap ;
	}
}
