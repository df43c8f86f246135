/*
 * Serializable tree for a subscription order. action and downloadInfo describe what to fetch,
 * chargingInfo describes what it costs, and mChapPackInfo, mAdInfo and mPreReadValue are extras.
 * The nested ChargingInfo and AdInfo are Serializable with their own serialVersionUID, so the
 * whole order serializes as one object.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

import java.io.Serializable;

/**
 * 订阅阅读订单(服务器回复的 Data): 动作、章节下载信息、计费信息；章节包订单带 mChapPackInfo
 */
public class ReadOrder implements Serializable {
    private static final long serialVersionUID = -7404712655925271264L;

    public String action;
    public DownloadInfo downloadInfo;
    public ChargingInfo chargingInfo;
    public ChapPackFeeInfo mChapPackInfo;
    public AdInfo mAdInfo;
    /** 订购页上预读的章节内容 */
    public String mPreReadValue;

    public static class ChargingInfo implements Serializable {
        private static final long serialVersionUID = 3090813521367785522L;

        public float price;
        /** -1 免费, 0 需确认, 2 自动订阅等 */
        public int feeType;
        public boolean firstPay;
        public String orderUrl;
        public String discountInfo;
        public int nextCacheMaxNum;
    }

    public static class AdInfo implements Serializable {
        private static final long serialVersionUID = -2581733064004536270L;

        public String mDesc;
        public String mUrl;
    }
}
