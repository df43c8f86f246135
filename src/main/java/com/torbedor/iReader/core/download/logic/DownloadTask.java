/*
 * Describes one chapter download waiting in BatchDownloaderManager's queue. The queue updates
 * mStatus and mPercent as the download moves on.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.voice.down.DownloadStatus;

import java.io.Serializable;

/**
 * 一个章节(有声)的下载任务
 */
public class DownloadTask implements Serializable {

    private static final long serialVersionUID = 1L;

    public int mBookId;
    public String mBookName;
    public int mChapterId;
    public String mChapterName;
    public int mReqType;
    /** 由批量下载(选集页)加入的任务 */
    public boolean isBatchTask;
    /** DownloadStatus 之一 */
    public int mStatus = DownloadStatus.NONE;
    public int mPercent;

    public DownloadTask(int bookId, String bookName, int chapterId, String chapterName, int reqType) {
        mBookId = bookId;
        mBookName = bookName;
        mChapterId = chapterId;
        mChapterName = chapterName;
        mReqType = reqType;
    }

    /**
     * The identity the queue uses for duplicates and removal. Names, type and status play no part.
     */
    public boolean isSame(int bookId, int chapterId) {
        return mBookId == bookId && mChapterId == chapterId;
    }
}
