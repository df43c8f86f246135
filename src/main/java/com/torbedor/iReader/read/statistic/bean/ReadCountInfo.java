package com.torbedor.iReader.read.statistic.bean;

/**
 * One row of the readcount table: the words read in one chapter of a book, per user and type;
 * mData holds the read positions of the chapter.
 */
public class ReadCountInfo {
    public long mId = -1;
    public int mType;
    public String mUserName;
    public int mBookId;
    public int mChapId;
    public int mChapWordCount;
    public String mData;
}
