package com.torbedor.iReader.module.idriver.uiLib;

/**
 * 背景音播放列表
 */
public interface IAudioPlayList {
    void setData(String key, String json);

    /**
     * @return 列表中有可播放的内容并已开始播放时为 true
     */
    boolean play();

    void pause();

    void quit();

    boolean isPlaying(String key);
}
