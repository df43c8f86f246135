/*
 * Registers two receivers for ACTION_DEL_IDEA through ActionManager and sends ordered broadcasts
 * carrying a bookid. The first receiver aborts when the bookid is 5 and the second never aborts,
 * and each counts its calls. sendOrderedBroadcast returns true only when a receiver aborted, and
 * the second receiver's count stays unchanged after the abort. Every receiver is removed after the
 * test, since ActionManager keeps them in static state.
 */
package com.torbedor.iReader.idea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The in-app broadcasts: an ordered one is consumed only when a receiver aborts it, and a
 * receiver after the one that aborted is not reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionObservableTest {
    /**
     * Call counts for receivers 0 and 1, indexed as passed to receiver().
     */
    private final int[] calls = new int[2];

    @After
    public void clear() {
        ActionManager.unregisterAll();
    }

    private ActionObservable.ActionReceiver receiver(final int index, final int abortForBook) {
        return new ActionObservable.ActionReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                calls[index]++;
                // A missing extra reads as 0, so an abortForBook of -1 never matches any bookid
                // sent here.
                if (intent.getIntExtra("bookid", 0) == abortForBook) {
                    abortBroadcastImp();
                }
            }
        };
    }

    @Test
    public void anOrderedBroadcastIsConsumedOnlyWhenAReceiverAbortsIt() {
        ActionManager.registerBroadcastReceiver(receiver(0, 5), new IntentFilter(ActionManager.ACTION_DEL_IDEA));
        ActionManager.registerBroadcastReceiver(receiver(1, -1), new IntentFilter(ActionManager.ACTION_DEL_IDEA));

        assertFalse(ActionManager.sendOrderedBroadcast(new Intent(ActionManager.ACTION_DEL_IDEA).putExtra("bookid", 4)));
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);

        // The first receiver aborts on bookid 5, so the send reports true and the second receiver
        // is skipped.
        assertTrue(ActionManager.sendOrderedBroadcast(new Intent(ActionManager.ACTION_DEL_IDEA).putExtra("bookid", 5)));
        assertEquals(2, calls[0]);
        assertEquals(1, calls[1]);

        // No receiver is registered for this action, so nothing aborts and the result is false
        // even with bookid 5.
        assertFalse(ActionManager.sendOrderedBroadcast(new Intent("other").putExtra("bookid", 5)));
    }
}
