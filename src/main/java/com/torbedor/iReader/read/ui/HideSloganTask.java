/*
 * Last step after a short upward pull returns: hides the secondary bookmark icon and both slogan
 * views, using the icon's presence as the sign that initViews set these views.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

class HideSloganTask implements Runnable {
    final PageRefreshTask task;

    HideSloganTask(PageRefreshTask pageRefreshTask) {
        task = pageRefreshTask;
    }

    @Override
    public void run() {
        if (task.listener.owner.bookMarkIcon2 != null) {
            task.listener.owner.bookMarkIcon2.setVisibility(View.INVISIBLE);
            task.listener.owner.sloganText.setVisibility(View.INVISIBLE);
            task.listener.owner.slogan.setVisibility(View.INVISIBLE);
        }
    }
}
