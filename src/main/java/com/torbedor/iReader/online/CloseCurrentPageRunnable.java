/*
 * Closes the page the user is on and can open a url. The target is the current activity, or its
 * parent when it has one. For an ActivityBase the top WebFragment is closed and the url opened;
 * any other activity is finished, at once when there is no url, or 600 ms after the url is opened.
 */
package com.torbedor.iReader.online;

import android.app.Activity;
import android.text.TextUtils;

import com.torbedor.iReader.Entrance.EntranceLauncher;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;

class CloseCurrentPageRunnable implements Runnable {
    final JavascriptAction action;
    final String url;

    CloseCurrentPageRunnable(JavascriptAction action, String url) {
        this.action = action;
        this.url = url;
    }

    @Override
    public void run() {
        Activity activity = APP.getCurrActivity();
        Activity currentActivity = null;
        // A child activity is replaced by its parent, so the hosting activity is the one acted on.
        if ((activity != null) && (activity.getParent() != null))
            currentActivity = activity.getParent();
        else
            currentActivity = activity;
        if (currentActivity == null)
            return;

        // Only a WebFragment on top is closed; any other top fragment stays, though the url below
        // is still opened.
        if (currentActivity instanceof ActivityBase) {
            CoverFragmentManager coverManager = ((ActivityBase) currentActivity).getCoverFragmentManager();
            if (coverManager != null && coverManager.getTopFragment() != null
                    && coverManager.getTopFragment() instanceof WebFragment) {
                coverManager.finishFragmentWithAnimation(coverManager.getTopFragment());
            }
        } else {
            if (TextUtils.isEmpty(url)) {
                currentActivity.finish();
            } else {
                EntranceLauncher.open(url);
                // The url is opened first, and the finish follows 600 ms later on the application
                // handler through FinishActivityRunnable.
                IreaderApplication.getInstance().getHandler().postDelayed(new FinishActivityRunnable(this, currentActivity), 600);
            }
        }
        // For an ActivityBase, the url is opened here after the top WebFragment is closed.
        if (currentActivity instanceof ActivityBase && !TextUtils.isEmpty(url)) {
            EntranceLauncher.open(url);
        }
    }
}
