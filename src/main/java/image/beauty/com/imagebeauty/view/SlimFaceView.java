package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.facedetect.asmlibrary.FacePoint;

import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.filter.BigEyeFilter;
import image.beauty.com.imagebeauty.util.DefaultValues;
import com.mibenex.blurphoto.util.RectUtils;

import java.util.ArrayList;

public class SlimFaceView extends View {
	
	public Bitmap sourceBitmap;
	
	/** Warped result bitmap */
	public Bitmap resultBitmap;
	
	/** Canvas used to draw the warped mesh */
	public Canvas canvas;
	
	/** Mesh data of the image, see {@link #initMeshPoints(Bitmap)} and its usage */
	public float[] meshPoints, meshBackup;
	
	/** Mesh deformation history for undo, see {@link #onTouchEvent(MotionEvent)} */
	public ArrayList<float[]> meshHistory;
	
	private int meshPointCount;
	
	/** Value used for number of columns in mesh {@link Canvas#drawBitmapMesh(Bitmap, int, int, float[], int, int[], int, Paint)} */
	public int meshCols = BigEyeFilter.DEFAULT_COLS;
	
	/** Value used for number of rows in mesh */
	public int meshRows = BigEyeFilter.DEFAULT_ROWS;
	
	public int screenWidth;
	
	private int screenHeight;
	
	/** Size of the view */
	private int viewWidth, viewHeight;
	
	/** Left x-position of view */
	private int viewLeft;
	
	/** Right x-position of view */
	private int viewRight;
	
	/** Size of image */
	public int bitmapWidth, bitmapHeight;
	
	/** Bitmap is drawn on this rectangle area of the view, rather than the whole view area */
	private Rect displayRect;
	
	private Paint paint;
	
	/** Canvas drawing flags */
	public PaintFlagsDrawFilter drawFilter;
	
	/** Dragging controls with multitouch */
	private boolean multiTouch = false;
	
	/** Last touch position, center of the small indicator circle */
	private int lastTouchX, lastTouchY;
	
	/** Touch start position and current end of the indicator line on screen */
	private float touchStartX, touchStartY, lineEndX, lineEndY;
	private float meshTouchX, meshTouchY, meshEndX, meshEndY;
	private float lastDistance;
	private PointF midPoint;
	
	/** Radius of circle to indicate deformation area */
	private int radius;
	
	/** Deformation controls */
	private FacePoint startPoint;
	private FacePoint endPoint;
	
	/** Activity hosting the view */
	public BeautyActivity activity;
	
	/** Automatic mode; touch editing is disabled while true */
	private boolean autoMode = true;
	
	/** Current zoom-out scale */
	private int scale = 0;
	
	private Context context;
	
	private StepChangeListener stepListener;
	
	private boolean showLine;
	private boolean showCircle;
	
	/** Variables used in touch event handling for magnifier, see ontouchevent() */
	private boolean leftFlag = true, rightFlag = true;
	
	/** Flag indicating whether to show magnifier in touch event */
	public boolean magnifierEnabled = true;
	
	/** Magnifier popup window reference */
	private PopupWindow magnifierWindow;
	private View magnifierView;
	private ImageView magnifierImage;
	
	/** Size of the magnifier */
	private int magnifierSize;
	
	/** Magnifier bitmap */
	private Bitmap magnifierBitmap;
	
	/** Zoom threshold for pinch scaling */
	private float minScale = DefaultValues.MIN_ZOOM;
	
	/** For "compare with original" functionality */
	private boolean showOriginal = false;
	
	/** Bitmap snapshot of view */
	public Bitmap snapshot;
	
	/** Flag for touch controls. If false, user input will be ignored. */
	private boolean touchEnabled = true;
	
