/*
 * Coordinates login from anywhere in the app. The start methods store a pending action, result
 * code, delay and optional callback in static fields and open LoginActivity. onLoginFinished,
 * called when login ends, runs or drops those values and then clears the pending action, result
 * code and callback. checkLoginAndPhone adds a second step for logged-in users with no bound
 * phone: it sends requestAuth, whose AuthResponseHandler reply leads to the success action, login,
 * a bind-phone dialog or a toast. startLoginActivity and onLoginFinished throw when called off the
 * main thread.
 */
package com.torbedor.iReader.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.ui.activity.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.module.proxy.AccountProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.read.iReader.plugin.R;

public class LoginHelper {

    /**以下两个域分别记录了登录完成之后的待执行操作和requestcode*/
    private static Runnable pendingAction;
    private static int resultCode;
    /**
     * onLoginFinished does not reset this; it keeps its value until the next startLoginActivity
     * call, which sets it on every path.
     */
    private static int delayMillis;
    /**
     * Only loginWithCallback sets this. A later start without a callback leaves it in place until
     * onLoginFinished clears it.
     */
    private static LoginCallback loginCallback;

    /**
     * 必须先登录
     *
     * @return
     */
    public static boolean isForceLogin() {
        // Defaults to true when the key has never been stored.
        return SPHelper.getInstance().getBoolean("MSG_TASK_ID_THRIDPLATFORM_forceLogin", true);
    }


    public interface LoginCallback {
        void onLoginResult(boolean isSuccess);
    }

    /**
     * The callback is stored before starting, so onLoginFinished reports to it on success or
     * failure. Only one callback is held, so a second call replaces the first.
     */
    public static void loginWithCallback(Activity activity, int requestCode, LoginCallback callback) {
        loginCallback = callback;
        loginThenForResult(activity, null, requestCode);
    }

    /**启动登录页面进行登录
     * 在主线程中调用
     *
     * @param activity
     */
    public static void login(Activity activity) {
        loginThenForResult(activity, null, 0);
    }


    /**启动登录页面进行登录，登录成功后执行已经指定的操作
     * 在主线程中调用
     *
     * @param activity
     * @param pendingAction 需要在登录之后立刻执行的操作
     */
    public static void loginThen(Activity activity, Runnable pendingAction) {
        loginThenForResult(activity, pendingAction, 0);
    }


    public static void loginFrom(Activity activity, AccountEntrance accountEntranceStr, Runnable pendingAction) {
        // The entrance enum becomes the LauncherBy extra, while the result code and delay are both
        // 0.
        startLoginActivity(activity, pendingAction, 0, 0, accountEntranceStr, true);
    }


    /**启动登录页面进行登录，登录成功后执行已经指定的操作
     * 在主线程中调用
     *
     * @param activity
     * @param pendingAction 需要在登录之后立刻执行的操作
     * @param resultCode    登录成功时由onLoginFinished返回给调用者
     */
    public static void loginThenForResult(Activity activity, Runnable pendingAction, int resultCode) {
        startLoginActivity(activity, pendingAction, resultCode, 0, null, true);
    }

    /**启动登录页面进行登录，登录成功后执行已经指定的操作
     * 在主线程中调用
     *
     * @param activity
     * @param pendingAction 需要在登录之后执行的操作
     * @param resultCode    登录成功时由onLoginFinished返回给调用者
     * @param delayMillis   登录成功后延迟执行操作的毫秒数
     */
    public static void startLoginActivity(Activity activity, Runnable pendingAction, int resultCode, int delayMillis, AccountEntrance accountEntranceStr, boolean isNew) {

        /********************************错误检查代码*********************************************/
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            // Throws for any caller off the main thread, before any static field is touched.
            throw new IllegalMonitorStateException("must invoke  methods in main thread");
        }
        // A null activity returns before the static fields are written, so an earlier pending
        // action stays in place.
        if (activity == null) {
            return;
        }
        /******************************************************************************/

        LoginHelper.pendingAction = pendingAction;
        LoginHelper.resultCode = resultCode;
        LoginHelper.delayMillis = delayMillis;

        // With isNew set, the page starts through startActivityForResult with request code 28672;
        // otherwise a plain startActivity is used, which returns no result to the caller.
        Intent intent = new Intent(activity, LoginActivity.class);
        if (accountEntranceStr != null) {
            intent.putExtra("LauncherBy", accountEntranceStr);
        }
        if (isNew)
            activity.startActivityForResult(intent, 28672);
        else
            activity.startActivity(intent);

