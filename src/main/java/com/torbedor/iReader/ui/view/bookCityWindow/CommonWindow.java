package com.torbedor.iReader.ui.view.bookCityWindow;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Book-city window laid over a screen. show and dismiss report their start and end to the
 * state callback, which makes the window visible, sets its background and removes it.
 */
public class CommonWindow extends FrameLayout {

    private boolean mShow;
    private CityWindowStateCallback mStateCallback;
    private CityWindowVisibilityCallback mVisibilityCallback;
    private CityWindowCloseCallback mCloseCallback;
    private int mPosition;
    private String mHeader;
    private String mFooter;
    private String mContent;
    private boolean mCoverVisible;
    private boolean mBlock;
    private boolean mShowLoadingPage;
    private String mLoadingUrl;

    public CommonWindow(Context context) {
        super(context);
    }

    public void setStateCallback(CityWindowStateCallback callback) {
        mStateCallback = callback;
    }

    public void setVisibilityCallback(CityWindowVisibilityCallback callback) {
        mVisibilityCallback = callback;
    }

    public void setCloseCallback(CityWindowCloseCallback callback) {
        mCloseCallback = callback;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setHeader(String header) {
        mHeader = header;
    }

    public void setFooter(String footer) {
        mFooter = footer;
    }

    public void setContent(String content) {
        mContent = content;
    }

    /** The cover under the window, shown while a loading page shows or when the window blocks. */
    public void setCoverVisible(boolean visible) {
        mCoverVisible = visible;
    }

    /** A blocking window darkens the screen under it once shown (see the state callback). */
    public void setBlock(boolean block) {
        mBlock = block;
    }

    public boolean isBlock() {
        return mBlock;
    }

    public void setLoadingPage(boolean show, String url) {
        mShowLoadingPage = show;
        mLoadingUrl = url;
    }

    public void setShow(boolean show) {
        mShow = show;
    }

    public boolean isShow() {
        return mShow;
    }

    public void show() {
        notifyState(IAnimationListener.SHOW_START);
        if (mVisibilityCallback != null) {
            mVisibilityCallback.onShow();
        }
        setVisibility(VISIBLE);
        mShow = true;
        notifyState(IAnimationListener.SHOW_END);
    }

    public void dismiss() {
        notifyState(IAnimationListener.DISMISS_START);
        mShow = false;
        setVisibility(GONE);
        notifyState(IAnimationListener.DISMISS_END);
        if (mVisibilityCallback != null) {
            mVisibilityCallback.onRemove();
        }
    }

    private void notifyState(int state) {
        if (mStateCallback != null) {
            mStateCallback.onStateChange(state);
        }
    }
}
