/*
 * Builds the picker layout in code: a title strip tinted with the starting colour, three rows of
 * eight fully saturated hues, and one grey row. Each swatch's click handler closes over its own
 * colour, so a tap reports exactly that value through the public listener and then dismisses. init
 * must run before the dialog is shown, because it requests the no-title feature and sets the only
 * content view.
 */
package com.calvofen.splash.colorsplash.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvofen.splash.colorsplash.R;

/**
 * Colour picker of the colour brush: rows of hue swatches at three brightness steps plus greys;
 * a tap hands the colour to the listener and closes the dialog.
 */
public final class ColorPickerDialog extends Dialog {
    private static final int COLUMNS = 8;
    private int initColor;
    public OnColorChangedListener listener;

    public ColorPickerDialog(Context context, int initColor) {
        super(context);
        this.initColor = initColor;
    }

    public void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Swatch side is 36 dp in pixels; at density 2 that is 72 px, with a quarter of it (18 px)
        // as padding.
        int size = (int) (getContext().getResources().getDisplayMetrics().density * 36);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(size / 4, size / 4, size / 4, size / 4);
        TextView title = new TextView(getContext());
        title.setText(R.string.small_pick_color);
        title.setBackgroundColor(initColor);
        title.setTextColor(Color.WHITE);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        // HSV value steps: full brightness, then 75% and 50%.
        float[] values = {1f, 0.75f, 0.5f};
        for (float value : values) {
            LinearLayout row = new LinearLayout(getContext());
            for (int i = 0; i < COLUMNS; i++) {
                // Hues are spaced 360/8 = 45 degrees apart, so column 3 gives hue 135.
                addSwatch(row, Color.HSVToColor(new float[]{360f * i / COLUMNS, 1f, value}), size);
            }
            root.addView(row);
        }
        LinearLayout greys = new LinearLayout(getContext());
        for (int i = 0; i < COLUMNS; i++) {
            // Greys run from black to white in equal steps, cut down by integer division: i = 7
            // gives 255 and i = 1 gives 36.
            int grey = 255 * i / (COLUMNS - 1);
            addSwatch(greys, Color.rgb(grey, grey, grey), size);
        }
        root.addView(greys);
        setContentView(root);
    }

    private void addSwatch(LinearLayout row, final int color, int size) {
        View swatch = new View(getContext());
        swatch.setBackgroundColor(color);
        swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be unset; the dialog still closes.
                if (listener != null) {
                    listener.onColorChanged(color);
                }
                dismiss();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        // These margins are raw pixels and are not scaled by density.
        params.setMargins(2, 2, 2, 2);
        row.addView(swatch, params);
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }
}
