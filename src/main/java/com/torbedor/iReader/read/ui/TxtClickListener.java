/*
 * Retry handler for the TXT reader. It shows loading, hides the error view, marks the attempt as a
 * retry and restarts the book download with the activity's listener.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;
import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskManager;

class TxtClickListener implements View.OnClickListener {
    final Activity_BookBrowser_TXT activity;

    TxtClickListener(Activity_BookBrowser_TXT activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // The views are switched only when both exist; the download restarts either way.
            if (activity.mLoadingView != null && activity.mErrorView != null) {
                activity.mLoadingView.setVisibility(View.VISIBLE);
                activity.mErrorView.setVisibility(View.GONE);
            }
            activity.mIsRetry = true;
            ReadOrderTaskManager.getInstance().download(activity.mBook.getPath(), activity.mDownloadListener);
        } catch (Exception e) {
        }
    }
}
