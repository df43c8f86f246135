/*
 * Decorates a ResponseBody: type and length come from the wrapped body, and its source is wrapped
 * once so every successful read adds to a running count and reports it as event 4.
 */
package com.torbedor.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 包装 ResponseBody, 每次读到数据时回调接收进度(事件4, DATA_ON_RECV)
 */
public class ResponseProgressBody extends ResponseBody {
	private final ResponseBody mBody;
	private final OnHttpEventListener mListener;
	private final AbsHttpChannel mChannel;
	private BufferedSource mSource;

	public ResponseProgressBody(ResponseBody body, OnHttpEventListener listener, AbsHttpChannel channel) {
		mBody = body;
		mListener = listener;
		mChannel = channel;
	}

	@Override
	public MediaType contentType() {
		return mBody.contentType();
	}

	@Override
	public long contentLength() {
		return mBody.contentLength();
	}

	@Override
	public BufferedSource source() {
		// Cached so repeated source() calls share one buffered source and one counter; a fresh
		// wrap would restart the count at zero.
		if (mSource == null) {
			mSource = Okio.buffer(progressSource(mBody.source()));
		}
		return mSource;
	}

	private Source progressSource(Source source) {
		return new ForwardingSource(source) {
			// The running total belongs to this one source.
			long mRecvLength = 0;

			@Override
			public long read(Buffer sink, long byteCount) throws IOException {
				long len = super.read(sink, byteCount);
				// End of stream (-1) sends no event.
				if (len != -1) {
					mRecvLength += len;
					if (mListener != null) {
						DATA_ON_RECV data = new DATA_ON_RECV();
						// An unknown length stays -1. Example: three reads of 8192 bytes report
						// recvLength 8192, 16384 and 24576.
						data.contentLength = (int) contentLength();
						data.recvLength = (int) mRecvLength;
						mListener.onHttpEvent(mChannel, 4, data);
					}
				}
				return len;
			}
		};
	}
}
