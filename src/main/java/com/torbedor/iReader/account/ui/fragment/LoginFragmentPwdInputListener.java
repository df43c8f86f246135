package com.torbedor.iReader.account.ui.fragment;

import com.torbedor.iReader.account.Login.ui.PwdInputCallback;

import account.ui.presenter.LoginPresenter;

class LoginFragmentPwdInputListener implements PwdInputCallback {
   final LoginFragment fragment;
    LoginFragmentPwdInputListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The password and type are forwarded unchanged to the presenter's code login.
     */
    @Override
    public void onPwdInput(String pwd, int type) {
        ((LoginPresenter) fragment.mPresenter).loginWithCode(pwd, type);
    }
}
