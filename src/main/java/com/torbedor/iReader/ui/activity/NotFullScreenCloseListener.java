/*
 * Click listener for the close button in a half-screen window's title bar; a click finishes the
 * ActivityNotFullScreen it was built with.
 */
package com.torbedor.iReader.ui.activity;

import android.view.View;

/**
 * 半屏窗口标题栏的关闭按钮
 */
class NotFullScreenCloseListener implements View.OnClickListener {
    final ActivityNotFullScreen activity;

    NotFullScreenCloseListener(ActivityNotFullScreen activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
