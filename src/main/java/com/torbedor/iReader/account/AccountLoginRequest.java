package com.torbedor.iReader.account;

/**
 * The phone sign-in and register requests as LoginModel drives them, over AccountLoginRequester:
 * progress and result go to one LoginCallback.
 */
public class AccountLoginRequest extends AccountLoginRequester {

    private static final String BIND_TYPE_PHONE = "phone";

    public void setLoginCallback(final LoginCallback callback) {
        setListener(callback == null ? null : new BindResultCallback() {
            @Override
            public void onResult(boolean ret, String bookshelfMsg, int error, String errorMsg) {
                callback.onLoginResult(ret, BIND_TYPE_PHONE, error, errorMsg);
            }

            @Override
            public void onStart() {
                callback.onShowLoading();
            }
        });
    }

    public void setAccountChangeCallback(IAccountChangeCallback callback) {
        setCallback(callback);
    }

    /** Signs in with phone and password. */
    public void passwordLogin(boolean firstTry, String phone, String password) {
        login(true, phone, password);
    }

    /** Registers the phone with the SMS code and a password (the register page passes them so). */
    public void accountLogin(String phone, String password, String pCode) {
        register(phone, pCode, password);
    }

    /** A company account: company user, its token, the company id and an extra query for the URL. */
    public void accountRegister(String name, String nick, String company, String phone) {
        companyLogin(name, nick, company, phone);
    }
}
