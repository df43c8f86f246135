/*
 * Wraps OkHttp in a reusable channel. Callers set headers and body parameters, then call a get*
 * entry point, which records a request type (0 GET, 1 POST, 2 HEAD) and a finish type (0 string, 1
 * bytes, 2 file, 3 head) and passes into performRequest. performRequest builds the request and
 * attaches a per-channel tag that carries the retry count and an interceptor that records status,
 * redirect location and headers; it then executes the call or enqueues it. handleResponse branches
 * on the finish type and reports through OnHttpEventListener keys: 0 error, 5 string, 6 bytes, 7
 * file done, 8 file progress, 9 not modified, 10 headers. Fields set by one entry point stay set
 * for later calls on the same instance.
 */
package com.torbedor.net;

import android.text.TextUtils;

import com.torbedor.net.interceptor.InterceptorListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okhttp3.internal.http.RealResponseBody;

public abstract class AbsHttpChannel extends NetworkHandler {
	/**
	 * Travels as the OkHttp request tag and is handed to HttpUtils for client selection and status
	 * logging. It holds channel id, retry count, default url, net flags, response code and size,
	 * and the interceptor listener.
	 */
	public HttpChannelTag mHttpChannelTag;
	public String mHost;
	public String mUrlPath;
	protected OnHttpEventListener mListener;
	private static final int DEFAULT_WRITE_BUF_SIZE = 32768;
	private static final MediaType CONTENT_TYPE = MediaType.parse("application/x-www-form-urlencoded");
	/**
	 * 全局ID
	 */
	private static long mGlobalChannelId = 0;
	/**
	 * 请求数据
	 */
	private byte[] mPostData;
	/**
	 * 请求类型
	 */
	private int mReqType = 0;
	/**
	 * Finish types: 0 string, 1 byte array, 2 file, 3 head-only. mReqType above uses 0 GET, 1
	 * POST, 2 HEAD, matching the switch in performRequest.
	 */
	private int mFinishType = 0;
	/**
	 * Copied into the tag on every performRequest, so retry counts can differ per channel;
	 * setMaxRetryCount keeps it at least 1.
	 */
	private int mMaxRetryNumber = 3;
	private int mWriteBufferSize = DEFAULT_WRITE_BUF_SIZE;
	/**
	 * post download 表单下载文件
	 */
	private boolean mIsPostDownload = false;
	private String mFilePathName;
	/**
	 * When true, the target file is neither deleted before the request nor on error. Writes always
	 * append, so existing bytes are kept.
	 */
	private boolean mFileIsContinue;
	private int mFileSize;
	/**
	 * Reported with each file event; mFileSize is the body length cast to int, -1 when the length
	 * is unknown.
	 */
	private int mFileWriteLength = 0;
	/** 最后修改时间 */
	private String mFileLastModified;
	/**
	 * Set only by getUrlFileLastModified; makes the interceptor copy the last-modified header into
	 * mFileLastModified, which file events then carry.
	 */
	private boolean mFileIsLastModified;
	private Map<String, String> mReqHeadMap = new LinkedHashMap<>();
	/**
	 * Keys are lowercased by setResponseProperty, which is why getResponseProperty lowercases its
	 * argument.
	 */
	private Map<String, String> mRespHeadMap = new LinkedHashMap<>();
	private Map<String, String> mBodyParameterMap = new HashMap<>();
	private int mRespStatus;
	private Call mCall;
	/**
	 * Keeps isCanceled true after cancel() has cleared mCall.
	 */
	private boolean mUserCanceled;
	private OnHttpExceptionListener mExceptionListener;
	private Object mAddedData;
	private String mUrl;

	public AbsHttpChannel() {
		init(getNetWorkHandler());
	}

	public AbsHttpChannel(INetWork net) {
		init(net);
	}

