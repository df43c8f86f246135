/*
 * Observes the DRM token task for a chapter or a local book. On success, an online book stores
 * chapterId as catalogIndex and either loads that chapter (free reading) or completes opening. A
 * local book is marked initialized and the handler gets message 410. An exception in that path
 * sends 405 instead. A failure is handled only when it carries a DrmResultInfo: code 20708 shows
 * the reject-device message, and every other code runs handleDrmFail, sends 405 and may be
 * reported.
 */
package com.torbedor.iReader.read.ui;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;

import com.torbedor.iReader.task.serial.TaskObservable;
import com.torbedor.iReader.task.serial.TaskObserver;
import com.torbedor.report.ReportManager;
import com.torbedor.report.collector.OpenBookSlientUploader;
import com.torbedor.report.collector.OpenBookUtil;
import com.torbedor.report.report.ReportField;

class SerializedEpubDrmListener implements TaskObserver
{
    final BookBrowserFragment fragment;
    final int chapterId;
    final int bookId;

    SerializedEpubDrmListener(BookBrowserFragment fragment, int chapterId, int bookId)
    {
        this.fragment = fragment;
        this.chapterId = chapterId;
        this.bookId = bookId;
    }

    @Override
    public void update(TaskObservable mgr, boolean taskFinish, Object data)
    {
        fragment.hideProgressDialog();

        if (taskFinish)
        {
            try
            {
                if (fragment.isOnlineBook())
                {
                    fragment.catalogIndex = chapterId;
                    if (fragment.freeReadAllowed)
                    {
                        fragment.mDownloadPath = "onJNIEventDRMTokenInner,chapterId=" + chapterId;
                        fragment.onChapterDownloaded(bookId, chapterId, true);
                    }
                    else
                    {
                        fragment.onBookOpenSuccess();
                    }
                }
                else
                {
                    fragment.isInitialized = true;
                    fragment.getHandler().sendEmptyMessage(410);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                fragment.getHandler().sendEmptyMessage(405);
            }
            // Keeps the failure handling below from running after a finished task.
            return;
        }

        // A failed task without a DrmResultInfo ends here, after only hiding the progress dialog.
        if (!(data instanceof DrmResultInfo))
            return;

        DrmResultInfo drmInfo = (DrmResultInfo) data;
        // Code 20708 skips handleDrmFail, message 405 and reporting.
        if (20708 == drmInfo.code)
        {
            fragment.showRejectDeviceMsg(drmInfo);
            return;
        }

        fragment.handleDrmFail(drmInfo.code, drmInfo.msg);
        fragment.getHandler().sendEmptyMessage(405);

        // Reports only while mIsDownloading is unset and OpenBookUtil.shouldCollect accepts
        // bookPath.
        if (!fragment.mIsDownloading && OpenBookUtil.shouldCollect(fragment.bookPath))
        {
            // Codes -9527, 20706, 20707 and 20704 are never reported; e.g. 20705 passes this
            // check.
            if (drmInfo.code != -9527
                    && drmInfo.code != 20706
                    && drmInfo.code != 20707
                    && drmInfo.code != 20704)
            {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("book_id", fragment.getBookIdText());
                // Chapter details are added only for online books.
                if (fragment.isOnlineBook())
                {
                    map.put("serialized_epub_mark", String.valueOf(1));
                    map.put("chapter_id", String.valueOf(chapterId));
                }
                map.put("bookPath", fragment.bookPath);
                map.put("scene_reason_code", String.valueOf(drmInfo.code));
                map.put("error_msg", drmInfo.msg);
                map.put("scene_reason", String.valueOf(2));
                // isOpenBook is "0" under free reading. Those failures go to the silent uploader; the rest
                // are tracked as OPEN_BOOK.
                map.put("isOpenBook", fragment.freeReadAllowed ? "0" : "1");
                if (fragment.freeReadAllowed)
                    OpenBookSlientUploader.getInstance().post(map);
                else
                    ReportManager.report(ReportField.OPEN_BOOK, map);
            }
        }
    }
}
