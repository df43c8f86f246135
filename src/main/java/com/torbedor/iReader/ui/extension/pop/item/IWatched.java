package com.torbedor.iReader.ui.extension.pop.item;

/**
 * 数据发生变化时通知到订阅者
 */
public interface IWatched {
	/**
	 * 数据发生变化时调用
	 * 
	 * @param object
	 *            通知的数据
	 */
	void notifyWatcher(Object object);
}
