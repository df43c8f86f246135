package com.torbedor.iReader.core.drm;

/**
 * 服务器时间同步结果回调
 */
public interface DrmCallback {
    /**
     * @param timeStamp 服务器返回的时间戳
     */
    void onSuccess(String timeStamp);

    /**
     * @param msg 失败信息，可能为null
     */
    void onFailure(String msg);
}
