package jsbridge;

/**
 * 网页设置的频道开关
 */
public class ChannelConfig {
    /**
     * 网页返回时是否回到频道页（JS isBackChannel）
     */
    public static volatile boolean backChannelEnabled;
}
