/*
 * UI callback keyed by cache path and url; From tells whether the result came from cache or
 * network.
 */
package com.torbedor.net.httpCache;

/**
 * 界面的缓存请求回调
 */
public interface UIHttpCacheEventListener {

	/** 结果来源 */
	enum From {
		Cache, Net
	}

	void onUIHttpEvent(String cachePath, String url, HttpCacheResponseType type, Object result, From from);
}
