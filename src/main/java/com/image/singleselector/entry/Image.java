/*
 * Holds one media entry (image or video) found on the device, passed between components through
 * Parcel and ordered by the time it was added. The loader builds these from media store rows and
 * sorts them using a throwaway instance as the Comparator. Equality depends only on path, so two
 * entries with the same path count as equal whatever their other fields.
 */
package com.image.singleselector.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class Image implements Parcelable, Comparator {

    public String path;
    /**
     * Value of the media store DATE_ADDED column as read by the loader, and the only field used
     * for ordering.
     */
    public long dateAdded;
    public String displayName;
    /**
     * Stays 0 for images; videos get the media store DURATION value.
     */
    public long duration;
    public int mediaType;
    public String extraInfo;

    public Image() {
    }

    public Image(String path, long dateAdded, String displayName, long duration) {
        this.path = path;
        this.dateAdded = dateAdded;
        this.displayName = displayName;
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByDate((Image) o1, (Image) o2);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor below reads back in the
        // same order, so adding or reordering a field needs both places changed together.
        dest.writeString(this.path);
        dest.writeLong(this.dateAdded);
        dest.writeString(this.displayName);
        dest.writeLong(this.duration);
        dest.writeInt(this.mediaType);
        dest.writeString(this.extraInfo);
    }

    protected Image(Parcel in) {
        this.path = in.readString();
        this.dateAdded = in.readLong();
        this.displayName = in.readString();
        this.duration = in.readLong();
        this.mediaType = in.readInt();
        this.extraInfo = in.readString();
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    //Compare by date
    private static int compareByDate(Image o1, Image o2) {

        // Null entries sort before non-null ones, so compare(null, x) gives -1.
        if (o1 == null && o2 == null) {
            return 0;
        }
        if (o1 == null) {
            return -1;
        }
        if (o2 == null) {
            return 1;
        }

        try {
            // Orders ascending by dateAdded: 100 against 200 gives -1, so a sort puts the earlier
            // entry first.
            if (o1.dateAdded > o2.dateAdded) {
                return 1;
            } else if (o1.dateAdded < o2.dateAdded) {
                return -1;
            } else {
                return 0;
            }
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {
            Image other = (Image) obj;
            // Compares path only; a null path on this instance throws NullPointerException here.
            if (!this.path.equals(other.path)) {
                return false;
            }
            return true;
        }
    }
}
