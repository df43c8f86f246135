/*
 * App HTTP channel that plugs LOG and Device into AbsHttpChannel, rewrites urls with
 * Utils.transformUrl, and wraps the caller's listener so string results are remembered and written
 * to the current cache file. The cached getUrlString overload opens a JSONCacheFile keyed by url
 * plus version, may answer from it through the original listener, and otherwise goes on to a
 * network request. The cache is only read back when a listener was set first, since the cached
 * overload needs mOriginListener.
 */
package com.torbedor.net;

import android.text.TextUtils;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.LOG;

/**
 * App 使用的http通道: 日志走 LOG, 网络状态取 Device, 请求url按配置转为https
 */
public class HttpChannel extends AbsHttpChannel {

	/**
	 * 缓存方式, 序号即请求类型
	 */
	public enum CacheMode {
		/** 只请求网络 */
		NET_ONLY,
		/** 先回调缓存(事件12), 再请求网络 */
		CACHE_THEN_NET,
		/** 有缓存用缓存, 没有再请求网络 */
		CACHE_ELSE_NET;

		/**
		 * Ordinals are the request types: NET_ONLY 0, CACHE_THEN_NET 1, CACHE_ELSE_NET 2;
		 * reordering the constants changes what callers' numbers mean.
		 */
		public int getRequstType() {
			return ordinal();
		}
	}

	/**
	 * The caller's unwrapped listener; cached results are sent to it directly, so they skip the
	 * wrapper and are not saved again.
	 */
	private OnHttpEventListener mOriginListener;
	private String mResponseString;
	/**
	 * Set only by the cached overload and cleared by the plain getUrlString; the wrapper writes
	 * string results into it.
	 */
	private ICacheFile mCacheFile;

	public HttpChannel() {
		super();
	}

	public HttpChannel(INetWork net) {
		super(net);
	}

	/** 日志走 LOG (AbsHttpsChannel 共用) */
	static final ILog LOG_HANDLER = new ILog() {
		@Override
		public void I(String tag, String msg) {
			LOG.I(tag, msg);
		}

		@Override
		public void E(String tag, String msg) {
			LOG.E(tag, msg);
		}
	};

	/** 网络状态取 Device (AbsHttpsChannel 共用) */
	static final INetWork NET_WORK_HANDLER = new INetWork() {
		@Override
		public int getNetWorkType() {
			return Device.getNetType();
		}
	};

	@Override
	protected ILog getLogHandler() {
		return LOG_HANDLER;
	}

	@Override
	protected INetWork getNetWorkHandler() {
		return NET_WORK_HANDLER;
	}

	@Override
	protected String transformUrl(String url) {
		return Utils.transformUrl(url);
	}

	/**
	 * 字符串结果会记录下来(getResponseString), 开启缓存的请求同时写入缓存
	 */
	@Override
	public void setOnHttpEventListener(OnHttpEventListener l) {
		mOriginListener = l;
		// Null is passed through as null instead of a wrapper around nothing.
		super.setOnHttpEventListener(l == null ? null : new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel httpChannel, int eventType, Object data) {
				// Only a String result (event 5) is recorded; on error (event 0) mResponseString
				// stays null, as each request clears it first.
				if (eventType == 5 && data instanceof String) {
					mResponseString = (String) data;
					if (mCacheFile != null) {
						mCacheFile.save(mResponseString);
					}
				}
				if (mOriginListener != null) {
					mOriginListener.onHttpEvent(httpChannel, eventType, data);
				}
			}
		});
	}

	/**
	 * 请求结束(成功或失败)时回调一次 Handle
	 */
	public void setOnHttpEventListener(final HttpNetListener l) {
		// Goes through the overriding single-listener setter, so the string is recorded before
		// Handle runs; Handle fires for event 0 or 5 only.
		setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel httpChannel, int eventType, Object data) {
				if (eventType == 0 || eventType == 5) {
					l.Handle(HttpChannel.this);
				}
			}
		});
	}

	/**
	 * 拦截重定向: 不跟随 30x, 响应头(含 location)由事件10交给监听者处理
	 */
	public void setInterceptRedirect(boolean intercept) {
		// HttpUtils.getChannelClient reads this flag and then hands out a client with redirects
		// turned off.
		mHttpChannelTag.mInterceptRedirect = intercept;
	}

	public boolean isInterceptRedirect() {
		return mHttpChannelTag.mInterceptRedirect;
	}

	/**
	 * 最近一次请求返回的字符串, 出错时为 null
	 */
	public String getResponseString() {
		return mResponseString;
	}

	@Override
	public void getUrlString(String url) {
		// Clears the previous result and cache file so a plain request neither returns a stale
		// string nor writes into an earlier request's cache.
		mResponseString = null;
		mCacheFile = null;
		super.getUrlString(url);
	}

	/**
	 * 按缓存方式请求字符串
	 *
	 * @param requestType  CacheMode 的序号
	 * @param cacheVersion 缓存版本, 不同版本不共用缓存
	 */
	public void getUrlString(String url, int requestType, int cacheVersion) {
		// An empty url or NET_ONLY skips the cache entirely.
		if (requestType == CacheMode.NET_ONLY.ordinal() || TextUtils.isEmpty(url)) {
			getUrlString(url);
			return;
		}
		mResponseString = null;
		mCacheFile = new JSONCacheFile(url + cacheVersion);
		String cache = mCacheFile.exists() ? mCacheFile.load() : null;
		// An empty cache, or no listener to hand it to, goes straight to the network.
		if (!TextUtils.isEmpty(cache) && mOriginListener != null) {
			// CACHE_ELSE_NET: the cache is delivered as event 5 and no request is made.
			if (requestType == CacheMode.CACHE_ELSE_NET.ordinal()) {
				mResponseString = cache;
				mOriginListener.onHttpEvent(this, 5, cache);
				return;
			}
			// CACHE_THEN_NET: the cache goes out as event 12, then the network result arrives as
			// event 5 and overwrites the file.
			mOriginListener.onHttpEvent(this, 12, cache);
		}
		// Calls super rather than this class's getUrlString(url), which would null the mCacheFile
		// just set.
		super.getUrlString(url);
	}
}
