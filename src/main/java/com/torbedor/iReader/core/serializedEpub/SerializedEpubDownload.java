/*
 * Adds optional toasts to a Download. After the base onFinish or onError has run, the file name
 * without its postfix is shown, followed by the completion or failure text. The toast appears only
 * when showToast was true at construction.
 */
package com.torbedor.iReader.core.serializedEpub;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.tools.FILE;

/**
 * 连载书籍(zyepub)头文件的下载；showToast 时完成或失败都提示
 */
public class SerializedEpubDownload extends Download {
    private static final long serialVersionUID = 6911207766523406385L;

    private final boolean mShowToast;

    public SerializedEpubDownload(boolean showToast) {
        mShowToast = showToast;
    }

    @Override
    protected void onFinish() {
        // The base handling runs first, so the toast follows the download's own finish work.
        super.onFinish();
        if (mShowToast) {
            APP.showToast(FILE.getNameNoPostfix(mDownloadInfo.filePathName) + APP.getString(R.string.book_download_complete_tip));
        }
    }

    @Override
    protected void onError() {
        // The base error handling runs before the failure toast.
        super.onError();
        if (mShowToast) {
            APP.showToast(FILE.getNameNoPostfix(mDownloadInfo.filePathName) + APP.getString(R.string.download_fail));
        }
    }
}
