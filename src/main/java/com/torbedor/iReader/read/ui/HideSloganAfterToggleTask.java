/*
 * Last step after a bookmark toggle: hides the secondary bookmark icon and both slogan views,
 * reaching them through the toggle task's listener and its helper.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

class HideSloganAfterToggleTask implements Runnable {
    final ToggleBookMarkTask task;

    HideSloganAfterToggleTask(ToggleBookMarkTask toggleBookMarkTask) {
        task = toggleBookMarkTask;
    }

    @Override
    public void run() {
        task.listener.owner.bookMarkIcon2.setVisibility(View.INVISIBLE);
        task.listener.owner.sloganText.setVisibility(View.INVISIBLE);
        task.listener.owner.slogan.setVisibility(View.INVISIBLE);
    }
}
