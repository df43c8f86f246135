/*
 * Drives the set-password screen for two flows, chosen by the isForgetPwd argument. init reads
 * setpwdFragmentType, phone and verification code from the arguments. clickDone passes them, with
 * the new password, to LoginManager.changePwd. On a finished login, the change-password flow
 * simply closes the activity. The forgot-password flow instead runs AccountHelper.onFinish and
 * broadcasts MSG_NOTIFIY_LOGIN_FINISH after the returned delay.
 */
package com.torbedor.iReader.account.ui.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.Login.model.LoginManager;
import com.torbedor.iReader.account.ui.fragment.LoginSetpwdFragment;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

public class LoginSetpwdPresenter extends FragmentPresenter<LoginSetpwdFragment> {

    private int mType;
    private String mPhone;
    private String mPcode;
    private final LoginManager mLoginManager;
    private boolean mIsForgetPwd;
    /**
     * Set from AccountHelper.onFinish in the forgot-password path. The delayed runnable reads this
     * field when it runs, so a later finish would overwrite the value first.
     */
    private int delayMillis;

    public LoginSetpwdPresenter(LoginSetpwdFragment view) {
        super(view);
        mLoginManager = new LoginManager(view.getActivity());
        mLoginManager.setOnLoginListener(mLoginListener);
        Bundle arguments = getView().getArguments();
        // Defaults to false when there are no arguments or the key is absent, as Bundle.getBoolean
        // returns false for a missing key.
        mIsForgetPwd = arguments != null && arguments.getBoolean("isForgetPwd");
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
            if (isViewAttached()) {
                // When isForgetPwd is false, the activity is closed whatever isSuccess is, and no
                // broadcast is sent.
                if (!mIsForgetPwd) { //修改密码
                    getView().getActivity().finish();
                } else { //忘记密码
                    getView().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // needFinishAnimation below is true only when this delay is 0.
                            delayMillis = AccountHelper.onFinish(isSuccess);
                            if (isViewAttached()) {
                                getView().getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isViewAttached()) {
                                            Intent it = new Intent();
                                            it.setAction("MSG_NOTIFIY_LOGIN_FINISH");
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
        }

        @Override
        public void onLoginFailed(int errorCode, String errorMsg, String extroInfo) {
            APP.showToast(errorMsg);
        }
    };

    private void init() {

        // Type 2 is kept only when there are no arguments. With arguments, a missing
        // setpwdFragmentType gives 0.
        mType = 2;

        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            mType = bundle.getInt("setpwdFragmentType");
            mPhone = bundle.getString("phoneNum");
            mPcode = bundle.getString("phonePcode");
        }

        getView().initView(mType);
    }

    public void onClickBack() {
        // Back is ignored once the view is detached.
        if (isViewAttached()) getView().getActivity().onBackPressed();
    }

    public void clickDone(String pwd) {
        // The first argument is true only when mType is 1. For example, type 2 or 0 passes false.
        mLoginManager.changePwd(1 == mType, mPhone, pwd, mPcode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
