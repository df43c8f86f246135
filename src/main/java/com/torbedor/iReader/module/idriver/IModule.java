package com.torbedor.iReader.module.idriver;

/**
 * 插件模块: 由插件的主类实现，把页面名映射到入口类
 */
public interface IModule {
    /**
     * @param pageName 页面名，plugin://插件id/页面名 中的页面名
     * @return 入口类的完整类名
     */
    String getEnterName(String pageName);
}
