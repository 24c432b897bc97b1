package com.brinelin.imageeditlibrary.editimage.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

/**
 * Draws an overlay (doodle, text, tags) into a copy of the bitmap given to execute. The overlay is
 * drawn with the matrix that maps the image view's coordinates back to the bitmap's, so what shows
 * on screen lands where it shows. The result (null on failure) goes to onResult on the UI thread.
 */
public abstract class CanvasOverlay extends AsyncTask<Bitmap, Void, Bitmap> {
    private Matrix drawMatrix = new Matrix();

    /** The image view's matrix (bitmap to screen); set before execute. */
    public void setImageMatrix(Matrix imageMatrix) {
        // Inverted once here, so draw gets the screen-to-bitmap mapping; a matrix that cannot be
        // inverted leaves drawMatrix as it was, identity at first.
        imageMatrix.invert(drawMatrix);
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        Bitmap source = params[0];
        // A missing or recycled source yields null, which onResult then receives.
        if (source == null || source.isRecycled()) {
            return null;
        }
        // The overlay is drawn into a mutable ARGB_8888 copy, so the source bitmap is left
        // unchanged.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        draw(canvas, drawMatrix);
        return result;
    }

    /** Draws the overlay; the matrix maps screen coordinates to bitmap coordinates. */
    public void draw(Canvas canvas, Matrix drawMatrix) {
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        onResult(result);
    }

    public abstract void onResult(Bitmap result);
}