	/** Constructor.
	 * @param context Context in which to create the view
	 */
	public SlimFaceView(final Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	/** Constructor.
	 * @param context Context in which to create the view
	 * @param attrs Attribute set to be passed into view
	 */
	public SlimFaceView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	/** Sets up the mesh array, the Paint brush for the edit controls and the magnifier view.
	 */
	private void initView() {
		// The hosting context must be a BeautyActivity, or this cast throws.
		activity = (BeautyActivity) context;
		displayRect = new Rect();
		radius = 80;
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		
		// A grid of meshCols x meshRows cells has (cols+1)*(rows+1) vertices. Each vertex takes an
		// x,y pair, hence the 2x array size. Example: a 10x10 mesh has 121 vertices and 242
		// floats.
		meshPointCount = (meshCols + 1) * (meshRows + 1);
		meshPoints = new float[2 * meshPointCount];
		
		// Setup brush for displaying the indicator circle when warping
		paint = new Paint(); 
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(10);
		paint.setStyle(Style.STROKE);
		
		// Setup magnifier popup window etc.
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		Display currentDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenWidth = currentDisplay.getWidth();
		screenHeight = currentDisplay.getHeight();
		magnifierSize = screenHeight / 6;
		magnifierView = LayoutInflater.from(context).inflate(R.layout.magnifier_popuwindow, null);
		magnifierImage = (ImageView) magnifierView.findViewById(R.id.iv_magnifier);
	}
	
	/** Initializes {@link #meshPoints} with values for positioning mesh vertices.
	 * @param bitmap Bitmap to be used for warping
	 */
	public final void initMeshPoints(final Bitmap bitmap) {
		// Precondition: the bitmap must be non-null, and meshPoints must already be sized in
		// initView for the current meshCols and meshRows.
		float bmpWidth = bitmap.getWidth(), bmpHeight = bitmap.getHeight(); // Determine size of bitmap
		int index = 0;
		
		// Loop through mesh vertices and set positions with values depending on array index
		for (int y = 0; y < meshRows + 1; y++) {
			// Vertices are spread evenly from 0 to the full bitmap size inclusive, stored
			// row-major as x,y pairs. This is the layout drawBitmapMesh expects.
			float fy = y * bmpHeight / meshRows;
			for (int x = 0; x < meshCols + 1; x++) {
				float fx = x * bmpWidth / meshCols;
				
				meshPoints[index * 2] = fx;
				meshPoints[index * 2 + 1] = fy;
				index++;
			}
		}
	}
	
	/** Sets the two face points used for automatic warping.
	 * @param leftP Left point
	 * @param rightP Right point
	 */
	public final void setControlPoints(final FacePoint leftP, final FacePoint rightP) {
		startPoint = leftP;
		endPoint = rightP;
	}
	
	/** Warps an image.
	 * @param bitmap Bitmap to be warped
	 * @param degree Radius of deformation area
	 */
	public final void warpBitmap(final Bitmap bitmap, final int degree) {
		
		// Clear bitmap and set up bitmap mesh parameters
		float[] differentialMesh = (float[]) meshPoints.clone();
		if (resultBitmap != null) {
			resultBitmap.recycle();
		}
		resultBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Config.ARGB_8888);
		canvas = new Canvas(resultBitmap);
		canvas.setDrawFilter(drawFilter);
		
		// Warp from the selected points
		warpBetweenPoints(startPoint, endPoint, degree, differentialMesh);
		warpBetweenPoints(endPoint, startPoint, degree, differentialMesh);
		
		// Apply the deformations to the source bitmap and write these to the temporary work bitmap shown on screen
		canvas.drawBitmapMesh(bitmap, meshCols, meshRows, differentialMesh, 0, null, 0, null);
		canvas.setBitmap(resultBitmap);
	}
	
	public void setAutoBitmap(final Bitmap b) {
		resultBitmap = b;
	}
	
	public void setIsAuto(boolean auto) {
		autoMode = auto;
	}
	