	/**
	 * Each channel gets a distinct id from the shared static counter, starting at 1.
	 */
	private void init(INetWork net) {
		mLog = getLogHandler();
		HttpUtils.setDefaultLog(mLog);

		mNetWork = net;

		synchronized (AbsHttpChannel.class) {
			if (mHttpChannelTag == null) {
				mHttpChannelTag = new HttpChannelTag();
			}
			// Synchronizing on the class keeps increments of the static counter from racing; the
			// marker is logged only while the counter is still 0.
			if (mGlobalChannelId == 0) {
				HttpUtils.printLog(1, false, "===ApplicationFirstChannel===");
			}
			mGlobalChannelId++;
			mHttpChannelTag.mChannelId = mGlobalChannelId;
		}
	}

	/**
	 * 设置OkHttp tag
	 */
	public void setHttpTag(Object tag) {
		if (mHttpChannelTag == null) {
			mHttpChannelTag = new HttpChannelTag();
		}
		mHttpChannelTag.mOkHttpTag = tag;
	}

	/**
	 * 设置header
	 */
	public void setRequestProperty(String field, String value) {
		mReqHeadMap.put(field, value);
	}

	public void setRequestProperty(Map<String, String> requestHeadMap) {
		if (requestHeadMap != null) {
			Set<Entry<String, String>> set = requestHeadMap.entrySet();
			for (Entry<String, String> entry : set) {
				mReqHeadMap.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * 增加post的参数
	 */
	public void addBodyParameter(String field, String value) {
		mBodyParameterMap.put(field, value);
	}

	public void addBodyParameter(HashMap<String, String> bodyParameterMap) {
		if (bodyParameterMap != null) {
			Set<Entry<String, String>> set = bodyParameterMap.entrySet();
			for (Entry<String, String> entry : set) {
				mBodyParameterMap.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * 获取响应信息
	 */
	public String getResponseProperty(String field) {
		// A null field throws NullPointerException here.
		return mRespHeadMap.get(field.toLowerCase());
	}

	public Map<String, String> getResponseProperty() {
		// Returns the live map, so caller changes affect later lookups.
		return mRespHeadMap;
	}

	/**
	 * monitor
	 */
	public void setOnHttpEventListener(OnHttpEventListener l) {
		mListener = l;
	}

	// Safe Exception Strategy
	public void setOnHttpExceptionListener(OnHttpExceptionListener l) {
		mExceptionListener = l;
	}

	public void getUrlString(String url) {
		performRequest(false, url, 0, 0);
	}

	public void getUrlString(String url, byte[] postData) {
		// getRequestBody prefers mPostData over body parameters, so a non-null array wins over any
		// addBodyParameter values.
		mPostData = postData;
		performRequest(false, url, 1, 0);
	}

	public void getUrlString(String url, Map<String, String> bodyParameterMap) {
		// Replaces the map instead of merging, so earlier addBodyParameter entries are dropped.
		mBodyParameterMap = bodyParameterMap;
		performRequest(false, url, 1, 0);
	}

	/**
	 * 同步get请求
	 */
	public void getUrlStringSync(String url) {
		performRequest(true, url, 0, 0);
	}

	public void getUrlStringSync(String url, byte[] postData) {
		mPostData = postData;
		performRequest(true, url, 1, 0);
	}

	public void getUrlStringSync(String url, Map<String, String> bodyParameterMap) {
		mBodyParameterMap = bodyParameterMap;
		performRequest(true, url, 1, 0);
	}

	/**
	 * 获取url二进制资源数据
	 */
	@Deprecated
	public void getUrlByteArray(String url) {
		// Forces identity encoding so the server is asked for uncompressed bytes.
		mReqHeadMap.put("Accept-Encoding", "identity");
		performRequest(false, url, 0, 1);
	}

	/**
	 * 该接口去掉“Accept-Encoding: identity”
	 * 如果网络层压缩，okhttp会自动解压缩
	 */
	public void getUrlByteArrayNew(String url) {
		performRequest(false, url, 0, 1);
	}

	@Deprecated
	public void getUrlByteArray(String url, byte[] postData) {
		mPostData = postData;
		mReqHeadMap.put("Accept-Encoding", "identity");
		performRequest(false, url, 1, 1);
	}

	public void getUrlByteArrayNew(String url, byte[] postData) {
		mPostData = postData;
		performRequest(false, url, 1, 1);
	}

	public void getUrlHead(String url) {
		// handleResponse has no branch for finish type 3, so a successful HEAD reaches the caller
		// only as header event 10 from the interceptor.
		performRequest(false, url, 2, 3);
	}

	public void getUrlFile(String url, String filePathName) {
		mFilePathName = filePathName;
		mFileIsContinue = false;
		performRequest(false, url, 0, 2);
	}

	public void getUrlFileLastModified(String url, String filePathName, String lastModified) {
		mFilePathName = filePathName;
		mFileIsContinue = false;
		mFileIsLastModified = true;
		if (lastModified != null && lastModified.length() > 0) {
			// If the server answers 304, handleResponse sends event 9 with null data.
			setRequestProperty("If-Modified-Since", lastModified);
		}
		performRequest(false, url, 0, 2);
	}

	public void getUrlFileContinue(String url, String filePathName) {
		mFilePathName = filePathName;
		// Keeps the existing file; fileWriteData appends the new body after it.
		mFileIsContinue = true;
		performRequest(false, url, 0, 2);
	}

	/** post写文件 */
	public void getUrlFilePost(String url, byte[] postData, String filePathName) {
		mPostData = postData;
		mFilePathName = filePathName;
		mFileIsContinue = false;
		// With mIsPostDownload set, getRequestBody uses raw or urlencoded data and handleResponse
		// writes the reply to the file.
		mIsPostDownload = true;
		performRequest(false, url, 1, 2);
	}

	/** post表单上传 */
	public void getUrlFilePost(String url, Map<String, String> bodyMap, String filePathName, boolean deleteFile) {
		mBodyParameterMap = bodyMap;
		mFilePathName = filePathName;
		// Without mIsPostDownload, POST with finish type 2 uploads a multipart form. Example:
		// deleteFile true gives mFileIsContinue false, so onHttpEventError deletes the uploaded
		// file.
		mFileIsContinue = !deleteFile;
		performRequest(false, url, 1, 2);
	}

	public void cancel() {
		// Does nothing when no call exists or it is already cancelled. Afterward isCanceled
		// returns true, which mutes listener error events.
		if (mCall != null && !isCanceled()) {
			mCall.cancel();
			mUserCanceled = true;
			mCall = null;
			HttpUtils.printLog(mHttpChannelTag.mChannelId, false, "cancel ");
		}
	}

	public int getContentLength() {
		int len = 0;
		// Missing or empty header gives 0. Example: "12345" returns 12345, while a value outside
		// int range fails to parse and also returns 0 after logging.
		String size = mRespHeadMap.get("content-length");
		try {
			if (!TextUtils.isEmpty(size)) {
				len = Integer.parseInt(size);
			}
		} catch (Exception e) {
			HttpUtils.printLog(mHttpChannelTag.mChannelId, true, "parse content-length err:" + e.getMessage());
		}
		return len;
	}

	/**
	 * 判断是否是重定向，301(永久),302(临时),303(see other 重定向方式是get)
	 */
	public boolean isLocaltionStatus() {
		return mRespStatus == 301 || mRespStatus == 302 || mRespStatus == 303;
	}

	public void deleteFile() {
		if (mFilePathName == null || mFilePathName.length() == 0) {
			return;
		}

		NetUtil.deleteFile(mFilePathName);
	}

	/**
	 * 组包后的url
	 */
	public String getCdnUrl() {
		return mUrl;
	}

	public Object getAddedData() {
		return mAddedData;
	}

	public void setAddedData(Object addedData) {
		this.mAddedData = addedData;
	}

	@Deprecated
	public void enableGZip() {
	}

	@SuppressWarnings("unused")
	@Deprecated
	public void setFileContinueBaseRange(long startPos, long endPos) {
	}

	public void setMaxRetryCount(int maxRetryCount) {
		// Example: setMaxRetryCount(0) stores 1.
		mMaxRetryNumber = Math.max(maxRetryCount, 1);
	}

	public void setRecvBufSize(int bufSize) {
		if(bufSize > 0)
			mWriteBufferSize = bufSize;
	}

	/**
	 * Returns early with event 0 when network type is -1 or the url is empty. Otherwise it fills
	 * the tag, headers and method, installs the interceptor, then runs the call. Exceptions thrown
	 * on this thread, including from a sync execute, go to the catch blocks.
	 */
	private void performRequest(boolean isSync, String url, int reqType, int finishType) {
		try {
			if (null != mNetWork && mNetWork.getNetWorkType() == -1) {
				mListener.onHttpEvent(this, 0, "net invalid");
				return;
			}

			if (NetUtil.isEmptyNull(url)) {
				mListener.onHttpEvent(this, 0, "url is null");
				return;
			}

			mUrl = transformUrl(url);
			mReqType = reqType;
			mFinishType = finishType;

			// Trace: GET file download (type 0, finish 2, not continue) deletes the old file
			// first. A multipart upload (type 1, not post download) skips this, so the source file
			// survives.
			if ((mReqType != 1 || mIsPostDownload) && finishType == 2 && !mFileIsContinue) {
				deleteFile();
			}

			Request.Builder requestBuilder = new Request.Builder().url(mUrl).tag(mHttpChannelTag);

			// 每接口的重试次数可以不同
			mHttpChannelTag.mMaxRetryCount = mMaxRetryNumber;
			// The tag keeps the url as given, while mUrl holds the transformUrl result and may
			// later be overwritten by a redirect location.
			mHttpChannelTag.mDefUrl = url;

			if (null != mNetWork && mNetWork.getNetWorkType() == 3) {
				// Bit 1 marks network type 3; bit 2 is set on failures below.
				mHttpChannelTag.mNetFlags |= 1;
			}

			// heads
			Headers requestHeaders = getHeaders();
			if (requestHeaders != null) {
				requestBuilder.headers(requestHeaders);
			}

			// method
			switch (mReqType) {
				case 0:
					requestBuilder = requestBuilder.get();
					break;
				case 1:
					requestBuilder = requestBuilder.post(getRequestBody());
					break;
				case 2:
					requestBuilder = requestBuilder.head();
					break;
				default:
					break;
			}

			// Runs as the response passes through the interceptor chain, before handleResponse. It
			// records the status so isLocaltionStatus works, and stores headers before event 10.
			mHttpChannelTag.mInterceptorListener = new InterceptorListener() {
				@Override
				public void onInterceptRequest(Request request) {
				}

				@Override
				public void onInterceptResponse(Response response) {
					if (response != null) {
						mRespStatus = response.code();
						// 30x 重定向时记录 location
						if (isLocaltionStatus() && response.body() != null) {
							try {
								// Okhttp限制RealResponseBody构造方法，无法拿到Header里面的location,暂时使用反射
								Headers headers = (Headers) getField((RealResponseBody) response.body(), "headers");
								// A non-empty location replaces mUrl, so getCdnUrl returns the
								// redirect target. A body of another type fails the cast and is
								// only printed.
								String newLocation = headers.get("location");
								if (!TextUtils.isEmpty(newLocation)) {
									mUrl = newLocation;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Response headers are stored only when a listener is set, so
						// getResponseProperty stays empty otherwise.
						if (mListener != null) {
							setResponseProperty(response.headers());
							if (mFileIsLastModified) {
								mFileLastModified = mRespHeadMap.get("last-modified");
							}
							// 通知http head
							mListener.onHttpEvent(AbsHttpChannel.this, 10, mRespHeadMap);
						}
					}
				}
			};
			// request
			Request request = requestBuilder.build();
			HttpUrl httpUrl = request.url();
			mHost = httpUrl.host();
			mUrlPath = httpUrl.encodedPath();

			OkHttpClient httpClient = HttpUtils.getChannelClient(mHttpChannelTag);
			mCall = httpClient.newCall(request);
			// Sync mode handles the response on this thread; async mode hands it to an OkHttp
			// worker thread via the callback.
			if (isSync) {
				Response response = mCall.execute();
				handleResponse(response);
			} else {
				mCall.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						// The exception listener sees the error first; if it returns true the
						// error is swallowed. Cancelled calls also stay silent.
						if (((mExceptionListener == null) || (!mExceptionListener.onHttpException(AbsHttpChannel.this, e)))
								&& !isCanceled()) {
							onHttpEventError("call error:" + e);
							HttpUtils
									.printNetError(999, mHttpChannelTag.mHostIp, e.toString(), mHost, mUrlPath, e);
							mHttpChannelTag.mNetFlags |= 2;
							HttpUtils.printNetStatus(mHttpChannelTag);
						}
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						handleResponse(response);
					}
				});
			}
		} catch (SocketTimeoutException e) {
			// Logged with error code 2; the same listener-first and cancel rules apply.
			if (((mExceptionListener == null) || (!mExceptionListener.onHttpException(AbsHttpChannel.this, e)))
					&& !isCanceled()) {
				onHttpEventError("performRequest error:" + e);
				HttpUtils.printNetError(2, mHost, mHttpChannelTag.mHostIp, mUrlPath, e.getMessage());
				mHttpChannelTag.mNetFlags |= 2;
				HttpUtils.printNetStatus(mHttpChannelTag);
			}
		} catch (Throwable e) {
			// Covers everything else, including failures while building the request or body.
			if (((mExceptionListener == null) || (!mExceptionListener.onHttpException(AbsHttpChannel.this, e)))
					&& !isCanceled()) {
				onHttpEventError("performRequest error:" + e);
				HttpUtils.printNetError(999, mHttpChannelTag.mHostIp, e.toString(), mHost, mUrlPath, e);
				mHttpChannelTag.mNetFlags |= 2;
				HttpUtils.printNetStatus(mHttpChannelTag);
			}
		}
	}

	private void setResponseProperty(Headers headers) {
		for (int i = 0; i < headers.size(); ++i) {
			// Repeated header names keep only the last value, since put overwrites.
			mRespHeadMap.put(headers.name(i).toLowerCase(), headers.value(i));
		}
	}

	/**
	 * A null call counts as cancelled only after cancel() clears it, so all callbacks stay quiet
	 * then; before performRequest assigns mCall, errors are still reported.
	 */
	private boolean isCanceled() {
		// Any exception from the call is treated as cancelled.
		boolean ret = true;
		try {
			ret = (mCall == null ? mUserCanceled : mCall.isCanceled());
		} catch (Throwable e) {
			ret = true;
		}
		return ret;
	}

	/**
	 * The finally block closes the response and logs status on every path, including early
	 * returns.
	 */
	private void handleResponse(Response response) {
		try {
			// Here onHttpEventError only deletes a non-resumable file, because logging and the
			// listener are skipped when cancelled.
			if (isCanceled()) {
				onHttpEventError("call is canceled");
				return;
			}
			mRespStatus = response.code();
			mHttpChannelTag.mResponseCode = mRespStatus;
			if (response.isSuccessful()) {
				// Successful means 2xx.
				switch (mFinishType) {
					case 0:// 返回字符串
						if (!isCanceled() && (mListener != null)) {
							String result = response.body().string();
							if (result != null){
								// Size is the character count for strings and the byte count for
								// arrays below.
								mHttpChannelTag.mResponseSize = result.length();
							}
							mListener.onHttpEvent(this, 5, result);
						}
						break;

					case 1:// 返回byte
						if (!isCanceled() && (mListener != null)) {
							byte[] result = response.body().bytes();
							if (result != null){
								mHttpChannelTag.mResponseSize = result.length;
							}
							mListener.onHttpEvent(this, 6, result);
						}
						break;

					case 2: {
						// A multipart upload's reply is text, so it is sent as event 5 instead of
						// being written to the file.
						if (!mIsPostDownload && mReqType == 1 && mFinishType == 2) {
							if (!isCanceled() && (mListener != null)) {
								mListener.onHttpEvent(this, 5, response.body().string());
							}
							break;
						}
						try {
							// 写文件
							if (!isCanceled()) {
								mHttpChannelTag.mResponseSize = response.body().contentLength();
								fileWriteData(response);
								// A cancel during the copy loop ends it early; checking again
								// reports an error instead of completion event 7.
								if (isCanceled()) {
									onHttpEventError("call is canceled");
								} else {
									onHttpEventFile(7);
								}
							}
						} catch (IOException e) {
							// 写文件失败时，删除下载一半丢的文件
							if (!mFileIsContinue) {
								// Resumed downloads keep what was written so a later continue can
								// append.
								deleteFile();
							}
							if (((mExceptionListener == null) || (!mExceptionListener.onHttpException(AbsHttpChannel.this, e))) && !isCanceled()) {
								onHttpEventError("file write error");
								if (!isCanceled()) {
									HttpUtils.printNetError(999, mHttpChannelTag.mHostIp, e.toString(), mHost, mUrlPath, e);
								}
							}
						}
						break;
					}
				}
			} else {
				// Statuses 300–399 other than 304 produce no event here.
				if (mRespStatus == 304) {
					if (!isCanceled() && (mListener != null)) {
						mListener.onHttpEvent(this, 9, null);
					}
				}
				if (mRespStatus >= 400) {
					// Status 699 skips the network-error log but still reaches the listener as
					// event 0.
					if (mRespStatus != 699) {
						HttpUtils.printNetError(4, mRespStatus, mUrlPath, mHttpChannelTag.mHostIp, mHost);
					}
					onHttpEventError("status error:" + mRespStatus);
				}
			}
		} catch (Exception e) {
			// The failure bit is set before the exception listener is consulted, so it is set even
			// when the listener swallows the error.
			mHttpChannelTag.mNetFlags |= 2;
			if (((mExceptionListener == null) || (!mExceptionListener.onHttpException(AbsHttpChannel.this, e))) && !isCanceled()) {
				onHttpEventError("handleResponse error:" + e);
				if (!isCanceled()) {
					HttpUtils.printNetError(999, mHttpChannelTag.mHostIp, e.toString(), mHost, mUrlPath, e);
				}
			}
		} finally {
			// closeQuietly ignores close failures, so these steps always run.
			Util.closeQuietly(response);
			HttpUtils.printNetStatus(mHttpChannelTag);
		}
	}

	/**
	 * If OkHttp rejects a header name or value, the error is reported and the headers added before
	 * it are still returned.
	 */
	private Headers getHeaders() {
		Iterator<Entry<String, String>> it = null;
		final Headers.Builder builder = new Headers.Builder();
		try {
			Set<Entry<String, String>> set = mReqHeadMap.entrySet();
			it = set.iterator();
			while (it.hasNext()) {
				Entry<String, String> entry = it.next();
				builder.add(entry.getKey(), entry.getValue());
			}
		} catch (final Exception e) {
			onHttpEventError("getHeaders error:" + e);
		}
		return builder.build();
	}

	/**
	 * Three bodies: raw mPostData, a urlencoded form, or a multipart upload for POST finish type 2
	 * without post download.
	 */
	private RequestBody getRequestBody() {
		RequestBody body = null;

		if (mPostData != null) {
			// The lookup is case-sensitive; a header stored as "content-type" falls back to the
			// urlencoded default.
			String contentType = mReqHeadMap.get("Content-Type");
			if (NetUtil.isEmptyNull(contentType)) {
				body = RequestBody.create(CONTENT_TYPE, mPostData);
			} else {
				body = RequestBody.create(MediaType.parse(contentType), mPostData);
			}

		} else if (mIsPostDownload || mReqType != 1 || mFinishType != 2) {
			// urlencode
			final FormBody.Builder builder = new FormBody.Builder();
			try {
				Set<Entry<String, String>> set = mBodyParameterMap.entrySet();
				for (Entry<String, String> entry : set) {
					// Entries with a null key or value are skipped.
					if (entry != null && entry.getKey() != null && entry.getValue() != null) {
						builder.add(entry.getKey(), entry.getValue());
					}
				}
				body = builder.build();
			} catch (final Exception e) {
				onHttpEventError("getRequestBody error:" + e);
			}

		} else {// multipart 表单上传

			// Each parameter becomes a text part with its own Content-Disposition header.
			MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
			if (mBodyParameterMap != null && mBodyParameterMap.size() > 0) {
				for (Entry<String, String> entry : mBodyParameterMap.entrySet()) {
					builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + entry.getKey() + "\""), RequestBody.create(null, entry.getValue()));
				}
			}

			// 图片
			File file = new File(mFilePathName);
			// A missing file sends only the text parts, under the form field name "pic".
			if (file.exists()) {
				RequestBody fileBody = RequestBody.create(MediaType.parse(NetUtil.guessMimeType(mFilePathName)), file);
				builder.addFormDataPart("pic", mFilePathName, fileBody);
			}

			body = builder.build();
		}

		return body;
	}

	/**
	 * Wraps the body in ResponseProgressBody, then copies it to the file in mWriteBufferSize
	 * chunks. Example: a 100000-byte body with the 32768 default takes at least four reads, each
	 * firing progress event 8.
	 */
	private void fileWriteData(Response response) throws IOException {
		ResponseBody progressBody = new ResponseProgressBody(response.body(), mListener, this);
		Response newResponse = response.newBuilder().body(progressBody).build();

		byte[] buf = new byte[mWriteBufferSize];
		int len = 0;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = newResponse.body().byteStream();
			// contentLength is -1 when the server gives no length.
			mFileSize = (int) newResponse.body().contentLength();

			if (!NetUtil.isFileExist(mFilePathName)) {
				NetUtil.createDirWithFile(mFilePathName);
			}
			// Always appends; fresh downloads rely on performRequest deleting the old file first.
			fos = new FileOutputStream(mFilePathName, true);
			// The read happens before the cancel check, so the chunk read at cancellation is not
			// written.
			while ((len = is.read(buf)) != -1 && !isCanceled()) {
				mFileWriteLength += len;
				fos.write(buf, 0, len);
				onHttpEventFile(8);
			}
			fos.flush();

		} finally {
			Util.closeQuietly(is);
			Util.closeQuietly(fos);
			Util.closeQuietly(newResponse);
		}
	}

	/**
	 * Builds a new snapshot object each time so listeners get the current path, size, written
	 * length and last-modified value.
	 */
	private void onHttpEventFile(int key) {
		if (mListener != null) {
			DATA_ON_FILE obj = new DATA_ON_FILE();
			obj.filePathName = mFilePathName;
			obj.fileSize = mFileSize;
			obj.fileWriteLength = mFileWriteLength;
			obj.lastModified = mFileLastModified;

			mListener.onHttpEvent(this, key, obj);
		}
	}

	/**
	 * The file is deleted even when cancelled unless continuing; the log and event 0 happen only
	 * when not cancelled.
	 */
	private void onHttpEventError(String err) {
		if (!isCanceled())
			HttpUtils.printLog(mHttpChannelTag.mChannelId, true, err);

		if (!mFileIsContinue)
			deleteFile();

		if (!isCanceled() && (mListener != null))
			mListener.onHttpEvent(this, 0, err);
	}

	/** 子类可改写请求 url */
	protected String transformUrl(String url) {
		// The result becomes mUrl and the request url, while the tag keeps the original.
		return url;
	}

	/**
	 * 通过反射获取 private、protected字段域的值
	 *
	 * @param obj        实例对象
	 * @param fieldName  字段域的名称
	 */
	public static Object getField(Object obj, String fieldName) {
		// Returns null for a null object, a field found nowhere in the hierarchy, or a failed
		// read.
		if (obj == null) {
			return null;
		}
		Field field = null;
		Object object = null;
		Class<?> cls = obj.getClass();
		// Walks up the superclasses until the field is found. Example: a field declared one level
		// up is found after one getSuperclass step.
		while (field == null && cls != null) {
			try {
				field = cls.getDeclaredField(fieldName);
				if (field != null) {
					//提升成员变量的访问能力
					field.setAccessible(true);
				}
			} catch (Exception e) {
				// skip and find in superclass
			}
			if (field == null) {
				cls = cls.getSuperclass();
			}
		}
		if (field != null) {
			try {
				object = field.get(obj);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return object;
	}
}
