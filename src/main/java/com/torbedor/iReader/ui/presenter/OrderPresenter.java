/*
 * Drives the reader fragment's paid-chapter page. It builds the HTML of the order page shown for a
 * chapter that has not been bought, optionally with a preview of the chapter text. It also starts
 * asset-status, read-message and pre-read requests whose callbacks write back into its public
 * fields and the static readOrderMap. buildChapterHtml picks a template from the reading
 * configuration and fills in the chapter body; fillOrderTemplate then replaces the placeholder
 * tokens for price, ad button, colours, orientation, batch buttons and discount. purchaseState,
 * set by AssetStatusCallback or checkAndBuy, is read by isPurchased and PurchaseCallback. The
 * remaining methods pass note, highlight, review-list, analytics and reader-launch actions on to
 * the platform helpers.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.fee.RefundManager;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.IRequestCallback;
import com.torbedor.net.HttpChannel;
import com.torbedor.read.iReader.plugin.R;

import order.OrderList;
import order.PriceInfo;
import readmessage.OrderInfo;
import note.sync.BookIdeaKeys;
import note.sync.BookMarkSyncManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 决策查看页的交互
 *
 */

public class OrderPresenter extends FragmentPresenter<BookBrowserFragment> {

    /**
     * When false, buildChapterHtml skips both the preview and the pending tip and puts only the
     * chapter title above the order controls.
     */
    public boolean chapterPreReadEnabled = true;
    /**
     * -1 until an asset-status reply arrives; checkAndBuy also sets 2 when RefundManager already
     * has the book, and isPurchased tests only against -1.
     */
    public int purchaseState = -1;
    /**
     * Compared with MAX_BATCH_SIZE (10) and PAGE_SIZE (20), not with the TYPE_ constants: 10 gives
     * the whole-book button, while 20 gives the batch-buy link and makes checkAndBuy only refresh
     * the view. Any other value hides the lower button row.
     */
    public int batchMode;
    /** The open book's fee unit, as the reader hands it over. */
    public int feeUnit;
    public static final int TYPE_NONE = -1;

    public static final int TYPE_SINGLE = 0; //1买1
    public static final int TYPE_MULTI = 1;  //1买多
    public static final int TYPE_BATCH_TWO_PAGE = 2; //整本模式购买

    public static final int STATE_NOT_PURCHASED = -1;//未购

    public static final int STATE_INVALID = -2;//无效资源

    public static final int PAGE_SIZE = 20;

    public static final int  MAX_BATCH_SIZE = 10;

    /**
     * buildChapterHtml compares mPreReadValue with this constant using ==, so the reload link
     * appears only when this reference itself is stored there.
     */
    public static final String FEE_PREVIEW_LOAD_ERROR = "fee_preview_load_error";
    public static final String CHAPTER_ORDER_KEY = "chapter_order";
    /**
     * Used as the href of the reload link shown after a failed preview load.
     */
    public static final String FEE_RELOAD_KEY = "fee_reload";
    public static final String BATCH_ORDER_KEY = "batch_order";
    public static final String AD_BUTTON_HREF_KEY = "ad_button_href";

    /**
     * The four templates are read from the cover directory on first use and cached; an empty read
     * is retried on the next build because the check is TextUtils.isEmpty.
     */
    private String orderTemplate;
    private String orderVerticalTemplate;
    private String orderTwoPageTemplate;
    private String contentTemplate;
    /**
     * Filled from the book's chapter list on the first build and not reloaded afterwards in this
     * class; its 0-based positions are the chapterIndex values.
     */
    private ArrayList<ChapterItem> chapterItems;
    public OrderInfo mOrderInfo;
    private OrderList mOrderList;
    private OrderList.OrderListItem mOrderListItem;
    private PriceInfo mPriceInfo; //整本价格信息

    /**
     * Static, so every presenter shares it: the key is the book id string followed by the 1-based
     * chapter number, written by ChapterPreReadCallback and read by buildChapterHtml and
     * onChapterPreReadClick.
     */
    public static HashMap<String, ReadOrder> readOrderMap = new HashMap<String, ReadOrder>();

