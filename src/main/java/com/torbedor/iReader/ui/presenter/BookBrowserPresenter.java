/*
 * Builds the paid-chapter preview page shown inside the reader and handles the book's purchase
 * state around it. getFeeHtml picks an HTML template by screen layout, fills it with a cached
 * preview text from mCacheReadOrders, and hands the result to the reader as a JNIHtmlItem;
 * loadChapPreRead fills that cache over HTTP and asks the view to redraw the page, while
 * reloadFeeData clears it to start again. requestBookBuyState stores the server's asset status in
 * mStatus, which checkFetchVipBuy, isShowBuy and isUserAssets then read, and fetchVipBuy chooses
 * between a VIP dialog and a plain pack order. The rest records shelf prompts, analytics events
 * and note deletion for the open book.
 */
package com.torbedor.iReader.ui.presenter;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.CloudManager;
import com.torbedor.iReader.cloud3.CloudUtil;
import com.torbedor.iReader.core.fee.RefundManager;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.VipBean;
import com.torbedor.iReader.ui.fetcher.VipFetcher;
import com.torbedor.iReader.ui.window.IRequestCallback;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.netHelper.NetResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter bound to a BookBrowserFragment; most methods reach the fragment through getView() or
 * mView and expect it to still be attached.
 */
public class BookBrowserPresenter extends FragmentPresenter<BookBrowserFragment> {

    /**
     * While true, getFeeHtml shows the downloaded preview text above the buy buttons; while false
     * it shows only the chapter title.
     */
    public boolean mIsPreRead = true;
    /**
     * Compared against FEE_UNIT_FULL and FEE_UNIT_CHAP in buildFeeBottomHtml; any other value
     * hides the whole button container.
     */
    public int mFeeUnit;

    /**
     * 以书籍ID+章节为key缓存的order对象
     */
    public static HashMap<String, ReadOrder> mCacheReadOrders = new HashMap<>();
    public static final String JNI_LINK_FEE_RELOAD = "fee_reload";
    public static final String FEE_PREVIEW_LOAD_ERROR = "fee_preview_load_error";
    public static final int FEE_UNIT_FULL = 10;//全本购买
    public static final int FEE_UNIT_CHAP = 20;//按章购买

    public static final String JNI_LINK_BATCH_ORDER = "batch_order";
    public static final String JNI_LINK_CHAPTER_ORDER = "chapter_order";
    public static final String JNI_LINK_AD_BUTTON = "ad_button_href";
    public static final int REFRESH_HTML_CURR_CHAP_ID = -1;//刷下当前章
    public static final int REFRESH_HTML_ALL = -2;//全部刷新

    /**
     * Chapter list fetched from the book once on first use in getFeeHtml and then reused for later
     * chapters.
     */
    private ArrayList<ChapterItem> mChapters;

    public static final int ASSETS_STATUS_NEED_BUY = -1;//整本全未购买

    public static final int ASSETS_STATUS_FREE = 0;//免费
    public static final int ASSETS_STATUS_PAWN = 1;//购买或抵现
    public static final int ASSETS_STATUS_FOREVER = 2;//永久

    public static final String KEY_ADD_SHELF_STATUS = "add_shelf_status";

    public BookBrowserPresenter(BookBrowserFragment fragment) {
        super(fragment);
    }

    /**
     * Template text read from the cover directory on first need and kept for later calls; an empty
     * read is retried on the next call because of the isEmpty checks.
     */
    private String mFeeHtmlDataV;
    private String mFeeHtmlDataH;
    private String mFeeHtmlDataVH;
    private String mFeeHtmlContent;

