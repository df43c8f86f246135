package com.torbedor.iReader.View.box.listener;

/**
 * 夜间遮罩：盖在整个窗口上，夜间模式时压暗
 */
public interface NightAnimationInterface {
    /** 当前是否在画遮罩 */
    boolean isNightShadowShown();

    /** 日夜间切换时遮罩渐变到目标状态 */
    void startNightAnim(boolean isNight);
}
