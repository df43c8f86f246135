/*
 * Routes clicks on the accounts and safety fragment. A click on its bindPhoneView asks the
 * presenter to open phone binding, and any other view does nothing.
 */
package com.torbedor.iReader.account.ui.fragment;

import android.view.View;

class AccountsAndSafetyClickListener implements View.OnClickListener {
   final AccountsAndSafetyFragment fragment;
    AccountsAndSafetyClickListener(AccountsAndSafetyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (v == fragment.bindPhoneView){
            fragment.mPresenter.openBindPhone();
        }
    }
}
