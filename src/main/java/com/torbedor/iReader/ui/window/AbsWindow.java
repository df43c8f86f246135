/*
 * Base RelativeLayout for overlay windows that tracks an id, a closing flag and optional
 * listeners. build(id) opens a window: it stores the id, clears the closing flag and reports
 * onOpened. close() hands the id to the window control when one is set, and otherwise calls
 * performClose. performClose runs at most once per build and either plays the close animation or
 * removes the view at once. removeSelf detaches the view and only then tells the dismiss and
 * status listeners. Touches that no child takes are consumed, and a press outside every visible
 * child closes the window.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * 浮在页面上的窗口（菜单、弹层）。由WindowControl按id显示和关闭，
 * 点在内容之外时关闭。
 */
public class AbsWindow extends RelativeLayout {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected int mId;
    protected IWindowControl mWindowControl;
    protected boolean mEnableAnimation = true;
    /**
     * Set by the first performClose and cleared by build, so repeated close calls during a close
     * animation do nothing.
     */
    private boolean mClosing;
    private OnWindowDismissListener mDismissListener;
    private ListenerWindowStatus mListenerWindowStatus;
    private View mButtomView;
    private View mTopView;

    public interface OnWindowDismissListener {
        void onDismiss(AbsWindow window);
    }

    public AbsWindow(Context context) {
        super(context);
        init(context);
    }

    public AbsWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbsWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 创建窗口内容，子类在super.build之后加入自己的View
     */
    public void build(int id) {
        mId = id;
        mClosing = false;
        // The view carries the window id too, so a status listener can tell its window by getId().
        setId(id);
        // Fires before any subclass content exists, since subclasses add their views after this
        // call returns.
        if (mListenerWindowStatus != null) {
            mListenerWindowStatus.onOpened(id);
        }
    }

    public int getWindowControlId() {
        return mId;
    }

    public void setWindowControl(IWindowControl control) {
        mWindowControl = control;
    }

    public void setOnDismissListener(OnWindowDismissListener listener) {
        mDismissListener = listener;
    }

    /** Told when this window opens (build) and when it is gone. */
    public void setListenerWindowStatus(ListenerWindowStatus listener) {
        mListenerWindowStatus = listener;
    }

    public void enableAnimation() {
        mEnableAnimation = true;
    }

    public void disableAnimation() {
        mEnableAnimation = false;
    }

    /** 窗口取得焦点（接收按键） */
    public void enableFocus() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /** 窗口不取焦点，按键留给下面的页面 */
    public void disableFocus() {
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    public boolean isEnableAnimation() {
        return mEnableAnimation;
    }

    protected void addRoot(View view) {
        addView(view);
    }

    protected void addRoot(View view, ViewGroup.LayoutParams params) {
        addView(view, params);
    }

    /**
     * 立即关闭，不做关闭动画
     */
    public void closeWithoutAnimation() {
        // The flag stays off afterwards, so later closes of this window also skip animation until
        // enableAnimation is called.
        disableAnimation();
        close();
    }

    protected void addButtom(View view) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Full width and pinned to the bottom; the last view added this way is the one
        // getBottomView returns.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(view, lp);
        mButtomView = view;
    }

    protected void addTop(View view) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(view, lp);
        mTopView = view;
    }

    /** addButtom加入的底部内容 */
    public View getBottomView() {
        return mButtomView;
    }

    /** addTop加入的顶部内容 */
    public View getTopView() {
        return mTopView;
    }

    public void onEnterAnimation() {
    }

    /**
     * 关闭动画，结束后窗口移除；无动画时直接移除
     */
    public void onCloseAnimation() {
        // The default has no animation, so removal happens at once; an override can animate
        // instead, for example through onCloseAnimation(view, animation).
        removeSelf();
    }

    protected void onOpenAnimation(View view, Animation animation) {
        if (view != null && animation != null) {
            view.startAnimation(animation);
        }
    }

    protected void onCloseAnimation(View view, Animation animation) {
        // With nothing to animate, the window is removed immediately instead of waiting for an end
        // callback that would never come.
        if (view == null || animation == null) {
            removeSelf();
            return;
        }
        // This replaces any listener already set on the animation.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Removal is posted rather than done inside the end callback, which the framework
                // delivers during drawing, so the view leaves the tree after that pass.
                post(new Runnable() {
                    @Override
                    public void run() {
                        removeSelf();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * 由WindowControl调用：按是否开启动画关闭
     */
    void performClose() {
        if (mClosing) {
            return;
        }
        mClosing = true;
        // Neither branch resets mClosing; only a new build does.
        if (mEnableAnimation) {
            onCloseAnimation();
        } else {
            removeSelf();
        }
    }

    void removeSelf() {
        clearAnimation();
        // Without a parent nothing happens and no listener fires, so a second removeSelf after the
        // window has gone is silent.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
            if (mDismissListener != null) {
                mDismissListener.onDismiss(this);
            }
            if (mListenerWindowStatus != null) {
                mListenerWindowStatus.onClosed(mId);
            }
        }
    }

    public void close() {
        if (mWindowControl != null) {
            mWindowControl.dissmiss(mId);
        } else {
            performClose();
        }
    }

    /**
     * 触点是否落在窗口内容上；默认任一子View
     */
    protected boolean contains(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child bounds are in this view's coordinates, the same as the event's x and y. Left
            // and top are inclusive, right and bottom exclusive, and hidden or gone children never
            // count.
            if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Closes on the press itself, not on release.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !contains(event.getX(), event.getY())) {
            close();
        }
        // Always true, so touches on empty areas never reach the views beneath the window.
        return true;
    }

    /**
     * 按键，返回true表示已处理。返回键关闭窗口。
     */
    public boolean onKey(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // Both the down and the up of Back or Menu are consumed, but only the up closes, so
            // one press closes the window once.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                close();
            }
            return true;
        }
        return false;
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    }
}
