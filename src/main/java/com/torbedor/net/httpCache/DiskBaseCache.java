package com.torbedor.net.httpCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * 基本的Disk缓存类，实现基本的回去数据，保存数据，删除Cache等操作。
 * 
 */
class DiskBaseCache {

	/** 默认最大缓存大小 */
	private static final int DEFAULT_DISK_USAGE_BYTES = 5 * 1024 * 1024;

	/** 当前Cache的大小 */
	private long mTotalSize = 0;

	/** 最大Cache的byte */
	private final int mMaxCacheSizeInBytes = DEFAULT_DISK_USAGE_BYTES;

	/** Magic number for current version of cache file format. */
	private static final int CACHE_MAGIC = 0x20150121;

	/**
	 * 初始化Disk基本缓存。
	 */
	protected void initialize() {
	}

	/**
	 * 清空所有缓存数据。
	 */
	protected void clear() {
	}

	/**
	 * 获取缓存数据
	 * @param filePath
	 * @return
	 */
	protected CacheEntry get(String filePath) {

		// An empty path counts as a miss and returns null, so the dispatcher goes to the network.
		if (CacheUtil.isEmpty(filePath))
			return null;

		File file = new File(filePath);

		CountingInputStream cis = null;

		try {
			cis = new CountingInputStream(new FileInputStream(file));
			// A successful header read consumes the header, which leaves the stream positioned at
			// the first body byte.
			CacheHeader entry = CacheHeader.readHeader(cis); // eat header
			// A null header means the magic number did not match. writeHeader writes no header
			// when there are no response headers, so such a file holds only the body. The file is
			// reopened from byte 0 and paired with an empty header whose times are zero and whose
			// etag and headers are null.
			if (entry == null) {

				if (cis != null) {
					cis.close();
					cis = null;
				}
				cis = new CountingInputStream(new FileInputStream(file));
				entry = new CacheHeader();
			}

			// The body length is the file length minus the bytes the header consumed. For example,
			// a 1000-byte file with a 120-byte header gives an 880-byte body. After the reopen
			// above bytesRead is 0, so the whole file is read as the body.
			byte[] data = CacheUtil.streamToBytes(cis,
					(int) (file.length() - cis.bytesRead));
			return entry.toCacheEntry(data);
		} catch (IOException e) {

			// An unreadable or truncated file is deleted, so the next request refetches it from
			// the network.
			remove(filePath);

			return null;
		} finally {
			CacheUtil.close(cis);
		}
	}

