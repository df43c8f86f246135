/*
 * Drives MessageCommonFragment against the running AppServer. A visitor is signed in and three
 * "common" messages, titled t1 to t3, are posted through the server's message URL. The fragment is
 * then attached to a FragmentActivity, and the test polls until its presenter has loaded the list
 * and the unread count. Checking rows and calling deleteChecked goes back to the server, and the
 * test polls again until the reloaded list is down to one row.
 */
package com.torbedor.iReader.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.message.data.NavItem;
import com.torbedor.iReader.message.fragment.MessageCommonFragment;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.server.ServerCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * A message centre tab: it fetches its first page of messages and their unread count from the
 * message server, newest first; the rows checked in edit mode are deleted on the server and the
 * list is fetched again without them.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {

    /**
     * The sleep gives background network work time to post its results; idling the main looper
     * then runs those posted callbacks so the fragment applies them.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabLoadsItsMessagesAndDeletesTheCheckedOnes() throws Exception {
        AppServer.start();
        String user = ServerCalls.signInVisitor();
        for (int i = 1; i <= 3; i++) {
            ServerCalls.fetch(URL.URL_BASE_PHP + "/stand-in/message?usr=" + user + "&type=common&title=t" + i + "&content=c" + i, null);
        }

        NavItem tab = new NavItem();
        tab.key = "common";
        tab.title = "common";
        MessageCommonFragment fragment = MessageCommonFragment.newInstance(tab);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Up to 100 rounds of about 50 ms each; both the list size and the unread count must reach
        // 3, because they can arrive separately.
        for (int i = 0; i < 100 && (fragment.getItemCount() < 3 || fragment.mPresenter.getUnreadMessage() < 3); i++) {
            idle();
        }
        assertEquals(3, fragment.getItemCount());
        assertEquals(3, fragment.mPresenter.getUnreadMessage());
        // Messages were posted t1, t2, t3 in that order, so t3 at row 0 shows the list is newest
        // first.
        assertEquals("t3", fragment.mPresenter.mData.get(0).get("title"));

        fragment.setEditMode(true);
        // Rows 0 and 2 are t3 and t1, so t2 is the only message that should survive the delete.
        fragment.setItemChecked(0, true);
        fragment.setItemChecked(2, true);
        assertEquals(2, fragment.getSelectedCount());
        fragment.deleteChecked();
        for (int i = 0; i < 100 && fragment.getItemCount() != 1; i++) {
            idle();
        }
        assertEquals(1, fragment.getItemCount());
        assertEquals("t2", fragment.mPresenter.mData.get(0).get("title"));
        // The selection count drops back to 0 once the list is reloaded without the deleted rows.
        assertEquals(0, fragment.getSelectedCount());
    }
}
