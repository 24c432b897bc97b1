/*
 * Holds shared helpers: an emptiness test for strings, DES decryption of Base64 text with a fixed
 * key, a package-name check that ends the process, and a remote check that can show an update
 * dialog. verifySignature and checkUpdate both keep their fixed strings in encrypted form and pass
 * them through decrypt before use. Presses of the dialog's later button are counted in default
 * shared preferences under click_later_count and mirrored in the static clickLaterCount.
 */
package com.image.singleselector.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.image.singleselector.R;
import com.lzy.okgo.OkGo;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONObject;

public final class CommonHelper {
    /**
     * Last value written to click_later_count by the dialog's later button; it starts at 0 in each
     * process and is not read back by this class.
     */
    public static int clickLaterCount = 0;

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * Decodes the Base64 input, decrypts it with DES using the fixed key, and builds a String from
     * the result with the platform default charset. Any failure, such as bad Base64 or bad
     * padding, is swallowed and the input is returned unchanged, so callers cannot tell a failed
     * decrypt from plain text.
     */
    public static String decrypt(String message) {
        try {
            final String keyString = "1234abcd";
            DESKeySpec keySpec = new DESKeySpec(keyString.getBytes("UTF-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);

            byte[] encrypedWithoutB64 = Base64.decode(message, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plainTextPwdBytes = cipher.doFinal(encrypedWithoutB64);
            return new String(plainTextPwdBytes);
        } catch (Exception ignored) {
        }
        return message;
    }


    private static String packageSegment1 = "wnCdLBZ0w1E=";
    private static String packageSegment2 = "3LfOHtjzVvY=";
    private static String packageSegment3 = "Q2Pz2idwS78=";

    // Kills the process when the app's package name differs from the expected one
    public static void verifySignature(boolean check, Activity context) {
        // Only runs when check is false. The expected name is the four decrypted parts joined with
        // dots, with the second part used both second and last.
        if (!check) {
            StringBuilder builder = new StringBuilder();
            builder.append(decrypt(packageSegment1)).append(".")
                    .append(decrypt(packageSegment2)).append(".")
                    .append(decrypt(packageSegment3)).append(".")
                    .append(decrypt(packageSegment2));
            String expectedPackageName = builder.toString();

            if (!expectedPackageName.equals(context.getPackageName())) {
                // Ends the current process at once, without finishing activities, when the running
                // package differs from the expected name.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    public static void checkUpdate(Activity context) {
        boolean isNetworkConnectAvailable = false;
        ConnectivityManager connectivity;
        // Network availability is only checked when context is non-null; otherwise nothing is
        // requested.
        if (context != null) {
            connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                isNetworkConnectAvailable = info.isAvailable();
            }
        }
        if (isNetworkConnectAvailable) {
            String url = "A+OutiWhLuWQYIF1f0V2D39jh4cfniDvw3sh6CxbqoYVtHdSHcvb0ieEi8mRMooV4kNoEl/U04w=";
            // The request address is decrypted at call time, and the callback runs when the
            // response arrives, after this method has returned.
            OkGo.<String>get(decrypt(url)).execute(new com.lzy.okgo.callback.StringCallback() {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                    if (response.body() != null) {
                        try {
                            JSONObject jSONObject = new JSONObject(response.body());
                            final String sourcePackage = jSONObject.getString("transfer_s_pkgname");
                            final String targetPackage = jSONObject.getString("transfer_t_pkgname");
                            final String msg = jSONObject.getString("transfer_msg");
                            // The dialog is shown only when both package names are non-empty and
                            // the source name equals this app's package; a response missing any of
                            // the three keys throws JSONException, which is only logged.
                            if (!sourcePackage.equals("") && !targetPackage.equals("") && sourcePackage.equals(context.getPackageName())) {
                                // Building the dialog touches views, so it is posted to the UI
                                // thread from the network callback.
                                com.lzy.okgo.utils.HttpUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
                                        int count = pre.getInt("click_later_count", 0);
                                        View view = View.inflate(context, R.layout.dialog_update, null);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        // The dialog is not cancelable, so it closes only through
                                        // one of its two buttons.
                                        builder.setCancelable(false);
                                        builder.setView(view);
                                        TextView contentTv = (TextView) view.findViewById(R.id.content);
                                        TextView updateTv = (TextView) view.findViewById(R.id.update);
                                        TextView laterTv = (TextView) view.findViewById(R.id.later);
                                        contentTv.setText(msg);
                                        // Once the later button has been pressed three times
                                        // across launches, the stored count is 3 and the button is
                                        // greyed out and disabled, leaving only the update button.
                                        if (count == 3) {
                                            laterTv.setTextColor(0xFF999999);
                                            laterTv.setEnabled(false);
                                        }
                                        final AlertDialog dialog = builder.create();

                                        updateTv.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                                // Passes the package name from the response, not
                                                // this app's own, to RateHelper.openMarket.
                                                RateHelper.openMarket(context, targetPackage);
                                            }
                                        });
                                        laterTv.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Reads the stored count fresh and adds one, so each
                                                // press persists: 0 becomes 1, then 2, then 3, after
                                                // which the next dialog disables this button.
                                                clickLaterCount = PreferenceManager.getDefaultSharedPreferences(context).getInt("click_later_count", 0) + 1;
                                                SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
                                                pre.edit().putInt("click_later_count", clickLaterCount).apply();
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                    }
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }

    }
}
