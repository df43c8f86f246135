package com.torbedor.iReader.read.Book;

/**
 * A book as the shelf and the reader keep it: one row of the book list (see DBAdapter), plus the
 * few flags that live only while it is open.
 */
public class BookItem {

    /** Row id in the book list; -1 while the book has no row yet. */
    public int mID = -1;
    /** Path of the book file. */
    public String mFile;
    public String mName;
    public String mAuthor;
    public int mType;
    public String mCoverPath;
    public String mCharset;
    /** Last read position (an engine position string) and its percentage. */
    public String mReadPosition;
    public float mReadPercent;
    /** Time of the last read, in milliseconds. */
    public long mReadTime;
    /** Book id of the store; 0 for a local book. */
    public int mBookID;
    public String mClass;
    public String mDownUrl;
    public int mDownTotalSize;
    public int mDownStatus;
    public int mShelfOrderWeight;
    public boolean mShelfHide;
    public int mNewChapCount;
    /** 1 when the chapters are bought automatically. */
    public int mAutoOrder;
    public int mBookOverStatus;
    public String mPinYinAll;
    public int mBookSrc;
    public int mFeeUnit;
    public int mResourceType;
    public String mResourceName;
    public int mResourceId;

    public BookItem() {
    }

    public BookItem(String file) {
        mFile = file;
    }
}
