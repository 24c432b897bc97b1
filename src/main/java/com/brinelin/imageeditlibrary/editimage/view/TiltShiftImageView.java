/*
 * Shows a square image view whose tilt-shift effect is driven by a blur of a half-size copy of the
 * source and by touch gestures. blurTask builds the half-size and blurred bitmaps off the UI
 * thread and posts message 0, whose handler creates a TiltShiftController from them; setBlurRadius
 * runs radiusTask, which re-blurs and posts message 1 so the handler can swap the new bitmaps into
 * the controller and its linear and round sub-controllers. The four bitmap fields are written by
 * those background threads and read on the handler's thread. onTouch sends touches to the linear
 * controller in mode 1 and to the round controller in mode 2, and getTiltShiftBitmap crops the
 * selected controller's output to the bound it reports. setActivity has to run before message 0 is
 * handled, because that handler uses the activity and the progress dialog it creates.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.RSInvalidStateException;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brinelin.imageeditlibrary.BaseActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.tiltshift.BlurHelper;
import com.brinelin.imageeditlibrary.tiltshift.LinearShiftController;
import com.brinelin.imageeditlibrary.tiltshift.RoundShiftController;
import com.brinelin.imageeditlibrary.tiltshift.TiltShiftController;
import com.brinelin.imageeditlibrary.tiltshift.TouchMath;
import com.progress.loading.LoadingDialog;

/**
 * The view registers no touch listener on itself here, so onTouch only takes effect when it is set
 * as the OnTouchListener of a view.
 */
public class TiltShiftImageView extends AppCompatImageView implements View.OnTouchListener {

    // 原图
    public Bitmap sourceBitmap;
    // 原图缩小一半
    public Bitmap halfSizeBitmap;
    // 模糊处理图
    public Bitmap blurredBitmap;
    // 模糊图副本
    public Bitmap blurredCopy;

    // 缩放控制
    public TiltShiftController shiftController;
    // 模糊处理的线程
    public Thread blurThread;
    /**
     * Runs on a worker thread supplied by the caller; it does nothing while sourceBitmap is null
     * or recycled, and otherwise finishes by posting message 0.
     */
    public Runnable blurTask;
    /**
     * Started on a new thread by setBlurRadius; it reads halfSizeBitmap, which only blurTask
     * creates, and finishes by posting message 1.
     */
    private Runnable radiusTask;

    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that builds the view and handles both messages there.
     */
    public Handler uiHandler;

    public Dialog progressDialog;
    private EditImageActivity activity;

    // 默认模糊度
    private final int defaultRadius = 5;
    //image blur
    public int blurRadius;

    private TiltShiftTouchListener touchListener;

    /**
     * Must be called before message 0 is handled, since that handler passes the activity to the
     * controller and dismisses the dialog created here; the cast needs createLoadingDialog to
     * return a LoadingDialog.
     */
    public void setActivity(EditImageActivity activity) {
        this.activity = activity;
        progressDialog = BaseActivity.createLoadingDialog(this.activity);
        ((LoadingDialog)progressDialog).setMessage(this.activity.loadingMessage);
    }

    /**
     * Each call starts a separate thread, so the new radius becomes visible only after radiusTask
     * posts message 1 and the handler swaps the bitmaps in.
     */
    public void setBlurRadius(int blurRadius){
        this.blurRadius = blurRadius;
        new Thread(radiusTask).start();
    }

    public TiltShiftImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both blur tasks read blurRadius, so it starts at 5 until setBlurRadius changes it.
        blurRadius = defaultRadius;

