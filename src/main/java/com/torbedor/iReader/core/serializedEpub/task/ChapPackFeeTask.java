/*
 * Reads the server reply held in the inherited mFeeInfo once a chapter-pack fee request ends, then
 * tells observers either success with a ChapPackFeeInfo or failure. For pack actions 3 and 2 the
 * reply must carry Result "chapPackDownload" and a Charging status of 0 or -1. fastjson then
 * parses the DownLoadInfo text into a new info object. For action 1 the order fields under body
 * are copied into the info given to the constructor. Any exception while parsing is reported to
 * CrashHandler and turned into a failure.
 */
package com.torbedor.iReader.core.serializedEpub.task;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CoreResources;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.tools.STR;

import org.json.JSONObject;

final class ChapPackFeeTask extends FeeTask {

    /**
     * Only 1, 2 and 3 are handled in notifyTaskFinish; with any other value observers are never
     * notified.
     */
    private int mPackAction;
    /**
     * The action-1 branch fills this object and passes it to observers; the action 2 and 3
     * branches report a freshly parsed object instead.
     */
    private ChapPackFeeInfo mChapPackInfo;

    public ChapPackFeeTask(String url, int packAction, ChapPackFeeInfo packInfo) {
        super(url);
        this.mPackAction = packAction;
        this.mChapPackInfo = packInfo;
    }

    @Override
    public final String getKey() {
        // The prefix keeps this key distinct from the one FeeTask itself returns.
        return "ChapPackFeeTask_" + super.getKey();
    }

    @Override
    protected int getBookId() {
        return super.getBookId();
    }

    @Override
    public void notifyTaskFinish() {
        // packAction 为 3 或 2 时解析扣费结果和下载信息，为 1 时解析订单信息
        try {
            if (mPackAction == 3 || mPackAction == 2) {
                JSONObject json = new JSONObject(mFeeInfo);
                String result = json.optString("Result");
                String data = json.optString("Data");
                if (!STR.isEmptyNull(result) && !STR.isEmptyNull(data) && result.equalsIgnoreCase
                        ("chapPackDownload")) {
                    JSONObject jsonData = new JSONObject(data);
                    JSONObject jsonCharging = jsonData.optJSONObject("Charging");
                    if (jsonCharging != null) {
                        // A missing status yields -1000, which goes to the failure branch, as does
                        // every value other than 0 or -1.
                        int chargingStatus = jsonCharging.optInt("status", -1000);//默认值
                        if (chargingStatus == 0 || chargingStatus == -1) {//扣费成功 已签约
                            APP.showToast(CoreResources.STR_PACK_ACCEPT_SUCCESS);
                            APP.sendEmptyMessage(601);
                            String downLoadInfoJsonStr = jsonData.optString
                                    ("DownLoadInfo");
                            if (!STR.isEmptyNull(downLoadInfoJsonStr)) {
                                // Observers receive this new object, not mChapPackInfo, so fields
                                // set on the constructor's info are not carried over.
                                ChapPackFeeInfo mBarndInfo = JSON.parseObject
                                        (downLoadInfoJsonStr, ChapPackFeeInfo.class);
                                setChanged();
                                notifyObservers(true, mBarndInfo);
                            } else {
                                notifyTaskFail();
                            }
                        } else {
                            notifyTaskFail();
                        }
                    } else {
                        notifyTaskFail();
                    }
                } else { //下载品牌包失败
                    notifyTaskFail();
                }
            } else if (mPackAction == 1) {
                JSONObject json = new JSONObject(mFeeInfo);
                int code = json.optInt("code", -1);
                // If body is absent, json becomes null and the next call throws
                // NullPointerException, which the catch below turns into a failure.
                json = json.optJSONObject("body");
                int endIndex = json.optInt("maxChapId", 0);
                String bookName = json.optString("fileName", "");
                int orderType = json.optInt("type", -1);
                String downUrl = json.optString("downUrl");
                // A non-zero code or an order type of 0 fails. Missing fields default to -1, so a
                // reply without code fails while one without type passes.
                if (code != 0 || orderType == 0) {
                    notifyTaskFail();
                    return;
                }
                String assetInfo = json.optString("assetInfo");
                mChapPackInfo.bookName = bookName;
                mChapPackInfo.downloadURL = downUrl;
                mChapPackInfo.endIndex = endIndex;
                mChapPackInfo.assetInfo = assetInfo;
                setChanged();
                notifyObservers(true, mChapPackInfo);
            }
        } catch (Exception e) {
            if (e != null) {
                // The error is reported before the failure notice, so observers still hear back
                // after a bad reply.
                CrashHandler.throwCustomCrash(e);
                e.printStackTrace();
            }
            notifyTaskFail();
        }
    }
}
