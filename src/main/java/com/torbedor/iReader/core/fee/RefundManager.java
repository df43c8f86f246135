/*
 * Static helpers for refund state and per-book asset ownership. refundIds, when set, lists the
 * book ids in refund; isRefund and clearRefundLog check it and return without effect while it is
 * null. clearRefundLog and refundSuccess post their follow-up tasks to the main thread. Ownership
 * is kept in AssetStore under "assetPermanent_" plus the book id, as a comma-separated list of
 * user names that saveAsset appends to and hasAsset searches.
 */
package com.torbedor.iReader.core.fee;

import android.util.Log;

import com.torbedor.iReader.DB.AssetStore;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.net.HttpChannel;

import java.util.Set;

/**
 * 退订优化管理器
 *
 */
public class RefundManager {
    /**
     * 书籍在退订列表中时清除退订记录
     */
    public static void clearRefundLog(int bookId) {
	    // Only ids in the refund set trigger work, which runs later on the main thread as a
	    // RefundLogTask.
	    if (refundIds != null && refundIds.contains(bookId)) {
		    Log.e("jdoe","handleAddBookShelf="+bookId);

            IreaderApplication.getInstance().runOnMainThread(new RefundLogTask(bookId));
        }
    }


    /**
     * 退订
     */
    public static void refund(int feeType, int bookId) {
    }

    private static void onRefundEvent(int bookId, int feeType) {

    }

    private static void onRefundRequest(int refundCount, String url, int bookId, int feeType) {
    }

    private static void onRefundCallback(int bookId, int feeType) {
    }

    /**
     * 是否可以退订
     */
    @VersionCode(10500)
    public static boolean canRefund(int bookId) {
        return false;
    }

    /**
     * 记住当前用户拥有bookId的资产
     *
     * @param bookId 书籍id
     */
    public static void saveAsset(int bookId) {
        if (bookId <= 0) return;// 无效的id
        String userName = Account.getInstance().getUserName();
        String key = assetKey(bookId);
        String saved = AssetStore.getInstance().getString(key, "");
        boolean isChange = true;
        // An empty store gets the current user alone. Otherwise the name is appended after a comma
        // unless the list already contains it, e.g. "u1" becomes "u1,u2" for user u2, and nothing
        // is written when the list is unchanged.
        if (!"".equals(saved)) {
            if (!saved.contains(userName)) {
                saved += SEPARATOR + userName;
                userName = saved;
            } else {
                isChange = false;
            }
        }
        if (isChange) {
            AssetStore.getInstance().setString(key, userName);
        }
    }

    /**
     * 当前用户是否拥有bookId的资产
     */
    public static boolean hasAsset(int bookId) {
        String userName = Account.getInstance().getUserName();
        String key = assetKey(bookId);
        String value = AssetStore.getInstance().getString(key, "");
        // A substring test of the stored list against the account currently logged in.
        return value.contains(userName);
    }

    private static String assetKey(int bookId) {
        return "assetPermanent_" + bookId;
    }

    static volatile Set<Integer> refundIds;
    private static volatile boolean refundEnabled;

    private static final String SEPARATOR = ",";

    private static HttpChannel request;


    /**
     * 是书籍的id是否在退订列表中
     */
    public static boolean isRefund(int bookId) {
        return refundIds != null && refundIds.contains(bookId);
    }



    /**
     * 退订成功后处理本地书籍
     */
    public static void refundSuccess(int bookType, int bookID) {
        BookItem item = DBAdapter.getInstance().queryBookID(bookID, bookType);
        // The local book is refreshed only if the database has it, but the success task is posted
        // either way.
        if (item != null) {
            BookManager.refreshBook(item);
        }

        IreaderApplication.getInstance().runOnMainThread(
                new RefundSuccessTask(bookID));
    }

    /**
     * 将书籍的费率设置为20
     */
    @VersionCode(10500)
    private static void resetFeeUnit(int bookId) {
        BookItem bookItem = DBAdapter.getInstance().queryBookID(bookId);
        if (bookItem == null) return;
        if (20 != bookItem.mFeeUnit) {
            bookItem.mFeeUnit = 20;
            DBAdapter.getInstance().updateBook(bookItem);
        }
    }

}
