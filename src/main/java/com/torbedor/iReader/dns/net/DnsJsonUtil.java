/*
 * Turns the config endpoint's JSON reply into a BackupDnsBean and pushes side settings into
 * process-wide holders. parseBackupDns needs code 0, then base64-decodes body.data and stops
 * unless RSA.doCheck accepts it with body.sign and an embedded key. Domain and CDN backups from
 * that text go into the bean, while http_dns, anti_hijack, base_dns and upload_network_metric are
 * applied to DnsUtils, SPHelper and MonitorNetStatus. parseDnsConfig builds the domain-to-address
 * maps for the last two DNS blocks. A later exception yields null, but settings already applied
 * stay applied.
 */
package com.torbedor.iReader.dns.net;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.dns.bean.BackupDnsBean;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.RSA;
import com.torbedor.iReader.tools.STR;
import com.torbedor.monitor.MonitorNetStatus;
import com.torbedor.net.DnsUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DnsJsonUtil {

    public static BackupDnsBean parseBackupDns(String jsonString) {

        BackupDnsBean bean = null;

        // Null or empty input returns null before any setting is touched.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            // A missing code makes getInt throw, which the catch turns into null; any nonzero code
            // returns null directly.
            if (json.getInt("code") != 0) {
                return null;
            }

            JSONObject body = json.getJSONObject("body");

            bean = new BackupDnsBean();

            bean.sign = body.optString("sign");
            // The decoded bytes are read as UTF-8, and this one text is both what the signature is
            // checked over and what is parsed below.
            String signData = new String(BASE64.decode(body.optString("data")), "utf-8");

            // Nothing from the payload is stored or applied unless this check returns true.
            if (!RSA.doCheck(signData, bean.sign,
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDK4eB6nUMQKpRJim9NFCTHgkQMDFIkW181RHhsqYq1hf5ZmHkyDdlDKZJJB8rpnAfZZV4VkX+PNli/+F0OZr7H/0bXmqUqchvb0ZyfB1D2YzQ8gReUHyo+s/IWfHA0xcHqN/leLF7zIarBn6guIE+Fspjn7Fgp5fYit0Uvuy/PSQIDAQAB")) {
                return null;
            }

            // json 解析
            JSONObject jsonData = new JSONObject(signData);

            // 备份域名
            bean.mDnsDomain = new ConcurrentHashMap<>();
            // A missing array leaves mDnsDomain empty rather than null, so DnsManager can iterate
            // it.
            JSONArray jsonArray = jsonData.optJSONArray("replacd_domains");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObj = jsonArray.getJSONObject(i);

                    BackupDnsBean.DnsDomain dnsDomain = new BackupDnsBean.DnsDomain();
                    dnsDomain.backups = new CopyOnWriteArrayList<String>();

                    dnsDomain.domain = jsonObj.optString("domain");
                    dnsDomain.replace_type = jsonObj.optInt("replace_type");

                    JSONArray backups = jsonObj.optJSONArray("backups");
                    for (int j = 0; j < backups.length(); j++) {
                        dnsDomain.backups.add(backups.optString(j));
                    }

                    // Keyed by domain, so a later entry with the same domain replaces the earlier
                    // one.
                    bean.mDnsDomain.put(dnsDomain.domain, dnsDomain);
                }
            }

            // 备份CDN
            bean.mDnsCdn = new ConcurrentHashMap<>();
            JSONObject cdnJsonObject = jsonData.optJSONObject("cdn_backups");

            if (cdnJsonObject != null) {
                jsonArray = cdnJsonObject.optJSONArray("items");

                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObj = jsonArray.getJSONObject(i);

                        CopyOnWriteArrayList<String> cdnList = new CopyOnWriteArrayList<>();

                        String domain = jsonObj.optString("domain");
                        String file_type = jsonObj.optString("file_type");

                        //组织ConcurrentHashMap
                        ConcurrentHashMap<String, CopyOnWriteArrayList<String>> hostMap = bean.mDnsCdn.get(file_type);
                        // Items sharing a file_type share one host map: two items of type a for
                        // hosts x and y give mDnsCdn {a: {x: [...], y: [...]}}.
                        if (hostMap == null) {
                            hostMap = new ConcurrentHashMap<>();
                            bean.mDnsCdn.put(file_type, hostMap);
                        }

                        JSONArray backups = jsonObj.optJSONArray("backups");
                        for (int j = 0; j < backups.length(); j++) {
                            cdnList.add(backups.optString(j));
                        }

                        // The same domain under the same file type twice keeps the later list.
                        hostMap.put(domain, cdnList);
                    }
                }
            }

            // https
            JSONObject httpsConfJson = jsonData.optJSONObject("https_conf");

            if (httpsConfJson != null) {
                BackupDnsBean.HttpsConf httpsConf = new BackupDnsBean.HttpsConf();

                // enabled defaults to true when the key is absent; domains stays null when its
                // array is absent.
                boolean enabled = httpsConfJson.optBoolean("enabled", true);
                httpsConf.enabled = enabled;

                JSONArray domainsArr = httpsConfJson.optJSONArray("domains");
                if (domainsArr != null) {
                    ArrayList<String> domainList = new ArrayList<>();
                    for (int i = 0; i < domainsArr.length(); i++) {
                        domainList.add(domainsArr.optString(i));
                    }
                    httpsConf.domains = domainList;
                }

                bean.mHttpsConf = httpsConf;
            }

            // Kept in its own try, so a failure here, such as getByName throwing on an address,
            // skips only http_dns and the rest still parses.
            try {
                JSONObject httpdns = jsonData.optJSONObject("http_dns");
                if (httpdns != null && httpdns.optBoolean("enabled")) {
                    JSONArray array = httpdns.optJSONArray("items");
                    ConcurrentHashMap<String, InetAddress> map = new ConcurrentHashMap<>();
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject item = array.optJSONObject(i);
                        if (item != null) {
                            String domain = item.optString("domain");
                            String addr = item.optString("addr");
                            if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(addr)) {
                                map.put(domain, InetAddress.getByName(addr));
                            }
                        }
                    }
                    // Reached only after every item converted; one failing item skips the whole
                    // http_dns update.
                    DnsUtils.setHttpDNS(map);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }


            JSONObject antiHijackeJsonObject = jsonData.optJSONObject("anti_hijack");
            // Not shuffled; on success the raw JSON is also stored under dns_config through
            // SPHelper.
            ConcurrentHashMap<String, List<InetAddress>> map = parseDnsConfig(antiHijackeJsonObject, false);
            if (map != null) {
                DnsUtils.setConfigDNS(map);
                SPHelper.getInstance().setString("dns_config", antiHijackeJsonObject.toString());
            }

            JSONObject baseDnsJsonObject = jsonData.optJSONObject("base_dns");
            // base_dns address lists are shuffled, so their order can change from one fetch to the
            // next.
            map = parseDnsConfig(baseDnsJsonObject, true);
            if (map != null) {
                DnsUtils.setBaseDNS(map);
            }

            JSONObject monitorDns = jsonData.optJSONObject("upload_network_metric");
            if (monitorDns != null) {
                // Defaults to false, and when false the existing mHosts list is left as it was.
                MonitorNetStatus.mEnabled = monitorDns.optBoolean("enabled", false);
                if (MonitorNetStatus.mEnabled) {
                    // Each enabled config replaces the host list with a fresh one.
                    MonitorNetStatus.mHosts = new ArrayList<>();
                    JSONArray domains = monitorDns.optJSONArray("domains");
                    if (domains != null) {
                        for (int i = 0; i < domains.length(); ++i) {
                            String d = domains.optString(i);
                            if (d != null) {
                                MonitorNetStatus.mHosts.add(d);
                            }
                        }
                    }
                }
            }

            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 解析域名指定IP数据
     */
    public static ConcurrentHashMap<String, List<InetAddress>> parseDnsConfig(
            JSONObject antiHijackeJsonObject, boolean isRandom) {

        // Returns null when the object is null, enabled is false or missing, or anything throws,
        // such as a missing items array. Otherwise it returns a map, which may be empty.
        try {
            if (antiHijackeJsonObject != null) {
                boolean enabled = antiHijackeJsonObject.optBoolean("enabled");
                if (enabled) {
                    ConcurrentHashMap<String, List<InetAddress>> domainIpList = new ConcurrentHashMap<>();

                    JSONArray serialJsonArray = antiHijackeJsonObject.getJSONArray("items");
                    for (int j = 0; j < serialJsonArray.length(); j++) {
                        JSONObject jsonObj = serialJsonArray.getJSONObject(j);
                        if (jsonObj != null) {
                            String domainStr;
                            JSONArray ips;
                            domainStr = jsonObj.optString("domain");
                            ips = jsonObj.optJSONArray("addrs");
                            if (!TextUtils.isEmpty(domainStr) && ips != null) {
                                ArrayList<InetAddress> ipLst = new ArrayList<InetAddress>();
                                String ipStr;
                                for (int k = 0; k < ips.length(); k++) {
                                    ipStr = ips.optString(k);
                                    // Only strings STR.isIpAddress accepts are converted; a
                                    // getByName failure is logged and just that address is
                                    // skipped.
                                    if (!TextUtils.isEmpty(ipStr) && STR.isIpAddress(ipStr)) {
                                        try {
                                            ipLst.add(InetAddress.getByName(ipStr));
                                        } catch (Exception e) {
                                            LOG.E("http", "DNSConfig error:" + ipStr + "|"
                                                    + e.getMessage());
                                        }
                                    }
                                }
                                if (isRandom) {
                                    Collections.shuffle(ipLst);
                                }
                                // A domain is kept even when no address survived, with an empty
                                // list; a repeated domain keeps the last list.
                                domainIpList.put(domainStr, ipLst);
                            }
                        }
                    }
                    return domainIpList;
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }
}
