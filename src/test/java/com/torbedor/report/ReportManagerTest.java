package com.torbedor.report;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.torbedor.iReader.Platform.Collection.ServerLog;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.report.collector.OpenBookCollector;
import com.torbedor.report.report.ReportField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * A book that failed to open is reported to the server stand-in: the silent record at once, and the
 * collected report (a WARNING) after its check. It runs in the app as it starts (the check reads
 * its strings through APP), on a device whose sdcard is mounted (without one the check rates the
 * failure INFO, which is not sent).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

    @Test
    public void openBookFailureReachesServer() throws Exception {
        AppServer.start();
        APP.setmAppContext(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        Map<String, String> data = new HashMap<String, String>();
        data.put("scene_reason", String.valueOf(OpenBookCollector.OPEN_BOOK_FAIL_UNKNOW));
        data.put(OpenBookCollector.BOOK_ID, "4321");
        data.put(OpenBookCollector.BOOK_PATH, "/none/4321.epub");
        ReportManager.report(ReportField.OPEN_BOOK, data);

        assertTrue(ServerLog.waitFor("/log_agent/rlog", "android.ireader.openbook.fail"));
        assertTrue(ServerLog.waitFor("/log_agent/report", "4321"));
    }
}
