/*
 * Fetches membership purchase info for one chapter of a book and reports it to a FetchListener.
 * fetchVip creates a new HttpChannel, attaches a listener and starts the request. On completion
 * the reply is parsed as JSON, and only code 0 with a body object mapped to VipBean counts as
 * success. Every other outcome calls onLoadFail, so each request ends in exactly one of the two
 * callbacks.
 */
package com.torbedor.iReader.ui.fetcher;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

/**
 * 拉取书籍的会员购买信息(URL_VIP_INFO)，回复的 body 即 VipBean；请求失败或回复不成功时 onLoadFail
 */
public class VipFetcher {

    public interface FetchListener {
        void onLoadSuccess(VipBean bean);

        void onLoadFail();
    }

    private final FetchListener mListener;

    public VipFetcher(FetchListener listener) {
        mListener = listener;
    }

    /**
     * Each call uses its own channel, so calls may overlap; mListener must not be null.
     */
    public void fetchVip(String bookId, String chapterId) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel event, int type, Object data) {
                // 0 为请求失败，5 为请求完成
                if (type == 0) {
                    mListener.onLoadFail();
                } else if (type == 5) {
                    VipBean bean = null;
                    try {
                        JSONObject json = new JSONObject((String) data);
                        // A missing code reads as -1 and fails. A reply that is not JSON, or a
                        // body that fastjson cannot map, is caught and also ends in onLoadFail.
                        if (json.optInt("code", -1) == 0 && json.optJSONObject("body") != null) {
                            bean = JSON.parseObject(json.optJSONObject("body").toString(), VipBean.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bean != null) {
                        mListener.onLoadSuccess(bean);
                    } else {
                        mListener.onLoadFail();
                    }
                }
            }
        });
        // The query is built by string concatenation, and the whole URL passes through
        // URL.appendURLParam before getUrlString receives it.
        channel.getUrlString(URL.appendURLParam(URL.URL_VIP_INFO + "?bookId=" + bookId + "&chapterId=" + chapterId));
    }
}
