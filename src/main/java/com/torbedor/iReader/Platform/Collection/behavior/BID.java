package com.torbedor.iReader.Platform.Collection.behavior;

/**
 * Behaviour ids: the topic of the real-time reading-time events, and why listening (TTS) stopped.
 */
public class BID {
    public static String TOPIC_REALTIME = "android.ireader.user.readtime";

    /** Why the listening stopped; notRecord stops it without recording an event. */
    public enum StopReason {
        notRecord, back, fee, reachEnd, menu
    }
}
