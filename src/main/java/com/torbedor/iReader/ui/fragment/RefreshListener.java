/*
 * Pull-to-refresh hook that reloads the message list through the fragment's refresh, the same path
 * the other reload triggers use.
 */
package com.torbedor.iReader.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * 下拉刷新消息列表
 */
class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final MessageBaseFragment fragment;

    RefreshListener(MessageBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.refresh();
    }
}
