/*
 * Reloads fee pages through the layout core and forces a page refresh only when reloadFeeHtml
 * returns true.
 */
package com.torbedor.iReader.read.ui;

class ReloadFeeTask implements Runnable {
    final BookBrowserFragment fragment;
    final int index;
    ReloadFeeTask(BookBrowserFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }
    @Override
    public void run() {
                    int[] chapIndexs;
                    // Index -1 selects the book's current chapter, -2 passes null, and any other
                    // value is shifted down by one, so 5 reloads index 4.
                    if (index == -1) {
                        chapIndexs = new int[]{fragment.mBook.getChapIndex()};
                    } else if (index != -2) {
                        chapIndexs = new int[]{index - 1};
                    } else {
                        chapIndexs = null;
                    }
                    if (fragment.layoutCore.reloadFeeHtml(chapIndexs)) {
                        fragment.layoutCore.onRefreshPage(true);
                    }
    }
}
