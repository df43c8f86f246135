/*
 * Last step of the reset chain: hides the secondary bookmark icon, skipping the call when
 * initViews never set that view.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

class HideBookMarkIconTask implements Runnable {
    final ResetRefreshTask task;

    HideBookMarkIconTask(ResetRefreshTask resetRefreshTask) {
        task = resetRefreshTask;
    }

    @Override
    public void run() {
        if (task.listener.owner.bookMarkIcon2 != null) {
            task.listener.owner.bookMarkIcon2.setVisibility(View.INVISIBLE);
        }
    }
}
