/*
 * Wraps a download record and mirrors its shared status object into the public info copy read by
 * the UI. syncInfo copies status, path and sizes into info and remembers the status. applyInfo
 * writes info.status back only if the UI changed it since the last sync. Both do nothing while
 * mDownload_INFO is null.
 */
package com.torbedor.iReader.fileDownload;

import android.text.TextUtils;

/**
 * FileDownloadManager 管理的一个下载项。info 是给界面读的状态副本，管理器每次通知前刷新它；
 * 界面改过 info.status 后再 add 回管理器即生效。
 */
public class DownloadTask extends FileDownloadInfor
{
    private static final long serialVersionUID = 3215781541908411047L;

    public final int type;
    public final String name;
    public final Info info = new Info();
    /** 上次刷新 info 时的状态，用来判断界面是否改过 info.status */
    private int mSyncedStatus;

    public DownloadTask(int type, String name, String filePath, String url)
    {
        super(type, filePath, url, "", name, "", 0, name, true);
        this.type = type;
        this.name = name;
        syncInfo();
    }

    /**
     * 包装调用方的下载项，共用其下载状态
     */
    DownloadTask(FileDownloadInfor src)
    {
        super(src.mType, src.getFilePath(), src.mDownloadURL, src.mIConURL, src.mFileName, src.mShowSize, src.mVersion,
                src.mShowName, src.isRange);
        switchValue(src);
        // The status object is shared with src, not copied, so progress on either side shows on
        // both.
        mDownload_INFO = src.mDownload_INFO;
        mStartDownloadTime = src.mStartDownloadTime;
        this.type = src.mType;
        this.name = src.mFileName;
        syncInfo();
    }

    public String getKey()
    {
        return getFilePath();
    }

    public boolean isValid()
    {
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(getFilePath()) && !TextUtils.isEmpty(mDownloadURL);
    }

    void syncInfo()
    {
        if (mDownload_INFO != null)
        {
            info.status = mDownload_INFO.downloadStatus;
            mSyncedStatus = info.status;
            info.filePath = mDownload_INFO.filePathName;
            info.totalSize = mDownload_INFO.fileTotalSize;
            info.downloadedSize = mDownload_INFO.downloadSize;
        }
    }

    void applyInfo()
    {
        // For example, with a synced status of 1, the UI sets info.status to 2; applyInfo writes 2
        // and records it, and a second call does nothing.
        if (mDownload_INFO != null && info.status != mSyncedStatus)
        {
            mDownload_INFO.downloadStatus = info.status;
            mSyncedStatus = info.status;
        }
    }

    /**
     * An inner class, so reset acts on the owning task's status object and then refreshes this
     * copy.
     */
    public class Info implements java.io.Serializable
    {
        public int status;
        public String filePath;
        public int totalSize;
        public int downloadedSize;

        public void reset()
        {
            if (mDownload_INFO != null)
            {
                mDownload_INFO.reset();
            }
            syncInfo();
        }
    }
}
