/*
 * Drives SmsCodeRequest and AccountLoginRequest directly against the server that AppServer starts,
 * with the account loaded and then cleared before each test. Each listener appends a "start" entry
 * and then one result entry to the shared mEvents list. awaitResult polls until both entries
 * exist. Each test compares the whole list as one string, so a missing, extra or reordered
 * callback fails it.
 */
package com.torbedor.iReader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.server.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SMS code request and the register by phone, SMS code and password, sent to the user centre
 * (the server stand-in) as the login pages send them, in the app as it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRequestsTest {

    /**
     * Synchronized because the listeners add to it while awaitResult reads its size, whichever
     * thread calls back; JUnit makes a new instance, and so a new list, for each test.
     */
    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        AppServer.start();
        // The account is loaded before it is cleared, so each test starts without credentials and
        // the register test can see hasCredentials turn true.
        Account.getInstance().loadAccount(RuntimeEnvironment.getApplication());
        Account.getInstance().clearAccount();
    }

    /** Waits until the request has answered (its listener added a result after "start"). */
    private void awaitResult() throws InterruptedException {
        // At most 100 rounds of 50 ms each, about five seconds; on timeout it returns quietly and
        // the following assertEquals fails, showing the partial list.
        for (int i = 0; i < 100 && mEvents.size() < 2; i++) {
            Thread.sleep(50);
            // Robolectric holds main-looper tasks until idled, so callbacks posted there would
            // never run without this.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void smsCodeRequestHandsBackTheCodeAndTheWait() throws Exception {
        // A one-element array lets the anonymous listener hand the code back to the test.
        final String[] pCode = new String[1];
        SmsCodeRequest request = new SmsCodeRequest();
        request.setListener(new SmsCodeListener() {
            @Override
            public void onRequestStart() {
                mEvents.add("start");
            }

            @Override
            public void onSmsCodeResult(boolean success, int code, String msg, int smsType, int wait, String code2) {
                pCode[0] = code2;
                mEvents.add(success + " " + code + " " + smsType + " " + wait);
            }
        });
        request.requestCode("13800138000", 0, 1);
        awaitResult();

        // Each result entry is formatted as success, code, smsType, wait, so "true 0 1 60" is
        // success with code 0, type 1 and a wait of 60.
        assertEquals("[start, true 0 1 60]", mEvents.toString());
        assertTrue(pCode[0].matches("\\d{6}"));
    }

    @Test
    public void registerSignsTheNewPhoneUserIn() throws Exception {
        AccountLoginRequest request = new AccountLoginRequest();
        request.setLoginCallback(new LoginCallback() {
            @Override
            public void onShowLoading() {
                mEvents.add("start");
            }

            @Override
            public void onLoginResult(boolean isSuccess, String bindType, int errorCode, String msg) {
                mEvents.add(isSuccess + " " + bindType + " " + errorCode);
            }
        });
        request.accountLogin("13900139000", "password1", "123456");
        awaitResult();

        // The bindType "phone" and errorCode 0 reported by the callback, then the account's phone
        // and password flags, show that the register also signed the user in.
        assertEquals("[start, true phone 0]", mEvents.toString());
        Account account = Account.getInstance();
        assertTrue(account.hasCredentials());
        assertEquals("13900139000", account.getBindPhone());
        assertTrue(account.hasPassword());
    }
}
