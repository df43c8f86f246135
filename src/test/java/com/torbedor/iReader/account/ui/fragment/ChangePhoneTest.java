package com.torbedor.iReader.account.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginEditText;
import com.torbedor.iReader.account.ui.activity.LoginActivity;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.server.ServerCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * Changing the bound phone on the SMS code page: the old phone's code is checked (type 4), which
 * opens the page for the new phone (type 5); its code binds the new phone and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneTest {

    private LoginActivity mActivity;

    /** Types the phone and the code on the top SMS code page and submits them. */
    private LoginPcodeFragment submit(String phone, String code) {
        LoginPcodeFragment page = (LoginPcodeFragment) mActivity.getCoverFragmentManager().getTopFragment();
        page.pcodeView.setPhone(phone);
        ((LoginEditText) ((LinearLayout) page.pcodeView.getChildAt(1)).getChildAt(0)).setInputText(code);
        assertTrue(page.submitView.performClick());
        return page;
    }

    private void await(LoginPcodeFragment page, boolean finishing) throws InterruptedException {
        ServerCalls.waitUntil(() -> finishing ? mActivity.isFinishing()
                : mActivity.getCoverFragmentManager().getTopFragment() != page);
    }

    @Test
    public void oldPhoneCheckedThenNewPhoneBound() throws Exception {
        AppServer.start();
        JSONObject body = JSON.parseObject(ServerCalls.fetchText(URL.URL_ACCOUNT_PWD_REGIST,
                "phone=13600136000".getBytes(StandardCharsets.UTF_8))).getJSONObject("body");
        Account.getInstance().loadAccount(RuntimeEnvironment.getApplication());
        Account.getInstance().saveUserInfo(body.getString("userName"), "", "", "13600136000", true, "",
                body.getString("token"), null);

        mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle args = new Bundle();
        args.putInt("pcodeFragmentType", 4);
        DyncEnterManager.startActivityOrFragment(mActivity, DyncEnterManager.makePageUrl("LoginPcodeFragment"), args);
        shadowOf(Looper.getMainLooper()).idle();

        LoginPcodeFragment oldPhonePage = submit("13600136000", "123456");
        await(oldPhonePage, false);
        LoginPcodeFragment newPhonePage = submit("13500135000", "654321");
        assertEquals(5, newPhonePage.getPcodeType());
        await(newPhonePage, true);

        assertTrue(mActivity.isFinishing());
        assertEquals("13500135000", Account.getInstance().getBindPhone());
    }
}
