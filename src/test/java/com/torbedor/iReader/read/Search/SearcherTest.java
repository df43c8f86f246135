/*
 * Writes a three-chapter txt book and opens it in a LayoutCore sized to a fixed surface and font
 * size. It then searches for "桥" through WindowReadSearch and drains the main looper until the
 * Searcher listener reports the end. The hits land in the window's adapter, and
 * Searcher.gotoNextPage moves the same core onto the page of the first hit.
 */
package com.torbedor.iReader.read.Search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.ui.window.WindowReadSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearcherTest {

    @Test
    public void searchInBookListsHitsAndJumpsToTheNextOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StringBuilder text = new StringBuilder("第一章 出发\n清晨，他离开了村子。\n第二章 山路\n");
        // Sixty filler lines make chapter two long, so chapter three, which holds both hits, is
        // not on the opening page.
        for (int i = 0; i < 60; i++) {
            text.append("路边开着花，走了一整天。").append(i).append('\n');
        }
        text.append("第三章 到达\n终于看见了那座桥。桥下有河。\n");
        File book = new File(context.getFilesDir(), "search.txt");
        Files.write(book.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        // The font size and surface are set before openPosition, so pages are laid out for 480 by
        // 800 at size 40 from the start.
        LayoutCore core = new LayoutCore(new FrameLayout(context));
        core.setConfigFontSize(40);
        core.onSurfaceChange(480, 800);
        assertTrue(core.openPosition(book.getPath(), null));

        Searcher searcher = new Searcher(core);
        // done[0] records that the search ended and done[1] whether anything was found; an array
        // lets the anonymous listener write back.
        final boolean[] done = new boolean[2];
        searcher.setListener(new Searcher.OnSearchListener() {
            @Override
            public void onSearchChange() {
            }

            @Override
            public void onSearchComplete(boolean isSearchEnd, boolean findItem) {
                done[0] = true;
                done[1] = findItem;
            }

            @Override
            public void onSearchStart() {
            }
        });
        WindowReadSearch window = new WindowReadSearch(context, searcher);
        window.search("桥");
        // Up to 200 rounds of a 10 ms sleep and a main-looper drain, about two seconds at most,
        // stopping once the listener has fired.
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done[0]);
        assertTrue(done[1]);
        // Both hits sit in chapter three, in book order, and the list shows their surroundings.
        assertEquals(2, window.mSearchBaseAdapter.getCount());
        SearchItem first = (SearchItem) window.mSearchBaseAdapter.getItem(0);
        assertTrue(first.mSearchSummary.contains("那座桥"));
        // The position starts with the chapter index, 2 for the third chapter counting from zero,
        // as getChapIndexCur confirms below.
        assertTrue(first.mSearchPositionS.startsWith("2:"));
        assertEquals("桥", searcher.getSearchKeywords());

        // The first hit is not on the opening page, so the next-page move goes there.
        assertTrue(searcher.gotoNextPage());
        assertEquals(2, core.getChapIndexCur());
        assertTrue(core.isPositionInCurPage(first.mSearchPositionS));
    }
}
