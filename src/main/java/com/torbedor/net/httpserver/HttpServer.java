package com.torbedor.net.httpserver;

import android.net.Uri;

import com.torbedor.iReader.tools.LOG;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 本地媒体 http 服务(只监听 127.0.0.1): 阅读器的音视频播放器通过它读取书内资源或网络视频.
 * 每个请求交给当前的数据源(IHttpStream)写出响应.
 */
public class HttpServer {
	private static final String TAG = "HttpServer";
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile HttpServer sInstance;

	private ServerSocket mServerSocket;
	/**
	 * Volatile because worker threads read it per request while start and stop replace it on other
	 * threads.
	 */
	private volatile IHttpStream mStream;
	private ExecutorService mExecutor;

	private HttpServer() {
	}

	public static HttpServer getInstance() {
		if (sInstance == null) {
			synchronized (HttpServer.class) {
				if (sInstance == null) {
					sInstance = new HttpServer();
				}
			}
		}
		return sInstance;
	}

	/**
	 * 设置数据源并启动服务, port 为0时用任意空闲端口; 已启动时只换数据源
	 */
	public synchronized boolean start(IHttpStream stream, int port) {
		mStream = stream;
		// When already listening, the port argument is ignored; only the data source changes for
		// later requests.
		if (mServerSocket != null && !mServerSocket.isClosed()) {
			return true;
		}
		try {
			// Backlog of 16 pending connections, bound to the loopback address so only this device
			// can connect.
			mServerSocket = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			LOG.E(TAG, "start error:" + e);
			mServerSocket = null;
			return false;
		}
		mExecutor = Executors.newCachedThreadPool();
		// The loop gets this socket rather than the field, so it ends when this socket closes even
		// if the field is replaced later.
		final ServerSocket serverSocket = mServerSocket;
		Thread acceptThread = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop(serverSocket);
			}
		}, TAG);
		// Daemon, so the accept thread alone does not keep the process alive.
		acceptThread.setDaemon(true);
		acceptThread.start();
		return true;
	}

	/**
	 * 以本地文件为数据源: 请求的 path 可为绝对路径或相对 rootPath 所在的目录, 但须位于该目录内
	 */
	public boolean start(String rootPath, int port) {
		return start(new FileStream(rootPath), port);
	}

	public synchronized void stop() {
		if (mServerSocket != null) {
			try {
				// Closing the socket makes the blocked accept() throw, which ends acceptLoop.
				mServerSocket.close();
			} catch (IOException ignored) {
			}
			mServerSocket = null;
		}
		if (mExecutor != null) {
			mExecutor.shutdownNow();
			mExecutor = null;
		}
		mStream = null;
	}

	public synchronized boolean isRunning() {
		return mServerSocket != null && !mServerSocket.isClosed();
	}

	/**
	 * 服务地址, 如 http://127.0.0.1:12345 ; 未启动时返回 null
	 */
	public synchronized String getHttpAddr() {
		if (!isRunning()) {
			return null;
		}
		return "http://127.0.0.1:" + mServerSocket.getLocalPort();
	}

	private void acceptLoop(ServerSocket serverSocket) {
		while (!serverSocket.isClosed()) {
			final Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				break;
			}
			// Read once into a local because stop may null the field concurrently; a null pool
			// means the server was stopped, so the connection is dropped.
			ExecutorService executor = mExecutor;
			if (executor == null) {
				closeQuietly(socket);
				break;
			}
			executor.execute(new Runnable() {
				@Override
				public void run() {
					handle(socket);
				}
			});
		}
	}

	private void handle(Socket socket) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			// A line such as "GET /app?path=x HTTP/1.1" yields the second token, path plus query,
			// as the target; "/" is used when it is missing.
			String requestLine = reader.readLine();
			if (requestLine == null) {
				return;
			}
			String[] parts = requestLine.split(" ");
			String target = parts.length > 1 ? parts[1] : "/";
			int from = -1;
			int end = Integer.MAX_VALUE;
			String line;
			// Headers are read up to the blank line. Only Range is used, and when several valid
			// Range headers arrive the last one wins.
			while ((line = reader.readLine()) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
					int[] range = parseRange(line.substring(colon + 1).trim());
					if (range != null) {
						from = range[0];
						end = range[1];
					}
				}
			}
			OutputStream out = socket.getOutputStream();
			IHttpStream stream = mStream;
			// Rebuilt as an absolute URL with the local port so the stream can parse its query
			// with Uri.
			String url = "http://127.0.0.1:" + socket.getLocalPort() + target;
			if (stream == null) {
				HttpResponseUtil.writeResponse(out, url);
				return;
			}
			// A source without range support gets -1 and MAX_VALUE, so it answers with the whole
			// resource.
			if (!stream.supportsRange()) {
				from = -1;
				end = Integer.MAX_VALUE;
			}
			stream.writeResource(out, url, from, end);
		} catch (Throwable e) {
			LOG.E(TAG, "handle error:" + e);
		} finally {
			closeQuietly(socket);
		}
	}

	/**
	 * "bytes=100-499" -> {100, 500}; "bytes=100-" -> {100, MAX}; 不支持的格式返回 null
	 */
	static int[] parseRange(String value) {
		if (value == null || !value.startsWith("bytes=")) {
			return null;
		}
		String spec = value.substring(6).trim();
		int dash = spec.indexOf('-');
		// A leading dash (suffix form "bytes=-500"), a missing dash or a comma (several ranges)
		// all yield null, so the request is served in full.
		if (dash <= 0 || spec.indexOf(',') >= 0) {
			return null;
		}
		try {
			int from = Integer.parseInt(spec.substring(0, dash).trim());
			String endStr = spec.substring(dash + 1).trim();
			int end = endStr.length() == 0 ? Integer.MAX_VALUE : Integer.parseInt(endStr) + 1;
			// Also rejects a range that ends before its start, such as "bytes=500-100".
			if (end <= from) {
				return null;
			}
			return new int[] {from, end};
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException ignored) {
		}
	}

	/**
	 * 本地文件数据源: rootPath 为 zip 格式的书(如 epub)时, path 为书内的文件名
	 */
	static class FileStream implements IHttpStream {
		private final File mRoot;
		private final File mBook;

		FileStream(String rootPath) {
			File root = rootPath == null ? null : new File(rootPath);
			// A file root serves from its parent directory; a directory root serves from itself.
			mRoot = root != null && root.isFile() ? root.getParentFile() : root;
			// Only a file whose first two bytes are the zip signature "PK" is read as a book.
			mBook = root != null && root.isFile() && isZip(root) ? root : null;
		}

		private static boolean isZip(File file) {
			try (InputStream in = new FileInputStream(file)) {
				return in.read() == 'P' && in.read() == 'K';
			} catch (IOException e) {
				return false;
			}
		}

		@Override
		public boolean writeResource(OutputStream stream, String url, int from, int end) throws IOException {
			String path = Uri.parse(url).getQueryParameter("path");
			if (mBook != null && path != null) {
				// The zip must stay open while write copies the entry; it is closed only
				// afterwards, in the finally.
				ZipFile zip = new ZipFile(mBook);
				try {
					ZipEntry entry = zip.getEntry(path);
					if (entry == null) {
						HttpResponseUtil.writeResponse(stream, url);
						return false;
					}
					return write(stream, zip.getInputStream(entry), (int) entry.getSize(), path, from, end);
				} finally {
					zip.close();
				}
			}
			File file = null;
			if (path != null && path.length() > 0) {
				file = new File(path);
				if (!file.isAbsolute() && mRoot != null) {
					file = new File(mRoot, path);
				}
				// Relative paths resolve against the root and absolute paths are taken as given,
				// but the canonical path must lie inside the root. With root /sdcard/books,
				// "../a.mp3" becomes /sdcard/a.mp3 and gets a 404.
				if (mRoot == null || !file.getCanonicalPath().startsWith(mRoot.getCanonicalPath() + File.separator)) {
					file = null;
				}
			}
			if (file == null || !file.isFile()) {
				HttpResponseUtil.writeResponse(stream, url);
				return false;
			}
			return write(stream, new FileInputStream(file), (int) file.length(), file.getName(), from, end);
		}

		private static boolean write(OutputStream stream, InputStream in, int length, String name, int from, int end)
				throws IOException {
			String mimeType = HttpResponseUtil.getMimeType(name);
			try {
				int count;
				// No range, or a start at or past the end, gets a full 200 response.
				if (from < 0 || from >= length) {
					HttpResponseUtil.writeHeader(stream, length, mimeType);
					count = length;
				} else {
					// Example: length 1000, from 100, end 500 gives count 400 and "bytes
					// 100-499/1000"; an open end (MAX_VALUE) is clamped to the length.
					int last = Math.min(end, length);
					count = last - from;
					HttpResponseUtil.writeRangeHeader(stream, count, mimeType, from, last, length - from);
					long skipped = 0;
					// skip may move fewer bytes than asked, so it loops, and it stops if nothing
					// is skipped.
					while (skipped < from) {
						long n = in.skip(from - skipped);
						if (n <= 0) {
							break;
						}
						skipped += n;
					}
				}
				byte[] buf = new byte[10240];
				while (count > 0) {
					int n = in.read(buf, 0, Math.min(buf.length, count));
					if (n <= 0) {
						break;
					}
					stream.write(buf, 0, n);
					count -= n;
				}
				stream.flush();
			} finally {
				// Both the input and the connection stream are closed here, as IHttpStream asks of
				// an implementation.
				in.close();
				stream.close();
			}
			return true;
		}

		@Override
		public boolean supportsRange() {
			return true;
		}

		@Override
		public boolean isBookOpened() {
			return mRoot != null && mRoot.exists();
		}
	}
}
