package com.torbedor.net.httpserver;

import java.io.IOException;
import java.io.OutputStream;

/**
 * HttpServer 提供的数据源: 按请求的 url 写出完整的 http 响应
 */
public interface IHttpStream {
	/**
	 * @param stream 连接的输出流, 写完后由实现关闭
	 * @param url    请求的完整url
	 * @param from   Range 起点, 没有 Range 时为 -1
	 * @param end    Range 终点(不含), 没有终点时为 Integer.MAX_VALUE
	 */
	boolean writeResource(OutputStream stream, String url, int from, int end) throws IOException;

	/** 是否支持 Range 请求 */
	boolean supportsRange();

	/** 数据源是否可用 */
	boolean isBookOpened();
}
