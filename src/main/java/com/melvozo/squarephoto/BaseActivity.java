/*
 * Reports each resume and pause to the MobclickAgent analytics agent after the normal lifecycle
 * step, so every subclass gets session tracking.
 */
package com.melvozo.squarephoto;

import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {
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
}
