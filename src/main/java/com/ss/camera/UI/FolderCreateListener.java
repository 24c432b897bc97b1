/*
 * Handles OK in the new-folder prompt: it creates a folder with the entered name inside the
 * chooser's current folder, then lists that folder again so the new entry appears without moving
 * into it.
 */
package com.ss.camera.UI;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.selfiecam.photoeditor.R;

import java.io.File;

final class FolderCreateListener implements android.content.DialogInterface.OnClickListener {

	public final void onClick(DialogInterface dialogInterface, int i) {
		// An empty name does nothing and shows no message, while the prompt still closes as its OK
		// normally does.
		if (nameInput.getText().length() != 0) {
			try {
				String fullFolderName = folderChooser.currentFolder.getAbsolutePath() + File.separator + nameInput.getText().toString();
				File folder = new File(fullFolderName);
				// An existing entry with that name only shows a toast; a false result from mkdirs
				// or any exception shows the failure toast.
				if (folder.exists()) {
					Toast.makeText(folderChooser.getActivity(), R.string.folder_exists, Toast.LENGTH_SHORT).show();
				} else {
					boolean createResult = folder.mkdirs();
					if (createResult) {
						folderChooser.showFolder(folderChooser.currentFolder);
					}
					else {
						Toast.makeText(folderChooser.getActivity(), R.string.failed_create_folder, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(folderChooser.getActivity(), R.string.failed_create_folder, Toast.LENGTH_SHORT).show();
			}
		}
	}

	FolderCreateListener(FolderChooserDialog folderchooserdialog, EditText edittext) {
		super();
		folderChooser = folderchooserdialog;
		nameInput = edittext;
	}

	final FolderChooserDialog folderChooser;
	final EditText nameInput;
}
