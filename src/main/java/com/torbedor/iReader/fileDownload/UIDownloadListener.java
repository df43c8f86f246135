package com.torbedor.iReader.fileDownload;

/**
 * 下载状态变化时通知界面；infor_ext: 0 状态或进度变化, 1 出错, 4 下载完成
 */
public interface UIDownloadListener
{
    void onUIEvent(FileDownloadInfor property, int infor_ext);
}
