/*
 * Shows a start screen with two tappable panels that each open a single-image picker under a
 * different request code, then sends the picked image path to one of two editing screens chosen by
 * that code. Before launching the picker, each click also stores 0 or 1 in a shared static result
 * field. A receiver registered in onCreate for the "receiver_finish" broadcast closes this screen,
 * and onDestroy unregisters it once. Result codes 17 and 18 reopen the picker or hand over to a
 * camera screen by broadcast, and any other result that is not OK closes the activity.
 */
package com.mibenex.blurphoto.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.base.common.helper.AppReceivers;
import com.mibenex.blurphoto.R;
import com.mibenex.blurphoto.util.AppConfig;
import com.gallery.editimagesingleselector.ImageSingleSelectorActivity;
import com.umeng.analytics.MobclickAgent;

import image.beauty.com.colordemo.BlurPhotoActivity;

public class BlurStartActivity extends Activity {
    private FinishReceiver finishReceiver;
    private IntentFilter intentFilter;
    private LinearLayout shapeLayout;
    private LinearLayout startLayout;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // The start panel uses request code 2, which onActivityResult routes to
            // BlurMainActivity; the shape panel uses request code 1, which goes to
            // BlurPhotoActivity.
            if (view.equals(BlurStartActivity.this.startLayout)) {
                // Records in a static field shared across screens which panel launched the picker:
                // 0 for this panel, 1 for the shape panel.
                com.base.common.helper.ActivityResults.resultCode = 0;
                ImageSingleSelectorActivity.start(BlurStartActivity.this, 2);
                BlurStartActivity.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out_to_half_left);
            } else if (view.equals(BlurStartActivity.this.shapeLayout)) {
                com.base.common.helper.ActivityResults.resultCode = 1;
                ImageSingleSelectorActivity.start(BlurStartActivity.this, 1);
                BlurStartActivity.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out_to_half_left);
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_start);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.startLayout = (LinearLayout) findViewById(R.id.ll_start);
        this.startLayout.setOnClickListener(this.clickListener);
        this.shapeLayout = (LinearLayout) findViewById(R.id.ll_shape);
        this.shapeLayout.setOnClickListener(this.clickListener);
        // Lets other screens close this one by broadcasting the "receiver_finish" action;
        // FinishReceiver just calls finish.
        this.intentFilter = new IntentFilter("receiver_finish");
        this.finishReceiver = new FinishReceiver();
        AppReceivers.register(this, this.finishReceiver, this.intentFilter);
        // Stored globally so that BitmapUtils.decodeSampled can pick sample sizes by screen
        // density; until this runs the value stays 0, which takes the lower-density branch.
        AppConfig.screenDensity = getResources().getDisplayMetrics().densityDpi;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back finishes explicitly, and the event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The filter doubles as a registered flag: nulling it keeps a repeated onDestroy from
        // unregistering the receiver twice.
        if (this.intentFilter != null) {
            unregisterReceiver(this.finishReceiver);
            this.intentFilter = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The first selected path goes to the screen matching the request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    BlurPhotoActivity.start(this, intent.getStringArrayListExtra("select_result").get(0));
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out_to_half_left);
                    return;
                case 2:
                    BlurMainActivity.start(this, intent.getStringArrayListExtra("select_result").get(0));
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out_to_half_left);
                    return;
                default:
                    return;
            }
        } else if (17 == resultCode) {
            if ("reselect_image_Action".equals(intent.getAction())) {
                switch (requestCode) {
                    case 17:
                        ImageSingleSelectorActivity.start(this, 1);
                        overridePendingTransition(R.anim.activity_in_from_left_to_screen, R.anim.activity_out);
                        return;
                    case 18:
                        ImageSingleSelectorActivity.start(this, 2);
                        overridePendingTransition(R.anim.activity_in_from_left_to_screen, R.anim.activity_out);
                        return;
                    default:
                        return;
                }
            }
        } else if (18 == resultCode) {
            if ("go_to_camera_action".equals(intent.getAction())) {
                // Finishes this screen first, then broadcasts "camera_x_to_camera" so another
                // screen can take over.
                finish();
                sendBroadcast(new Intent("camera_x_to_camera"));
            }
        } else {
            // This also covers RESULT_CANCELED (0), so backing out of the picker closes the start
            // screen as well.
            finish();
        }
    }

    private final class FinishReceiver extends BroadcastReceiver {
        private FinishReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            BlurStartActivity.this.finish();
        }
    }
}
