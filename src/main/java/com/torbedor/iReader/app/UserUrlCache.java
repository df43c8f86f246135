/*
 * Remembers, for each book URL, the session id that was current when the URL was last resolved,
 * and rewrites the URL when that session has changed. resolveUserUrl passes non-iReader URLs
 * through unchanged. For known or backup URLs it compares the cached session with the current one;
 * for new URLs it reacts to APP's switch-user flag. When needed it rebuilds the query with fresh
 * session parameters and then records the result under the returned URL.
 */
package com.torbedor.iReader.app;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.StringUtil;

import java.util.HashMap;
import java.util.Map;

import com.torbedor.iReader.dns.DnsManager;

public class UserUrlCache {
    private static Map<String, String> urlUserMap = new HashMap<>();

    public static final void clearAll() {
        if (urlUserMap != null) {
            urlUserMap.clear();
        }
    }

    public static final void removeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (urlUserMap != null) {
            urlUserMap.remove(url);
        }
    }

    /**
     * Empty input returns ""; if an exception is thrown, bookUrl is returned as it stood at that
     * point.
     */
    public static final String resolveUserUrl(String bookUrl) {
        try {
            if (StringUtil.isEmpty(bookUrl)) {
                return "";
            }

            if (!URL.isIreaderHost(bookUrl)) {
                return bookUrl;
            }

            // Backup-DNS URLs are checked even when not cached; a missing entry reads as "", so
            // any non-empty current session, e.g. "abc", forces a rebuild.
            if (hasCachedUrl(bookUrl) || DnsManager.getInstance().isBackupUrl(bookUrl)) {
                String preUid = nullToEmpty(urlUserMap.get(bookUrl));
                String curUid = currentUserKey();
                if (!preUid.equals(curUid)) {
                    APP.setSwitchUser(false);
                    removeUrl(bookUrl);
                    bookUrl = rebuildUrlWithSession(bookUrl);
                }
            } else if (APP.isSwitchUser()) {
                // For an uncached URL the switch-user flag alone forces a rebuild, and clearing it
                // stops later URLs from being rebuilt for the same switch.
                APP.setSwitchUser(false);
                removeUrl(bookUrl);
                bookUrl = rebuildUrlWithSession(bookUrl);
            }
            // The URL actually returned, rebuilt or not, becomes the key.
            cacheUserFor(bookUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookUrl;
    }

    public static boolean isUserChanged(String bookUrl) {
        if (StringUtil.isEmpty(bookUrl)) {
            return false;
        }
        String preUid = urlUserMap.get(bookUrl);
        preUid = StringUtil.isEmpty(preUid) ? "" : preUid;
        String curUid = currentUserKey();
        // True only when a current session exists and differs from the cached one; an uncached URL
        // is compared as "".
        return !TextUtils.isEmpty(curUid) && !preUid.equals(curUid);
    }

    private static void cacheUserFor(String bookUrl) {
        if (TextUtils.isEmpty(bookUrl)) {
            return;
        }
        String user = currentUserKey();
        // Without credentials the URL is recorded against "", so a later login with a session
        // makes isUserChanged true for it.
        if (StringUtil.isEmpty(user) || !Account.getInstance().hasCredentials()) {
            user = "";
        }

        urlUserMap.put(bookUrl, user);
    }

    private static String currentUserKey() {
        String zysid = Account.getInstance().getZySid();
        return nullToEmpty(zysid);
    }

    private static boolean hasCachedUrl(String bookUrl) {
        return !TextUtils.isEmpty(bookUrl) && urlUserMap.containsKey(bookUrl);
    }

    public static String fillUsr(String originUrl) {
        return rebuildUrlWithSession(originUrl);
    }

    /**
     * Keeps the part before '?', puts the current session query first and re-adds every other
     * parameter except those starting with usr, rgt, zysid, zyeid or p1=. For example,
     * a/b?usr=1&page=2 becomes a/b?<session>&page=2. On any exception the original URL is
     * returned.
     */
    public static String rebuildUrlWithSession(String originUrl) {
        StringBuilder strBuilder = new StringBuilder();
        try {
            int position = originUrl.indexOf("?");
            int length = originUrl.length();
            strBuilder.append(position < 0 ? originUrl : originUrl.substring(0, position));
            strBuilder.append("?");
            strBuilder.append(Account.getInstance().getSessionQuery());
            if (position > 0) {
                String otherPram = originUrl.substring(position + 1, length);
                String[] paramArray = otherPram.split("&");
                for (String str : paramArray) {
                    if (!str.startsWith("usr") && !str.startsWith("rgt")
                            && !str.startsWith("zysid") && !str.startsWith("zyeid") && !str.startsWith("p1=")) {
                        strBuilder.append("&");
                        strBuilder.append(str);
                    }
                }
            }
        } catch (Exception e) {
            strBuilder.setLength(0);
            strBuilder.append(originUrl);
        }
        return strBuilder.toString();
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

}
