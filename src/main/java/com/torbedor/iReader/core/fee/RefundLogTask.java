/*
 * Passes bookId to RefundManager.refundIds.remove when that collection exists. A null collection
 * makes the task do nothing.
 */
package com.torbedor.iReader.core.fee;

/**
 * 主线程中清除书籍的退订记录
 */
class RefundLogTask implements Runnable {
    final int bookId;

    RefundLogTask(int bookId) {
        this.bookId = bookId;
    }

    @Override
    public void run() {
        if (RefundManager.refundIds != null) {
            RefundManager.refundIds.remove(bookId);
        }
    }
}