    public OrderPresenter(BookBrowserFragment view) {
        super(view);
    }

    /**
     * 构造决策页，或者预读的html数据
     *
     * @param bookID
     * @param chapterIndex
     * @return
     */
    public JNIHtmlItem buildChapterHtml(String bookID, int chapterIndex) {
        // chapterIndex is 0-based but the key uses chapterIndex + 1: book "123" at index 4 reads
        // key "1235".
        ReadOrder value = readOrderMap.get(bookID + (chapterIndex + 1));
        String template;
        String hiddenText;
        float expandRatio;
        boolean isVLayout = ConfigMgr.getInstance().getReadConfig().mIsVLayout;
        boolean isLand = ConfigMgr.getInstance().getReadConfig().mScreenDirection == 1;
        boolean enableTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
        // Vertical layout in portrait, or horizontal layout in landscape without two-page mode,
        // uses order_h; landscape with two-page mode uses order_v_h; the rest (horizontal
        // portrait, vertical landscape without two-page) use order.xhtml. hiddenText is the
        // percent height of the hint paragraph and expandRatio the extent passed to
        // extractHtmlContentAbove, e.g. 540 for a 1080-wide screen in the first case.
        if ((isVLayout && !isLand) || (!isVLayout && isLand && !enableTwoPage)) {
            if (TextUtils.isEmpty(orderVerticalTemplate))
                orderVerticalTemplate = Util.readString(PATH.getCoverDir() + "order_h.xhtml");
            template = orderVerticalTemplate;
            expandRatio = DeviceInfor.DisplayWidth() * 0.5f;
            hiddenText = "0";
        } else {
            if(isLand && enableTwoPage){ //双页
                if (TextUtils.isEmpty(orderTwoPageTemplate))
                    orderTwoPageTemplate = Util.readString(PATH.getCoverDir()
                            + "order_v_h.xhtml");
                template = orderTwoPageTemplate;
                // In two-page mode a vertical layout measures against 40% of the display height, a
                // horizontal one against 80% of its width.
                expandRatio = isVLayout ? DeviceInfor.DisplayHeight() * 0.4f : DeviceInfor.DisplayWidth() * 0.8f;
                hiddenText = "30";
            }else{ //单页
                if (TextUtils.isEmpty(orderTemplate))
                    orderTemplate = Util.readString(PATH.getCoverDir() + "order.xhtml");
                template = orderTemplate;
                expandRatio = DeviceInfor.DisplayHeight() * 0.45f;
                hiddenText = "20";
            }

        }
        // contentTemplate only serves to measure how much preview text fits; the page itself is
        // built from template.
        if (TextUtils.isEmpty(contentTemplate))
            contentTemplate = Util.readString(PATH.getCoverDir()
                    + "order_content.xhtml");
        String htmlText = contentTemplate;
        JNIHtmlItem html = new JNIHtmlItem();
        html.htmlPath = "";

        try {
            if (chapterItems == null) {
                // A null chapter list returns null now and is fetched again on the next call.
                chapterItems = mView.mBook.getChapterList(false);
            }
            if (chapterItems == null)
                return null;
            // An index outside the list throws, and the catch below turns that into a null result.
            ChapterItem chapterItem = chapterItems.get(chapterIndex);
            String chapterName = chapterItem.mName;
            if (TextUtils.isEmpty(chapterName)) {
                chapterName = "";
            }

            if (chapterPreReadEnabled) {//購买按钮，章节预读
                if (value != null && !TextUtils.isEmpty(value.mPreReadValue)) {
                    if (value.mPreReadValue == FEE_PREVIEW_LOAD_ERROR) {
                        String reload = "<p class=\"error_hint\" style=\"width:100%;height:"
                                + hiddenText
                                + "%;text-align:center;vertical-align: middle;\"><a href=\"" + FEE_RELOAD_KEY + "\" "
                                + "style=\"color:text50color;font-size: 12px;\">"
                                + APP.getString(R.string.idea_loading_fail)
                                + "</a></p>";
                        htmlText = template.replaceAll("book_content",
                                new StringBuffer().append("<h1 class=\"text-title-1\">")
                                        .append(chapterName)
                                        .append("</h1>")
                                        .append(reload)
                                        .toString()
                        );
                    } else {
                        // Renders the whole preview into contentTemplate and lets
                        // layoutCore.extractHtmlContentAbove return the text that fits within
                        // expandRatio. That text is then rebuilt with its first line as title and
                        // an ellipsis on the last. htmlData is set here only for the measurement
                        // and is replaced below.
                        html.htmlData = (htmlText.replace("chapatername", chapterName)
                                .replaceAll("book_content",
                                        value.mPreReadValue)).getBytes("utf-8");
                        String data = mView.layoutCore.extractHtmlContentAbove(html, expandRatio);
                        if (!TextUtils.isEmpty(data)) {
                            String paragraphs = wrapPreReadParagraphs(data, true);
                            htmlText = template.replaceAll("book_content",
                                    paragraphs);
                        } else {
                            // When nothing fits, only the chapter title is shown.
                            htmlText = template.replaceAll("book_content",
                                    "<h1 class=\"text-title-1\">" + chapterName + "</h1>");
                        }
                    }

                } else {
                    // With no preview stored yet, the title is followed by the pending tip until
                    // ChapterPreReadCallback fills the entry and the chapter is redrawn.
                    String dealing = "<p class=\"error_hint\" style=\"width:100%;height:"
                            + hiddenText
                            + "%;text-align:center;vertical-align: middle;color:text50color;font-size: 12px;\">"
                            + APP.getString(R.string.dealing_tip) + "</p>";
                    htmlText = template.replaceAll("book_content",
                            new StringBuffer().append("<h1 class=\"text-title-1\">")
                                    .append(chapterName)
                                    .append("</h1>")
                                    .append(dealing)
                                    .toString()
                    );

                }
                htmlText = fillOrderTemplate(htmlText , value , isVLayout);
            } else {
                htmlText = fillOrderTemplate(template , value , isVLayout);
                htmlText = htmlText.replaceAll("book_content",
                        new StringBuffer().append("<h1 class=\"text-title-1\">")
                                .append(chapterName)
                                .append("</h1>")
                                .toString()
                );
            }

            html.htmlData = htmlText.getBytes("utf-8");
        } catch (Exception e) {
            // Any exception in these steps returns null, the same result as a missing chapter
            // list.
            e.printStackTrace();
            return null;
        }
        return html;
    }

