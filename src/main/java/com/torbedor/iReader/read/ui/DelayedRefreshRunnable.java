/*
 * Posted with a delay by ReadNoteBubbleClickListener; when it runs, it asks the owner's fragment
 * to schedule a refresh.
 */
package com.torbedor.iReader.read.ui;

class DelayedRefreshRunnable implements Runnable {
    final ReadNoteBubbleClickListener owner;
    DelayedRefreshRunnable(ReadNoteBubbleClickListener owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        owner.fragment.scheduleRefresh();
    }
}
