/*
 * Runs DNSLookupTask and HttpTask through OrderedTaskExecutor against the loopback address. An
 * in-process HttpServer on a system-chosen port answers "/network.html" with "ok\n", and a port
 * freed just before the run gives a refused connection. Each task's listener appends
 * "name:ok:value" or "name:fail" to one shared log, so the log order shows the order the tasks
 * ran. The executor's finished listener releases a CountDownLatch, which lets the test thread wait
 * for the whole queue before asserting.
 */
package com.torbedor.iReader.networkDiagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.networkDiagnose.item.DNSDiagnoseResult;
import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;
import com.torbedor.iReader.networkDiagnose.item.HttpDiagnoseResult;
import com.torbedor.iReader.networkDiagnose.task.DNSLookupTask;
import com.torbedor.iReader.networkDiagnose.task.DiagnoseTask;
import com.torbedor.iReader.networkDiagnose.task.HttpTask;
import com.torbedor.iReader.networkDiagnose.task.OrderedTaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The diagnosis checks run in queue order against this machine: the lookup resolves, the test
 * page answers "ok", a refused port fails, and a task taken out of the queue never runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkDiagnoseTasksTest {

    /**
     * On success the value is getResponse for an HTTP result and getAddress otherwise, so the cast
     * holds only for the two result types used in this test.
     */
    private static <T> DiagnoseTask.TaskListener<T> record(final List<String> log, final String name) {
        return new DiagnoseTask.TaskListener<T>() {
            @Override
            public void onSuccess(T result) {
                String value = result instanceof HttpDiagnoseResult ? ((HttpDiagnoseResult) result).getResponse()
                        : ((DNSDiagnoseResult) result).getAddress();
                log.add(name + ":ok:" + value);
            }

            @Override
            public void onFailed(DiagnoseException e) {
                log.add(name + ":fail");
            }
        };
    }

    @Test
    public void runsChecksInOrderAgainstLocalhost() throws Exception {
        // Port 0 makes the system pick a free port, which is read back from server.getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/network.html", exchange -> {
            byte[] body = "ok\n".getBytes(StandardCharsets.UTF_8);
            // The declared length matches the 3-byte body, so the client reads exactly "ok\n".
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        // A port that was free a moment ago and is closed now refuses the connection.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        int closedPort = closed.getLocalPort();
        closed.close();
        try {
            // Wrapped in a synchronized list so that appends from task callbacks and reads on the
            // test thread go through one lock.
            final List<String> log = Collections.synchronizedList(new ArrayList<String>());
            DNSLookupTask lookup = new DNSLookupTask(NetworkDiagnoseTasksTest.<DNSDiagnoseResult>record(log, "dns"), "localhost");
            HttpTask page = new HttpTask(NetworkDiagnoseTasksTest.<HttpDiagnoseResult>record(log, "http"),
                    "http://127.0.0.1:" + port + "/network.html");
            HttpTask refused = new HttpTask(NetworkDiagnoseTasksTest.<HttpDiagnoseResult>record(log, "refused"),
                    "http://127.0.0.1:" + closedPort + "/network.html");
            HttpTask removed = new HttpTask(NetworkDiagnoseTasksTest.<HttpDiagnoseResult>record(log, "removed"),
                    "http://127.0.0.1:" + port + "/network.html");

            final CountDownLatch done = new CountDownLatch(1);
            OrderedTaskExecutor executor = new OrderedTaskExecutor();
            executor.finishedListener(new OrderedTaskExecutor.TasksFinishedListener() {
                @Override
                public void onFinished() {
                    done.countDown();
                }
            }).put(lookup).put(page).put(refused).put(removed);
            // The task is taken out before start, so it never runs: the log gets three entries,
            // not four.
            executor.removeTask(removed);
            executor.start();

            // await returns false after 20 seconds, so a stuck queue fails the test instead of
            // hanging it.
            assertTrue(done.await(20, TimeUnit.SECONDS));
            assertEquals(3, log.size());
            // localhost may resolve to the IPv4 or the IPv6 loopback depending on the machine, so
            // either prefix is accepted.
            assertTrue(log.get(0), log.get(0).startsWith("dns:ok:127.0.0.1") || log.get(0).startsWith("dns:ok:0:0:0:0:0:0:0:1"));
            assertEquals("http:ok:ok\n", log.get(1));
            assertEquals("refused:fail", log.get(2));
            assertTrue(lookup.isSucceed());
            assertFalse(refused.isSucceed());
        } finally {
            server.stop(0);
        }
    }
}
