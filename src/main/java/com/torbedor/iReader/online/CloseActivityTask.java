/*
 * Closes the screen that hosts a web page for a JavaScript action and can open a URL as part of
 * that. The activity comes from the web view's context, or from the current app activity, and is
 * then replaced by its parent when it has one. An ActivityBase host closes its top fragment if
 * that is a web fragment and then opens the URL. Any other host with no URL is finished at once;
 * with a URL, the URL is opened first and the activity is finished 600 ms later.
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

class CloseActivityTask implements Runnable {

    final JavascriptAction action;
    final String url;

    CloseActivityTask(JavascriptAction action, String url) {
        this.action = action;
        this.url = url;
    }

    @Override
    public void run() {
        Activity activity;
        if (this.action.webView != null && this.action.webView.getContext() instanceof Activity) {
            activity = (Activity) this.action.webView.getContext();
        } else {
            activity = APP.getCurrActivity();
        }

        // An embedded child activity is swapped for its parent, so the outer container is the one
        // that gets closed.
        if (activity != null && activity.getParent() != null) {
            activity = activity.getParent();
        }

        if (activity == null) {
            return;
        }

        if (activity instanceof ActivityBase) {
            CoverFragmentManager manager = ((ActivityBase) activity).getCoverFragmentManager();
            if (manager != null) {
                if (manager.getTopFragment() != null) {
                    if (manager.getTopFragment() instanceof WebFragment) {
                        manager.finishFragmentWithAnimation(manager.getTopFragment());
                    }
                }
            }
        } else if (TextUtils.isEmpty(this.url)) {
            activity.finish();
        } else {
            EntranceLauncher.open(this.url);
            // Finishing is posted 600 ms later on the application handler rather than done at
            // once, so opening the URL always comes first.
            IreaderApplication.getInstance().getHandler().postDelayed(new FinishActivityTask(this, activity), 600L);
        }

        // For ActivityBase hosts this is the only place the URL is opened, after their top web
        // fragment was closed above.
        if (activity instanceof ActivityBase && !TextUtils.isEmpty(this.url)) {
            EntranceLauncher.open(this.url);
        }

    }
}
