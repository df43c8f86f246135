package com.torbedor.iReader.protocol;

import android.accounts.NetworkErrorException;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.fee.FeeHuaFuBao2;
import com.torbedor.iReader.core.fee.FeeMM;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.fee.FeePayeco;
import com.torbedor.iReader.core.fee.FeeQQWallet;
import com.torbedor.iReader.core.fee.FeeSMS2;
import com.torbedor.iReader.core.fee.FeeSMS3;
import com.torbedor.iReader.core.fee.FeeSMS4;
import com.torbedor.iReader.core.fee.FeeSMSBase;
import com.torbedor.iReader.core.fee.FeeUniPayWo;
import com.torbedor.iReader.core.fee.FeeUnionPay;
import com.torbedor.iReader.core.fee.FeeWx;
import com.torbedor.iReader.core.fee.FeeZhiFuBao3;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskDispatcher;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ZYJSON;
import com.torbedor.iReader.voice.entity.ClubFeeBean;
import com.torbedor.iReader.voice.fee.ClubFeeHelper;
import com.torbedor.iReader.voice.fee.FeeUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JSPayProtocol {

    /**
     * When the audio id in the fee key equals this value, doOrderBuy reports success without
     * checking the requested id list.
     */
    private static final String PLUGIN_JUST_CLICK_ORDER = "0";

    /** 是否可以执行下一步, 默认true可以，如果需要延迟，下一步要保存该状态看是否需要延迟 */
    private boolean mIsCanPay = true;

    /** 防止频繁点击延迟10秒执行 */
    private long mFrequentlyClickTime = 10000;


    // unionpay
    private FeeUnionPay onUnionPay(JSONObject jsonData) {
        // A missing ChargingChannel, a failed initFormJson or any exception all give null, which
        // recharge reports as message 602 with arg 2.
        try {
            final JSONObject pay_channel = jsonData.optJSONObject("ChargingChannel");
            final String Channel = pay_channel.optString("Channel", "");
            final JSONObject ChannelData = pay_channel.optJSONObject("ChannelData");
            FeeUnionPay fee_pay = new FeeUnionPay(Channel);
            if (fee_pay.initFormJson(ChannelData))

                return fee_pay;
            else
                return null;

        } catch (Exception s) {
        }
        return null;
    }

    /**
     * Maps type to a fee class, fills it from jsonSMS and runs it with func as its purpose; an
     * unknown type leaves fee null.
     */
    private void do_sms(String type, JSONObject jsonSMS, int func) {
        FeeSMSBase fee = null;
        if (type.equalsIgnoreCase("sms2")) {
            fee = new FeeSMS2();
        } else if (type.equalsIgnoreCase("sms3")) {
            fee = new FeeSMS3();
        } else if (type.equalsIgnoreCase("sms4")) {
            fee = new FeeSMS4();
        } else if (type.equalsIgnoreCase("sms5")) {
            fee = new FeeHuaFuBao2();
        } else if (type.equalsIgnoreCase("alipay")) {
            fee = new FeeZhiFuBao3();
        } else if (type.equalsIgnoreCase("mm")) {
            fee = new FeeMM();
        } else if (type.equalsIgnoreCase("unicom_wo")) {
            fee = new FeeUniPayWo();
        } else if (type.equalsIgnoreCase("weixin")) {
            fee = new FeeWx();
        } else if (type.equalsIgnoreCase("qqwallet")) {
            fee = new FeeQQWallet();
        } else if (type.equalsIgnoreCase("payeco") && mIsCanPay) {
            // Clears the flag now and restores it on the app handler after mFrequentlyClickTime
            // (10000 ms), so only one payeco payment starts per 10 seconds.
            mIsCanPay = false;
            fee = new FeePayeco();
            // 延迟执行
            APP.getCurrHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsCanPay = true;
                }
            }, mFrequentlyClickTime);
        }
        if (fee != null && fee.initFormJson(jsonSMS)) {
            fee.mFeePurpose = func;
            // Every type except sms4 shows the progress dialog before exec.
            if (!type.equalsIgnoreCase("sms4")) {
                fee.showSMSProgressDialog(APP.getString(R.string.dealing_tip));
            }
            fee.exec();
        } else if (mIsCanPay) {
            APP.sendMessage(602, func, 0);
        }
    }

    // 下载订单
    public void order(JSONObject jsonData) {
        try {
            String action = jsonData.optString("Action");
            String data = jsonData.optString("Data");
            // Data is parsed with fastjson; a null result skips all work, and a missing
            // downloadInfo or chargingInfo throws and is only logged.
            ReadOrder order = JSON.parseObject(data, ReadOrder.class);

            if (null != order) {
                order.action = action;
                // 普通电子书
                if (2 == order.downloadInfo.type || 5 == order.downloadInfo.type) {
                    ReadOrderTaskDispatcher.getInstance().dispatchReadOrder(order);
                } else { // 版权图书
                    String downloadURL = order.downloadInfo.downloadUrl;

                    downloadURL = URL.appendURLParam(downloadURL);
                    String name = order.downloadInfo.bookName;
                    String PathName = PATH.getBookDir() + name;
                    // Rejects a bookName that resolves outside the book directory, such as one
                    // starting with "../", before any fee state is set.
                    if (!isInsideDir(PATH.getBookDir(), PathName)) {
                        LOG.E("json", "do_order:bookName");
                        return;
                    }

                    int BookID = order.downloadInfo.bookId;
                    int feeUnit = order.downloadInfo.feeUnit;

                    FeeManager.getInstance().setCurrFeeDownloadURL(downloadURL);
                    FeeManager.getInstance().setEBK3DownloadInfo(BookID, PathName,
                            URL.appendURLParam(downloadURL));

                    int feeType = order.chargingInfo.feeType;

                    // Only fee types -1 and 2 post message 601 with arg1 1; arg2 is 1 when feeUnit
                    // is 10 and 0 otherwise, so feeUnit 10 gives (601, 1, 1).
                    if (feeType == -1 || feeType == 2) {

                        APP.sendMessage(601, 1, feeUnit == 10 ? 1 : 0);
                    } else {
                        LOG.E("json", "do_order:FeeType" + feeType);
                    }
                }
            }

        } catch (Exception s) {
            LOG.E("json", "do_order");
        }
    }

    // 充值
    public void recharge(JSONObject jsonData) {
        try {
            // getString throws when ChargingType is missing; the exception is caught below and
            // only logged.
            String type = jsonData.getString("ChargingType");
            if (type != null) {
                if (type.equalsIgnoreCase("sms2") || type.equalsIgnoreCase("sms3")
                        || type.equalsIgnoreCase("sms4") || type.equalsIgnoreCase("sms5")
                        || type.equalsIgnoreCase("alipay") || type.equalsIgnoreCase("mm")
                        || type.equalsIgnoreCase("unicom_wo") || type.equalsIgnoreCase("weixin") || type
                        .equalsIgnoreCase("qqwallet") || type.equalsIgnoreCase("payeco")) {

                    // 充值
                    JSONObject jsonSMS = jsonData.getJSONObject("Charging");
                    // Purpose 2 marks the fee as a recharge; do_sms passes it to the fee and to
                    // any 602 failure message.
                    do_sms(type, jsonSMS, 2);

                } else if (type.equalsIgnoreCase("UnionPay")) {

                    FeeUnionPay pay = onUnionPay(jsonData);
                    if (pay != null) {
                        pay.showSMSProgressDialog(APP.getString(R.string.dealing_tip));
                        pay.exec();
                    } else {
                        APP.sendMessage(602, 2, 0);
                    }
                }
            }
        } catch (Exception s) {
            LOG.E("json", "recharge error");
        }
    }

    /**
     * Exact match against the comma-split list with no trimming: "12,34" contains "34", but "12,
     * 34" does not, because the item is " 34"; null inputs give false.
     */
    private boolean containsRequestAudio(String audioIdString, String reqAudioId) {
        boolean isContains = false;
        String[] ids = splitAudioId(audioIdString);
        if (ids == null || reqAudioId == null) {
            return isContains;
        }
        for (int i = 0; i < ids.length; i ++) {
            if (reqAudioId.equals(ids[i])) {
                isContains = true;
                break;
            }
        }
        return isContains;
    }

    /**
     * Missing Data, albumId or action throws out of this method. Before the branches, it records
     * fee success and runs the auto-buy callback on the UI thread.
     */
    public void orderVoice(final JSONObject paramJson) throws Exception {
        final JSONObject jsonData = paramJson.getJSONObject("Data");
        final int bookId = jsonData.getInt("albumId");
        final String audioIdString = jsonData.optString("audioId");
        int reqType = jsonData.optInt("reqType");
        final String fromType = jsonData.optString("fromType");
        final boolean isBatch = "batch".equals(fromType);
        final String key = jsonData.getString("action");

        // Updates the album's auto-order setting only when the request carries IsWarn; a
        // non-boolean IsWarn is printed and taken as false.
        final Runnable supportAutoBuyCallback = new Runnable() {

            @Override
            public void run() {
                if (jsonData.has("IsWarn")) {
                    boolean isWarn = false;
                    try {
                        isWarn = jsonData.getBoolean("IsWarn");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    FeeManager.getInstance().updateAutoOrder(bookId, isWarn);
                }
            }
        };

        ClubFeeHelper.getInstance().onFeeSuccess(bookId, key, "", "", "", true,
                supportAutoBuyCallback);
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (null != supportAutoBuyCallback) {
                    supportAutoBuyCallback.run();
                }
            }
        });
        // 批量的是加入书架
        if (isBatch) {
            add2Bookshelf(jsonData, supportAutoBuyCallback);
            APP.sendEmptyMessage(601, 3000);
            return;
        }

        // The action key is split on "_", and its second part is taken as the audio id, so
        // "buy_34" gives ["buy", "34"]. A key with no "_" ends here with a delayed 601.
        final String[] feeKey = splitClientFeeKey(key);
        if (feeKey == null || (feeKey != null && feeKey.length < 2)) {
            APP.sendEmptyMessage(601, 3000);
            return;
        }
        // For any key containing "buy", reqType is forced to 0, and doOrderBuy receives it as the
        // quality argument.
        if (key.contains("buy")) {
            reqType = 0;
            doOrderBuy(feeKey, audioIdString, jsonData, supportAutoBuyCallback, bookId, key, reqType);
        } else {
            doOrderPlay(feeKey, audioIdString, jsonData, supportAutoBuyCallback, bookId, key, reqType, fromType);
        }
    }



    /**
     * When the audio was bought, or the key holds the special id, success is reported with empty
     * download fields. Otherwise the album is shelved and the fee is cancelled. Both paths post a
     * delayed 601.
     */
    private void doOrderBuy(String[] feeKey, String audioIdString, JSONObject jsonData, Runnable supportAutoBuyCallback, int bookId, String key, int quality) {
        final String audioId = feeKey[1];
        if (PLUGIN_JUST_CLICK_ORDER.equals(audioId) || containsRequestAudio(audioIdString, audioId)) { // 当前的声音都被批量了
            ClubFeeHelper.getInstance().onSuccess(key, "", "", "", true, supportAutoBuyCallback, quality);
        } else {
            add2Bookshelf(jsonData, supportAutoBuyCallback);
            ClubFeeHelper.getInstance().onCancel(key);
        }
        APP.sendEmptyMessage(601, 3000);
    }

    /**
     * Asks the server for the batch fee result only when the key's audio id is in the requested
     * list; otherwise it shelves the album and cancels like doOrderBuy.
     */
    private void doOrderPlay(final String[] feeKey, String audioIdString, JSONObject jsonData, final Runnable supportAutoBuyCallback, int bookId, final String key, int reqType, String fromType) {
        if (containsRequestAudio(audioIdString, feeKey[1])) { // 当前的声音都被批量了
            // A non-numeric audio id throws NumberFormatException here, which propagates out of
            // orderVoice.
            final int audioId = Integer.valueOf(feeKey[1]);
            HttpChannel httpChannel = new HttpChannel();
            httpChannel.setOnHttpEventListener(new OnHttpEventListener() {

                @Override
                public void onHttpEvent(AbsHttpChannel absHttpChannel, int eventId, Object data) {
                    switch (eventId) {

                        // Event 0 is treated as a network failure: the fee fails and 601 is sent
                        // at once, without delay.
                        case 0:
                            ClubFeeHelper.getInstance().onFail(key,
                                    new NetworkErrorException(APP.getString(R.string.online_net_error_tip)));
                            APP.sendEmptyMessage(601);
                            break;
                        case 5:
                            try {
                                // An answer without download info (not paid) is a failure: the
                                // page is told the order did not go through (602).
                                String dataStr = (String) data;
                                ClubFeeBean bean = ZYJSON.parseObject(dataStr, ClubFeeBean.class);
                                if (bean == null || bean.mDownloadInfo == null) {
                                    ClubFeeHelper.getInstance().onFail(key, new Exception(new JSONObject(dataStr).optString("msg")));
                                    APP.sendEmptyMessage(602);
                                    break;
                                }
                                ClubFeeHelper.getInstance().onSuccess(key, bean.mDownloadInfo.mDownloadUrl,
                                        bean.mDownloadInfo.mToken, bean.mDownloadInfo.mType, true, supportAutoBuyCallback, bean.mDownloadInfo.isHighQuality);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ClubFeeHelper.getInstance().onFail(key, e);
                            }
                            APP.sendEmptyMessage(601, 3000);
                            break;
                    }
                }
            });
            // The query carries reqType, the album id as id, fromType and the book store plugin
            // version.
            StringBuilder urlStr = new StringBuilder(
                    URL.appendURLParam(URL.URL_VOICE_BATCH_FEE)).append("&reqType=").append(reqType)
                    .append("&id=").append(bookId).append("&fromType=").append(fromType).append("&plug=").append(PluginManager.getBookStoreVersion());
            // The POST body is built from reqType, the album id and the numeric audio id, with 0
            // as the last argument.
            httpChannel.getUrlStringSync(urlStr.toString(),
                    FeeUtil.createPostParams(reqType, bookId, audioId, 0).getBytes());
        } else {
            add2Bookshelf(jsonData, supportAutoBuyCallback);
            ClubFeeHelper.getInstance().onCancel(key);
            APP.sendEmptyMessage(601, 3000);
        }
    }

    /**
     * optString turns each missing key into an empty string, so a bookshelf entry is always built.
     * The auto-buy callback then runs on the calling thread.
     */
    private void add2Bookshelf(JSONObject jsonData, Runnable autoBuyCallback) {
        HashMap<String, String> bookInfo = new HashMap<String, String>();
        bookInfo.put("type", jsonData.optString("reqType"));
        bookInfo.put("albumId", jsonData.optString("albumId"));
        bookInfo.put("player", jsonData.optString("player"));
        bookInfo.put("albumName", jsonData.optString("albumName"));
        bookInfo.put("pic", jsonData.optString("pic"));
        PluginRely.add2Bookshelf(bookInfo);
        if (null != autoBuyCallback) {
            autoBuyCallback.run();
        }
    }

    /**
     * Both paths are made canonical so that ".." and symlinks are resolved before comparing.
     * Appending the separator keeps "/sd/booksX/a" from matching base "/sd/books". An IOException
     * counts as outside.
     */
    private boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private String[] splitAudioId(String audioString) {
        // Splits on commas; a null string gives null, which containsRequestAudio treats as no
        // match.
        return audioString != null ? audioString.split(",") : null;
    }

    private String[] splitClientFeeKey(String FeeKeyString) {
        // A key with no "_" yields a one-element array, which orderVoice rejects as shorter than
        // two.
        return FeeKeyString != null ? FeeKeyString.split("_") : null;
    }
}
