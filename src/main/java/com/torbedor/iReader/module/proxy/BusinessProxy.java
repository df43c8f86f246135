package com.torbedor.iReader.module.proxy;

import android.app.Activity;
import android.view.ViewGroup;

import com.torbedor.iReader.module.idriver.business.IReadWidget;

/**
 * 业务模块代理
 */
public interface BusinessProxy {
    /**
     * @return 模块处理了该 url 时为 true
     */
    boolean processUrl(String url);

    IReadWidget getReadWidget(Activity activity, ViewGroup container);
}
