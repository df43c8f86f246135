/*
 * Internal web view event handler of ProgressWebView. It turns load events into changes to the
 * refresh spinner, the error page and the loading page, then passes every event on to the external
 * listener. The spinner is stopped through refreshCheckTask, which removes the loading page if it
 * exists and otherwise ends the refresh.
 */
package com.torbedor.iReader.online.ui;

/**
 * ProgressWebView 内部的 WebView 事件处理
 */
class ProgressWebViewEventListener implements OnWebViewEventListener {

    final ProgressWebView progressWebView;

    ProgressWebViewEventListener(ProgressWebView progressWebView) {
        this.progressWebView = progressWebView;
    }

    @Override
    public void onWebViewEvent(CustomWebView webView, int event, Object response) {
        switch (event) {
            case 0:
                // 需要时清空历史记录
                if (ActivityOnline.needClearHistory) {
                    ActivityOnline.needClearHistory = false;
                    progressWebView.webView.clearHistory();
                }
                if (progressWebView.isRefreshing()) {
                    // The stop is posted, not called directly, so it runs on a later pass of the
                    // message loop.
                    progressWebView.post(progressWebView.refreshCheckTask);
                }
                // 显示错误页
                progressWebView.showErrorPage();
                break;
            case 1:
                // 允许下拉刷新且未在刷新、无加载页时开始刷新
                if (progressWebView.pullRefreshEnabled && !progressWebView.isRefreshing() && !progressWebView.hasLoadingPage()) {
                    progressWebView.setRefreshing(true);
                }
                break;
            case 3:
                // 需要时清空历史记录
                if (ActivityOnline.needClearHistory) {
                    ActivityOnline.needClearHistory = false;
                    progressWebView.webView.clearHistory();
                }
                // 如果下拉刷新在刷新中，则需要停止刷新
                if (progressWebView.isRefreshing()) {
                    progressWebView.post(progressWebView.refreshCheckTask);
                }
                if (progressWebView.loadFinishListener != null) {
                    progressWebView.loadFinishListener.onPageLoaded();
                }
                break;
            case 5:
                if (progressWebView.isRefreshing()) {
                    progressWebView.post(progressWebView.refreshCheckTask);
                }
                break;
            //隐藏ErrorWeb
            case 6:
                progressWebView.hideErrorPageDelayed();
                break;
            //加载进度
            case 7:
                int progress = (Integer) response;
                if (progress >= 100) {
                    // Progress of 100 or more schedules the check 500 ms later; lower values
                    // change nothing here.
                    progressWebView.postDelayed(progressWebView.refreshCheckTask, 500);
                }
                break;
            case 8:
                // Event 8 starts the spinner under the same conditions as event 1.
                if (progressWebView.pullRefreshEnabled && !progressWebView.isRefreshing() && !progressWebView.hasLoadingPage()) {
                    progressWebView.setRefreshing(true);
                }
                break;
            default:
                break;
        }
        // 调用上层的监听
        if (progressWebView.externalEventListener != null) {
            progressWebView.externalEventListener.onWebViewEvent(webView, event, response);
        }
    }
}
