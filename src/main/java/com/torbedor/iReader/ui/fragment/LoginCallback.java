package com.torbedor.iReader.ui.fragment;

import com.torbedor.iReader.account.LoginHelper;

/**
 * After the login that a refused message list asked for, a successful login reloads the list.
 */
class LoginCallback implements LoginHelper.LoginCallback {

    private final MessageBaseFragment mFragment;

    LoginCallback(MessageBaseFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onLoginResult(boolean isSuccess) {
        if (isSuccess && mFragment.isAdded()) {
            mFragment.refresh();
        }
    }
}
