/*
 * Shows one-off guide popups over the reader and bookshelf screens. Each popup is built from a
 * layout inflated through AbsGuidePop and held in the single mGuidePop field, and every show
 * method returns early while that popup is still showing. A show method displays the popup, wires
 * a dismiss callback and a touch interceptor through setListener, then stores a true flag in
 * SPHelperTemp under the guide's name. The interceptor picks a dismiss mode, stores it in
 * mDismissMode and closes the popup. The dismiss callback then reports that mode and the guide
 * name to the registered IDismissListener and clears the field.
 */
package com.torbedor.iReader.guide.function.ui;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import pl.droidsonroids.gif.GifImageView;

public class GuideUI implements View.OnTouchListener {

    /**
     * The modes are distinct bit values (1, 2, 4, 8), but they are only compared and assigned one
     * at a time; the touch handling here only ever sets CLICK or SLIDE_LEFT.
     */
    public static final int DISMISS_MODE_CLICK = 1;
    public static final int DISMISS_MODE_LONGCLICK = 2;
    public static final int DISMISS_MODE_SLIDE_LEFT = 4;
    public static final int DISMISS_MODE_SLIDE_RIGHT = 8;
    /**
     * The popup in use; it is null before any guide is shown and is set back to null by the
     * dismiss callback, and isShowing, dismiss and getGuideSN all test it first.
     */
    private GuidePop mGuidePop;

    private IDismissListener mIDismissListener;

    /**
     * Written by the touch interceptor just before it calls dismiss(), then read by the dismiss
     * callback to tell the listener how the guide was closed.
     */
    private int mDismissMode;

    /**
     * Scaled touch slop in pixels, loaded in setListener; a leftward move must exceed it to count
     * as a slide.
     */
    private int mTouchSlop;
    /**
     * X of the last ACTION_DOWN inside the popup, used as the start point when measuring a slide.
     */
    private float mLastMotionX;

    public static int mShowCount;

    public interface IDismissListener {
        void onDismiss(String from, int dismissMode);
    }

    /**
     * Pins the guide to the bottom of the activity's decor view with clipping off, so the popup
     * may extend past the window bounds; nothing is shown if a guide is already up or the activity
     * is null or destroyed.
     */
    public void showGuideReaderCenter(Activity act) {
        if (isShowing() || act == null || isDestroyed(act)) {
            return;
        }

        View content = AbsGuidePop.getLayout(act, R.layout.guide_read_center_remind);
        GifImageView pic = (GifImageView) content.findViewById(R.id.guide_read_center_img);
        pic.setImageResource(R.drawable.guide_read_center);

        mGuidePop = new GuidePop(content);
        mGuidePop.setClippingEnabled(false);
        mGuidePop.showAtLocation(act.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        setListener("GuideReadCenter");

        // The flag is written as soon as the guide is shown, not when it is dismissed.
        SPHelperTemp.getInstance().setBoolean("GuideReadCenter", true);
    }

    /**
     * This guide drops down from anchor at full width, moved up 14dp by the negative yOffset so it
     * overlaps the anchor's bottom edge, and outside touches are delivered to it; only the anchor
     * is checked for null before showing.
     */
    public void showGuideReaderMusic(Activity act, View anchor) {
        if (isShowing() || anchor == null) {
            return;
        }

        View content = AbsGuidePop.getLayout(act, R.layout.guide_read_music);
        int xOffset = 0;
        int yOffset = -Util.dipToPixel(14);
        mGuidePop = new GuidePop(content);
        mGuidePop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mGuidePop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mGuidePop.setOutsideTouchable(true);
        mGuidePop.showAsDropDown(anchor, xOffset, yOffset);
        setListener("GuideReadMusic");

        SPHelperTemp.getInstance().setBoolean("GuideReadMusic", true);
    }

    public void showGuideBookshelfSlide(Activity act) {
        if (isShowing() || act == null || isDestroyed(act)) {
            return;
        }

        View content = AbsGuidePop.getLayout(act, R.layout.guide_bookshelf_slide);
        GifImageView pic = (GifImageView) content.findViewById(R.id.guide_bookshelf_slide_img);
        pic.setImageResource(R.drawable.guide_bookshelf_slide);

        mGuidePop = new GuidePop(content);
        mGuidePop.setClippingEnabled(false);
        mGuidePop.showAtLocation(act.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Slide-left mode reports a leftward swipe as DISMISS_MODE_SLIDE_LEFT; any other release
        // still closes the guide, reported as a click.
        setListener("GuideBookshelfSlide", DISMISS_MODE_SLIDE_LEFT);

        SPHelperTemp.getInstance().setBoolean("GuideBookshelfSlide", true);
    }

    /**
     * Android 4.2及以上版本，如果Activity已经被销毁则返回true。
     *
     * @return Return true if {@link Activity#isDestroyed} returns true (API 17+). 其他情况Always returns false.
     */
    private static boolean isDestroyed(Activity activity) {
        if (Build.VERSION.SDK_INT >= 17 && activity != null && activity.isDestroyed()) {
            return true;
        }
        return false;
    }

    /**
     * Defaults to click mode, where any touch closes the guide.
     */
    private void setListener(final String from) {
        setListener(from, DISMISS_MODE_CLICK);
    }

    private void setListener(final String from, final int dismissMode) {
        if (mGuidePop != null) {
            // On close, the listener receives the guide name and whatever mode the interceptor
            // last stored; mGuidePop is cleared afterwards so isShowing returns false and the next
            // show call can proceed.
            mGuidePop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    if (mIDismissListener != null) {
                        mIDismissListener.onDismiss(from, mDismissMode);
                    }
                    mGuidePop = null;
                }
            });
        }

        if (mGuidePop != null) {
            // Read from the application context, since this method receives no activity.
            mTouchSlop = ViewConfiguration.get(APP.getAppContext()).getScaledTouchSlop();
            mGuidePop.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // In slide-left mode the decision waits for the gesture to end: down records
                    // X, and up, cancel or outside compares the release X with it. With a slop of
                    // 16px, down at 300 and up at 250 gives f = -50, and 50 > 16, so the mode is
                    // SLIDE_LEFT; up at 290 gives f = -10, and 10 <= 16, so it counts as a click.
                    if (DISMISS_MODE_SLIDE_LEFT == dismissMode) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mLastMotionX = event.getX();
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                float f = event.getX() - mLastMotionX;
                                if (f < 0 && -f > mTouchSlop) { // Slide left
                                    mDismissMode = DISMISS_MODE_SLIDE_LEFT;
                                } else {
                                    mDismissMode = DISMISS_MODE_CLICK;
                                }
                                dismiss();
                                break;
                        }
                    } else {
                        // Any touch event, including the first ACTION_DOWN, closes the guide
                        // immediately in click mode.
                        mDismissMode = DISMISS_MODE_CLICK;
                        dismiss();
                    }
                    // Returning false lets the popup go on with its normal touch handling after
                    // the interceptor has run.
                    return false;
                }
            });
        }
    }

    public void dismiss() {
        if (mGuidePop != null && mGuidePop.isShowing()) {
            mGuidePop.dismiss();
        }
    }

    public boolean isShowing() {
        return mGuidePop != null && mGuidePop.isShowing();
    }

    public int getGuideSN() {
        // Gives the popup's mSN only while it is visible, otherwise 0.
        return mGuidePop != null && mGuidePop.isShowing() ? mGuidePop.mSN : 0;
    }

    public void setmIDismissListener(IDismissListener iDismissListener) {
        this.mIDismissListener = iDismissListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
