/*
 * Walks a map from Integer book id to a Set of Integer chapter ids, first storing the total number
 * of book-chapter pairs in the shared static sLogSkipCount. For each pair it then builds a
 * ReadTimeTracker, attaches an UploadProgressCallback and calls setStopped(true); every notifier
 * those callbacks post decrements the same counter.
 */
package app.readtime;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * UploadAllTask - 遍历 map 中的所有条目，逐一创建 ReadTimeTracker 触发上传，
 * 通过 ReadStatUploadListener 回调跟踪剩余数量。
 */
final class UploadAllTask implements Runnable {
    final Map bookChapters;
    final String logTag;

    UploadAllTask(Map bookChapterMap, String tag) {
        bookChapters = bookChapterMap;
        logTag = tag;
    }

    @Override
    public void run() {
        int totalChapters = 0;
        Iterator chapterCountIter = bookChapters.values().iterator();
        while (chapterCountIter.hasNext()) {
            totalChapters += ((Set)chapterCountIter.next()).size();
        }
        // Stored before the first tracker is created, so the counter is complete before any
        // callback decrements it; e.g. {7:{1,2}, 9:{3}} sets it to 3.
        ReadTimeTracker.sLogSkipCount = totalChapters;

        Iterator bookIter = bookChapters.keySet().iterator();
        while (bookIter.hasNext()) {
            int bookId = ((Integer)bookIter.next()).intValue();
            Set chapters = (Set)bookChapters.get(Integer.valueOf(bookId));
            Iterator chapterIter = chapters.iterator();
            while (chapterIter.hasNext()) {
                int chapterId = ((Integer)chapterIter.next()).intValue();
                ReadTimeTracker.logUploadMessage(logTag, ReadTimeTracker.getTypeLabel(bookId) + ", " + chapterId + " 上传开始, 书籍数量=" + ReadTimeTracker.sLogSkipCount);
                ReadTimeTracker tracker = new ReadTimeTracker(bookId, chapterId, -1);
                tracker.setUploadListener(new UploadProgressCallback(this, bookId, chapterId));
                tracker.setStopped(true);
            }
        }
    }
}
