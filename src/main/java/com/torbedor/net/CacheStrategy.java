package com.torbedor.net;

/**
 * 请求通道的缓存策略
 */
public interface CacheStrategy {
}
