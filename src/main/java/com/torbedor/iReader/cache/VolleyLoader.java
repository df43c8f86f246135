/*
 * Singleton that loads bitmaps from resources, local files, assets or URLs and keeps them in an
 * LruCache limited to an eighth of the maximum heap, measured in bitmap bytes. Resource, file and
 * asset loads decode on the caller's thread. The URL form answers from memory if it can; otherwise
 * it records the listener under the local path in mPending and submits one task to ImageLoader.
 * That task decodes an existing file or downloads it to the path first. Results reach every
 * waiting listener on the main thread through mHandler. Until init sets a cache directory, a URL
 * request without a path ends in an error.
 */
package com.torbedor.iReader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片加载与内存缓存: 资源图片、本地图片和网络图片(下载到指定路径后解码)
 */
public class VolleyLoader {
	private static final String RES_PREFIX = "res:";
	private static final int DEFAULT_PRIORITY = 0;

	/**
	 * The field is volatile so the double-checked lock in getInstance publishes a fully built
	 * instance.
	 */
	private static volatile VolleyLoader sInstance;

	private final LruCache<String, Bitmap> mMemoryCache;
	private final ImageLoader mImageLoader;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** 正在加载的路径 -> 等待的回调 */
	private final Map<String, List<ImageListener>> mPending = new HashMap<>();
	/**
	 * Starting at "" means the first switch to a null or empty skin name changes nothing.
	 */
	private String mSkinName = "";
	/** 没有指定路径的网络图片存放的目录 */
	private String mCacheDir;

