/*
 * Serves network video through the local HTTP server. It reads the target URL from the path query,
 * fetches it with the incoming byte range, and relays status, headers and body to the player. A
 * 206 from upstream goes out as a 206 with a recomputed Content-Range; any other successful
 * response goes out as a 200.
 */
package com.torbedor.video;

import android.net.Uri;

import com.torbedor.net.HttpChannelTag;
import com.torbedor.net.HttpUtils;
import com.torbedor.net.INetWork;
import com.torbedor.net.httpserver.HttpResponseUtil;
import com.torbedor.net.httpserver.IHttpStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络视频的数据源: 本地 HttpServer 收到 "/app?path=视频地址" 时, 按请求的 Range 从网络读取并转发
 */
public class VideoProvider implements IHttpStream {
	private final INetWork mNetWork;

	public VideoProvider(INetWork netWork) {
		mNetWork = netWork;
	}

	@Override
	public boolean writeResource(OutputStream stream, String url, int from, int end) throws IOException {
		String videoUrl = Uri.parse(url).getQueryParameter("path");
		// No URL, or no network when a network helper is given, ends with a 404.
		if (videoUrl == null || videoUrl.length() == 0 || (mNetWork != null && mNetWork.getNetWorkType() == -1)) {
			HttpResponseUtil.writeResponse(stream, url);
			return false;
		}
		Request.Builder builder = new Request.Builder().url(videoUrl);
		HttpChannelTag tag = new HttpChannelTag();
		tag.mDefUrl = videoUrl;
		builder.tag(tag);
		if (from >= 0) {
			// Back to HTTP's inclusive form: from 100 and end 500 ask for "bytes=100-499", and an
			// open end asks for "bytes=100-".
			builder.header("Range", "bytes=" + from + "-" + (end == Integer.MAX_VALUE ? "" : String.valueOf(end - 1)));
		}
		Response response = HttpUtils.getChannelClient(tag).newCall(builder.build()).execute();
		try {
			ResponseBody body = response.body();
			if (!response.isSuccessful() || body == null) {
				HttpResponseUtil.writeResponse(stream, url);
				return false;
			}
			String mimeType = body.contentType() != null ? body.contentType().toString()
					: HttpResponseUtil.getMimeType(videoUrl);
			// -1 when upstream gives no length, which makes the header omit Content-Length.
			int length = (int) body.contentLength();
			if (response.code() == 206 && from >= 0) {
				int total = parseTotal(response.header("Content-Range"));
				// Example: from 100, a 100-byte body and "bytes 100-199/1000" give last 200 and
				// available 900, so the header repeats "bytes 100-199/1000". A total such as "*"
				// fails to parse, and the body length is used instead.
				int last = length >= 0 ? from + length : end;
				HttpResponseUtil.writeRangeHeader(stream, length, mimeType, from, last, total > 0 ? total - from : length);
			} else {
				// Upstream ignored the range, or none was asked: the whole body goes out as a 200.
				HttpResponseUtil.writeHeader(stream, length, mimeType);
			}
			InputStream in = body.byteStream();
			byte[] buf = new byte[10240];
			int n;
			// Copied until upstream ends; Connection: close lets the player detect the end even
			// without a length.
			while ((n = in.read(buf)) != -1) {
				stream.write(buf, 0, n);
			}
			stream.flush();
			return true;
		} finally {
			response.close();
			stream.close();
		}
	}

	/** "bytes 0-99/1000" -> 1000 */
	private static int parseTotal(String contentRange) {
		if (contentRange == null) {
			return -1;
		}
		int slash = contentRange.lastIndexOf('/');
		try {
			return slash < 0 ? -1 : Integer.parseInt(contentRange.substring(slash + 1).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public boolean supportsRange() {
		return true;
	}

	@Override
	public boolean isBookOpened() {
		return true;
	}
}
