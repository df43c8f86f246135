/*
 * Checks the link between book 501 on the shelf and audio book 9001 in both directions. The server
 * is started once for the class, and the database is closed after each test. load requests a
 * relation and polls the main looper until its callback delivers it. Each jumpRelation is then
 * judged by the activity it starts: the player with the album id from the book side, and the TXT
 * reader with the file path and chapter from the audio side.
 */
package com.torbedor.iReader.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.server.ServerCalls;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.voice.DAO.RelationDAO;
import com.torbedor.iReader.voice.entity.Relation;
import com.vellelor.iReader.AppRunner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The jump between an e-book and its audio book: the relation is asked of the server and kept;
 * from the book it opens the player screen on the audio book, from the audio book it opens the
 * e-book on the shelf in the reader, at the chapter.
 */
@RunWith(RobolectricTestRunner.class)
public class RelationManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // BeforeClass runs once before all tests, so every test in the class shares one running
        // server.
        AppServer.start();
    }

    @After
    public void tearDown() {
        // Closing the singleton after each test keeps its open connection from carrying into the
        // next test.
        DBAdapter.getInstance().close();
    }

    private static Relation load(int bookId, int from) throws Exception {
        // One-element array so the lambda can store the result; null means nothing has been
        // delivered yet.
        final Relation[] loaded = new Relation[1];
        RelationManager.getInstance().loadRelation(bookId, RelationManager.RELATION_BOOKS_VOICE, from,
                relation -> loaded[0] = relation);
        // At most 100 rounds of 50 ms, about 5 seconds: the sleep gives the request time to finish
        // and idle runs any main-looper work, such as the callback. If nothing arrives,
        // assertNotNull fails.
        for (int i = 0; i < 100 && loaded[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(loaded[0]);
        return loaded[0];
    }

    @Test
    public void bookAndAudioBookOpenEachOther() throws Exception {
        DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        BookItem book = new BookItem("/sdcard/books/santi.txt");
        book.mName = "三体";
        book.mType = 1;
        book.mBookID = 501;
        // The book has to be on the shelf with its path, because the jump from the audio book
        // opens the reader on this file.
        DBAdapter.getInstance().insertBook(book);
        new AppRunner().start(Duration.ofSeconds(3));
        // These two requests come before either load; the loads that follow expect 501 and 9001 to
        // be linked in both directions.
        ServerCalls.fetch(URL.URL_BASE_PHP + "/stand-in/relation?from=read&bid=501&pz=9001&type=1", null);
        ServerCalls.fetch(URL.URL_BASE_PHP + "/stand-in/relation?from=ting&bid=9001&jz=501&type=1", null);

        Relation toVoice = load(501, RelationManager.READER_BOOKS);
        assertEquals(9001, toVoice.relationBookId);
        // Besides reaching the callback, the relation was stored in RelationDAO under book 501 and
        // the voice relation type.
        assertEquals(9001, RelationDAO.getInstance().query(501, RelationManager.RELATION_BOOKS_VOICE).relationBookId);
        assertTrue(RelationManager.getInstance().jumpRelation(toVoice, RelationManager.READER_BOOKS, 0));
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ClubPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the related id 9001 as its album id.
        assertEquals(9001, player.getIntExtra(Constants.DATA_ALBUM_ID, 0));

        Relation toBook = load(9001, RelationManager.READER_VOICE);
        // The last argument is the chapter: 12 here reaches the reader as its gotoChapter extra.
        assertTrue(RelationManager.getInstance().jumpRelation(toBook, RelationManager.READER_VOICE, 12));
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), reader.getComponent().getClassName());
        // The path matches the one stored for book 501 when it was inserted at the start.
        assertEquals("/sdcard/books/santi.txt", reader.getStringExtra("FilePath"));
        assertEquals(12, reader.getIntExtra("gotoChapter", 0));
    }
}
