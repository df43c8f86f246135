/*
 * Clears a damaged shelf book's file and saves its new state so the book can be fetched again.
 */
package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.tools.FILE;

/**
 * 书架上的书打不开（文件损坏）时重新下载前的准备
 */
public class BookshelfHelper {

    /**
     * 删掉坏的文件，并把书标成下载中，书城再下载时不会当成已下载完的书
     */
    public static void prepareRedownload(BookItem item) {
        // A null item returns at once, with nothing deleted or saved.
        if (item == null) {
            return;
        }
        FILE.delete(item.mFile);
        item.mDownStatus = 3;
        DBAdapter.getInstance().updateBook(item);
    }
}
