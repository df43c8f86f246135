/*
 * Builds a system AlertDialog from a two-entry map through ListDialogHelper, taps its second row,
 * and checks what the listener receives. It expects position 1 with that entry's key 2 as id. It
 * also checks that updateView records the selection and that the dialog is then dismissed.
 * findList walks the dialog's decor view depth-first to reach the ListView that the dialog lays
 * out.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A list dialog reports the tapped row with its map key as id, and choosing a row closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ListDialogHelperTest {

    @Test
    public void rowClickReportsKeyAndUpdateViewCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // An AppCompat AlertDialog needs an AppCompat theme, so the activity is wrapped in
        // Theme_AppCompat_Light before the dialog is built.
        ContextThemeWrapper context = new ContextThemeWrapper(activity, android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        // ArrayMap orders entries by key hash, and Integer keys hash to their own value, so
        // "delete" (key 1) is row 0 and "clear" (key 2) is row 1.
        Map<Integer, String> items = new ArrayMap<>();
        items.put(1, "delete");
        items.put(2, "clear");
        final ListDialogHelper helper = new ListDialogHelper(context, items);
        // An array lets the anonymous listener write back its position and id; -1 in both slots
        // means the listener has not run.
        final long[] clicked = {-1, -1};
        AlertDialog dialog = helper.buildDialogSys(context, new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog d, AdapterView<?> parent, View view, int position, long id) {
                clicked[0] = position;
                clicked[1] = id;
                // Calling updateView from the listener is what the test relies on to store the
                // selection and to close the dialog.
                helper.updateView(position);
            }
        });
        dialog.show();
        assertTrue(dialog.isShowing());

        ListView list = findList(dialog.getWindow().getDecorView());
        // performItemClick needs the row's view, position and id; the id is read from the adapter,
        // which for row 1 is the map key 2.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));

        assertEquals(1, clicked[0]);
        // Row 1 reports id 2, its map key, not its position.
        assertEquals(2, clicked[1]);
        assertEquals(1, helper.getSelected());
        assertFalse(dialog.isShowing());
    }

    /**
     * Depth-first search that returns the first ListView found under the view, or null when the
     * tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
