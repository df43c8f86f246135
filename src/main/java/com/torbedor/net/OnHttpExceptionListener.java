package com.torbedor.net;

/**
 * 请求异常监听, 返回 true 表示异常已处理, 不再回调出错事件
 */
public interface OnHttpExceptionListener {
	boolean onHttpException(AbsHttpChannel httpChannel, Throwable e);
}
