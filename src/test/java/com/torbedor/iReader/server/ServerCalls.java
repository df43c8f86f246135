package com.torbedor.iReader.server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Calls that tests make on the server stand-in beside the app (a plain fetch, a visitor signed in),
 * and the wait for the app's own calls to be answered.
 */
public final class ServerCalls {
    private ServerCalls() {
    }

    /** The answer of the address; post, when given, is sent as the body of a POST. */
    public static byte[] fetch(String url, byte[] post) throws Exception {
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
            return bytes.toByteArray();
        }
    }

    public static String fetchText(String url, byte[] post) throws Exception {
        return new String(fetch(url, post), StandardCharsets.UTF_8);
    }

    /** Registers a visitor on the user centre and signs the app's account in as it; its user name. */
    public static String signInVisitor() throws Exception {
        JSONObject visitor = JSON.parseObject(fetchText(URL.URL_ACCOUNT_REGIST, new byte[0])).getJSONObject("body");
        Account.getInstance().initAccount(visitor.getString("userName"), visitor.getString("zyeid"));
        return visitor.getString("userName");
    }

    /** Lets 50 ms pass, on the wall clock (the server answers) and on the main thread (the answer is handled). */
    public static void pass() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
    }

    /** Lets time pass until done, for 20 s at the most (room for a busy machine). */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            pass();
        }
    }
}
