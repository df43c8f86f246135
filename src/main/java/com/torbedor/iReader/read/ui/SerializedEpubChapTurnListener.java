/*
 * Observes the download of one chapter of a serialized epub and decides what the reader does next.
 * Success means the task finished and the chapter file, numbered chapterIndex + 1, exists on disk.
 * The book is then opened when free reading is off, or the chapter is loaded and shown when it is
 * on. Any other outcome shows a toast and stops auto-scroll under free reading, or finishes the
 * fragment otherwise. It then refreshes a visible menu bar's chapter UI.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.read.iReader.plugin.R;

import com.torbedor.iReader.task.serial.TaskObservable;
import com.torbedor.iReader.task.serial.TaskObserver;

class SerializedEpubChapTurnListener implements TaskObserver
{
    final BookBrowserFragment fragment;
    final int bookId;
    final int chapterIndex;

    SerializedEpubChapTurnListener(BookBrowserFragment fragment, int bookId, int chapterIndex)
    {
        this.fragment = fragment;
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void update(TaskObservable mgr, boolean taskFinish, Object data)
    {
        // Hidden first, so the dialog goes away even when mBook is null and the method returns
        // early.
        APP.hideProgressDialog();

        if (fragment.mBook == null)
            return;

        boolean isExist = false;
        if (taskFinish)
        {
            // Files are numbered one past chapterIndex. Index 4 checks chapter 5's path and then
            // downloads and posts chapter 5.
            String path = PATH.getSerializedEpubChapPathName(bookId, chapterIndex + 1);
            isExist = FILE.isExist(path);
            if (isExist)
            {
                if (!fragment.freeReadAllowed)
                {
                    fragment.onBookOpenSuccess();
                }
                else
                {
                    fragment.mDownloadPath = "onSerializedEpubJNITurnChap.chapFee";
                    fragment.onChapterDownloaded(bookId, chapterIndex + 1, false);
                    fragment.postChapterChange(chapterIndex + 1);
                }
            }
        }

        // Also reached whenever taskFinish is false, since isExist then stays false.
        if (!isExist)
        {
            if (fragment.freeReadAllowed)
            {
                APP.showToast(fragment.getResources().getString(R.string.chapter_accept_fail));
                fragment.layoutCore.onStopAutoScroll();
                fragment.layoutCore.notifyDownLoadChapFinish(false);
            }
            else if (!fragment.mIsDownloading)
            {
                // With taskFinish false and null data, the text is "on onSerializedEpubJNITurnChap
                // -- taskFinish=false, data=null", logged with "::" appended.
                String errInfo = "on onSerializedEpubJNITurnChap -- taskFinish=" + taskFinish;
                if (!taskFinish)
                {
                    errInfo += ", data=" + (data == null ? "null" : data.toString());
                }
                fragment.logAccept(9, null, errInfo + "::");
                fragment.hostActivity.recordOpenError(errInfo);
                fragment.finish();
            }
            else
            {
                // When mIsDownloading is set, as the cancel listeners do, the fragment finishes
                // without logging an open error.
                fragment.finish();
            }
            if (fragment.mMenuBar != null && fragment.mMenuBar.isShown())
            {
                fragment.mMenuBar.refreshChapUI();
            }
        }
    }
}
