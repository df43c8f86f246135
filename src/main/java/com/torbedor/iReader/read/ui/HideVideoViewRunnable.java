/*
 * Stops any running animation on the activity's loading view, hides it, and then removes it from
 * the root layout.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

class HideVideoViewRunnable implements Runnable {

    final Activity_BookBrowser_TXT owner;
    
    HideVideoViewRunnable(Activity_BookBrowser_TXT owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        owner.loadingView.clearAnimation();
        owner.loadingView.setVisibility(View.GONE);
        owner.mRootLayout.removeView(owner.loadingView);
    }
}
