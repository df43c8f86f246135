/*
 * Static helpers for network diagnostics: reading the Wi-Fi and interface IPv4 addresses, the DHCP
 * gateway and net.* system properties, running ping, and reacting to SSL handshake failures. The
 * four address and property readers first check PrivacyState.notAllowPrivacy. When it is set, they
 * return a fixed placeholder string and touch no system API. Each method reports problems through
 * its own return value: placeholder text, null, an empty string or false. Callers therefore have
 * to check for the sentinel their method uses. handleSslError reaches into the DNS and global
 * dialog modules, switching off the backup HTTPS config and raising the SSL error dialog.
 */
package com.torbedor.iReader.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.globalDialog.GlobalDialogState;
import com.torbedor.iReader.out.PrivacyState;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.net.HttpChannel;

import com.torbedor.iReader.dns.DnsManager;
import com.torbedor.iReader.dns.bean.BackupDnsBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtil {

    /**
     * Throwing here means the class can never be instantiated, even through reflection; every
     * member is static.
     */
    private NetworkUtil() {
        throw new AssertionError();
    }

    @SuppressLint("DefaultLocale")
    public static String getWifiIpAddress(Context ctx) {
        if (PrivacyState.notAllowPrivacy) {
            return "unknown-not-allow-privacy";
        }

        // If the service lookup gives null, control falls through to the "wifiManager not found"
        // return at the end.
        WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = null;
            // A failing getConnectionInfo is only logged. wifiInfo then stays null, and the
            // "wifiInfo not found" branch answers.
            try {
                wifiInfo = wifiManager.getConnectionInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (null != wifiInfo) {
                int ipAddress = wifiInfo.getIpAddress();
                return String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                        (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
            } else {
                return "wifiInfo not found";
            }
        }

        return "wifiManager not found";
    }

    /**
     * Walks the interfaces in enumeration order and returns the first address that is IPv4 and not
     * loopback. When several interfaces are up, the answer therefore depends on that order.
     * Returns null when nothing qualifies or when anything thrown during the walk is caught.
     */
    public static String getLocalIpAddress() {
        if (PrivacyState.notAllowPrivacy) {
            return "unknown-not-allow-privacy";
        }

        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same octet decoding as getWifiIpAddress, applied to the DHCP gateway field. Unlike
     * that method, a missing DhcpInfo yields null rather than a text placeholder.
     */
    @SuppressLint("DefaultLocale")
    public static String getGatewayAddress(Context ctx) {
        if (PrivacyState.notAllowPrivacy) {
            return "unknown-not-allow-privacy";
        }
        WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (null != dhcpInfo) {
                int ipAddress = dhcpInfo.gateway;
                return String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                        (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
            } else {
                return null;
            }
        }
        return "wifiManager not found";
    }

    /**
     * Runs the shell command "getprop net.<propName>", joins every output line with no separator,
     * then trims the result. Example: propName "dns1" queries net.dns1. An IOException or
     * interruption is only logged, and whatever was read so far is returned, starting from "".
     */
    public static String getSystemProperty(String propName) {
        if (PrivacyState.notAllowPrivacy) {
            return "unknown-not-allow-privacy";
        }

        String result = "";
        String line;
        BufferedReader input = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop net." + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()));
            while ((line = input.readLine()) != null) {
                result += line;
            }
            input.close();
            p.waitFor();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Destroying the process and closing the reader in finally releases both on the
            // success path and on the failure path.
            if (p != null) {
                p.destroy();
            }

            Util.close(input);
        }
        return result.trim(); // 除去多余的空格
    }

    /**
     * 设备状态为 -1 时返回 true
     */
    public static boolean isDeviceUnsupported() {
        return Device.getDeviceState() == -1;
    }

    /**
     * 执行 ping 命令，输出逐行写入 strBuffer，命令返回 0 时为成功
     */
    public static boolean ping(String contanet, int index, StringBuffer strBuffer) {
        boolean isSuccess = false;
        String cmd = "ping -c " + index + " -w 5 " + contanet;
        Process process = null;
        BufferedReader reader = null;
        String line;

        try {
            process = Runtime.getRuntime().exec(cmd);
            if (process == null) {
                appendLine(strBuffer, "ping fail:process is null.");
                return false;
            }
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Reading stdout to the end before waitFor keeps the child from stalling on a full
            // pipe. Each line is copied into strBuffer as it arrives.
            while ((line = reader.readLine()) != null) {
                appendLine(strBuffer, line);
            }
            int status = process.waitFor();
            if (status == 0) {
                appendLine(strBuffer, "exec cmd success:" + cmd);
                isSuccess = true;
            } else {
                appendLine(strBuffer, "exec cmd fail.");
            }
            appendLine(strBuffer, "exec finished.");
        } catch (IOException e) {
        } catch (InterruptedException e) {
        } finally {
            // An IOException or interruption skips the status lines. In that case the result stays
            // false, and strBuffer holds only the output read so far.
            if (process != null) {
                process.destroy();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return isSuccess;
    }

    /**
     * A null buffer turns every append into a no-op, so ping can be called without collecting
     * output.
     */
    private static void appendLine(StringBuffer buffer, String str) {
        if (buffer != null) {
            buffer.append(str + "\n");
        }
    }

    /**
     * Acts only on a String message that contains SSLHandshakeException. It first disables the
     * HTTPS part of the backup DNS config. It then shows the global dialog if the message also
     * names ExtCertPathValidatorException, or if the request's error detail names
     * CertificateNotYetValidException or CertificateExpiredException. Anything thrown along the
     * way is swallowed.
     */
    @VersionCode(20300)
    public static void handleSslError(Object msg, HttpChannel request) {
        try {
            if (!(msg instanceof String)) return;
            String s = (String) msg;
            if (!TextUtils.isEmpty(s) && s.contains("SSLHandshakeException")) {
                BackupDnsBean config = DnsManager.getInstance().getBackupBean();
                if (null != config && null != config.mHttpsConf) config.mHttpsConf.enabled = false;
                // && binds tighter than ||, so the request checks form one group. A null request
                // or tag only rules out that second alternative, not the
                // ExtCertPathValidatorException test.
                if (s.contains("ExtCertPathValidatorException")
                        || request != null && request.mHttpChannelTag != null && !TextUtils.isEmpty(request.mHttpChannelTag.mErrorDetail)
                        && (request.mHttpChannelTag.mErrorDetail.contains("CertificateNotYetValidException")
                        || request.mHttpChannelTag.mErrorDetail.contains("CertificateExpiredException"))) {
                    // sslErrorShown is set before showDialog runs, so it already reads true while
                    // the dialog is being shown.
                    GlobalDialogState.sslErrorShown = true;
                    GlobalDialogState.showDialog(null);
                }
            }
        } catch (Throwable ignore) {
        }
    }

}
