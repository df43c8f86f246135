package com.torbedor.iReader.read.ui;

import android.view.View;

class HideVideoViewRunnable implements Runnable {

    final BookDownloadView owner;
    
    HideVideoViewRunnable(BookDownloadView owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        // Stop any running animation before the loading view is hidden and detached from the root
        // layout.
        owner.host.loadingView.clearAnimation();
        owner.host.loadingView.setVisibility(View.GONE);
        owner.host.rootLayout.removeView(owner.host.loadingView);
    }
}