        uiHandler = new Handler() {
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 0 comes from blurTask and builds a new controller from the current
                // blurred bitmap and its copy, replacing any earlier one.
                if (msg.what == 0) {
                    shiftController = new TiltShiftController(activity, blurredBitmap,
                            blurredCopy);
                    // Mode 0 is set first, then refreshShift switches to mode 2, so a fresh
                    // controller always starts in the round mode.
                    shiftController.switchMode(0);
                    refreshShift();
                    progressDialog.dismiss();
                } else if (msg.what == 1) {
                    // Message 1 comes from radiusTask; before the first message 0 has built a
                    // controller it is ignored.
                    if (shiftController != null) {
                        // The local shadows the field and refers to the same object, so changes
                        // below affect the field.
                        TiltShiftController shiftController = TiltShiftImageView.this.shiftController;
                        Bitmap mBlurredBitmap = blurredBitmap;
                        Bitmap mBlurredCopy = blurredCopy;
                        if (mBlurredBitmap != null && mBlurredCopy != null) {
                            int srcWidth = mBlurredBitmap.getWidth();
                            int srcHeight = mBlurredBitmap.getHeight();
                            int copyWidth = mBlurredCopy.getWidth();
                            int copyHeight = mBlurredCopy.getHeight();
                            int ctrlWidth = shiftController.blurredBitmap.getWidth();
                            int ctrlHeight = shiftController.blurredBitmap.getHeight();
                            int ctrlCopyWidth = shiftController.blurredCopy.getWidth();
                            int ctrlCopyHeight = shiftController.blurredCopy.getHeight();
                            // only swap in the new bitmaps when the sizes are unchanged
                            if (srcWidth == ctrlWidth && srcHeight == ctrlHeight
                                    && copyWidth == ctrlCopyWidth && copyHeight == ctrlCopyHeight) {
                                // The linear and round controllers keep their own references to
                                // the bitmaps, so each must be updated along with the parent, or
                                // they would keep drawing with the old blur.
                                shiftController.blurredBitmap = mBlurredBitmap;
                                shiftController.blurredCopy = mBlurredCopy;
                                if (shiftController.linearController != null) {
                                    LinearShiftController linearShiftController = shiftController.linearController;
                                    linearShiftController.blurredBitmap = mBlurredBitmap;
                                    linearShiftController.blurredCopy = mBlurredCopy;
                                }
                                if (shiftController.roundController != null) {
                                    RoundShiftController roundShiftController = shiftController.roundController;
                                    roundShiftController.blurredBitmap = mBlurredBitmap;
                                    roundShiftController.blurredCopy = mBlurredCopy;
                                }
                            }
                        }
                        // switchMode is called with the current mode even when the sizes differed
                        // and nothing was swapped, so the active mode is always re-applied after a
                        // radius change.
                        shiftController = TiltShiftImageView.this.shiftController;
                        shiftController.switchMode(shiftController.mode);
                    }
                }
            }
        };
        blurTask = new Runnable() {
            public final void run() {
                // A recycled source is skipped as well, because createBitmap cannot read from it.
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    // The half-size bitmap is made only once and reused by later runs and by
                    // radiusTask; for example, a 2000x1500 source gives a 1000x750 filtered copy.
                    if (halfSizeBitmap == null) {
                        Matrix matrix = new Matrix();
                        matrix.postScale(0.5f, 0.5f);
                        halfSizeBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                                sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                    }
                    // If RenderScript throws, the exception is only printed and blurredBitmap
                    // keeps its previous value, which is null on the first run.
                    try {
                        blurredBitmap = BlurHelper.blur(getContext(), halfSizeBitmap, blurRadius);
                    } catch (RSIllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (RSInvalidStateException e) {
                        e.printStackTrace();
                    }
                    // The copy is made mutable, so the controllers get two separate buffers built
                    // from the same blur.
                    if (blurredBitmap != null) {
                        blurredCopy = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    } else {
                        // When no blur was produced, two unblurred copies of the half-size bitmap
                        // are used, so the handler still gets non-null bitmaps.
                        blurredBitmap = halfSizeBitmap
                                .copy(halfSizeBitmap.getConfig(), true);
                        blurredCopy = halfSizeBitmap.copy(halfSizeBitmap.getConfig(), true);
                    }
                    // Message 0 is sent only after both bitmaps have been assigned, so the handler
                    // never sees half-written fields.
                    uiHandler.sendEmptyMessage(0);
                }
            }
        };

        radiusTask = new Runnable() {
            @Override
            public void run() {
                if (sourceBitmap != null) {
                    // A radius of 1 or less skips RenderScript; for example, setBlurRadius(0)
                    // yields plain copies of the half-size bitmap, which removes the blur.
                    if (blurRadius <= 1) {
                        blurredBitmap = halfSizeBitmap
                                .copy(halfSizeBitmap.getConfig(), true);
                        blurredCopy = halfSizeBitmap
                                .copy(halfSizeBitmap.getConfig(), true);
                        uiHandler.sendEmptyMessage(1);
                        return;
                    }

                    // On a RenderScript failure blurredBitmap keeps the previous blur, and the
                    // copy below is then taken from that older bitmap.
                    try {
                        blurredBitmap = BlurHelper.blur(getContext(), halfSizeBitmap, blurRadius);
                    } catch (RSIllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (RSInvalidStateException e) {
                        e.printStackTrace();
                    }
                    if (blurredBitmap != null) {
                        blurredCopy = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    }
                    // Sent even when blurring failed, so the handler always re-applies the current
                    // mode.
                    uiHandler.sendEmptyMessage(1);
                }
            }
        };
    }

    /**
     * 刷新虚焦控制器
     */
    public final void refreshShift() {
        // Before message 0 arrives there is no controller, and the call does nothing.
        if (shiftController != null) {
            shiftController.switchMode(2);
        }
    }

    /**
     * Returns null when the controller is absent, when the mode is neither 1 nor 2, when the
     * controller gives no usable bitmap, or when any step throws, since every exception is caught
     * below.
     */
    public Bitmap getTiltShiftBitmap() {
        Bitmap bitmap = null;
        try {
            Bitmap tiltShiftBitmap = null;
            if (this.shiftController.mode == 1) {
                tiltShiftBitmap = this.shiftController.linearController.getLinearShiftBitmap();
            } else if (this.shiftController.mode == 2) {
                tiltShiftBitmap = this.shiftController.roundController.getRoundShiftBitmap();
            }
            // bitmapBound is the area the image covers inside the controller's output, and the
            // result is cut from the centre to that size.
            RectF rectF = this.shiftController.bitmapBound;
            StringBuilder stringBuilder = new StringBuilder("bitmapBound： ");
            stringBuilder.append(rectF.toString());
            // The bound's float size is truncated, so a 719.6-pixel height becomes 719.
            int boundWidth = (int) rectF.width();
            int boundHeight = (int) rectF.height();
            if (!(tiltShiftBitmap == null || tiltShiftBitmap.isRecycled())) {
                int width = tiltShiftBitmap.getWidth();
                int height = tiltShiftBitmap.getHeight();
                // The crop is centred; for example, a 1080x1080 output with a 1080x720 bound
                // starts at x 0 and y 180, and a bound larger than the output makes createBitmap
                // throw, which returns null.
                bitmap = Bitmap.createBitmap(tiltShiftBitmap, (width - boundWidth) / 2, (height - boundHeight) / 2,
                        boundWidth, boundHeight);
                // The full-size output is recycled once the crop exists, so callers get only the
                // cropped bitmap, and a second call asks the controller for a new one.
                tiltShiftBitmap.recycle();
            }
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    public Bitmap getOriginBitmap() {
        // Renders whatever the view currently shows at its own size; before layout the width or
        // height is 0 and createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        draw(new Canvas(bitmap));
        return bitmap;
    }


    public void setTiltShiftImageViewTouchListener(TiltShiftTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Always returns true, so once attached it consumes every touch; the listener sees down and up
     * even when there is no controller or the mode is neither 1 nor 2.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getAction is compared without masking, but ACTION_DOWN and ACTION_UP carry no pointer
        // index, so only the first finger down and the last finger up notify the listener.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchListener != null) {
                touchListener.onTouchDown();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (touchListener != null) {
                touchListener.onTouchUp();
            }
        }
        if (this.shiftController != null) {
            TiltShiftController TiltShiftController = this.shiftController;
            // Mode 1 is linear: one finger moves the band's centre, and two fingers rotate it and
            // change its width.
            if (TiltShiftController.mode == 1) {
                LinearShiftController linearShiftController = TiltShiftController.linearController;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // The down position becomes the anchor for the drag deltas and the start
                        // of the two-finger vector.
                        linearShiftController.lastPoint.x = event.getX();
                        linearShiftController.lastPoint.y = event.getY();
                        linearShiftController.firstStart.x = event.getX(0);
                        linearShiftController.firstStart.y = event.getY(0);
                        if (event.getPointerCount() >= 2) {
                            linearShiftController.secondStart.x = event.getX(1);
                            linearShiftController.secondStart.y = event.getY(1);
                        }
                        // A single-finger down resets moved and records the time, which the move
                        // and up branches use to tell a tap from a drag.
                        if (event.getPointerCount() == 1) {
                            linearShiftController.moved = false;
                            linearShiftController.downTime = System.currentTimeMillis();
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After a drag the mask is hidden and refresh(1) is called; after a tap
                        // the centre jumps to the tap point and the mask is shown.
                        if (event.getPointerCount() == 1) {
                            if (linearShiftController.moved) {
                                linearShiftController.animateMask(linearShiftController.maskView,
                                        linearShiftController.hideState, 3);
                                linearShiftController.refresh(1);
                                break;
                            }
                            linearShiftController.centerPoint.x = event.getX();
                            linearShiftController.centerPoint.y = event.getY();
                            linearShiftController.animateMask(linearShiftController.maskView,
                                    linearShiftController.showState, 1);
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The (-1, -1) sentinel is set on ACTION_POINTER_UP, so the first move
                        // after a finger lifts only re-anchors lastPoint instead of jumping the
                        // centre by the distance between fingers.
                        if (linearShiftController.lastPoint.x == -1.0f
                                && linearShiftController.lastPoint.y == -1.0f) {
                            linearShiftController.lastPoint.x = event.getX();
                            linearShiftController.lastPoint.y = event.getY();
                            break;
                        } else if (event.getPointerCount() == 1) {
                            linearShiftController.currentPoint.x = event.getX();
                            linearShiftController.currentPoint.y = event.getY();
                            // ignore tiny movements shortly after touching down
                            if ((Math.abs(linearShiftController.currentPoint.x
                                    - linearShiftController.lastPoint.x) <= 1.0E-8d
                                    || Math.abs(linearShiftController.currentPoint.y
                                    - linearShiftController.lastPoint.y) <= 1.0E-8d)
                                    && System.currentTimeMillis() - linearShiftController.downTime <= 300) {
                                break;
                            }
                            // The mask is shown only on the first real drag movement, not on each
                            // move event.
                            if (!linearShiftController.moved) {
                                linearShiftController.moved = true;
                                linearShiftController.animateMask(linearShiftController.maskView,
                                        linearShiftController.showState, 2);
                            }
                            linearShiftController.currentPoint.x = event.getX();
                            linearShiftController.currentPoint.y = event.getY();
                            // The centre moves by the finger's delta; for example, lastPoint (100,
                            // 100) and currentPoint (110, 95) shift the centre by (+10, -5).
                            linearShiftController.centerPoint.x += linearShiftController.currentPoint.x
                                    - linearShiftController.lastPoint.x;
                            linearShiftController.centerPoint.y += linearShiftController.currentPoint.y
                                    - linearShiftController.lastPoint.y;
                            linearShiftController.lastPoint.x = linearShiftController.currentPoint.x;
                            linearShiftController.lastPoint.y = linearShiftController.currentPoint.y;
                            linearShiftController.refresh(0);
                            break;
                        } else if (event.getPointerCount() == 2) {
                            // The two-finger branch sets moved, so lifting after a pinch takes the
                            // drag path in ACTION_UP.
                            float dx1, dy1, dx2, dy2, angle;
                            // acos(-1) gives pi for the conversion from radians to degrees.
                            double pi = (double) Math.acos(-1.0d);
                            linearShiftController.moved = true;
                            linearShiftController.firstCurrent.x = event.getX(0);
                            linearShiftController.firstCurrent.y = event.getY(0);
                            linearShiftController.secondCurrent.x = event.getX(1);
                            linearShiftController.secondCurrent.y = event.getY(1);
                            // The first vector runs from finger 0 to finger 1 at the previous
                            // event and the second at this event, so the angle below is the
                            // rotation since the last move.
                            dx1 = linearShiftController.secondStart.x - linearShiftController.firstStart.x;
                            dy1 = linearShiftController.secondStart.y - linearShiftController.firstStart.y;
                            dx2 = linearShiftController.secondCurrent.x - linearShiftController.firstCurrent.x;
                            dy2 = linearShiftController.secondCurrent.y - linearShiftController.firstCurrent.y;
                            // angle between the old and the new two-finger vectors, in degrees
                            angle = (float) ((float) Math.acos(Math.min(
                                    Math.max((((dx1 * dx2) + (dy1 * dy2)) / Math.sqrt((double) ((dx1 * dx1) + (dy1 * dy1)))) / Math.sqrt((double) ((dx2 * dx2) + (dy2 * dy2))), 0.0d),
                                    1.0d)) * 180.0f / pi);
                            // The cosine is clamped to [0, 1], so the unsigned angle lies between
                            // 0 and 90 degrees, and the cross product supplies its sign; for
                            // example, (100, 0) then (0, 100) gives a dot product of 0, so 90
                            // degrees, and a cross product of 10000, so +90.
                            if ((dx1 * dy2) - (dx2 * dy1) < 0.0f) {
                                angle = -angle;
                            }
                            linearShiftController.rotation += angle;
                            // Rotation is wrapped back into range; for example, 370 becomes 10 and
                            // -15 becomes 345, while exactly 360 is left as it is.
                            while (linearShiftController.rotation > 360.0f) {
                                linearShiftController.rotation -= 360.0f;
                            }
                            while (linearShiftController.rotation < 0.0f) {
                                linearShiftController.rotation += 360.0f;
                            }
                            // The width scales with the finger spread and has a floor of 40; for
                            // example, lastDistance 200, distance 250 and width 100 give 125.
                            double distance = TouchMath.distance(event);
                            linearShiftController.shiftWidth = (float) ((distance / linearShiftController.lastDistance)
                                    * ((double) linearShiftController.shiftWidth));
                            linearShiftController.shiftWidth = Math.max(linearShiftController.shiftWidth, 40.0f);
                            linearShiftController.refresh(0);
                            // Storing the current distance and points as the new baseline makes
                            // each move apply only its own increment of scale and rotation.
                            linearShiftController.lastDistance = distance;
                            linearShiftController.firstStart.x = linearShiftController.firstCurrent.x;
                            linearShiftController.firstStart.y = linearShiftController.firstCurrent.y;
                            linearShiftController.secondStart.x = linearShiftController.secondCurrent.x;
                            linearShiftController.secondStart.y = linearShiftController.secondCurrent.y;
                            break;
                        }
                        break;
                    // When a second finger lands, the start points and lastDistance are rebased to
                    // its position, so the next move does not jump.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        linearShiftController.firstStart.x = event.getX(0);
                        linearShiftController.firstStart.y = event.getY(0);
                        if (event.getPointerCount() >= 2) {
                            linearShiftController.secondStart.x = event.getX(1);
                            linearShiftController.secondStart.y = event.getY(1);
                            linearShiftController.lastDistance = TouchMath.distance(event);
                            break;
                        }
                        break;
                    // The sentinel makes the next single-finger move re-anchor before dragging.
                    case MotionEvent.ACTION_POINTER_UP:
                        linearShiftController.lastPoint.x = -1.0f;
                        linearShiftController.lastPoint.y = -1.0f;
                        break;
                }
            } else if (TiltShiftController.mode == 2) {
                RoundShiftController roundShiftController = TiltShiftController.roundController;
                switch (event.getActionMasked()) {
                    // Unlike the linear branch, no two-finger start points are needed here,
                    // because only the spread between fingers is used.
                    case MotionEvent.ACTION_DOWN:
                        roundShiftController.lastPoint.x = event.getX();
                        roundShiftController.lastPoint.y = event.getY();
                        if (event.getPointerCount() == 1) {
                            roundShiftController.moved = false;
                            roundShiftController.downTime = System.currentTimeMillis();
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (event.getPointerCount() == 1) {
                            if (roundShiftController.moved) {
                                roundShiftController.animateMask(roundShiftController.maskView,
                                        roundShiftController.hideState, 3);
                                roundShiftController.refresh(1);
                                break;
                            }
                            roundShiftController.centerPoint.x = event.getX();
                            roundShiftController.centerPoint.y = event.getY();
                            roundShiftController.animateMask(roundShiftController.maskView,
                                    roundShiftController.showState, 1);
                            break;
                        }
                        break;
                    // The same sentinel, tap-window and drag logic as the linear branch, applied
                    // to the circle's centre.
                    case MotionEvent.ACTION_MOVE:
                        if (roundShiftController.lastPoint.x == -1.0f
                                && roundShiftController.lastPoint.y == -1.0f) {
                            roundShiftController.lastPoint.x = event.getX();
                            roundShiftController.lastPoint.y = event.getY();
                            break;
                        } else if (event.getPointerCount() == 1) {
                            roundShiftController.currentPoint.x = event.getX();
                            roundShiftController.currentPoint.y = event.getY();
                            // ignore tiny movements shortly after touching down
                            if ((Math.abs(roundShiftController.currentPoint.x
                                    - roundShiftController.lastPoint.x) <= 1.0E-8d
                                    || Math.abs(roundShiftController.currentPoint.y
                                    - roundShiftController.lastPoint.y) <= 1.0E-8d)
                                    && System.currentTimeMillis() - roundShiftController.downTime <= 300) {
                                break;
                            }
                            if (!roundShiftController.moved) {
                                roundShiftController.moved = true;
                                roundShiftController.animateMask(roundShiftController.maskView,
                                        roundShiftController.showState, 2);
                            }
                            roundShiftController.centerPoint.x += roundShiftController.currentPoint.x
                                    - roundShiftController.lastPoint.x;
                            roundShiftController.centerPoint.y += roundShiftController.currentPoint.y
                                    - roundShiftController.lastPoint.y;
                            roundShiftController.lastPoint.x = roundShiftController.currentPoint.x;
                            roundShiftController.lastPoint.y = roundShiftController.currentPoint.y;
                            roundShiftController.refresh(0);
                            break;
                        } else if (event.getPointerCount() == 2) {
                            // The radius scales with the finger spread and has a floor of 40; for
                            // example, lastDistance 200, distance 100 and radius 150 give 75.
                            double distance = TouchMath.distance(event);
                            roundShiftController.radius = (float) ((distance
                                    / ((double) roundShiftController.lastDistance))
                                    * ((double) roundShiftController.radius));
                            roundShiftController.radius = Math.max(roundShiftController.radius, 40.0f);
                            roundShiftController.refresh(0);
                            roundShiftController.lastDistance = distance;
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // lastDistance is reset only when the second finger arrives; a third
                        // finger leaves the baseline unchanged.
                        if (event.getPointerCount() == 2) {
                            roundShiftController.lastDistance = TouchMath.distance(event);
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        roundShiftController.lastPoint.x = -1.0f;
                        roundShiftController.lastPoint.y = -1.0f;
                        break;
                }
            }
        }
        return true;
    }

    // square view: the width spec is used for both dimensions
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec gives a square whose side comes from the width
        // constraint.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * Also used by getOriginBitmap to render the view into an offscreen bitmap.
     */
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * Called from onTouch before any gesture handling, regardless of mode, and whether or not a
     * controller exists.
     */
    public interface TiltShiftTouchListener {
        void onTouchDown();

        void onTouchUp();
    }
}