	/**
	 * Puts the entry with the specified key into the cache.
	 * 
	 * @param cachePath
	 *            The key to identify the entry by.
	 * @param entry
	 *            The entry to cache.
	 */
	protected synchronized void put(String cachePath, CacheEntry entry) {

		// A missing path, entry or body writes nothing and leaves any existing file untouched.
		if (CacheUtil.isEmpty(cachePath) || entry == null || entry.data == null)
			return;

		pruneIfNeeded(entry.data.length);

		File file = new File(cachePath);

		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(file);

			CacheHeader e = new CacheHeader(cachePath, entry);

			// The header and then the body go into the same file. The header field order must stay
			// identical to readHeader's.
			boolean success = e.writeHeader(fos);
			if (!success) {
				fos.close();
				throw new IOException();
			}

			fos.write(entry.data);

		} catch (IOException e) {

			// The partly written file is removed on failure, so get never returns half a body.
			CacheUtil.close(fos);

			if (file != null && file.exists()) {
				file.delete();
			}
		} finally {

			CacheUtil.close(fos);
		}
	}

	/**
	 * Removes the specified key from the cache if it exists.
	 * 
	 * @param path
	 *            The key to remove from the cache.
	 */
	protected synchronized void remove(String path) {

		if (CacheUtil.isEmpty(path))
			return;

		File file = new File(path);
		file.delete();
	}

	/**
	 * Checks whether the amount of bytes specified fits into the cache.
	 * 
	 * @param neededSpace
	 *            The amount of bytes we are trying to fit into the cache.
	 * @return True if the bytes fit within the maximum cache size.
	 */
	private boolean pruneIfNeeded(int neededSpace) {

		// This is true while the tracked size plus the new bytes stays strictly below 5 * 1024 *
		// 1024 = 5,242,880 bytes.
		return (mTotalSize + neededSpace) < mMaxCacheSizeInBytes;
	}

	/**
	 * Reads the header off of an InputStream and returns a CacheHeader
	 * object, or null if the magic number does not match.
	 * 
	 * @param is
	 *            The InputStream to read from.
	 * @throws IOException
	 */
	protected static CacheHeader readHeader(InputStream is) throws IOException {

		// The layout is the magic int, the etag, serverDate, ttl, softTtl and then the header map.
		// It must match writeHeader.
		CacheHeader entry = new CacheHeader();

		if (CacheUtil.readInt(is) != CACHE_MAGIC) {
			entry = null;
		} else {

			entry.etag = CacheUtil.readString(is);

			// An empty etag on disk stands for null, because writeHeader stores a null etag as "".
			if (entry.etag.equals("")) {
				entry.etag = null;
			}

			entry.serverDate = CacheUtil.readLong(is);
			entry.ttl = CacheUtil.readLong(is);
			entry.softTtl = CacheUtil.readLong(is);
			entry.responseHeaders = CacheUtil.readStringStringMap(is);
		}

		return entry;
	}

	/**
	 * Handles holding onto the cache headers for an entry.
	 */
	protected static final class CacheHeader {

		/** ETag for cache coherence. */
		protected String etag;

		/** The last modified date for the requested object. */
		protected long serverDate;

		/** TTL for this record. */
		protected long ttl;

		/** Soft TTL for this record. */
		protected long softTtl;

		/** Headers from the response resulting in this cache entry. */
		protected Map<String, String> responseHeaders;

		/**
		 * This is used for headers read from disk and for the empty fallback header in get.
		 */
		private CacheHeader() {
		}

		/**
		 * Instantiates a new CacheHeader object
		 * 
		 * @param key
		 *            实体对应的文件路径
		 * @param entry
		 *            实体数据
		 */
		protected CacheHeader(String key, CacheEntry entry) {

			this.etag = entry.etag;

			this.serverDate = entry.serverDate;

			this.ttl = entry.ttl;

			this.softTtl = entry.softTtl;

			this.responseHeaders = entry.responseHeaders;
		}

		/**
		 * Reads the header off of an InputStream and returns a CacheHeader
		 * object.
		 * 
		 * @param is
		 *            The InputStream to read from.
		 * @throws IOException
		 */
		protected static CacheHeader readHeader(InputStream is)
				throws IOException {

			CacheHeader entry = new CacheHeader();

			int magic = CacheUtil.readInt(is);
			if (magic != CACHE_MAGIC) {

				entry = null;
			} else {

				entry.etag = CacheUtil.readString(is);

				if (entry.etag.equals("")) {
					entry.etag = null;
				}

				entry.serverDate = CacheUtil.readLong(is);
				entry.ttl = CacheUtil.readLong(is);
				entry.softTtl = CacheUtil.readLong(is);
				entry.responseHeaders = CacheUtil.readStringStringMap(is);
			}

			return entry;
		}

		/**
		 * Creates a cache entry for the specified data.
		 */
		protected CacheEntry toCacheEntry(byte[] data) {

			CacheEntry e = new CacheEntry();
			e.data = data;
			e.etag = etag;
			e.serverDate = serverDate;
			e.ttl = ttl;
			e.softTtl = softTtl;
			e.responseHeaders = responseHeaders;
			return e;
		}

		/**
		 * Writes the contents of this CacheHeader to the specified
		 * OutputStream. Nothing is written when there are no response
		 * headers.
		 */
		protected boolean writeHeader(OutputStream os) {

			boolean success = true;

			// With no response headers this reports success but writes no bytes, so the file holds
			// only the body. get handles that case by re-reading from the start.
			if (responseHeaders == null || responseHeaders.isEmpty()) {

				return success;
			}

			try {

				CacheUtil.writeInt(os, CACHE_MAGIC);
				CacheUtil.writeString(os, etag == null ? "" : etag);
				CacheUtil.writeLong(os, serverDate);
				CacheUtil.writeLong(os, ttl);
				CacheUtil.writeLong(os, softTtl);
				CacheUtil.writeStringStringMap(responseHeaders, os);
				// The flush makes the header bytes reach the file before the caller writes the
				// body.
				os.flush();
			} catch (IOException e) {

				success = false;
			}

			return success;
		}
	}

	/**
	 * Handles reading from the input stream to read data from the mCacheHeader。
	 */
	private static class CountingInputStream extends FilterInputStream {

		/**
		 * This counts every byte handed out by read. get uses the count to size the body that
		 * follows the header.
		 */
		private int bytesRead = 0;

		/** 记录mark的大小 */
		private int mReadLimit = 0;

		private CountingInputStream(InputStream in) {
			super(in);
		}

		public synchronized void mark(int readlimit) {
			mReadLimit = readlimit;
			super.mark(readlimit);
		}

		public synchronized void reset() throws IOException {
			bytesRead = mReadLimit;
			super.reset();
		}

		public int read() throws IOException {
			int result = super.read();
			// A result of -1 marks end of stream and is not counted.
			if (result != -1) {
				bytesRead++;
			}
			return result;
		}

		public int read(byte[] buffer, int offset, int count)
				throws IOException {
			int result = super.read(buffer, offset, count);
			if (result != -1) {
				bytesRead += result;
			}
			return result;
		}
	}
}
