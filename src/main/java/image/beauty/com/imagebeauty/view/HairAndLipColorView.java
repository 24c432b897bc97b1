/*
 * Shows a photo fitted into a display rectangle and lets the user brush a hue-shifted copy of it
 * onto chosen areas, erase those areas again, zoom and pan with two fingers, and see a magnifier
 * popup of the area under the finger. Touch points are converted to bitmap coordinates and
 * recorded as strokes. Each finished stroke is drawn into eraseMaskBitmap, whose alpha then cuts
 * the recoloured source down to the brushed areas in maskBitmap. onDraw layers the source,
 * maskBitmap at the chosen opacity, a live preview of the current stroke and a cursor circle.
 * setSourceBitmap must run first, because the mask sizes, the brush shader and the touch-to-bitmap
 * mapping all depend on it. The context must be a BeautyActivity, since the view updates that
 * activity's buttons and panel.
 */
package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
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

import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.util.DefaultValues;
import com.mibenex.blurphoto.util.RectUtils;

import java.util.ArrayList;
import java.util.List;

public class HairAndLipColorView extends View
{
	
	/**
	 * Called on ACTION_UP only when a listener is set, two-finger mode is off, and either paint
	 * mode or teeth mode is active.
	 */
	public static interface OnFingerTouchListener {
		public void onStrokeFinished();
	}

	/**
	 * Source bitmap size in pixels. Until setSourceBitmap sets them they stay 0, and the mask,
	 * layout and stroke code all return early on a value of 0 or less.
	 */
	private int bitmapWidth;
	private int bitmapHeight;
	public HairAndLipColorView(Context context) {
		super(context);
		this.context = context;
		// Software rendering is used because BlurMaskFilter, which the stroke paints rely on, is
		// not drawn by the hardware-accelerated pipeline.
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		initView();
	}

