/*
 * Reload button handler for the online activity: it stops the web view's current load, then
 * reloads the page.
 */
package com.torbedor.iReader.online.ui;

import android.view.View;

class OnlineReloadClickListener implements View.OnClickListener {

    final ActivityOnlineBase activity;

    OnlineReloadClickListener(ActivityOnlineBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.webView.stopLoading();
        activity.webView.reload();
    }
}
