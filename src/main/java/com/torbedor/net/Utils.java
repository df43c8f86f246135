/*
 * Rewrites http URLs to https when the backup DNS configuration enables HTTPS and lists the URL's
 * exact host. All other URLs pass through unchanged, and empty input gives null.
 */
package com.torbedor.net;

import com.torbedor.iReader.dns.DnsManager;
import com.torbedor.iReader.dns.bean.BackupDnsBean;
import com.torbedor.iReader.tools.STR;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * 网络操作工具集合
 *
 */
public final class Utils {

    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private Utils() {
        throw new AssertionError();
    }

    /**
     * 转换不安全的URI请求为安全的
     * <p/>
     * <ol>
     * <li>若URI为空则返回null,若是javascript开头则返回原始URI</li>
     * <li>若URI正在请求的域,本地配置过是安全域名,则转换为安全请求</li>
     * </ol>
     *
     * @param originUrl 将请求的URI
     * @return 最后请求URI
     */
    public static String transformUrl(String originUrl) {
        String result = originUrl;

        if (STR.isEmptyNull(result)) {
            return null;
        }
        if (result.startsWith("javascript")) {
            return result;
        }

        String filterUrl = result;

        // 转换安全请求
        BackupDnsBean backupDnsBean = DnsManager.getInstance().getBackupBean();

        boolean useToHttps = backupDnsBean != null && backupDnsBean.mHttpsConf != null && backupDnsBean.mHttpsConf
                .enabled;
        if (useToHttps) {
            List<String> includeList = backupDnsBean.mHttpsConf.domains;

            if (includeList != null && !includeList.isEmpty()) {
                URL tmpURL;
                try {
                    tmpURL = new URL(result);
                } catch (MalformedURLException e) {
                    // A URL that java.net.URL cannot parse is returned unchanged.
                    return result;
                }
                String host = tmpURL.getHost();
                // Exact host match, so a subdomain of a listed domain is not rewritten.
                if (includeList.contains(host)) {
                    String tmpHttpScheme = null;
                    String tmpHttpsScheme = null;
                    if (result.startsWith("http")) {
                        tmpHttpScheme = "http";
                        tmpHttpsScheme = "https";
                    }
                    if (result.startsWith("HTTP")) {
                        tmpHttpScheme = "HTTP";
                        tmpHttpsScheme = "HTTPS";
                    }

                    if (tmpHttpScheme != null && !result.startsWith(tmpHttpsScheme)) {
                        filterUrl = result.replaceFirst(tmpHttpScheme, "https");
                    }
                }
            }
        }
        result = filterUrl;

        return result;
    }
}
