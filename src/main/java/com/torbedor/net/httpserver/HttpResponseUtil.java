/*
 * Builds raw HTTP/1.1 response heads for the loopback media server: 200, 206 and 404. Each head
 * advertises byte ranges and closes the connection. writeStatus assembles every head, and callers
 * write the body after it. getMimeType picks the Content-Type from a file or URL name.
 */
package com.torbedor.net.httpserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Locale;

/**
 * 本地 http 服务的响应头
 */
public final class HttpResponseUtil {
	private static final String CRLF = "\r\n";

	private HttpResponseUtil() {
	}

	/**
	 * 找不到资源时的响应, 内容为请求的url
	 */
	public static void writeResponse(OutputStream stream, String url) throws IOException {
		// Writes the 404 head and body, then closes the stream, so nothing more can be written to
		// this connection afterwards.
		byte[] body = ("not found: " + url).getBytes("UTF-8");
		writeStatus(stream, "404 Not Found", body.length, "text/plain; charset=utf-8", null);
		stream.write(body);
		stream.flush();
		stream.close();
	}

	public static void writeHeader(OutputStream stream, int contentLength, String mimeType) throws IOException {
		writeStatus(stream, "200 OK", contentLength, mimeType, null);
	}

	/**
	 * 206 响应头
	 *
	 * @param from      起点
	 * @param end       终点(不含)
	 * @param available 起点之后资源的剩余长度
	 */
	public static void writeRangeHeader(OutputStream stream, int contentLength, String mimeType, int from, int end,
			int available) throws IOException {
		// Example: from 100, end 500 and available 900 give "bytes 100-499/1000". The end is shown
		// inclusive, and the total is from plus what remains after it.
		String range = "Content-Range: bytes " + from + "-" + (end - 1) + "/" + (from + available) + CRLF;
		writeStatus(stream, "206 Partial Content", contentLength, mimeType, range);
	}

	static void writeStatus(OutputStream stream, String status, long contentLength, String mimeType, String extra)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("HTTP/1.1 ").append(status).append(CRLF);
		sb.append("Content-Type: ").append(mimeType).append(CRLF);
		// A negative length, meaning the size is unknown, leaves Content-Length out; with
		// Connection: close the client reads until the socket closes.
		if (contentLength >= 0) {
			sb.append("Content-Length: ").append(contentLength).append(CRLF);
		}
		sb.append("Accept-Ranges: bytes").append(CRLF);
		if (extra != null) {
			sb.append(extra);
		}
		sb.append("Connection: close").append(CRLF).append(CRLF);
		stream.write(sb.toString().getBytes("UTF-8"));
	}

	public static String getMimeType(String path) {
		String lower = path == null ? "" : path.toLowerCase(Locale.US);
		// The query string is cut first, so "clip.MP4?t=1" ends in ".mp4" and maps to video/mp4.
		int q = lower.indexOf('?');
		if (q >= 0) {
			lower = lower.substring(0, q);
		}
		if (lower.endsWith(".mp3")) {
			return "audio/mpeg";
		} else if (lower.endsWith(".m4a") || lower.endsWith(".aac")) {
			return "audio/mp4";
		} else if (lower.endsWith(".ogg")) {
			return "audio/ogg";
		} else if (lower.endsWith(".wav")) {
			return "audio/wav";
		} else if (lower.endsWith(".mp4") || lower.endsWith(".m4v")) {
			return "video/mp4";
		} else if (lower.endsWith(".3gp")) {
			return "video/3gpp";
		} else if (lower.endsWith(".webm")) {
			return "video/webm";
		} else if (lower.endsWith(".m3u8")) {
			return "application/vnd.apple.mpegurl";
		}
		// Other names fall back to the JDK's guess by extension, and to application/octet-stream
		// when it has none.
		String type = URLConnection.guessContentTypeFromName(lower);
		return type == null ? "application/octet-stream" : type;
	}
}
