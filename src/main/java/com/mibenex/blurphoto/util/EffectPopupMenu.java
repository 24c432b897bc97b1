/*
 * Builds popup content with two checkbox pairs that act as radio pairs, blur versus mosaic effect
 * and finger-path versus square mode. A click checks one box of a pair, unchecks its partner and
 * passes the choice to the paint view of the owning BlurMainActivity. The context must therefore
 * be a BlurMainActivity, or the cast in the click handler fails.
 */
package com.mibenex.blurphoto.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.mibenex.blurphoto.R;
import com.mibenex.blurphoto.activity.BlurMainActivity;
import com.mibenex.blurphoto.view.PaintBlurView;

public final class EffectPopupMenu {
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // The clicked box is set checked explicitly because a CheckBox click toggles it, so
            // clicking an already checked box would otherwise clear it.
            if (view.equals(EffectPopupMenu.this.aeroGlassBox)) {
                EffectPopupMenu.this.aeroGlassBox.setChecked(true);
                EffectPopupMenu.this.mosaicBox.setChecked(false);
                ((BlurMainActivity) EffectPopupMenu.this.context).paintBlurView.setEffect(PaintBlurView.Effect.BLUR);
            } else if (view.equals(EffectPopupMenu.this.mosaicBox)) {
                EffectPopupMenu.this.aeroGlassBox.setChecked(false);
                EffectPopupMenu.this.mosaicBox.setChecked(true);
                ((BlurMainActivity) EffectPopupMenu.this.context).paintBlurView.setEffect(PaintBlurView.Effect.GRID);
            } else if (view.equals(EffectPopupMenu.this.fingerBox)) {
                EffectPopupMenu.this.fingerBox.setChecked(true);
                EffectPopupMenu.this.squareBox.setChecked(false);
                ((BlurMainActivity) EffectPopupMenu.this.context).paintBlurView.setMode(PaintBlurView.Mode.PATH);
            } else if (view.equals(EffectPopupMenu.this.squareBox)) {
                EffectPopupMenu.this.fingerBox.setChecked(false);
                EffectPopupMenu.this.squareBox.setChecked(true);
                ((BlurMainActivity) EffectPopupMenu.this.context).paintBlurView.setMode(PaintBlurView.Mode.GRID);
            }
        }
    };
    CheckBox aeroGlassBox;
    public Context context;
    public View contentView;
    CheckBox fingerBox;
    CheckBox mosaicBox;
    public PopupWindow popupWindow;
    CheckBox squareBox;
    public int screenWidth;

    public EffectPopupMenu(Context context) {
        this.context = context;
        // Inflated with no parent; the caller puts this view into a popup.
        this.contentView = LayoutInflater.from(context).inflate(R.layout.more_layout, null);
        this.aeroGlassBox = this.contentView.findViewById(R.id.cb_aero_glass);
        this.aeroGlassBox.setOnClickListener(this.clickListener);
        this.mosaicBox = this.contentView.findViewById(R.id.cb_mosaic);
        this.mosaicBox.setOnClickListener(this.clickListener);
        this.fingerBox =this.contentView.findViewById(R.id.cb_finger);
        this.fingerBox.setOnClickListener(this.clickListener);
        this.squareBox =this.contentView.findViewById(R.id.cb_square);
        this.squareBox.setOnClickListener(this.clickListener);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // Stores the default display's width in pixels.
        this.screenWidth = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }
}
