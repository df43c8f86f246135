/*
 * Opens IdeaDialog on a plain activity with a listener that copies its three arguments into done.
 * The test types text with spaces around it and presses finish. The dialog must close and pass on
 * the trimmed text, the passage given to initBundle, and true for the privacy flag.
 */
package com.torbedor.iReader.idea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torbedor.iReader.ui.view.widget.editor.ZyEditText;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Writing an idea on a passage of a local book: the dialog hands back the typed text, the
 * passage and the privacy, which a local book forces to private.
 */
@RunWith(RobolectricTestRunner.class)
public class IdeaDialogTest {

    @Test
    public void aFinishedIdeaReachesItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Holds the content, the passage and the privacy flag in that order, as the listener
        // receives them.
        final Object[] done = new Object[3];
        IdeaDialog dialog = new IdeaDialog(activity, new IdeaDialog.IIdeaDoneListener() {
            @Override
            public void onDone(String content, String part, boolean isOnlyForSelf) {
                done[0] = content;
                done[1] = part;
                done[2] = isOnlyForSelf;
            }
        }, IdeaDialog.initBundle("the passage", "", false, false));
        dialog.show();
        assertTrue(dialog.isShowing());

        ZyEditText edit = (ZyEditText) dialog.findViewById(R.id.share_edit_note);
        // Leading and trailing spaces are added so the check on done[0] shows they are trimmed.
        edit.getText().append("  a fine line ");
        dialog.onClickFinish();

        assertFalse(dialog.isShowing());
        assertEquals("a fine line", done[0]);
        assertEquals("the passage", done[1]);
        assertEquals(Boolean.TRUE, done[2]);
    }
}
