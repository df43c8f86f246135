/*
 * Builds signed request URLs for per-book server endpoints. Each method starts from an endpoint
 * constant and adds the common parameters through appendURLParam. It then puts bookId, the current
 * user name under "usr" and any extra fields into a map and signs that map. The encoded parameters
 * follow after an '&'. The methods differ only in the endpoint and in the extra fields they sign.
 */
package com.torbedor.iReader.app;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountRequest;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.Map;

public class BookUrlBuilder {
    public static String getBookDownloadUrl(String bookId) {
        String url = URL.URL_BOOKSHELF_DOWNLOAD_BOOK;
        url = URL.appendURLParam(url);
        Map<String, String> params = new ArrayMap<>();
        // p is both the map key for the user name and an argument to getUrledParamStr, so the two
        // must stay the same string.
        String p = "usr";
        // bookId + "" turns the id into a string; a null id becomes the text "null".
        params.put("bookId", bookId + "");
        params.put(p, Account.getInstance().getUserName());
        // Signing must come after the last put, since the map is signed as it stands at this call.
        BaseAccountRequest.signParams(params);
        // The signed parameters are joined to the URL with '&', after the common parameters added
        // by appendURLParam.
        url = url + "&" + PluginRely.getUrledParamStr(params, p);
        return url;
    }

    public static String getAssetRefundStatusUrl(int assetFileId, int bookId) {
        String url = URL.URL_ASSET_REFUND_STATUS;
        url = URL.appendURLParam(url);
        Map<String, String> params = new ArrayMap<>();
        String p = "usr";
        params.put("bookId", bookId + "");
        params.put(p, Account.getInstance().getUserName());
        BaseAccountRequest.signParams(params);
        url = url + "&" + PluginRely.getUrledParamStr(params, p);
        return url;
    }

    /**
     * Same recipe with an int id; bookId 42 is signed as "42".
     */
    public static String getRefundInfoUrl(int bookId) {
        String url = URL.URL_REFUND_INFO;
        url = URL.appendURLParam(url);
        Map<String, String> params = new ArrayMap<>();
        String p = "usr";
        params.put("bookId", bookId + "");
        params.put(p, Account.getInstance().getUserName());
        BaseAccountRequest.signParams(params);
        url = url + "&" + PluginRely.getUrledParamStr(params, p);
        return url;
    }

    public static String getAssetKeepUrl(int bookId) {
        String url = URL.URL_ASSET_KEEP;
        url = URL.appendURLParam(url);
        Map<String, String> params = new ArrayMap<>();
        String p = "usr";
        params.put("bookId", bookId + "");
        params.put(p, Account.getInstance().getUserName());
        BaseAccountRequest.signParams(params);
        url = url + "&" + PluginRely.getUrledParamStr(params, p);
        return url;
    }

    public static String getAssetRefundUrl(int bookId) {
        String url = URL.URL_ASSET_REFUND;
        url = URL.appendURLParam(url);
        Map<String, String> params = new ArrayMap<>();
        String p = "usr";
        params.put("bookId", bookId + "");
        params.put(p, Account.getInstance().getUserName());
        BaseAccountRequest.signParams(params);
        url = url + "&" + PluginRely.getUrledParamStr(params, p);
        return url;
    }

    public static String getReadMusicListUrl(int bookId) {
        String url = URL.URL_READ_MUSIC_LIST;
        url = URL.appendURLParam(url);
        Map<String, String> params = new ArrayMap<>();
        String p = "usr";
        params.put("bookId", bookId + "");
        params.put(p, Account.getInstance().getUserName());
        BaseAccountRequest.signParams(params);
        url = url + "&" + PluginRely.getUrledParamStr(params, p);
        return url;
    }

    /**
     * chapterIds goes in exactly as the caller passes it and is signed with bookId and the user.
     */
    public static String getReadChapterProgressUrl(int bookId, String chapterIds) {
        String url = URL.URL_READ_CHAPTER_PROGRESS;
        url = URL.appendURLParam(url);
        Map<String, String> params = new ArrayMap<>();
        String p = "usr";
        params.put("bookId", bookId + "");
        params.put(p, Account.getInstance().getUserName());
        params.put("chapterIds", chapterIds);
        BaseAccountRequest.signParams(params);
        url = url + "&" + PluginRely.getUrledParamStr(params, p);
        return url;
    }

    /**
     * maxChapterId is turned into a string and signed with bookId and the user, e.g. 120 becomes
     * "120".
     */
    public static String getCheckBookReadFinishUrl(int bookId, int maxChapterId) {
        String url = URL.URL_CHECK_BOOK_READ_FINISH;
        url = URL.appendURLParam(url);
        Map<String, String> params = new ArrayMap<>();
        String p = "usr";
        params.put("bookId", bookId + "");
        params.put(p, Account.getInstance().getUserName());
        params.put("maxChapterId", maxChapterId + "");
        BaseAccountRequest.signParams(params);
        url = url + "&" + PluginRely.getUrledParamStr(params, p);
        return url;
    }

}
