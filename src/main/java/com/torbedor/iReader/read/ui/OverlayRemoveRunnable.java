/*
 * Wraps a change so that it runs first and the background and font snapshot views are detached
 * after it. This order keeps the page covered while the change is applied.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Runs the change that the page snapshots were laid over for, then takes the snapshots away.
 */
class OverlayRemoveRunnable implements Runnable {
    final BookBrowserFragment fragment;
    final Runnable task;
    final View backgroundView;
    final View fontView;

    OverlayRemoveRunnable(BookBrowserFragment fragment, Runnable task, View backgroundView, View fontView) {
        this.fragment = fragment;
        this.task = task;
        this.backgroundView = backgroundView;
        this.fontView = fontView;
    }

    @Override
    public void run() {
        // With a null task, running it only removes the snapshots.
        if (task != null) {
            task.run();
        }
        remove(backgroundView);
        remove(fontView);
    }

    /**
     * A null view, or one with no ViewGroup parent, is skipped, so running twice has no further
     * effect.
     */
    private static void remove(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
