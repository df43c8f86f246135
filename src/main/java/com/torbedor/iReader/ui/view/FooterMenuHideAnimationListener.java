/*
 * Animation callbacks for returning to the main footer menu. The main menu becomes visible when
 * the animation starts and the given panel group becomes invisible when it ends.
 */
package com.torbedor.iReader.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

class FooterMenuHideAnimationListener implements Animation.AnimationListener {
    final ReadFooterMenuLayout menuLayout;
    final ViewGroup hideView;

    FooterMenuHideAnimationListener(ReadFooterMenuLayout layout, ViewGroup group) {
        menuLayout = layout;
        hideView = group;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        menuLayout.mainMenuView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE rather than GONE keeps the panel's layout space.
        hideView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
