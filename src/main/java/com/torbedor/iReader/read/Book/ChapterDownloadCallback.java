package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.app.APP;

import ay.DownloadCallback;
import ay.DownloadTask;

/**
 * Reports the result of one chapter download as an app message. Success carries only the chapter
 * index; failure also carries the book id.
 */
class ChapterDownloadCallback implements DownloadCallback {

    final EpubBook book;
    final int chapterIndex;

    ChapterDownloadCallback(EpubBook book, int i) {
        this.book = book;
        this.chapterIndex = i;
    }

    @Override
    public void onChapterDownloaded(DownloadTask task, boolean success, Object obj) {
        if (success) {
            APP.sendMessage(90073, Integer.valueOf(chapterIndex));
        } else {
            APP.sendMessage(90072, book.bookProperty.getBookId(), chapterIndex);
        }
    }
}
