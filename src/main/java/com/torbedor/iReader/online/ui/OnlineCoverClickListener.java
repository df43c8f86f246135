/*
 * Click listener bound to one cover position; it forwards the click to the cover view's listener
 * as a cover event with a null payload.
 */
package com.torbedor.iReader.online.ui;

import android.view.View;

class OnlineCoverClickListener implements View.OnClickListener {

    final OnlineCoverView coverView;
    final int position;

    OnlineCoverClickListener(OnlineCoverView coverView, int position) {
        this.coverView = coverView;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        coverView.listener.onCoverEvent(coverView, position, null);
    }
}
