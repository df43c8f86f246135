package com.torbedor.net;

/**
 * 请求结束的回调, 结果从 HttpChannel.getResponseString() 读取
 */
public interface HttpNetListener {
	void Handle(HttpChannel httpChannel);
}
