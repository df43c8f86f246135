/*
 * Stores string values on disk, one file per value index named "key.index", and keeps a last-use
 * time for each key in an access-ordered map. open compares the "version" file with the app
 * version and value count and wipes the directory on any change; load then rebuilds the map and
 * the byte total from the files present. get reads every value and moves the key to the most
 * recent end. An Editor holds values in memory until commit writes each one through a ".tmp" file,
 * renames it into place, stamps the time and trims. trimToSize evicts from the least recently used
 * end until the byte total fits maxSize.
 */
package com.torbedor.iReader.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 磁盘LRU缓存: 每个key的每个值存为目录下一个文件(key.index), 总大小超过上限时删除最久未用的key.
 * 版本号写在目录的 "version" 文件中, 版本不同则清空缓存.
 */
public final class DiskLruCache {
	private static final String VERSION_FILE = "version";
	private static final String TMP_SUFFIX = ".tmp";

	private final File mDirectory;
	private final int mValueCount;
	private final long mMaxSize;
	/**
	 * Byte total of the counted value files. load adds to it, and remove and completeEdit keep it
	 * current; trimToSize compares it with mMaxSize.
	 */
	private long mSize;
	/** key -> 最近使用时间, 按访问顺序 */
	private final LinkedHashMap<String, Long> mEntries = new LinkedHashMap<>(0, 0.75f, true);

	private DiskLruCache(File directory, int valueCount, long maxSize) {
		mDirectory = directory;
		mValueCount = valueCount;
		mMaxSize = maxSize;
	}

