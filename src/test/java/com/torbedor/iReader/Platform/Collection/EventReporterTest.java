/*
 * Starts AppServer, gives APP the application context, enables and initialises CollectionManager,
 * reports one event, and polls the server log for the event name before setting the exit state.
 */
package com.torbedor.iReader.Platform.Collection;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A user-centre event, with collection on as APP starts it, reaches the report endpoint of the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventReporterTest {

    @Test
    public void reportedClickReachesServer() throws Exception {
        AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        APP.setmAppContext(app);

        CollectionManager.setEnabled(true);
        CollectionManager.init(app);
        EventReporter.report("page_reader", "1234", "a_copy", "copy");

        // ServerLog turns "/ndlog/report" into the file logs_ndlog_report.log under /files/ and
        // polls it up to 100 times, 100 ms apart.
        assertTrue(ServerLog.waitFor("/ndlog/report", "a_copy"));
        // The collector ends in its exit state, so later tests do not start with collection still
        // running.
        CollectionManager.setState(CollectionManager.STATE_EXIT);
    }
}
