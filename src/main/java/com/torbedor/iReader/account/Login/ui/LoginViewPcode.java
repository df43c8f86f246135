/*
 * Builds the phone row and the code row in initView, then runs the request-and-wait cycle. A tap
 * on the code button checks the phone and, with a PwdInputCallback set, disables the button and
 * hands that callback the phone. LoginModel answers through authStateListener: a sent code starts
 * a countdown on the button, while an error stops it and goes to the PcodeCallback. Each edit of
 * the code field that leaves a valid phone and code notifies the StateListener. The three
 * callbacks are set by the hosting page and may be null, in which case their step is skipped.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.app.APP;
import com.torbedor.read.iReader.plugin.R;

/**
 * The phone number, the SMS code and the button that asks for the code. While a sent code is
 * running out the button counts down; a code typed in full is reported as received.
 */
public class LoginViewPcode extends LinearLayout {

    /** An SMS code request failed. */
    public interface PcodeCallback {
        void onPcodeResult(int resultCode, String msg);
    }

    /** The code was sent, a full code was typed, the wait for the code ended. */
    public interface StateListener {
        void onCodeSent();

        void onCodeReceived();

        void onCodeFinished();
    }

    /** Code sent as a text message. */
    public static final int SEND_TYPE_SMS = 1;
    /** Error code reported for a phone number that is not one. */
    public static final int ERROR_PHONE = -3;
    /**
     * The wait after a code is sent is 60 * 1000 = 60000 ms, shown on the button in whole seconds
     * at one tick per 1000 ms.
     */
    private static final long CODE_WAIT_MS = 60 * 1000;

    LoginEditText mPhoneEdit;
    LoginEditText mCodeEdit;
    TextView mGetCode;
    private CountDownTimer mTimer;
    private PcodeCallback mPcodeCallback;
    private PwdInputCallback mPwdInputCallback;
    private StateListener mStateListener;

    /** Given to LoginModel, which reports here how the code request went. */
    public final LoginModel.AuthStateListener authStateListener = new LoginModel.AuthStateListener() {
        @Override
        public void onPhoneCodeSent(String phone) {
            // Starts the countdown before telling the StateListener, so the button stays disabled
            // for the whole wait.
            startCountDown();
            if (mStateListener != null) {
                mStateListener.onCodeSent();
            }
        }

        @Override
        public void onAccountChanged(boolean isCanceled, boolean isPhoneBind, String nick) {
        }

        @Override
        public void onAuthError(int error, String msg) {
            // A failed request enables the button that requestCode disabled and restores its
            // label, so the user can ask again.
            stopCountDown();
            if (mPcodeCallback != null) {
                mPcodeCallback.onPcodeResult(error, msg);
            }
        }
    };

    public LoginViewPcode(Context context) {
        this(context, null);
    }

    public LoginViewPcode(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void initView() {
        // initView can run more than once, and clearing first keeps the rows from being added
        // twice. The fields exist only after this call, so before it the getters return empty
        // strings and setPhone does nothing.
        removeAllViews();
        Context context = getContext();
        mPhoneEdit = new LoginEditText(context);
        mPhoneEdit.setEditInputType(InputType.TYPE_CLASS_PHONE);
        addView(mPhoneEdit);
        LinearLayout codeLine = new LinearLayout(context);
        codeLine.setOrientation(HORIZONTAL);
        mCodeEdit = new LoginEditText(context);
        mCodeEdit.setEditInputType(InputType.TYPE_CLASS_NUMBER);
        // Zero width with weight 1 lets the code field take the row's remaining width beside the
        // button.
        codeLine.addView(mCodeEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mGetCode = new TextView(context);
        mGetCode.setText(R.string.account_login_with_pcode);
        codeLine.addView(mGetCode);
        addView(codeLine);

        mGetCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
        mCodeEdit.addInputWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit: once phone and code both pass isValid, each further valid
                // edit calls onCodeReceived again.
                if (mStateListener != null && isValid()) {
                    mStateListener.onCodeReceived();
                }
            }
        });
    }

    /** Asks for a code to the typed phone, if it is a phone number. */
    void requestCode() {
        String phone = getPhone();
        // A bad number is reported through the PcodeCallback with ERROR_PHONE, and no request is
        // made.
        if (!LoginModel.isPhoneNumber(phone)) {
            if (mPcodeCallback != null) {
                mPcodeCallback.onPcodeResult(ERROR_PHONE, APP.getString(R.string.account_tip_phone_error));
            }
            return;
        }
        if (mPwdInputCallback != null) {
            // Stays disabled until LoginModel answers: onPhoneCodeSent keeps it disabled through
            // the countdown, and onAuthError enables it again. Without a PwdInputCallback nothing
            // is sent and the button stays enabled.
            mGetCode.setEnabled(false);
            mPwdInputCallback.onPwdInput(phone, SEND_TYPE_SMS);
        }
    }

    private void startCountDown() {
        // Cancels any running timer first, so two timers never write to the button at once.
        stopCountDown();
        mGetCode.setEnabled(false);
        mTimer = new CountDownTimer(CODE_WAIT_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, e.g. 42500 ms left shows "42".
                mGetCode.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Clears the timer and restores the enabled button and its label before the
                // StateListener hears that the wait ended.
                stopCountDown();
                if (mStateListener != null) {
                    mStateListener.onCodeFinished();
                }
            }
        };
        mTimer.start();
    }

    private void stopCountDown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // mGetCode is null before initView; this check lets onAuthError run on a view not yet
        // built.
        if (mGetCode != null) {
            mGetCode.setEnabled(true);
            mGetCode.setText(R.string.account_login_with_pcode);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the timer is stopped on detach, so no ticks reach a view that is off screen; the
        // button is left as it is.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /** A phone number and a code of at least 4 characters. */
    public boolean isValid() {
        return LoginModel.isPhoneNumber(getPhone()) && LoginModel.isValidCode(getPcode());
    }

    public String getPhone() {
        // Returns an empty string rather than null before initView, so callers can validate the
        // value without a null check.
        return mPhoneEdit == null ? "" : mPhoneEdit.getInputText();
    }

    public void setPhone(String phone) {
        if (mPhoneEdit != null) {
            mPhoneEdit.setInputText(phone == null ? "" : phone);
        }
    }

    public String getPcode() {
        return mCodeEdit == null ? "" : mCodeEdit.getInputText();
    }

    public void setPcodeCallback(PcodeCallback callback) {
        mPcodeCallback = callback;
    }

    public void setPwdInputCallback(PwdInputCallback callback) {
        mPwdInputCallback = callback;
    }

    public void setStateListener(StateListener listener) {
        mStateListener = listener;
    }
}
