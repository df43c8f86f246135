/*
 * Tracks the fade-out of BubbleTip's primary bubble. It holds the shared animating flag while the
 * fade runs, and at the end makes the bubble GONE and removes its click listener, so the
 * transparent bubble can no longer catch taps.
 */
package com.torbedor.iReader.ui.view;

import android.animation.Animator;
import android.view.View;

class FadeOutListener implements Animator.AnimatorListener
{
    final BubbleTip owner;

    FadeOutListener(BubbleTip owner)
    {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation)
    {
        owner.animating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        owner.animating = false;

        if (owner.primaryView != null
            &&  owner.primaryView.getVisibility() == View.VISIBLE)
        {
            owner.primaryView.setVisibility(View.GONE);
            owner.primaryView.setOnClickListener(null);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {}
    @Override
    public void onAnimationRepeat(Animator animation) {}
}
