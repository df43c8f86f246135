/*
 * Process-wide singleton that tracks purchase orders and auto-order switches. Orders live in a map
 * keyed by book key, and currentBookKey selects the one that the cancel, finish and query methods
 * act on. Auto-order choices are staged in autoOrderPendingId/Flag by setAutoOrderState and
 * written to the book database only by flushAutoOrder, which runs from onFeeSuccess or
 * resumeAutoOrder; onFeeFailed and cancelPending drop them. A separate latest-purchase slot, the
 * pk/pca keys, the fee result flag and the whole-book download info are plain holders that clear
 * and release reset. Static helpers read and write the autoorder column and list auto-ordered
 * shelf books as JSON.
 */
package com.torbedor.iReader.core.fee;

import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.ReadUiManager;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import bookshelf.BookShelfManager;
import bookshelf.BookShelfUtil;
import com.torbedor.iReader.core.ebk3.EBK3DownloadManager;
import model.BookItem2;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付对象, 订单管理
 */
public class FeeManager {

	private static FeeManager instance;

	/**
	 * Open orders by book key. A second addOrder for the same key replaces the entry.
	 */
	private HashMap<String, FeeOrder> orders;

	/**
	 * Key of the order that the "current" methods act on; "" when none is selected.
	 */
	private String currentBookKey;

	/**
	 * Set by markAutoOrderPending, consumed by resumeAutoOrder, and reset whenever the current
	 * order is cleared.
	 */
	private boolean orderPending;

	/**
	 * Book id whose auto-order choice is waiting to be written to the database; 0 means nothing is
	 * staged.
	 */
	private int autoOrderPendingId;

	private boolean autoOrderPendingFlag;

    /**
     * Auto-order choice of the latest purchase. It is kept apart from the staged state and is
     * never written to the database here.
     */
    private int autoOrderSlot;

    private boolean autoOrderSlotFlag;

    private String pk;
    private String pca;

    private boolean feeResult;

    private int downloadBookId;

    private String downloadPath;

    private String downloadUrl;

	private FeeManager() {
		reset();
	}