    /**
     * 生成付费章节的预览页
     *
     * @param chapIndex 章节索引，从0开始计数
     */
    public JNIHtmlItem getFeeHtml(String bookId, int chapIndex) {
        boolean isVLayout = ConfigMgr.getInstance().getReadConfig().mIsVLayout;//是否垂直布局
        boolean isHS = ConfigMgr.getInstance().getReadConfig().mScreenDirection == 1;//是否横屏
        boolean isTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;//是否双页
        String html = null;
        float height = 0;
        int errorTop = 0;
        // Portrait vertical layout, or landscape horizontal single page, uses order_h with a
        // preview height of half the display width. Landscape two-page uses order_v_h. Everything
        // else, such as portrait horizontal or landscape vertical single page, falls to
        // order.xhtml with 45% of the display height.
        if ((isVLayout && !isHS) || (!isVLayout && isHS && !isTwoPage)) {
            if (TextUtils.isEmpty(mFeeHtmlDataH)) {
                mFeeHtmlDataH = Util.readString(PATH.getCoverDir() + "order_h.xhtml");
            }
            html = mFeeHtmlDataH;
            height = DeviceInfor.DisplayWidth() * 0.5f;
        } else if (isHS && isTwoPage) {
            if (TextUtils.isEmpty(mFeeHtmlDataVH)) {
                mFeeHtmlDataVH = Util.readString(PATH.getCoverDir() + "order_v_h.xhtml");
            }
            html = mFeeHtmlDataVH;
            // errorTop becomes the percentage height of the hint paragraph placed under the title
            // when no preview text can be shown.
            errorTop = 30;
            if (isVLayout) {
                height = DeviceInfor.DisplayHeight() * 0.4f;
            } else {
                height = DeviceInfor.DisplayWidth() * 0.8f;
            }
        } else {
            if (TextUtils.isEmpty(mFeeHtmlDataV)) {
                mFeeHtmlDataV = Util.readString(PATH.getCoverDir() + "order.xhtml");
            }
            html = mFeeHtmlDataV;
            height = DeviceInfor.DisplayHeight() * 0.45f;
            errorTop = 20;
        }
        // order_content is the inner body template used only to measure how much preview text
        // fits; the layout template chosen above receives the final content.
        if (TextUtils.isEmpty(mFeeHtmlContent)) {
            mFeeHtmlContent = Util.readString(PATH.getCoverDir() + "order_content.xhtml");
        }
        String data = mFeeHtmlContent;

        JNIHtmlItem item = new JNIHtmlItem();
        item.htmlPath = "";
        try {
            if (mChapters == null) {
                mChapters = getView().mBook.getChapterList(false);
            }
            if (mChapters == null) {
                return null;
            }
            // An index past the end throws here, which the catch below turns into a null return.
            ChapterItem chapterItem = mChapters.get(chapIndex);
            String title = chapterItem.mName;//章节名称

            title = TextUtils.isEmpty(title) ? "" : title;
            String content = "";
            // chapIndex is 0-based while the cache key is 1-based, hence the +1.
            ReadOrder tempOrder = mCacheReadOrders.get(bookId + (chapIndex + 1));
            if (mIsPreRead) {
                // No preview yet: show the title and a waiting hint; loadChapPreRead later fills
                // mPreReadValue and triggers a redraw through refreshFeeHtml.
                if (tempOrder == null || TextUtils.isEmpty(tempOrder.mPreReadValue)) {
                    content = "<p class=\"error_hint\" style=\"width:100%;height:" + errorTop + "%;text-align:center;vertical-align: middle;color:text50color;font-size: 12px;\">" + APP.getString(R.string.dealing_tip) + "</p>";
                    content = "<h1 class=\"text-title-1\">" + title + "</h1>" + content;
                    html = html.replace("book_content", content);
                } else {
                    // When the cached preview is the FEE_PREVIEW_LOAD_ERROR constant itself, the
                    // hint becomes a link whose href is JNI_LINK_FEE_RELOAD so the reader can ask
                    // for a reload.
                    if (tempOrder.mPreReadValue == FEE_PREVIEW_LOAD_ERROR) {
                        content = "<p class=\"error_hint\" style=\"width:100%;height:" + errorTop + "%;text-align:center;vertical-align: middle;\"><a href=\"" + JNI_LINK_FEE_RELOAD + "\" style=\"color:text50color;font-size: 12px;\">" + APP.getString(R.string.idea_loading_fail) + "</a></p>";
                        content = "<h1 class=\"text-title-1\">" + title + "</h1>" + content;
                        html = html.replace("book_content", content);
                    } else {
                        data = data.replace("chapatername", title);
                        content = data.replace("book_content", tempOrder.mPreReadValue);
                        // htmlData is set here only as input for the measuring call below; it is
                        // overwritten with the final page before returning.
                        item.htmlData = content.getBytes("utf-8");
                        // 截取预览区高度内能显示的正文
                        String extractContent = getView().layoutCore.extractHtmlContentAbove(item, height);
                        if (!TextUtils.isEmpty(extractContent)) {
                            // buildHtml with hasTitle turns the first kept line into the heading
                            // and ends the last line with an ellipsis, marking the cut-off
                            // preview.
                            content = buildHtml(extractContent, true);
                            html = html.replace("book_content", content);
                        } else {
                            content = "<h1 class=\"text-title-1\">" + title + "</h1>";
                            html = html.replace("book_content", content);
                        }
                    }
                }
                // The buttons are filled after the content, so placeholder words inside the
                // preview text itself can also be replaced by buildFeeBottomHtml.
                html = buildFeeBottomHtml(html, tempOrder, isVLayout);
            } else {
                html = buildFeeBottomHtml(html, tempOrder, isVLayout);
                content = "<h1 class=\"text-title-1\">" + title + "</h1>";
                html = html.replace("book_content", content);
            }
            item.htmlData = html.getBytes("utf-8");
            return item;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the placeholder words of the fee page template with colours, image names, button
     * captions and discount text taken from the render config, mFeeUnit and the order; it returns
     * the filled string and changes nothing else.
     */
    private String buildFeeBottomHtml(String data, ReadOrder order, boolean isVLayout) {
        String title = "";
        // The price only shows for a logged-in user and a positive price; it is scaled by 100 and
        // truncated, so a price of 0.5 yields "50" followed by the coin label.
        if (Account.getInstance().hasToken() && order != null && order.chargingInfo != null && order.chargingInfo.price > 0) {
            title = ((int)(order.chargingInfo.price * 100)) + APP.getString(R.string.coins) + " ";
        }

        //广告按钮
        if (order != null && order.mAdInfo != null && !TextUtils.isEmpty(order.mAdInfo.mUrl) && !TextUtils.isEmpty(order.mAdInfo.mDesc)) {
            data = data.replaceAll("ad_button_is_show", "block");
            data = data.replace("ad_button_text", order.mAdInfo.mDesc);
        } else {
            data = data.replaceAll("ad_button_is_show", "none");
        }

        // Colours become hex strings, for example 0xFFFFFFFF gives "ffffffff"; the three text
        // shades pass the font colour with a different alpha string for the 30, 50 and 80
        // placeholders.
        String bgColor = "#" + Integer.toHexString(getView().configChanger.getRenderConfig().getBgColor());
        String textColor = Integer.toHexString(getView().configChanger.getRenderConfig().getFontColor());
        // Order matters: the text30/50/80color placeholders are replaced before text_color and
        // bg_color, as the later replacements are plain word swaps over the whole page.
        data = data.replaceAll("filepath", PATH.getCoverDir()).
                replaceAll("fee_page_hint", APP.getString(R.string.book_pre_read_to_be_continued)).
                replaceAll("text30color", "#" + Util.colorChangeAlpha(textColor, "4C")).
                replaceAll("text50color", "#" + Util.colorChangeAlpha(textColor, "7F")).
                replaceAll("text80color", "#" + Util.colorChangeAlpha(textColor, "CC")).
                replaceAll("text_color", "#" + textColor).
                replaceAll("bg_color", bgColor);
        // Vertical layout swaps in the _v button and discount images and widens the bottom
        // container to 90%, against 76% otherwise.
        if (isVLayout) {
            data = data.replaceAll("order_btn_bg", "order_btn_bg_v.png").replaceAll("discount.png", "discount_v.png").
                    replaceAll("bottom_bottom_container_width", "90%");
        } else {
            data = data.replaceAll("order_btn_bg", "order_btn_bg.png").replaceAll("bottom_bottom_container_width", "76%");
        }
        // Whole-book sale hides the "more chapters" link and uses a 28 margin; per-chapter sale
        // shows the batch-buy link with a 3 margin. Without a price the top button only offers a
        // chapter download.
        if (mFeeUnit == FEE_UNIT_FULL) {
            data = data.replaceAll("bottom_button_container_is_show", "block");
            if (TextUtils.isEmpty(title)) {
                data = data.replaceAll("top_button_title", APP.getString(R.string.book_pre_read_download_chapter));
            } else {
                data = data.replace("top_button_title", title + APP.getString(R.string.book_pre_read_full_buy));
            }
            data = data.replaceAll("more_chap_is_show", "none").replaceAll("left_right_margin", "28");
        } else if (mFeeUnit == FEE_UNIT_CHAP) {
            data = data.replaceAll("bottom_button_container_is_show", "block");
            data = data.replaceAll("fee_page_download_more", APP.getString(R.string.book_pre_read_batch_buy));
            if (TextUtils.isEmpty(title)) {
                data = data.replaceAll("top_button_title", APP.getString(R.string.book_pre_read_download_chapter));
            } else {
                data = data.replace("top_button_title", title + APP.getString(R.string.book_pre_read_buy_chapter));
            }
            data = data.replaceAll("more_chap_is_show", "block").replaceAll("left_right_margin", "3");
        } else {
            data = data.replaceAll("bottom_button_container_is_show", "none").replaceAll("left_right_margin", "3");
        }

        if (order != null && order.chargingInfo != null && !TextUtils.isEmpty(order.chargingInfo.discountInfo)) {
            data = data.replaceAll("discountTextIsShow", "block");
            data = data.replace("discountText", order.chargingInfo.discountInfo);
        } else {
            data = data.replaceAll("discountTextIsShow", "none");
        }
        return data;
    }

    /**
     * id is the 0-based chapter index. A filled preview is cleared first and the page at id + 1
     * redrawn, so it falls back to the waiting hint while the new request runs.
     */
    public void reloadFeeData(String bookId, int id) {
        if (mCacheReadOrders != null) {
            String keyId = bookId + (id + 1);
            ReadOrder currOrder = mCacheReadOrders.get(keyId);
            if (currOrder != null && !TextUtils.isEmpty(currOrder.mPreReadValue)) {
                currOrder.mPreReadValue = null;
                mView.refreshFeeHtml(id + 1);
            }

            // Only an order whose downloadInfo carries a non-zero fee unit refetches its preview;
            // all others, including a missing order, are passed to the view's cached chapter
            // download.
            if (currOrder != null && currOrder.downloadInfo != null && currOrder.downloadInfo.feeUnit != 0) {
                loadChapPreRead(bookId, currOrder);
            } else {
                mView.onJNIEventDownChapByCache(id);
            }
        }
    }

    /**
     * Fires an asynchronous GET for the order's preview URL and does nothing when the order has no
     * such URL. The result lands in the shared cache under bookId plus the 1-based chapterId.
     */
    public void loadChapPreRead(final String bookId, final ReadOrder order) {
        if (order != null && order.downloadInfo != null && !TextUtils.isEmpty(order.downloadInfo.chapterPreReadUrl)) {
            String url = order.downloadInfo.chapterPreReadUrl;
            HttpChannel ch = new HttpChannel();
            ch.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel httpChannel, int eventId, Object param) {
                    switch (eventId) {
                        case 0://请求失败
                            // bookId must be numeric text, since it is parsed as an int for the
                            // 90072 message along with the chapter id.
                            APP.sendMessage(90072, Integer.parseInt(bookId), order.downloadInfo.chapterId);
                            break;
                        case 5://收到数据
                            if (param != null && param instanceof String && mCacheReadOrders != null) {
                                String content = (String) param;
                                // An empty response makes buildHtml return null, so mPreReadValue
                                // stays empty and the page keeps its waiting hint.
                                content = buildHtml(content, false);
                                order.mPreReadValue = content;
                                String keyId = bookId + order.downloadInfo.chapterId;
                                // The order object itself is updated in place and stored again
                                // under the same key, so getFeeHtml finds it on the redraw
                                // triggered just below.
                                mCacheReadOrders.remove(keyId);
                                mCacheReadOrders.put(keyId, order);
                                if (mView != null) {
                                    mView.refreshFeeHtml(order.downloadInfo.chapterId);
                                }
                            } else {
                                APP.sendMessage(90072, Integer.parseInt(bookId), order.downloadInfo.chapterId);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            ch.getUrlString(url);
        }
    }

    /**
     * Splits the text on newlines, drops empty lines and wraps each remaining line in a paragraph;
     * returns null for empty input. With hasTitle, "Ch1\nA.\nBcd." becomes a heading "Ch1", a
     * paragraph "A." and a paragraph "Bcd...".
     */
    private String buildHtml(String originStr, boolean hasTitle) {
        if (TextUtils.isEmpty(originStr)) {
            return null;
        }
        String contents[] = originStr.split("\n");
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < contents.length; i++) {
            String text = contents[i];
            if (!TextUtils.isEmpty(text)) {
                if (hasTitle && buffer.length() <= 0) {
                    buffer.append("<h1 class=\"text-title-1\">");
                    buffer.append(text);
                    buffer.append("</h1>");
                } else {
                    buffer.append("<p class=\"bodytext\">");
                    // Only the last array entry is shortened: its final character is dropped and
                    // "..." appended; if that entry is empty nothing is added.
                    if (hasTitle && i == contents.length - 1) {
                        String text1 = text.substring(0, text.length() - 1) + "...";
                        buffer.append(text1);
                    } else {
                        buffer.append(text);
                    }
                    buffer.append("</p>");
                }
            }
        }
        return buffer.toString();
    }

    /**
     * VIP data is cached after the first successful fetch; the fetcher and its listener are
     * created once and reused.
     */
    private VipBean mVipData;
    private VipFetcher.FetchListener mVipFetchListener;
    private VipFetcher mVipFetcher;

    /**
     * A locally known asset ends with a toast and the callback is not called. Otherwise the server
     * status is fetched under a progress dialog; on failure the dialog is closed and the callback
     * is not called either.
     */
    public void checkFetchVipBuy(final int bookId, final IRequestCallback<Boolean> callback) {
        if (RefundManager.hasAsset(bookId)) {
            APP.showToast(R.string.tips_already_buy_book);
        } else {
            PluginRely.showProgressDialog(APP.getString(R.string.loading));
            requestBookBuyState(bookId, new IRequestCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean bool) {
                    PluginRely.hideProgressDialog();
                    // true means the server reported ASSETS_STATUS_NEED_BUY and no local asset
                    // exists, so the VIP or discount purchase flow continues.
                    if (bool) {//未购买 继续加载会员数据
                        fetchVipBuy();
                    } else {
                        if (mStatus == ASSETS_STATUS_FOREVER || mStatus == ASSETS_STATUS_PAWN) {
                            APP.showToast(R.string.tips_already_buy_book);
                        } else if (mStatus == ASSETS_STATUS_FREE) {
                            APP.showToast(R.string.tips_buy_free);
                        }
                    }
                    if (callback != null) {
                        // Reports isShowBuy after the toasts, re-reading mStatus as updated by
                        // requestBookBuyState.
                        callback.onSuccess(isShowBuy(bookId));
                    }
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    PluginRely.hideProgressDialog();
                }
            });
        }
    }

    /**
     * 拉取VIP数据并弹出购买页
     */
    public void fetchVipBuy() {
        // A failed fetch leaves mVipData null, so the next call asks the server again.
        if (mVipData == null) {
            if (mVipFetcher == null) {
                mVipFetchListener = new VipFetcher.FetchListener() {
                    @Override
                    public void onLoadSuccess(VipBean bean) {
                        mVipData = bean;
                        showVipBuy(mVipData);
                    }

                    @Override
                    public void onLoadFail() {
                        showVipBuy(null);
                    }
                };
                mVipFetcher = new VipFetcher(mVipFetchListener);
            }
            mVipFetcher.fetchVip(getBookId(), getCurrentChapterId());
        } else {
            showVipBuy(mVipData);
        }
    }

    public void showVipBuy(VipBean bean) {
        if (getView() != null) {
            // SVIP takes precedence over plain VIP; a failed fetch or a book with neither falls
            // back to the discounted pack order at 0.
            if (bean == null) { // 拉取接口失败,直接弹折扣购买
                getView().onPackOrder(0);
            } else {
                if (bean.svip != null && bean.svip.vBuy == 1) { // 有svip书籍
                    getView().showVipDialog(true, bean.svip.isVipUser, bean.svip.isVipBook);
                } else if (bean.vBuy == 1) { // 只有普通vip书籍
                    getView().showVipDialog(false, bean.isVipUser, bean.isVipBook);
                } else { // 普通折扣购买
                    getView().onPackOrder(0);
                }
            }
        }
    }

    public String getBookId() {
        return getView().getBookIdText();
    }

    public String getCurrentChapterId() {
        return String.valueOf(getView().getCurChapterItemId());
    }

    /**
     * Returns an empty string when no book or book item is loaded.
     */
    public String getBookName() {
        String bookName = "";
        BookManager book = getView().mBook;
        if (book != null && book.getBookItem() != null) {
            bookName = book.getBookItem().mName;
        }
        return bookName;
    }

    /**
     * Always sends a "bk" event with book, chapter, source and type; books whose source is 2 also
     * log a bookshelf click event with book_type 1.
     */
    public void eventBK(BookItem bookItem, int chapterID, String type) {
        String bookID = String.valueOf(bookItem.mBookID);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("bid", bookID);
        params.put("cid", String.valueOf(chapterID));
        params.put("src", String.valueOf(bookItem.mBookSrc));
        params.put("bookname", bookItem.mName);
        params.put("tg", type);
        BEvent.event("bk", params);

        if (bookItem.mBookSrc == 2) {
            EventMapData data = new EventMapData();
            data.page_type = "bookshelf";
            data.page_name = "\u4e66\u67b6\u9875";
            data.cli_res_type = "bk";
            data.cli_res_id = bookID;
            data.cli_res_name = bookItem.mName;
            ArrayMap<String, String> extArray = new ArrayMap<>();
            extArray.put("book_type", "1");
            data.ext = extArray;
            Util.clickEvent(data);
        }
    }

    /**
     * Reads the per-book config JSON and returns its add_shelf_status; a missing key or a parse
     * error leaves 0.
     */
    public int getAddShelfStatus(BookItem bookItem) {
        int status = 0;
        if (bookItem != null) {
            String config = PATH.getBookConfPath(bookItem.mBookID);
            String data = FILE.read(config);
            try {
                JSONObject json = new JSONObject(data);
                if (json != null) {
                    status = json.optInt(KEY_ADD_SHELF_STATUS, 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * Writes a new JSON object holding only this key, so any other keys in the book's config file
     * are replaced.
     */
    public void updateAddShelfStatus(BookItem bookItem, int status) {
        if (bookItem != null) {
            String folder = PATH.getBookConfDir(bookItem.mBookID);
            FILE.createDir(folder);
            String config = PATH.getBookConfPath(bookItem.mBookID);
            JSONObject json = new JSONObject();
            try {
                json.put(KEY_ADD_SHELF_STATUS, status);
                FILE.writeFile(json.toString(), config);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True while the stored status is still 0; addShelfStatusDone stores 1 to turn it off.
     */
    public boolean isAddShelfShowed(BookItem bookItem) {
        int status = getAddShelfStatus(bookItem);
        return status == 0;
    }

    public void addShelfStatusDone(BookItem bookItem) {
        updateAddShelfStatus(bookItem, 1);
    }

    //书籍资产状态
    public int mStatus = -1;

    /**
     * Asynchronous GET of the asset status for the book, with signed bookId and usr parameters. On
     * a successful reply with a body, mStatus is stored and the callback gets isShowBuy; every
     * other outcome calls onFailed with the event id.
     */
    public void requestBookBuyState(final int bookId, final IRequestCallback<Boolean> callback) {
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int eventId, Object param) {
                switch (eventId) {
                    case 0://请求失败
                        if (callback != null) {
                            callback.onFailed(eventId, null);
                        }
                        break;
                    case 5://收到数据
                        if (param != null && param instanceof String) {
                            NetResponse data = NetResponse.parseObject(param.toString());
                            if (data.isSuccess()) {
                                if (data.bodyObject != null) {
                                    // A reply without "status" gives 0, which the checks treat as
                                    // ASSETS_STATUS_FREE.
                                    mStatus = data.bodyObject.optInt("status");
                                    if (callback != null) {
                                        callback.onSuccess(isShowBuy(bookId));
                                    }
                                    // Leaves the switch so the onFailed call below runs only when
                                    // parsing failed.
                                    break;
                                }
                            }
                        }
                        if (callback != null) {
                            callback.onFailed(eventId, null);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        String url = URL.URL_GET_ASSET_STATUS + "?bookId=" + bookId;
        url = URL.appendURLParamWithSign(url, "bookId", "usr");
        ch.getUrlString(url);
    }

    public boolean isShowBuy(int bookId) {
        // Both conditions must hold: no local refund-manager asset and a server status of
        // ASSETS_STATUS_NEED_BUY.
        return !RefundManager.hasAsset(bookId) && mStatus == ASSETS_STATUS_NEED_BUY;
    }

    public boolean isUserAssets() {
        return mStatus != ASSETS_STATUS_NEED_BUY;
    }

    public void clickAnyIdea(AbsBook book) {
        if (book != null && book.getBookItem() != null) {
            int id = book.getBookItem().mBookID;
            String bookName = book.getBookItem().mName;
            // The idea list for a book is addressed by the circle id "book_" followed by the
            // numeric book id, for example "book_123".
            String circleId = "book_" + id;
            PluginRely.jumpFeelingLists(getView().getActivity(), circleId, String.valueOf(id), bookName);
        }
    }

    /**
     * The local highlight is deleted first, then a cloud delete is attempted for the same note.
     */
    public void deleteHighLight(AbsBook book, NoteBean data) {
        book.deleteBookHighlight(data);
        tryDeleteCloudNotes(book, data);
    }

    /**
     * 尝试删除云笔记
     */
    private void tryDeleteCloudNotes(AbsBook book, NoteBean hLight) {
        String txtId = CloudUtil.getFileUnique(book.getBookItem());
        // Books without a cloud file id only have local notes, so no cloud request is made.
        if (STR.isEmpty(txtId)) {
            return;
        }
        String uni = hLight.unique;
        ArrayList<String> uniqueList = new ArrayList<String>();
        uniqueList.add(uni);
        CloudManager.getInstance().tryDeleteCloud(2, txtId, uniqueList);
    }
}