	/** Show the magnifier
	 * @param x X-Offset to place the magnifier
	 */
	private void showMagnifier(int x) {
		if (magnifierWindow == null) {
			// The popup is created lazily once, square, with one-sixth of the screen height per
			// side, matching magnifierSize.
			magnifierWindow = new PopupWindow(magnifierView, screenHeight / 6, screenHeight / 6, false);
			magnifierView.measure(android.view.View.MeasureSpec.UNSPECIFIED, android.view.View.MeasureSpec.UNSPECIFIED);
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.more_dialog_background_big_white);
			magnifierWindow.setBackgroundDrawable(drawable);
		}
		if (magnifierBitmap != null) {
			magnifierImage.setImageBitmap(magnifierBitmap);
		}
		magnifierWindow.showAtLocation(activity.rootLayout, Gravity.NO_GRAVITY, x, 0);
	}
	
	/** Hides the magnifier */
	private void hideMagnifier() {
		if (magnifierWindow != null && magnifierWindow.isShowing()) {
			leftFlag = true;
			rightFlag = true;
			magnifierWindow.dismiss();
		}
	}
	
	/** Crop the magnifier bitmap
	 * @param bitmap Bitmap to be cropped
	 * @param x X-coordinate
	 * @param y Y-coordinate
	 * @param width Width of crop
	 * @param height Height of crop
	 * @return Cropped magnifier bitmap
	 */
	private Bitmap cropMagnifier(Bitmap bitmap, int x, int y, int width, int height) {
		if (magnifierBitmap != null) {
			magnifierBitmap.recycle();
			magnifierBitmap = null;
		}
		// Out-of-range crops return null instead of letting createBitmap throw. The previous
		// magnifier bitmap is always recycled first.
		if (!(y + height > bitmap.getHeight()) && !(x + width > bitmap.getWidth())) {
			magnifierBitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
			return magnifierBitmap;
		} else {
			return null;
		}
	}
	
	/** Returns screenshot of current view.
	 * @return Created view bitmap
	 */
	private Bitmap captureView() {
		// Each capture recycles the previous snapshot, so callers must not keep the returned
		// bitmap past the next capture.
		if (snapshot != null) {
			snapshot.recycle();
		}
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		draw(canvas);
		snapshot = bitmap;
		return snapshot;
	}
	
	/** Calculates distance between two touch points.
	 * @param event Motion event touching the view
	 * @return Distance between the two pointers
	 */
	private static float getFingerDistance(final MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/** Calculates midpoint of the points of two fingers.
	 * @param event Motion event touching the view
	 * @return PointF of midpoint of two fingers
	 */
	private static PointF getFingerMidPoint(MotionEvent event) {
		// Returns null unless exactly two pointers are down.
		if (event.getPointerCount() == 2) {
			float x = (event.getX(1) + event.getX(0)) / 2;
			float y = (event.getY(1) + event.getY(0)) / 2;
			return new PointF(x, y);
		}
		return null;
	}
	
	/** Sets "compare with original" flag.
	 * @param b Whether to compare with original
	 */
	public void setNeedShowOriginal(boolean b) {
		showOriginal = b;
	}
	
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		
		if (showOriginal) { // Flag for "compare with original" functionality
			if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
				canvas.drawBitmap(sourceBitmap, null, displayRect, null); // display source bitmap
			}
		} else {
			if (resultBitmap != null) { // Otherwise, show the resulting image to the user
				canvas.drawBitmap(resultBitmap, null, displayRect, null);
			} else if (sourceBitmap != null) {
				canvas.drawBitmap(sourceBitmap, null, displayRect, null);
			}
			
			// Draw the indicator circle and line while user manually edits photo
			if (showLine) {
				canvas.drawLine(touchStartX, touchStartY, lineEndX, lineEndY, paint);
			}
			
			if (showCircle) {
				canvas.drawCircle(touchStartX, touchStartY, radius, paint);
				canvas.drawCircle(lastTouchX, lastTouchY, radius / 2, paint);
			}
		}
	}
	
	/** Sets a new radius for the deformation area.
	 * @param degree New radius
	 */
	public void setManualR(int degree) {
		radius = degree;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float curX = event.getX();
		float curY = event.getY();
		// These are display-to-bitmap scale factors. Dividing a touch offset from displayRect by
		// them maps view coordinates into bitmap pixels, where the mesh lives. They stay valid
		// after pinch zoom because displayRect itself is scaled.
		float multX = (float) (displayRect.right - displayRect.left) / bitmapWidth;
		float multY = (float) (displayRect.bottom - displayRect.top) / bitmapHeight;
		
		/** Check for single / multitouch event and disable touch controls in automatic modes */
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		
		case MotionEvent.ACTION_DOWN: // Touch event for beginning manual edit of image
			if (!autoMode) { // Disable touch events in automatic modes
				showCircle = true;
				touchEnabled = true;
				touchStartX = curX;
				touchStartY = curY;
				meshTouchX = (int) ((curX - displayRect.left) / multX);
				meshTouchY = (int) ((curY - displayRect.top) / multY);
				activity.compareButton.setVisibility(View.VISIBLE);
				lastTouchX = (int) curX;
				lastTouchY = (int) curY;
				
				int x = (int) curX;
				int y = (int) curY;
				if (magnifierEnabled) {
					
					// Snapshot the canvas bitmap for the magnifier bitmap and show the magnifier in specified position
					captureView();
					int cropX, cropY;
					// The magnifier crop is centered on the finger and clamped so the square stays
					// inside the view. Example: with magnifierSize 200 and x 50, cropX is 0.
					if (x - magnifierSize / 2 <= 0) {
						cropX = 0;
					} else if (viewWidth - (x - magnifierSize / 2) <= magnifierSize) {
						cropX = viewWidth - magnifierSize;
					} else {
						cropX = x - magnifierSize / 2;
					}
					if (y - magnifierSize / 2 <= 0) {
						cropY = 0;
					} else if (viewHeight - (y - magnifierSize / 2) <= magnifierSize) {
						cropY = viewHeight - magnifierSize;
					} else {
						cropY = y - magnifierSize / 2;
					}
					cropMagnifier(snapshot, cropX, cropY, magnifierSize, magnifierSize);
					// When the finger is near the top-left, the magnifier moves to the right edge
					// so it does not cover the touch point.
					if (x < screenHeight / 4 && y < screenHeight / 4) {
						showMagnifier(viewRight - screenHeight / 6);
					} else {
						showMagnifier(viewLeft);
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE: // Touch event for manual edit of image
			
			if (multiTouch) { // Handle drag events with multitouch controls
				if (displayRect != null && event.getPointerCount() >= 2) {
					float tempDistance = getFingerDistance(event);
					// Integer division makes this 0 until displayRect is at least one view width
					// wide. Shrinking with scale above minScale resets it to 0 so zooming out
					// still applies.
					scale = (displayRect.right - displayRect.left) / viewWidth;
					float mulFactor = tempDistance / lastDistance;
					// With the integer scale, zooming is applied while scale stays at or below
					// minScale.
					if (mulFactor < 1 && scale > minScale) {
						scale = 0;
					}
					if (scale <= minScale) {
						RectUtils.scaleRect(displayRect, mulFactor);
					}
					lastDistance = tempDistance;
				}
				if (midPoint != null) {
					// Panning ignores midpoint jitter of 2 px or less.
					if (Math.abs(getFingerMidPoint(event).x - midPoint.x) > 2
							|| Math.abs(getFingerMidPoint(event).y - midPoint.y) > 2) {
						displayRect.offset((int) (getFingerMidPoint(event).x - midPoint.x), (int) (getFingerMidPoint(
								event).y - midPoint.y));
						midPoint = getFingerMidPoint(event);
					}
				}
			} else { // Handle warping edits with single finger
				if (!autoMode & touchEnabled) { // Ignore in automatic mode and after multitouch
					
					int x = (int) curX;
					int y = (int) curY;
					if (magnifierEnabled) { // optional tool, shows magnifier while user edits the photo
						
						// snapshot the canvas bitmap for the magnifier bitmap and show the magnifier in specified position
						captureView();
						int cropX, cropY;
						if (x - magnifierSize / 2 <= 0) {
							cropX = 0;
						} else if (viewWidth - (x - magnifierSize / 2) <= magnifierSize) {
							cropX = viewWidth - magnifierSize;
						} else {
							cropX = x - magnifierSize / 2;
						}
						if (y - magnifierSize / 2 <= 0) {
							cropY = 0;
						} else if (viewHeight - (y - magnifierSize / 2) <= magnifierSize) {
							cropY = viewHeight - magnifierSize;
						} else {
							cropY = y - magnifierSize / 2;
						}
						cropMagnifier(snapshot, cropX, cropY, magnifierSize, magnifierSize);
						if (x < screenHeight / 4 && y < screenHeight / 4) {
							// The flags make the popup dismiss only once when the side switches,
							// not on every move event.
							if (leftFlag) { // Dismiss the other magnifier if showing it on the other side of the screen
								leftFlag = false;
								rightFlag = true;
								magnifierWindow.dismiss();
							}
							showMagnifier(viewRight - screenHeight / 6);
						}
						if (x > viewWidth - screenHeight / 4 && y < screenHeight / 4) {
							if (rightFlag) { // Dismiss the other magnifier if showing it on the other side of the screen
								rightFlag = false;
								leftFlag = true;
								magnifierWindow.dismiss();
							}
							showMagnifier(viewLeft);
						}
						magnifierImage.setImageBitmap(magnifierBitmap);
					}
					
					// The indicator line should be shown so user can position the area of deformation in the photo
					lastTouchX = x;
					lastTouchY = y;
					lineEndX = curX;
					lineEndY = curY;
					showLine = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP: // Touch event for processing the image
			if (!autoMode & touchEnabled) {
				showCircle = false;
				showLine = false;
				activity.loadingDialog.show(); // shows the loading icon dialog
				activity.loadingDialog.setCancelable(false);
				meshEndX = (int) ((curX - displayRect.left) / multX);
				meshEndY = (int) ((curY - displayRect.top) / multY);
				
				// The warp runs off the UI thread. Its result bitmap reaches the activity through
				// resultHandler with what=1. This thread reassigns the shared canvas field.
				new Thread(new Runnable() {
					@Override
					public void run() {
						float[] mesh;
						
						// Update mesh history, keep only up to three items
						if (meshHistory != null) {
							if (meshHistory.size() >= 3)
								meshHistory.remove(0);
							if (meshBackup == null) {
								meshHistory.add((float[]) meshPoints.clone());
							} else {
								meshHistory.add((float[]) meshBackup.clone());
							}
						}
						if (meshBackup == null) {
							meshBackup = (float[]) meshPoints.clone();
						}
						// mesh aliases meshBackup, so edits accumulate across strokes. meshPoints
						// itself stays pristine.
						mesh = meshBackup;
						
						// Setup new temporary work bitmap to write deformations to
						Bitmap wrapBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Config.ARGB_8888);
						canvas = new Canvas(wrapBitmap);
						canvas.setDrawFilter(drawFilter);
						
						// Deform the image from the corresponding section of the face, sending mesh to change
						warpMesh(meshTouchX, meshTouchY, meshEndX, meshEndY, radius, mesh, false);
						
						// Apply the deformations to the source bitmap and write these to the temporary
						// work bitmap shown on screen
						canvas.drawBitmapMesh(sourceBitmap, meshCols, meshRows, mesh, 0, null, 0, null);
						canvas.setBitmap(wrapBitmap);
						
						// Hand the result bitmap to the activity's handler
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = wrapBitmap;
						activity.resultHandler.sendMessage(msg);
					}
				}).start();
				
				activity.undoButton.setImageResource(R.drawable.undo_click);
				activity.undoButton.setEnabled(true);
				hideMagnifier();
			}
			break;
		
		// When a second finger lands, touch editing is disabled until the next ACTION_DOWN, so the
		// pinch gesture does not also warp on ACTION_UP.
		case MotionEvent.ACTION_POINTER_DOWN: // Controls for multitouch zooming and scrolling
			multiTouch = true;
			showCircle = false;
			touchEnabled = false;
			showLine = false;
			lastDistance = getFingerDistance(event);
			midPoint = getFingerMidPoint(event);
			hideMagnifier();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			multiTouch = false;
			break;
		}
		invalidate(); // Update displayed content
		return true;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Layout is computed only once bitmap size is known. Otherwise the scale division below
		// would divide by zero.
		if (bitmapWidth > 0 && bitmapHeight > 0) {
			viewLeft = left;
			viewRight = right;
			int width = right - left;
			int height = bottom - top;
			viewWidth = width;
			viewHeight = height;
			float scaleWidth = (float) viewWidth / (float) bitmapWidth;
			float scaleHeight = (float) viewHeight / (float) bitmapHeight;
			// Fit-inside scaling uses the smaller ratio, centered with letterbox margins. Example:
			// a 1080x1920 view with a 1000x1000 bitmap gives scale 1.08 and a rect of 0,420 to
			// 1080,1500.
			float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
			int newW = (int) (bitmapWidth * scale);
			int newH = (int) (bitmapHeight * scale);
			int newL = (width - newW) / 2;
			int newT = (height - newH) / 2;
			displayRect.set(newL, newT, newL + newW, newT + newH);
		}
	}
	
	/** Get final image for saving.
	 * @return Final image for saving
	 */
	public Bitmap getSaveBitmap() {
		Bitmap result;
		if (resultBitmap != null) {
			// A mutable copy is returned so the caller can edit or recycle it without affecting
			// the displayed bitmap.
			result = resultBitmap.copy(resultBitmap.getConfig(), true);
		} else if (sourceBitmap != null) {
			result = sourceBitmap.copy(sourceBitmap.getConfig(), true);
		} else {
			return null;
		}
		return result;
	}
	
	/** Set up positions and call the warpmesh() method for initial automatic warping.
	 * @param leftPoint Left point
	 * @param rightPoint Right point
	 * @param circleR Radius of deformation area
	 */
	private void warpBetweenPoints(FacePoint leftPoint, FacePoint rightPoint, int circleR, float[] mesh) {
		float sx = (float) leftPoint.x, sy = (float) leftPoint.y;
		float ex = (float) rightPoint.x, ey = (float) rightPoint.y;
		
		warpMesh(sx, sy, ex, ey, circleR, mesh, true);
	}
	
	/** Changes mesh points of an image to deform it.
	 * @param startX X-coordinate of center point of deformation area
	 * @param startY Y-coordinate of center point of deformation area
	 * @param endX X-coordinate of point to be deformed towards
	 * @param endY Y-coordinate of point to be deformed towards
	 * @param degreeR Radius of deformation area
	 * @param mesh Mesh intended for changing
	 * @param isAuto Whether deformation is made without immediate user input
	 */
	private void warpMesh(float startX, float startY, float endX, float endY, int degreeR, float[] mesh, boolean isAuto) {
		float maxdegree = 300f;
		float warpValue = (float) Math.sqrt((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY));
		float warpFactor;
		if (!isAuto) {
			// For manual edits the falloff constant is 500 minus the drag length, floored at 250
			// and then capped at 300, so it always lies in [250, 300]. Example: a 100 px drag
			// gives 400, capped to 300. A 300 px drag gives 200, floored to 250. Longer drags give
			// a smaller constant and a stronger pull.
			warpFactor = 500f - warpValue <= 250f ? 250f : 500f - warpValue;
			warpFactor = warpFactor > maxdegree ? maxdegree : warpFactor;
		} else {
			// In automatic mode the constant is the point distance itself, so points farther apart
			// give a weaker relative pull.
			warpFactor = warpValue;
		}
		
		// Calculate new mesh point positions with given radius and scaling factor
		for (int i = 0; i < meshPointCount * 2; i += 2) {
			float diffX = mesh[i] - startX, diffY = (mesh[i + 1] - startY);
			float unchanged = diffX * diffX + diffY * diffY;
			float distance = (float) Math.sqrt(unchanged);
			if (distance < degreeR) {
				// Weight falls off smoothly with distance: with r² = degreeR², d² = squared
				// distance and w = warpFactor, the factor is ((r²-d²)/(r²-d²+w²))². It is 0 at the
				// rim and grows toward the center. Example: r=80, d=0, w=250 gives (6400/68900)²,
				// about 0.0086.
				double factor = (degreeR * degreeR - unchanged) * (degreeR * degreeR - unchanged)
						/ ((degreeR * degreeR - unchanged + warpFactor * warpFactor) * (degreeR * degreeR
								- unchanged + warpFactor * warpFactor));
				mesh[i] = (float) ((endX - startX) * factor + mesh[i]);
				mesh[i + 1] = (float) ((endY - startY) * factor + mesh[i + 1]);
			}
		}
	}
	
	/** Recycles all bitmap variables and clears the mesh history */
	public final void release() {
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		if (resultBitmap != null) {
			resultBitmap.recycle();
			resultBitmap = null;
		}
		if (meshBackup != null) {
			meshBackup = null;
		}
		if (meshHistory != null) {
			meshHistory.clear();
			meshHistory = null;
		}
	}

	/** Clears the mesh history and drops the result, keeping sourceBitmap for the next edit */
	public final void reset() {
		meshBackup = null;
		if (meshHistory != null) {
			meshHistory.clear();
		}
		if (resultBitmap != null && resultBitmap != sourceBitmap) {
			resultBitmap.recycle();
		}
		resultBitmap = null;
	}

	/** Set step change listener.
	 * @param stepChangeListener Listener to be set
	 */
	public void setOnStepChangeListener(StepChangeListener stepChangeListener) {
		this.stepListener = stepChangeListener;
	}
	
	/** Interface for the step change listener.
	 */
	public interface StepChangeListener {
	}
}
