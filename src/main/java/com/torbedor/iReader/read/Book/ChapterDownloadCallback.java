/*
 * Reports the end of one chapter download by sending an app message: on success with the chapter
 * index, on failure with the book id and chapter index.
 */
package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.task.serial.TaskObservable;
import com.torbedor.iReader.task.serial.TaskObserver;


class ChapterDownloadCallback implements TaskObserver {

    final EpubBook book;
    final int chapterIndex;

    ChapterDownloadCallback(EpubBook book, int i) {
        this.book = book;
        this.chapterIndex = i;
    }

    @Override
    public void update(TaskObservable task, boolean success, Object obj) {
        if (success) {
            APP.sendMessage(90073, Integer.valueOf(chapterIndex));
        } else {
            APP.sendMessage(90072, book.bookProperty.getBookId(), chapterIndex);
        }
    }
}
