/*
 * Checks the reply editor's html round trip and its emot pack store. The first test builds text
 * from a fixed prefix, escaped plain text, a bold part and an image emot. It then checks the
 * formatted html and length, emot deletion, that the prefix survives deletion, and parsing html
 * back in. The second test inserts one paid pack and its emot through the DAOs, seeds the
 * fetcher's static pack list and completes an order for that pack. close runs after each test and
 * resets the shared database adapter and the static list.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;
import com.torbedor.iReader.ui.view.widget.editor.db.ZyEditorDBAdapter;
import com.torbedor.iReader.ui.view.widget.editor.db.ZyEditorEmotDAO;
import com.torbedor.iReader.ui.view.widget.editor.db.ZyEditorPackDAO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The reply editor: emots, bold text and the fixed prefix as the html it submits; the emot packs
 * as the fetcher keeps them in its database.
 */
@RunWith(RobolectricTestRunner.class)
public class ZyEditTextTest {

    @After
    public void close() {
        ZyEditorDBAdapter.getInstance().close();
        // sEmotPackLst is static, so it is nulled here to keep one test's packs out of the next.
        ZyeditorFetcher.sEmotPackLst = null;
    }

    /**
     * An image-type emot whose name, pack id, emot id, width and height make up the src value
     * smile_3_12_40_32 in the expected html.
     */
    private static ZyEditorHelper.EmotSaveFormat smile() {
        ZyEditorHelper.EmotSaveFormat emot = new ZyEditorHelper.EmotSaveFormat();
        emot.name = "smile";
        emot.packId = 3;
        emot.emotId = 12;
        emot.width = 40;
        emot.height = 32;
        emot.type = ZyEditorHelper.PACK_TYPE_IMG;
        return emot;
    }

    @Test
    public void theEditorWritesWhatItsParserReads() {
        ZyEditText edit = new ZyEditText(RuntimeEnvironment.getApplication());
        edit.setFixPre("@Ann ", 0xFF888888);
        edit.getText().append("a<b");
        edit.setStyleBold();
        edit.getText().append("yo");
        edit.inputEmot(smile(), false);
        // The plain "<" is escaped as &lt;, bold text and the emot become tags inside one b
        // element, and the "@Ann " prefix does not appear in the output.
        assertEquals("a&lt;b<b>yo<img src=\"smile_3_12_40_32\"></b>", edit.getTextFormated());
        // an emot counts as one character, the prefix not at all
        assertEquals(6, edit.getLengthFormated());

        // one backspace takes the whole emot; the prefix cannot be deleted
        edit.delEmot();
        assertEquals("a&lt;b<b>yo</b>", edit.getTextFormated());
        // Deleting the first three characters reaches into the five-character prefix, yet the text
        // still starts with it afterwards.
        edit.getText().delete(0, 3);
        assertTrue(edit.getText().toString().startsWith("@Ann "));

        // Parsing html puts the prefix back in front and turns the img tag into its src string in
        // the editable text; formatting again yields the same html.
        edit.setTextFormated("x<img src=\"smile_3_12_40_32\">y");
        assertEquals("@Ann x" + "smile_3_12_40_32" + "y", edit.getText().toString());
        assertEquals("x<img src=\"smile_3_12_40_32\">y", edit.getTextFormated());
    }

    @Test
    public void aBoughtPackIsStoredAsOwnedWithItsEmots() {
        EmotPackInfo pack = new EmotPackInfo();
        pack.id = 3;
        pack.name = "faces";
        pack.is_free = ZyEditorHelper.PACK_FREE_NO;
        // The entrance list decides where the pack is offered: the assertions below expect the
        // idea entrance to list its emot and the danmu entrance to list none.
        pack.support_entrace = "1,4";
        ArrayList<EmotPackInfo> packs = new ArrayList<>();
        packs.add(pack);
        ZyEditorPackDAO.getInstance().insert(packs);
        EmotInfo emot = new EmotInfo();
        emot.id = 12;
        emot.pack_id = 3;
        emot.name = "smile";
        ArrayList<EmotInfo> emots = new ArrayList<>();
        emots.add(emot);
        ZyEditorEmotDAO.getInstance().insert(emots);

        ZyeditorFetcher.sEmotPackLst = packs;
        // Completing the order for pack 3 marks it owned (own becomes 1) and fills its
        // sticker_info from the stored emots, as read back from the static list.
        ZyeditorFetcher.handleEmotOrderFinish(3);

        EmotPackInfo stored = ZyeditorFetcher.sEmotPackLst.get(0);
        assertEquals(1, stored.own);
        assertEquals("smile", stored.sticker_info.get(0).name);
        assertEquals(1, ZyEditorHelper.getLstEmot(ZyEditorHelper.ENTRANCE_IDEA).size());
        assertEquals(0, ZyEditorHelper.getLstEmot(ZyEditorHelper.ENTRANCE_DANMU).size());
    }
}
