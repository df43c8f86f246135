package com.torbedor.iReader.message.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for PageInfo. Each instance is rebuilt by PageInfo's Parcel constructor, so it
 * must read fields in the order PageInfo writes them.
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
    
    public PageInfo createPage(Parcel in) {
        return new PageInfo(in);
    }
    
    public PageInfo[] newPageArray(int size) {
        return new PageInfo[size];
    }
    
}
