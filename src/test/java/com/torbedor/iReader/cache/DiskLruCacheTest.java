/*
 * Each test opens the cache through DiskLruCache.open with a folder, an app version, a count of
 * values per entry and a size limit. It writes through the put helper's edit, set and commit
 * sequence, and reads back through get and getString.
 */
package com.torbedor.iReader.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/**
 * Entries persist across reopen, a new app version clears them, and the least recently used
 * entry goes first when the size limit is passed.
 */
public class DiskLruCacheTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * Writes one value into slot 0, which is the only slot, since every cache in this class is
	 * opened with one value per entry.
	 */
	private static void put(DiskLruCache cache, String key, String value) throws Exception {
		DiskLruCache.Editor editor = cache.edit(key);
		editor.set(0, value);
		editor.commit();
	}

	@Test
	public void persistsAndClearsOnVersionChange() throws Exception {
		File dir = mFolder.getRoot();
		DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 1024);
		put(cache, "-42", "json");
		assertTrue(cache.getCacheTime("-42") > 0);

		// Each line opens a fresh instance on the same folder: version 1 matches the writer and
		// reads the entry back, while version 2 differs and finds the entry gone.
		assertEquals("json", DiskLruCache.open(dir, 1, 1, 1024).get("-42").getString(0));
		assertNull(DiskLruCache.open(dir, 2, 1, 1024).get("-42"));
	}

	@Test
	public void evictsLeastRecentlyUsed() throws Exception {
		// Each value counts as 4, so a and b make 8 and adding c makes 12, over the limit of 10.
		// One entry must leave, and reading a first leaves b as the least recently used.
		DiskLruCache cache = DiskLruCache.open(mFolder.getRoot(), 1, 1, 10);
		put(cache, "a", "1234");
		put(cache, "b", "1234");
		cache.get("a");
		put(cache, "c", "1234");

		assertNull(cache.get("b"));
		assertEquals("1234", cache.get("a").getString(0));
		assertEquals("1234", cache.get("c").getString(0));
	}
}
