/*
 * Tracks BubbleTip's slide-in animation. It holds the shared animating flag while the slide runs,
 * then hides the secondary bubble holding the previous message and calls scheduleHide, which
 * starts the close timer for a newly shown bubble.
 */
package com.torbedor.iReader.ui.view;

import android.animation.Animator;
import android.view.View;

class SlideInListener implements Animator.AnimatorListener
{
    final BubbleTip owner;

    SlideInListener(BubbleTip owner)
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

        // remove message snapshot when animation finished
        if (owner.secondaryView != null
            && owner.secondaryView.getVisibility() == View.VISIBLE)
        {
            owner.secondaryView.setVisibility(View.GONE);
        }

        // resume hide timer
        owner.scheduleHide();
    }

    @Override
    public void onAnimationCancel(Animator animation) {}
    @Override
    public void onAnimationRepeat(Animator animation) {}
}
