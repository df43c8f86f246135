/*
 * Builds request URLs for book-related endpoints by taking a base endpoint from URL.appendURLParam
 * and appending an encoded query string. Each method fills an ArrayMap with the book id and the
 * current account's user name, passes it to AccountLoginBase.signParams, then encodes it with
 * PluginRely.getUrledParamStr and joins the result to the base with '&'. The methods differ only
 * in which URL constant they start from and, for the download URL, in taking the id as a String.
 */
package com.torbedor.iReader.app;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountLoginBase;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.Map;

public class BookUrls {
	/**
	 * A null bookId becomes the text "null" in the query, because String.valueOf on a null
	 * reference returns that string.
	 */
	public static String bookDownloadUrl(String bookId){
		String url = URL.appendURLParam(URL.URL_BOOKSHELF_DOWNLOAD_BOOK);
		Map<String,String> params = new android.support.v4.util.ArrayMap<>();
		params.put("bookId", String.valueOf(bookId));
		params.put("usr",Account.getInstance().getUserName());
		// Signing must come after bookId and usr are put and before encoding, so the encoded
		// string reflects the map as signParams leaves it.
		AccountLoginBase.signParams(params);
		return url+"&"+PluginRely.getUrledParamStr(params, "usr");
	}
	
	public static String assetRefundStatusUrl(int platform, int bookId) {
        String CONFINED = URL.appendURLParam(URL.URL_ASSET_REFUND_STATUS);

        // A fresh map per call keeps parameters of one request out of another.
        Map<String, String> paramsMap = new android.support.v4.util.ArrayMap<>();

        paramsMap.put("bookId", String.valueOf(bookId));
        paramsMap.put("usr", Account.getInstance().getUserName());
        AccountLoginBase.signParams(paramsMap);
        CONFINED += "&" + PluginRely.getUrledParamStr(paramsMap, "usr");
        return CONFINED;
    }

    public static String refundInfoUrl(int bookId) {
        String CONFINED = URL.appendURLParam(URL.URL_REFUND_INFO);
        Map<String, String> paramsMap = new android.support.v4.util.ArrayMap<>();

        paramsMap.put("bookId", String.valueOf(bookId));
        paramsMap.put("usr", Account.getInstance().getUserName());
        AccountLoginBase.signParams(paramsMap);
        CONFINED += "&" + PluginRely.getUrledParamStr(paramsMap, "usr");
        return CONFINED;
    }

    public static String assetKeepUrl(int bookId) {
        String CONFINED = URL.appendURLParam(URL.URL_ASSET_KEEP);

        Map<String, String> paramsMap = new android.support.v4.util.ArrayMap<>();

        paramsMap.put("bookId", String.valueOf(bookId));
        paramsMap.put("usr", Account.getInstance().getUserName());
        AccountLoginBase.signParams(paramsMap);
        CONFINED += "&" + PluginRely.getUrledParamStr(paramsMap, "usr");
        return CONFINED;
    }

    public static String assetRefundUrl(int bookId) {
        String CONFINED = URL.appendURLParam(URL.URL_ASSET_REFUND);

        Map<String, String> paramsMap = new android.support.v4.util.ArrayMap<>();

        paramsMap.put("bookId", String.valueOf(bookId));
        paramsMap.put("usr", Account.getInstance().getUserName());
        AccountLoginBase.signParams(paramsMap);
        CONFINED += "&" + PluginRely.getUrledParamStr(paramsMap, "usr");
        return CONFINED;
    }

    public static String readMusicListUrl(int bookId){
        String CONFINED = URL.appendURLParam(URL.URL_READ_MUSIC_LIST);
        
        Map<String, String> paramsMap = new android.support.v4.util.ArrayMap<>();
        
        paramsMap.put("bookId", String.valueOf(bookId));
        paramsMap.put("usr", Account.getInstance().getUserName());
        AccountLoginBase.signParams(paramsMap);
        CONFINED += "&" + PluginRely.getUrledParamStr(paramsMap, "usr");
        return CONFINED;
    }
}
