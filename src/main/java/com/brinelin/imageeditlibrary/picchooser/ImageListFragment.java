/*
 * Lists the images of one media bucket in a grid and returns the chosen image to the calling
 * activity. onCreateView reads the bucket id from its arguments and queries the external image
 * store for that bucket, newest first. It copies each row into an ImageItem and hands the list to
 * MediaGridAdapter. A click puts the path, date taken and size into the result intent and finishes
 * the activity.
 */
package com.brinelin.imageeditlibrary.picchooser;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brinelin.imageeditlibrary.R;

import java.util.ArrayList;
import java.util.List;

public final class ImageListFragment extends Fragment {

	@Override
    public final View onCreateView(LayoutInflater inflater,
    		ViewGroup container, Bundle savedInstanceState) {
		View gv = inflater.inflate(R.layout.gallery, null);
		// Bundle.getInt yields 0 when the key is absent.
		final int bucketId = getArguments().getInt("bucket");
		Cursor cur = getActivity().getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media.DATA, Media.DISPLAY_NAME, Media.DATE_TAKEN, Media.SIZE },
				MediaStore.Images.Media.BUCKET_ID + " = ?",
				new String[] { String.valueOf(bucketId) },
				Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves this list empty, so the grid shows nothing.
		final List<ImageItem> images = new ArrayList<ImageItem>(cur != null ? cur.getCount() : 0);

		if (cur != null) {
			if (cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					// Column indexes follow the projection order: 0 is the path, 1 the name, 2 the
					// date taken and 3 the size.
					images.add(new ImageItem(cur.getString(1), cur.getString(0), cur.getString(2), cur.getLong(3)));
					cur.moveToNext();
				}
			}
			cur.close();
		}
		GridView grid = (GridView) gv.findViewById(R.id.grid);

		grid.setAdapter(new MediaGridAdapter(getActivity(), images));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public final void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				SelectPictureActivity activity = (SelectPictureActivity) getActivity();
				String image = images.get(pos).path;
				String dateTaken = images.get(pos).dateTaken;
				long size = images.get(pos).size;
				Intent intent = new Intent();
				intent.putExtra("imgPath", image);
				intent.putExtra("dateTaken", dateTaken);
				intent.putExtra("imageSize", size);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}

		});
		return gv;
	}

}
