package com.torbedor.iReader.online.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torbedor.iReader.Entrance.EntranceLauncher;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.ui.fragment.WebFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A web page: a page URL that no screen of the app takes opens in ActivityOnline, whose
 * WebFragment loads it into the CustomWebView; the URL is rewritten with the app's parameters and
 * stays on the server (the stand-in), which serves the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** The screens of this test stay open; later tests must not take them for the current one. */
    @After
    public void tearDown() {
        APP.setCurrActivity(null);
    }

    @Test
    public void webPageLoadsFromServer() throws Exception {
        File served = new File(System.getProperty(AppServer.FOLDER_PROPERTY), "pages/help/index.html");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), "<html><title>help</title></html>".getBytes(StandardCharsets.UTF_8));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(EntranceLauncher.open(from, URL.URL_SERVER + "/help/index.html", true));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ActivityOnline.class.getName(), next.getComponent().getClassName());

        ActivityOnline online = Robolectric.buildActivity(ActivityOnline.class, next).setup().get();
        WebFragment page = (WebFragment) online.getCoverFragmentManager().getTopFragment();
        String loaded = shadowOf(page.getWebView()).getLastLoadedUrl();
        Uri uri = Uri.parse(loaded);
        assertTrue(loaded, loaded.startsWith(URL.URL_SERVER + "/help/index.html?"));
        assertNotNull(uri.getQueryParameter("p2"));

        HttpURLConnection http = (HttpURLConnection) new java.net.URL(loaded).openConnection();
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>help</title>"));
        }
    }
}
