/*
 * Holds one image folder's name, photo count and optional thumbnail, and makes it Parcelable so a
 * list of folders can travel in an intent extra. writeToParcel and the Parcel constructor must
 * keep the same field order (string, int, bitmap), because the parcel is read back by position.
 * CREATOR is the entry point Android uses to rebuild objects, one by one or as arrays.
 */
package com.lorvonex.foldering.folderlist;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image folder (media bucket): its name, its photo count and a small thumbnail, which the
 * holder recycles when the list is dropped.
 */
public class FolderList implements Parcelable {
    private String folderName;
    private int nofPhotos;
    private Bitmap thumbnail;

    /**
     * Leaves the thumbnail null until setThumbnail supplies the decoded image.
     */
    public FolderList(String folderName, int nofPhotos) {
        this.folderName = folderName;
        this.nofPhotos = nofPhotos;
    }

    protected FolderList(Parcel in) {
        folderName = in.readString();
        nofPhotos = in.readInt();
        thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public String getFolderName() {
        return folderName;
    }

    public int getNofPhotos() {
        return nofPhotos;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(folderName);
        dest.writeInt(nofPhotos);
        // A null thumbnail is written as a null parcelable and read back as null, so unthumbnailed
        // folders survive the round trip.
        dest.writeParcelable(thumbnail, flags);
    }

    public static final Creator<FolderList> CREATOR = new Creator<FolderList>() {
        @Override
        public FolderList createFromParcel(Parcel in) {
            return new FolderList(in);
        }

        @Override
        public FolderList[] newArray(int size) {
            return new FolderList[size];
        }
    };
}
