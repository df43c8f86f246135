/*
 * Enum of the three plugin kinds: TTS, DICT and WEB.
 */
package com.torbedor.iReader.Plug;

/**
 * 插件类型
 */
public enum PlugType {
    TTS,
    DICT,
    WEB
}
