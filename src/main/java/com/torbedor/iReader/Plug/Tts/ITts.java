package com.torbedor.iReader.Plug.Tts;

import com.torbedor.iReader.Plug.IPlatform;

/**
 * 朗读插件 plugin_tts 的主类: 念出交给它的文字, 通过 IPlatform.sendMessage 向阅读页报告进度:
 * MSG_RANGE 正在念的一句 (msg 为 "起,止", 在文字中的位置), MSG_DONE 文字已念完。
 */
public interface ITts {
    int MSG_RANGE = 90050;
    int MSG_DONE = 90046;

    void init(IPlatform platform);

    /** 从头念这段文字, 之前的停止 */
    void speak(String text);

    /** 暂停, 恢复时从正在念的一句重念 */
    void pause();

    void resume();

    void stop();

    /** 1 - 100, 越大越快 */
    void setSpeed(int speed);
}
