/*
 * Handles the login page's back click. It first records the click through
 * AccountStatistics.logClick and then asks the fragment's presenter to go back.
 */
package com.torbedor.iReader.account.ui.fragment;

import android.view.View;

import com.torbedor.iReader.account.AccountStatistics;

class LoginFragmentLogoutClickListener implements View.OnClickListener {
   final LoginFragment fragment;

    LoginFragmentLogoutClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AccountStatistics.logClick();
        fragment.mPresenter.goBack();
    }
}
