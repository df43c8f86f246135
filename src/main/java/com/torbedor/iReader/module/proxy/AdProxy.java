package com.torbedor.iReader.module.proxy;

/**
 * 广告模块代理
 */
public interface AdProxy {
    /**
     * 第三方广告的联网开关
     */
    boolean isSwitchOn();
}
