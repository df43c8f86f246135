/*
 * Retries an OkHttp request after an IOException, up to the count held in the request's
 * HttpChannelTag, pausing 300 ms between attempts. It copies the URL's host, path and scheme onto
 * that tag first, and on failure it records flags and error details there for later readers. A
 * canceled call or an interrupted pause ends retrying at once.
 */
package com.torbedor.net.interceptor;

import com.torbedor.net.HttpChannelTag;
import com.torbedor.net.HttpUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.NoSuchElementException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class RetryInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Response response = null;
		boolean responseOK = true;
		int tryCount = 0;

		// The cast fails for any other tag type, and this tag is where the method writes its
		// results.
		HttpChannelTag tag = (HttpChannelTag) request.tag() ;
		if (request.url() != null) {
			tag.mHost = request.url().host();
			tag.mPath = request.url().encodedPath();
			tag.mScheme = request.url().scheme();
		}

		// responseOK means another attempt is wanted and is cleared only when proceed returns.
		// Example: with mMaxRetryCount 3, failures move tryCount to 1, 2 and then 3, and the third
		// failure rethrows. With a count of zero or below, the loop never runs.
		while (responseOK && tryCount < tag.mMaxRetryCount) {
			boolean isCanceled = false;
			try {
				// 执行请求
				response = chain.proceed(request);
				responseOK = false;
			} catch (IOException e) {
				try {
					isCanceled = chain.call().isCanceled();
				} catch (Throwable ignored) {
				}

				// 用户主动取消请求就直接抛出异常
				if (isCanceled) {
					throw e;
				}

				// 接下来进行重试
				responseOK = true;
				// Set on the first failure only, so later attempts leave the bit unchanged.
				if (0 == tryCount) {
					tag.mNetFlags |= 0x10;
				}
				tryCount++;
				if (tryCount >= tag.mMaxRetryCount) {
					// 最后还是失败,那就记录下失败原因
					JSONObject jsonObject = new JSONObject();
					HttpUtils.getThrowableString(e, jsonObject);
					tag.mErrorDetail = jsonObject.optString("error_detail");
					tag.mErrorName = jsonObject.optString("error_name");

					throw e;
				}
				try {
					// An interrupt during the pause restores the interrupt status and ends the retries.
					Thread.sleep(300);// 重试之前先休眠一会
					HttpUtils.printLog(tag.mChannelId, false,"Retry: " + tryCount);
				} catch (InterruptedException interruptedException) {
					interruptedException.printStackTrace();
					Thread.currentThread().interrupt();
					InterruptedIOException interruptedIOException = new InterruptedIOException("Retry interrupted");
					interruptedIOException.initCause(interruptedException);
					throw interruptedIOException;
				}
			} catch (NoSuchElementException e) {
				// 转为IOException抛出
				throw new IOException(e.getMessage());
			}
		}

		// This is the response from the attempt that returned; it is null only when the loop never
		// ran.
		return response;
	}
}
