/*
 * Feeds canned user-centre replies straight into the callbacks' onHttpEvent with event 5, so no
 * network request is sent. The Account singleton is loaded and then cleared before each test.
 * mCallback records every callback as one string in mEvents, and the assertions compare that
 * list's toString.
 */
package com.torbedor.iReader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-in by password and password reset by SMS code, fed the user centre's replies as the
 * request listeners receive them; the account they store; the checks on empty fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountLoginTest {

    /**
     * A successful reply with code 0. Its token becomes "zysid=tok-1" in the session query, and
     * the usrMsg nick, phone and havePwd are stored with the account.
     */
    private static final String LOGIN_REPLY = "{\"code\":0,\"msg\":\"\",\"body\":{\"userName\":\"i1001\","
            + "\"token\":\"tok-1\",\"usrMsg\":{\"nick\":\"Reader\",\"avatar\":\"\",\"bindPhone\":\"13800138000\","
            + "\"bindWechat\":\"\",\"havePwd\":true,\"zyeid\":\"z1\"}}}";

    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test.
     */
    private final List<String> mEvents = new ArrayList<String>();

    private final LoginCallback mCallback = new LoginCallback() {
        @Override
        public void onShowLoading() {
            mEvents.add("loading");
        }

        @Override
        public void onLoginResult(boolean isSuccess, String bindType, int errorCode, String msg) {
            // An empty message still leaves the trailing space, so success reads "[true 0 ]".
            mEvents.add(isSuccess + " " + errorCode + " " + msg);
        }
    };

    @Before
    public void setUp() {
        Account.getInstance().loadAccount(RuntimeEnvironment.getApplication());
        // Clearing after loading stops an account stored by an earlier test from counting here.
        Account.getInstance().clearAccount();
    }

    @Test
    public void passwordLoginStoresTheSignedInUser() {
        AccountLoginRequest request = new AccountLoginRequest();
        request.setLoginCallback(mCallback);
        request.markRequestTime();
        new AccountLoginCallback(request).onHttpEvent(5, LOGIN_REPLY);

        assertEquals("[true 0 ]", mEvents.toString());
        Account account = Account.getInstance();
        assertTrue(account.hasCredentials());
        assertEquals("i1001", account.getUserName());
        assertEquals("13800138000", account.getBindPhone());
        assertTrue(account.getSessionQuery().contains("zysid=tok-1"));

        // Read back from what was stored.
        account.loadAccount(RuntimeEnvironment.getApplication());
        assertEquals("Reader", account.getUserNick());
        // After a reload the account also reports its first load.
        assertTrue(account.hasAccountFirstLoad());
    }

    @Test
    public void wrongPasswordStoresNothing() {
        AccountLoginRequest request = new AccountLoginRequest();
        request.setLoginCallback(mCallback);
        request.markRequestTime();
        // A non-zero code is reported as a failure together with the server's message, and no
        // account is stored.
        new AccountLoginCallback(request).onHttpEvent(5, "{\"code\":50007,\"msg\":\"wrong password\"}");

        assertEquals("[false 50007 wrong password]", mEvents.toString());
        assertFalse(Account.getInstance().hasAccount());
    }

    @Test
    public void emptyPasswordSendsNoRequest() {
        AccountLoginRequest request = new AccountLoginRequest();
        request.setLoginCallback(mCallback);
        // With an empty password nothing is recorded, not even "loading", so the check happens
        // before any request starts.
        request.passwordLogin(true, "13800138000", "");

        assertTrue(mEvents.isEmpty());
    }

    @Test
    public void expiredSessionKeepsTheUserButSignsOut() {
        // The user is saved with token "tok-1", and clearUserData then drops the credentials while
        // keeping the account itself.
        Account.getInstance().saveUserInfo("i1001", "", "Reader", "13800138000", true, "", "tok-1", null);
        Account.getInstance().clearUserData();

        assertTrue(Account.getInstance().hasAccount());
        assertFalse(Account.getInstance().hasCredentials());
        assertFalse(Account.getInstance().getSessionQuery().contains("zysid"));
    }

    @Test
    public void forgottenPasswordResetSignsIn() {
        final List<String> results = new ArrayList<String>();
        SmsLoginRequest request = new SmsLoginRequest();
        request.setCallback(new SmsLoginCallback() {
            @Override
            public void onResult(boolean ret, int error, String errorMsg) {
                results.add(ret + " " + error);
            }

            @Override
            public void onStart() {
            }
        });
        // With isForget set, the same success reply to PasswordSetCallback signs the user in, and
        // havePwd true makes hasPassword return true.
        request.isForget = true;
        new PasswordSetCallback(request).onHttpEvent(5, LOGIN_REPLY);

        // SmsLoginCallback reports only the result flag and the error, so success reads "[true
        // 0]".
        assertEquals("[true 0]", results.toString());
        assertEquals("i1001", Account.getInstance().getUserName());
        assertTrue(Account.getInstance().hasPassword());
    }
}
