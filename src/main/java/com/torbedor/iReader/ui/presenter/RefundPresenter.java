/*
 * Drives the refund screen for one book. It reads the book id from the fragment arguments,
 * requests the refund info, copies the parsed values into public members for the view, and sends a
 * keep or refund request from the two buttons. Every request creates a new HttpChannel and stores
 * it in mHttpChannel, so closing the screen or cancelling the progress dialog cancels the request
 * started last. In each listener, event type 0 is handled as a failure and type 5 carries response
 * text, which is parsed as JSON whose code 0 means success.
 */
package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.BookUrlBuilder;
import com.torbedor.iReader.core.fee.RefundManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.fragment.RefundFragment;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefundPresenter extends FragmentPresenter<RefundFragment> {

	public static final String BUNDLE_BOOKID = "refundBookId";

	/**
	 * This stays 0 when the arguments or the BUNDLE_BOOKID entry are missing, and fetchData treats
	 * 0 as invalid.
	 */
	public int mBookId;
	public String mBookName;
	public String mBookPicUrl;
	public String mBookAuthor;

	public int mReadCount;
	public int mReadTime;
	public int mReadSpeed;

	public String mJumpUrlReport;

	public int mReadNoteCount;
	public String mMarvellousStr;
	public List<String> mLstNotice = new ArrayList<String>();

	/**
	 * The info fetch and both button requests share this field; each call replaces the channel
	 * stored before it.
	 */
	private HttpChannel mHttpChannel;

	public RefundPresenter(RefundFragment view) {
		super(view);
	}

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		if (getView().getArguments() != null) {
			mBookId = getView().getArguments().getInt(BUNDLE_BOOKID);
		}
		// The request starts in onCreate. The success and failure paths check isViewAttached
		// before updating the view.
		fetchData();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Switches the view to updateView(true, false), then repeats the info request.
	 */
	public void clickErrorLayout() {
		getView().updateView(true, false);
		fetchData();
	}

	public void close() {
		clickNavigation();
	}

	public void clickNavigation() {
		if (!isViewAttached()) {
			return;
		}
		
		// While loading, the pending request is cancelled; otherwise a running refund animation is
		// stopped. The screen finishes in both cases.
		if (getView().isLayoutLoadingShown()) {
			if (mHttpChannel != null) {
				mHttpChannel.cancel();
			}
		} else {
			if (getView().getAnimRefund() != null
					&& getView().getAnimRefund().isRunning()) {
				getView().getAnimRefund().cancel();
			}
		}
		
		getView().finish();
	}

	// 放弃退款按钮
	public void clickBtnLeft() {

		// Asks the server to keep the purchase. The progress dialog is shown right after the
		// request starts, and cancelling the dialog cancels mHttpChannel.
		mHttpChannel = new HttpChannel();
		mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel absHttpChannel, int type, Object obj) {
				switch (type) {
				case 0:
					APP.hideProgressDialog();
					APP.showToast(R.string.network_general_error);
					break;
				case 5:
					APP.hideProgressDialog();
					String msg = "";
					try {
						JSONObject js = new JSONObject((String) obj);
						// optInt without a default yields 0 when the code is missing, so such a
						// response counts as success here.
						int code = js.optInt("code");
						if (code == 0) {
							APP.showToast(R.string.refund_left_success);

							// Saving the asset and closing the screen run on the UI thread, while
							// the success toast above is shown straight from the listener.
							IreaderApplication.getInstance().runOnUiThread(
									new Runnable() {
										public void run() {
											RefundManager.saveAsset(mBookId);
											getView().finish();
										}
									});
							// This break leaves the switch and skips the error toast below.
							break;
						} else {
							msg = js.optString("msg");
						}
					} catch (Exception e) {
					}

					// A non-zero code without a msg, or a body that is not valid JSON, falls back
					// to the generic error text.
					if (STR.isEmptyNull(msg)) {
						msg = APP.getString(R.string.error_common_progress);
					}
					APP.showToast(msg);
					break;
				default:
					break;
				}
			}
		});
		mHttpChannel.getUrlString(BookUrlBuilder.getAssetKeepUrl(mBookId));

		APP.showProgressDialog(APP.getString(R.string.common_tip_progress),
				new APP.OnDialogEventListener() {
					@Override
					public void onCancel(Object obj) {
						mHttpChannel.cancel();
					}
				});
	}

	// 我要退款 按钮
	public void clickBtnRefund() {

		mHttpChannel = new HttpChannel();
		mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel absHttpChannel, int type, Object obj) {
				switch (type) {
				case 0:
					APP.hideProgressDialog();
					APP.showToast(R.string.network_general_error);
					break;
				case 5:
					APP.hideProgressDialog();
					String msg = "";
					try {
						JSONObject js = new JSONObject((String) obj);
						int code = js.optInt("code");
						// Handled like the keep request, except that success calls the view's
						// refundSuccess instead of saving the asset and closing.
						if (code == 0) {
							IreaderApplication.getInstance().runOnUiThread(
									new Runnable() {
										public void run() {
											getView().refundSuccess();
										}
									});
							break;
						} else {
							msg = js.optString("msg");
						}
					} catch (Exception e) {
					}

					if (STR.isEmptyNull(msg)) {
						msg = APP.getString(R.string.error_common_progress);
					}
					APP.showToast(msg);
					break;
				default:
					break;
				}
			}
		});
		mHttpChannel.getUrlString(BookUrlBuilder.getAssetRefundUrl(mBookId));

		APP.showProgressDialog(APP.getString(R.string.common_tip_progress),
				new APP.OnDialogEventListener() {
					@Override
					public void onCancel(Object obj) {
						mHttpChannel.cancel();
					}
				});
	}

	public void jumpReport() {
		PluginRely.jumpReadReport(mJumpUrlReport);
	}

	private void fetchData() {
		// A missing or non-positive id shows a data error and the failed state, and no request is
		// sent.
		if (mBookId <= 0) {
			APP.showToast(R.string.error_data);
			getView().updateView(false, false);
			return;
		}
		mHttpChannel = new HttpChannel();
		mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel channel, int type, Object obj) {
				switch (type) {
				case 0:
					fetchFail("");
					break;
				case 5:
					parseData(obj);
					break;
				default:
					break;
				}
			}
		});
		String url = BookUrlBuilder.getRefundInfoUrl(mBookId);
		mHttpChannel.getUrlString(url);
	}

	private void parseData(final Object obj) {
		// Parsing runs inside runOnUiThread, so the fields and the view are updated together on
		// the UI thread.
		IreaderApplication.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				try {
					JSONObject js = new JSONObject((String) obj);
					// The default of -1 makes a response without a code a failure, unlike the
					// button handlers.
					int code = js.optInt("code", -1);
					if (code == 0) {
						JSONObject jsData = null;
						jsData = js.optJSONObject("body");
						// A missing body leaves jsData null. This call then throws, and the catch
						// reports a failure with no message.
						JSONObject jsBookinfo = jsData.optJSONObject("bookInfo");
						if (jsBookinfo != null) {
							mBookPicUrl = jsBookinfo.optString("picUrl");
							mBookName = jsBookinfo.optString("displayBookName");
							mBookAuthor = jsBookinfo.optString("bookAuthor");
						}
						JSONObject jsReadinfo = jsData.optJSONObject("readInfo");
						if (jsReadinfo != null) {
							mReadCount = jsReadinfo.optInt("readWordNum");
							mReadTime = jsReadinfo.optInt("rtTime");
							mReadSpeed = jsReadinfo.optInt("readingSpeed");
						}
						mJumpUrlReport = jsData.optString("reportUrl");

						JSONObject jsNotinfo = jsData.optJSONObject("noteInfo");
						if (jsNotinfo != null) {
							mReadNoteCount = jsNotinfo.optInt("totalNum");
						}
						JSONObject jsMarinfo = jsData.optJSONObject("marvellousInfo");
						if (jsMarinfo != null) {
							mMarvellousStr = jsMarinfo.optString("content");
						}
						JSONArray jsLstInfo = jsData.optJSONArray("noticeList");
						// The list is cleared before filling, so a retry after an earlier success
						// does not duplicate the notices.
						mLstNotice.clear();
						if (jsLstInfo != null) {
							for (int i = 0, size = jsLstInfo.length(); i < size; i++) {
								// A non-string entry fails this cast and ends the whole parse in
								// fetchFail.
								mLstNotice.add((String) jsLstInfo.get(i));
							}
						}

						fetchSuccess();
					} else {
						String msg = js.optString("msg");
						fetchFail(msg);
					}
				} catch (Exception e) {
					fetchFail("");
				}
			}
		});
	}

	private void fetchSuccess() {
		if (isViewAttached()) {
			getView().updateView(false, true);
		}
	}

	/**
	 * Called from the network listener for event 0 and from parseData. It posts to the UI thread,
	 * shows msg only when it is non-empty, then puts the view in its failed state.
	 */
	private void fetchFail(final String msg) {
		IreaderApplication.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!STR.isEmptyNull(msg)) {
					APP.showToast(msg);
				}
				if (isViewAttached()) {
					getView().updateView(false, false);
				}
			}
		});
	}

}