	public HairAndLipColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		initView();
	}
	
	/**
	 * Field initialisers have already run when this is called, so paintColor and m_MaskPaint are
	 * set. The cast throws ClassCastException unless the view was created with a BeautyActivity
	 * context.
	 */
	private void initView() {
		screenDensity = context.getResources().getDisplayMetrics().densityDpi;
		this.activity = (BeautyActivity)this.context;
		strokes = new ArrayList<Stroke>();
		// This is only the starting cursor radius; each ACTION_DOWN recomputes it from the brush
		// width and the zoom.
		radius = 19;
		circlePaint = new Paint();
		circlePaint.setColor(Color.WHITE);
		circlePaint.setStyle(Style.STROKE);
		displayRect = new Rect();
		this.setWillNotDraw(false);
		strokePaint = new Paint();
		xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		xferPaint.setAntiAlias(true);
		colorPaint = new Paint();
		setColorPaintColor(paintColor);
		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// The magnifier is a square one sixth of the screen height on each side; both the popup
		// size and the crop size use this value.
		magnifierSize = screenHeight / 6;
		magnifierView = LayoutInflater.from(context).inflate(R.layout.magnifier_popuwindow, null);
		magnifierImage = (ImageView) magnifierView.findViewById(R.id.iv_magnifier);
	}
	
	/**
	 * originalBitmap and sourceBitmap become the same object. The blur radius is 8 px for images
	 * taller than 400 px and 1 px otherwise, and the same radius is used for the stroke edges and
	 * the cursor size.
	 */
	public final void setSourceBitmap(Bitmap bitmap)
	{
		originalBitmap = bitmap;
		sourceBitmap = originalBitmap;
		bitmapWidth = sourceBitmap.getWidth();
		bitmapHeight = sourceBitmap.getHeight();
		if(bitmapHeight>400){
			blurRadius = 8;
		}else{
			blurRadius = 1;
		}
		maskBlurRadius = blurRadius;
		blurMaskFilter =  new BlurMaskFilter(maskBlurRadius, Blur.NORMAL);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeJoin(Join.ROUND);
		strokePaint.setStrokeCap(Cap.ROUND);
		strokePaint.setPathEffect(new CornerPathEffect(cornerRadius));
		strokePaint.setMaskFilter(blurMaskFilter);
		strokePaint.setAlpha(alphaValue);
		// The preview brush is shaded with the source itself, so a preview stroke shows the
		// photo's own pixels, later hue-shifted by setTempPaintColor and faded by alphaValue.
		Shader shader = new BitmapShader(sourceBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		strokePaint.setShader(shader);
		setTempPaintColor(paintColor);
		requestLayout();
		invalidate(); 
	}
	
	/**
	 * Creates a non-focusable popup the first time it runs and reuses it after that. The popup is
	 * placed at x = left and y = 0 relative to the activity's rootLayout. The image is updated
	 * only when a crop succeeded.
	 */
	private void showMagnifier(int left) {
		if (magnifierPopup == null) {
			magnifierPopup = new PopupWindow(magnifierView, screenHeight / 6, screenHeight / 6, false);
			magnifierView.measure(0, 0);
			Drawable drawable = context.getResources().getDrawable(R.drawable.more_dialog_background_big_white);
			magnifierPopup.setBackgroundDrawable(drawable);
		}
		if(magnifierBitmap != null){
			magnifierImage.setImageBitmap(magnifierBitmap);
		}
		magnifierPopup.showAtLocation(((BeautyActivity)context).rootLayout, Gravity.NO_GRAVITY, left, 0);
	}

	/**
	 * Recycles the previous crop before making a new one. Returns null, and leaves magnifierBitmap
	 * null, when the square would run past the right or bottom edge of the snapshot. Callers clamp
	 * x and y to at least 0 beforehand.
	 */
	private Bitmap cropMagnifier(Bitmap bitmap, int x, int y, int w, int h) {
		if (magnifierBitmap != null) {
			magnifierBitmap.recycle();
			magnifierBitmap = null;
		}
		if (y + h > bitmap.getHeight() || x + w > bitmap.getWidth()) {
			return null;
		}
		magnifierBitmap = Bitmap.createBitmap(bitmap, x, y, w, h);
		return magnifierBitmap;
	}

	/**
	 * Opacity from 0 to 255. It is used for the mask overlay in onDraw, for the preview brush and
	 * for teeth strokes.
	 */
	private int alphaValue = 127;
	/**
	 * Brush width in screen pixels. On each ACTION_DOWN it is divided by the current zoom factor
	 * to get the width in bitmap pixels.
	 */
	private float paintWidth = 36;
	
	public final int modePaint = 1;
	public final int modeErase = 2;
	/**
	 * 1 paints, 2 erases and 0 disables drawing; stopPaintInAutoMode and setCanDrawPath(false) set
	 * 0. paintMode is kept alongside it, but isPaintMode reads only mode.
	 */
	public int mode = modePaint;
	public boolean paintMode = true;
	private boolean touchMoving;
	private float touchY;
	private float touchX;
	private Path currentPath;
	private Canvas drawCanvas;
	private Paint colorPaint;
	public Bitmap sourceBitmap;
	public Bitmap originalBitmap;
	public int saveWidth;
	private float radius;
	Paint circlePaint;

	/**
	 * One recorded stroke, with its path in bitmap coordinates. type 1 adds to the mask and type 2
	 * clears it. rebuildMaskBitmaps uses type to decide how to style the paint.
	 */
	final class Stroke {
		public Path path;
		public Paint paint;
		public int type;

		public Stroke(Path path, Paint paint, int type) {
			this.path = path;
			this.paint = paint;
			this.type = type;
		}
	}
	
	/**
	 * Full stroke history in drawing order. rebuildMaskBitmaps replays it, so a later erase
	 * removes earlier paint and a later paint covers earlier erasing.
	 */
	public List<Stroke> strokes;
	public Bitmap previewBitmap;
	public Canvas previewCanvas;
	private Paint strokePaint;
	public Bitmap maskBitmap;
	public Bitmap eraseMaskBitmap;
	/**
	 * DST_IN keeps the destination pixels only where the drawn bitmap has alpha. That is how the
	 * recoloured layer is cut down to the brushed areas.
	 */
	private PorterDuffXfermode dstInMode = new PorterDuffXfermode(
			PorterDuff.Mode.DST_IN);
	private Paint xferPaint;
	private Rect displayRect;
	private BlurMaskFilter blurMaskFilter;
	private float maskBlurRadius = 8;
	private float blurRadius;
	public void setIsPaintMode(boolean isPaint) {
		paintMode = isPaint;
		if (isPaint) {
			mode = modePaint;
		} else {
			mode = modeErase;
		}
	}

	/**
	 * Compares mode, not the paintMode flag, so this is false while drawing is disabled with mode
	 * 0.
	 */
	public final boolean isPaintMode() {
		return mode == modePaint;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Recycles every bitmap and empties the stroke list, so nothing but the cursor is drawn until
	 * setSourceBitmap is called again. Drawing is re-enabled and the opacity goes back to 127.
	 */
	public final boolean reset() {
		mode = modePaint;
		autoMode = false;
		
		if (overlayBitmap != null) {
			overlayBitmap.recycle();
			overlayBitmap = null;
		}
		
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		
		if (maskBitmap != null) {
			maskBitmap.recycle();
			maskBitmap = null;
		}
		
		if (eraseMaskBitmap != null) {
			eraseMaskBitmap.recycle();
			eraseMaskBitmap = null;
		}
		
		if (originalBitmap != null) {
			originalBitmap.recycle();
			originalBitmap = null;
		}
		
		if (strokes != null) {
			strokes.clear();
		}
		
		if (currStrokeRecord != null) {
			currStrokeRecord = null;
		}
		
		if (previewBitmap != null) {
			previewBitmap.recycle();
			previewBitmap = null;
		}
		
		if (previewCanvas != null) {
			previewCanvas = null;
		}
		
		if (snapshotBitmap != null) {
			snapshotBitmap.recycle();
			snapshotBitmap = null;
		}
		// This is the class's int overload, which sets the mask opacity; it is not
		// View.setAlpha(float).
		setAlpha(127);
		canDrawPath = true;
		lipPaths = null;
		
		return true;
	}

	public void setRadius(int r) {
		radius = r;
	}
	
	
	public BeautyActivity activity;

	private boolean pendingMulti = false;
	private boolean doubleFingerMode = false;
	private int zoomLevel = 0;
	private float minZoom = DefaultValues.MIN_ZOOM;
	public boolean startMagnifier = true;
	private boolean magnifierLeftShown = true;
	private boolean magnifierRightShown = true;
	private float lastFingerDistance;
	private PointF lastMidpoint;
	private Context context;
	public Bitmap overlayBitmap;

	public int paintColor = 0xf6f9fa;

	/**
	 * Euclidean distance between pointers 0 and 1, so the event must carry at least two pointers;
	 * (0,0) and (3,4) give 5.
	 */
	private static float getFingerSpacing(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Returns null unless exactly two pointers are down.
	 */
	private static PointF getFingerMidpoint(MotionEvent event) {
		if (event.getPointerCount() == 2) {
			float x = (event.getX(1) + event.getX(0))
					/ 2.0F;
			float y = (event.getY(1) + event.getY(0))
					/ 2.0F;
			return new PointF(x, y);
		}
		return null;
	}

	public void setPaintWidth(int paintWidth) {
		this.paintWidth = paintWidth;
	}

	public Bitmap snapshotBitmap;
	
	/**
	 * Renders the whole view, including the mask, the preview and the cursor, into a view-sized
	 * bitmap. The magnifier shows what is on screen, not the raw photo. The previous snapshot is
	 * recycled first.
	 */
	private Bitmap captureSnapshot() {
	    if (snapshotBitmap != null) {
	    	snapshotBitmap.recycle();
	    }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        snapshotBitmap = bitmap;
        return snapshotBitmap;
    }
	
	public void setStartMagnifier(boolean start) {
		startMagnifier = start;
	}

	/**
	 * A new ACTION_DOWN with drawing enabled empties undoStrokes and, when redoCount is non-zero,
	 * sets it to 0 and disables the redo button.
	 */
	public int redoCount = 0;
	public List<Stroke> undoStrokes = null;
	
	public void setAlpha(int alpha) {
		alphaValue = alpha;
	}

	/**
	 * Returns the 0 to 255 mask opacity rather than the view's usual 0 to 1 opacity.
	 */
	@Override
	public float getAlpha() {
		return alphaValue;
	}

	/**
	 * Moves displayRect to the bitmap's full size at the origin so that draw() renders at 1:1; a
	 * 2000x3000 source gives a 2000x3000 result. The on-screen rectangle is kept in savedRect, and
	 * displayRect stays at full size after this returns.
	 */
	public Bitmap getSaveBitmap(){
		sourceBitmap = originalBitmap;
		bitmapWidth = sourceBitmap.getWidth();
		bitmapHeight = sourceBitmap.getHeight();
		savedRect = new Rect(displayRect);
		displayRect.set(0, 0, bitmapWidth, bitmapHeight);
		saveWidth =Math.abs(displayRect.right - displayRect.left);
		int saveBitmapWidth = saveWidth;
		// saveWidth is reused here to hold the height; the width was copied into saveBitmapWidth
		// on the line above.
		saveWidth = Math.abs(displayRect.bottom - displayRect.top);
		Bitmap saveBitmap=Bitmap.createBitmap(saveBitmapWidth,saveWidth,Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(saveBitmap);
		draw(canvas);
		return saveBitmap;
	}

	/**
	 * Redraws eraseMaskBitmap from scratch by replaying every stroke, then composes maskBitmap
	 * from it. It also shows or hides the activity's panel, undo button and confirm button
	 * depending on whether any strokes exist. It does nothing until a source bitmap has set a
	 * size.
	 */
	public final void rebuildMaskBitmaps() {
		if ((bitmapWidth <= 0) || (bitmapHeight <= 0)) {
			return;
		}
		if (this.maskBitmap != null) {
			this.maskBitmap.recycle();
		}
		if (this.eraseMaskBitmap != null) {
			this.eraseMaskBitmap.recycle();
		}
		try {
			this.maskBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
					Bitmap.Config.ARGB_8888);
			this.eraseMaskBitmap = Bitmap.createBitmap(bitmapWidth,
					bitmapHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			System.gc();
		}
		Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		myPaint.setStyle(Style.STROKE);
		myPaint.setAntiAlias(true);
		myPaint.setStrokeJoin(Join.ROUND);
		myPaint.setStrokeCap(Cap.ROUND);
		myPaint.setPathEffect(new CornerPathEffect(100f));
		myPaint.setStrokeWidth(paintWidth);
		Canvas myCanvas = new Canvas(eraseMaskBitmap);
		
		// With no strokes left, the manual panel and the confirm button are hidden and undo is
		// disabled; any strokes make the confirm button visible.
		if (strokes!=null&&strokes.size() == 0) {
			activity.manualPanel.setVisibility(View.GONE);
			activity.undoButton.setImageResource(R.drawable.ic_undo_select_beauty);
			activity.undoButton.setEnabled(false);
			activity.confirmButton.setVisibility(View.GONE);
		}else if (strokes!=null&&strokes.size() > 0) {
			activity.confirmButton.setVisibility(View.VISIBLE);
		}
		
		if (strokes != null && strokes.size() != 0) {
			int len = strokes.size();
			for (int i = 0; i < len; i++) {
				Stroke stroke = strokes.get(i);
				if (1 == stroke.type) {
					{
						// When exactly two lip paths are set, type-1 strokes keep the fill style
						// and blur they got in setLips, and only their joins and alpha are set
						// again. Other type-1 strokes get the blurred round brush.
						if (lipPaths != null && lipPaths.length == 2) {
							setLipsPaint(stroke.paint);
						} else {
							Paint paint = stroke.paint;
							{
								paint.setStyle(Style.STROKE);
								paint.setAntiAlias(true);
								paint.setStrokeJoin(Join.ROUND);
								paint.setStrokeCap(Cap.ROUND);
								paint.setPathEffect(new CornerPathEffect(cornerRadius));
								paint.setMaskFilter(blurMaskFilter);
							}
						}
					}
					// The paint's colour is not set, so only its alpha matters in eraseMaskBitmap;
					// the alpha decides how much of the recoloured layer survives the DST_IN step.
					myCanvas.drawPath(stroke.path, stroke.paint);
				} else if (2 == stroke.type) {
					{
						Paint paint = stroke.paint;
						{
							paint.setStyle(Style.STROKE);
							paint.setAntiAlias(true);
							paint.setStrokeJoin(Join.ROUND);
							paint.setStrokeCap(Cap.ROUND);
							paint.setPathEffect(new CornerPathEffect(cornerRadius));
							paint.setMaskFilter(blurMaskFilter);
							// CLEAR erases pixels of eraseMaskBitmap along the path, which removes
							// the colour there after composing.
							paint.setColor(Color.TRANSPARENT);
							paint.setXfermode(new PorterDuffXfermode(
									PorterDuff.Mode.CLEAR));
						}
					}
					myCanvas.drawPath(stroke.path, stroke.paint);
				}
			}
		}
		// The same canvas is moved to maskBitmap. The hue-filtered source is drawn, then
		// eraseMaskBitmap is drawn over it with DST_IN, so only the stroked, blur-edged regions
		// stay coloured.
		myCanvas.setBitmap(maskBitmap);
		myCanvas.drawARGB(0, 0, 0, 0);
		myCanvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, colorPaint);
		// reset drops the stroke settings so the paint acts only as the carrier for the DST_IN
		// transfer mode.
		myPaint.reset();
		myPaint.setAntiAlias(true);
		myPaint.setXfermode(dstInMode);
		myCanvas.drawBitmap(eraseMaskBitmap, 0.0F, 0.0F, myPaint);
		myPaint.setXfermode(null);
		myCanvas.save();
	}
	
	/**
	 * Sets the hue only for the live preview brush. paintColor is left unchanged, and paintColor
	 * is what refreshTempPaintColor and teeth strokes read.
	 */
	public void setTempPaintColor(int color) {
		strokePaint.setColorFilter(createHueFilter(color));
	}
	
	public final void refreshTempPaintColor()        
	{
		strokePaint.setAlpha(alphaValue);
		strokePaint.setColorFilter(createHueFilter(paintColor));
	}
	
	/**
	 * Makes the preview show unmodified source pixels at full opacity. It needs sourceBitmap to be
	 * set, because a new shader is built from it.
	 */
	public final void resetTempPaint()       
	{
		strokePaint.setAlpha(255);
		Shader shader = new BitmapShader(sourceBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		strokePaint.setShader(shader);
		strokePaint.setColorFilter(null);
	}
	
	/**
	 * Sets the hue used when the source is drawn into maskBitmap. This takes effect at the next
	 * composeMask, setLips or rebuildMaskBitmaps.
	 */
	public void setColorPaintColor(int color) {
		colorPaint.setColorFilter(createHueFilter(color));
	}
	
	/**
	 * Builds a filter that recolours any pixel toward the hue of color. Row one maps each
	 * output channel to (R+G+B) times that hue's channel, row two applies the colour's saturation,
	 * row three scales by brightness f. Example: 0xFF0000 gives an average of 85 and f ≈ 0.67,
	 * while mid grey (average 127.5) gives f = 1.
	 */
	private static ColorMatrixColorFilter createHueFilter(int color) {
		// Integer average of the three channels; the alpha byte is ignored, so 0xf6f9fa and
		// 0xfff6f9fa give the same filter.
		int average = ((color >> 16 & 0xFF) + (color >> 8 & 0xFF) + (color & 0xFF)) / 3;
		float f = 2.0F * (average / 255.0F);
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Full saturation and value turn the hue into channel weights from 0 to 1; hue 0 gives (1,
		// 0, 0). The first matrix sums R+G+B, so a grey pixel of 100 with hue 0 becomes red 300,
		// which is clamped to 255.
		int hueColor = Color.HSVToColor(new float[] { hsv[0], 1.0F, 1.0F });
		float alpha = (hueColor >> 16 & 0xFF) / 255.0F;
		float beta = (hueColor >> 8 & 0xFF) / 255.0F;
		float scale = (hueColor & 0xFF) / 255.0F;
		ColorMatrix matrix = new ColorMatrix();
		matrix.set(new float[] { alpha, alpha, alpha, 0.0F, 0.0F,
				beta, beta, beta, 0.0F, 0.0F, scale, scale, scale, 0.0F, 0.0F,
				0.0F, 0.0F, 0.0F, 1.0F, 0.0F });
		ColorMatrix step = new ColorMatrix();
		step.setSaturation(hsv[1]);
		// postConcat makes the saturation step apply after the hue mapping. Saturation 0 collapses
		// the result to grey.
		matrix.postConcat(step);
		step = new ColorMatrix();
		step.set(new float[] { f, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, f,
				0.0F, 0.0F, 0.0F, 0.0F, 0.0F, f, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
				1.0F, 0.0F });
		matrix.postConcat(step);
		return new ColorMatrixColorFilter(matrix);
	}
	
	 public int screenWidth;
	 private int screenHeight;
	 private PopupWindow magnifierPopup;
	 private View magnifierView;
	 
	 private ImageView magnifierImage;
	 private Bitmap magnifierBitmap;
	 private int magnifierSize;
	 
	 /**
	  * The view's left and right edges from onLayout, in parent coordinates. They are used as the
	  * popup's x position on the left or right side.
	  */
	 private int rightBound;
	 private int leftBound;
	 private int viewWidth;
	 private int viewHeight;
	 private int screenDensity;

		/**
		 * Corner radius for CornerPathEffect, which rounds the sharp corners between the straight
		 * segments recorded for each move event.
		 */
		private int cornerRadius = 20;
		/**
		 * In teeth mode a stroke is painted straight into maskBitmap with the recoloured source as
		 * its shader, and onDraw draws the mask without applying alphaValue.
		 */
		private boolean teethWhite = false;
		private boolean drawCircle = false;
		public Rect savedRect;
		private Paint m_MaskPaint = new Paint();
		private boolean showOriginal = false;
	    /**
	     * fitScale and scaledWidth describe the image fitted at zoom 1; displayRect.width()
	     * divided by scaledWidth gives the current zoom factor.
	     */
	    public float fitScale;
	    public int scaledWidth;
	    public boolean autoMode = false;
	    /**
	     * Only in auto mode does this disable drawing: mode goes to 0 and canDrawPath to false.
	     * reset turns drawing back on.
	     */
	    public final void stopPaintInAutoMode()
	    {
	    	if (autoMode)
	    	{
	    		mode = 0;
	    		canDrawPath = false;
	    	}
	    }
	    
	    /**
	     * The stroke in progress. Its paint is the same Paint object stored in the matching
	     * Stroke, so styling one styles both.
	     */
	    public StrokeRecord currStrokeRecord;
	    
	    public final class StrokeRecord
	    {
		    public StrokeRecord(Paint paint2)
		    {
		    	this.paint = paint2;
		        this.path = new Path();
		    }
	    	
		    public Path path;
	    	public Paint paint;
	    }
	    
	    /**
	     * Fits the bitmap inside the view while keeping its aspect ratio, then centres it. For a
	     * 1080x1500 view and a 2000x3000 bitmap, scaleX is 0.54 and scaleY is 0.5, so fitScale is
	     * 0.5, the image is 1000x1500 and displayRect is (40,0,1040,1500). Each layout pass resets
	     * any zoom or pan.
	     */
	    @Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) 
	    {
	    	if (bitmapWidth > 0 && bitmapHeight > 0)
	    	{
	    		leftBound = l;
	    		rightBound = r;
	            int mw = r - l;
	            int mh = b - t;
	            viewWidth = mw;
	            viewHeight = mh;
	    		float scaleX = (viewWidth * 1.0f) / bitmapWidth;
	    		float scaleY = (viewHeight * 1.0f) / bitmapHeight;
	    		fitScale = scaleX < scaleY ? scaleX : scaleY;
	    		int scaledImageWidth = (int) (bitmapWidth * fitScale);
	    		int scaledImageHeight = (int) (bitmapHeight * fitScale);
	    		int offsetX = (mw - scaledImageWidth) / 2;
	    		int offsetY = (mh - scaledImageHeight) / 2;

	    		scaledWidth = scaledImageWidth;
	    		displayRect.set(offsetX, offsetY, offsetX + scaledImageWidth, offsetY + scaledImageHeight);
	    	}
		}

	    @Override
	    public void onDraw(Canvas canvas) {
	        super.onDraw(canvas);
	    	// The original view shows only the unedited photo; the mask, the preview and the
	    	// cursor are all left out.
	    	if (showOriginal == true)
	    	{
	    		if (originalBitmap != null && originalBitmap.isRecycled() == false)
	    		{
	    			canvas.drawBitmap(originalBitmap, null, displayRect, null);
	    		}
	    	}
	    	else
	    	{
		        if (sourceBitmap != null) // 绘制原始图像
		        {
		        	canvas.drawBitmap(sourceBitmap, null, displayRect, null);
		        }
		    	if (maskBitmap != null)
		        {
		        	// Teeth strokes already carry their alpha, so the mask is drawn as is.
		        	// Otherwise m_MaskPaint applies alphaValue to the whole overlay.
		        	if (teethWhite == true)
		        	{
		        		canvas.drawBitmap(maskBitmap, null, displayRect, null);
		        	}
		    		else
		    		{
		    			m_MaskPaint.setAlpha(alphaValue);
						canvas.drawBitmap(maskBitmap, null, displayRect, m_MaskPaint);
		    		}
		        }
				
		        // The preview is drawn only between a move and the next ACTION_UP, so after the
		        // finger lifts only the composed mask stays.
		        if (previewBitmap != null && touchMoving)
		        { // 绘制画笔路径
		        	canvas.drawBitmap(previewBitmap, null, displayRect, null);
		        }
		        if (canDrawPath && drawCircle == true)
		        {
		        	// The cursor is drawn at the raw touch point in view coordinates, not at the
		        	// bitmap coordinates.
		        	canvas.drawCircle(touchX, touchY, radius, circlePaint);
		        }
	    	}

	    }
	    
		/**
		 * Blurred round brush for mask strokes. The colour is left at the Paint default because
		 * only alpha counts in eraseMaskBitmap.
		 */
		private void setMosicPaint(Paint paint)
		{
			paint.setStyle(Style.STROKE);
			paint.setAntiAlias(true);
			paint.setStrokeJoin(Join.ROUND);
			paint.setStrokeCap(Cap.ROUND);
			paint.setPathEffect(new CornerPathEffect(cornerRadius));
			paint.setMaskFilter(blurMaskFilter);
		}
		
		/**
		 * Same brush as setMosicPaint, but CLEAR wipes mask alpha along the path.
		 */
		private void setEraserPaint(Paint paint)
		{
			paint.setStyle(Style.STROKE);
			paint.setAntiAlias(true);
			paint.setStrokeJoin(Join.ROUND);
			paint.setStrokeCap(Cap.ROUND);
			paint.setPathEffect(new CornerPathEffect(cornerRadius));
			paint.setMaskFilter(blurMaskFilter);
			paint.setColor(Color.TRANSPARENT);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}

		private OnFingerTouchListener fingerTouchListener;
	    
		Path[] lipPaths;
		/**
		 * Replaces all strokes with one type-1 stroke per path. All of them share one Paint, which
		 * keeps its default fill style, with alpha 200 and a fixed 8 px blur. It then composes
		 * maskBitmap as composeMask does, but draws every stroke.
		 */
		public void setLips(Path[] paths) {
			this.lipPaths = paths;
			strokes.clear();
	        Paint paint = new Paint();
	        setLipsPaint(paint);
	        paint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
			for (Path path: paths) {
				strokes.add(new Stroke(path, paint, 1));
			}
			
		    // The strokes are stored before this size check, so a later rebuildMaskBitmaps can
		    // still draw them if no bitmap is set yet.
		    if ((this.bitmapWidth <= 0) || (this.bitmapHeight <= 0)) {
		      return;
		    }
		    if (this.maskBitmap == null) {
		      this.maskBitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888);
		    }
		    if (this.eraseMaskBitmap == null)
		    {
		      this.eraseMaskBitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888);
		    }
		    this.drawCanvas = new Canvas(this.eraseMaskBitmap);
		    
		    if (strokes != null)
		    {
		      int j2 = this.strokes.size();
		      for (int j = 0; j < j2; j++)
		      {
		    	Stroke stroke = this.strokes.get(j);
		        if (stroke != null)
		        {
		          this.drawCanvas.drawPath(stroke.path, stroke.paint);
		        }
		      }
		    }
		    this.drawCanvas.setBitmap(this.maskBitmap);
		    this.drawCanvas.drawARGB(0, 0, 0, 0);
		    if (this.sourceBitmap != null) {
		      this.drawCanvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, this.colorPaint);
		    }
		    this.xferPaint.setXfermode(this.dstInMode);
		    this.drawCanvas.drawBitmap(this.eraseMaskBitmap, 0.0F, 0.0F, this.xferPaint);
		    this.xferPaint.setXfermode(null);
		}

		/**
		 * No style is set here, so a new Paint fills the closed lip shapes; alpha 200 keeps about
		 * 78% of the colour layer.
		 */
		private void setLipsPaint(Paint paint)
		{
			paint.setAntiAlias(true);
			paint.setStrokeJoin(Join.ROUND);
			paint.setStrokeCap(Cap.ROUND);
			paint.setPathEffect(new CornerPathEffect(cornerRadius));
			paint.setAlpha(200);
		}
	    
	    private boolean canDrawPath = true;
	    /**
	     * Passing false also sets mode to 0; passing true does not restore the previous mode.
	     */
	    public void setCanDrawPath(boolean b)
	    {
	    	canDrawPath = b;
			if (canDrawPath == false)
			{
				mode = 0;
			}
	    }
	    
	/**
	 * Works in two passes. The first switch uses the masked action for UI work: the magnifier,
	 * zoom and pan, and the undo and redo buttons. The second part uses the raw action to build
	 * the stroke in bitmap coordinates. It always returns true, so the view receives the whole
	 * gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		super.onTouchEvent(me);
		// Masking with 0xFF removes the pointer index, so a second finger is reported as
		// ACTION_POINTER_DOWN and not as a pointer-shifted value.
		int ma = me.getAction() & 0xFF;
		switch (ma) {
		case MotionEvent.ACTION_DOWN:
		{
	        touchX = me.getX();
	        touchY = me.getY();
	        drawCircle = true;
			if (canDrawPath)
			{
				if (doubleFingerMode == false)
				{
					final int touchX = (int) me.getX();
					final int touchY = (int) me.getY();
					if (startMagnifier) {
					    captureSnapshot();
						// Centres the crop on the finger and clamps it inside the view. With a 300
						// px magnifier and a 1080 px wide view, a touch at x 1000 gives 850, which
						// is moved to 780; a touch at x 100 gives -50, which becomes 0.
						int x = touchX - magnifierSize / 2;
						
						if (x <= 0) {
						    x = 0;
						} else if (viewWidth - x <= magnifierSize) {
						    x = viewWidth - magnifierSize;
						}
						
						int y = touchY - magnifierSize / 2;
						
						if (y <= 0) {
						    y = 0;
						} else if (viewHeight - y <= magnifierSize) {
						    y = viewHeight - magnifierSize;
						}
						
						cropMagnifier(snapshotBitmap, x, y, magnifierSize, magnifierSize);
						
						// When the touch is inside the top-left square of a quarter screen height,
						// the popup goes to the right edge so it does not cover the finger;
						// otherwise it goes to the left edge.
						if (touchX < screenHeight / 4 && touchY < screenHeight / 4) {
							showMagnifier(rightBound - screenHeight / 6);
						} else {
							showMagnifier(leftBound);
						}
						
					}
				}
				
				// Starting a new stroke drops the redo history.
				if (this.undoStrokes != null) {
					this.undoStrokes.clear();
				}

				if (this.redoCount != 0) {
					this.redoCount = 0;
					this.activity.redoButton.setImageResource(R.drawable.ic_redo_select_beauty);
					this.activity.redoButton.setEnabled(false);
				}
			}
		}
			break;

		// Ends zoom and pan, but pendingMulti stays true until ACTION_UP, so the remaining finger
		// does not extend the path.
		case MotionEvent.ACTION_POINTER_UP: {
			doubleFingerMode = false;
			break;
		}

		// Stores the starting spacing and midpoint that later moves compare against, and hides the
		// cursor and magnifier.
		case MotionEvent.ACTION_POINTER_DOWN: {
			pendingMulti = true;
			doubleFingerMode = true;
			drawCircle = false;
			lastFingerDistance = getFingerSpacing(me);
			lastMidpoint = getFingerMidpoint(me);
			dismissMagnifier();
		}
			break;

		case MotionEvent.ACTION_MOVE:
		{
			// The first move in paint mode shows the activity's manual panel.
			if (isPaintMode()) {
				if (activity.manualPanel.isShown() == false) {
					activity.manualPanel.setVisibility(View.VISIBLE);
				}
			}
			touchMoving = true;
			touchX = me.getX();
			touchY = me.getY();
	        if (doubleFingerMode)
	        { 
	        	if (displayRect != null && me.getPointerCount() >= 2)
	            {
	        		float newDistance = getFingerSpacing(me);
	        		// Integer zoom level, e.g. 2500 / 1000 = 2. Shrinking forces it to 0 so the
	        		// scale is applied; growing is applied only while the level does not exceed
	        		// minZoom. A spacing change from 200 to 220 gives a scale of 1.1.
	        		zoomLevel = displayRect.width() / scaledWidth;
	        		float scale = newDistance / lastFingerDistance;
	        		if (scale < 1 && zoomLevel > minZoom) {
	    				zoomLevel = 0;
	    			}
	    			if (zoomLevel <= minZoom) {
	    				RectUtils.scaleRect(displayRect, scale);
	    			}
	    			lastFingerDistance = newDistance;
	            }
	        	
	        	if (lastMidpoint != null)
	            {
	        		// Pans only when the midpoint moves more than 2 px on an axis. lastMidpoint
	        		// moves only then, so smaller moves add up until they pass the threshold. The
	        		// offset is cut to whole pixels.
	        		if (Math.abs(getFingerMidpoint(me).x - lastMidpoint.x) > 2 
	        				|| Math.abs(getFingerMidpoint(me).y - lastMidpoint.y) > 2) {
	                    displayRect.offset((int) (getFingerMidpoint(me).x - lastMidpoint.x), (int) (getFingerMidpoint(me).y - lastMidpoint.y));  
	                    lastMidpoint = getFingerMidpoint(me);         		
	        		}
	            }
	        }
		}
			break;

		case MotionEvent.ACTION_UP:
			// mode 0 means drawing is disabled
			if (this.mode != 0) {
				this.activity.undoButton.setEnabled(true);
				this.activity.undoButton.setImageResource(R.drawable.undo_click);
			}
			// Clears the gesture flags so the preview and the cursor stop being drawn and a new
			// stroke can grow again.
			touchMoving = false;
			pendingMulti = false;
			drawCircle = false;
			dismissMagnifier();
			break;

		}
		
		// The raw action is used from here on; for ACTION_DOWN, ACTION_MOVE and ACTION_UP it
		// equals the masked value.
		int action = me.getAction();
		int x = (int)touchX;
		int y = (int)touchY;
		
		// With no bitmap, or with drawing disabled, only a redraw is requested, so the zoom, pan
		// and cursor changes from above still appear.
		if (bitmapWidth <= 0 || bitmapHeight <= 0 || canDrawPath == false) {
			invalidate();
			return true;
		}

		// Converts view coordinates to bitmap coordinates using the current displayRect. With
		// (40,0,1040,1500) over a 2000x3000 bitmap the scale is 0.5, so a touch at (540,750) maps
		// to (1000,1500).
		float scaleX = (displayRect.right - displayRect.left) * 1.0f / bitmapWidth;
		float scaleY = (displayRect.bottom - displayRect.top) * 1.0f / bitmapHeight;
		int ox = (int) ((x - displayRect.left) / scaleX);
		int oy = (int) ((y - displayRect.top) / scaleY);
		
		// A new Paint is made for every event, but only the one made on ACTION_DOWN is kept, as
		// the paint of both the Stroke and the StrokeRecord.
		Paint paint = new Paint();
		
	    if (action == MotionEvent.ACTION_DOWN)
	    {
            // Two paths with the same points: currentPath is kept in strokes for replay, and the
            // record's path feeds the preview and composeMask.
            currentPath = new Path();
            currentPath.moveTo(ox, oy);
            
            currStrokeRecord = new StrokeRecord(paint); 
            currStrokeRecord.path.moveTo(ox, oy);
            if (teethWhite == true)
        	{
            	Shader shader = new BitmapShader(sourceBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        		currStrokeRecord.paint.setShader(shader);
        		currStrokeRecord.paint.setColorFilter(createHueFilter(paintColor));
        		currStrokeRecord.paint.setAlpha(alphaValue);
        	}
            
        	// The factor is the zoom relative to the fitted size, and dividing by it keeps the
        	// brush the same width on screen. With paintWidth 36 and zoom 2, the brush is 18
        	// bitmap px. The cursor radius adds the scaled blur on both sides: at zoom 1 with blur
        	// 8 it is (16+36)/2 = 26.
        	final float factor = (displayRect.width() * 1.0f) / scaledWidth;
        	float realWidth = paintWidth / factor;
        	radius = (factor * (maskBlurRadius * 2) + paintWidth) / 2;
        	m_MaskPaint.setStrokeWidth(realWidth);
        	currStrokeRecord.paint.setStrokeWidth(realWidth);
        	strokePaint.setStrokeWidth(realWidth);
            
        	if (isPaintMode())
        	{
            	// In two-finger mode no Stroke is recorded, but currStrokeRecord is still
            	// replaced.
            	if (!doubleFingerMode) {
                    // 将当前的画笔信息即currentPath存放到 strokes
                    strokes.add(new Stroke(currentPath, paint, 1));
                    // This styles the paint after the Stroke is added; because the Paint object is
                    // shared, the stored stroke gets the same style.
                    setMosicPaint(currStrokeRecord.paint);
            	}
        	}
        	else
        	{
            	if (!doubleFingerMode) {
                    strokes.add(new Stroke(currentPath, paint, 2));
          	        setEraserPaint(currStrokeRecord.paint);
            	}
        	}
	    }
	    else if (action == MotionEvent.ACTION_MOVE)
	    {
	        // After a second finger has touched, the path stops growing until every finger is
	        // lifted.
	        if (!pendingMulti)
	        {
	            if (currentPath != null)
	            {
	            	currentPath.lineTo(ox, oy);
	        	}	
			    if (currStrokeRecord != null) {
			    	currStrokeRecord.path.lineTo(ox, oy);
			    }
			    
				if (startMagnifier) {
				    captureSnapshot();
					int left = x - magnifierSize / 2;
					if (left <= 0) {
					    left = 0;
					} else if (viewWidth - left <= magnifierSize) {
					    left = viewWidth - magnifierSize;
					}
					
					int top = y - magnifierSize / 2;
					
					if (top <= 0) {
					    top = 0;
					} else if (viewHeight - top <= magnifierSize) {
					    top = viewHeight - magnifierSize;
					}
					
					cropMagnifier(snapshotBitmap, left, top, magnifierSize, magnifierSize);
					
					// Top-left moves the popup to the right and top-right moves it to the left.
					// The side flags make the popup close only once per switch. Elsewhere the
					// popup stays where it is and only its image changes.
					if (x < screenHeight / 4 && y < screenHeight / 4) {
						if (magnifierLeftShown) {
							magnifierLeftShown = false;
							magnifierRightShown = true;
							magnifierPopup.dismiss();
						}
						showMagnifier(rightBound - screenHeight / 6);
					}
					
					if (x > viewWidth - screenHeight / 4 && y < screenHeight / 4) {
						if (magnifierRightShown) {
							magnifierRightShown = false;
							magnifierLeftShown = true;
							magnifierPopup.dismiss();
						}
						showMagnifier(leftBound);
					}
					magnifierImage.setImageBitmap(magnifierBitmap);
				}
				
	        }
			
			if ((bitmapWidth > 0) && (bitmapHeight > 0)) {
				try {
					// The preview bitmap is made once, at bitmap size. Each move clears it and
					// redraws the whole current path with the preview brush.
					if (this.previewBitmap == null) {
						this.previewBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
					}
				} catch (OutOfMemoryError e) {
					System.gc();
				}
				if ((this.previewCanvas == null) && (this.previewBitmap != null)) {
					this.previewCanvas = new Canvas(this.previewBitmap);
				}
				if (currStrokeRecord != null) {
					this.previewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					this.previewCanvas.drawPath(currStrokeRecord.path, strokePaint);
				}
			}
	    }
	    else if (action == MotionEvent.ACTION_UP)
	    {
	        // In teeth mode the stroke is drawn straight into maskBitmap at alpha 100, adding to
	        // what is already there; otherwise the stroke goes through the alpha mask in
	        // composeMask.
	        if (teethWhite == true)
	        {
	        	if ((bitmapWidth > 0) && (bitmapHeight > 0)){
					if (this.maskBitmap == null) {
						this.maskBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
						
					}
					this.drawCanvas = new Canvas(this.maskBitmap);
					if (this.currStrokeRecord != null) {
						this.currStrokeRecord.paint.setAlpha(100);
						this.drawCanvas.drawPath(this.currStrokeRecord.path, this.currStrokeRecord.paint);
					}
				}
	        }
	        else
	        {
	            composeMask();
	        }
	          if ((this.fingerTouchListener != null) && (!this.doubleFingerMode) && ((isPaintMode()) || (this.teethWhite))) {
	            this.fingerTouchListener.onStrokeFinished();
	          }
	    }
		invalidate();
		return true;
	}

	/**
	 * 合成mask
	 */
	public final void composeMask() {
		// Adds only the current stroke to eraseMaskBitmap, which already holds all earlier
		// strokes, then rebuilds maskBitmap from the hue-filtered source cut by that mask. This
		// costs less than replaying every stroke as rebuildMaskBitmaps does. It does nothing until
		// the bitmap size is known.
		if ((bitmapWidth <= 0) || (bitmapHeight <= 0)) {
			return;
		}
		if (maskBitmap == null) {
			maskBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		}
		if (eraseMaskBitmap == null) {
			eraseMaskBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		}
		if (this.drawCanvas == null) {
			drawCanvas = new Canvas();
		}
		drawCanvas.setBitmap(this.eraseMaskBitmap);
		if (currStrokeRecord != null) {
			drawCanvas.drawPath(this.currStrokeRecord.path, this.currStrokeRecord.paint);
		}
		drawCanvas.setBitmap(this.maskBitmap);
		drawCanvas.drawARGB(0, 0, 0, 0);
		if (this.sourceBitmap != null) {
			drawCanvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, this.colorPaint);
		}
		xferPaint.setXfermode(this.dstInMode);
		drawCanvas.drawBitmap(this.eraseMaskBitmap, 0.0F, 0.0F, xferPaint);
		xferPaint.setXfermode(null);
	}

	public void setDoubleFinger(boolean isDoubleFinger)
	{
		doubleFingerMode = isDoubleFinger;
	}
		
	public void setIsTeethWhite(boolean teethWhite)
	{
		this.teethWhite = teethWhite;
	}
	
	public void setNeedDrawCircle(boolean bDrawCircle)
	{
		drawCircle = bDrawCircle;
	}
	
		public void setNeedShowOriginal(boolean showOriginal)
		{
			this.showOriginal = showOriginal;
		}
		
		public void setAuto(boolean isAuto) {
			autoMode = isAuto;
		}
		
		public void setOnFingerTouchListener(OnFingerTouchListener listener) {
			this.fingerTouchListener = listener;
		}
		
		/**
		 * Resets both side flags so the next magnifier move starts with no side switch pending.
		 */
		private void dismissMagnifier() {
			if (magnifierPopup != null && magnifierPopup.isShowing()) {
				magnifierLeftShown = true;
				magnifierRightShown = true;
				magnifierPopup.dismiss();
			}
		}


}
