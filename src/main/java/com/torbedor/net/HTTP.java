package com.torbedor.net;

/**
 * http 全局数据
 */
public final class HTTP {
	/**
	 * 服务器时间与本地时间的差(毫秒), 存于 "ServerDateLen"
	 */
	public static long mRespServerDateLen = 0;

	private HTTP() {
	}
}
