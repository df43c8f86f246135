/*
 * Two callbacks: one receives an intercepted OkHttp Request, the other a Response.
 */
package com.torbedor.net.interceptor;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络拦截回调, 由 HttpChannelTag 携带
 */
public interface InterceptorListener {
	void onInterceptRequest(Request request);

	void onInterceptResponse(Response response);
}
