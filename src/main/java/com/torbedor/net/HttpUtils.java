/*
 * Holds the process-wide OkHttpClient and the logging sink for the network layer. getChannelClient
 * builds one client on first use with fixed timeouts, the DnsUtils resolver, a retry interceptor
 * and a network interceptor. Per-request data travels in the request's HttpChannelTag, which the
 * network interceptor fills with the peer ip and hands to any InterceptorListener. Nothing is
 * logged until setDefaultLog receives a non-null ILog.
 */
package com.torbedor.net;

import com.torbedor.net.interceptor.RetryInterceptor;

import org.json.JSONObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * http 工具: 共享的 OkHttpClient 与日志
 */
public final class HttpUtils {
	private static final String TAG = "http";
	/**
	 * The three timeouts are in seconds.
	 */
	private static final int CONNECT_TIMEOUT = 15;
	private static final int READ_TIMEOUT = 30;
	private static final int WRITE_TIMEOUT = 30;

	/**
	 * Double-checked locking on HttpUtils.class; volatile makes the fully built client visible to
	 * other threads.
	 */
	private static volatile OkHttpClient mClient;
	private static volatile ILog mLog;

	private HttpUtils() {
	}

	public static void setDefaultLog(ILog log) {
		// Null is ignored, so a log once set cannot be cleared through here.
		if (log != null) {
			mLog = log;
		}
	}

	/**
	 * 所有通道共用一个 client(连接池与线程池共享), 每个请求的信息在 HttpChannelTag 中;
	 * tag 要求拦截重定向时返回不跟随重定向的 client
	 */
	public static OkHttpClient getChannelClient(HttpChannelTag tag) {
		if (mClient == null) {
			synchronized (HttpUtils.class) {
				if (mClient == null) {
					mClient = new OkHttpClient.Builder()
							.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
							.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
							.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
							.dns(new DnsUtils())
							.addInterceptor(new RetryInterceptor())
							.addNetworkInterceptor(new ChannelNetworkInterceptor())
							.build();
				}
			}
		}
		// newBuilder shares the connection pool and dispatcher, but a new client object is built
		// on every such call.
		if (tag != null && tag.mInterceptRedirect) {
			// 共用连接池和线程池, 只是不跟随重定向
			return mClient.newBuilder().followRedirects(false).followSslRedirects(false).build();
		}
		return mClient;
	}

	public static void printLog(long channelId, boolean isError, String msg) {
		ILog log = mLog;
		if (log == null) {
			return;
		}
		// Example: channel 7 and message "x" give "[7] x".
		String text = "[" + channelId + "] " + msg;
		if (isError) {
			log.E(TAG, text);
		} else {
			log.I(TAG, text);
		}
	}

	/**
	 * 网络错误日志, errorType: 2 超时, 4 状态码错误, 999 其他异常
	 */
	public static void printNetError(int errorType, Object... args) {
		// Example: printNetError(2, "timeout") logs "net error type:2 timeout"; a Throwable adds
		// only its class and message, not the stack.
		StringBuilder sb = new StringBuilder("net error type:").append(errorType);
		if (args != null) {
			for (Object arg : args) {
				if (arg instanceof Throwable) {
					JSONObject json = new JSONObject();
					getThrowableString((Throwable) arg, json);
					sb.append(" ").append(json.optString("error_name"));
				} else {
					sb.append(" ").append(arg);
				}
			}
		}
		printLog(0, true, sb.toString());
	}

	public static void printNetStatus(HttpChannelTag tag) {
		if (tag == null) {
			return;
		}
		// Logged at error level when the 0x2 flag bit is set.
		printLog(tag.mChannelId, (tag.mNetFlags & 2) != 0,
				"status code:" + tag.mResponseCode + " flags:" + tag.mNetFlags + " size:" + tag.mResponseSize
						+ " " + tag.mScheme + "://" + tag.mHost + tag.mPath + " ip:" + tag.mHostIp);
	}

	/**
	 * 异常的类名写入 error_name, 堆栈写入 error_detail
	 */
	public static void getThrowableString(Throwable e, JSONObject json) {
		if (e == null || json == null) {
			return;
		}
		try {
			// A null message still yields a value such as "java.io.IOException:null".
			json.put("error_name", e.getClass().getName() + ":" + e.getMessage());
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			printWriter.flush();
			json.put("error_detail", writer.toString());
		} catch (Exception ignored) {
		}
	}

	/**
	 * 把每一次网络请求/响应交给 tag 中的 InterceptorListener, 并记下连接的ip
	 */
	static class ChannelNetworkInterceptor implements Interceptor {
		@Override
		public Response intercept(Chain chain) throws IOException {
			Request request = chain.request();
			Object obj = request.tag();
			// Requests whose tag is not an HttpChannelTag pass through untouched.
			HttpChannelTag tag = obj instanceof HttpChannelTag ? (HttpChannelTag) obj : null;
			if (tag != null) {
				// Registered as a network interceptor, so okhttp supplies the connection here; for
				// an application interceptor it would be null.
				Connection connection = chain.connection();
				if (connection != null) {
					Socket socket = connection.socket();
					InetAddress address = socket == null ? null : socket.getInetAddress();
					if (address != null) {
						tag.mHostIp = address.getHostAddress();
					}
				}
				if (tag.mInterceptorListener != null) {
					tag.mInterceptorListener.onInterceptRequest(request);
				}
			}
			// If proceed throws, onInterceptResponse is not called for this request.
			Response response = chain.proceed(request);
			if (tag != null && tag.mInterceptorListener != null) {
				tag.mInterceptorListener.onInterceptResponse(response);
			}
			return response;
		}
	}
}