        Util.overridePendingTransition(activity, R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    /**
     * 已登录则直接执行操作，否则启动登录页面
     *
     * @param activity
     * @param action
     */
    public static void loginDelayed(Activity activity, Runnable action) {
        // The action runs at once when the user is logged in; otherwise onLoginFinished posts it
        // 500 ms after a successful login.
        loginIfNeeded(activity, action, 0, 500, true, null);
    }


    public static void loginIfNeeded(Activity activity, Runnable pendingAction, int resultCode, int delay, boolean isNew, AccountEntrance accountEntranceStr) {
        // A null action is rejected as well, so this method cannot be used just to open the login
        // page.
        if (activity == null || pendingAction == null) {
            return;
        }
        // The logged-in path runs the action synchronously on the caller's thread, with no delay
        // and no result code.
        if (Account.getInstance().isLoggedIn()) {
            pendingAction.run();
        } else {
            startLoginActivity(activity, pendingAction, resultCode, delay, accountEntranceStr, isNew);
        }
    }

    /**由登录页面在登录结束之后调用，对后续操作进行处理
     * 在主线程中调用
     */
    public static int onLoginFinished(boolean isLoginOk) {

        /********************************错误检查代码*********************************************/
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalMonitorStateException("must invoke  methods in main thread");
        }
        /******************************************************************************/

        int returnCode = isLoginOk ? resultCode : 0;
        //登录成功则延迟执行待执行操作
        if (pendingAction != null && isLoginOk) {
            // The action is posted to the application handler even when the delay is 0, so it runs
            // on a later message rather than inside this call.
            IreaderApplication.getInstance().getHandler().postDelayed(pendingAction, delayMillis);
        }
        // The callback is told about failures too, while pendingAction and resultCode matter only
        // on success.
        if (loginCallback != null) {
            loginCallback.onLoginResult(isLoginOk);
        }

        // Clearing here means a failed login drops the pending action. For example,
        // loginThenForResult(a, r, 7) followed by onLoginFinished(false) returns 0, and r never
        // runs.
        pendingAction = null;
        resultCode = 0;
        loginCallback = null;
        return returnCode;
    }

    public static void checkLogin(final Runnable runnable) {
        // Passes null as the network-error action, so a missing network shows the generic network
        // toast.
        checkLoginAndPhone(runnable, null, "");
    }

    public static void checkLoginAndPhone(final Runnable runnable, Runnable netErrorRunnable, String bindPhoneMsg) {
        Activity act = PluginRely.getCurrActivity();
        // With no current activity nothing happens at all, and runnable is not run.
        if (act == null) {

        } else if (!PluginRely.isLoginSuccess()) {
            // The login call gets only the activity, not runnable.
            PluginRely.login(act);
        } else {
            String phone = ProxyFactory.createProxy(AccountProxy.class).getUserPhone();
            // A logged-in user with an empty phone must pass the server auth check before runnable
            // runs; a user with a phone runs it at once.
            if (TextUtils.isEmpty(phone)) {
                // When offline, no auth request is sent.
                if (PluginRely.isNetInvalid()) {
                    if (netErrorRunnable != null) {
                        netErrorRunnable.run();
                    } else {
                        showNetworkError();
                    }
                } else {
                    requestAuth(runnable, netErrorRunnable, bindPhoneMsg);
                }
            } else {
                runnable.run();
            }
        }
    }

    /**
     * @param successAction 鉴权成功后执行操作
     * @param failAction 网络出错时执行操作
     * @param bindPhoneMsg 绑定手机提示msg
     */
    public static void requestAuth(final Runnable successAction, final Runnable failAction, final String bindPhoneMsg) {
        final HttpChannel request = new HttpChannel();
        // The handler receives failAction for event 0 and bindPhoneMsg for the 50001 dialog.
        request.setOnHttpEventListener(new AuthResponseHandler(failAction, successAction, bindPhoneMsg));
        String url = URL.URL_ACCOUNT_AUTH;
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("usr", PluginRely.getUserName());
        // Signing runs after usr is put, so the user name is already in the map that gets signed.
        PluginRely.addSignParam(params);
        int string = R.string.dealing_tip;
        // Cancelling the progress dialog cancels this channel through ProgressCancelListener. The
        // handler hides the dialog on event 5 or 0.
        APP.showProgressDialog(APP.getString(string), new ProgressCancelListener(request));
        request.getUrlString(URL.appendURLParam(url), params);
    }

    static void showNetworkError() {
        int errorString = R.string.network_general_error;
        PluginRely.showToast(errorString);
    }

    /**
     * Does nothing unless the current activity is an ActivityBase. The footer listener is set
     * before showDialog, so the dialog's events reach action.
     */
    public static void showAlertDialog(String title, String alertString, int itemId, Runnable action) {
        Activity activity = APP.getCurrActivity();
        if (activity == null) {
            return;
        }
        if (!(activity instanceof ActivityBase)) {
            return;
        }

        ActivityBase base = (ActivityBase) activity;
        base.getAlertDialogController().setListenerResult(new FooterEventListener(action));
        base.getAlertDialogController().showDialog(activity, alertString, title, itemId);

    }

    static void loginOnUiThread() {
        // LoginRunnable looks up the current activity only when it runs on the UI thread, not at
        // the time of this call.
        PluginRely.runOnUiThread(new LoginRunnable());
    }

    static void showBindPhoneDialog(String bindPhoneMsg) {
        // Posted to the application instead of running inline, so the dialog is shown later from
        // the application's queue.
        IreaderApplication.getInstance().post(new BindPhoneRunnable(bindPhoneMsg));
    }

    public static void openPcodeFragment() {
        // Opens the LoginPcodeFragment page with pcodeFragmentType 3 and newActivity true, started
        // from the current activity.
        String url = PluginUtil.makePageUrl("LoginPcodeFragment");
        Bundle bundle = new Bundle();
        bundle.putInt("pcodeFragmentType", 3);
        bundle.putBoolean("newActivity", true);
        PluginRely.startActivityOrFragment(PluginRely.getCurrActivity(), url, bundle);
    }

}
