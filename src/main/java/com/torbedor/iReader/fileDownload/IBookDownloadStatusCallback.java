/*
 * Declares a single callback carrying a file path with its new status and progress.
 */
package com.torbedor.iReader.fileDownload;

/**
 * 插件关心的书籍下载状态变化(状态为 Download.STATUS_*，进度 0~1)
 */
public interface IBookDownloadStatusCallback
{
    void onBookDownloadStatusChanged(String filePath, int status, double progress);
}
