/*
 * Drives LoginActivity under Robolectric against the server that AppServer starts. The password
 * test first registers the phone over HTTP, then clears the local account and submits a wrong and
 * then a right password through LoginFragment's views. The register test opens
 * LoginRegisterFragment over the same activity through DyncEnterManager, passing the phone in its
 * arguments. Both wait with ServerCalls.waitUntil for a toast or for the activity to finish, then
 * check the result code and the Account singleton.
 */
package com.torbedor.iReader.account.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.os.Looper;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountLoginBase;
import com.torbedor.iReader.account.Login.ui.LoginEditText;
import com.torbedor.iReader.account.ui.activity.LoginActivity;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.read.ui.ReaderViews;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.server.ServerCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The login page: a phone and password typed in and submitted sign the phone's user in, and the
 * login screen closes with the result OK; a wrong password is told and signs no one in. The
 * register page does the same for a new phone, with its SMS code and a password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {

    @Test
    public void passwordLoginSignsInAndClosesTheLoginScreen() throws Exception {
        AppServer.start();
        // The phone's user, registered on the user centre beforehand with its password.
        Map<String, String> password = new HashMap<String, String>();
        // Fills the map's "data" entry, which the form body below URL-encodes next to the phone.
        AccountLoginBase.putEncryptedPassword(password, "password1");
        // setDoOutput makes HttpURLConnection send a POST with the form body written below.
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(URL.URL_ACCOUNT_PWD_REGIST).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("phone=13700137000&data=" + URLEncoder.encode(password.get("data"), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // Asserting 200 here makes a failed registration show up now rather than as a confusing
        // login failure later.
        assertEquals(200, c.getResponseCode());
        Account.getInstance().loadAccount(RuntimeEnvironment.getApplication());
        Account.getInstance().clearAccount();

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Idling runs the work the activity posted, so the login fragment is on top before
        // getTopFragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        LoginFragment page = (LoginFragment) activity.getCoverFragmentManager().getTopFragment();
        page.pcodeView.setPhone("13700137000");
        page.pwdEdit.setInputText("password2");
        // performClick returns true only when a click listener ran, so this also proves the submit
        // button was wired.
        assertTrue(page.submitView.performClick());
        ServerCalls.waitUntil(() -> ShadowToast.getLatestToast() != null);
        // The wrong password is told by a toast and leaves the screen open.
        assertEquals("密码错误", ReaderViews.toastText());
        assertFalse(activity.isFinishing());

        page.pwdEdit.setInputText("password1");
        // Without this pass on the looper and the wall clock, the page's quick-tap guard could
        // ignore this second tap.
        SignInBySmsTest.later();
        assertTrue(page.submitView.performClick());
        ServerCalls.waitUntil(() -> activity.isFinishing());

        assertTrue(activity.isFinishing());
        // The shadow records the result set before finish, which tells the caller that the login
        // succeeded.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("13700137000", Account.getInstance().getBindPhone());
        assertTrue(Account.getInstance().hasCredentials());
    }

    @Test
    public void registerPageSignsTheNewUserInAndClosesTheLoginScreen() throws Exception {
        AppServer.start();
        Account.getInstance().loadAccount(RuntimeEnvironment.getApplication());
        Account.getInstance().clearAccount();

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle args = new Bundle();
        args.putString("phoneNum", "13300133000");
        // The phone reaches the register page only through the "phoneNum" argument; the page's own
        // fields supply just the code and the password.
        DyncEnterManager.startActivityOrFragment(activity, DyncEnterManager.makePageUrl("LoginRegisterFragment"), args);
        shadowOf(Looper.getMainLooper()).idle();
        LoginRegisterFragment page = (LoginRegisterFragment) activity.getCoverFragmentManager().getTopFragment();
        ((LoginEditText) ((LinearLayout) page.pcodeView.getChildAt(1)).getChildAt(0)).setInputText("123456");
        page.pwdEdit.setInputText("password1");
        // The register page's submit is found by its id, reg_submit.
        assertTrue(page.getView().findViewById(com.torbedor.read.iReader.plugin.R.id.reg_submit).performClick());
        ServerCalls.waitUntil(() -> activity.isFinishing());

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("13300133000", Account.getInstance().getBindPhone());
        assertTrue(Account.getInstance().hasPassword());
    }
}
