package com.torbedor.net;

/**
 * 请求通道的响应处理策略
 */
public interface ResponseStrategy {
}
