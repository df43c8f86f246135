/*
 * Handles the footer of the cloud-progress prompt. On which value 11 it jumps layoutCore to the
 * saved cloud position. On any value except 1 it clears the selection, dismisses control window
 * 900000003 and drops mCloudProgress.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

class AutoJumpFooterListener implements IDefaultFooterListener {
    @Override
    public void onEvent(int which, Object result) {
        boolean ok = which == 11;
        if (which == 1) {
            return;
        }
        // The jump needs both layoutCore and mCloudProgress. A null mCloudProgress skips only the
        // jump, not the cleanup below.
        if (ok && fragment.layoutCore != null) {
            if (fragment.mCloudProgress != null) {
                fragment.layoutCore.onGotoPosition(fragment.mCloudProgress.position);
            }
        }
        fragment.clearHighLightSelection();
        if (fragment.mControl != null) {
            fragment.mControl.dissmiss(900000003);
        }
        // Once this is cleared, a later footer event finds no position to jump to.
        fragment.mCloudProgress = null;
    }

    AutoJumpFooterListener(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    final BookBrowserFragment fragment;
}
