/*
 * Sends message 910027 to the handler of the fragment just below the top (last index 1) when that
 * fragment and its handler exist, then closes the topmost cover fragment with animation.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;

class CloseWebFragmentsTask implements Runnable {

    final JavascriptAction action;
    final CoverFragmentManager manager;

    CloseWebFragmentsTask(JavascriptAction action, CoverFragmentManager manager) {
        this.action = action;
        this.manager = manager;
    }

    @Override
    public void run() {
        if (this.manager != null) {
            // Each lookup is checked for null, so a missing fragment or handler skips only that
            // step, and a null manager skips everything.
            if (this.manager.getFragmentByLastIndex(1) != null) {
                if (this.manager.getFragmentByLastIndex(1).getHandler() != null) {
                    this.manager.getFragmentByLastIndex(1).getHandler().sendEmptyMessage(910027);
                }
            }

            if (this.manager.getTopFragment() != null) {
                this.manager.finishFragmentWithAnimation(this.manager.getTopFragment());
            }
        }

    }
}
