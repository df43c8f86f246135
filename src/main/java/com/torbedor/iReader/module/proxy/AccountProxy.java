package com.torbedor.iReader.module.proxy;

/**
 * 账号模块代理
 */
public interface AccountProxy {
    String getUserPhone();
}
