package com.torbedor.iReader.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 页面消息处理：页面（Activity或Fragment）持有一个本类，消息先交给页面的回调，
 * 未处理的再由子类（如网页页面的OnlineHelper）处理
 */
public class HandlerMessageHelper<T> implements Handler.Callback {

    protected WeakReference<Activity> mActivity;
    protected WeakReference<T> mControler;
    protected Handler.Callback mCallback;
    protected Handler mHandler;
    /** 是否为网页页面 */
    protected boolean isWebPage;

    public HandlerMessageHelper(Activity activity, Handler.Callback callback, T controler) {
        mActivity = new WeakReference<Activity>(activity);
        mControler = new WeakReference<T>(controler);
        mCallback = callback;
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    public Handler getHandler() {
        return mHandler;
    }

    public Activity getActivity() {
        return mActivity == null ? null : mActivity.get();
    }

    public T getControler() {
        return mControler == null ? null : mControler.get();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return mCallback != null && mCallback.handleMessage(msg);
    }

    /**
     * 关闭页面的进度框，由持有进度框的页面（如网页的OnlineHelper）实现
     */
    public void hideProgressDialog() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mCallback = null;
    }
}
