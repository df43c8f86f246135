/*
 * Close-button handler that finishes the activity it was built with, whichever view was clicked.
 */
package com.torbedor.iReader.online.ui;

import android.view.View;

/**
 * 无标题栏网页左上角的关闭按钮
 */
class WebCloseClickListener implements View.OnClickListener {

    final ActivityWebNoTitle activity;

    WebCloseClickListener(ActivityWebNoTitle activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
