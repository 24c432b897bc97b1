/*
 * Acts as a pass-through launcher: it opens MainActivity with a boolean take-photo extra and
 * finishes at once, so it does not stay on the back stack.
 */
package com.ss.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

public class TakePhoto extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        // An existing MainActivity is reused instead of stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This key, set to true, is the only data handed to MainActivity.
        intent.putExtra("net.sourceforge.opencamera.TAKE_PHOTO", true);
        this.startActivity(intent);
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TakePhoto");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TakePhoto");
        MobclickAgent.onPause(this);
    }
}
