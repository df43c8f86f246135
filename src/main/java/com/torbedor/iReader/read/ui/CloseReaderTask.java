/*
 * Posted when an upward pull is released past RELEASE_THRESHOLD_DP; it finishes the reader
 * activity.
 */
package com.torbedor.iReader.read.ui;

class CloseReaderTask implements Runnable {
    final BookMarkPullHelper owner;

    CloseReaderTask(BookMarkPullHelper bookMarkPullHelper) {
        owner = bookMarkPullHelper;
    }

    @Override
    public void run() {
        owner.activity.finish();
    }
}
