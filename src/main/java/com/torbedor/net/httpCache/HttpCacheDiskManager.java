/*
 * Lazily created singleton that owns the page cache directory under the app cache directory and
 * caps how many files it holds. getPageCacheBaseDir creates the directory on demand and returns
 * its path, and needClearCache keeps the 50 most recently modified files and deletes the rest.
 */
package com.torbedor.net.httpCache;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class HttpCacheDiskManager {

	private static HttpCacheDiskManager mCacheDiskManager;

	/** 缓存保存多少个文件 */
	private static final int PAGE_DISK_CACHE_COUNT = 50;

	/**
	 * Ends with '/', so HttpCacheRequest appends the URL hash directly, without the http_ prefix.
	 */
	private static final String PAGE_CACHE_BASE = "cacheBase/";

	private HttpCacheDiskManager() {

	}

	public static HttpCacheDiskManager getInstance() {

		// Checked outside and inside the class lock, so only the first callers pay for
		// synchronization.
		if (mCacheDiskManager == null) {

			synchronized (HttpCacheDiskManager.class) {

				if (mCacheDiskManager == null) {
					mCacheDiskManager = new HttpCacheDiskManager();
				} else {
					return mCacheDiskManager;
				}
			}
		}

		return mCacheDiskManager;
	}

	protected String getPageCacheBaseDir() {

		final String PageCacheBaseDir = PATH.getCacheDir() + PAGE_CACHE_BASE;
		File cacheFileBaseDir = new File(PageCacheBaseDir);
		if (!cacheFileBaseDir.exists()) {
			// mkdir creates only the last level and its result is ignored; the path is returned
			// either way.
			cacheFileBaseDir.mkdir();
		}

		return PageCacheBaseDir;
	}

	protected void needClearCache() {
		// Exceptions are caught and ignored, so HttpCacheRequest.onFinish goes on to deliver its
		// result.
		try {
			File cacheBaseDir = new File(getPageCacheBaseDir());
			if (cacheBaseDir.exists() && cacheBaseDir.isDirectory()) {
				File[] files = cacheBaseDir.listFiles();
				// Pruning starts only above 50 files; with exactly 50 nothing is sorted or
				// deleted.
				if (files != null && files.length > PAGE_DISK_CACHE_COUNT) {
					// Arrays.asList wraps the array, so sorting the list reorders it in place.
					List<File> mListFiles = Arrays.asList(files);
					Collections.sort(mListFiles, new Comparator<File>() {

						@Override
						public int compare(File lhs, File rhs) {
							// This sorts newest first and returns 0 for equal times. Positions 50 onward are
							// then the oldest; for example, 57 files leave the 50 newest and
							// delete 7.
							long lt = lhs.lastModified();
							long rt = rhs.lastModified();
							return lt > rt ? -1
									: (lt < rt ? 1 : 0);
						}
					});


					int len = mListFiles.size();
					for (int i = PAGE_DISK_CACHE_COUNT; i < len; i++) {
						FILE.deleteFileSafe(mListFiles.get(i));
					}
				}
			}
		} catch (Exception e) {

		}
	}
}
