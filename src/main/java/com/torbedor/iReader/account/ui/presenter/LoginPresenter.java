/*
 * Drives the login screen. LoginFragment forwards user actions to this presenter: code requests,
 * platform login, submit, forgot password and back. The presenter passes them to a LoginManager
 * that it creates and registers itself on, both as the binding callback and as the login listener.
 * Results come back through those callbacks. Failures become toasts, dialogs or page switches on
 * the fragment. A finished login runs AccountHelper.onFinish on mHanlder, then broadcasts
 * MSG_NOTIFIY_LOGIN_FINISH after the delay that call returns. Several callbacks check
 * isViewAttached because they can arrive after the fragment is gone.
 */
package com.torbedor.iReader.account.ui.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.IBundingAccountCallback;
import com.torbedor.iReader.account.Login.model.LoginManager;
import com.torbedor.iReader.account.Login.ui.OnUiPlatformClickListener;
import com.torbedor.iReader.account.ui.fragment.LoginFragment;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

public class LoginPresenter extends FragmentPresenter<LoginFragment> implements IBundingAccountCallback, LoginManager.OnLoginListener {

    private LoginManager mLoginManager;

    /**
     * Tied to the looper of the thread that constructs the presenter, and onLoginFinish posts both
     * of its stages here.
     */
    private Handler mHanlder = new Handler(Looper.myLooper());

    /**
     * The manager is built from the fragment's current activity, and this presenter is registered
     * for binding and login events before any click can reach it.
     */
    public LoginPresenter(LoginFragment view) {
        super(view);
        mLoginManager = new LoginManager(view.getActivity());
        mLoginManager.setBundingCallback(this);
        mLoginManager.setOnLoginListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getView().getArguments();

        init();

        // Code-request results go to the listener the fragment supplies, not to this presenter.
        mLoginManager.setOnGetPcodeListener(getView().getGetPcodeListener());

        // Stores the current epoch-millisecond time under login_remind_time each time the view is
        // created.
        SPHelper.getInstance().setLong("login_remind_time", System.currentTimeMillis());
    }

    private void init() {
        getView().showLoginView();
    }

    /**
     * Passes -1 as the third argument, while the registration presenter passes 1 for the same
     * call.
     */
    public void onClickGetPcode(String phonenum, int sendType) {
        mLoginManager.getPcode(phonenum, sendType, -1);
    }

    /**
     * errNum -2 shows nothing, -1 shows the generic network error, and any other code toasts the
     * errMsg it came with. Once the view is detached, nothing is shown.
     */
    public void onGetPcodeFail(int errNum, String errMsg) {
        if (!isViewAttached() || -2 == errNum) return;

        if (-1 == errNum) {
            APP.showToast(R.string.network_general_error);
        } else {
            APP.showToast(errMsg);
        }
    }

    /**
     * Only the weixin platform starts a platform login, and every other value is ignored.
     */
    public void onClickPlatform(OnUiPlatformClickListener.Platform defaultPlatform) {
        switch (defaultPlatform) {
            case weixin:
                mLoginManager.platformLogin("weixin");
                break;
            default:
                break;
        }
    }

    /**
     * Opens the code page with pcodeFragmentType 1. The phone is pre-filled only when
     * LoginManager.checkPhoneNumber accepts it, so a rejected entry opens the page blank.
     */
    public void onClickForget(String phoneNum) {
        if (getView() == null) return;
        String url = DyncEnterManager.makePageUrl("LoginPcodeFragment");

        Bundle bundle = new Bundle();
        bundle.putInt("pcodeFragmentType", 1);
        if (LoginManager.checkPhoneNumber(phoneNum)) {
            bundle.putString("phoneNum", phoneNum);
        }

        DyncEnterManager.startActivityOrFragment(getView().getActivity(), url, bundle);
    }

    /**
     * Forwards the form as entered, and the outcome comes back through the OnLoginListener
     * callbacks registered in the constructor.
     */
    public void onClickSubimt(boolean usePwd, String name, String password) {
        mLoginManager.torbedorLogin(usePwd, name, password);
    }

    @Override
    public void onBundStart() {
        if (isViewAttached()) {
            getView().showProgressDialog(APP.getString(R.string.progressing));
        }
    }

