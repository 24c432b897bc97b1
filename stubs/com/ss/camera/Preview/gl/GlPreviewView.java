package com.ss.camera.Preview.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * Stand-in for the GL camera preview renderer (not available off a device): a GLSurfaceView with no
 * renderer that draws nothing and runs the tasks queued for the GL thread at once.
 */
public class GlPreviewView extends GLSurfaceView {

    public GlPreviewView(Context context) {
        super(context);
    }

    public GlPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void queueEvent(Runnable r) {
        // This runs on the caller's thread at once. GLSurfaceView instead queues the task for its
        // GL thread.
        r.run();
    }
}
