package com.torbedor.net.netHelper;

import com.torbedor.iReader.reject.VersionCode;

/**
 * 显示转换成 JavaBean, 减少不必要的样板代码
 * <pre>
 *     // 方式1
 *     NetHelper.getInstance().get(url, new NetCallback<JavaBean>() {
 *         public void onSuccess(JavaBean data, boolean isLoadedFormCache) {}
 *         public void onError(NetException e) {}
 *     }, "parm1", "parm2");
 *
 *     // 方式2
 *     NetHelper.getInstance().get(url, new BaseNetCallback<JavaBean>(fragmentPresenter, null) {
 *         public void onSuccess(JavaBean data, boolean isLoadedFormCache) {}
 *     }, "parm1", "parm2");
 *
 *         // 方式3
 *     NetHelper.getInstance().get(url, new BaseNetCallback<JavaBean>(fragmentPresenter, null) {
 *         public void onSuccess(JavaBean data, boolean isLoadedFormCache) {}
 *     });
 *
 * </pre>
 */
@VersionCode(11200)
public interface NetCallback<T> {

    /**
     * NetHelper calls this on the main thread. isLoadedFormCache is true when the data was parsed
     * from the cached response.
     */
    void onSuccess(T data, boolean isLoadedFormCache);

    /**
     * NetHelper calls this on the main thread for error codes, parse exceptions and network
     * failures.
     */
    void onError(NetException e);

}
