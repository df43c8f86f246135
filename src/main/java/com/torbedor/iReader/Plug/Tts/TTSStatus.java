/*
 * Enum of the three reading-aloud states: Play, Pause and Stop.
 */
package com.torbedor.iReader.Plug.Tts;

/**
 * 朗读状态
 */
public enum TTSStatus {
    Play,
    Pause,
    Stop
}
