/*
 * Low-level helpers for the http cache: little-endian int and long codecs, length-prefixed UTF-8
 * strings and string maps for the cache file, plus header lookup, gzip detection and decoding, and
 * charset extraction. A reader must call the read methods in the same order the writer used the
 * write methods, since the format carries no field tags. Truncated input fails with EOFException
 * or IOException instead of yielding partial values.
 */
package com.torbedor.net.httpCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * http 缓存文件的读写工具: 数字按小端写入, 字符串为长度(long)加 UTF-8 字节
 */
final class CacheUtil {
	private static final String DEFAULT_CHARSET = "UTF-8";

	private CacheUtil() {
	}

	static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}

	static byte[] streamToBytes(InputStream in, int length) throws IOException {
		// A negative length, such as one from a damaged length prefix, is rejected before
		// allocating.
		if (length < 0) {
			throw new IOException("bad length " + length);
		}
		byte[] bytes = new byte[length];
		int count;
		int pos = 0;
		// read may return fewer bytes than asked for, so it loops until the array is full or the
		// stream ends.
		while (pos < length && ((count = in.read(bytes, pos, length - pos)) != -1)) {
			pos += count;
		}
		// Example: length 10 with only 6 bytes left gives "Expected 10 bytes, read 6 bytes".
		if (pos != length) {
			throw new IOException("Expected " + length + " bytes, read " + pos + " bytes");
		}
		return bytes;
	}

	/**
	 * Turns end of stream into EOFException so -1 is never merged into a value.
	 */
	private static int read(InputStream is) throws IOException {
		int b = is.read();
		if (b == -1) {
			throw new EOFException();
		}
		return b;
	}

	static void writeInt(OutputStream os, int n) throws IOException {
		// Low byte first: 0x01020304 is written as 04 03 02 01.
		os.write(n & 0xff);
		os.write((n >> 8) & 0xff);
		os.write((n >> 16) & 0xff);
		os.write((n >> 24) & 0xff);
	}

	static int readInt(InputStream is) throws IOException {
		int n = 0;
		n |= read(is);
		n |= (read(is) << 8);
		n |= (read(is) << 16);
		// The top byte shifted by 24 restores the sign bit, so negative ints round-trip.
		n |= (read(is) << 24);
		return n;
	}

	static void writeLong(OutputStream os, long n) throws IOException {
		for (int i = 0; i < 8; i++) {
			// Unsigned shift and the byte cast take the next low byte on each pass.
			os.write((byte) (n >>> (8 * i)));
		}
	}

	static long readLong(InputStream is) throws IOException {
		long n = 0;
		for (int i = 0; i < 8; i++) {
			// Widened to long before shifting; an int shift of 32 or more would wrap its shift
			// count.
			n |= ((read(is) & 0xFFL) << (8 * i));
		}
		return n;
	}

	static void writeString(OutputStream os, String s) throws IOException {
		// The byte length, not the char count, is written, since UTF-8 characters can take several
		// bytes.
		byte[] b = s.getBytes(DEFAULT_CHARSET);
		writeLong(os, b.length);
		os.write(b, 0, b.length);
	}

	static String readString(InputStream is) throws IOException {
		// The long prefix is cast to int; a value that turns negative is rejected by
		// streamToBytes.
		int n = (int) readLong(is);
		byte[] b = streamToBytes(is, n);
		return new String(b, DEFAULT_CHARSET);
	}

	static void writeStringStringMap(Map<String, String> map, OutputStream os) throws IOException {
		if (map != null) {
			// A null map is written as size 0 and so reads back as an empty map, not null.
			writeInt(os, map.size());
			for (Map.Entry<String, String> entry : map.entrySet()) {
				writeString(os, entry.getKey());
				// A null value is stored as an empty string and reads back as "".
				writeString(os, entry.getValue() == null ? "" : entry.getValue());
			}
		} else {
			writeInt(os, 0);
		}
	}

	static Map<String, String> readStringStringMap(InputStream is) throws IOException {
		int size = readInt(is);
		if (size < 0) {
			throw new IOException("bad map size " + size);
		}
		Map<String, String> result = new HashMap<>(size);
		for (int i = 0; i < size; i++) {
			// Interned so names and values repeated across many cache entries share one string
			// instance.
			String key = readString(is).intern();
			String value = readString(is).intern();
			result.put(key, value);
		}
		return result;
	}

	/**
	 * 响应头(小写key)中的值
	 */
	static String getHeader(Map<String, String> headers, String name) {
		if (headers == null) {
			return null;
		}
		// Exact key first, then a case-insensitive scan. Example: a key "Content-Type" is found
		// for "content-type"; with several matches the first in iteration order wins.
		String value = headers.get(name);
		if (value == null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				if (name.equalsIgnoreCase(entry.getKey())) {
					return entry.getValue();
				}
			}
		}
		return value;
	}

	static boolean isGZip(Map<String, String> headers) {
		String encoding = getHeader(headers, "content-encoding");
		// Any encoding containing gzip matches, for example "x-gzip".
		return encoding != null && encoding.toLowerCase().contains("gzip");
	}

	/**
	 * content-type 中的 charset, 没有时为 UTF-8
	 */
	static String parseCharset(Map<String, String> headers) {
		String contentType = getHeader(headers, "content-type");
		if (contentType != null) {
			String[] params = contentType.split(";");
			// Index 0 is the media type and is skipped. Example: "text/html; charset=GBK" gives
			// "GBK"; a parameter without exactly one "=" is ignored.
			for (int i = 1; i < params.length; i++) {
				String[] pair = params[i].trim().split("=");
				if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
					return pair[1].trim();
				}
			}
		}
		return DEFAULT_CHARSET;
	}

	/**
	 * 解压 gzip 数据, 不是 gzip 时原样返回
	 */
	static byte[] unGZip(byte[] data) {
		if (data == null) {
			return null;
		}
		GZIPInputStream gzip = null;
		try {
			gzip = new GZIPInputStream(new ByteArrayInputStream(data));
			// Twice the input size is only a starting capacity; the stream grows as needed.
			ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
			byte[] buf = new byte[4096];
			int len;
			while ((len = gzip.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			// Data without a gzip header fails here and comes back unchanged; so does data that
			// breaks partway through.
			return data;
		} finally {
			close(gzip);
		}
	}
}
