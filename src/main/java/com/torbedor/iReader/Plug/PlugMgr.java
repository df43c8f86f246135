/*
 * Single instance reached through getInstance, which builds it on the first call and returns the
 * same object afterwards. It holds a platform reference and a list of PlugInfo.
 */
package com.torbedor.iReader.Plug;

import com.torbedor.iReader.Plug.Fee.IPlugFee;

import java.util.List;

/**
 * 插件启动和管理
 */
public class PlugMgr {

    private static PlugMgr mPlugMgr;

    private IPlatform mPlatform;

    List<PlugInfo> mPlugs;

    private PlugMgr() {
    }

    public static PlugMgr getInstance() {
        if (null == mPlugMgr) {
            mPlugMgr = new PlugMgr();
        }
        return mPlugMgr;
    }

    public void loadPlug(String url) {
    }


    /**
     * 获取插件订单信息
     */
    public IPlugFee getFee(String json) {
        return null;
    }
}
