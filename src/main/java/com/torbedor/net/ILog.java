/*
 * Two-level log sink, info and error, that HttpUtils and the channels send network messages to.
 */
package com.torbedor.net;

/**
 * 网络层日志接口
 */
public interface ILog {
	void I(String tag, String msg);

	void E(String tag, String msg);
}
