package com.torbedor.net;

/**
 * http事件监听
 * <p>
 * 0 出错(String), 4 接收进度(DATA_ON_RECV), 5 字符串结果, 6 byte[]结果,
 * 7 文件下载完成(DATA_ON_FILE), 8 文件写入进度(DATA_ON_FILE), 9 未修改(304), 10 响应头(Map)
 */
public interface OnHttpEventListener {
	void onHttpEvent(AbsHttpChannel httpChannel, int eventType, Object data);
}
