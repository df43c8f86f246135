/*
 * Makes the container's first child invisible, keeping its layout space, once the last child is
 * back at horizontal scroll offset zero while the first child is still shown.
 */
package com.torbedor.iReader.online.ui;

import android.view.View;

class HideFirstChildRunnable implements Runnable {

    final OnlineCoverViewContainer container;

    HideFirstChildRunnable(OnlineCoverViewContainer container) {
        this.container = container;
    }

    /**
     * 最后一个子视图没有滚动时，隐藏第一个子视图
     */
    @Override
    public void run() {
        if (container.getChildAt(container.getChildCount() - 1).getScrollX() == 0
                && container.getChildAt(0).isShown()) {
            container.getChildAt(0).setVisibility(View.INVISIBLE);
        }
    }
}
