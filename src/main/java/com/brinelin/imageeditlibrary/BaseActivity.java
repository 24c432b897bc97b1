/*
 * Base activity that reports each resume and pause to MobclickAgent and offers a static factory
 * for a LoadingDialog bound to a given context.
 */
package com.brinelin.imageeditlibrary;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.progress.loading.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {
    public static LoadingDialog createLoadingDialog(Context context) {
        return new LoadingDialog(context);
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
}
