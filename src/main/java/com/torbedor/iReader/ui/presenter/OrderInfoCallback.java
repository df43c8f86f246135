/*
 * Turns the read-message reply requested by OrderPresenter.requestReadMessage into an OrderInfo
 * and stores it in the presenter's public mOrderInfo, replacing any earlier value. That step runs
 * only for a completed event with a string payload, a successful NetResponse and a non-null body.
 * Every other case leaves mOrderInfo as it was. When the parsed object's field a is null, the book
 * id is passed to OrderLogger.logEmptyMessage.
 */
package com.torbedor.iReader.ui.presenter;

import com.alibaba.fastjson.JSON;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.AbsHttpChannel;

import org.json.JSONObject;

import readmessage.OrderInfo;
import bookshelf.OrderLogger;
import com.torbedor.net.netHelper.NetResponse;

class OrderInfoCallback implements OnHttpEventListener {

    final OrderPresenter owner;
    final int bookId;

    OrderInfoCallback(OrderPresenter p, int bookId) {
        owner =p;
        this.bookId = bookId;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel event, int eventType, Object param) {
        // 5 为请求完成
        switch (eventType) {
            case 5:
                if (param != null && param instanceof String) {
                    NetResponse responseResult = NetResponse.parseObject(param.toString());
                    if (responseResult.isSuccess()) {
                        JSONObject json = responseResult.bodyObject;
                        if (json != null) {
                            if (owner.mOrderInfo == null) {
                                owner.mOrderInfo = new OrderInfo();
                            }
                            // The org.json body is serialized back to text because fastjson's
                            // parseObject is given a string here.
                            owner.mOrderInfo = JSON.parseObject(
                                    json.toString(),
                                    OrderInfo.class
                            );
                            if(owner.mOrderInfo.a == null){
                                OrderLogger.logEmptyMessage(bookId);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
