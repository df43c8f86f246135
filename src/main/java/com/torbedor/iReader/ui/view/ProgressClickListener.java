/*
 * Forwards a progress footer click to the chapter listener's onPreNextClick with the clicked view;
 * ignored without a listener.
 */
package com.torbedor.iReader.ui.view;

import android.view.View;

class ProgressClickListener implements View.OnClickListener {
    final ReadFooterProgressLayout progressLayout;

    ProgressClickListener(ReadFooterProgressLayout layout) {
        progressLayout = layout;
    }

    @Override
    public void onClick(View view) {
        if (progressLayout.mChapterListener != null) {
            progressLayout.mChapterListener.onPreNextClick(view);
        }
    }
}
