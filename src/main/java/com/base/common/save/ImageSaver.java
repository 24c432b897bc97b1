/*
 * Builds and shows the save dialog: one radio button per offered size, a JPG/PNG choice, the
 * target folder and a remember box, then reports the choice through SaveCallback. The constructor
 * only stores its arguments, and show does all the work. On OK the checked size and format are
 * packed into a SaveParams and passed to onSave with whether the dialog should appear again. A
 * null or empty size list skips the dialog and calls onError.
 */
package com.base.common.save;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selfiecam.photoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The save dialog every editor opens: the output size and the format (JPG or PNG), a box to keep the choice and
 * not be asked again, then the callback with what was chosen. The editor itself writes the file.
 */
public class ImageSaver {

    private final Context context;
    private final String defaultLabel;
    private final String defaultFormat;
    private final String savePath;
    private final List<ImageInfo> infos;
    private final SaveCallback callback;

    /**
     * @param defaultLabel  label of the size selected at first ("Original")
     * @param defaultFormat format selected at first (".jpg" or ".png")
     * @param savePath      where the editor will write, shown in the dialog
     * @param infos         the sizes offered (ResolutionHelper)
     */
    public ImageSaver(Context context, String defaultLabel, String defaultFormat, String savePath,
                      List<ImageInfo> infos, SaveCallback callback) {
        this.context = context;
        this.defaultLabel = defaultLabel;
        this.defaultFormat = defaultFormat;
        this.savePath = savePath;
        this.infos = infos;
        this.callback = callback;
    }

    public void show() {
        // With no sizes there would be no button to check below, so the callback gets the error
        // and no dialog is built.
        if (infos == null || infos.isEmpty()) {
            callback.onError();
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_image_saver, null);

        RadioGroup sizeGroup = (RadioGroup) view.findViewById(R.id.save_size_group);
        final List<RadioButton> sizeButtons = new ArrayList<RadioButton>();
        for (int i = 0; i < infos.size(); i++) {
            ImageInfo info = infos.get(i);
            RadioButton button = new RadioButton(context);
            // Button i gets id i + 1, so no button gets -1, which RadioGroup.check treats as
            // clearing the selection.
            button.setId(i + 1);
            button.setText(context.getString(R.string.save_size_item, info.label, info.width, info.height));
            sizeGroup.addView(button);
            sizeButtons.add(button);
        }
        // Falls back to the first size when no label matches, and the last match wins when several
        // do. For example, labels Small, Original, Original with defaultLabel Original select
        // index 2.
        int selected = 0;
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).label.equals(defaultLabel)) {
                selected = i;
            }
        }
        sizeGroup.check(sizeButtons.get(selected).getId());

        final RadioButton pngButton = (RadioButton) view.findViewById(R.id.save_format_png);
        RadioButton jpgButton = (RadioButton) view.findViewById(R.id.save_format_jpg);
        // Any format other than exactly .png, null included, selects JPG.
        if (".png".equals(defaultFormat)) {
            pngButton.setChecked(true);
        } else {
            jpgButton.setChecked(true);
        }

        TextView pathView = (TextView) view.findViewById(R.id.save_path);
        if (savePath != null) {
            // Only the parent folder of savePath is shown, e.g. /sdcard/Pictures/a.jpg shows
            // /sdcard/Pictures.
            pathView.setText(context.getString(R.string.save_folder, new File(savePath).getParent()));
        }
        final CheckBox rememberBox = (CheckBox) view.findViewById(R.id.save_remember);

        view.findViewById(R.id.save_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.save_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveParams params = new SaveParams();
                // The size is found by position: button i was built from infos.get(i), so the
                // button list and infos share indexes.
                for (int i = 0; i < sizeButtons.size(); i++) {
                    if (sizeButtons.get(i).isChecked()) {
                        params.imageInfo = infos.get(i);
                    }
                }
                params.format = pngButton.isChecked() ? ".png" : ".jpg";
                dialog.dismiss();
                // The flag is inverted, so a ticked remember box means the dialog should not show
                // next time; the dialog is dismissed before the callback runs.
                callback.onSave(params, !rememberBox.isChecked());
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