	/**
	 * Double-checked locking, so that only the first caller constructs the instance.
	 */
	public static FeeManager getInstance() {
		if (instance == null) {
			synchronized (FeeManager.class) {
				if (instance == null) {
					instance = new FeeManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Replaces the map without cancelling any order's request, and deselects the current order.
	 */
	public void reset() {
		orders = new HashMap<String, FeeOrder>();
		currentBookKey = "";
	}

    /**
     * The entry is stored before the request starts, and the new order becomes current even if
     * another order is still running.
     */
    public void addOrder(String url, String bookKey, int feeType) {
        FeeOrder order = new FeeOrder();
        orders.put(bookKey, order);
        order.startOrder(url, bookKey, feeType);
        currentBookKey = bookKey;
    }

	public void setOrderResult(int status, String token, String extra) {
		FeeOrder order = getCurrentOrder();
		if (order == null) return;
		order.setResult(status, token, extra);
	}

	/**
	 * Cancels the order's request and removes it. If it was current, clearCurrentOrder also resets
	 * orderPending.
	 */
	public void removeOrder(String bookKey) {
		FeeOrder order = orders.get(bookKey);
		if (order != null) {
			order.cancel();
		}
		orders.remove(bookKey);
		if (bookKey != null && bookKey.equals(currentBookKey))
			clearCurrentOrder();
	}

    /**
     * Removes only the map entry: no request is cancelled and currentBookKey is left as is.
     */
    public void removeOrderEntry(String bookKey) {
        orders.remove(bookKey);
    }

    /**
     * If bookKey was current, getCurrentOrder returns null afterwards while currentBookKey still
     * holds the key.
     */
    public void finishOrder(String bookKey) {
        FeeOrder order = orders.get(bookKey);
        if (order == null) {
            return;
        }
        order.finishOrder();
        removeOrderEntry(bookKey);
    }

    public FeeOrder getCurrentOrder() {
        FeeOrder order = null;
        if (orders != null) {
            order = orders.get(currentBookKey);
        }
        return order;
    }

    public String getCurrentBookKey() {
        return currentBookKey;
    }

    public int getCurrentFeeType() {
        FeeOrder order = getCurrentOrder();
        if (order != null) {
            return order.getFeeType();
        }
        return 0;
    }

    public void setCurrentPayInfo(String pay_info) {
        FeeOrder order = getCurrentOrder();
        if (order != null) {
            order.setPayInfo(pay_info);
        }
    }

    /**
     * 取消当前正在进行的订单
     */
    public void cancelCurrentOrder() {
        FeeOrder order = getCurrentOrder();
        if (order != null) {
            order.cancel();
        }
        clearCurrentOrder();
    }

    /**
     * 清除当前正在进行的订单
     */
    public void clearCurrentOrder() {
        orders.remove(currentBookKey);
        currentBookKey = "";
        orderPending = false;
    }

    /**
     * Does nothing without a current order. Otherwise finishOrder runs its fee-type-1 work before
     * the order is reset and deselected.
     */
    public void finishCurrentOrder() {
        FeeOrder order = getCurrentOrder();
        if (order != null) {
            order.finishOrder();
            order.reset();
            clearCurrentOrder();
        }
    }


    /**
     * 标记当前订单等待恢复
     */
    public void markAutoOrderPending() {
        // Without a current order there is nothing to resume, so the flag stays unchanged.
        if (getCurrentOrder() == null) return;
        orderPending = true;
    }

    /**
     * 当前订单是否等待恢复
     */
    public boolean isAutoOrderPending() {
        return orderPending;
    }

    public boolean hasActiveOrder() {
        FeeOrder order = getCurrentOrder();
        return (order != null && order.isActive());
    }

    public String getCurrentUrl() {
        FeeOrder order = getCurrentOrder();
        if (order != null) {
            return order.getPayToken();
        }
        return null;
    }

    public String getCurrentExtra() {
        FeeOrder order = getCurrentOrder();
        if (order != null) {
            return order.getExtra();
        }
        return null;
    }


    /**
     * 判断并恢复订阅状态
     */
    public void resumeAutoOrder() {
        // One-shot: the flag is cleared before the order is finished, so a second call does
        // nothing.
        if (!orderPending) return;
        orderPending = false;
        finishCurrentOrder();
        flushAutoOrder();
    }


    public void cancelOrderIfNeeded() {
        if (currentBookKey == null ) return;
        // A fee type 1 order also has an EBK3 download keyed by the book key, and that download is
        // cancelled before the order itself.
        if (getCurrentFeeType() == 1) {
            EBK3DownloadManager.getInstance().cancelDownload(
                    currentBookKey);
        }
        cancelCurrentOrder();
    }

    public void flushAutoOrder() {
        // The staged flag stays after the write, but with the id back at 0, isAutoOrderActive
        // reports false.
        if (autoOrderPendingId == 0) return;
        updateAutoOrder(autoOrderPendingId, autoOrderPendingFlag);
        autoOrderPendingId = 0;
    }

    public void setAutoOrderState(int bookId, boolean isOrder) {
        autoOrderPendingId = bookId;
        autoOrderPendingFlag = isOrder;
        // The UI is told at once, while the database keeps the old value until flushAutoOrder
        // runs.
        ReadUiManager.getInstance().onAutoOrderChanged(bookId, isOrder);
    }



    /**
     * 当前设置是否自动订购
     */
    public boolean isAutoOrderActive() {
        return autoOrderPendingId != 0 && autoOrderPendingFlag;
    }

    /**
     * 修改自动订购状态
     */
    public static void updateAutoOrder(int bookId, boolean isOrder) {
        BookItem book = DBAdapter.getInstance().queryBookID(bookId);

        if (book == null) {
            LOG.E("ireader2", "updateAutoOrder null");
            return;
        }
        int v = isOrder ? 1 : 0;
        // Writes only when the stored value differs, so repeating the same choice costs no
        // database update.
        if (book.mAutoOrder != v) {
            book.mAutoOrder = v == 1 ? 1 : 0;

            DBAdapter.getInstance().updateBook(book);
        }
    }

    /**
     * 清空自动订购开关状态
     */
    public static void clearAutoOrder() {
        JSONArray autoOrder = getAutoOrderBooks();
        // The shelf scan lets the SQL run only when some shelf book shows auto-order on. The
        // update then resets every row, and the shelf reloads to pick up the change.
        if (autoOrder.length() == 0) return;
        DBAdapter.getInstance().execSQL("update booklist set autoorder = 0");
        BookShelfManager.getInstance().refreshBooks();
    }

    /**
     * 判断是否开启自动订购
     */
    public static boolean isAutoOrderByBook(int bookId, int bookType) {
        BookItem book = DBAdapter.getInstance().queryBookID(bookId, bookType);
        return book != null && book.mAutoOrder == 1;
    }

    public static boolean isAutoOrder(int bookId) {
        BookItem book = DBAdapter.getInstance().queryBookID(bookId);
        return book != null && book.mAutoOrder == 1;
    }

    public static JSONArray getAutoOrderBooks() {
        JSONArray array = new JSONArray();
        // Folders are opened one level deep. Any exception stops the walk and returns the books
        // collected up to that point.
        try {
            for (BookItem2 book : BookShelfManager.getInstance().getShelfBooks()) {
                if (book.isFolder() && book.children != null) {
                    for (BookItem2 child : book.children) {
                        addAutoOrderBook(array, child);
                    }
                } else {
                    addAutoOrderBook(array, book);
                }
            }
        } catch (Exception e) {
        }
        return array;
    }

    @VersionCode(10700)
    private static void addAutoOrderBook(JSONArray autoOrder, BookItem2 book) {
        if (autoOrder == null || book == null) return;
        // 文件夹不处理
        if (book.isFolder()) return;
        if (book.autoOrder != 1) return;
        try {
            JSONObject json = new JSONObject();
            json.put("bookId", book.bookId);
            json.put("bookName", book.name);
            json.put("bookType", book.bookType);
            json.put("bookPlayer", BookShelfUtil.buildSpannable(book.bookType == 27, "", book.ttsPlayerInfo));
            json.put("author", BookShelfUtil.getFirstName(book.author));
            autoOrder.put(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getAutoOrderBookIds(int pageCount,int currentPage) {
    	StringBuilder builder = new StringBuilder("");
		// Pages over database rows rather than the shelf: auto-ordered books sorted by last read
		// time, with ids joined by "|". For example, pageCount 10 and currentPage 2 give start 10
		// and end 20, so rows 0-9 are skipped and rows 10-19 appended, the first without a
		// separator because cBook equals start.
		Cursor cursor = DBAdapter.getInstance().queryBooks("autoorder == 1", "readlasttime desc", null);
		int start = (currentPage-1) * pageCount;
		int cBook = 0;
		// Page numbers below 1 are clamped to the first page.
		if(start < 0){
			start = 0;
		}
		final int end = pageCount + start;
		while (cursor.moveToNext() && cBook < end) {
			// 跳过当前页之前的书
			if (cBook < start) {
				cBook++;
				continue;
			}
			int bookId = cursor.getInt(cursor.getColumnIndex("bookid"));
			if (cBook > start) {
				builder.append("|");
			}
			builder.append(""+bookId);
			cBook++;
		}
		cursor.close();
    	return builder.toString();
    }


    public void setAutoOrderKeys(String pk, String pca) {
        this.pk = pk;
        this.pca = pca;
    }

    /**
     * One-shot: building clears both keys, so a second call returns "" unless setAutoOrderKeys
     * runs again. For example, pk "a" with an empty pca gives "&pk=a"; values are appended as
     * given.
     */
    public String buildAutoOrderParams() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(pk)) {
            builder.append("&pk=");
            builder.append(pk);
        }
        if (!TextUtils.isEmpty(pca)) {
            builder.append("&pca=");
            builder.append(pca);
        }
        clearAutoOrderKeys();
        return builder.toString();
    }

    public void clearAutoOrderKeys() {
        pk = "";
        pca = "";
    }

    public int getPendingId() {
        return autoOrderPendingId;
    }

    public boolean isPendingFlag() {
        return autoOrderPendingFlag;
    }

    /**
     * Only the id is cleared. The flag is kept but ignored while the id is 0.
     */
    public void clearPendingId() {
        autoOrderPendingId = 0;
    }

    /**
     * 支付成功: 记下结果等阅读页处理, 完成当前订单并写入自动订购状态
     */
    public void onFeeSuccess() {
        feeResult = true;
        finishCurrentOrder();
        flushAutoOrder();
    }

    /**
     * 支付失败或取消: 丢弃结果和未写入的自动订购状态
     */
    public void onFeeFailed() {
        feeResult = false;
        clearPendingId();
    }

    /**
     * 是否有等阅读页处理的支付结果
     */
    public boolean hasFeeResult() {
        return feeResult;
    }

    /**
     * 页面不再等待订单时取消当前订单及其恢复标记
     */
    public void cancelPending() {
        // The resume flag is dropped first, then cancelOrderIfNeeded cancels and deselects the
        // current order, and the staged auto-order id is discarded.
        orderPending = false;
        cancelOrderIfNeeded();
        clearPendingId();
    }

    public FeeOrder getCurrentFeeData() {
        return getCurrentOrder();
    }

    /**
     * Fills only the slot read by isAutoOrder(); release resets it.
     */
    public void setAutoOrderBookID(int bookId, boolean isOrder) {
        autoOrderSlot = bookId;
        autoOrderSlotFlag = isOrder;
    }

    /**
     * 最近一次订购是否开启了自动订购
     */
    public boolean isAutoOrder() {
        return autoOrderSlot != 0 && autoOrderSlotFlag;
    }

    public static void cancelAutoOrder(int bookId, boolean isOrder) {
        updateAutoOrder(bookId, isOrder);
    }

    public static void cancelAllAutoOrder() {
        clearAutoOrder();
    }

    /**
     * 自动订购书籍的一页, page从1开始
     */
    public static String getAutoOrderBooks(int page, int pageSize) {
        // Pages the shelf-based list with 1-based pages: page 2 with pageSize 5 copies indices 5
        // to 9, fewer on the last page, and a page past the end yields "[]".
        JSONArray all = getAutoOrderBooks();
        JSONArray result = new JSONArray();
        int start = (page - 1) * pageSize;
        if (start < 0) {
            start = 0;
        }
        for (int i = start; i < all.length() && i < start + pageSize; i++) {
            result.put(all.opt(i));
        }
        return result.toString();
    }

    public void setCurrFeeDownloadURL(String url) {
        // Changes only the URL and keeps the book id and path from setEBK3DownloadInfo.
        downloadUrl = url;
    }

    /**
     * 整本购买的书: 书籍id, 下载保存的路径, 下载地址
     */
    public void setEBK3DownloadInfo(int bookId, String path, String url) {
        downloadBookId = bookId;
        downloadPath = path;
        downloadUrl = url;
    }

    public int getDownloadBookId() {
        return downloadBookId;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isDownloadFileExist() {
        // A null or empty path returns false before the file system is touched.
        return !TextUtils.isEmpty(downloadPath) && FILE.isExist(downloadPath);
    }

    /**
     * 章节购买的结果已处理
     */
    public void clearChapFee() {
        feeResult = false;
    }

    /**
     * 支付结果和整本下载信息已处理
     */
    public void clear() {
        feeResult = false;
        downloadBookId = 0;
        downloadPath = null;
        downloadUrl = null;
    }

    /**
     * 阅读页退出时调用
     */
    public void release() {
        // Clears the fee result and download info first, then the latest-purchase slot and the
        // auto-order keys. Staged auto-order state and open orders are left alone.
        clear();
        autoOrderSlot = 0;
        autoOrderSlotFlag = false;
        clearAutoOrderKeys();
    }
}
