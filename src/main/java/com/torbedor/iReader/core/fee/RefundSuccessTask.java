/*
 * Performs the same removal as RefundLogTask, skipped when refundIds is null. It then refreshes
 * the bookshelf in either case.
 */
package com.torbedor.iReader.core.fee;

import bookshelf.BookShelfManager;

/**
 * 退订成功后在主线程中移除退订记录并刷新书架
 */
class RefundSuccessTask implements Runnable {
    final int bookId;

    RefundSuccessTask(int bookId) {
        this.bookId = bookId;
    }

    @Override
    public void run() {
        if (RefundManager.refundIds != null) {
            RefundManager.refundIds.remove(bookId);
        }
        BookShelfManager.getInstance().refreshBooks();
    }
}
