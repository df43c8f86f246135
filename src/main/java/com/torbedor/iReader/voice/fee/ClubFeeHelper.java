/*
 * Keeps one pending audio book order per fee key and answers it at most once. feeAsync registers a
 * FeeResponse with its callback under the key, posts the order and reads the reply on the HTTP
 * listener. Download info answers the order at once, an order command opens the pay page, and
 * anything else cancels it. The pay page later calls onFeeSuccess, onSuccess, onFail or onCancel
 * with the same key. Each of these ends in take, which removes the entry, so the first answer for
 * a key wins and later ones are dropped. onResume and onPause only track which book's page is in
 * front.
 */
package com.torbedor.iReader.voice.fee;

import android.text.TextUtils;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.tools.ZYJSON;
import com.torbedor.iReader.voice.base.VoiceActionCallback;
import com.torbedor.iReader.voice.entity.ClubFeeBean;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 有声购买: sends audio book orders and hands each outcome to the callback of its fee key
 * ("bookId_audioId_buy" for batch orders, "bookId_audioId_play" for play orders). The pay
 * page (JSPayProtocol) reports back through onFeeSuccess/onSuccess/onFail/onCancel.
 */
public class ClubFeeHelper {

    private static final ClubFeeHelper sInstance = new ClubFeeHelper();

    /**
     * Pending orders by fee key; a new order with a key that is already here replaces the earlier
     * entry.
     */
    private final Map<String, FeeRequest> mRequests = new HashMap<>();

    private int mResumedBookId = -1;

    private static class FeeRequest {
        final FeeResponse response;
        final VoiceActionCallback<FeeResponse> callback;

        FeeRequest(FeeResponse response, VoiceActionCallback<FeeResponse> callback) {
            this.response = response;
            this.callback = callback;
        }
    }

    public static ClubFeeHelper getInstance() {
        return sInstance;
    }

    public static String makeKey(int bookId, int audioId, boolean isBatch) {
        return bookId + "_" + audioId + (isBatch ? "_buy" : "_play");
    }

    public void feeAsync(int type, int bookId, ArrayList<Integer> cids, String fromPage, int key, boolean isBatch,
                         int quality, VoiceActionCallback<FeeResponse> callback) {
        // The key uses the first chapter id, or 0 for a null or empty list; bookId 100 with cids
        // [3,4,5] as a batch gives "100_3_buy".
        int audioId = cids == null || cids.isEmpty() ? 0 : cids.get(0);
        FeeResponse response = new FeeResponse();
        response.mType = type;
        response.mBookId = bookId;
        response.mChapterIds = cids;
        response.mQuality = quality;
        response.mKey = makeKey(bookId, audioId, isBatch);
        // Every read and write of the map, here and in take, holds the map's lock.
        synchronized (mRequests) {
            mRequests.put(response.mKey, new FeeRequest(response, callback));
        }
        // The listener answers by key, not by the response object, so if another path has already
        // answered the key it finds nothing.
        final String feeKey = response.mKey;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventType, Object data) {
                // Event 0 fails the order with no exception; event 5 carries the reply text, which
                // is parsed twice, once as a ClubFeeBean and once as raw JSON.
                if (eventType == 0) {
                    onFail(feeKey, null);
                } else if (eventType == 5) {
                    try {
                        ClubFeeBean bean = ZYJSON.parseObject((String) data, ClubFeeBean.class);
                        // An audio to be bought: the body is the command that opens its order (the
                        // pay page, which answers through JSPayProtocol.orderVoice).
                        final String order = new JSONObject((String) data).optString("body");
                        // Download info means the audio can be fetched now: the order succeeds
                        // with its url, token and type, and isHighQuality becomes the quality.
                        if (bean != null && bean.mDownloadInfo != null) {
                            onSuccess(feeKey, bean.mDownloadInfo.mDownloadUrl, bean.mDownloadInfo.mToken,
                                    bean.mDownloadInfo.mType, true, null, bean.mDownloadInfo.isHighQuality);
                        } else if (order.contains("\"Action\"")) {
                            // The command runs on the UI thread; the request stays registered
                            // until the pay page answers with the same key.
                            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new JavascriptAction().do_command(order);
                                }
                            });
                        } else {
                            // A reply with neither download info nor an order command ends as a
                            // cancel.
                            onCancel(feeKey);
                        }
                    } catch (Exception e) {
                        // Malformed JSON or a reply that is not a String fails the order with the
                        // exception.
                        onFail(feeKey, e);
                    }
                }
            }
        });
        // Example: type 26, bookId 100 and fromPage "detail" append
        // "&reqType=26&id=100&fromPage=detail" to the fee URL.
        StringBuilder url = new StringBuilder(URL.appendURLParam(URL.URL_VOICE_FEE)).append("&reqType=").append(type)
                .append("&id=").append(bookId).append("&fromPage=").append(fromPage);
        // The post body lists every chapter id joined by commas, e.g.
        // "reqType=26&albumId=100&audioId=3,4,5&quality=0"; a null or empty list sends audioId=0.
        channel.getUrlString(url.toString(), FeeUtil.createPostParams(type, bookId,
                cids == null || cids.isEmpty() ? String.valueOf(audioId) : TextUtils.join(",", cids), quality).getBytes());
    }

    /**
     * Removing the entry is what lets each key be answered only once; a null or unknown key gives
     * null.
     */
    private FeeRequest take(String key) {
        synchronized (mRequests) {
            return key == null ? null : mRequests.remove(key);
        }
    }

    /**
     * An order of bookId was paid; the request is answered like onSuccess.
     */
    public void onFeeSuccess(int bookId, String key, String url, String token, String type, boolean success,
                             Runnable autoBuyCallback) {
        // bookId is not used, and quality is reported as 0.
        onSuccess(key, url, token, type, success, autoBuyCallback, 0);
    }

    public void onSuccess(String key, String url, String token, String type, boolean success, Runnable autoBuyCallback,
                          int quality) {
        FeeRequest request = take(key);
        // An unknown or already answered key is ignored.
        if (request == null) {
            return;
        }
        // The fields are filled even when success is false, so onActionFailed also sees the url
        // and token.
        request.response.mDownloadUrl = url;
        request.response.mToken = token;
        request.response.mTokenType = type;
        request.response.mQuality = quality;
        // With no callback, the request is still removed.
        if (request.callback != null) {
            if (success) {
                request.callback.onActionSuccess(request.response);
            } else {
                request.callback.onActionFailed(request.response);
            }
        }
    }

    public void onFail(String key, Exception e) {
        FeeRequest request = take(key);
        if (request != null && request.callback != null) {
            // e is null when the HTTP event reported a failure without an exception.
            request.response.mError = e;
            request.callback.onActionFailed(request.response);
        }
    }

    public void onCancel(String key) {
        FeeRequest request = take(key);
        if (request != null && request.callback != null) {
            request.callback.onActionCancel(request.response);
        }
    }

    /**
     * The page of bookId is in front (-1 after onPause).
     */
    public void onResume(int bookId, int chapterId, int type, boolean force) {
        // Only bookId is kept; chapterId, type and force are not used.
        mResumedBookId = bookId;
    }

    public void onPause() {
        mResumedBookId = -1;
    }
}
