package com.brinelin.imageeditlibrary.picchooser;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.brinelin.imageeditlibrary.R;

import java.util.ArrayList;
import java.util.List;

public final class BucketListFragment extends Fragment {

	@Override
    public final View onCreateView(LayoutInflater inflater,
    		ViewGroup container, Bundle savedInstanceState) {
		View gv = inflater.inflate(R.layout.gallery, null);
		String column = Media.BUCKET_DISPLAY_NAME;
		String[] projection = { Media.DATA, column, Media.BUCKET_ID };
		// Sorting by bucket name and id keeps the rows of one bucket together, which the loop relies on.
		// Within a bucket the newest row comes first, so its path becomes the bucket thumbnail.
		String order = Media.BUCKET_DISPLAY_NAME + " ASC, " + Media.BUCKET_ID + " ASC, " + Media.DATE_MODIFIED + " DESC";
		Cursor cur = getActivity().getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection,
				null, null, order);
		final List<ImageItem> buckets = new ArrayList<ImageItem>();
		ImageBucket bucket = null;
		if (cur != null) {
			if (cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					// Only adjacent rows are compared. Consecutive rows with equal names and ids merge
					// into one entry, which keeps the first row's path and id.
					if (bucket != null && bucket.id == cur.getInt(2) && bucket.name.equals(cur.getString(1))) {
						bucket.count++;
					} else {
						bucket = new ImageBucket(cur.getString(1), cur.getString(0), "", cur.getInt(2));
						buckets.add(bucket);
					}
					cur.moveToNext();
				}
			}
			cur.close();
		}
		// With no images, a toast is shown and the activity closes, leaving the canceled result.
		if (buckets.isEmpty()) {
			Toast.makeText(getActivity(), R.string.no_images, Toast.LENGTH_SHORT).show();
			getActivity().finish();
		} else {
			GridView grid = (GridView) gv.findViewById(R.id.grid);
			grid.setAdapter(new MediaGridAdapter(getActivity(), buckets));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public final void onItemClick(AdapterView<?> parent,
						View v, int pos, long id) {
					SelectPictureActivity activity = (SelectPictureActivity) getActivity();
					int bucket = ((ImageBucket) buckets.get(pos)).id;
					Bundle args = new Bundle();
					// ImageListFragment reads the bucket id under this "bucket" key.
					args.putInt("bucket", bucket);
					Fragment imageFrag = new ImageListFragment();
					imageFrag.setArguments(args);
					activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, imageFrag).addToBackStack(null).commit();
				}

			});
		}
		return gv;
	}

}
