package com.torbedor.iReader.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * When the refunded book has faded out, the refund page closes. A cancelled animation leaves the
 * closing to whoever cancelled it.
 */
class RefundAnimatorListener extends AnimatorListenerAdapter {

    private final RefundFragment mFragment;
    private boolean mCancelled;

    RefundAnimatorListener(RefundFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        mCancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!mCancelled && mFragment.isAdded()) {
            mFragment.finish();
        }
    }
}
