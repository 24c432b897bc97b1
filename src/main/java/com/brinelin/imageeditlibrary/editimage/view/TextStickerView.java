/*
 * Holds one string, its paint, and a position, scale and rotation. onDraw passes these to
 * drawText, which draws the string centred on the position. Touch drags move the position by whole
 * pixels. setText, setTextColor and setTextFont change what is drawn and redraw at once. clearText
 * also empties the linked EditText when setEditText has given one.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.File;

/**
 * The text being added, drawn over the image at (textX, textY); a drag moves it.
 */
public class TextStickerView extends View {
    public int textX;
    public int textY;
    public float textScale = 1f;
    public float textRotation = 0f;
    private String text = "";
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private EditText editText;
    private float lastX, lastY;

    public TextStickerView(Context context) {
        super(context);
        init();
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text size is 28 scaled by screen density, so it looks the same physical size on every
        // display.
        textPaint.setTextSize(getResources().getDisplayMetrics().density * 28);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centres the text only while its position is still (0, 0), so text already placed keeps
        // its place when the view is resized.
        if (textX == 0 && textY == 0) {
            textX = w / 2;
            textY = h / 2;
        }
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setText(String text) {
        // Null is stored as an empty string, which drawText then skips.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    // A font of the assets ("fonts/...") or a font file.
    public void setTextFont(String fontPath) {
        // An empty path selects the default typeface, an absolute path is loaded as a file, and
        // any other path is read from the app's assets.
        if (TextUtils.isEmpty(fontPath)) {
            textPaint.setTypeface(Typeface.DEFAULT);
        } else if (new File(fontPath).isAbsolute()) {
            textPaint.setTypeface(Typeface.createFromFile(fontPath));
        } else {
            textPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontPath));
        }
        invalidate();
    }

    public void setTextTypeface(String fontPath) {
        setTextFont(fontPath);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawText(canvas, textX, textY, textScale, textRotation);
    }

    // Draws the text centred at (x, y), scaled and rotated about that point.
    public void drawText(Canvas canvas, int x, int y, float scale, float rotate) {
        // Returns before canvas.save, so an empty text leaves the canvas state untouched.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        canvas.save();
        // Scale and rotation both pivot on (x, y), so the text stays centred on that point.
        canvas.scale(scale, scale, x, y);
        canvas.rotate(rotate, x, y);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Ascent is negative, so this moves the baseline down by half the glyph height. With
        // ascent -30 and descent 8, the baseline sits at y + 11, centring the text on y.
        canvas.drawText(text, x, y - (metrics.ascent + metrics.descent) / 2, textPaint);
        // Restoring undoes the scale and rotation, so later drawing on the same canvas is not
        // transformed.
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Deltas are rounded to whole pixels because the position fields are ints.
                textX += Math.round(event.getX() - lastX);
                textY += Math.round(event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    // Back to the centre, unscaled.
    public void reset() {
        // Uses the current view size, so it must be called after layout to give the true centre.
        textX = getWidth() / 2;
        textY = getHeight() / 2;
        textScale = 1f;
        textRotation = 0f;
        invalidate();
    }

    public void clearText() {
        text = "";
        if (editText != null) {
            editText.setText("");
        }
        invalidate();
    }
}
