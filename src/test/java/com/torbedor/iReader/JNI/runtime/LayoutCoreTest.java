package com.torbedor.iReader.JNI.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutCoreTest {

    private LayoutCore newCore(Context context) {
        LayoutCore core = new LayoutCore(new FrameLayout(context));
        core.setConfigFontSize(40);
        core.onSurfaceChange(480, 800);
        return core;
    }

    @Test
    public void txtBookOpensWithItsChaptersAndTurnsPages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StringBuilder text = new StringBuilder("第一章 出发\n清晨，他离开了村子。\n");
        text.append("第二章 山路\n");
        for (int i = 0; i < 60; i++) {
            text.append("山路很长，走了一整天还没有看见尽头。").append(i).append('\n');
        }
        text.append("第三章 到达\n终于到了。\n");
        File book = new File(context.getFilesDir(), "trip.txt");
        Files.write(book.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));

        LayoutCore core = newCore(context);
        assertTrue(core.openPosition(book.getPath(), null));
        assertTrue(core.isBookOpened());
        assertEquals(3, core.getCatalogCount());
        ChapterItem second = (ChapterItem) core.getCatalogItemByPositon(1);
        assertEquals("第二章 山路", second.mName);
        assertEquals(1, second.getId());
        assertEquals("trip", core.getBookProperty().getBookName());

        // The first chapter fits on one page, so the next page starts chapter two.
        assertEquals(0, core.getChapIndexCur());
        assertTrue(core.onKey(core.KEY_PAGE_DOWN, 0));
        assertEquals(1, core.getChapIndexCur());
        assertEquals("第二章 山路", core.getChapterNameCur());
        assertTrue(core.hasNextPageThisChap());

        // A tap on the right third turns forward inside the long chapter; the left third turns back.
        String pageStart = core.getPosition();
        core.onSingleTap(450, 400);
        assertEquals(1, core.getChapIndexCur());
        assertTrue(core.comparePosition(core.getPosition(), pageStart) > 0);
        assertTrue(core.getBookPageCount() > 3);
        core.onSingleTap(10, 400);
        assertEquals(pageStart, core.getPosition());

        // A saved position opens the book at its page.
        LayoutCore again = newCore(context);
        assertTrue(again.openPosition(book.getPath(), core.createPosition(2, 0, false)));
        assertEquals("第三章 到达", again.getChapterNameCur());
        assertFalse(again.hasNextChap());
        assertEquals(1f, again.getPositionPercent(), 0f);
    }

    @Test
    public void missingFileReportsTheOpenFailure() {
        LayoutCore core = newCore(RuntimeEnvironment.getApplication());
        assertFalse(core.openPosition("/no/such/book.txt", null));
        assertFalse(core.isBookOpened());
        assertNotNull(core.getOpenError());
        assertEquals(core.ERROR_FILE_NOT_FOUND, core.getOpenError().code);
        assertEquals(0, core.getCatalogCount());
    }
}
