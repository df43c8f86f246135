package com.torbedor.iReader.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.message.data.NavItem;
import com.torbedor.iReader.message.fragment.MessageCommonFragment;
import com.torbedor.iReader.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * A message centre tab: it fetches its first page of messages and their unread count from the
 * message server, newest first; the rows checked in edit mode are deleted on the server and the
 * list is fetched again without them.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {

    private static String fetch(String url, byte[] post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(url).openConnection();
        if (post != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(post);
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabLoadsItsMessagesAndDeletesTheCheckedOnes() throws Exception {
        AppServer.start();
        JSONObject visitor = JSON.parseObject(fetch(URL.URL_ACCOUNT_REGIST, new byte[0])).getJSONObject("body");
        String user = visitor.getString("userName");
        Account.getInstance().initAccount(user, visitor.getString("zyeid"));
        for (int i = 1; i <= 3; i++) {
            fetch(URL.URL_BASE_PHP + "/stand-in/message?usr=" + user + "&type=common&title=t" + i + "&content=c" + i, null);
        }

        NavItem tab = new NavItem();
        tab.key = "common";
        tab.title = "common";
        MessageCommonFragment fragment = MessageCommonFragment.newInstance(tab);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        for (int i = 0; i < 100 && (fragment.getItemCount() < 3 || fragment.mPresenter.getUnreadMessage() < 3); i++) {
            idle();
        }
        assertEquals(3, fragment.getItemCount());
        assertEquals(3, fragment.mPresenter.getUnreadMessage());
        assertEquals("t3", fragment.mPresenter.mData.get(0).get("title"));

        fragment.setEditMode(true);
        fragment.setItemChecked(0, true);
        fragment.setItemChecked(2, true);
        assertEquals(2, fragment.getSelectedCount());
        fragment.deleteChecked();
        for (int i = 0; i < 100 && fragment.getItemCount() != 1; i++) {
            idle();
        }
        assertEquals(1, fragment.getItemCount());
        assertEquals("t2", fragment.mPresenter.mData.get(0).get("title"));
        assertEquals(0, fragment.getSelectedCount());
    }
}
