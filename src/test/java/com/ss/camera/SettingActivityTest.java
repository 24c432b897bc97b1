/*
 * Launches SettingActivity with Robolectric and checks what each row does when clicked: the
 * privacy page in a WebView inside the layout and the back key's two steps, the version row's
 * store link with its fallbacks, the share text, and the rating dialog. Each test builds a fresh
 * activity through start() and reads outgoing intents from a shadow rather than letting them
 * resolve.
 */
package com.ss.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.ComponentName;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.selfiecam.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * setup() runs create, start and resume, so the views can be clicked at once. No launch intent
     * is needed here.
     */
    private SettingActivity start() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void privacyShowsThePageAndBackHidesItFirst() {
        SettingActivity activity = start();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(View.GONE, webView.getVisibility());
        // The privacy page is a local asset, loaded into the WebView that starts out hidden.
        activity.findViewById(R.id.privacy_policy).performClick();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("file:///android_asset/privacy.html", shadowOf(webView).getLastLoadedUrl());
        // the first back hides the page, the second leaves the screen
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, webView.getVisibility());
        assertTrue(!activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void versionOpensTheStorePageOrToastsWithoutAStore() {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity activity = start();
        // no activity takes market:// nor https: the toast
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.version).performClick();
        assertEquals(activity.getString(R.string.no_google_play_toast), ShadowToast.getTextOfLatestToast());

        // a browser: the https page of this package, open to any app
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        activity.findViewById(R.id.version).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.selfiecam.photoeditor", intent.getDataString());
        // A null package leaves the intent open to any browser rather than pinning it to one app.
        assertEquals(null, intent.getPackage());
    }

    @Test
    public void shareOffersTheTextToAChooser() {
        SettingActivity activity = start();
        // The shared text is the share_message string, sent as text/plain inside a chooser.
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.share_message), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateDialogOpensTheStoreAndLaterCloses() {
        SettingActivity activity = start();
        // The row and the dialog's button share the id R.id.rate. "Later" only dismisses, while
        // the dialog's rate button dismisses and also starts the store intent.
        activity.findViewById(R.id.rate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.later).performClick();
        assertTrue(!dialog.isShowing());

        activity.findViewById(R.id.rate).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rate).performClick();
        assertTrue(!dialog.isShowing());
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // This one uses the market scheme, unlike the version row's https fallback.
        assertEquals("market://details?id=com.selfiecam.photoeditor", market.getDataString());
    }
}
