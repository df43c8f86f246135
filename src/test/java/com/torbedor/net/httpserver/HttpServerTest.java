/*
 * Starts the singleton HttpServer in two ways. With a book's path, it serves a file from the
 * book's folder, whole or by byte range, and gives 404 for a file that does not exist. With a
 * VideoProvider, it relays a ranged request for a network video from a local JDK server and passes
 * the range, status and Content-Range through. Each test stops the singleton afterwards so the
 * next one can start it again.
 */
package com.torbedor.net.httpserver;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.torbedor.net.INetWork;
import com.torbedor.video.VideoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The local media server answers whole and ranged requests for a file next to the book.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpServerTest {

	@After
	public void tearDown() {
		// The server is a shared instance, so a test that leaves it running would carry it into
		// the next test.
		HttpServer.getInstance().stop();
	}

	@Test
	public void servesFileWholeAndByRange() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		File book = new File(dir, "book.epub");
		FileOutputStream out = new FileOutputStream(book);
		out.write("book".getBytes("UTF-8"));
		out.close();
		out = new FileOutputStream(new File(dir, "a.mp3"));
		out.write("0123456789".getBytes("UTF-8"));
		out.close();

		HttpServer server = HttpServer.getInstance();
		server.start(book.getPath(), 0);
		String base = server.getHttpAddr();
		OkHttpClient client = new OkHttpClient();

		// The relative path "a.mp3" is resolved against the folder of the book, where the file was
		// written.
		Response whole = client.newCall(new Request.Builder().url(base + "/?path=a.mp3").build()).execute();
		assertEquals(200, whole.code());
		assertEquals("audio/mpeg", whole.header("Content-Type"));
		assertEquals("0123456789", whole.body().string());

		// Ranges are inclusive: bytes 2 to 5 of "0123456789" are four bytes, "2345", out of a
		// total of 10.
		Response part = client.newCall(new Request.Builder().url(base + "/?path=a.mp3")
				.header("Range", "bytes=2-5").build()).execute();
		assertEquals(206, part.code());
		assertEquals("bytes 2-5/10", part.header("Content-Range"));
		assertEquals("2345", part.body().string());

		Response missing = client.newCall(new Request.Builder().url(base + "/?path=none.mp3").build()).execute();
		assertEquals(404, missing.code());
		missing.close();
	}

	@Test
	public void relaysNetworkVideoRange() throws Exception {
		final byte[] video = "abcdefghij".getBytes("UTF-8");
		com.sun.net.httpserver.HttpServer upstream =
				com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		upstream.createContext("/v.mp4", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String range = ex.getRequestHeaders().getFirst("Range");
				// For "bytes=3-6", substring(6) skips "bytes=" and gives from = 3, and the part
				// after the dash gives to = 6.
				int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
				int to = Integer.parseInt(range.substring(range.indexOf('-') + 1));
				ex.getResponseHeaders().add("Content-Type", "video/mp4");
				ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + video.length);
				// The length is 6 - 3 + 1 = 4, matching the inclusive range.
				ex.sendResponseHeaders(206, to - from + 1);
				OutputStream os = ex.getResponseBody();
				os.write(video, from, to - from + 1);
				os.close();
			}
		});
		upstream.start();
		try {
			HttpServer server = HttpServer.getInstance();
			server.start(new VideoProvider(new INetWork() {
				@Override
				public int getNetWorkType() {
					return 3;
				}
			}), 0);
			String videoUrl = "http://127.0.0.1:" + upstream.getAddress().getPort() + "/v.mp4";
			// The upstream URL is URL-encoded into the path parameter of /app, and the Range
			// header must reach upstream, which answers "defg" for bytes 3 to 6.
			Response part = new OkHttpClient().newCall(new Request.Builder()
					.url(server.getHttpAddr() + "/app?path=" + URLEncoder.encode(videoUrl, "UTF-8"))
					.header("Range", "bytes=3-6").build()).execute();
			assertEquals(206, part.code());
			assertEquals("bytes 3-6/10", part.header("Content-Range"));
			assertEquals("defg", part.body().string());
		} finally {
			// The upstream server is stopped even if an assertion fails, so its port does not stay
			// open.
			upstream.stop(0);
		}
	}
}
