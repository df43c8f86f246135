package com.torbedor.iReader.plugin;

/**
 * 阅读页持有的插件辅助对象
 */
public class PluginHelper {
}
