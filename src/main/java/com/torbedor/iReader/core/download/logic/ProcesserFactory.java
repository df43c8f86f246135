/*
 * Maps a request type to the Processor that fetches and stores its content.
 */
package com.torbedor.iReader.core.download.logic;

/**
 * 按请求类型创建模块的Processor
 */
public class ProcesserFactory {

    /** 有声书的请求类型 */
    public static final int TYPE_VOICE = 26;
    public static final int TYPE_VOICE_CLUB = 27;

    /**
     * @return 该类型的Processor；不认识的类型返回 null
     */
    public static Processor createProcesser(int reqType, int bookId) {
        // Both voice types get a ProcessorVoice carrying the original type. Any other type gives
        // null, which callers treat as unsupported.
        switch (reqType) {
            case TYPE_VOICE:
            case TYPE_VOICE_CLUB:
                return new ProcessorVoice(reqType, bookId);
            default:
                return null;
        }
    }
}