	private VolleyLoader() {
		// With a 256 MB maximum heap the limit is 32 MB. The min keeps the value within int range.
		int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Sizes are counted in bitmap bytes, so the limit above is a byte limit.
				return value.getByteCount();
			}
		};
		mImageLoader = new ImageLoader(this);
	}

	public static VolleyLoader getInstance() {
		if (sInstance == null) {
			synchronized (VolleyLoader.class) {
				if (sInstance == null) {
					sInstance = new VolleyLoader();
				}
			}
		}
		return sInstance;
	}

	/**
	 * @param cacheDir 没有指定路径的网络图片存放的目录
	 * @param skinName 当前皮肤
	 */
	public void init(String cacheDir, String skinName) {
		mCacheDir = cacheDir;
		switchSkinName(skinName);
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * 换肤后资源图片重新解码
	 */
	public void switchSkinName(String skinName) {
		String name = skinName == null ? "" : skinName;
		if (!name.equals(mSkinName)) {
			mSkinName = name;
			// The loop runs over a snapshot copy, so removing keys during it is allowed. Plugin
			// resource keys also start with "res:", so they are dropped as well.
			for (String key : mMemoryCache.snapshot().keySet()) {
				if (key.startsWith(RES_PREFIX)) {
					mMemoryCache.remove(key);
				}
			}
		}
	}

	public void onAppExit() {
		clearCache();
		// Pending listeners are dropped. A task still running then finds no entry, and
		// takeListeners gives it an empty list to deliver to.
		synchronized (mPending) {
			mPending.clear();
		}
	}

	void clearCache() {
		mMemoryCache.evictAll();
	}

	public void addCache(String key, Bitmap bitmap) {
		// A failed decode is never stored, so the next request tries again.
		if (TextUtils.isEmpty(key) || bitmap == null || bitmap.isRecycled()) {
			return;
		}
		mMemoryCache.put(key, bitmap);
	}

	/**
	 * 内存中的图片, 没有或已回收时返回 null
	 */
	public Bitmap getCachedBitmap(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		Bitmap bitmap = mMemoryCache.get(key);
		// A recycled bitmap is purged from the cache and reported as missing.
		if (bitmap != null && bitmap.isRecycled()) {
			mMemoryCache.remove(key);
			return null;
		}
		return bitmap;
	}

	public Bitmap getCachedBitmap(String key, int width, int height) {
		// The size is ignored because entries are keyed by path alone.
		return getCachedBitmap(key);
	}

	/**
	 * 资源图片
	 */
	public Bitmap get(Context context, int resId) {
		// The skin name is part of the key, so each skin caches its own copy and switchSkinName
		// can drop the old ones.
		return getResource(context, resId, RES_PREFIX + mSkinName + ":" + resId);
	}

	/**
	 * 插件的资源图片, context 为插件的 context
	 */
	public Bitmap get(Context context, int resId, String pluginName) {
		return getResource(context, resId, RES_PREFIX + pluginName + ":" + resId);
	}

	private Bitmap getResource(Context context, int resId, String key) {
		Bitmap bitmap = getCachedBitmap(key);
		if (bitmap == null && context != null) {
			try {
				bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			} catch (Throwable e) {
				bitmap = null;
			}
			addCache(key, bitmap);
		}
		return bitmap;
	}

	/**
	 * 本地图片, 同步解码; 不是文件时按 assets 中的路径读取
	 */
	public Bitmap get(Context context, String path) {
		// The cache and the file on disk come first, unscaled. The asset is read only when that
		// yields null, and its bitmap is cached under the same path.
		Bitmap bitmap = get(path, 0, 0);
		if (bitmap == null && context != null && !TextUtils.isEmpty(path)) {
			InputStream in = null;
			try {
				in = context.getAssets().open(path);
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Throwable e) {
				bitmap = null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
			}
			addCache(path, bitmap);
		}
		return bitmap;
	}

	public Bitmap get(Context context, String path, int width, int height) {
		// The context is not used here.
		return get(path, width, height);
	}

	/**
	 * 本地图片, 先取内存缓存, 没有再按尺寸解码文件; width/height 为0时原图解码
	 */
	public Bitmap get(String path, int width, int height) {
		// Because the key is only the path, a bitmap decoded at one size is returned for any other
		// size asked later.
		Bitmap bitmap = getCachedBitmap(path);
		if (bitmap == null) {
			bitmap = decodeFile(path, width, height);
			addCache(path, bitmap);
		}
		return bitmap;
	}

	/**
	 * 网络图片: path 有文件则解码, 否则先从 url 下载到 path(为空时放在 init 指定的目录);
	 * listener 可为 null(只预下载)
	 */
	public void get(String url, String path, ImageListener listener) {
		get(null, url, path, listener, 0, 0, DEFAULT_PRIORITY);
	}

	public void get(String url, String path, ImageListener listener, int width, int height) {
		get(null, url, path, listener, width, height, DEFAULT_PRIORITY);
	}

	/**
	 * @param tag      发起请求的对象(如 View)
	 * @param priority 优先级, 大的先加载
	 */
	public void get(Object tag, final String url, String filePath, ImageListener listener, final int width,
			final int height, int priority) {
		// With no file path but with a URL and a cache directory, the file is named "img_" plus
		// the hex hash of the URL inside that directory.
		final String path = TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(url) && mCacheDir != null
				? new File(mCacheDir, "img_" + Integer.toHexString(url.hashCode())).getPath() : filePath;
		if (TextUtils.isEmpty(path)) {
			if (listener != null) {
				listener.onErrorResponse(new ErrorVolley("path is empty"));
			}
			return;
		}
		Bitmap bitmap = getCachedBitmap(path);
		if (bitmap != null) {
			if (listener != null) {
				// A cache hit is answered synchronously on the calling thread with isImmediate set
				// to true.
				listener.onResponse(new ImageContainer(bitmap, path, url), true);
			}
			return;
		}
		synchronized (mPending) {
			List<ImageListener> listeners = mPending.get(path);
			// A request for a path that is already loading adds its listener to the existing
			// entry. No second task is submitted.
			if (listeners != null) {
				// 同一路径正在加载, 结果一起回调
				if (listener != null) {
					listeners.add(listener);
				}
				return;
			}
			listeners = new ArrayList<>();
			if (listener != null) {
				listeners.add(listener);
			}
			// The entry is created even without a listener, so later requests for the same path
			// join it instead of loading again.
			mPending.put(path, listeners);
		}
		mImageLoader.submit(new Runnable() {
			@Override
			public void run() {
				// The file check runs on the worker thread, so a file written by an earlier
				// download is decoded rather than fetched again.
				if (new File(path).exists()) {
					decodeAndDeliver(url, path, width, height);
				} else if (TextUtils.isEmpty(url)) {
					deliverError(path, new ErrorVolley("no file and no url: " + path));
				} else {
					download(url, path, width, height);
				}
			}
		}, priority);
	}

	private void download(final String url, final String path, final int width, final int height) {
		HttpChannel channel = new HttpChannel();
		channel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel httpChannel, int eventType, Object data) {
				// Only event types 0 and 7 finish the request here; every other event is ignored.
				switch (eventType) {
					case 0:
						deliverError(path, new ErrorVolley("download error: " + data));
						break;
					case 7:
						decodeAndDeliver(url, path, width, height);
						break;
					default:
						break;
				}
			}
		});
		channel.getUrlFile(url, path);
	}

	private void decodeAndDeliver(String url, String path, int width, int height) {
		Bitmap bitmap = decodeFile(path, width, height);
		if (bitmap == null) {
			deliverError(path, new ErrorVolley("decode error: " + path));
			return;
		}
		// The bitmap is cached before the listeners are taken, so a request arriving after the
		// entry is removed finds it in memory.
		addCache(path, bitmap);
		final List<ImageListener> listeners = takeListeners(path);
		final ImageContainer container = new ImageContainer(bitmap, path, url);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (ImageListener l : listeners) {
					l.onResponse(container, false);
				}
			}
		});
	}

	private void deliverError(String path, final ErrorVolley error) {
		final List<ImageListener> listeners = takeListeners(path);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (ImageListener l : listeners) {
					l.onErrorResponse(error);
				}
			}
		});
	}

	/**
	 * Removing the entry under the lock hands the list to exactly one delivery and lets a later
	 * request for this path start a new load.
	 */
	private List<ImageListener> takeListeners(String path) {
		synchronized (mPending) {
			List<ImageListener> listeners = mPending.remove(path);
			return listeners == null ? new ArrayList<ImageListener>() : listeners;
		}
	}

	/**
	 * 按目标尺寸取2的幂的采样率解码
	 */
	static Bitmap decodeFile(String path, int width, int height) {
		// A missing path or file gives null, which callers report as a decode error.
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (width > 0 && height > 0) {
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				int sample = 1;
				// The sample size doubles while halving again still meets the target in both
				// dimensions. For a 1000x800 image with a 200x200 target it stops at 4, giving
				// 250x200.
				while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
					sample *= 2;
				}
				// Fresh options clear inJustDecodeBounds, so the second decode returns pixels.
				opts = new BitmapFactory.Options();
				opts.inSampleSize = sample;
			}
			return BitmapFactory.decodeFile(path, opts);
		} catch (Throwable e) {
			return null;
		}
	}
}
