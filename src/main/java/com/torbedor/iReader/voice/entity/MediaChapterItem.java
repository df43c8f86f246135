package com.torbedor.iReader.voice.entity;

/**
 * A chapter of an album as its chapter XML lists it. Sizes are in bytes, the duration in
 * milliseconds.
 */
public class MediaChapterItem {
    public int mChapterId;
    public String mChapterName;
    public boolean mIsFree;
    public long mSize;
    public long size_32;
    public long size_128;
    public long acc_size_16;
    public long acc_size_64;
    private int mDuration;

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }
}
