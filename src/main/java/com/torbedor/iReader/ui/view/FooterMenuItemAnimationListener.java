/*
 * Animation callbacks for switching from the main footer menu to the auto-read panel. The panel
 * becomes visible at the start and the main menu invisible at the end, so both are drawn while it
 * runs.
 */
package com.torbedor.iReader.ui.view;

import android.view.View;
import android.view.animation.Animation;

class FooterMenuItemAnimationListener implements Animation.AnimationListener {
    final ReadFooterMenuLayout menuLayout;

    FooterMenuItemAnimationListener(ReadFooterMenuLayout layout) {
        menuLayout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        menuLayout.autoReadPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        menuLayout.mainMenuView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
