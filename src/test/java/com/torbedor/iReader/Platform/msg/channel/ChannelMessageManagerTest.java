/*
 * Sets the old-user flag to 1 in the temp store, then sends a channel message with the shelf
 * callback and "Y" and flushes it. It then polls the log at /message/taskConfigure for "oldUsr=Y",
 * expects the flag to read 3, and closes ChannelManager at the end.
 */
package com.torbedor.iReader.Platform.msg.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.ServerLog;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.MainTabConfig;
import com.torbedor.iReader.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/**
 * The shelf's channel message: flushed, it asks the server for the task list with the old-user
 * flag, then runs the shelf's callback, which marks the message as sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelMessageManagerTest {

    @Test
    public void flushSendsTaskRequestAndRunsCallback() throws Exception {
        AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        APP.setmAppContext(app);
        // Starting from 1 lets the change to 3 show that the callback ran.
        SPHelperTemp.getInstance().setInt(MainTabConfig.ChannelCallback.KEY_OLD_USER_FIRST_SHOW, 1);

        ChannelMessageManager.getInstance().send(app, new MainTabConfig.ChannelCallback(), "Y");
        ChannelMessageManager.getInstance().flush();

        // The log file polled is logs_message_taskConfigure.log, for up to 10 s. The flag is read
        // only after the request has been seen.
        assertTrue(ServerLog.waitFor("/message/taskConfigure", "oldUsr=Y"));
        assertEquals(3, SPHelperTemp.getInstance().getInt(MainTabConfig.ChannelCallback.KEY_OLD_USER_FIRST_SHOW, 0));
        ChannelManager.getInstance().close();
    }
}
