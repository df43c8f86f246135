/*
 * Animation callbacks for switching from the main footer menu to the TTS panel. The TTS panel is
 * shown at the start and the main menu hidden only at the end.
 */
package com.torbedor.iReader.ui.view;

import android.view.View;
import android.view.animation.Animation;

class FooterMenuShowHideListener implements Animation.AnimationListener {
    final ReadFooterMenuLayout menuLayout;

    FooterMenuShowHideListener(ReadFooterMenuLayout layout) {
        menuLayout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        menuLayout.ttsPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        menuLayout.mainMenuView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
