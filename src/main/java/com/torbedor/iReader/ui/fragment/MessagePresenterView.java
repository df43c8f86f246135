/*
 * Fetches the message centre's index over HTTP and hands the result to the attached
 * MessageFragment. The fragment gets either a parsed MessageNavResponse or an error code and
 * message. loadData starts the request, and its listener turns a failure into error -1 and passes
 * response text to parse, which reads code, msg and body with fastjson. Each outcome is posted to
 * the fragment's Handler and delivered only if the view is attached both when it is posted and
 * when it runs.
 */
package com.torbedor.iReader.ui.fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.message.data.MessageNavResponse;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

/**
 * 消息中心页的Presenter：拉取消息Tab列表与信件，结果交给MessageFragment
 */
public class MessagePresenterView extends FragmentPresenter<MessageFragment> {

    public MessagePresenterView(MessageFragment view) {
        super(view);
    }

    public void loadMessages() {
        loadData();
    }

    /**
     * 请求消息首页, 成功回调onDataLoaded, 失败回调onLoadError
     */
    public void loadData() {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel request, int operation, Object param) {
                switch (operation) {
                    case 0: // request failed
                        postError(-1, "");
                        break;
                    case 5: // response text received
                        parse((String) param);
                        break;
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_MSG_INDEX));
    }

    private void parse(String data) {
        final MessageNavResponse result;
        try {
            // Any parse problem lands in the catch and is reported as code -1 with an empty
            // message. That includes text that is not JSON, null data, or a body that does not map
            // to MessageNavResponse.
            JSONObject root = JSON.parseObject(data);
            int code = root.getIntValue("code");
            // A nonzero server code passes through unchanged with the server's msg text; for
            // example, code 401 and its message reach onLoadError as they are.
            if (code != 0) {
                postError(code, root.getString("msg"));
                return;
            }
            result = root.getObject("body", MessageNavResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            postError(-1, "");
            return;
        }
        // The result goes through the fragment's Handler rather than being delivered from inside
        // the HTTP callback.
        post(new Runnable() {
            @Override
            public void run() {
                // Checked again when the Runnable runs, because the fragment may detach between
                // post and run.
                if (isViewAttached()) {
                    mView.onDataLoaded(result);
                }
            }
        });
    }

    private void postError(final int code, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                if (isViewAttached()) {
                    mView.onLoadError(code, msg);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        // With no attached view or no Handler, the Runnable is never posted and the fragment hears
        // nothing.
        if (isViewAttached() && mView.getHandler() != null) {
            mView.getHandler().post(runnable);
        }
    }
}
