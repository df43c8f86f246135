package com.torbedor.iReader.JNI.scratch;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.highlight.MarkResult;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNISearchCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpubScratchTest {
    static void put(ZipOutputStream z, String name, String text) throws Exception {
        z.putNextEntry(new ZipEntry(name)); z.write(text.getBytes("UTF-8")); z.closeEntry();
    }
    @Test
    public void epub() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File f = new File(context.getFilesDir(), "b.epub");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            put(z, "mimetype", "application/epub+zip");
            put(z, "META-INF/container.xml", "<?xml version=\"1.0\"?><container><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(z, "OEBPS/content.opf", "<package><metadata><dc:title>Tale &amp; More</dc:title><dc:creator>Ann</dc:creator><dc:identifier>12345</dc:identifier></metadata><manifest><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"t/c2.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/></manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            put(z, "OEBPS/toc.ncx", "<ncx><navMap><navPoint id=\"n1\"><navLabel><text>Opening</text></navLabel><content src=\"c1.xhtml\"/></navPoint></navMap></ncx>");
            put(z, "OEBPS/c1.xhtml", "<html><head><title>T1</title><style>p{}</style></head><body><p>Hello &lt;world&gt; one.</p><p>Second para with the word needle.</p></body></html>");
            put(z, "OEBPS/t/c2.xhtml", "<html><head><title>T2</title></head><body><h2>Ending</h2><p>A needle again&#x21;</p></body></html>");
        }
        LayoutCore core = new LayoutCore(new FrameLayout(context));
        core.onSurfaceChange(480, 800);
        assertTrue(core.openPosition(f.getPath(), ""));
        assertEquals("Tale & More", core.getBookProperty().getBookName());
        assertEquals("Ann", core.getBookProperty().getBookAuthor());
        assertEquals(12345, core.getBookProperty().getBookId());
        assertEquals(2, core.getCatalogCount());
        assertEquals("Opening", ((ChapterItem) core.getCatalogItemByPositon(0)).mName);
        assertEquals("Ending", ((ChapterItem) core.getCatalogItemByPositon(1)).mName);
        System.out.println("CONTENT=" + core.getPositionContent() + " pages=" + core.getBookPageCount() + " sub=" + core.hasNextPageThisChap());
        final List<String> hits = new ArrayList<>();
        final boolean[] end = new boolean[1];
        core.setSearchCallback(new JNISearchCallback() {
            public void onSearchStart() {}
            public void onSearchEnd(boolean c, int n) { synchronized (hits) { end[0] = true; hits.notifyAll(); } }
            public void onFind(String s, String e, String t) { synchronized (hits) { hits.add(s + "|" + e + "|" + t); } }
        });
        core.searchText("NEEDLE", core.getPosition(), 2, false);
        synchronized (hits) { while (!end[0]) hits.wait(2000); }
        System.out.println("HITS=" + hits + " pt=" + core.highlightPoint(10, 5) + " pos=" + core.getHighlightPosition(true) + " chap=" + core.getChapIndexCur());
        assertEquals(2, hits.size());
        // selection + highlight merge
        assertTrue(core.highlightRect(10, 5, 100, 30, false));
        System.out.println("SEL=" + core.getHighlightPosition(true) + ".." + core.getHighlightPosition(false) + " " + core.getHighlightContent(-1, 0));
        MarkResult r = new MarkResult();
        core.createHighlight(7, 0, 0, new int[]{0, 1}, r);
        System.out.println("MERGED=" + r.isMerged() + " " + r.getMarkPosS() + " " + r.getMarkPosE() + " " + core.getHighlightContent(7, 0));
        core.highlightPoint(50, 5);
        MarkResult r2 = new MarkResult();
        core.createHighlight(8, 0, 0, new int[]{0, 1}, r2);
        System.out.println("MERGED2=" + r2.isMerged() + " " + java.util.Arrays.toString(r2.getDelItems()) + " " + r2.getMarkPosS() + " " + r2.getMarkPosE());
        assertNotNull(core.createResStream("c1.xhtml"));
    }
}
