package com.torbedor.iReader.read.ui;

/**
 * Passes surface lifecycle events to layoutCore.
 */
class SurfaceCallback implements BookViewContentRoot.SurfaceListener {
    final BookBrowserFragment fragment;
    SurfaceCallback(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onCreate() {
        fragment.layoutCore.onSurfaceCreate();
    }
    @Override
    public void onSizeChanged(int i, int i2) {
        // Repeating the stored pair, such as 1080 and 1920 twice, does nothing. Clearing
        // isTtsEnabled keeps onDrawFrame from applying the same size again.
        if (fragment.lastErrorFlag != i || fragment.mCustomHeight != i2) {
            fragment.lastErrorFlag = i;
            fragment.mCustomHeight = i2;
            fragment.applyReadConfig();
            fragment.updateFullscreenBg();
            fragment.layoutCore.onSurfaceChange(i, i2);
            BookBrowserFragment.isTtsEnabled = false;
            fragment.loadInProgress = true;
        }
    }
    @Override
    public void onDrawFrame() {
        // A set isTtsEnabled flag replays the stored size once before drawing, then clears itself.
        if (fragment.layoutCore != null && BookBrowserFragment.isTtsEnabled) {
            fragment.applyReadConfig();
            fragment.layoutCore.onSurfaceChange(fragment.lastErrorFlag, fragment.mCustomHeight);
            BookBrowserFragment.isTtsEnabled = false;
        }
        fragment.layoutCore.onSurfaceDrawFrame();
    }
}
