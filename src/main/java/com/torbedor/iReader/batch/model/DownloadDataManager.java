/*
 * Keeps the counts of a chapter picker. It holds the caller's chapter list by reference and
 * changes rows in place. Every update method sets row states and then calls check() again, so the
 * select count and the need-buy count follow the list. Status 2 (queued or done) rows are never
 * changed by checkAll, and they do not count as selectable in getCheckedStatus.
 */
package com.torbedor.iReader.batch.model;

import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.core.download.logic.DownloadTask;
import com.torbedor.iReader.voice.down.DownloadStatus;

import java.util.List;

/**
 * 选集页的章节列表: 勾选、需购买数与所选占用空间的统计。
 * voiceStatus 为列表的筛选: STATUS_ALL 全部章节，STATUS_ASSET 已购章节，STATUS_NEED_BUY 未购章节。
 */
public class DownloadDataManager<T extends DownloadData> {

    public static final int STATUS_ALL = 0;
    public static final int STATUS_ASSET = 1;
    public static final int STATUS_NEED_BUY = 2;

    /** checkAll 与 getCheckedStatus 的结果: 无可选章节、未全选、全选 */
    public static final int CHECKED_NONE_SELECTABLE = -1;
    public static final int CHECKED_PART = 0;
    public static final int CHECKED_ALL = 1;

    private List<T> mChapterList;
    /**
     * Public, and also set by setSelectCount, but any later check() overwrites it with the recount
     * from the list.
     */
    public int mSelectCount;
    private int mNeedBuyCount;
    private long mSelectStorageSpace;

    /**
     * The list is stored, not copied; the counts are computed right away, and a null list leaves
     * both at 0.
     */
    public DownloadDataManager(List<T> chapterList) {
        mChapterList = chapterList;
        check();
    }

    public List<T> getChapterList() {
        return mChapterList;
    }

    public int getSelectCount() {
        return mSelectCount;
    }

    public void setSelectCount(int selectCount) {
        mSelectCount = selectCount;
    }

    public int getNeedBuyCount() {
        return mNeedBuyCount;
    }

    public void setNeedBuyCount(int needBuyCount) {
        mNeedBuyCount = needBuyCount;
    }

    public long getSelectStorageSpace() {
        return mSelectStorageSpace;
    }

    /**
     * Nothing here computes this value; it holds whatever the caller last set.
     */
    public void setSelectStorageSpace(long selectStorageSpace) {
        mSelectStorageSpace = selectStorageSpace;
    }

    /**
     * @return {所选章节数, 其中需购买数}
     */
    public int[] getHotFixSelectCount() {
        return new int[]{mSelectCount, mNeedBuyCount};
    }

    public long getHotFixSelectStorageSpace() {
        return mSelectStorageSpace;
    }

    /**
     * 重新统计所选与需购买的章节数
     */
    public void check() {
        // Only rows in state 1 count. For example, states [1,1,0] with purchased [yes,no,no] give
        // select 2 and needBuy 1.
        int select = 0;
        int needBuy = 0;
        if (mChapterList != null) {
            for (T data : mChapterList) {
                if (data.getCheckedStatus() == 1) {
                    select++;
                    if (!data.isAsset()) {
                        needBuy++;
                    }
                }
            }
        }
        mSelectCount = select;
        mNeedBuyCount = needBuy;
    }

    /**
     * Any unknown filter value behaves like STATUS_ALL.
     */
    private static boolean matches(DownloadData data, int voiceStatus) {
        switch (voiceStatus) {
            case STATUS_ASSET:
                return data.isAsset();
            case STATUS_NEED_BUY:
                return !data.isAsset();
            default:
                return true;
        }
    }

    public void checkAll(int voiceStatus, boolean checked) {
        if (mChapterList == null) return;
        for (T data : mChapterList) {
            // Queued or done rows keep state 2, so select-all never marks them for download again.
            if (data.getCheckedStatus() != 2 && matches(data, voiceStatus)) {
                data.setCheckedStatus(checked ? 1 : 0);
            }
        }
        check();
    }

