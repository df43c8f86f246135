package com.torbedor.iReader.online.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.torbedor.iReader.Entrance.EntranceLauncher;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.vellelor.iReader.AppRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void webPageLoadsFromServer() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        String url = URL.URL_SERVER + "/help/index.html";
        assertTrue(EntranceLauncher.openWebPage(url));
        android.content.Intent next = shadowOf(from).getNextStartedActivity();
        System.out.println("next: " + next);
    }
}
