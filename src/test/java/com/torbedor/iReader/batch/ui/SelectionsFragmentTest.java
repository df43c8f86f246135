package com.torbedor.iReader.batch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.TabPagesTest;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.read.ui.ReaderViews;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.server.ServerCalls;
import com.torbedor.iReader.voice.media.AudioFiles;
import com.vellelor.iReader.AppRunner;
import com.vellelor.iReaderFree.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Batch chapter selection, from the store tab's 选集 of an audio album: the page shows its chapters;
 * "select all" selects every one and, since none is bought (payment answers unpaid), the bottom
 * bar counts them all as to buy and offers "buy and download", which asks the server for one
 * order of them all; its fee page, which this app does not open, leaves it unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionsFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void selectAllOrdersTheChaptersToBuy() throws Exception {
        File folder = new File(System.getProperty(AppServer.FOLDER_PROPERTY));
        File album = new File(folder, "albums/9999.json");
        album.getParentFile().mkdirs();
        Files.write(album.toPath(), ("{\"name\":\"三国演义\",\"chapters\":[{\"mChapterId\":1,\"mChapterName\":\"第一回\",\"price\":1},"
                + "{\"mChapterId\":2,\"mChapterName\":\"第二回\",\"price\":1},{\"mChapterId\":3,\"mChapterName\":\"第三回\",\"price\":1}]}")
                .getBytes(StandardCharsets.UTF_8));
        for (int i = 1; i <= 3; i++) {
            AudioFiles.writeAac(new File(folder, "albums/9999/" + i + ".aac"), 1);
        }
        try {
            String user = ServerCalls.signInVisitor();
            ActivityBase shelf = (ActivityBase) new AppRunner().start(Duration.ofSeconds(3));
            CustomWebView web = TabPagesTest.openTab(shelf, MainTabConfig.TabFactory.TAB_BOOKSTORE);
            // the albums are listed in the order of their files: this one's 选集 comes last
            TabPagesTest.click(web, TabPagesTest.links(ServerCalls.fetchText(shadowOf(web).getLastLoadedUrl(), null)).get("选集"));
            SelectionsFragment page = (SelectionsFragment) TabPagesTest.top(shelf);
            View root = page.getView();
            ServerCalls.waitUntil(() -> ReaderViews.findAll(root, ListView.class).get(0).getCount() == 3);
            assertEquals(9999, page.mPresenter.getBookId());
            assertEquals(3, ReaderViews.findAll(root, ListView.class).get(0).getCount());
            Button download = ReaderViews.findAll(root, Button.class).get(ReaderViews.findAll(root, Button.class).size() - 1);
            assertFalse(download.isEnabled());

            ReaderViews.findAll(root, CheckBox.class).get(0).performClick();
            ServerCalls.pass();
            assertTrue(texts(root).contains(page.getString(R.string.batch_selected_summary, 3, 3)));
            assertTrue(download.isEnabled());
            assertEquals(page.getString(R.string.batch_buy_and_download), download.getText().toString());

            ShadowToast.reset();
            download.performClick();
            ServerCalls.waitUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(shelf.getString(R.string.tips_not_support_order), ReaderViews.toastText());
            JSONArray orders = JSON.parseObject(ServerCalls.fetchText(URL.URL_BASE_PHP + "/stand-in/orders?usr=" + user, null)).getJSONArray("body");
            assertEquals(1, orders.size());
            assertEquals("1,2,3", orders.getJSONObject(0).getString("chapterIds"));
        } finally {
            // the store tab's test counts on its own album alone
            Files.delete(album.toPath());
        }
    }

    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        for (TextView t : ReaderViews.findAll(view, TextView.class)) {
            all.append(t.getText()).append('|');
        }
        return all.toString();
    }
}
