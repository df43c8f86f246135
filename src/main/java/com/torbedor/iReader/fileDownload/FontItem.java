/*
 * Describes one row of the font list: its display name, font family names and a snapshot of
 * download state copied from a FileDownloadInfor at construction.
 */
package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

/**
 * 字体列表的一行: 类型(10 中文, 7 英文, 其余为内置项)、显示名、字体族名、说明与下载状态
 */
public class FontItem {

    public int type;
    public String name;
    public String fontFamily;
    public String enFontFamily;
    public String description;
    public final DownloadInfo downloadInfo = new DownloadInfo();

    public static class DownloadInfo {
        public int status;
        public String filePath;
        public String tempFilePath;
        public int downloadSize;
        public int fileSize;
    }

    public FontItem(int type, String name) {
        this.type = type;
        this.name = name;
        // The family starts equal to the display name.
        this.fontFamily = name;
    }

    /**
     * 由下载项生成，状态取下载项当前的值
     */
    public FontItem(FileDownloadInfor info) {
        this(info.mType, info.mShowName);
        description = info.mIntroduce;
        DOWNLOAD_INFO d = info.mDownload_INFO;
        // Without download info these fields keep their defaults, 0 and null. The copy does not
        // follow later progress.
        if (d != null) {
            downloadInfo.status = d.downloadStatus;
            downloadInfo.filePath = d.filePathName;
            downloadInfo.tempFilePath = d.mTmpFilePath;
            downloadInfo.downloadSize = d.downloadSize;
            downloadInfo.fileSize = d.fileTotalSize;
        }
    }

    public String getEnFontFamily() {
        // Falls back to the main family when no English family is set.
        return enFontFamily == null ? fontFamily : enFontFamily;
    }
}
