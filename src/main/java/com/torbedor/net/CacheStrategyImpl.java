/*
 * Holds the channel it was built for and defines no methods of its own.
 */
package com.torbedor.net;

/**
 * 带缓存通道(CacheNetHelper)的缓存策略, 缓存的读写由该通道完成
 */
public class CacheStrategyImpl implements CacheStrategy {
	private final AbsHttpsChannel mChannel;

	public CacheStrategyImpl(AbsHttpsChannel channel) {
		mChannel = channel;
	}
}
