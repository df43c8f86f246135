/*
 * Builds the code view and two buttons in onCreateView. The presenter then calls initPcodeView
 * with the page type and phone, which wires the code view's listeners and the submit and skip
 * buttons. Submit hands the code view's validity, phone and code to the result listener, and the
 * stored type lets the listeners and presenter tell the flows apart. Only type 2 keeps the skip
 * button.
 */
package com.torbedor.iReader.account.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.account.Login.ui.LoginResultCallback;
import com.torbedor.iReader.account.Login.ui.LoginViewPcode;
import com.torbedor.iReader.account.Login.ui.PwdInputCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.read.iReader.plugin.R;

import account.ui.presenter.LoginPcodePresenter;

/**
 * The SMS code page: phone and code, for what pcodeFragmentType says (sign in, bind, change the
 * phone, reset the password). The presenter does the work.
 */
public class LoginPcodeFragment extends BaseFragment<LoginPcodePresenter> {

    LoginViewPcode pcodeView;
    TextView submitView;
    TextView skipView;
    private int pcodeType;

    private LoginViewPcode.PcodeCallback pcodeListener = new LoginPcodeFragmentPcodeListener(this);
    private PwdInputCallback pwdInputListener = new LoginPcodeFragmentPwdInputListener(this);
    private LoginResultCallback resultListener = new LoginPcodeFragmentResultListener(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setPresenter(new LoginPcodePresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        pcodeView = new LoginViewPcode(getActivity());
        root.addView(pcodeView);
        submitView = new TextView(getActivity());
        submitView.setText(R.string.account_login_now);
        root.addView(submitView);
        skipView = new TextView(getActivity());
        skipView.setText(R.string.cancel);
        root.addView(skipView);
        return root;
    }

    /** Called by the presenter with the page type and the phone to show. */
    public void initPcodeView(int type, String phone) {
        // Stored first, so anything that reads getPcodeType during the setup below sees the new
        // type.
        pcodeType = type;
        // Builds the fields first; setPhone below would be ignored without them.
        pcodeView.initView();
        pcodeView.setPcodeCallback(pcodeListener);
        pcodeView.setPwdInputCallback(pwdInputListener);
        // A null phone becomes an empty field.
        pcodeView.setPhone(phone);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validity, phone and code are read at tap time. E.g. a code that LoginModel
                // rejects gives false, and the listener still receives both values.
                resultListener.onLoginResult(pcodeView.isValid(), pcodeView.getPhone(), pcodeView.getPcode());
            }
        });
        // The bind prompt after a third-party sign-in (type 2) can be skipped.
        if (type == 2) {
            skipView.setOnClickListener(new LoginPcodeFragmentClickListener(this));
        } else {
            // Every other type hides the row completely, so it takes no space.
            skipView.setVisibility(View.GONE);
        }
    }

    public int getPcodeType() {
        return pcodeType;
    }

    public LoginModel.AuthStateListener getAuthStateListener() {
        // Returns the code view's own listener, so replies from LoginModel drive this page's
        // countdown.
        return pcodeView.authStateListener;
    }

    public String getPhoneNum() {
        return pcodeView.getPhone();
    }

    /** The phone the register offer is for. */
    public String getRegisterListener() {
        return pcodeView.getPhone();
    }

    public void onShowCustomerDialog() {
        APP.hideProgressDialog();
    }

    public void showProgressDialog(String tips) {
        APP.showProgressDialog(tips);
    }

    public void hideProgressDialog() {
        APP.hideProgressDialog();
    }

    @Override
    public String getEventPageName() {
        return "验证码页";
    }
}
