/*
 * One purchase request for a book key. startOrder sends the order URL through an HttpChannel whose
 * FeeOrderListener fills response, while status, token and extra are supplied from outside through
 * setResult. For fee type 1, a response is forwarded to the app as a message, and finishOrder
 * records the result and starts the EBK3 download with payInfo.
 */
package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.app.APP;
import com.torbedor.net.HttpChannel;

import order.OrderRecorder;
import com.torbedor.iReader.core.ebk3.EBK3DownloadManager;

public class FeeOrder {
	HttpChannel request;
	String response;
	String bookKey;
	int feeType;
	static public final int STATE_IDLE = 0;
	static public final int STATE_PENDING = 1;
	private String payToken;
	private String extra;
	/**
	 * STATE_IDLE or STATE_PENDING
	 */
	private int status;
	private String payInfo;
	private String url;

	/**
	 * Any int is stored, and isActive treats every value except STATE_IDLE as active.
	 */
	public void setResult(int status, String token, String extra) {
		this.status = status;
		this.payToken = token;
		this.extra = extra;
	}

	public void reset() {
		status = STATE_IDLE;
	}

	public boolean isActive() {
		return status != STATE_IDLE;
	}

	public String getPayToken() {
		return payToken;
	}

	public String getResponse() {
		return response;
	}

	/**
	 * 订单页内容, 即订单请求的回应
	 */
	public String getContent() {
		return response;
	}

	public String getBookKey() {
		return bookKey;
	}

	public String getUrl() {
		return url;
	}

	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}

	public int getFeeType() {
		return feeType;
	}

	public String getExtra() {
		return extra;
	}

	public void startOrder(String url, String bookKey, int feeType) {
		// A running request is cancelled before a new channel replaces it.
		if (request != null) {
			request.cancel();
		}
		this.bookKey = bookKey;
		this.feeType = feeType;
		this.url = url;

		request = new HttpChannel();
		request.setOnHttpEventListener(new FeeOrderListener(this, bookKey));
		request.getUrlString(url);
	}

	public void cancel() {
		if (request != null) {
			request.cancel();
		}
		status = STATE_IDLE;
	}

	final void handleResponse(String data) {
		if (feeType == 1) {
			APP.hideProgressDialog();
			APP.sendMessage(600, data);
		}
	}

	/**
	 * Resets status to idle for every fee type, so isActive is false afterwards.
	 */
	public void finishOrder() {
		APP.hideProgressDialog();
		if (feeType == 1) {
			OrderRecorder.record(status, bookKey);
			EBK3DownloadManager.getInstance().startDownload(bookKey, payInfo);
			EBK3DownloadManager.getInstance().notifyOrderFinished(bookKey, payInfo);
		}
		status = STATE_IDLE;
	}
}
