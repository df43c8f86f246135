/*
 * Listens for the end of the bookmark layout's return slide and posts a ToggleBookMarkTask. offset
 * holds the container translation taken at release, which the task compares with
 * BOOKMARK_THRESHOLD_DP to decide whether to toggle.
 */
package com.torbedor.iReader.read.ui;

import android.view.animation.Animation;

class BookMarkAnimEndListener implements Animation.AnimationListener {
    final BookMarkPullHelper owner;
    final float offset;

    BookMarkAnimEndListener(BookMarkPullHelper bookMarkPullHelper, float f) {
        owner = bookMarkPullHelper;
        offset = f;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.activity.mHandler.post(new ToggleBookMarkTask(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