    /**
     * Replaces the order page's placeholder tokens through String.replaceAll, so each token is
     * matched as a regular expression. value may be null, in which case the price, ad button and
     * discount stay hidden.
     */
    private String fillOrderTemplate(String template , ReadOrder value , boolean isVLayout){
        String price = "";
        //书籍价格
        if ((Account.getInstance().hasCredentials())
                && value != null && value.chargingInfo != null
                && value.chargingInfo.price > 0) {
            // A price is shown only for an account with credentials and a positive price; it is
            // scaled by 100 and truncated, e.g. 1.5 becomes "150" plus the coins label and a
            // space. An empty price switches the top button to the download label.
            int coin_count = (int) (value.chargingInfo.price * 100);
            price = coin_count + APP.getString(R.string.coins) + " ";
        }

        //广告按钮
        String html = template;
        // The ad button appears only when both its URL and its description are non-empty.
        if (value != null && value.mAdInfo != null
                && !TextUtils.isEmpty(value.mAdInfo.mUrl)
                && !TextUtils.isEmpty(value.mAdInfo.mDesc)) {
            html = html.replaceAll("ad_button_is_show", "block").replaceAll("ad_button_text",
                    value.mAdInfo.mDesc);
        } else {
            html = html.replaceAll("ad_button_is_show", "none");
        }

        // Colours are ints printed as hex, e.g. 0xFFFFFFFF gives "#ffffffff". The text30, text50
        // and text80 tokens get the font colour through Util.colorChangeAlpha with 4C, 7F and CC
        // (76, 127 and 204 of 255).
        String bgColor = "#" + Integer.toHexString(mView.configChanger.getRenderConfig().getBgColor());
        String textColor = Integer.toHexString(mView.configChanger.getRenderConfig().getFontColor());
        String htmlText = html.replaceAll("filepath", PATH.getCoverDir())
                .replaceAll("fee_page_hint",
                        APP.getString(R.string.book_pre_read_to_be_continued))
                .replaceAll("text30color",
                        "#" + Util.colorChangeAlpha(textColor, "4C"))
                .replaceAll("text50color",
                        "#" + Util.colorChangeAlpha(textColor, "7F"))
                .replaceAll("text80color",
                        "#" + Util.colorChangeAlpha(textColor, "CC"))
                .replaceAll("text_color",
                        "#" + textColor)
                .replaceAll("bg_color", bgColor);
        //适配横竖屏
        if (isVLayout) { //竖着读
            // Vertical reading uses the _v button and discount images and a 90% wide bottom
            // container; otherwise the width is 76%.
            htmlText = htmlText.replaceAll("order_btn_bg",
                            "order_btn_bg_v.png")
                    .replaceAll("discount.png", "discount_v.png")
                    .replaceAll(
                            "bottom_bottom_container_width",
                            "90%"
                    );
        } else {
            htmlText = htmlText.replaceAll("order_btn_bg",
                            "order_btn_bg.png")
                    .replaceAll("bottom_bottom_container_width",
                            "76%");
        }
        //判断是否需要批量购买按钮
        if (batchMode == MAX_BATCH_SIZE) {
            //能够批量购买
            htmlText = htmlText.replaceAll("bottom_button_container_is_show", "block");
            // batchMode 10: the top button shows the price with the full-purchase text, or the
            // download label when no price is shown; the more-chapters link is hidden and margins
            // are 28.
            htmlText = TextUtils.isEmpty(price) ? htmlText.replaceAll("top_button_title", APP.getString(R.string.book_pre_read_download_chapter)) :
                    htmlText.replaceAll("top_button_title", price + APP.getString(R.string.book_pre_read_full_buy));

            htmlText = htmlText.replaceAll("more_chap_is_show", "none");
            htmlText = htmlText.replaceAll("left_right_margin", "28");


        } else if (batchMode == PAGE_SIZE) {
            //能够批量购买
            htmlText = htmlText.replaceAll("bottom_button_container_is_show", "block");
            // batchMode 20 adds the batch-buy link, uses the per-chapter buy text with the price,
            // shows the more-chapters link and sets margins of 3.
            htmlText = htmlText.replaceAll("fee_page_download_more",
                    APP.getString(R.string.book_pre_read_batch_buy));

            htmlText = TextUtils.isEmpty(price) ? htmlText.replaceAll("top_button_title", APP.getString(R.string.book_pre_read_download_chapter)) :
                    htmlText.replaceAll("top_button_title", price + APP.getString(R.string.book_pre_read_buy_chapter));

            htmlText = htmlText.replaceAll("more_chap_is_show", "block");
            htmlText = htmlText.replaceAll("left_right_margin", "3");
        } else {
            //不支持批量方式购买
            htmlText = htmlText.replaceAll("bottom_button_container_is_show", "none");
            // Any other batchMode hides the lower button row.
            htmlText = htmlText.replaceAll("left_right_margin", "3");
        }

        //折扣逻辑
        if (value != null && value.chargingInfo != null && !TextUtils.isEmpty(value.chargingInfo.discountInfo)) {
            // discountTextIsShow must be replaced before discountText, since the shorter token is
            // a prefix of the longer one and would otherwise break it.
            htmlText = htmlText.replaceAll("discountTextIsShow", "block").replaceAll("discountText", value.chargingInfo.discountInfo);
        } else {
            htmlText = htmlText.replaceAll("discountTextIsShow", "none");
        }
        return htmlText;
    }

