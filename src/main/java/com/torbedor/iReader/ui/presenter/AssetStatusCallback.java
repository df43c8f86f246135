/*
 * Handles the reply to an asset-status request started by OrderPresenter.requestAssetStatus. The
 * reply's "status" is written into the presenter's shared purchaseState, status 2 is recorded
 * locally through RefundManager.saveAsset, and the value is then passed to the optional
 * IRequestCallback. A failed request posts a NetErrorRunnable to the UI thread. The success and
 * server-error paths call the callback directly from the event.
 */
package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.core.fee.RefundManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.window.IRequestCallback;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.AbsHttpChannel;

import org.json.JSONObject;

import com.torbedor.net.netHelper.NetResponse;

class AssetStatusCallback implements OnHttpEventListener {

    final OrderPresenter presenter;
    final IRequestCallback callback;
    final int bookId;

    AssetStatusCallback(OrderPresenter orderPresenter, IRequestCallback iRequestCallback, int bookId) {
        presenter = orderPresenter;
        callback = iRequestCallback;
        this.bookId = bookId;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel event, int eventType, Object param) {
        // 0 为请求失败，5 为请求完成
        switch (eventType) {
            case 5:
                // A missing or non-string payload returns without touching purchaseState or the
                // callback.
                if (param == null || !(param instanceof String)) {
                    return;
                }
                NetResponse responseResult = NetResponse.parseObject(param.toString());
                if (responseResult.isSuccess()) {
                    JSONObject json = responseResult.bodyObject;
                    // A successful reply without a body also leaves purchaseState and the callback
                    // untouched.
                    if (json != null) {
                        presenter.purchaseState = json.optInt("status");
                        // Status 2 is the value checkAndBuy sets when RefundManager already holds
                        // the asset, so saving it here lets a later purchase attempt skip the
                        // request.
                        if (2 == presenter.purchaseState) {
                            RefundManager.saveAsset(bookId);
                        }
                        if (callback != null) {
                            callback.onSuccess(presenter.purchaseState);
                        }
                    }

                } else {
                    if (callback != null) {
                        callback.onFailed(responseResult.code, responseResult.msg);
                    }
                }

                break;
            case 0:
                PluginRely.runOnUiThread(new NetErrorRunnable(this));
                break;
            default:
                break;

        }
    }
}
