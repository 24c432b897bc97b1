/*
 * Fills the collage background list from the directory returned by
 * BackgroundAssets.getBgTypeOnePath. The file names follow an empty slot at index 0, and getPath
 * rebuilds a full path from that directory and a position.
 */
package com.brinelin.imageeditlibrary.editimage.collage.adapter;

import android.content.Context;

import com.brinelin.imageeditlibrary.editimage.assets.BackgroundAssets;
import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundSelectListener;

import java.io.File;

/**
 * 拼图Adapter
 */
public final class SecondaryStorageAdapter extends BaseCollageAdapter {

	public SecondaryStorageAdapter(Context context, BackgroundSelectListener listener) {
		super(context, listener);
	}

	@Override
	protected String[] loadPaths(Context context) {
		String[] bgNames;
		try {
			String bgDir = BackgroundAssets.getBgTypeOnePath(context);
			if(BackgroundAssets.hasBgTypeOne(context)){
				File file = new File(bgDir);
				String[] fileNames = file.list();
				// Names shift up by one. Two files give ["", first, second], three rows in all. No
				// directory, no files, or any exception gives an empty array.
				if (fileNames != null && fileNames.length > 0) {
					bgNames = new String[fileNames.length+1];
					System.arraycopy(fileNames, 0, bgNames, 1, fileNames.length);
					bgNames[0] = ""; // 增加空首位
				}else{
					bgNames = new String[0];
				}
			}else{
				bgNames = new String[0];
			}
		}catch (Exception e){
			bgNames = new String[0];
		}
		return bgNames;
	}

	@Override
	public String getPath(Context context, int position) {
		// The directory is listed again here on each call. Index 0 gives the directory with a
		// trailing separator, and an index out of range gives a single space.
		String[] filterNames = loadPaths(context);
		if (filterNames.length > position) {
			String bgDir = BackgroundAssets.getBgTypeOnePath(context);
			return bgDir + File.separator + filterNames[position];
		}else{
			return " ";
		}
	}
}