    /**
     * 章节预读信息延迟加载
     *
     * @param bookId
     * @param chapterIndex
     */
    public void onChapterPreReadClick(String bookId, int chapterIndex) {
        // A tap on the preview area: a stored preview is dropped and chapter index + 1 redrawn, so
        // the pending tip shows while a new fetch runs.
        if (readOrderMap == null)
            return;
        ReadOrder readOrder = readOrderMap.get(bookId + (chapterIndex + 1));
        if (readOrder != null) {
            if (!TextUtils.isEmpty(readOrder.mPreReadValue)) {
                readOrder.mPreReadValue = null;
                mView.postChapterChange(chapterIndex + 1);
            }
        }
        // Without an entry, download info or a non-zero feeUnit, the chapter is treated as free
        // and opened at chapterIndex instead of being fetched.
        if (readOrder == null || readOrder.downloadInfo == null || readOrder.downloadInfo.feeUnit == 0) {
            // 免费章节点一下跳转阅读
            mView.gotoBookPosition(chapterIndex);
        } else {
            loadChapterPreRead(bookId,readOrder);
        }
    }

    /**
     * 异步获取章节预读
     *
     * @param mBookID
     * @param readOrder
     */
    public void loadChapterPreRead(String mBookID,ReadOrder readOrder) {
        // Nothing is fetched without a pre-read URL, and the page keeps whatever it already shows.
        if (readOrder == null || readOrder.downloadInfo == null ||
                TextUtils.isEmpty(readOrder.downloadInfo.chapterPreReadUrl)) {
            return;
        }
        String preChapterUrl = readOrder.downloadInfo.chapterPreReadUrl;

        HttpChannel loadPreChapter = new HttpChannel();
        // ChapterPreReadCallback stores the text in readOrderMap and redraws the chapter when the
        // reply is handled.
        loadPreChapter.setOnHttpEventListener(new ChapterPreReadCallback(this, mBookID, readOrder));
        loadPreChapter.getUrlString(preChapterUrl);
    }

