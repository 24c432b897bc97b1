package com.progress.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.progress.loading.rotate.RotateLoading;

/**
 * Stand-in for the loading dialog of the spinner library (com.progress.loading.LoadingDialog, not served): a
 * borderless dialog with a RotateLoading spinner and an optional message. Attached to a view, it covers that view
 * and centres the spinner on it; otherwise it sits in the middle of the screen.
 */
public class LoadingDialog extends Dialog {

    private final RotateLoading loading;
    private final TextView messageView;
    private View container;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        loading = new RotateLoading(context);
        int size = (int) (48 * density);
        content.addView(loading, new LinearLayout.LayoutParams(size, size));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setVisibility(View.GONE);
        content.addView(messageView);
        setContentView(content, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /** Lays the dialog over the given view when it shows. */
    public void attachTo(View view) {
        container = view;
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null && container != null && container.getWidth() > 0) {
            int[] location = new int[2];
            container.getLocationOnScreen(location);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = location[0];
            params.y = location[1];
            params.width = container.getWidth();
            params.height = container.getHeight();
            window.setAttributes(params);
        }
        super.show();
        loading.start();
    }

    @Override
    public void dismiss() {
        loading.stop();
        super.dismiss();
    }
}
