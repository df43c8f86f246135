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
    public void onSizeChanged(int width, int height) {
        // Repeating the stored pair, such as 1080 and 1920 twice, does nothing. Clearing
        // isSurfaceSizeDirty keeps onDrawFrame from applying the same size again.
        if (fragment.mSurfaceWidth != width || fragment.mSurfaceHeight != height) {
            fragment.mSurfaceWidth = width;
            fragment.mSurfaceHeight = height;
            fragment.applyReadConfig();
            fragment.updateFullscreenBg();
            fragment.layoutCore.onSurfaceChange(width, height);
            BookBrowserFragment.isSurfaceSizeDirty = false;
            fragment.loadInProgress = true;
        }
    }
    @Override
    public void onDrawFrame() {
        // A set isSurfaceSizeDirty flag replays the stored size once before drawing, then clears itself.
        if (fragment.layoutCore != null && BookBrowserFragment.isSurfaceSizeDirty) {
            fragment.applyReadConfig();
            fragment.layoutCore.onSurfaceChange(fragment.mSurfaceWidth, fragment.mSurfaceHeight);
            BookBrowserFragment.isSurfaceSizeDirty = false;
        }
        fragment.layoutCore.onSurfaceDrawFrame();
    }
}
