/*
 * Tests CacheEntry.parseCacheHeaders and DiskBaseCache. The max-age, must-revalidate and no-store
 * directives decide whether an entry is made and when it expires. An entry is then written to a
 * temporary file and read back, with its data, etag, ttl and headers kept.
 */
package com.torbedor.net.httpCache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache headers decide freshness; an entry survives a write and read through DiskBaseCache.
 */
public class DiskBaseCacheTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void cacheControlDecidesExpiry() {
		Map<String, String> headers = new HashMap<>();
		headers.put("cache-control", "max-age=60");
		CacheEntry entry = CacheEntry.parseCacheHeaders(new byte[] {1}, headers);
		// max-age=60 gives a ttl a minute ahead, so the entry is not expired yet.
		assertFalse(entry.isExpired());

		headers.put("cache-control", "max-age=0, must-revalidate");
		// With max-age=0 the ttl is at or before the present time.
		assertTrue(CacheEntry.parseCacheHeaders(new byte[] {1}, headers).ttl <= System.currentTimeMillis());

		headers.put("cache-control", "no-store");
		// no-store yields no entry at all, so nothing would be cached.
		assertNull(CacheEntry.parseCacheHeaders(new byte[] {1}, headers));
	}

	@Test
	public void entryRoundTripsThroughDisk() throws Exception {
		Map<String, String> headers = new HashMap<>();
		headers.put("etag", "\"v1\"");
		headers.put("content-type", "text/html; charset=GBK");
		headers.put("cache-control", "max-age=60");
		CacheEntry entry = CacheEntry.parseCacheHeaders("body".getBytes("UTF-8"), headers);
		String path = new File(mFolder.getRoot(), "http_1").getPath();

		DiskBaseCache cache = new DiskBaseCache();
		cache.put(path, entry);
		CacheEntry back = cache.get(path);

		assertArrayEquals("body".getBytes("UTF-8"), back.data);
		assertEquals("\"v1\"", back.etag);
		assertEquals(entry.ttl, back.ttl);
		// The charset survives because the response headers are stored with the entry, not only
		// the data.
		assertEquals("GBK", CacheUtil.parseCharset(back.responseHeaders));
	}
}
