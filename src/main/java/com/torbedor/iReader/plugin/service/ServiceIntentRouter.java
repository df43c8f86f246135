/*
 * Scopes an implicit service Intent to this app's package, changing the passed Intent in place and
 * returning it.
 */
package com.torbedor.iReader.plugin.service;

import android.content.Context;
import android.content.Intent;

/**
 * 启动、停止、绑定服务前的 Intent 处理: 只有 action 的隐式 Intent 限定到本应用的包内，
 * 系统不接受隐式的服务 Intent。
 */
public class ServiceIntentRouter {

    private ServiceIntentRouter() {
    }

    public static Intent route(Context context, Intent service) {
        // A null argument leaves the intent as it came.
        if (service == null || context == null) {
            return service;
        }
        if (service.getComponent() == null && service.getPackage() == null) {
            service.setPackage(context.getPackageName());
        }
        return service;
    }
}