    @Override
    public void onBundComplete(boolean isSuccess, int errorCode, String errorMsg) {
        // The progress dialog is hidden before either branch, even if the view is already
        // detached.
        if (isViewAttached()) getView().hideProgressDialog();
        if (isSuccess) {
            // After a successful binding, an account with an empty phone is sent once to the code
            // page with pcodeFragmentType 2. The flag set next is keyed by user name, so later
            // bindings for that user skip the page and finish the login instead.
            if (STR.isEmptyNull(Account.getInstance().getUserPhone()) && !SPHelperTemp.getInstance().getBoolean("loginThirdUnbindGuidPre" + Account.getInstance().getUserName(), false)) {//绑定为手机号
                SPHelperTemp.getInstance().setBoolean("loginThirdUnbindGuidPre" + Account.getInstance().getUserName(), true);
                String url = DyncEnterManager.makePageUrl("LoginPcodeFragment");
                Bundle bundle = new Bundle();
                bundle.putInt("pcodeFragmentType", 2);
                if (isViewAttached()) DyncEnterManager.startActivityOrFragment(getView().getActivity(), url, bundle);
            } else {
                onLoginFinish(isSuccess);
            }
        } else {
            // A failed binding only shows a toast and does not call onLoginFinish.
            APP.showToast(R.string.authorize_failure);
        }
    }

    @Override
    public void onBundCancel() {

    }

    public void onClickBack() {
        getView().getActivity().onBackPressed();
    }

    @Override
    public void onLoginFailed(int errorCode, String errorMsg, String extroInfo) {
        switch (errorCode) {
            case 50008:
                // 50008 hands the message and the phone currently on the page to LoginManager's
                // register dialog.
                LoginManager.showDialogJumpRegist(getView().getActivity(), errorMsg, getView().getCurPagePhoneNum());
                break;
            case 70004:
                // The dialog needs ActivityBase's controller, so on any other activity this code
                // shows nothing.
                if (getView().getActivity() != null && getView().getActivity() instanceof ActivityBase) {
                    AlertDialogController dialogController = ((ActivityBase) getView().getActivity()).getAlertDialogController();
                    String title = APP.getString(R.string.account_dialog_title_login_limit);
                    String btnLeft = APP.getString(R.string.cancel);
                    String btnRight = APP.getString(R.string.account_login_with_pcode);
                    dialogController.setListenerResult(new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int which, Object tag) {
                            // Only a which value of 11 switches to the code page, and only while
                            // the view is still attached.
                            if (isViewAttached() && which == 11) {
                                getView().switchToPagePcode();
                            }
                        }
                    });
                    dialogController.showDialog(getView().getActivity(), errorMsg, title, btnLeft, btnRight, true, false);
                }
                break;
            case 90001:
                // The switch to the code page comes 800 ms later. With no break, the case
                // continues into default, so errorMsg is also toasted at once.
                getView().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) getView().switchToPagePcode();
                    }
                }, 800);
            default:
                // A null or empty message produces no toast.
                if (!TextUtils.isEmpty(errorMsg)) APP.showToast(errorMsg);
                break;
        }
    }

    @Override
    public void onLoginSuccess(boolean isSuccess) {

    }

    @Override
    public void onDestroy() {
        getView().hideProgressDialog();
        super.onDestroy();
    }

    /**
     * Works in two posts. First, AccountHelper.onFinish runs on mHanlder and returns a delay in
     * ms. Then the broadcast is posted after that delay, with needFinishAnimation true only when
     * the delay is 0. For example, a returned 300 sends it about 300 ms later with
     * needFinishAnimation false. Each stage rechecks isViewAttached, so a detached view drops the
     * broadcast.
     */
    @Override
    public void onLoginFinish(final boolean isSuccess) {
        if (isViewAttached()) mHanlder.post(new Runnable() {
            @Override
            public void run() {
                final int delayMillis = AccountHelper.onFinish(isSuccess);
                if (isViewAttached()) {
                    mHanlder.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                Intent it = new Intent("MSG_NOTIFIY_LOGIN_FINISH");
                                it.putExtra("loginSuccess", isSuccess);
                                it.putExtra("needFinishAnimation", delayMillis == 0);
                                ActionManager.sendOrderedBroadcast(it);
                            }
                        }
                    }, delayMillis);
                }
            }
        });
    }

    /**
     * Reports an unsuccessful finish to AccountHelper and always returns false.
     */
    public boolean onBackPress() {
        AccountHelper.onFinish(false);
        return false;
    }

}
