/*
 * Listener that detaches itself from the animation it was built with once that animation ends.
 */
package com.torbedor.iReader.batch.ui.view;

import android.view.animation.Animation;

/**
 * 封面淡入动画的监听: 动画结束后从动画上解除，下次 initialize 时重新挂上
 */
class FadeAnimationListener implements Animation.AnimationListener {

    private final Animation mAnimation;

    FadeAnimationListener(Animation animation) {
        mAnimation = animation;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clears the stored animation's listener, whichever animation reports the end.
        mAnimation.setAnimationListener(null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
