/*
 * Reads the cover view's listener at click time, so a listener set after construction is still
 * used. If there is none, the click does nothing.
 */
package com.torbedor.iReader.online.ui;

import android.view.View;

/**
 * 封面标题栏返回按钮点击，以 android.R.id.home 通知封面事件
 */
class ToolbarNavigationClickListener implements View.OnClickListener {

    final OnlineCoverView coverView;

    ToolbarNavigationClickListener(OnlineCoverView coverView) {
        this.coverView = coverView;
    }

    @Override
    public void onClick(View v) {
        if (coverView.listener != null) {
            coverView.listener.onCoverEvent(coverView, android.R.id.home, null);
        }
    }
}
