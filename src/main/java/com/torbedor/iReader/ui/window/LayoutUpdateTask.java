/*
 * Measures the dictionary panel after a layout pass and stores its full height on the owner
 * window. The translation scroll view is capped at maxTranslateHeightValue, and the support-by row
 * counts only when the dictionary is not uninstalled.
 */
package com.torbedor.iReader.ui.window;

import android.view.View;

class LayoutUpdateTask implements Runnable {
    final WindowReadHighlight owner;

    LayoutUpdateTask(WindowReadHighlight window) {
        owner = window;
    }

    @Override
    public void run() {
        int scrollHeight = owner.dictTranslateLayout.getHeight();
        if (scrollHeight > owner.maxTranslateHeightValue) {
            scrollHeight = owner.maxTranslateHeightValue;
        }
        owner.dictTranslateScroll.getLayoutParams().height = scrollHeight;

        int supportBy;
        if (WindowReadHighlight.DICT_STATUS_UNINSTALL != WindowReadHighlight.mInstallDictStatus) {
            supportBy = owner.dictSupportByView.getHeight();
        } else {
            // When uninstalled, the support-by row is removed from layout and adds 0 to the total.
            owner.dictSupportByView.setVisibility(View.GONE);
            supportBy = 0;
        }

        owner.translateHeight = scrollHeight + supportBy + owner.dictDownloadLayout.getHeight();
        owner.dictRootLayout.setTag(owner.translateHeight);
        // Opens the panel right after measuring, so the animation has a real target height.
        if (owner.expandOnLayout) {
            owner.animateSwitch(true, false);
        }
    }
}
