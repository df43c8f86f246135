/*
 * Checked error carrying a code and message, plus whether it came from a cached result.
 */
package com.torbedor.net.netHelper;

/**
 * NetCallback 收到的请求错误
 */
public class NetException extends Exception {
    /** 错误码, 见 NetResponse.CODE_* 与服务端返回的 code */
    public final int code;
    public final String msg;
    /** 错误是否来自缓存的结果 */
    public final boolean isFromCache;

    public NetException(int code, String msg, boolean isFromCache) {
        // msg also goes to Exception, so getMessage returns the same text.
        super(msg);
        this.code = code;
        this.msg = msg;
        this.isFromCache = isFromCache;
    }

    @Override
    public String toString() {
        return "NetException{code=" + code + ", msg=" + msg + ", isFromCache=" + isFromCache + "}";
    }
}
