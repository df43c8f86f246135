package com.torbedor.monitor;

import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.PostRunnable;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.server.AppServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The monitor as the app runs it: its start begins the queue writer (APP.initMonitor), what is
 * queued goes to the numbered log files, and a page's uploadMonitorLog sends them, zipped and
 * encrypted, to the log collector of the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorLogUploadTest {

    @BeforeClass
    public static void server() throws Exception {
        AppServer.start();
    }

    @Test
    public void queuedRecordsAreUploaded() throws Exception {
        // The start queues initMonitor on the app's worker thread; a task queued after it runs later.
        final CountDownLatch started = new CountDownLatch(1);
        new PostRunnable(new Runnable() {
            @Override
            public void run() {
                started.countDown();
            }
        }).post();
        assertTrue(started.await(10, TimeUnit.SECONDS));
        stopOtherWriters(APP.getMonitorQueueHandler());
        PATH.init(); // as each screen does when it shows
        int before = uploads();
        MonitorQueue.getInstance().add(new MonitorData(MonitorUtil.TOPIC_ID_ERR_STREAM, "a monitored line"));

        new JavascriptAction().uploadMonitorLog("");

        for (int i = 0; i < 100 && uploads() == before; i++) {
            Thread.sleep(100);
        }
        assertTrue(uploads() > before);
    }

    /**
     * A process starts one writer, but each earlier test in this JVM started the app, and its writer
     * still waits on the one queue and would take the record: they are stopped.
     */
    private static void stopOtherWriters(Thread writer) throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread != writer && "Thread_Monitor".equals(thread.getName())) {
                Field stop = thread.getClass().getDeclaredField("mStop");
                stop.setAccessible(true);
                stop.setBoolean(thread, true);
                thread.interrupt();
            }
        }
    }

    /** The uploads that the stand-in's log collector has kept (each carries its encrypted key). */
    private static int uploads() throws Exception {
        String url = AppServer.start() + "/files/logs_log_agent_pflog.log";
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            String log = response.isSuccessful() ? response.body().string() : "";
            return log.split("\"encrypt_method\"", -1).length - 1;
        }
    }
}
