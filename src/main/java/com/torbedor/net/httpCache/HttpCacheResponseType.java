/*
 * Result kinds: string content, raw bytes, or an error.
 */
package com.torbedor.net.httpCache;

/**
 * 缓存请求结果的类型
 */
public enum HttpCacheResponseType {
	Strings, Bytes, Error
}
