package com.torbedor.iReader.read.statistic.bean;

/**
 * One row of the readtime table: the reading time of a book on one day (mFormatDate), per user and
 * type; mData holds the time records.
 */
public class ReadTimeInfo {
    public long mId = -1;
    public int mType;
    public String mUserName;
    public int mBookId;
    public String mFormatDate;
    public String mData;
}
