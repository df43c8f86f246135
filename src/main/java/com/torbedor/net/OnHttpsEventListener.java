package com.torbedor.net;

/**
 * AbsHttpsChannel 的事件监听, 事件码同 OnHttpEventListener, 12 为先回调的缓存内容
 */
public interface OnHttpsEventListener {
	void onHttpEvent(int eventType, Object data);
}
