/*
 * Holds the topic name each collected stream is tagged with. The fields are public, static and not
 * final, so any code can reassign them, and each use sees whatever value is current when it reads
 * the field.
 */
package com.torbedor.iReader.Platform.Collection;

/**
 * Topics of the collected data, one per stream. The debug configuration (DgConfig) swaps them for
 * the test topics.
 */
public class CollectionTopic {
    /**
     * The ireader app's own streams share the android.ireader prefix.
     */
    public static String TOPIC_STATIC = "android.ireader.user.static";
    public static String TOPIC_BEHAVIOR = "android.ireader.user.behavior";
    public static String TOPIC_BEHAVIOR_V2 = "android.ireader.user.behaviorv2";
    public static String TOPIC_EXCEPTION = "android.ireader.exception";
    public static String TOPIC_FEEDBACK = "android.ireader.user.feedback";
    public static String TOPIC_NETWORK_EXCEPTION = "android.ireader.networking.exception";
    /**
     * The treader topics differ from the ireader ones only in that prefix.
     */
    public static String TOPIC_TREADER_BEHAVIOR = "android.treader.user.behavior";
    public static String TOPIC_TREADER_EXCEPTION = "android.treader.exception";
    public static String TOPIC_CLICK_LOG = "android.ireader.clicklog";
    public static String TOPIC_LOCAL_TXT_UPLOAD = "android.ireader.localtxt.upload";
    public static String TOPIC_REALTIME_EVENT = "android.ireader.realtime.event";
    public static String TOPIC_CLIENT_DATA = "android.ireader.user.clientdata";
    public static String TOPIC_EXPERIENCE = "android.ireader.user.experience";
    public static String TOPIC_FAILED = "android.ireader.failed";
    /**
     * These and the nd.app topics carry no platform prefix.
     */
    public static String TOPIC_USER_CLICK = "ireader.user.click";
    public static String TOPIC_USER_SHOWN_RT = "ireader.user.shown.rt";
    public static String TOPIC_USER_SHOWN = "ireader.user.shown";
    public static String TOPIC_ALL_APPS = "ireader.user.allapps";
    public static String TOPIC_APP_REPORT = "nd.app.report";
    public static String TOPIC_APP_LAUNCH = "nd.app.launch";
}
