/*
 * Serializable record of one local book handed to plugins; string fields start empty rather than
 * null, and numeric fields start at zero.
 */
package com.torbedor.iReader.Plug.Search;

import java.io.Serializable;

/**
 * 提供给插件的本地书籍信息
 */
public class LocalSearchBookInfo implements Serializable {
    public long mID;
    public String mBookName = "";
    public String mBookPath = "";
    public String mCoverPath = "";
    public int mType;
    public int mBookId;
    public String mBookAuth = "";
    public int mDownloadStatus;
    public float mDownloadPercent;
}
