/*
 * Builds a vertical list of four text rows in code and wires each tap to the
 * AccountSafetyPresenter created on attach. The presenter fills the phone and WeChat rows through
 * showAccountInfo, and shows or hides progress through the dialog methods, which hand on to APP.
 * Taps on the phone row go to AccountsAndSafetyClickListener; taps on the other rows call
 * presenter methods directly.
 */
package com.torbedor.iReader.account.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.read.iReader.plugin.R;

import account.ui.presenter.AccountSafetyPresenter;

/**
 * Account and safety: the bound phone (bind or change it), the password, the WeChat binding and
 * the page to close the account.
 */
public class AccountsAndSafetyFragment extends BaseFragment<AccountSafetyPresenter> {

    View bindPhoneView;
    TextView phoneView;
    TextView pwdView;
    TextView weixinView;
    TextView logoutView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The presenter is created on attach, before the view and its click handlers exist.
        setPresenter(new AccountSafetyPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // Opened over the settings list: its own background, and touches stay on this page.
        root.setBackgroundResource(R.color.common_bg);
        root.setClickable(true);
        phoneView = new TextView(getActivity());
        // The bind-phone row is the phone row itself; both fields refer to one TextView.
        bindPhoneView = phoneView;
        root.addView(phoneView);
        pwdView = new TextView(getActivity());
        pwdView.setText(R.string.account_safety_pwd);
        root.addView(pwdView);
        weixinView = new TextView(getActivity());
        root.addView(weixinView);
        logoutView = new TextView(getActivity());
        logoutView.setText(R.string.account_safety_logout);
        root.addView(logoutView);

        bindPhoneView.setOnClickListener(new AccountsAndSafetyClickListener(this));
        pwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.openChangePhone();
            }
        });
        weixinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onUnbindWeixin();
            }
        });
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.openLogoutPage();
            }
        });
        return root;
    }

    /** Shows the stored bindings: whether a password is set, the phone, the WeChat union id. */
    public void showAccountInfo(boolean hasPwd, String phone, String unionId) {
        // The presenter may report before onCreateView has run; with no view yet, the info is
        // dropped.
        if (phoneView == null) {
            return;
        }
        // A missing or empty phone shows the account_bindphone prompt; otherwise the row shows the
        // number itself.
        phoneView.setText(StringUtil.isEmpty(phone) ? APP.getString(R.string.account_bindphone) : phone);
        // An empty union id shows the bare label; otherwise the row shows the label, a space and
        // the id.
        weixinView.setText(StringUtil.isEmpty(unionId) ? "微信" : "微信 " + unionId);
    }

    public void showProgressDialog(String tips) {
        APP.showProgressDialog(tips);
    }

    public void showProgressDialog(String tips, APP.CancelCallback cancel, Object data) {
        APP.showProgressDialog(tips, cancel, data);
    }

    public void hideProgressDialog() {
        APP.hideProgressDialog();
    }

    @Override
    public String getEventPageName() {
        return "账号与安全";
    }
}
