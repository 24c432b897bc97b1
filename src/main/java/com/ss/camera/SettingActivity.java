/*
 * Shows a full-screen settings page with rows for back, version, rate, share and privacy policy,
 * plus a label holding the version name and code read from the package manager. Every row routes
 * its click to onClick, which switches on the view id. The version row opens the store page
 * through tryStartActivity, first in the store app and then in a browser. The privacy row reveals
 * a web view over the page, and onKeyDown checks that view's visibility to decide whether back
 * hides it or closes the activity. onResume and onPause bracket the page for the analytics agent.
 */
package com.ss.camera;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.image.singleselector.util.DensityUtil;
import com.image.singleselector.util.RateHelper;
import com.selfiecam.photoeditor.R;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout backUpButton;
    private LinearLayout versionButton;
    private LinearLayout rateButton;
    private LinearLayout shareButton;
    private LinearLayout privacyPolicyButton;
    private TextView versionCodeView;
    private WebView webView;
    private PackageInfo packageInfo;
    private PackageManager packageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of it.
        this.requestWindowFeature(1);
        this.setContentView(R.layout.activity_setting);
        this.backUpButton = (LinearLayout) this.findViewById(R.id.back_up);
        this.versionButton = (LinearLayout) this.findViewById(R.id.version);
        this.rateButton = (LinearLayout) this.findViewById(R.id.rate);
        this.shareButton = (LinearLayout) this.findViewById(R.id.share);
        this.privacyPolicyButton = (LinearLayout) this.findViewById(R.id.privacy_policy);
        this.versionCodeView = (TextView) this.findViewById(R.id.version_code);
        this.webView = (WebView) this.findViewById(R.id.webview);
        this.packageManager = this.getPackageManager();

        try {
            this.packageInfo = this.packageManager.getPackageInfo(this.getPackageName(), 0);
            // For versionName 1.2 and versionCode 12 the label reads the version_code string
            // followed by ": v1.2 (12)". If the lookup throws, the label keeps its layout text and
            // packageInfo stays null.
            this.versionCodeView.setText(this.getResources().getString(R.string.version_code) + ": v" + this.packageInfo.versionName + " (" + this.packageInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        this.backUpButton.setOnClickListener(this);
        this.versionButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.rateButton.setOnClickListener(this);
        this.privacyPolicyButton.setOnClickListener(this);
        // The fullscreen flag is passed as both value and mask, so only that bit changes.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setBackgroundDrawable(null);
    }

    @Override
    public void onClick(View v) {
        // Ids not matched below are ignored; the five registered rows are the only views sending
        // clicks here.
        switch (v.getId()) {
            case R.id.back_up:
                this.finish();
                // 0 gives the screen underneath no enter animation while this activity leaves with
                // activity_out; the back key uses the same pair.
                this.overridePendingTransition(0, R.anim.activity_out);
                break;
            case R.id.share:
                // Any exception while sharing is only printed, and the screen stays as it is.
                try {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.SUBJECT", this.getResources().getString(R.string.share_subject));
                    intent.putExtra("android.intent.extra.TEXT", this.getResources().getString(R.string.share_message));
                    this.startActivity(Intent.createChooser(intent, this.getResources().getString(R.string.btn_share)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.version:
                String appPackageName = this.getPackageName();
                Intent intent = new Intent("android.intent.action.VIEW");
                // The market: link is pinned to the store app's package; when that app is missing,
                // tryStartActivity returns false and the same intent is retried as a web link.
                intent.setData(Uri.parse("market://details?id=" + appPackageName));
                intent.setPackage("com.android.vending");
                if (!tryStartActivity(this, intent)) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    // Clearing the package lets any browser take the https link; leaving it set
                    // would limit the retry to the store app again.
                    intent.setPackage(null);
                    if (!tryStartActivity(this, intent)) {
                        Toast.makeText(this, this.getString(R.string.no_google_play_toast), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.rate:
                // Inflated with no parent because the dialog becomes its parent through
                // setContentView.
                View layout = View.inflate(this, R.layout.nice_dialog_rate, null);
                TextView content = (TextView) layout.findViewById(R.id.content);
                content.setText("If you like SelfieCam, please rate us 5 stars in Play Store to encourage us, thanks.");
                final Button rateOkButton = (Button) layout.findViewById(R.id.rate);
                final TextView rateLaterButton = (TextView) layout.findViewById(R.id.later);
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(layout);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                rateLaterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                rateOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        MobclickAgent.onEvent(SettingActivity.this, "gallery_click_rate");
                        RateHelper.openMarket(SettingActivity.this, SettingActivity.this.getPackageName());
                        dialog.dismiss();
                    }
                });
                // Layout params are changed after show() and then written back with setAttributes.
                // Width becomes 306 dp converted to pixels and rounded, and -2 is WRAP_CONTENT, so
                // height follows the content.
                dialog.show();
                WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
                dialogParams.width = Math.round(DensityUtil.dpToPx(this, 306.0F));
                dialogParams.height = -2;
                // Touches outside do not close the dialog, but it stays cancelable, so back still
                // dismisses it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setAttributes(dialogParams);
                // Logged each time the dialog opens, whether or not the user goes on to rate.
                MobclickAgent.onEvent(this, "gallery_click_like");
                break;
            case R.id.privacy_policy:
                // The page is loaded from the app's bundled assets on every click, even if it was
                // shown before.
                this.webView.loadUrl("file:///android_asset/privacy.html");
                // The web view overlays the settings until back hides it.
                this.webView.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Returns true once startActivity returns. Only ActivityNotFoundException is turned into
     * false; other exceptions reach the caller.
     */
    private static boolean tryStartActivity(Context context, Intent intent) {
        boolean success = false;

        try {
            context.startActivity(intent);
            success = true;
        } catch (ActivityNotFoundException e) {
            ;
        }

        return success;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first hides a visible privacy page, and only exits when
        // none is shown. The key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.webView != null && this.webView.getVisibility() == View.VISIBLE) {
                this.webView.setVisibility(View.GONE);
            } else {
                this.finish();
                this.overridePendingTransition(0, R.anim.activity_out);
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause use the same name, so the analytics agent can
        // pair them.
        MobclickAgent.onPageStart("SettingActivity");
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SettingActivity");
        MobclickAgent.onPause(this);
    }
}
