package com.ss.camera.Preview.beauty;

import android.content.Context;
import android.util.AttributeSet;

import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.ss.camera.Preview.gl.GlPreviewView;

/**
 * Stand-in for the GL beauty/filter preview (not available off a device): keeps the filter, the
 * beauty level and the grid it is given, and the compare flag; draws nothing.
 */
public class BeautyPreviewView extends GlPreviewView {

    /** true while the compare button is held: the preview shows the unfiltered picture */
    public boolean filterStart;
    private MagicFilterType filter = MagicFilterType.NONE;
    private String beauty = "0";
    public String grid = "preference_grid_none";

    public BeautyPreviewView(Context context) {
        super(context);
    }

    public BeautyPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilter(MagicFilterType type) {
        filter = type;
    }

    public void setBeauty(String level) {
        beauty = level;
    }

    public void setGrid(String grid) {
        this.grid = grid;
    }
}
