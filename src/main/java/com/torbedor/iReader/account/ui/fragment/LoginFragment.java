/*
 * Builds its rows in onCreateView but wires them only in initView, which the presenter calls;
 * until then taps do nothing. The four listener fields are made when the fragment is constructed,
 * and each holds this fragment. The code view reports code request failures and sends through
 * them, and the submit button passes phone, password and a validity flag to the result listener.
 * The code view's authStateListener is exposed so that LoginModel's replies reach the countdown.
 */
package com.torbedor.iReader.account.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.account.Login.ui.LoginEditText;
import com.torbedor.iReader.account.Login.ui.LoginResultCallback;
import com.torbedor.iReader.account.Login.ui.LoginSubmitCallback;
import com.torbedor.iReader.account.Login.ui.LoginViewPcode;
import com.torbedor.iReader.account.Login.ui.PwdInputCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.read.iReader.plugin.R;

import account.ui.presenter.LoginPresenter;

/**
 * The login page: phone and password, a link to sign in with an SMS code instead, WeChat, close.
 * The presenter does the work; this page only collects the input.
 */
public class LoginFragment extends BaseFragment<LoginPresenter> {

    LoginViewPcode pcodeView;
    LoginEditText pwdEdit;
    View weixinLoginView;
    View closeView;
    TextView submitView;
    TextView pcodeLoginView;

    /**
     * Created together with the fragment, before onAttach, so initView can hand them on without
     * null checks.
     */
    private LoginViewPcode.PcodeCallback pcodeListener = new LoginFragmentPcodeListener(this);
    private PwdInputCallback pwdInputListener = new LoginFragmentPwdInputListener(this);
    private LoginResultCallback resultListener = new LoginFragmentResultListener(this);
    private LoginSubmitCallback submitListener = new LoginFragmentSubmitListener(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setPresenter(new LoginPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        closeView = new TextView(getActivity());
        ((TextView) closeView).setText(R.string.cancel);
        root.addView(closeView);

        pcodeView = new LoginViewPcode(getActivity());
        root.addView(pcodeView);

        pwdEdit = new LoginEditText(getActivity());
        root.addView(pwdEdit);

        submitView = new TextView(getActivity());
        submitView.setText(R.string.account_login_now);
        root.addView(submitView);

        pcodeLoginView = new TextView(getActivity());
        pcodeLoginView.setText(R.string.account_login_with_pcode);
        root.addView(pcodeLoginView);

        weixinLoginView = new TextView(getActivity());
        ((TextView) weixinLoginView).setText("微信");
        root.addView(weixinLoginView);
        return root;
    }

    /** Called by the presenter once the view exists. */
    public void initView() {
        // Must run first: it creates the code view's fields, and setPhone below does nothing while
        // they are null.
        pcodeView.initView();
        pcodeView.setPcodeCallback(pcodeListener);
        pcodeView.setPwdInputCallback(pwdInputListener);
        pwdEdit.setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdEdit.setHintText(APP.getString(R.string.login_tip_phone_pwd));

        Bundle args = getArguments();
        // Arguments take precedence over the activity's intent. Under LoginActivity both carry the
        // same extras, so the fallback matters only for other hosts.
        if (args != null && args.getString("phoneNum") != null) {
            pcodeView.setPhone(args.getString("phoneNum"));
        } else if (getActivity() != null && getActivity().getIntent().getStringExtra("phoneNum") != null) {
            pcodeView.setPhone(getActivity().getIntent().getStringExtra("phoneNum"));
        }

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLogin();
            }
        });
        pcodeLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitListener.onSubmit();
            }
        });
        weixinLoginView.setOnClickListener(new LoginFragmentWeixinClickListener(this));
        closeView.setOnClickListener(new LoginFragmentLogoutClickListener(this));
    }

    /** Submits phone and password (again); the flag says whether both pass LoginModel's checks. */
    public void retryLogin() {
        String phone = getUserName();
        String pwd = pwdEdit.getInputText();
        // E.g. a phone that passes isPhoneNumber with an empty password gives false, and the
        // listener is still called with that flag.
        boolean valid = LoginModel.isPhoneNumber(phone) && LoginModel.isValidPassword(pwd);
        // Phone and password go into the uid and sid slots of LoginResultCallback.
        resultListener.onLoginResult(valid, phone, pwd);
    }

    public String getUserName() {
        return pcodeView.getPhone();
    }

    public LoginModel.AuthStateListener getAuthStateListener() {
        // Returns the listener object the code view itself holds, so a reply to a code request
        // from this page drives its countdown.
        return pcodeView.authStateListener;
    }

    public void showProgressDialog(String tips) {
        APP.showProgressDialog(tips);
    }

    public void hideProgressDialog() {
        APP.hideProgressDialog();
    }

    /** Leaving the page unsigned tells the login entry that the login failed. */
    @Override
    public boolean onBackPress() {
        // The presenter decides what back does; before a presenter is set, the base fragment
        // handles it.
        return mPresenter != null ? mPresenter.resetAccountState() : super.onBackPress();
    }

    @Override
    public String getEventPageName() {
        return "登录页";
    }
}
