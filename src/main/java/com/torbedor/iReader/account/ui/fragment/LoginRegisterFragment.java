/*
 * Registration page that collects a phone number, a code and a password and hands them to
 * LoginRegisterPresenter. onAttach creates the presenter, then onCreateView inflates the layout
 * and initViews wires LoginViewPcode, the password field, the soft keyboard and the agreement link
 * to listener objects held in fields. Those listeners call back into this fragment's mPresenter
 * and its package-visible views. The submit button's enabled state is recomputed when a code
 * arrives, when the code period ends, or when the password text changes. Keyboard events move
 * layouts by posting position changes to the view's queue.
 */
package com.torbedor.iReader.account.ui.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.account.Login.ui.LoginEditText;
import com.torbedor.iReader.account.Login.ui.LoginViewPcode;
import com.torbedor.iReader.account.Login.ui.PwdInputCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.ViewSoftKeyboard;
import com.torbedor.read.iReader.plugin.R;

import account.ui.presenter.LoginRegisterPresenter;

/**
 * 功能描述 账号注册页面
 */
public class LoginRegisterFragment extends BaseFragment<LoginRegisterPresenter> {

    /**
     * Inflated root view. initViews and adjustLayoutForKeyboard look up children through it, so
     * both need onCreateView to have run first.
     */
    View rootView;

    private ViewSoftKeyboard softKeyboard;
    /**
     * pcodeView and pwdEdit are package-visible because RegisterSubmitClickListener reads phone,
     * code and password from them directly at click time.
     */
    LoginViewPcode pcodeView;
    LoginEditText pwdEdit;
    private View submitButton;
    View submitLayout;

    /**
     * These listeners are built at construction and keep this fragment. They read mPresenter only
     * when they fire, which comes after onAttach has set it.
     */
    private PwdInputCallback pwdListener = new RegisterPwdInputListener(this);
    private LoginViewPcode.PcodeCallback pcodeListener = new RegisterPcodeListener(this);
    private ViewSoftKeyboard.IUIListener keyboardListener = new RegisterSoftKeyboardListener(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setPresenter(new LoginRegisterPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.account_register, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        rootView.requestFocus();
        softKeyboard = (ViewSoftKeyboard) rootView.findViewById(R.id.reg_view_softkeyboard);
        softKeyboard.setUiListener(keyboardListener);
        submitLayout = rootView.findViewById(R.id.reg_submit_layout);
        // Starts from the keyboard-hidden state, resetting the main layout's Y to 0.
        adjustLayoutForKeyboard(0);

        pcodeView = (LoginViewPcode) rootView.findViewById(R.id.reg_view_pcode);
        pcodeView.initView();
        pcodeView.setStateListener(new LoginViewPcode.StateListener() {

            @Override
            public void onCodeSent() {
            }

            @Override
            public void onCodeReceived() {
                // A received code makes updateSubmitEnabled check the code field, because
                // hasContent true selects pcodeView.isValid().
                updateSubmitEnabled(true, true);
            }

            @Override
            public void onCodeFinished() {
                // When the code period ends, enabling falls back to the password check.
                updateSubmitEnabled(false, true);
            }
        });
        pcodeView.setPwdInputCallback(pwdListener);
        pcodeView.setPcodeCallback(pcodeListener);

        pwdEdit = (LoginEditText) rootView.findViewById(R.id.reg_pwd);
        // The text class combined with the password variation masks what is typed.
        pwdEdit.setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdEdit.setHintText(APP.getString(R.string.login_tip_phone_pwd));
        submitButton = rootView.findViewById(R.id.reg_submit);

        pwdEdit.addInputWatcher(pwdWatcher);
        submitButton.setOnClickListener(new RegisterSubmitClickListener(this));

        TextView register_useAgreement = (TextView) rootView.findViewById(R.id.register_useAgreement);
        // setFlags replaces every paint flag with the underline flag alone, so anti-aliasing has
        // to be switched back on in the next line.
        register_useAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        register_useAgreement.getPaint().setAntiAlias(true);
        register_useAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.runAgreementUrl();
            }
        });//用户协议
    }

    // The submit button is only enabled when the relevant input is valid
    final void updateSubmitEnabled(boolean hasContent, boolean hasFocus) {
        // Every caller in this file passes hasFocus true. For example, (true, true) asks
        // pcodeView.isValid(), (false, true) asks isPwdValid(), and hasFocus false disables the
        // button whatever the input.
        boolean enabled = hasFocus ? (hasContent ? pcodeView.isValid() : isPwdValid()) : false;
        submitButton.setEnabled(enabled);
    }

    private TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit to the password re-runs the password check, so the button follows the text
            // as it is typed.
            updateSubmitEnabled(false, true);
        }
    };

    final boolean isPwdValid() {
        // The validity rule lives in LoginModel.isValidPassword and is applied to the field's
        // current text.
        return LoginModel.isValidPassword(pwdEdit.getInputText());
    }

    void adjustLayoutForKeyboard(int keyboardHeight) {
        // A height of 0 means the keyboard is hidden. Only the main layout's Y is reset, and
        // submitLayout keeps any earlier Y.
        if (keyboardHeight == 0) {
            View mainLayout = rootView.findViewById(R.id.reg_layout_main);
            mainLayout.post(new Runnable() {

                @Override
                public void run() {
                    mainLayout.setY(0);
                }
            });
        } else {
            // The change is posted so it runs on the UI queue after work already queued there. For
            // example, keyboard 600 and layout height 150 give Y 450, while keyboard 100 gives
            // -50, which is clamped to 0.
            rootView.post(new Runnable() {

                @Override
                public void run() {
                    int pcodeHeight = submitLayout.getHeight();
                    int y = keyboardHeight - pcodeHeight;
                    y = y < 0 ? 0 : y;
                    submitLayout.setY(y);
                }
            });
        }
    }

    public LoginModel.AuthStateListener getPcodeState() {
        // Returns pcodeView's authStateListener field reference, so callers share the code view's
        // own listener object.
        return pcodeView.authStateListener;
    }

    public void setPhone(String phone) {
        pcodeView.setPhone(phone);
    }

    /**
     * getPhone and getPhoneNum both return pcodeView.getPhone(), so either name gives the same
     * value.
     */
    public String getPhone() {
        return pcodeView.getPhone();
    }

    public String getPhoneNum() {
        return pcodeView.getPhone();
    }

    /** Closes the page at once, without the closing transition. */
    public void finishWithoutAnimation() {
        // Does nothing when the fragment is detached. Calling overridePendingTransition(0, 0)
        // right after finish replaces the exit animation with none.
        if (getActivity() != null) {
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    public String getEventPageName() {
        return "注册页";
    }

}
