/*
 * Extends DrmTokenTask with a header step. execute checks the book path; if the file is absent, it
 * first runs a DownloadTask for the header and holds it in mHeaderTask until that task's observer
 * fires. Cancel and pause go to both the header task and the base task. Resume goes only to the
 * header task while one is pending, because the base step has not started yet.
 */
package com.torbedor.iReader.core.serializedEpub.task;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.task.serial.TaskObservable;
import com.torbedor.iReader.task.serial.TaskObserver;
import com.torbedor.iReader.tools.FILE;

/**
 * 下载一章: 书籍头文件(书籍路径)不存在时先下载头文件，再下载章节文件并获取章节 token。
 * 头文件已由加入书架的下载任务排队时，DownloadTask 接着那个下载(同一路径)。
 */
public class ChapDownloadTask extends DrmTokenTask {

    private final DownloadInfo mDownloadInfo;
    private boolean mIsOnlineRead;
    /**
     * Non-null only while the header download is in flight; the observer clears it.
     */
    private DownloadTask mHeaderTask;

    public ChapDownloadTask(DownloadInfo downloadInfo) {
        this(false, downloadInfo);
    }

    /** onlyHead: the first chapter of a fast download, whose header the shelf may have queued. */
    public ChapDownloadTask(boolean onlyHead, DownloadInfo downloadInfo) {
        super(downloadInfo);
        mDownloadInfo = downloadInfo;
    }

    @Override
    public String getKey() {
        // One key per book and chapter, e.g. book 12 and chapter 3 give ChapDownloadTask_12_3.
        return "ChapDownloadTask_" + mDownloadInfo.bookId + "_" + mDownloadInfo.chapterId;
    }

    public DownloadInfo getDownloadInfo() {
        return mDownloadInfo;
    }

    public String getBookFullPathName() {
        return PATH.getSerializedEpubBookDir(mDownloadInfo.bookId) + PATH.getRealSerializedepubBookName(mDownloadInfo.bookName);
    }

    public String getSavePath() {
        return getBookFullPathName();
    }

    public void setIsOnlineRead(boolean isOnlineRead) {
        mIsOnlineRead = isOnlineRead;
    }

    public boolean isOnlineRead() {
        return mIsOnlineRead;
    }

    @Override
    public void execute() {
        // When the header is already on disk, the base step starts at once.
        if (FILE.isExist(getBookFullPathName())) {
            super.execute();
            return;
        }
        mHeaderTask = new DownloadTask(mDownloadInfo.bookId, URL.URL_EPUB_HEADER_DOWNLOAD + mDownloadInfo.bookId,
                getBookFullPathName());
        mHeaderTask.addObserver(new TaskObserver() {
            @Override
            public void update(TaskObservable observable, boolean finished, Object data) {
                // Cleared before the outcome is handled, so later cancel, pause or resume calls no
                // longer reach the finished header task.
                mHeaderTask = null;
                if (finished) {
                    // The qualified super call runs DrmTokenTask's execute rather than this
                    // override, which would check the header again.
                    ChapDownloadTask.super.execute();
                } else {
                    // A header failure ends the chapter task, passing on the header task's data.
                    notifyTaskFail(data);
                }
            }
        });
        mHeaderTask.execute();
    }

    @Override
    public void cancel() {
        if (mHeaderTask != null) {
            mHeaderTask.cancel();
        }
        super.cancel();
    }

    @Override
    public void pause() {
        if (mHeaderTask != null) {
            mHeaderTask.pause();
        }
        super.pause();
    }

    @Override
    public void resume() {
        // While the header is pending only it is resumed; the chapter step follows from its
        // observer.
        if (mHeaderTask != null) {
            mHeaderTask.resume();
            return;
        }
        super.resume();
    }
}