    /**
     * This returns at the first selectable row that is not checked. States [2,1,0] give
     * CHECKED_PART, [2,1] give CHECKED_ALL, and [2,2] or an empty list give
     * CHECKED_NONE_SELECTABLE.
     */
    public int getCheckedStatus(int voiceStatus) {
        if (mChapterList == null) return CHECKED_NONE_SELECTABLE;
        boolean selectable = false;
        for (T data : mChapterList) {
            if (data.getCheckedStatus() == 2 || !matches(data, voiceStatus)) {
                continue;
            }
            selectable = true;
            if (data.getCheckedStatus() != 1) {
                return CHECKED_PART;
            }
        }
        return selectable ? CHECKED_ALL : CHECKED_NONE_SELECTABLE;
    }

    /**
     * 标记已购买的章节
     */
    public void updateAsset(List<Integer> assetIds) {
        // The list ids can only turn a row into purchased; rows missing from the list keep the
        // flag they had.
        if (mChapterList == null || assetIds == null) return;
        for (T data : mChapterList) {
            // The int chapter id is boxed to Integer, so contains compares by value; each check is
            // a linear scan of assetIds.
            if (assetIds.contains(data.getChapterId())) {
                data.setAsset(true);
            }
        }
        check();
    }

    /**
     * A done row also gets state 2, so it can no longer be checked.
     */
    private void markFinished(T data) {
        data.setStatus(DownloadStatus.FINISH);
        data.setCheckedStatus(2);
    }

    /**
     * 页面回到前台时按磁盘重新核对下载完成的章节
     */
    public void updateDownloadStatusOnResume() {
        if (mChapterList == null) return;
        BatchDownloaderManager manager = BatchDownloaderManager.instance();
        for (T data : mChapterList) {
            // Finished rows are skipped, so only unfinished chapters are checked on disk on each
            // resume.
            if (data.getStatus() != DownloadStatus.FINISH
                    && manager.isDownloaded(data.getBookId(), data.getChapterId(), data.getType())) {
                markFinished(data);
            }
        }
        check();
    }

    public void updateDownloadStatus(String bookId, int chapterId) {
        if (mChapterList == null) return;
        for (T data : mChapterList) {
            // The book id arrives as a String, so the row's int id is turned to a string first;
            // e.g. "1001" matches book 1001, but "01001" does not.
            if (data.getChapterId() == chapterId && String.valueOf(data.getBookId()).equals(bookId)) {
                markFinished(data);
            }
        }
        check();
    }

    /**
     * 任务加入队列（enqueued）时章节变为不可选；任务被清除时未下载完的章节恢复可选
     */
    public void updateSelectionStatus(List<DownloadTask> tasks, boolean enqueued) {
        // Each task is compared with each row, so the cost grows with tasks times chapters.
        if (mChapterList == null || tasks == null) return;
        for (DownloadTask task : tasks) {
            for (T data : mChapterList) {
                if (data.getChapterId() == task.mChapterId && data.getBookId() == task.mBookId) {
                    if (enqueued) {
                        data.setStatus(DownloadStatus.WAITING);
                        data.setCheckedStatus(2);
                    } else if (data.getStatus() != DownloadStatus.FINISH) {
                        data.setStatus(DownloadStatus.NONE);
                        data.setCheckedStatus(0);
                    }
                }
            }
        }
        check();
    }

    /**
     * Single-task form of the cleared case above, with the same rule that finished rows stay done.
     */
    public void updateSelectionStatus(int bookId, int chapterId) {
        if (mChapterList == null) return;
        for (T data : mChapterList) {
            if (data.getChapterId() == chapterId && data.getBookId() == bookId
                    && data.getStatus() != DownloadStatus.FINISH) {
                data.setStatus(DownloadStatus.NONE);
                data.setCheckedStatus(0);
            }
        }
        check();
    }
}