    /**
     * Turns newline-separated text into HTML, skipping empty lines; null or empty input returns
     * null. With hasTitle the first non-empty line becomes the h1 title, and the last line loses
     * its final character and gets "...". For example, "T\nabc\nxyz" gives title T, then abc, then
     * xy....
     */
    String wrapPreReadParagraphs(String data, boolean hasTitle) {
        if (TextUtils.isEmpty(data))
            return null;
        String[] split = data.split("\n");
        StringBuffer sb = new StringBuffer();
        for(int i = 0;i<split.length ;i++){
            String s = split[i];
            if(!TextUtils.isEmpty(s)){ //不为空
                if(hasTitle && sb.length() <= 0){ //第一行是大标题
                    sb.append("<h1 class=\"text-title-1\">");
                    sb.append(s);
                    sb.append("</h1>");
                }else{  //其他的都当正文
                    sb.append("<p class=\"bodytext\">");
                    int length = s.length();
                    // String.split drops trailing empty strings, so text ending in "\n" still has
                    // its last real line at split.length - 1 and still gets the ellipsis.
                    if(hasTitle && (i == (split.length -1))){    //最后一段以...结尾
                        sb.append(s.substring(0 , length-1) + "...");
                    }else{
                        sb.append(s);
                    }
                    sb.append("</p>");
                }
            }
        }
        return sb.toString();
    }

    //购买行为
    public void checkAndBuy(int bookId, IRequestCallback<Integer> buyCallback) {
        //批量统一好
        if(PAGE_SIZE == batchMode) {
            // Batch mode (20) only resets the order view. A book RefundManager already holds sets
            // purchaseState to 2 and shows a toast, with no request. Otherwise a progress dialog
            // opens, and PurchaseCallback hides it when the asset-status reply or failure reaches
            // it.
            refreshPurchaseView();
            return;
        }
        //已经购买过了
        if (RefundManager.hasAsset(bookId)) {
            purchaseState = 2;
            APP.showToast(R.string.tips_already_buy_book);
            return;
        }
        PluginRely.showProgressDialog(APP.getString(R.string.common_loadind_desc));
        requestAssetStatus(bookId, new PurchaseCallback(this, buyCallback));
    }

    public void refreshPurchaseView() {
        // A null PriceInfo makes updateOrderView show order state 0.
        updateOrderView(null);
    }

