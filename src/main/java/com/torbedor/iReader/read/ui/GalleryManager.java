package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

/**
 * The in-book image gallery of the reader. The engine stand-in hands out no gallery images, so
 * show only lays the gallery frame (with its page label) over the reading screen at the page and
 * chapter the engine named; dismiss and the back key take it away again.
 */
public class GalleryManager {

    final Activity activity;
    final LayoutCore reader;
    /** The area of the page the gallery was opened from; reopening uses it again. */
    Rect anchorView;
    int currentPage;
    int chapterIndex;
    int pageCount;
    /** 1 or 2, as the engine message that opened the gallery gave it. */
    int slideMode;
    GalleryRelativeLayout pagerView;
    View shareView;
    private boolean mShowing;

    public GalleryManager(Activity activity, LayoutCore reader) {
        this.activity = activity;
        this.reader = reader;
    }

    public void show(Rect anchor, int mode, int page, int chapter, boolean showIndex) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        anchorView = anchor;
        slideMode = mode;
        currentPage = page;
        chapterIndex = chapter;
        if (pagerView == null) {
            pagerView = new GalleryRelativeLayout(activity);
            pagerView.setBackgroundColor(Color.BLACK);
        }
        pagerView.isShowIndex(showIndex);
        pagerView.setIndex(currentPage + 1, pageCount);
        if (!mShowing) {
            ViewGroup content = (ViewGroup) activity.getWindow().getDecorView();
            content.addView(pagerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mShowing = true;
        }
        pagerView.postInvalidate();
    }

    public void dismiss() {
        if (!mShowing) {
            return;
        }
        mShowing = false;
        ViewGroup parent = (ViewGroup) pagerView.getParent();
        if (parent != null) {
            parent.removeView(pagerView);
        }
        if (shareView != null) {
            shareView.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    /** Redraws the gallery after the page under it changed. */
    public void refresh() {
        if (mShowing) {
            pagerView.postInvalidate();
        }
    }

    /** The back key closes a showing gallery; other keys pass on. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mShowing && keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return false;
    }

    /** The view that takes the reader's touches while the gallery shows, else null. */
    public View getTouchHandler() {
        return mShowing ? pagerView : null;
    }

    /** A showing gallery takes the touch stream of the page under it. */
    public boolean shouldIntercept(MotionEvent event) {
        return mShowing;
    }

    /** Passes a touch on to the showing gallery; false when it is not showing or did not take it. */
    public boolean handleTouch(MotionEvent event) {
        return mShowing && pagerView.dispatchTouchEvent(event);
    }

    /** The engine stand-in has no per-image user status to load, so a page needs nothing more. */
    void reloadUserStatus(int page) {
    }

    /** The adapter of the gallery pages; its listeners reach the manager through it. */
    static class GalleryPagerAdaper {
        final GalleryManager manager;

        GalleryPagerAdaper(GalleryManager manager) {
            this.manager = manager;
        }
    }
}
