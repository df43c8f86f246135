/*
 * Holds one parsed configuration: domain backups, CDN backups and HTTPS settings, along with the
 * signature text that came with it.
 */
package com.torbedor.iReader.dns.bean;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackupDnsBean {

    public ConcurrentHashMap<String, DnsDomain> mDnsDomain;

    /**
     * File type, then original host, then an ordered list of backup hosts that getFixedCdnUrl
     * indexes into.
     */
    public ConcurrentHashMap<String, ConcurrentHashMap<String, CopyOnWriteArrayList<String>>> mDnsCdn;

    public HttpsConf mHttpsConf;

    public String sign;

    public static class DnsDomain {
        public String domain;
        public int replace_type;
        public CopyOnWriteArrayList<String> backups;
    }

    public static class DnsCdn {
        public String domain;
        public String file_type;
        public CopyOnWriteArrayList<String> backups;
    }

    public static class HttpsConf {
        public ArrayList<String> domains;
        public boolean enabled;
    }
}
