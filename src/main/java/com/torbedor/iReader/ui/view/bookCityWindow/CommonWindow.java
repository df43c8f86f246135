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

    public CommonWindow(Context context) {
        super(context);
    }

    public void setStateCallback(CityWindowStateCallback callback) {
        mStateCallback = callback;
    }

    public void setShow(boolean show) {
        mShow = show;
    }

    public boolean isShow() {
        return mShow;
    }

    public void show() {
        notifyState(IAnimationListener.SHOW_START);
        setVisibility(VISIBLE);
        mShow = true;
        notifyState(IAnimationListener.SHOW_END);
    }

    public void dismiss() {
        notifyState(IAnimationListener.DISMISS_START);
        mShow = false;
        setVisibility(GONE);
        notifyState(IAnimationListener.DISMISS_END);
    }

    private void notifyState(int state) {
        if (mStateCallback != null) {
            mStateCallback.onStateChange(state);
        }
    }
}
