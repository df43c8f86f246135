package com.torbedor.iReader.ui.view.bookCityWindow;

import android.text.TextUtils;
import android.view.View;

import java.util.LinkedHashMap;

/**
 * Routes the bubble-window calls of the web pages to the screen that shows them and keeps the
 * windows that are open, by id. Only one window may be open at a time.
 */
public class CityWindowManager {

    private static volatile CityWindowManager sInstance;

    private final LinkedHashMap<Integer, View> mWindows = new LinkedHashMap<Integer, View>();
    private CityWindowMessageCallback mMessageCallback;
    private CityWindowEventCallback mEventCallback;
    private IJSBksfCallBack mBookshelfCallback;
    private IJSBkrdMazineCallBack mMagazineCallback;
    /** A message that came while no screen listened; handleNewIntent delivers it. */
    private String mPendingJson;
    private int mPendingType;

    private CityWindowManager() {
    }

    public static CityWindowManager getInstance() {
        if (sInstance == null) {
            synchronized (CityWindowManager.class) {
                if (sInstance == null) {
                    sInstance = new CityWindowManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized void setMessageCallback(CityWindowMessageCallback callback) {
        mMessageCallback = callback;
    }

    public synchronized void setEventCallback(CityWindowEventCallback callback) {
        mEventCallback = callback;
    }

    public synchronized void setCallback(CityWindowEventCallback callback) {
        mEventCallback = callback;
    }

    public synchronized void setListener(CityWindowEventCallback callback) {
        mEventCallback = callback;
    }

    public synchronized void dispatch(int type, String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        if (mMessageCallback != null) {
            mMessageCallback.onMessage(json, type);
        } else {
            mPendingType = type;
            mPendingJson = json;
        }
    }

    /**
     * Delivers the message kept while no screen listened, once a screen is back.
     */
    public synchronized void handleNewIntent() {
        if (mPendingJson != null && mMessageCallback != null) {
            String json = mPendingJson;
            mPendingJson = null;
            mMessageCallback.onMessage(json, mPendingType);
        }
    }

    public synchronized void reorder(String json) {
        if (mEventCallback != null && !TextUtils.isEmpty(json)) {
            mEventCallback.onEvent(json);
        }
    }

    public synchronized void setBookshelfCallback(IJSBksfCallBack callback) {
        mBookshelfCallback = callback;
    }

    public synchronized void setMagazineCallback(IJSBkrdMazineCallBack callback) {
        mMagazineCallback = callback;
    }

    public synchronized void closeBookshelfWindow(String json) {
        if (mBookshelfCallback != null && !TextUtils.isEmpty(json)) {
            mBookshelfCallback.onIJSBksfCallBack(json);
        }
    }

    public synchronized void closeMagazineWindow(String json) {
        if (mMagazineCallback != null && !TextUtils.isEmpty(json)) {
            mMagazineCallback.onIJSBkrdMazineCallBack(json);
        }
    }

    public synchronized boolean canShow() {
        return mWindows.isEmpty();
    }

    public synchronized void addWindow(int id, View window) {
        if (!mWindows.containsKey(id)) {
            mWindows.put(id, window);
        }
    }

    /**
     * Closes a window on a key press (the key code is not a window id): it goes whatever id it
     * was opened under.
     */
    public synchronized void close(int keyCode, View window) {
        if (window == null) {
            return;
        }
        mWindows.values().remove(window);
        window.setVisibility(View.GONE);
    }

    public synchronized void closeWindow(int id, View window) {
        if (mWindows.containsKey(id)) {
            mWindows.remove(id);
            if (window != null) {
                window.setVisibility(View.GONE);
            }
        }
    }
}
