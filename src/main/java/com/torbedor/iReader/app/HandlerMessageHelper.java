/*
 * Routes a page's handler messages on the main thread. The page's own callback gets each message
 * first. Then, for a fragment, the parent fragment it reports gets the message. Last, the switch
 * below handles the shared toast, progress and dialog codes. The page and its controller are held
 * only weakly, and onDestroy drops pending messages and the callback. A handleMessage result of
 * false means nobody took the message.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.ZYToast;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.vellelor.iReaderFree.R;

import java.lang.ref.WeakReference;

/**
 * 页面消息处理：页面（Activity或Fragment）持有一个本类，消息先交给页面的回调，
 * 未处理的再由子类（如网页页面的OnlineHelper）处理
 */
public class HandlerMessageHelper<T> implements Handler.Callback {

    /**
     * Weak references, so a queued message or a long-lived helper does not keep a closed activity
     * or its controller alive; get() may return null once they are collected.
     */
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
        // Bound to the main looper, so messages sent from any thread are handled on the main
        // thread, where the toasts and dialogs below have to run.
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

    /**
     * 页面的回调先处理，再交给其父页面（标签页的 MainTabFragment）；未处理的页面公共消息（APP.showToast 的 2、20，APP.showProgressDialog 的 3，
     * APP.hideProgressDialog 的 4，APP.showDialog 的 3100、3103，APP.showDialog_OK 的 3101）在这里处理
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Page first: when its callback returns true, neither the parent fragment nor the shared
        // cases below see the message.
        if (mCallback != null && mCallback.handleMessage(msg)) {
            return true;
        }
        // A tab's page passes what it leaves to the page that holds the tabs (MainTabFragment)
        T controler = getControler();
        // Only a BaseFragment controller has a parent to ask; for an Activity controller, or once
        // the weak reference is cleared, this step is skipped.
        if (controler instanceof BaseFragment) {
            BaseFragment parent = ((BaseFragment) controler).getParentCallbak();
            if (parent != null && parent.handleMessage(msg)) {
                return true;
            }
        }
        Activity activity = getActivity();
        switch (msg.what) {
            case 2:
                ZYToast.Toast((String) msg.obj);
                return true;
            case 20:
                ZYToast.Toast((Spanned) msg.obj);
                return true;
            case 3:
                // When the activity is gone or is not an ActivityBase, false is returned so the
                // caller sees the message as unhandled.
                if (activity instanceof ActivityBase) {
                    ((ActivityBase) activity).showProgressDialog((String) msg.obj);
                    return true;
                }
                return false;
            case 4:
                if (activity instanceof ActivityBase) {
                    ((ActivityBase) activity).hideProgressDialog();
                    return true;
                }
                return false;
            case 3100:
            case 3101:
            case 3103:
                // APP.showDialog: {title, text}; 3103 names the buttons' string array in arg1, arg2 1
                // is not cancelable by back; 3101 (showDialog_OK) has only an OK button. The answer
                // goes to the listener set on the activity.
                if (activity instanceof ActivityBase && msg.obj instanceof String[]) {
                    String[] texts = (String[]) msg.obj;
                    AlertDialogController dialog = ((ActivityBase) activity).getAlertDialogController();
                    if (msg.what == 3103) {
                        // arg2 is inverted into the cancelable flag, so arg2 0 lets back close the
                        // dialog and any other value does not.
                        dialog.showDialog(activity, texts[1], texts[0], msg.arg1, msg.arg2 == 0);
                    } else if (msg.what == 3101) {
                        dialog.showDialog(activity, texts[1], texts[0], R.array.btn_ok);
                    } else {
                        dialog.showDialog(activity, texts[1], texts[0]);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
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

    /**
     * Pending messages and posted runnables are removed, and the callback is cleared, so nothing
     * queued earlier reaches a destroyed page; the handler itself stays usable.
     */
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mCallback = null;
    }
}
