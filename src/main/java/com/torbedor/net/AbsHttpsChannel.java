/*
 * Adapts AbsHttpChannel to a two-argument listener: the constructor installs an inner listener
 * that drops the channel argument and forwards event type and data. Logging and network status
 * reuse HttpChannel's shared handlers.
 */
package com.torbedor.net;

import java.util.Map;

/**
 * 以 (事件, 数据) 形式回调的 post 请求通道
 */
public abstract class AbsHttpsChannel extends AbsHttpChannel {

	private OnHttpsEventListener mHttpsListener;

	public AbsHttpsChannel(OnHttpsEventListener listener) {
		super();
		mHttpsListener = listener;
		super.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel httpChannel, int eventType, Object data) {
				// The field is read at event time, so a later setOnHttpsEventListener takes effect
				// for the events that follow, and null silently drops them.
				if (mHttpsListener != null) {
					mHttpsListener.onHttpEvent(eventType, data);
				}
			}
		});
	}

	@Override
	protected ILog getLogHandler() {
		return HttpChannel.LOG_HANDLER;
	}

	@Override
	protected INetWork getNetWorkHandler() {
		return HttpChannel.NET_WORK_HANDLER;
	}

	public void setOnHttpsEventListener(OnHttpsEventListener listener) {
		mHttpsListener = listener;
	}

	/**
	 * 表单 post
	 */
	public void onPost(String url, Map<String, String> params) {
		// The request goes through getUrlString with the parameter map; results come back as
		// events on the listener.
		getUrlString(url, params);
	}

	/** 子类提供缓存策略 */
	protected CacheStrategy createCacheStrategy() {
		return null;
	}

	/** 子类提供响应策略 */
	protected ResponseStrategy createResponseStrategy() {
		return null;
	}
}
