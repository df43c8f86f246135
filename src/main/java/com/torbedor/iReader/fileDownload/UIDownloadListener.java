package com.torbedor.iReader.fileDownload;

/**
 * 下载状态变化时通知界面；infor_ext: 1 出错, 3 进度变化, 4 状态变化（含下载完成）, 5 取消
 */
public interface UIDownloadListener
{
    void onUIEvent(FileDownloadInfor property, int infor_ext);
}
