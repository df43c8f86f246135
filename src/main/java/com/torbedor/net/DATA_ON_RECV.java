package com.torbedor.net;

/**
 * 接收数据事件(4)的数据
 */
public class DATA_ON_RECV {
	/** 本次响应的长度, 未知时为 -1 */
	public int contentLength;
	/** 已接收的长度 */
	public int recvLength;
}
