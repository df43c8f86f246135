/*
 * Any click on the code page, whichever view was clicked, asks the presenter to finish login with
 * a delay.
 */
package com.torbedor.iReader.account.ui.fragment;

import android.view.View;

class LoginPcodeFragmentClickListener implements View.OnClickListener {
    final LoginPcodeFragment fragment;
    LoginPcodeFragmentClickListener(LoginPcodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.mPresenter.finishLoginWithDelay();
    }
}
