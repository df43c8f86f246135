/*
 * Drives the registration screen. It reads an optional prefilled phone from the fragment's
 * arguments, builds a LoginManager in init, and forwards code requests and the submitted form to
 * it. Login results reach a private listener. That listener toasts failures. On finish, it runs
 * AccountHelper.onFinish and then broadcasts MSG_NOTIFIY_LOGIN_FINISH after the returned delay,
 * with both steps posted on the fragment's handler. A code-request failure with 90000 or 90001
 * instead offers a dialog that moves the user to login. It does this either by returning a result
 * to a LoginFragment directly below in the cover stack or by starting LoginActivity.
 */
package com.torbedor.iReader.account.ui.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.Login.model.LoginManager;
import com.torbedor.iReader.account.ui.activity.LoginActivity;
import com.torbedor.iReader.account.ui.fragment.LoginFragment;
import com.torbedor.iReader.account.ui.fragment.LoginRegisterFragment;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

public class LoginRegisterPresenter extends FragmentPresenter<LoginRegisterFragment> {
    private LoginManager mLoginManager;

    public LoginRegisterPresenter(LoginRegisterFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init();
    }

    private LoginManager.OnLoginListener mLoginListener = new LoginManager.OnLoginListener() {
        @Override
        public void onLoginSuccess(boolean isSuccess) {
        }

        @Override
        public void onLoginFinish(final boolean isSuccess) {
            // This is the same two-stage finish as the login screen, but posted on the fragment's
            // handler. The delay from AccountHelper.onFinish sets both the wait and
            // needFinishAnimation, which is true only for 0.
            if (isViewAttached()) {
                getView().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        final int delayMillis = AccountHelper.onFinish(isSuccess);
                        if (isViewAttached()) {
                            getView().getHandler().postDelayed(new Runnable() {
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
        }

        @Override
        public void onLoginFailed(int errorCode, String errorMsg, String extroInfo) {
            // Every failure code is handled the same way, by toasting errorMsg.
            APP.showToast(errorMsg);
        }
    };

    /**
     * mLoginManager stays null until this runs from onViewCreated, so clickSubmit and
     * onClickGetPcode depend on the view having been created.
     */
    private void init() {
        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            String phoneNum = bundle.getString("phoneNum");
            // Only a non-empty phoneNum argument pre-fills the field.
            if (!STR.isEmptyNull(phoneNum)) getView().setPhoneNum(phoneNum);
        }

        mLoginManager = new LoginManager(getView().getActivity());
        mLoginManager.setOnGetPcodeListener(getView().getGetPcodeListener());
        mLoginManager.setOnLoginListener(mLoginListener);

    }

    /**
     * Sends phone, code and password unchanged to the manager's register call, and the outcome
     * comes back through mLoginListener.
     */
    public void clickSubmit(String phone, String pcode, String pwd) {
        mLoginManager.torbedorRegist(phone, pcode, pwd);
    }

    public void onClickGetPcode(String phonenum, int sendType) {
        mLoginManager.getPcode(phonenum, sendType, 1);
    }

    /**
     * Checks in order. A detached view or -2 shows nothing. -1 shows the network error. Any code
     * other than 90000 and 90001 toasts errMsg. 90000 or 90001 shows the go-to-login dialog, but
     * only when the current activity is an ActivityBase.
     */
    public void onGetPcodeFail(int errNum, String errMsg) {
        if (!isViewAttached() || -2 == errNum) return;

        if (-1 == errNum) {
            APP.showToast(R.string.network_general_error);
        } else if (90000 != errNum && 90001 != errNum) {
            APP.showToast(errMsg);
        }else if (APP.getCurrActivity()!=null && APP.getCurrActivity() instanceof ActivityBase){
            AlertDialogController dialogController = ((ActivityBase)APP.getCurrActivity()).getAlertDialogController();
            String title = "";
            String content = APP.getString(R.string.account_dialog_regist_to_login);
            String btnLeft = APP.getString(R.string.cancel);
            String btnRight = APP.getString(R.string.account_login_now);
            dialogController.setListenerResult(new IDefaultFooterListener() {
                @Override
                public void onEvent(int which, Object tag) {
                    // The dialog acts only when which is 11 and the view is still attached.
                    if (isViewAttached() && which == 11) {//切换登录页面
                        // The fragment one step back in the cover stack is checked. If it is a
                        // LoginFragment, the phone goes back to it as a result and clearTop is
                        // called on the cover manager.
                        BaseFragment fragment = getView().getCoverFragmentManager().getFragmentByLastIndex(1);
                        if (fragment != null && (fragment instanceof LoginFragment)) {
                            Intent intent = new Intent();
                            intent.putExtra("phoneNum", getView().getPhoneNum());
                            // 90000 maps to result code 1001 and 90001 maps to 1000. The same
                            // mapping becomes loginType when LoginActivity is started instead.
                            int resultCode = 90000 == errNum ? 1001 : 1000;
                            getView().setResult(resultCode, intent);
                            getView().getCoverFragmentManager().clearTop();
                        } else {
                            // With no LoginFragment below, LoginActivity is launched with the
                            // phone and loginType. This page then finishes without animation 500
                            // ms later, after the slide-in transition has been set.
                            Intent intent = new Intent(getView().getActivity(), LoginActivity.class);
                            intent.putExtra("phoneNum", getView().getPhoneNum());
                            int resultCode = 90000 == errNum ? 1001 : 1000;
                            intent.putExtra("loginType", resultCode);
                            getView().getActivity().startActivity(intent);

                            Util.overridePendingTransition(getView().getActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
                            getView().getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getView().finishWithoutAnimation();
                                }
                            }, 500);
                        }
                    }
                }
            });
            dialogController.showDialog(APP.getCurrActivity(), content, title, btnLeft, btnRight,true,false);
        }
    }
}
