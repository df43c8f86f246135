/*
 * Singleton relay that forwards each book download status change to the one registered callback,
 * or drops it when none is set. Registering again replaces the earlier callback.
 */
package com.torbedor.iReader.fileDownload;

/**
 * 把书籍下载状态转给插件注册的回调
 */
public class DownloadReceiver
{
    private static final DownloadReceiver sInstance = new DownloadReceiver();

    private IBookDownloadStatusCallback mCallback;

    private DownloadReceiver()
    {
    }

    public static DownloadReceiver getIntance()
    {
        return sInstance;
    }

    public void setIBookDownloadStatusCallback(IBookDownloadStatusCallback callback)
    {
        mCallback = callback;
    }

    public void onStatusChanged(String filePath, int status, double progress)
    {
        // Copied once so the null check and the call use the same callback.
        IBookDownloadStatusCallback callback = mCallback;
        if (callback != null)
        {
            callback.onBookDownloadStatusChanged(filePath, status, progress);
        }
    }
}
