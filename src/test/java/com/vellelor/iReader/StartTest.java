package com.vellelor.iReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.MainTabConfig.TabFactory;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The start: the launcher that the manifest names ends on the bookshelf with its tabs, the shelf
 * tab selected since the shelf holds a book (an empty shelf on a working network opens the
 * bookstore tab, MainTabFragment.initPosition). Also the README's start command, which prints each
 * screen and saves a picture of the last one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @After
    public void tearDown() {
        DBAdapter.getInstance().close();
    }

    @Test
    public void launcherEndsOnBookshelfWithItsTabs() throws Exception {
        DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        BookItem book = new BookItem("/sdcard/books/honglou.txt");
        book.mName = "红楼梦";
        book.mType = 1;
        DBAdapter.getInstance().insertBook(book);

        AppRunner runner = new AppRunner();
        Activity shown = runner.start(Duration.ofSeconds(5));
        AppRunner.savePicture(shown, new File(System.getProperty("start.picture", "target/start.png")));

        assertEquals(ActivityBookShelf.class, shown.getClass());
        BaseFragment top = ((ActivityBookShelf) shown).getCoverFragmentManager().getTopFragment();
        assertTrue(top instanceof MainTabFragment);
        assertTrue(TabFactory.isBookShelfTabSelected());
        // the start runs in the app's own process, not the plugins' one
        assertTrue(APP.isMainProcess());
    }
}
