package com.torbedor.iReader.ui.view.booklibrary;

import android.animation.ValueAnimator;

/**
 * The guide's pop-in: the bubble and its arrow grow to full size with the animated value.
 */
class PulseScaleListener implements ValueAnimator.AnimatorUpdateListener {

    private final VoiceChannelGuideView mView;

    PulseScaleListener(VoiceChannelGuideView view) {
        mView = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float scale = (Float) animation.getAnimatedValue();
        mView.setScaleX(scale);
        mView.setScaleY(scale);
    }
}
