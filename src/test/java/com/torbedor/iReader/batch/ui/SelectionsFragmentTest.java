package com.torbedor.iReader.batch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.ui.ReaderViews;
import com.torbedor.iReader.server.AppServer;
import com.vellelor.iReaderFree.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Batch chapter selection: the page opened with an audio book's program list shows its chapters;
 * "select all" selects every one and, since none is bought (payment answers unpaid), the bottom
 * bar counts them all as to buy and offers "buy and download".
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionsFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void selectAllCountsTheChaptersToBuy() throws Exception {
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        idle();
        SelectionsFragment page = new SelectionsFragment();
        Bundle args = new Bundle();
        args.putInt("id", 7);
        args.putInt("reqType", 26);
        args.putString("name", "三国演义");
        args.putString("programList", "[{\"mChapterId\":1,\"mChapterName\":\"第一回\"},"
                + "{\"mChapterId\":2,\"mChapterName\":\"第二回\"},{\"mChapterId\":3,\"mChapterName\":\"第三回\"}]");
        args.putString("realCounts", "3");
        page.setArguments(args);
        shelf.getCoverFragmentManager().startFragment(page);
        for (int i = 0; i < 10 && ReaderViews.findAll(page.getView(), ListView.class).get(0).getCount() == 0; i++) {
            idle();
        }
        View root = page.getView();
        assertEquals(3, ReaderViews.findAll(root, ListView.class).get(0).getCount());
        Button download = ReaderViews.findAll(root, Button.class).get(ReaderViews.findAll(root, Button.class).size() - 1);
        assertFalse(download.isEnabled());

        ReaderViews.findAll(root, CheckBox.class).get(0).performClick();
        idle();

        assertTrue(texts(root).contains(page.getString(R.string.batch_selected_summary, 3, 3)));
        assertTrue(download.isEnabled());
        assertEquals(page.getString(R.string.batch_buy_and_download), download.getText().toString());
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(100);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }


    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        for (TextView t : ReaderViews.findAll(view, TextView.class)) {
            all.append(t.getText()).append('|');
        }
        return all.toString();
    }
}