	public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
		// Both the size limit and the number of values per key must be positive.
		if (maxSize <= 0 || valueCount <= 0) {
			throw new IllegalArgumentException("maxSize <= 0 || valueCount <= 0");
		}
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IOException("can not create " + directory);
		}
		DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
		File versionFile = new File(directory, VERSION_FILE);
		// The app version and the value count are joined, so a change in either clears the cache;
		// for example, version 3 with 2 values gives "3,2".
		String version = String.valueOf(appVersion) + "," + valueCount;
		// readString returns null for a missing file, so a new directory is also cleared and then
		// stamped.
		if (!version.equals(readString(versionFile))) {
			cache.deleteAll();
			writeString(versionFile, version);
		}
		cache.load();
		return cache;
	}

	private void load() {
		File[] files = mDirectory.listFiles();
		if (files == null) {
			return;
		}
		final Map<String, Long> times = new LinkedHashMap<>();
		for (File file : files) {
			String name = file.getName();
			// A leftover ".tmp" file comes from a commit that never finished its rename. It is
			// deleted and never counted.
			if (name.endsWith(TMP_SUFFIX)) {
				file.delete();
				continue;
			}
			int dot = name.lastIndexOf('.');
			// Names without a dot, or starting with one, are skipped, and so is the version file.
			if (dot <= 0 || VERSION_FILE.equals(name)) {
				continue;
			}
			String key = name.substring(0, dot);
			Long time = times.get(key);
			// A key's time is the newest of its files' modification times; key.0 at 100 and key.1
			// at 200 give 200.
			times.put(key, Math.max(time == null ? 0 : time, file.lastModified()));
			mSize += file.length();
		}
		List<String> keys = new ArrayList<>(times.keySet());
		// Keys are sorted oldest first and then inserted, so the head of the access-ordered map is
		// the least recently used key, which trimToSize evicts first.
		Collections.sort(keys, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return Long.compare(times.get(a), times.get(b));
			}
		});
		for (String key : keys) {
			mEntries.put(key, times.get(key));
		}
	}

	private File getFile(String key, int index) {
		return new File(mDirectory, key + "." + index);
	}

	/**
	 * 取缓存, 不存在或不完整时返回 null
	 */
	public synchronized Snapshot get(String key) throws IOException {
		// Only keys in the map count. Files on disk for an unknown key are not returned.
		if (!mEntries.containsKey(key)) {
			return null;
		}
		String[] values = new String[mValueCount];
		for (int i = 0; i < mValueCount; i++) {
			File file = getFile(key, i);
			// If any value file is missing, the result is null and the key's place in the LRU
			// order stays unchanged.
			if (!file.exists()) {
				return null;
			}
			values[i] = readString(file);
		}
		// Putting back the same time marks the key as just used but keeps its write time, so
		// getCacheTime still reports when the key was written.
		mEntries.put(key, mEntries.get(key));
		return new Snapshot(key, values);
	}

	/**
	 * 编辑一个key, 提交前写入的内容不可见
	 */
	public synchronized Editor edit(String key) {
		// Values set on the Editor stay in memory. Nothing reaches disk or the map until commit.
		return new Editor(key);
	}

	public synchronized boolean remove(String key) throws IOException {
		// An unknown key returns false. For a known key, each file's length is subtracted before
		// deleting it; a missing file has length 0.
		if (mEntries.remove(key) == null) {
			return false;
		}
		for (int i = 0; i < mValueCount; i++) {
			File file = getFile(key, i);
			mSize -= file.length();
			file.delete();
		}
		return true;
	}

	/**
	 * 缓存写入的时间, 没有时为0
	 */
	public synchronized long getCacheTime(String key) {
		// The time is either the commit time or the newest file time found by load. get does not
		// change it.
		Long time = mEntries.get(key);
		return time == null ? 0 : time;
	}

	public synchronized void flush() throws IOException {
		trimToSize();
	}

	public synchronized long size() {
		return mSize;
	}

	public File getDirectory() {
		return mDirectory;
	}

	private void trimToSize() throws IOException {
		// Eviction stops once the total fits or no keys remain. The newest key, including one just
		// committed, is removed last.
		while (mSize > mMaxSize && !mEntries.isEmpty()) {
			String eldest = mEntries.keySet().iterator().next();
			remove(eldest);
		}
	}

	private void deleteAll() {
		File[] files = mDirectory.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		mEntries.clear();
		mSize = 0;
	}

	private synchronized void completeEdit(Editor editor) throws IOException {
		String key = editor.mKey;
		for (int i = 0; i < mValueCount; i++) {
			// Every index is checked before anything is written. Each index needs a new value or
			// an existing file, so with 2 values, calling only set(0) on a new key throws and
			// leaves the disk untouched.
			if (editor.mValues[i] == null && !getFile(key, i).exists()) {
				throw new IllegalStateException("value " + i + " of " + key + " not set");
			}
		}
		for (int i = 0; i < mValueCount; i++) {
			if (editor.mValues[i] == null) {
				continue;
			}
			File file = getFile(key, i);
			File tmp = new File(mDirectory, key + "." + i + TMP_SUFFIX);
			// Writing to a temporary file and renaming it means a reader never sees a half-written
			// value file.
			writeString(tmp, editor.mValues[i]);
			// The old file's length is subtracted before it is replaced and the new length is
			// added after the rename, so mSize reflects the swap.
			mSize -= file.length();
			if (file.exists()) {
				file.delete();
			}
			if (!tmp.renameTo(file)) {
				throw new IOException("rename failed: " + tmp);
			}
			mSize += file.length();
		}
		// Stamping the current time also moves the key to the most recent end before trimming.
		mEntries.put(key, System.currentTimeMillis());
		trimToSize();
	}

	private static String readString(File file) throws IOException {
		if (!file.exists()) {
			return null;
		}
		InputStream in = new FileInputStream(file);
		try {
			// The buffer is sized from the file length, and reads repeat until it is full or the
			// stream ends. Only the bytes actually read are decoded as UTF-8.
			byte[] buf = new byte[(int) file.length()];
			int off = 0;
			int len;
			while (off < buf.length && (len = in.read(buf, off, buf.length - off)) != -1) {
				off += len;
			}
			return new String(buf, 0, off, "UTF-8");
		} finally {
			in.close();
		}
	}

	private static void writeString(File file, String value) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(value.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * 一个key的值
	 */
	public final class Snapshot {
		private final String mKey;
		private final String[] mValues;

		private Snapshot(String key, String[] values) {
			mKey = key;
			mValues = values;
		}

		public String getString(int index) {
			// The index must be below the value count the cache was opened with.
			return mValues[index];
		}

		public String getKey() {
			return mKey;
		}
	}

	/**
	 * 一个key的编辑
	 */
	public final class Editor {
		private final String mKey;
		private final String[] mValues;

		private Editor(String key) {
			mKey = key;
			mValues = new String[mValueCount];
		}

		public void set(int index, String value) {
			mValues[index] = value;
		}

		public void commit() throws IOException {
			completeEdit(this);
		}

		/**
		 * Nothing needs undoing here, because the values never left memory.
		 */
		public void abort() {
		}
	}
}
