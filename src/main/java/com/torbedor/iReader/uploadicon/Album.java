/*
 * Carries one picker entry, a gallery album or a single photo, between screens as a Parcelable.
 * The constructor sets the path, MIME type and album name. Bucket id, count, orientation and photo
 * size stay null or 0 until they are assigned directly.
 */
package com.torbedor.iReader.uploadicon;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

/**
 * One entry of the picture picker: an album of the gallery (its cover is its newest photo) or a
 * single photo of an album. mCoverUrl is the file path of the picture.
 */
public class Album implements Parcelable {

    /** 图片文件路径 */
    public String mCoverUrl;
    /** 图片类型 */
    public String mMimeType;
    /** 所属相册名 */
    public String mAlbumName;
    /** 所属相册id */
    public String mBucketId;
    /** 相册里的照片数 */
    public int mCount;
    /** 旋转角度 */
    public int mOrientation;
    public int mPhotoWidth;
    public int mPhotoHeight;

    public Album(String coverUrl, String mimeType, String albumName) {
        mCoverUrl = coverUrl;
        mMimeType = mimeType;
        mAlbumName = albumName;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, four strings then four
     * ints; changing one side without the other mixes up the values.
     */
    protected Album(Parcel in) {
        mCoverUrl = in.readString();
        mMimeType = in.readString();
        mAlbumName = in.readString();
        mBucketId = in.readString();
        mCount = in.readInt();
        mOrientation = in.readInt();
        mPhotoWidth = in.readInt();
        mPhotoHeight = in.readInt();
    }

    /**
     * 图片文件的Uri，没有路径时为null
     */
    public Uri getUri() {
        // A null or empty path gives null instead of a Uri for an empty file name.
        if (TextUtils.isEmpty(mCoverUrl)) {
            return null;
        }
        return Uri.fromFile(new File(mCoverUrl));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCoverUrl);
        dest.writeString(mMimeType);
        dest.writeString(mAlbumName);
        dest.writeString(mBucketId);
        dest.writeInt(mCount);
        dest.writeInt(mOrientation);
        dest.writeInt(mPhotoWidth);
        dest.writeInt(mPhotoHeight);
    }

    /**
     * Parcel rebuilds each Album through createFromParcel; newArray only allocates the array.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
