/*
 * Handles the footer of the existing-book dialog. For button code 11 it removes the local copy of
 * the book and its records, then starts the download again with the same DownloadInfo2.
 */
package com.torbedor.iReader.Entrance;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import com.torbedor.iReader.core.ebk3.EBK3DownloadManager;

final class DeleteBookListener implements IDefaultFooterListener {
    final IntentLinkHandler.DownloadInfo2 fileInfo;

    DeleteBookListener(IntentLinkHandler.DownloadInfo2 fileInfo) {
        this.fileInfo = fileInfo;
    }

    @Override
    public void onEvent(int which, Object extra) {
        if (which == 11) {
            String filePathName = PATH.getBookDir() + fileInfo.fileName;
            // Any pending task for this path is cancelled before the book file, its cache file and
            // its database row are removed, so the download is only restarted after all three are
            // gone.
            if (EBK3DownloadManager.getInstance().hasTask(filePathName))
                EBK3DownloadManager.getInstance().cancelTask(filePathName);
            FILE.delete(filePathName);
            FILE.delete(PATH.getBookCachePathNamePostfix(filePathName));
            DBAdapter.getInstance().deleteBook(filePathName);
            IntentLinkHandler.startDownload(fileInfo);
        }
    }
}
