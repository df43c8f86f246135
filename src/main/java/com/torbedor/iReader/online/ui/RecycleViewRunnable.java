/*
 * Resets a child of OnlineCoverViewContainer for reuse. It recycles the background bitmap, clears
 * the background, the tag under 50331648 and the scroll, and returns the view to the container. It
 * then notifies the recycle listener and marks the container as having recycled a view and needing
 * layout.
 */
package com.torbedor.iReader.online.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

class RecycleViewRunnable implements Runnable {

    final OnlineCoverViewContainer container;
    final View view;

    RecycleViewRunnable(OnlineCoverViewContainer container, View view) {
        this.container = container;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            // A background that isn't a BitmapDrawable fails the cast; the error is printed and
            // the reset goes on.
            if (view.getBackground() != null) {
                ((BitmapDrawable) view.getBackground()).getBitmap().recycle();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        view.setBackgroundDrawable(null);
        container.recycleChildView(view);
        view.setTag(50331648, null);
        view.scrollTo(0, 0);
        if (container.recycleListener != null)
            container.recycleListener.onViewRecycled(view);
        container.viewRecycled = true;
        container.needLayout = true;
    }
}
