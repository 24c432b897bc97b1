/*
 * Base activity that reports each resume and pause to the Umeng analytics agent, always after the
 * framework's own lifecycle callback has run.
 */
package com.telvivo.photolib.collage;

import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {
    /*foreground*/
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /*background*/
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
