/*
 * Releases the shared AudioPlaybackController through its static release() when the handler runs
 * it; run() reads nothing from the stored activity.
 */
package com.torbedor.iReader.read.ui;

import app.reader.helper.AudioPlaybackController;

class DeferredRefreshRunnable implements Runnable {

    final Activity_BookBrowser_TXT activity;
    
    DeferredRefreshRunnable(Activity_BookBrowser_TXT txt) {
        this.activity = txt;
    }
    
    @Override
    public void run()
    {
        AudioPlaybackController.release();
    }
}
