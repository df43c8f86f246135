/*
 * Listens for the end of the back layout's return slide after a short upward release. It posts a
 * PageRefreshTask on the reader activity's handler, so the redraw and hiding run as a later
 * message.
 */
package com.torbedor.iReader.read.ui;

import android.view.animation.Animation;

class BackAnimEndListener implements Animation.AnimationListener {
    final BookMarkPullHelper owner;

    BackAnimEndListener(BookMarkPullHelper bookMarkPullHelper) {
        owner = bookMarkPullHelper;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.activity.mHandler.post(new PageRefreshTask(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
