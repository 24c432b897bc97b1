/*
 * Saves an edited bitmap for one editor and closes that editor on request. save either reads the
 * size and format kept under the editor's prefix, or shows ImageSaver and stores the choice when
 * the user turns the dialog off. Both paths run SaveTask, which scales and writes the bitmap on a
 * background thread, then on success scans the file, sets the result and opens ShareActivity. Each
 * construction registers this object as a receiver, so its owner must unregister it once.
 */
package com.base.common.save;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.base.common.ShareActivity;
import com.base.common.helper.AppReceivers;
import com.base.common.image.ResolutionHelper;
import com.brinelin.imageeditlibrary.editimage.utils.BitmapSaver;
import com.brinelin.imageeditlibrary.editimage.utils.MediaScanner;
import com.selfiecam.photoeditor.R;

import java.util.ArrayList;

/**
 * The save of the image and beauty editors, as the other editors save: the save dialog (a kept choice skips it), the
 * image at the chosen size written to the output path (".png" in place of ".jpg" for PNG), scanned, handed back as
 * the result and shown on the share screen. It is registered for "receiver_finish", which closes the editor; the
 * editor unregisters it when it is destroyed.
 */
public class EditorSaver extends BroadcastReceiver {
    private final Activity activity;
    private final String prefix;
    private final String filePath;
    private final String outputPath;

    /**
     * Registration comes first, which is fine: onReceive only touches activity, and delivery is
     * posted to the main thread after this constructor has returned.
     */
    public EditorSaver(Activity activity, String prefix, String filePath, String outputPath) {
        AppReceivers.register(activity, this, new IntentFilter("receiver_finish"));
        this.activity = activity;
        this.prefix = prefix;
        this.filePath = filePath;
        this.outputPath = outputPath;
    }

    public void save(final Bitmap bitmap) {
        // The size choices are built from this bitmap's own width and height, and a kept choice is
        // looked up by its label in this same list.
        ArrayList<ImageInfo> infos = ResolutionHelper.buildResolutions(activity.getResources(), bitmap.getWidth(), bitmap.getHeight());
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // Keys are the prefix plus a fixed suffix, e.g. "edit_save_dialog_need_show" for the image
        // editor, so each editor keeps its own choice. A missing flag reads as true, so the dialog
        // shows on the first save.
        if (!prefs.getBoolean(prefix + "_save_dialog_need_show", true)) {
            SaveParams params = new SaveParams();
            params.imageInfo = ResolutionHelper.findResolution(infos, prefs.getString(prefix + "_save_quality_without_show_save_dialog", null));
            params.format = prefs.getString(prefix + "_save_format_without_show_save_dialog", ".jpg");
            new SaveTask(params).execute(bitmap);
            return;
        }
        new ImageSaver(activity, activity.getString(R.string.save_size_original), ".jpg", outputPath, infos, new SaveCallback() {
            @Override
            public void onSave(SaveParams params, boolean showDialogNextTime) {
                // The choice is stored only when "show next time" is off; the label and format
                // written here are what the branch above reads back.
                if (!showDialogNextTime) {
                    prefs.edit().putBoolean(prefix + "_save_dialog_need_show", false)
                            .putString(prefix + "_save_quality_without_show_save_dialog", ResolutionHelper.getResolutionLabel(params))
                            .putString(prefix + "_save_format_without_show_save_dialog", params.format).apply();
                }
                new SaveTask(params).execute(bitmap);
            }

            @Override
            public void onError() {
                Toast.makeText(activity, R.string.save_error, Toast.LENGTH_SHORT).show();
            }
        }).show();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }

    private final class SaveTask extends AsyncTask<Bitmap, Void, Boolean> {
        private final SaveParams params;
        private final String path;

        SaveTask(SaveParams params) {
            this.params = params;
            // For PNG every ".jpg" in the path becomes ".png", e.g. /x/out.jpg becomes /x/out.png;
            // a path without ".jpg" is used as it is. The same path is scanned and returned.
            path = ".png".equals(params.format) ? outputPath.replace(".jpg", ".png") : outputPath;
        }

        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            // With no matching size nothing is written, and onPostExecute shows the error toast.
            if (params.imageInfo == null) {
                return false;
            }
            // The bitmap is resized with filtering to the chosen size, e.g. from 2000x1500 down to
            // 1000x750.
            Bitmap bitmap = Bitmap.createScaledBitmap(bitmaps[0], params.imageInfo.width, params.imageInfo.height, true);
            return ".png".equals(params.format) ? BitmapSaver.savePng(bitmap, path) : BitmapSaver.saveJpg(bitmap, path);
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            if (!saved) {
                Toast.makeText(activity, R.string.save_error, Toast.LENGTH_SHORT).show();
                return;
            }
            MediaScanner.scanImage(activity, path);
            // extra_output carries the path actually written, so a PNG save reports the .png name,
            // while file_path keeps the source image. The same intent is both the caller's result
            // and the share screen's input.
            Intent intent = new Intent(activity, ShareActivity.class).putExtra("file_path", filePath).putExtra("extra_output", path);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.startActivity(intent);
        }
    }
}