    public void updateOrderView(PriceInfo priceInfo) {
        if (getView() == null) {
            return;
        }

        // No price info shows order state 0. A whole-book price with status 1 takes precedence
        // over the item's own status 1, and anything else falls back to state 0.
        if (priceInfo == null) {
            getView().showOrderState(0);
            return;
        }

        if(priceInfo.bookPrice != null && priceInfo.bookPrice.status == 1) {
            getView().showPurchaseInfo(true, priceInfo.bookPrice.priceDesc, priceInfo.bookPrice.price);
        } else if (priceInfo.status == 1) {
            // 已购
            boolean isSingle = false;
            getView().showPurchaseInfo(isSingle, priceInfo.priceDesc, priceInfo.price);
        } else {
            // 未购
            getView().showOrderState(0);
        }
    }

    public String getViewBookName() {
        return getView().getBookName();
    }

    public String getViewChapterId() {
        return String.valueOf(getView().getChapterId());
    }

    public String getCurrentBookName() {
        BookManager mBookHelp = getView().mBook;
        // Returns an empty string when no book or book item is loaded.
        if (mBookHelp != null && mBookHelp.getBookItem() != null) {
            return mBookHelp.getBookItem().mName;
        } else {
            return "";
        }
    }

    /**
     * Always sends the "bk" event with book id, chapter, source, name and tg; books with source 2
     * also log a bookshelf click event with the same id and name.
     */
    public void trackBookClick(BookItem item, int chapter, String tg) {
        String bid = String.valueOf(item.mBookID);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("bid", bid);
        params.put("cid", String.valueOf(chapter));
        params.put("src", String.valueOf(item.mBookSrc));
        params.put("bookname", item.mName);
        params.put("tg", tg);
        BEvent.event("bk", params);
        if(item.mBookSrc == 2) {
            EventMapData data = new EventMapData();
            data.page_type = "bookshelf";
            data.page_name = "书架页";
            data.cli_res_type = "bk";
            data.cli_res_id = bid;
            data.cli_res_name = item.mName;

            ArrayMap<String, String> ext = new ArrayMap<>();
            ext.put("book_type", "1");
            data.ext = ext;
            Util.clickEvent(data);
        }
    }
    /**
     * A book ordered from the store page: its purchase state is read again from the server.
     */
    public void checkOrder(int bookId) {
        // With no callback, the reply only updates purchaseState and the RefundManager record, and
        // a failed request shows nothing because NetErrorRunnable finds no callback.
        requestAssetStatus(bookId, null);
    }

    /**
     * 向端上请求服务器请求asset状态
     */
    public void requestAssetStatus(int bookId, IRequestCallback<Integer> callback) {
        // Each call uses a fresh channel and AssetStatusCallback, which handles the reply and
        // writes purchaseState.
        AssetStatusCallback c = new AssetStatusCallback(this, callback, bookId);
        HttpChannel getRenewalPath = new HttpChannel();
        getRenewalPath.setOnHttpEventListener(c);
        String renewalPath = URL.URL_GET_ASSET_STATUS + "?bookId=" + bookId;
        getRenewalPath.getUrlString(URL.appendURLParamWithSign(renewalPath, "bookId", "usr"));
    }

    /**
     * 请求阅读提示信息
     */
    public void requestReadMessage(int bookId) {
        HttpChannel readMessageRequest = new HttpChannel();
        readMessageRequest.setOnHttpEventListener(new OrderInfoCallback(this, bookId));
        // The base URL is joined directly to "bookId=", so it has to end where a query parameter
        // can begin; usr carries the current user name, and both names are passed for signing.
        readMessageRequest.getUrlString(URL.appendURLParamWithSign(URL.URL_LOAD_COMMON_READ_MESSAGE + "bookId=" + bookId + "&usr="
                + PluginRely.getUserName(), "bookId", "usr"));
    }

    /**
     * Removes a highlight the reader emptied, from the book's notes and its page.
     */
    public void removeHighLight(BookManager book, BookHighLight highLight) {
        book.deleteNote(highLight);
    }

