/*
 * Process-wide singleton that tracks registered windows by id in an insertion-ordered map and
 * relays page data strings to up to four callbacks. showWindow registers and shows a window only
 * when its id is absent, and dismissWindow removes and dismisses one only when its id is present.
 * canShowWindow is true only while no id is registered. Each setter replaces its callback, and
 * each do* method forwards data only when that callback is set and the data is non-empty.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.text.TextUtils;

import java.util.LinkedHashMap;

/**
 * 气泡窗口管理器
 */
public class WindowManage {
    public static final int WINDOW_BOOK_CITY_ID = 2;
    public static final int WINDOW_BOOK_SHELF_ID = 3;
    public static final int WINDOW_BOOK_READ_MAGZINE_ID = 4;
    /**
     * Window ids mapped to their windows. A null window can still hold an id here.
     */
    private LinkedHashMap<Integer, CommonWindow> mLinkedHashMap;
    private static WindowManage instance = null;
    private IJSBkctCallBack mJSBkctCallBack;
    private IJSBksfCallBack mJSBksfCallBack;
    private IJSReOrderCallbk mIJSReOrderCallbk;
    private IJSBkrdMazineCallBack mIJSBkrdMazineCallBack;


    private WindowManage() {
        mLinkedHashMap = new LinkedHashMap<Integer, CommonWindow>();
    }

    /**
     * Creates the single instance on the first call. The second null check inside the lock stops
     * two threads from each creating one.
     */
    public static WindowManage getInstance() {
        if (instance == null) {
            synchronized (WindowManage.class) {
                if (instance == null) {
                    instance = new WindowManage();
                }
            }
        }
        return instance;
    }

    /**
     * A repeated id is ignored, so the new window is never shown. A null window is recorded
     * without being shown, and it still blocks canShowWindow until its id is dismissed.
     */
    public void showWindow(int id, CommonWindow window) {
        if (!mLinkedHashMap.containsKey(id)) {
            mLinkedHashMap.put(id, window);
            if (window != null) {
                window.show();
            }
        }

    }

    /**
     * The id is removed, and the window passed in (not the one stored under that id) is dismissed,
     * only if the id was registered.
     */
    public void dismissWindow(int id, CommonWindow window) {
        if (mLinkedHashMap.containsKey(id)) {
            mLinkedHashMap.remove(Integer.valueOf(id));
            window.dismiss();
        }
    }

    /**
     * Checks only whether the map is empty, not which ids are in it. For example, one registered
     * bookshelf window makes this false for every caller.
     */
    public boolean canShowWindow() {
        if (mLinkedHashMap.size() == 0) {
            return true;
        }
        return false;
    }

    public void setIJSBkctCallBack(IJSBkctCallBack back) {
        mJSBkctCallBack = back;
    }

    /**
     * 回调给书城
     */
    public void doJSBkctCallBack(int event, String data) {
        // Null or empty data and any event other than 1 or 2 are dropped. A valid event code is
        // passed on unchanged.
        if (mJSBkctCallBack != null && !TextUtils.isEmpty(data)) {
            switch (event) {
                case IJSBkctCallBack.SHOW_CITY_WIDOW:
                    mJSBkctCallBack.onJSBkctCallBack(data, IJSBkctCallBack.SHOW_CITY_WIDOW);
                    break;
                case IJSBkctCallBack.DISMISS_CITY_WIDOW:
                    mJSBkctCallBack.onJSBkctCallBack(data, IJSBkctCallBack.DISMISS_CITY_WIDOW);
                    break;

            }
        }

    }

    public void setIJSBksfCallBack(IJSBksfCallBack IJSBksfCallBack) {
        this.mJSBksfCallBack = IJSBksfCallBack;
    }

    public void doJSBksfCallBack(String data) {
        if (mJSBksfCallBack != null && !TextUtils.isEmpty(data)) {
            mJSBksfCallBack.onIJSBksfCallBack(data);
        }
    }

    public void setIJSReOrderCallbk(IJSReOrderCallbk IJSReOrderCallbk) {
        this.mIJSReOrderCallbk = IJSReOrderCallbk;
    }

    public void doJSReOrderCallbk(String data) {
        if (mIJSReOrderCallbk != null && !TextUtils.isEmpty(data)) {
            mIJSReOrderCallbk.onJSReOrderCallbk(data);
        }
    }

    public void setIJSBkrdMazineCallBack(IJSBkrdMazineCallBack IJSBkrdMazineCallBack) {
        this.mIJSBkrdMazineCallBack = IJSBkrdMazineCallBack;
    }

    /**
     * 回调给杂志阅读
     */
    public void doJSBkrdMazineCallBack(String data) {
        if (mIJSBkrdMazineCallBack != null && !TextUtils.isEmpty(data)) {
            mIJSBkrdMazineCallBack.onIJSBkrdMazineCallBack(data);
        }

    }


}
