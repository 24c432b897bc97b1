/*
 * Lets the user browse directories and pick a writable one, showing a folder's subfolders as rows
 * in a list inside an alert dialog. onCreateDialog builds the list view and the dialog first,
 * because showFolder writes into both. It then opens the saved location, falling back to DCIM or
 * the root when that folder is not writable. showFolder is the only code that assigns
 * currentFolder: it rebuilds the sorted FolderItem rows and retitles the dialog. The OK and New
 * folder buttons act on currentFolder, FolderCreateListener calls showFolder again after creating
 * a folder, and a successful OK leaves the chosen folder's short or full name in displayName.
 */
package com.ss.camera.UI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.selfiecam.photoeditor.R;
import com.ss.camera.BitmapHolder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FolderChooserDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Both arguments are the same literal, so isSelfieCam is true and the start folder
        // defaults to "SelfieCam" when no save location is stored.
        boolean isSelfieCam = TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
        File startFolder = BitmapHolder.getSaveDirectory(!isSelfieCam ? sharedPreferences.getString("preference_save_location", "Nice Camera")
                : sharedPreferences.getString("preference_save_location", "SelfieCam"));

        listView = new ListView(getActivity());
        // Tapping any row, including the parent row and the DCIM shortcut, moves into that row's
        // folder rather than choosing it; choosing happens only through OK.
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
                File file = ((FolderItem) adapterview.getItemAtPosition(i)).file;
                showFolder(file);
            }

        });
        // The buttons get null listeners here and are wired in onShow instead, because
        // AlertDialog's own button handling dismisses the dialog after every click, and OK and New
        // folder must be able to keep it open.
        dialog = (new android.app.AlertDialog.Builder(getActivity())).setView(listView).setPositiveButton(android.R.string.ok, null).setNeutralButton(R.string.new_folder, null).setNegativeButton(android.R.string.cancel, null).create();
        dialog.setOnShowListener(new android.content.DialogInterface.OnShowListener() {

            public final void onShow(DialogInterface dialoginterface) {
                // The dialog closes only when there is a
                // current folder and it is writable; otherwise a toast is shown and the dialog
                // stays open.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new android.view.View.OnClickListener() {

                    public final void onClick(View view) {
                        boolean flag = false;
                        if (currentFolder != null)
                            if (isWritable()) {
                                File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                String path = currentFolder.getAbsolutePath();
                                // Example: a folder Camera directly inside DCIM gives displayName
                                // "Camera", while a folder anywhere else, or the root with no
                                // parent, keeps its full absolute path.
                                if (currentFolder.getParentFile() == null || !currentFolder.getParentFile().equals(dcim)) {
                                    displayName = path;
                                } else {
                                    displayName = currentFolder.getName();
                                }
                                flag = true;
                            } else {
                                Toast.makeText(getActivity(), R.string.cant_write_folder, Toast.LENGTH_SHORT).show();
                            }
                        if (flag) {
                            dialog.dismiss();
                        }
                    }

                });
                // New folders are offered only inside a
                // writable current folder.
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new android.view.View.OnClickListener() {

                    public final void onClick(View view) {
                        if (currentFolder != null)
                            if (isWritable()) {
                                // The typed name is read only when the prompt's OK is pressed, by
                                // FolderCreateListener, which gets this EditText and the chooser
                                // passed in.
                                EditText nameInput = new EditText(getActivity());
                                nameInput.setSingleLine();
                                nameInput.setFilters(new InputFilter[]{
                                        new FileNameFilter()
                                });
                                (new android.app.AlertDialog.Builder(getActivity())).setTitle(R.string.enter_new_folder).setView(nameInput).setPositiveButton(android.R.string.ok, new FolderCreateListener(FolderChooserDialog.this, nameInput)).setNegativeButton(android.R.string.cancel, null).create().show();
                            } else {
                                Toast.makeText(getActivity(), R.string.cant_write_folder, Toast.LENGTH_SHORT).show();
                            }

                    }
                });
            }

        });
        // If mkdirs fails, the folder stays missing and cannot be written, so the isWritable check
        // below moves the dialog to a fallback.
        if (!startFolder.exists()) {
            startFolder.mkdirs();
        }
        showFolder(startFolder);
        // Fallback order: the saved folder, then the public DCIM folder, then the file system
        // root.
        if (!isWritable()) {
            showFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
            if (currentFolder == null) {
                showFolder(new File("/"));
            }
        }
        return dialog;
    }

    /**
     * The folder being listed; null until showFolder is first given a non-null folder.
     * FolderCreateListener reads it as the parent for new folders.
     */
    File currentFolder;
    /**
     * Set only when OK succeeds: the bare name for a direct child of DCIM, otherwise the absolute
     * path.
     */
    protected String displayName;

    /**
     * A null folder is ignored and the current listing stays. Example: showing DCIM/Camera gives
     * the parent row (DCIM, order 0), no separate DCIM shortcut because the parent already is
     * DCIM, then the subdirectories by name; plain files are not listed.
     */
    final void showFolder(File folderToShow) {
        if (folderToShow != null) {

            File files[] = null;
            // listFiles returns null for a path it cannot list, and an exception is only logged;
            // either way files stays null and the rows hold just the parent and DCIM entries.
            try {
                files = folderToShow.listFiles();
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<FolderItem> folderItems = new ArrayList();
            if (folderToShow.getParentFile() != null) {
                folderItems.add(new FolderItem(folderToShow.getParentFile(), getResources().getString(R.string.parent_folder), 0));
            }
            File dcimFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            // The DCIM shortcut is left out when DCIM is the shown folder itself or its parent,
            // where it would duplicate the title or the parent row.
            if (!dcimFile.equals(folderToShow) && !dcimFile.equals(folderToShow.getParentFile())) {
                folderItems.add(new FolderItem(dcimFile, null, 1));
            }
            if (files != null) {
                int i = 0;
                for (int j = files.length; i < j; ++i) {
                    File file = files[i];
                    if (file.isDirectory()) {
                        folderItems.add(new FolderItem(file, null, 2));
                    }
                }

            }
            // compareTo puts the parent row first, the DCIM shortcut second, then subfolders in
            // case-insensitive name order.
            Collections.sort(folderItems);
            ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, folderItems);
            listView.setAdapter(adapter);
            // currentFolder and the title change only after the new adapter is set, so both
            // describe the list on screen.
            currentFolder = folderToShow;
            dialog.setTitle(currentFolder.getAbsolutePath());
        }
    }

    private ListView listView;
    private AlertDialog dialog;

    /**
     * Returns false when there is no current folder or when canWrite throws, so both buttons treat
     * an unknown state as read-only.
     */
    private boolean isWritable() {
        boolean flag = false;

        boolean folder = false;
        try {
            if (currentFolder != null) {
                if (currentFolder.canWrite())
                    folder = true;

            }
        } catch (Exception e) {
        }
        flag = folder;

        return flag;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FolderChooserDialog");
        MobclickAgent.onResume(getActivity());
        // Re-lists the current folder so folders created or removed while paused show up; a null
        // currentFolder is ignored by showFolder.
        showFolder(currentFolder);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FolderChooserDialog");
        MobclickAgent.onPause(getActivity());
    }



    /**
     * Returning an empty string drops the whole inserted chunk when any of its characters is in
     * the forbidden set, so a paste with one bad character adds nothing; returning null keeps the
     * input as typed.
     */
    private static final class FileNameFilter implements InputFilter {

        public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int index = start; index < end; index++) {
                if ("|\\?*<\":>".indexOf(source.charAt(index)) != -1) {
                    return "";
                }
            }

            return null;
        }

        private FileNameFilter() {
        }

    }

    /**
     * One list row. Rows are grouped by sortOrder, and within a group names are compared in lower
     * case under US locale rules, so "camera" and "Camera" compare equal and hash alike.
     */
    private static final class FolderItem implements Comparable {

        final File file;
        private final String label;
        // 0 = parent folder, 1 = DCIM shortcut, 2 = subfolder
        private final int sortOrder;

        public final int compareTo(Object obj) {
            FolderItem other = (FolderItem) obj;
            int result;
            if (sortOrder < other.sortOrder) {
                result = -1;
            } else if (sortOrder > other.sortOrder) {
                result = 1;
            } else {
                // Example: subfolders "b" and "A" compare as "b" and "a", so "A" sorts first.
                result = file.getName().toLowerCase(Locale.US).compareTo(other.file.getName().toLowerCase(Locale.US));
            }
            return result;
        }

        public final boolean equals(Object obj) {
            boolean equal = true;
            if (!(obj instanceof FolderItem)) {
                equal = false;
            } else {
                FolderItem other = (FolderItem) obj;
                if (sortOrder != other.sortOrder) {
                    equal = false;
                } else if (!file.getName().toLowerCase(Locale.US).equals(other.file.getName().toLowerCase(Locale.US))) {
                    equal = false;
                }
            }
            return equal;
        }

        public final int hashCode() {
            return file.getName().toLowerCase(Locale.US).hashCode();
        }

        /**
         * The ArrayAdapter shows this text: the fixed label for the parent row, otherwise the
         * folder's own name.
         */
        public final String toString() {
            String text;
            if (label != null) {
                text = label;
            } else {
                text = file.getName();
            }
            return text;
        }

        FolderItem(File file, String label, int sortOrder) {
            super();
            this.file = file;
            this.label = label;
            this.sortOrder = sortOrder;
        }
    }
}
