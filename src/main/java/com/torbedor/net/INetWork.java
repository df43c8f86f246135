package com.torbedor.net;

/**
 * 网络状态接口
 */
public interface INetWork {
	/**
	 * @return 当前网络类型, -1 表示无网络
	 */
	int getNetWorkType();
}
