/*
 * Opens a txt book through the TxtBook rule and uses the reader menu's display settings. Picking
 * the "宽松" text style on the settings page must store a style name ending in "_kuansong" and lay
 * the book out on more pages. A font copied into the font directory and registered with
 * TypefaceManager and FontMgr is picked from the WindowAllFont list. The test checks that the
 * choice reaches the read config's font family and that the page bitmap changes.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.torbedor.iReader.read.ui.ReaderViews.find;
import static com.torbedor.iReader.read.ui.ReaderViews.idle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.FontMgr;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.window.WindowAllFont;
import com.torbedor.read.iReader.plugin.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The reader's display settings from its menu: a text style of the settings page lays the book
 * out anew, and the font panel's change button opens the list of fonts, whose choice draws the page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderDisplayTest {

    @Rule
    public final ReaderViews.TxtBook mBook = new ReaderViews.TxtBook(3);

    @Test
    public void aLooserStyleLaysTheBookOutOnMorePages() {
        // the app starts afresh in this test's files, so it puts the styles that ship in place
        APP.setIsInit(false);
        BookBrowserFragment fragment = mBook.open();
        int pages = fragment.layoutCore.getBookPageCount();
        ReaderViews.menuEntry(fragment, R.string.dialog_menu_setting);
        // The style button is found in the menu bar by its label.
        TextView loose = find(fragment.mMenuBar, TextView.class, "宽松");
        assertNotNull(loose);
        loose.performClick();
        idle();
        assertTrue(loose.isSelected());
        assertTrue(ConfigMgr.getInstance().getReadConfig().mUseStyle.endsWith("_kuansong"));
        assertTrue(fragment.layoutCore.getBookPageCount() > pages);
    }

    @Test
    public void aFontFromTheListDrawsThePage() throws Exception {
        // a font the user downloaded, as the download's end registers it
        File font = new File(PATH.getFontDir(), "arvo.ttf");
        font.getParentFile().mkdirs();
        // The font comes from the test resources and replaces any copy left from an earlier run.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/Arvo-Bold.ttf")) {
            Files.copy(in, font.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // FontMgr reads the family name from the file, and the list row for this font is found by
        // the same name below.
        String name = FontMgr.getInstance().getFontName(font.getPath());
        TypefaceManager.getInstance().addNewFont(font.getPath());
        FontMgr.getInstance().put(name, font.getPath(), 1);

        BookBrowserFragment fragment = mBook.open();
        Bitmap before = page(fragment);
        ReaderViews.menuEntry(fragment, R.string.read_font);
        fragment.mMenuBar.findViewById(R.id.change_font_ll).performClick();
        idle();
        WindowAllFont fonts = (WindowAllFont) fragment.mControl.getWindow(900000011);
        assertNotNull(fonts);
        ListView list = find(fonts, ListView.class);
        // Scans every row and keeps the last one equal to the name; position stays -1 if the font
        // is missing from the list.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            position = name.equals(list.getAdapter().getItem(i)) ? i : position;
        }
        list.performItemClick(null, position, position);
        idle();
        assertEquals(name, ConfigMgr.getInstance().getReadConfig().mFontFamily);
        // The page drawn after the choice must differ from the one drawn before it.
        assertFalse(before.sameAs(page(fragment)));
    }

    /** The page as it shows. */
    private static Bitmap page(BookBrowserFragment fragment) {
        // Draws contentRoot into an ARGB_8888 bitmap of its own size, so two calls can be compared
        // pixel by pixel with sameAs.
        Bitmap page = Bitmap.createBitmap(fragment.contentRoot.getWidth(), fragment.contentRoot.getHeight(),
                Bitmap.Config.ARGB_8888);
        fragment.contentRoot.draw(new Canvas(page));
        return page;
    }
}
