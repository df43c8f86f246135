package com.torbedor.iReader.Platform.Share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sharing a book: its sheet offers the two chat targets, and a target picked on the link sheet (as
 * a page's shareLink opens it) answers as the chat app's stand-in does: with no chat app there,
 * the share fails and the listener hears it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {

    @Test
    public void aBookShareOffersItsTargets() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        APP.setCurrActivity(activity);

        BookShareDialogHelper book = new BookShareDialogHelper(activity);
        book.setData(0, 42, null, "A Book", "An Author");
        book.show();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.bookshelf_share_mode_wx).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.bookshelf_share_mode_wxf).getVisibility());
        sheet.findViewById(R.id.bookshelf_share_mode_wxf).performClick();
        assertFalse(sheet.isShowing());

        final String[] answer = new String[1];
        IShareListener listener = new IShareListener() {
            @Override
            public void onSuccess() {
                answer[0] = "shared";
            }

            @Override
            public void onFail(String msg) {
                answer[0] = "failed";
            }
        };
        ShareHelper.shareLink("A Book", "", BookShareDialogHelper.getBookShareLinkUrl(42), null, null, listener);
        Dialog links = ShadowDialog.getLatestDialog();
        assertTrue(links.isShowing());
        links.findViewById(R.id.layout_wx).performClick();
        assertFalse(links.isShowing());
        assertEquals("failed", answer[0]);
    }
}
