/*
 * Starts Weixin third-party login through the presenter when the login fragment's weixinLoginView
 * is clicked.
 */
package com.torbedor.iReader.account.ui.fragment;

import android.view.View;

import com.torbedor.iReader.account.Login.ui.LoginUiConstants;

class LoginFragmentWeixinClickListener implements View.OnClickListener {

   final LoginFragment fragment;
    LoginFragmentWeixinClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, so any other view using this listener gets no action.
        if (v == fragment.weixinLoginView){
            fragment.mPresenter.onThirdPartyLogin(LoginUiConstants.LoginChannel.weixin);
        }
    }
}
