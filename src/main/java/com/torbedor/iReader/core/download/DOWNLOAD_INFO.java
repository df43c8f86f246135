/*
 * Holds the state of one file download: target and temporary paths, URL, sizes, status and a
 * fraction done. It also has a helper that turns byte counts into that fraction.
 */
package com.torbedor.iReader.core.download;

import java.io.Serializable;

/**
 * 一个下载的状态: 保存路径、临时文件、下载地址、文件大小、已下载大小、状态(Download.STATUS_*)与进度
 */
public class DOWNLOAD_INFO implements Serializable
{
    private static final long serialVersionUID = 2846396316426218335L;

    public static final String TMP_SUFFIX = ".tmp";

    public String filePathName;
    public String mTmpFilePath;
    public String mDownloadURL;
    public int fileTotalSize;
    public int fileCurrSize;
    public int downloadSize;
    public int downloadStatus;
    public double mPercentage;
    public boolean isRange;

    public DOWNLOAD_INFO(String filePathName, String downloadURL, int fileTotalSize, boolean isRange, boolean isTmpName)
    {
        this.filePathName = filePathName;
        this.mDownloadURL = downloadURL;
        this.fileTotalSize = fileTotalSize;
        this.isRange = isRange;
        // 使用临时文件名时下载完成后才改名为正式文件
        this.mTmpFilePath = isTmpName ? filePathName + TMP_SUFFIX : filePathName;
        this.downloadStatus = Download.STATUS_STOP;
    }

    /**
     * 下载进度 0~1
     */
    public static double createProgress(int totalSize, int currSize)
    {
        // A size of zero or less (unknown) yields 0 instead of dividing by zero.
        if (totalSize <= 0)
        {
            return 0;
        }
        double progress = (double) currSize / totalSize;
        // For example, 50 of 200 gives 0.25. 250 of 200 is capped to 1.
        return progress > 1 ? 1 : progress;
    }

    /**
     * 回到未下载的状态，大小从服务器重新获取
     */
    public void reset()
    {
        // Only status, sizes and percentage are cleared. Paths, URL and isRange stay, so the same
        // object can be started again.
        downloadStatus = Download.STATUS_STOP;
        fileTotalSize = 0;
        fileCurrSize = 0;
        downloadSize = 0;
        mPercentage = 0;
    }
}
