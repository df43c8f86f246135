/*
 * Wraps the caller's buy callback for checkAndBuy. When the asset-status reply arrives, it hides
 * the progress dialog opened there and picks a toast or a view refresh from the result and the
 * presenter's purchaseState. It then passes the result on to buyCallback. Failures hide the dialog
 * and show the server message, but are not forwarded to buyCallback.
 */
package com.torbedor.iReader.ui.presenter;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.window.IRequestCallback;
import com.torbedor.read.iReader.plugin.R;

class PurchaseCallback implements IRequestCallback {

    final IRequestCallback buyCallback;
    final OrderPresenter presenter;

    PurchaseCallback(OrderPresenter orderPresenter, IRequestCallback callback) {
        presenter = orderPresenter;
        buyCallback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        // The cast expects an Integer; AssetStatusCallback passes purchaseState, boxed.
        handleResult((Integer) result);
    }

    public void handleResult(Integer result) {
        PluginRely.hideProgressDialog();
        // AssetStatusCallback sets purchaseState before calling onSuccess with it, so result and
        // purchaseState agree. -1 refreshes the order view, 1 or 2 shows the already-bought toast,
        // and 0 shows the free toast.
        if (result == -1) {
            presenter.refreshPurchaseView();
        } else if (presenter.purchaseState == 2 || presenter.purchaseState == 1) {
            APP.showToast(R.string.tips_already_buy_book);
        } else if (presenter.purchaseState == 0) {
            APP.showToast(R.string.tips_buy_free);
        }

        if (buyCallback != null) {
            buyCallback.onSuccess(result);
        }
    }

    @Override
    public void onFailed(int errorCode, String msg) {
        PluginRely.hideProgressDialog();
        if (!TextUtils.isEmpty(msg)) {
            APP.showToast(msg);
        }
    }
}
