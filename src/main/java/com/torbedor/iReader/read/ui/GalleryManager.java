package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.ui.extension.view.PinchImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The in-book image gallery of the reader: the images of the chapter the engine named, a page
 * each, laid over the reading screen at the image it named, with its page label. Paging tells
 * the engine which image the chapter shows; dismiss and the back key take the gallery away.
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
    ViewPager viewPager;
    String[] images;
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
        images = reader.getGalleryImages(chapter);
        pageCount = images.length;
        if (pagerView == null) {
            pagerView = new GalleryRelativeLayout(activity);
            pagerView.setBackgroundColor(Color.BLACK);
            viewPager = new ViewPager(activity);
            viewPager.addOnPageChangeListener(new GalleryPageChangeListener(this));
            pagerView.addView(viewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        viewPager.setAdapter(new GalleryPagerAdaper(this));
        viewPager.setCurrentItem(currentPage, false);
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

    /** A page an image of the book; its listeners reach the manager through the adapter. */
    static class GalleryPagerAdaper extends PagerAdapter {
        final GalleryManager manager;

        GalleryPagerAdaper(GalleryManager manager) {
            this.manager = manager;
        }

        @Override
        public int getCount() {
            return manager.pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PinchImageView page = new PinchImageView(container.getContext());
            try (InputStream in = manager.reader.createResStream(manager.images[position])) {
                Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    page.setImageBitmap(bitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            page.setonImageViewStateChangeListener(new GalleryImageStateListener(this, position));
            page.setOnTouchListener(new GalleryTouchListener(this));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
