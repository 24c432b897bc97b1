package com.ss.camera;

import android.content.Context;
import android.renderscript.RenderScript;

/**
 * Holder of the RenderScript context an HDR merge would run in; the screen destroys it in onDestroy.
 * Nothing creates the RenderScript context here: no HDR merge is run.
 */
public class HDRProcessor {
    /**
     * Null unless assigned from outside: nothing in this class creates it.
     */
    public RenderScript renderScript;
    public Context context;

    public HDRProcessor(Context context) {
        this.context = context;
    }
}
