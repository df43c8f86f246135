/*
 * Declares log and network-state handlers that subclasses supply through factory methods.
 */
package com.torbedor.net;

/**
 * 网络代理的工具类
 *
 */
abstract class NetworkHandler {
    // 日志接口
    protected ILog mLog;

    // 获取网络状态
    protected INetWork mNetWork;

    protected abstract ILog getLogHandler();

    protected abstract INetWork getNetWorkHandler();

}
