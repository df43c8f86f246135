/*
 * Single callback delivering a cache request, its result type, result object and source.
 */
package com.torbedor.net.httpCache;

/**
 * HttpCacheManager 接收请求结果的回调
 */
public interface HttpCacheEventListener {
	void onHttpEvent(HttpCacheRequest request, HttpCacheResponseType type, Object result,
			UIHttpCacheEventListener.From from);
}
