/*
 * Holds the channel it was built for and defines no methods of its own.
 */
package com.torbedor.net;

/**
 * 带缓存通道(CacheNetHelper)的响应策略, 事件由该通道分发
 */
public class ResponseStrategyImpl implements ResponseStrategy {
	private final AbsHttpsChannel mChannel;

	public ResponseStrategyImpl(AbsHttpsChannel channel) {
		mChannel = channel;
	}
}
