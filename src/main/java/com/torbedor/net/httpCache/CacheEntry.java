/*
 * A cached response with its freshness times, plus the parser that derives those times from the
 * response headers.
 */
package com.torbedor.net.httpCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 一条http缓存: 响应体与缓存相关的响应头
 */
public class CacheEntry {
	/** 响应体 */
	public byte[] data;
	/**
	 * Raw ETag header value, null when the header is absent.
	 */
	public String etag;
	/** 服务器时间(毫秒) */
	public long serverDate;
	/** 过期时间点(毫秒) */
	public long ttl;
	/** 需要刷新的时间点(毫秒) */
	public long softTtl;
	/**
	 * The map passed to parseCacheHeaders is stored as is.
	 */
	public Map<String, String> responseHeaders;

	/**
	 * A ttl of 0, set when the headers give no freshness, counts as already expired.
	 */
	public boolean isExpired() {
		return ttl < System.currentTimeMillis();
	}

	/**
	 * softTtl is never later than ttl, so an entry needs refreshing no later than it expires.
	 */
	public boolean refreshNeeded() {
		return softTtl < System.currentTimeMillis();
	}

	/**
	 * 由响应头得到缓存条目: 按 Cache-Control(no-cache/no-store 不缓存, max-age,
	 * stale-while-revalidate) 或 Expires 计算过期时间. 不可缓存时返回 null.
	 */
	public static CacheEntry parseCacheHeaders(byte[] data, Map<String, String> headers) {
		// Both expiry times count from the local clock; only the Expires path takes its length
		// from the server's Date.
		long now = System.currentTimeMillis();
		long serverDate = 0;
		long serverExpires = 0;
		long maxAge = 0;
		long staleWhileRevalidate = 0;
		boolean hasCacheControl = false;
		boolean mustRevalidate = false;

		String value = CacheUtil.getHeader(headers, "date");
		if (value != null) {
			serverDate = parseDate(value);
		}
		value = CacheUtil.getHeader(headers, "cache-control");
		if (value != null) {
			hasCacheControl = true;
			String[] tokens = value.split(",");
			for (String t : tokens) {
				String token = t.trim();
				// A no-cache or no-store token anywhere in the header drops the entry, even after
				// a max-age was read.
				if (token.equals("no-cache") || token.equals("no-store")) {
					return null;
				} else if (token.startsWith("max-age=")) {
					// 8 is the length of "max-age="; an unparseable number gives 0.
					maxAge = parseLong(token.substring(8));
				} else if (token.startsWith("stale-while-revalidate=")) {
					// 23 is the length of "stale-while-revalidate=".
					staleWhileRevalidate = parseLong(token.substring(23));
				} else if (token.equals("must-revalidate") || token.equals("proxy-revalidate")) {
					mustRevalidate = true;
				}
			}
		}
		value = CacheUtil.getHeader(headers, "expires");
		if (value != null) {
			serverExpires = parseDate(value);
		}

		long softExpire = 0;
		long finalExpire = 0;
		if (hasCacheControl) {
			// Example: max-age=60, stale-while-revalidate=30 at time N give softTtl N+60000 and
			// ttl N+90000; with must-revalidate ttl is N+60000.
			softExpire = now + maxAge * 1000;
			finalExpire = mustRevalidate ? softExpire : softExpire + staleWhileRevalidate * 1000;
		} else if (serverDate > 0 && serverExpires >= serverDate) {
			softExpire = now + (serverExpires - serverDate);
			finalExpire = softExpire;
		}

		// With neither header an entry is still returned, both times 0, so it is already expired.
		CacheEntry entry = new CacheEntry();
		entry.data = data;
		entry.etag = CacheUtil.getHeader(headers, "etag");
		entry.softTtl = softExpire;
		entry.ttl = finalExpire;
		entry.serverDate = serverDate;
		entry.responseHeaders = headers;
		return entry;
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long parseDate(String date) {
		try {
			// A new formatter per call because SimpleDateFormat is not thread-safe; any other date
			// format fails to parse and yields 0.
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			return format.parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
