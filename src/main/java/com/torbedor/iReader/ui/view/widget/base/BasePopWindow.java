/*
 * An abstract PopupWindow base that makes the popup and its content view focusable and puts key
 * and touch listeners on the content view. Key events go to onKeyWindow, which dismisses on a Menu
 * or Search press or a Back release. Every touch goes to the subclass's dismissWindow. Each show
 * method sets focusable before handing off to PopupWindow. Subclasses supply setTheme, onCreate
 * and dismissWindow.
 */
package com.torbedor.iReader.ui.view.widget.base;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class BasePopWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Always returns true, so the content view consumes every key event, including ones
     * onKeyWindow ignores.
     */
    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            onKeyWindow(keyCode, event);
            return true;
        }
    };
    /**
     * Every touch is consumed here; whether the popup closes is left to the subclass.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            dismissWindow(v, event);
            return true;
        }
    };

    /**
     * Defaults to full width, content height and a focusable popup.
     */
    public BasePopWindow(View v) {
        super(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initFocusableInTouchMode(v);
    }

    public BasePopWindow(View v, int width, int height) {
        super(v, width, height, true);
        initFocusableInTouchMode(v);
    }

    /**
     * Whatever focusable value is passed in, initFocusableInTouchMode then sets focusable to true.
     */
    public BasePopWindow(View v, int width, int height, boolean focusable) {
        super(v, width, height, focusable);
        initFocusableInTouchMode(v);
    }

    private void initFocusableInTouchMode(View v) {
        setFocusable(true);
        setOutsideTouchable(true);
        v.setOnKeyListener(mOnKeyListener);
        v.setOnTouchListener(mOnTouchListener);
        update();
    }

    /**
     * Replaces PopupWindow.update() without calling the superclass; it only re-applies focus
     * settings to the popup and its content view.
     */
    @Override
    public void update() {
        setFocusable(true);
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
    }

    public abstract void setTheme();

    public abstract void onCreate(View v);

    public abstract void dismissWindow(View v, MotionEvent event);

    /**
     * Inflates with a null root, so the layout's root layout_ attributes are not applied.
     */
    public static View getLayout(Context con, int id) {
        LayoutInflater inflater = (LayoutInflater) con
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(id, null);
    }

    public void showWindow(View view) {
        setFocusable(true);
        super.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void showWindow(View view, int y) {
        setFocusable(true);
        // Gravity 0 is no gravity, so the popup is placed at x 0 and the given y in the parent
        // window's coordinates.
        super.showAtLocation(view, 0, 0, y);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        setFocusable(true);
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor) {
        setFocusable(true);
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        setFocusable(true);
        super.showAtLocation(parent, gravity, x, y);
    }

    protected int viewHeight() {
        return getContentView().getHeight();
    }

    public boolean isTouchOut(int y) {
        // Only a negative y counts as outside; for example, -1 gives true and 0 gives false.
        if (y < 0)//超出边界
        {
            return true;
        }
        return false;
    }

    public void onKeyWindow(int keyCode, KeyEvent event) {
        // Menu and Search dismiss on press, while Back dismisses only on release; any other key or
        // action does nothing.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:// 按下
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:
                    case KeyEvent.KEYCODE_SEARCH:
                        dismiss();
                        break;
                }
                break;
            case KeyEvent.ACTION_UP:// 松开时
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        dismiss();
                        break;
                }
                break;
            default:
                break;
        }
    }
}
