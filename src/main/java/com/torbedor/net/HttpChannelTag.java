package com.torbedor.net;

import com.torbedor.net.interceptor.InterceptorListener;

/**
 * okhttp request 的 tag, 记录一次请求的信息
 */
public class HttpChannelTag {
	/** 通道ID */
	public long mChannelId;
	/** 调用者设置的tag */
	public Object mOkHttpTag;
	/** 最大尝试次数 */
	public int mMaxRetryCount = 3;
	/** 未转换的原始url */
	public String mDefUrl;
	/** 0x1 网络类型3, 0x2 出错, 0x10 发生过重试 */
	public int mNetFlags;
	public String mHost;
	public String mHostIp;
	public String mPath;
	public String mScheme;
	public int mResponseCode;
	public long mResponseSize;
	public String mErrorName;
	public String mErrorDetail;
	public InterceptorListener mInterceptorListener;
	/** 不跟随重定向 */
	public boolean mInterceptRedirect;
}
