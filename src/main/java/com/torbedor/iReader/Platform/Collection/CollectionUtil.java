package com.torbedor.iReader.Platform.Collection;

/**
 * Topics that the collection uploads carry, one per kind of data.
 */
public class CollectionUtil {
    public static final String CONFIG_TOPIC_LAUNCH = "launch";
    public static final String CONFIG_TOPIC_CLIENTDATA = "clientdata";
    public static final String CONFIG_TOPIC_REALTIME = "realtime";
    public static final String CONFIG_TOPIC_UC_REPORT = "uc_report";
    public static final String CONFIG_TOPIC_CONNECT_LOG = "connect_log";
    public static final String CONFIG_TOPIC_CONNECT_ERR_LOG = "connect_err_log";
}
