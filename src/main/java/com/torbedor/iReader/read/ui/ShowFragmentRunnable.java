/*
 * Runs 200 ms after ApplyBackgroundRunnable and reaches the activity through that runnable's
 * listener. It finishes any existing book fragment and creates a new BookBrowserFragment. It sets
 * bookPath to the listener's serialized path, not the resolved local path, which is in the bundle.
 * It then starts the download through the JS book protocol with the response body.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.protocol.JSProtocol;

class ShowFragmentRunnable implements Runnable {

    final ApplyBackgroundRunnable parent;
    
    ShowFragmentRunnable(ApplyBackgroundRunnable apply) {
        parent = apply;
    }
    
    @Override
    public void run() {

        if (parent.parent.activity.bookFragment != null) {
            parent.parent.activity.getCoverFragmentManager().finishFragment(parent.parent.activity.bookFragment, false);
        }
        parent.parent.activity.bookFragment = new BookBrowserFragment();
        parent.parent.activity.bookPath = parent.parent.serializedPath;

        JSProtocol.mJSBookProtocol.download(parent.info, false, true);
    }
}
