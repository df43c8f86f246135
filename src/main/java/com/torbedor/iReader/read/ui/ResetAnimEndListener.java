/*
 * Listens for the end of the back layout's slide started by resetPull and posts ResetRefreshTask
 * on the activity handler; start and repeat events are ignored.
 */
package com.torbedor.iReader.read.ui;

import android.view.animation.Animation;

class ResetAnimEndListener implements Animation.AnimationListener {
    final BookMarkPullHelper owner;

    ResetAnimEndListener(BookMarkPullHelper bookMarkPullHelper) {
        owner = bookMarkPullHelper;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.activity.mHandler.post(new ResetRefreshTask(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
