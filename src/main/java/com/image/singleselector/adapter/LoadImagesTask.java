/*
 * Rebuilds the grid's list off the main thread: the given images are grouped by the day they were
 * added, newest day first, with a header item of mediaType 0 before each group, followed by copies
 * of that day's images with mediaType 1. onPreExecute shows a non-cancelable progress dialog and
 * records adapter.loadStart. doInBackground builds the list. onPostExecute dismisses the dialog,
 * puts the list into adapter.images, refreshes the grid, broadcasts "show_folder_image" and logs
 * the elapsed load time through the analytics agent.
 */
package com.image.singleselector.adapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.image.singleselector.entry.Image;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeSet;

public final class LoadImagesTask extends AsyncTask {

    final ImageGridAdapter adapter;
    final ArrayList images;
    ProgressDialog progressDialog;

    public LoadImagesTask(ImageGridAdapter adapter, ArrayList images) {
        this.adapter = adapter;
        this.images = images;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        ArrayList result = new ArrayList<Image>();

        ArrayList<String> resultHeader = new ArrayList<>();

        // A TreeSet drops duplicate day strings; its alphabetical order is thrown away by the date
        // sort that follows.
        TreeSet<String> resultLogHeader = new TreeSet<>();

        resultLogHeader.clear();

        // One formatter in the default locale both formats the headers and parses them back in the
        // comparator, so the two always agree.
        final SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy");

        for (Image image : (ArrayList<Image>) images) {
            // dateAdded is treated as seconds; casting to long before multiplying by 1000 keeps
            // the millisecond value from overflowing int.
            resultLogHeader.add(df.format(new Date((long) (image.dateAdded) * 1000)));
        }

        resultHeader.clear();
        resultHeader.addAll(resultLogHeader);
        // newest date first
        Collections.sort(resultHeader, new Comparator<String>() {

            @Override
            public int compare(String lhs, String rhs) {
                return compareDates(lhs, rhs);
            }

            // Reverses the usual order (an earlier date returns 1) so newer days sort first; a
            // null string sorts ahead of any other, and strings that fail to parse compare as
            // equal.
            private int compareDates(String str1, String str2) {

                int result = 0;
                if (str1 != null || str2 != null) {
                    if (str1 == null) {
                        result = -1;
                    } else if (str2 == null) {
                        result = 1;
                    } else {
                        try {
                            Date date1 = df.parse(str1);
                            Date date2 = df.parse(str2);
                            if (date1.before(date2)) {
                                result = 1;
                            } else if (date1.after(date2)) {
                                result = -1;
                            }
                        } catch (ParseException | IllegalArgumentException e) {
                        }
                    }
                }
                return result;
            }

        });

        result.clear();

        // Each header scans the whole input, so the cost grows with the number of days times the
        // number of images.
        for (String headerString : resultHeader) {
            Image headerImage = new Image();
            headerImage.mediaType = 0; //0 means sentence, not image.
            headerImage.path = "tiem_item";
            headerImage.extraInfo = headerString;
            result.add(headerImage);
            for (Image image : (ArrayList<Image>) images) {
                String sdf = df.format(new Date((long) (image.dateAdded) * 1000));
                if (sdf.equals(headerString)) {
                    // A new Image is built rather than reusing the input, and only these five
                    // fields are carried over.
                    Image img = new Image();
                    img.mediaType = 1;// 1 means image, not sentence
                    img.dateAdded = image.dateAdded;
                    img.duration = image.duration;
                    img.displayName = image.displayName;
                    img.path = image.path;
                    result.add(img);
                }
            }
        }


        return result;
    }


    @Override
    protected void onPostExecute(Object o) {
        ArrayList result = (ArrayList<Image>) o;
        super.onPostExecute(result);
        try {
            // The dialog is dismissed before the list is swapped in; an IllegalArgumentException
            // from any step skips the remaining ones.
            progressDialog.dismiss();
            adapter.images = result;
            adapter.notifyDataSetChanged();
            adapter.context.sendBroadcast(new Intent("show_folder_image"));

            adapter.loadEnd = System.currentTimeMillis();
            // Loads under 10 s are logged as seconds with decimals, for example 3456 ms gives
            // "3.456s"; anything longer is logged as the single value "11s".
            if (adapter.loadEnd - adapter.loadStart < 10 * 1000) {
                MobclickAgent.onEvent(adapter.context, "image_loading_time_para", String.valueOf((float) (adapter.loadEnd - adapter.loadStart) * 1.0f / 1000) + "s");
            } else {
                MobclickAgent.onEvent(adapter.context, "image_loading_time_para", "11s");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // The dialog needs the adapter's context; any failure here is printed and ignored, and
            // loadStart is then left as it was.
            progressDialog = new ProgressDialog(adapter.context);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            adapter.loadStart = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
