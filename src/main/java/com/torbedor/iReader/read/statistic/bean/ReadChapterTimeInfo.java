package com.torbedor.iReader.read.statistic.bean;

/**
 * The reading time of one chapter of a book on one day (mFormatDate), per user and type.
 */
public class ReadChapterTimeInfo {
    public long mId = -1;
    public int mType;
    public String mUserName;
    public int mBookId;
    public int mChapterId;
    public String mFormatDate;
    public String mData;
}