    /**
     * A long press on a highlight in the note bubble opens the note editor on it; the reader takes
     * the result under request 8466.
     */
    public void onHighLightAction(BookHighLight highLight) {
        if (highLight == null) {
            return;
        }
        PluginRely.jumpPublisherAnnotation(String.valueOf(highLight.id), highLight.getRemark(), highLight.summary, 8466, true);
    }

    public boolean isPurchased() {
        // Any state other than -1 counts, including 0 and STATE_INVALID (-2).
        return purchaseState != -1;
    }

    /**
     * 进入书籍书评页
     *
     * @param bookManager
     */
    public void openFeelingLists(BookManager bookManager) {
        if (bookManager == null || bookManager.getBookItem() == null) {
            return;
        }
        int bookId = bookManager.getBookItem().mBookID;
        String mName = bookManager.getBookItem().mName;
        // The refer string is "book_" plus the id, e.g. "book_42".
        String bookRefer = "book_" + bookId;
        PluginRely.jumpFeelingLists(getView().getActivity(),
                bookRefer, String.valueOf(bookId), mName);
    }


    /**
     * 保存笔记
     *
     * @param bookManager
     * @param noteBean
     */
    public void saveIdea(BookManager bookManager, NoteBean noteBean) {
        // The note is added to the book first and then uploaded; the upload is skipped when the
        // book has no sync key.
        bookManager.addIdea(noteBean);
        uploadIdea(bookManager, noteBean);
    }

    /**
     * 上传阅读想法
     *
     * @param bookManager
     * @param noteBean
     */
    private void uploadIdea(BookManager bookManager, NoteBean noteBean) {
        String syncKey = BookIdeaKeys.getBookKey(bookManager.getBookItem());
        if (StringUtil.isEmpty(syncKey)) {
            return;
        }
        String key = noteBean.unique;
        ArrayList<String> keys = new ArrayList<String>();
        keys.add(key);
        // Syncs only this note, by its unique key, with sync type 2.
        BookMarkSyncManager.getInstance().sync(2, syncKey, keys);
    }

    public void shareIdea(NoteBean noteBean) {
        if (noteBean == null) {
            return;
        }

        String summary = noteBean.summary;
        if (ConfigMgr.getInstance().getReadConfig().mLanguage
                && !TextUtils.isEmpty(summary)) {
            // With the language option on, the summary is converted through convertStrFanJian with
            // mode 1; the remark is passed unchanged.
            summary = core.convertStrFanJian(summary, 1);
        }
        // Uses request code 8466 like onHighLightAction, so both results come back under the same
        // request code.
        PluginRely.jumpPublisherAnnotation(String.valueOf(noteBean.id),
                noteBean.getRemark(), summary, 8466, true);
    }

    public List<BookHighLight> queryHighLightsByKeyIds(String keyIds) {
        return DBAdapter.getInstance().queryHighLightByKeyIds(keyIds);
    }

    public List<BookHighLight> queryHighLightNotes(long highlightId) {
        // Returns null when the view is detached, has no idea manager or knows no highlight with
        // this id. Otherwise it returns the notes stored for the same book between that
        // highlight's start and end positions.
        if (!isViewAttached() || getView().ideaManager == null)
            return null;
        BookHighLight bookHighLight = getView().ideaManager.getHighLight(highlightId);
        if (bookHighLight != null) {
            return DBAdapter.getInstance().queryHighLightNoteList(bookHighLight.bookId,
                    bookHighLight.positionS, bookHighLight.positionE);
        }
        return null;
    }

    //整本方式阅读
    public void openReader(int bookId) {
        if(!isViewAttached()) {
            return ;
        }
        // The activity is started by class name with bookId and key_action 504, and 504 is also
        // the request code for its result.
        Intent intent = new Intent();
        intent.setClassName(getView().getActivity(),
                "com.torbedor.plugin.ZYReaderActivity");
        intent.putExtra("bookId", bookId);
        intent.putExtra("key_action", 504);
        getView().startActivityForResult(intent,
                504);
    }

}
