package com.torbedor.iReader.account.ui.fragment;

import static com.torbedor.iReader.account.ui.fragment.SignInBySmsTest.askCode;
import static com.torbedor.iReader.account.ui.fragment.SignInBySmsTest.codePage;
import static com.torbedor.iReader.account.ui.fragment.SignInBySmsTest.later;
import static com.torbedor.iReader.account.ui.fragment.SignInBySmsTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.ui.ReaderViews;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.server.ServerCalls;
import com.torbedor.iReader.setting.ui.FragmentSetting;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.read.iReader.plugin.R;
import com.vellelor.iReader.AppRunner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Account and safety, from the settings: the phone row binds a phone to a user who has none (code
 * page type 3); the password row sets a password with the bound phone's code (type 7, then the
 * password page titled in its tool bar); the phone row then changes the phone: the old phone's
 * code is checked (type 4), which opens the page for the new phone (type 5), whose code binds it.
 * The server takes only the code it sent to the phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangePhoneTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @After
    public void tearDown() {
        APP.setCurrActivity(null);
    }

    /** Taps the page's phone row and returns the screen of the code page it opens. */
    private static Activity tapPhoneRow(AppRunner runner, AccountsAndSafetyFragment page) throws Exception {
        later();
        assertTrue(page.bindPhoneView.performClick());
        runner.follow(Duration.ofSeconds(1));
        return runner.current();
    }

    /**
     * Back on the settings screen when the code page's screen closed: Android resumes the screen
     * below, whose page then fetches the user's details again; waits until they show.
     */
    private static void back(AppRunner runner, Activity below, BooleanSupplier shown) throws Exception {
        runner.screen(below).pause().resume();
        ServerCalls.waitUntil(shown);
        assertTrue(shown.getAsBoolean());
    }

    @Test
    public void phoneIsBoundPasswordSetThenPhoneChanged() throws Exception {
        AppRunner runner = SignInBySmsTest.startApp();
        FragmentSetting settings = SignInBySmsTest.openSettings(runner);
        SignInBySmsTest.tapRow(settings, R.string.setting_key_my_account_safety);
        runner.follow(Duration.ofSeconds(1));
        ActivityBase settingScreen = (ActivityBase) runner.current();
        AccountsAndSafetyFragment page = (AccountsAndSafetyFragment) settingScreen.getCoverFragmentManager().getTopFragment();
        AppRunner.savePicture(settingScreen, new File("target/account-safety.png"));

        Activity bindScreen = tapPhoneRow(runner, page);
        assertEquals(3, codePage(bindScreen).getPcodeType());
        submit(codePage(bindScreen), askCode(codePage(bindScreen), "13600136001"));
        ServerCalls.waitUntil(bindScreen::isFinishing);
        assertTrue(bindScreen.isFinishing());
        assertEquals("13600136001", Account.getInstance().getBindPhone());

        // the password row: the bound phone's code, then the password
        back(runner, settingScreen, () -> "13600136001".contentEquals(page.phoneView.getText()));
        later();
        assertTrue(page.pwdView.performClick());
        runner.follow(Duration.ofSeconds(1));
        Activity pwdScreen = runner.current();
        assertEquals(7, codePage(pwdScreen).getPcodeType());
        submit(codePage(pwdScreen), askCode(codePage(pwdScreen), "13600136001"));
        LoginSetpwdFragment pwdPage = (LoginSetpwdFragment) ((ActivityBase) pwdScreen).getCoverFragmentManager().getTopFragment();
        assertEquals(APP.getString(R.string.account_safety_pwd), ReaderViews.find(pwdPage.getView(), ZYToolbar.class).getTitle());
        SignInBySmsTest.setPassword(pwdScreen, "password2");
        ServerCalls.waitUntil(pwdScreen::isFinishing);
        assertTrue(pwdScreen.isFinishing());
        back(runner, settingScreen, () -> Account.getInstance().hasPassword());

        Activity screen = tapPhoneRow(runner, page);
        LoginPcodeFragment oldPhonePage = codePage(screen);
        assertEquals(4, oldPhonePage.getPcodeType());
        String code = askCode(oldPhonePage, "13600136001");
        // a code the phone was not sent
        submit(oldPhonePage, code.equals("654321") ? "123456" : "654321");
        ServerCalls.waitUntil(() -> APP.getString(R.string.account_error_pcode).equals(ReaderViews.toastText()));
        assertEquals(APP.getString(R.string.account_error_pcode), ReaderViews.toastText());
        assertEquals(oldPhonePage, codePage(screen));

        submit(oldPhonePage, code);
        ServerCalls.waitUntil(() -> codePage(screen) != oldPhonePage);
        LoginPcodeFragment newPhonePage = codePage(screen);
        assertEquals(5, newPhonePage.getPcodeType());
        submit(newPhonePage, askCode(newPhonePage, "13500135001"));
        ServerCalls.waitUntil(screen::isFinishing);

        assertTrue(screen.isFinishing());
        assertEquals("13500135001", Account.getInstance().getBindPhone());
    }
}
