/*
 * Drives a VideoHttpChannel against a JDK HttpServer on a free local port. The server's handler
 * records the method, two headers and the body of the latest request into mSeen. It answers
 * "reply:" plus the path, with 404 for paths under /missing, 500 under /broken and 200 otherwise.
 * The channel helper collects each (event type, data) pair the channel reports, so tests can
 * assert the order of events and their data. The string tests run synchronously, while the file
 * downloads are waited on through a latch or by polling.
 */
package com.torbedor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torbedor.video.net.VideoHttpChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * AbsHttpChannel against a server on 127.0.0.1: request building, events, error paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbsHttpChannelTest {
	private HttpServer mServer;
	private String mBase;
	/**
	 * Written on the server's handler thread and read by the test after the request returns, so it
	 * holds only the latest request.
	 */
	private final Map<String, String> mSeen = new HashMap<>();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which mBase then reads back after start.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				String path = ex.getRequestURI().getPath();
				mSeen.put("method", ex.getRequestMethod());
				mSeen.put("X-Test", ex.getRequestHeaders().getFirst("X-Test"));
				mSeen.put("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
				mSeen.put("body", read(ex.getRequestBody()));
				byte[] body = ("reply:" + path).getBytes("UTF-8");
				// For example, "/missing/x" gives 404 and "/broken" gives 500, while "/hello" or
				// "/file" give 200.
				int code = path.startsWith("/missing") ? 404 : path.startsWith("/broken") ? 500 : 200;
				ex.getResponseHeaders().add("X-Reply", "yes");
				ex.sendResponseHeaders(code, body.length);
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		mServer.start();
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
		return out.toString("UTF-8");
	}

	/**
	 * The network type is fixed per channel: 3 is the online value these tests use, and -1 makes
	 * the channel refuse to send.
	 */
	private static AbsHttpChannel channel(final int netType, final List<Object[]> events, final CountDownLatch done) {
		AbsHttpChannel channel = new VideoHttpChannel(new INetWork() {
			@Override
			public int getNetWorkType() {
				return netType;
			}
		});
		channel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel httpChannel, int eventType, Object data) {
				events.add(new Object[] {eventType, data});
				// As the assertions show, type 0 ends a request with an error, 5 delivers a string
				// and 7 a finished file, so any of them releases a waiting test.
				if (done != null && (eventType == 0 || eventType == 5 || eventType == 7)) {
					done.countDown();
				}
			}
		});
		return channel;
	}

	@Test
	public void getSendsHeadersAndDeliversHeadThenString() {
		List<Object[]> events = new ArrayList<>();
		AbsHttpChannel channel = channel(3, events, null);
		channel.setRequestProperty("X-Test", "abc");
		// The synchronous call reports its events before it returns, so this test needs no latch.
		channel.getUrlStringSync(mBase + "/hello");

		assertEquals("GET", mSeen.get("method"));
		assertEquals("abc", mSeen.get("X-Test"));
		// Event 10 comes first and carries the response headers as a map; its keys are lower case,
		// so "x-reply" is found although the server sent "X-Reply".
		assertEquals(10, events.get(0)[0]);
		assertEquals("yes", ((Map<?, ?>) events.get(0)[1]).get("x-reply"));
		Object[] last = events.get(events.size() - 1);
		assertEquals(5, last[0]);
		assertEquals("reply:/hello", last[1]);
		assertEquals("yes", channel.getResponseProperty("X-Reply"));
	}

	@Test
	public void postMapIsFormEncoded() {
		List<Object[]> events = new ArrayList<>();
		AbsHttpChannel channel = channel(3, events, null);
		Map<String, String> params = new HashMap<>();
		params.put("usr", "a b");
		channel.getUrlStringSync(mBase + "/form", params);

		assertEquals("POST", mSeen.get("method"));
		assertTrue(mSeen.get("Content-Type").startsWith("application/x-www-form-urlencoded"));
		// The space in "a b" must arrive as %20, not as a plus sign.
		assertEquals("usr=a%20b", mSeen.get("body"));
		assertEquals(5, events.get(events.size() - 1)[0]);
	}

	@Test
	public void errorStatusOfflineAndBadUrlReportEventZero() {
		List<Object[]> events = new ArrayList<>();
		channel(3, events, null).getUrlStringSync(mBase + "/missing");
		assertEquals(0, events.get(events.size() - 1)[0]);
		assertEquals("status error:404", events.get(events.size() - 1)[1]);

		events.clear();
		mSeen.clear();
		// With network type -1 the channel reports one event, "net invalid", and the empty mSeen
		// shows that no request reached the server.
		channel(-1, events, null).getUrlStringSync(mBase + "/hello");
		assertEquals(1, events.size());
		assertEquals("net invalid", events.get(0)[1]);
		assertTrue(mSeen.isEmpty());

		events.clear();
		// An unparsable URL also ends in a single event of type 0.
		channel(3, events, null).getUrlStringSync("no address");
		assertEquals(1, events.size());
		assertEquals(0, events.get(0)[0]);
	}

	@Test
	public void fileDownloadReportsProgressAndRemovesFileOnError() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File file = new File(dir, "dl/one.txt");
		List<Object[]> events = new ArrayList<>();
		CountDownLatch done = new CountDownLatch(1);
		// getUrlFile runs in the background, so the test waits up to 10 s on the latch for type 0,
		// 5 or 7.
		channel(3, events, done).getUrlFile(mBase + "/file", file.getPath());
		assertTrue(done.await(10, TimeUnit.SECONDS));
		Object[] last = events.get(events.size() - 1);
		assertEquals(7, last[0]);
		assertEquals(file.getPath(), ((DATA_ON_FILE) last[1]).filePathName);
		assertEquals("reply:/file", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		File bad = new File(dir, "dl/two.txt");
		events.clear();
		done = new CountDownLatch(1);
		// A 500 reply ends with type 0, and the partly written file must be gone.
		channel(3, events, done).getUrlFile(mBase + "/broken", bad.getPath());
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(0, events.get(events.size() - 1)[0]);
		assertFalse(bad.exists());

		// cancelled after its first written chunk, the download is not reported finished
		final File cancelled = new File(dir, "dl/three.txt");
		// Events arrive on the download's thread while this thread polls the list, so the list
		// must take concurrent adds.
		final List<Integer> types = new CopyOnWriteArrayList<>();
		final AbsHttpChannel channel = channel(3, events, null);
		channel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel httpChannel, int eventType, Object data) {
				types.add(eventType);
				if (eventType == 8) {
					channel.cancel();
				}
			}
		});
		channel.getUrlFile(mBase + "/file", cancelled.getPath());
		long end = System.currentTimeMillis() + 10000;
		// Keeps polling until type 8 has arrived and then either the file is removed or type 7
		// shows up; after 10 s the assertion fails instead of hanging.
		while (!types.contains(8) || cancelled.exists() && !types.contains(7)) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		assertFalse(types.contains(7));
		assertFalse(cancelled.exists());
	}
}
