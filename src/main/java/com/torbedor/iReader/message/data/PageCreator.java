package com.torbedor.iReader.message.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for Page. Each instance is rebuilt by Page's Parcel constructor, so it must
 * read fields in the order Page writes them.
 */
final class PageCreator implements Parcelable.Creator {
    
    @Override
    public Object createFromParcel(Parcel in) {
        return createPage(in);
    }
    
    @Override
    public Object[] newArray(int size) {
        return newPageArray(size);
    }
    
    public Page createPage(Parcel in) {
        return new Page(in);
    }
    
    public Page[] newPageArray(int size) {
        return new Page[size];
    }
    
}
