/*
 * Tests FileDownloadManager, one instance shared across the JVM, against an HttpServer on a free
 * local port. The server serves 64 KB of seeded bytes and starts from the offset in a Range
 * header. Each test registers a download and drives it through the manager by its final path. The
 * finishing case polls the main looper until the UI listener has seen event 4 and the task reports
 * finished. setUp records every Range header and UI event code, and tearDown stops the server and
 * restores the app's listener, so later tests do not feed these lists.
 */
package com.torbedor.iReader.fileDownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.core.download.Download;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * A file download through FileDownloadManager from a server on 127.0.0.1: it resumes after the
 * bytes already in the temp file (Range request), finishes with the whole file, and a cancel
 * drops the task and its temp file.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadManagerTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private HttpServer mServer;
    private final byte[] mContent = new byte[64 * 1024];
    /**
     * Range headers in the order requests arrived, null for a request without one. Access is
     * synchronized because the server's handler runs on its own thread.
     */
    private final List<String> mRanges = new ArrayList<>();
    /**
     * infor_ext codes from the UI listener. It is filled on the main looper, which the test idles
     * itself.
     */
    private final List<Integer> mEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(mContent);
        // Port 0 lets the system choose a free port, which url reads back.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                String range = ex.getRequestHeaders().getFirst("Range");
                synchronized (mRanges) {
                    mRanges.add(range);
                }
                int from = 0;
                // A header such as bytes=20000- gives from = 20000, the digits between the
                // six-character prefix and the dash. Any other header, or none, serves from byte
                // 0.
                if (range != null && range.startsWith("bytes=")) {
                    from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                }
                byte[] body = Arrays.copyOfRange(mContent, from, mContent.length);
                // A resumed request gets 206 and a Content-Range such as bytes 20000-65535/65536,
                // with only the remaining 45536 bytes as the body. A request from 0 gets 200 and
                // the whole file.
                if (from > 0) {
                    ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (mContent.length - 1) + "/" + mContent.length);
                }
                ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length);
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        mServer.start();
        FileDownloadManager.getInstance().setUIDownloadListener(new UIDownloadListener() {
            @Override
            public void onUIEvent(FileDownloadInfor property, int infor_ext) {
                mEvents.add(infor_ext);
            }
        });
    }

    @After
    public void tearDown() {
        mServer.stop(0);
        // the manager is one for the JVM: give it back the app's own listener (as getInstance sets)
        FileDownloadManager.getInstance().setUIDownloadListener(new FileDownloadImpl());
    }

    private String url(String name) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/" + name;
    }

    /** The manager tells the UI on the main looper; infor_ext 4 with the finished status is a finished download. */
    private void waitForFinish(DownloadTask task) throws InterruptedException {
        // Stops waiting after 10 seconds instead of failing here. The assertions that follow then
        // show what did not finish.
        long end = System.currentTimeMillis() + 10000;
        while (!(mEvents.contains(4) && task.info.status == Download.STATUS_FINISH) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Runs the posted UI events, since the listener is called on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resumesFromTheTempFileAndFinishes() throws Exception {
        String path = new File(mTmp.getRoot(), "font.ttf").getAbsolutePath();
        FileDownloadInfor info = new FileDownloadInfor(FileDownloadInfor.PROPERTY_TYPE_OTHER, path, url("font.ttf"), "",
                "font.ttf", "", 1, "font", true);
        // 20000 bytes were fetched before the app quit
        Files.write(new File(info.mDownload_INFO.mTmpFilePath).toPath(), Arrays.copyOf(mContent, 20000));
        FileDownloadManager manager = FileDownloadManager.getInstance();
        manager.add(info);
        manager.start(path);

        DownloadTask task = manager.getTask(path);
        waitForFinish(task);

        assertEquals(Download.STATUS_FINISH, task.mDownload_INFO.downloadStatus);
        // The first request must ask from byte 20000 on, which shows the temp file's length was
        // used as the resume point.
        assertEquals("bytes=20000-", mRanges.get(0));
        assertArrayEquals(mContent, Files.readAllBytes(new File(path).toPath()));
        // The temp file must be gone once its bytes are at the final path.
        assertFalse(new File(info.mDownload_INFO.mTmpFilePath).exists());
        assertEquals(mContent.length, task.mDownload_INFO.fileTotalSize);
        assertEquals(Download.STATUS_FINISH, task.info.status);
    }

    @Test
    public void cancelDropsTheTaskAndItsTempFile() throws Exception {
        String path = new File(mTmp.getRoot(), "skin.zip").getAbsolutePath();
        // Built directly as a task, not from an info, and then added to the manager the same way.
        DownloadTask task = new DownloadTask(FileDownloadInfor.PROPERTY_TYPE_SKIN, "skin.zip", path, url("skin.zip"));
        File tmp = new File(task.mDownload_INFO.mTmpFilePath);
        Files.write(tmp.toPath(), Arrays.copyOf(mContent, 1000));
        FileDownloadManager manager = FileDownloadManager.getInstance();
        manager.add(task);
        // a paused task is started by a tap, a tap on a waiting/running one pauses it
        manager.changeStatus(path);
        manager.changeStatus(path);
        // The first tap starts the added task and the second pauses it, so the cancel below acts
        // on a paused task.
        assertEquals(Download.STATUS_PAUSE, task.mDownload_INFO.downloadStatus);

        // After a cancel with true, the manager must hold no entry for the path, and neither the
        // temp file nor the final file may exist.
        manager.cancel(path, true);

        assertNull(manager.getProperty(path));
        assertFalse(tmp.exists());
        assertFalse(new File(path).exists());
    }
}
