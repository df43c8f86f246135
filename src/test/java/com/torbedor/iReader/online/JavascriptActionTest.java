package com.torbedor.iReader.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.server.ServerCalls;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.ui.fragment.WebFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/**
 * The JS bridge: a page calls the object its web view registers as "TorbeDorJS". The "order"
 * command of a bought book goes through JSProtocol's pay protocol, which hands the book's download
 * to the FeeManager and confirms it to the page; a book name that leaves the book folder is refused.
 * A download button's "downloadSource" installs the app or puts the skin in place; an unpaid audio
 * order is told to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class JavascriptActionTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** The screens of this test stay open; later tests must not take them for the current one. */
    @After
    public void tearDown() {
        APP.setCurrActivity(null);
    }

    private static String order(int bookId, String bookName, String downloadUrl) {
        return "{\"Action\":\"order\",\"Data\":{\"downloadInfo\":{\"type\":1,\"bookId\":" + bookId
                + ",\"bookName\":\"" + bookName + "\",\"feeUnit\":10,\"downloadUrl\":\"" + downloadUrl
                + "\"},\"chargingInfo\":{\"feeType\":2}}}";
    }

    /** The web view of a store page, opened as a page link opens it; its bridge object is "TorbeDorJS". */
    public static WebFragment openPage(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOnline.class);
        intent.putExtra("url", URL.URL_SERVER + path);
        ActivityOnline activity = Robolectric.buildActivity(ActivityOnline.class, intent).setup().get();
        return (WebFragment) activity.getCoverFragmentManager().getTopFragment();
    }

    @Test
    public void orderCommandHandsTheBookDownloadToTheFeeManager() throws Exception {
        ShadowWebView web = shadowOf(openPage("/store/book.html").getWebView());
        JavascriptAction js = (JavascriptAction) web.getJavascriptInterface("TorbeDorJS");

        String pageUrl = web.getLastLoadedUrl();
        String url = URL.URL_SERVER + "/files/books/7.epub";
        FeeManager fee = FeeManager.getInstance();
        int before = fee.getDownloadBookId();
        // a book name that resolves outside the book folder ends the order
        js.do_command(order(8, "../../b.epub", url));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, fee.getDownloadBookId());
        assertEquals(pageUrl, web.getLastLoadedUrl());

        js.do_command(order(7, "a.epub", url));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, fee.getDownloadBookId());
        assertEquals(PATH.getBookDir() + "a.epub", fee.getDownloadPath());
        assertTrue(fee.getDownloadUrl(), fee.getDownloadUrl().startsWith(url + "?"));
        assertEquals("javascript:smsSendConfirm(true)", web.getLastLoadedUrl());
    }

    /** A page's download button: the app is fetched from the server, its progress broadcast, and installed. */
    @Test
    public void downloadSourceCommandDownloadsAndInstallsTheApp() throws Exception {
        byte[] apk = new byte[64 * 1024];
        new Random(5).nextBytes(apk);
        File served = new File(System.getProperty(AppServer.FOLDER_PROPERTY), "apk/page-app.apk");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), apk);
        ShadowStatFs.registerStats(new File(SDCARD.getStorageDir()), 100000, 50000, 50000);
        Application app = RuntimeEnvironment.getApplication();
        String fileName = "app" + System.nanoTime() + ".apk";

        JavascriptAction js = (JavascriptAction) shadowOf(openPage("/store/apps.html").getWebView()).getJavascriptInterface("TorbeDorJS");
        js.do_command("{\"Action\":\"downloadSource\",\"Data\":{\"Url\":\"" + URL.URL_SERVER + "/files/apk/page-app.apk\","
                + "\"AppData\":{\"packName\":\"com.example.pageapp\",\"versionCode\":1,\"FileName\":\"" + fileName + "\","
                + "\"Name\":\"Page app\",\"ShowSize\":\"64K\",\"toDownloadManager\":false}}}");

        Intent install = null;
        for (int i = 0; i < 200 && install == null; i++) {
            ServerCalls.pass();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                install = started;
            }
        }
        assertNotNull(install);
        File file = new File(install.getData().getPath());
        assertEquals(fileName, file.getName());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // the page hears the progress as a change, not as an error
        boolean changed = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.torbedor.iReader.download.Error".equals(sent.getAction()) && sent.getIntExtra("DownloadType", 0) == 1) {
                fail("download reported as an error");
            }
            changed |= "com.torbedor.iReader.download.Change".equals(sent.getAction()) && sent.getIntExtra("DownloadType", 0) == 1;
        }
        assertTrue(changed);
    }

    /** A skin's download button: the skin is fetched and put where the themes are read from. */
    @Test
    public void downloadSourceCommandPutsTheSkinInPlace() throws Exception {
        byte[] skin = new byte[8 * 1024];
        new Random(6).nextBytes(skin);
        File served = new File(System.getProperty(AppServer.FOLDER_PROPERTY), "skin/page-skin.zip");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), skin);
        String name = "skin" + System.nanoTime();

        JavascriptAction js = (JavascriptAction) shadowOf(openPage("/store/plugins.html").getWebView()).getJavascriptInterface("TorbeDorJS");
        js.do_command("{\"Action\":\"downloadSource\",\"Data\":{\"Type\":2,\"Url\":\"" + URL.URL_SERVER + "/files/skin/page-skin.zip\","
                + "\"FileName\":\"" + name + ".zip\",\"Name\":\"" + name + "\"}}");

        File placed = new File(FileDownloadConfig.getSkinUnzipDstPath(name), "zy.skin");
        ServerCalls.waitUntil(placed::exists);
        assertArrayEquals(skin, Files.readAllBytes(placed.toPath()));
    }

    /** Buying an audio chapter from a page: the payment stand-in answers unpaid, and the page is told so. */
    @Test
    public void readGroupOrderThatStaysUnpaidIsToldToThePage() throws Exception {
        ShadowWebView web = shadowOf(openPage("/store/album.html").getWebView());
        JavascriptAction js = (JavascriptAction) web.getJavascriptInterface("TorbeDorJS");

        js.do_command("{\"Action\":\"ReadGroupOrder\",\"Data\":{\"albumId\":31,\"audioId\":\"12\","
                + "\"action\":\"play_12\",\"reqType\":26,\"fromType\":\"player\"}}");
        ServerCalls.waitUntil(() -> web.getLastLoadedUrl().startsWith("javascript:smsSendConfirm"));

        assertEquals("javascript:smsSendConfirm(false)", web.getLastLoadedUrl());
    }
}
