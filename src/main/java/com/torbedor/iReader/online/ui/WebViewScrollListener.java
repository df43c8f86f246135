/*
 * Callback that reports scroll direction as a single flag.
 */
package com.torbedor.iReader.online.ui;

public interface WebViewScrollListener {
    /**
     * 滚动监听
     */
    void onScroll(boolean isScrollUp);
}
