package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.AccountEntrance;
import com.torbedor.iReader.account.ui.activity.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.ebk3.EBK3DownloadManager;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskDispatcher;
import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskManager;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.task.serial.TaskObservable;
import com.torbedor.iReader.task.serial.TaskObserver;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 功    能：微信/网页打开阅读页面
 */
public class ThirdBrowser {

    /**
     * Scheme handled by onNewHandler; the payload after "://" is Base64 JSON whose "Data" string
     * holds a second JSON object or a JavaScript command.
     */
    public static final String URI_IREADER = "zhangyueireaderpro";
    /**
     * Scheme handled by onHandler, where the decoded JSON holds "Action" and "Data" directly, with
     * no extra wrapping.
     */
    public static final String URI_ANDROID_IREADER = "androidzhangyueireader";
    /**
     * Matched case-insensitively anywhere in the link string; the path segment after it picks the
     * web action, such as "author/login".
     */
    public static final String URI_IREADER_WEB = "hybrid";

    /**
     * Set to true in onNewHandler just before a web login starts; other code can read and reset it
     * through the accessors below.
     */
    private static boolean mIsWebLogin = false;

    /**
     * Book id from the last addBookShelf action, kept until eventClipData sees a matching id and
     * resets it to 0.
     */
    public static int sBookId = 0;

    public static boolean isWebLogin() {
        return mIsWebLogin;
    }

    public static void setWebLogin(boolean isWebLogin) {
        mIsWebLogin = isWebLogin;
    }

    /**
     * 微信分享打开
     */
    public static void onHandler(Intent it) {

        try {

            // If the intent has no data, uri is null and the toString call below throws; the outer
            // catch only prints it.
            Uri uri = it.getData();
            String scheme = it.getScheme();
            if (!TextUtils.isEmpty(scheme) && scheme.equalsIgnoreCase(URI_ANDROID_IREADER)) {
                String dataStr = uri.toString();
                byte[] data;
                data = Base64.decode(dataStr.substring(scheme.length() + "://".length()), Base64.DEFAULT);
                String jsonStr = new String(data);
                if (!TextUtils.isEmpty(jsonStr)) {
                    JSONObject jsonBook = new JSONObject(jsonStr);
                    String actionName = jsonBook.optString("Action", "");
                    JSONObject jsondata = jsonBook.optJSONObject("Data");
                    if (actionName.equalsIgnoreCase("weixin_read")) {
                        // Set before goToReadBook so later code can tell that this read was
                        // started from an external share.
                        APP.isWeixinOpen = true;
                        goToReadBook(jsondata);
                    } else if (actionName.equalsIgnoreCase("weixin_download")) {
                        goToDownloadBookPre(jsondata);
                    } else if (actionName.equalsIgnoreCase("weixin_online")) {
                        goToOnline(jsondata);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 网页打开
     */
    public static void onNewHandler(CustomWebView webview, Intent intent, Object... objects) {
        // Every failure in this method, including a null intent data, bad Base64, bad JSON or a
        // null "Data" object, is caught and printed, so a bad link does nothing.
        try {

            Uri uri = intent.getData();
            String scheme = intent.getScheme();
            String dataStr = uri.toString();
            if (!TextUtils.isEmpty(scheme) && scheme.equalsIgnoreCase(URI_IREADER)) {
                byte[] data;
                data = Base64.decode(dataStr.substring(scheme.length() + "://".length()),
                        Base64.DEFAULT);
                String jsonStr = new String(data);
                if (!STR.isEmptyNull(jsonStr)) {
                    JSONObject json = new JSONObject(jsonStr);
                    // The outer JSON only wraps a string; that string is parsed again below when
                    // there is no web view, or passed as it is to the web view's script handler.
                    dataStr = json.optString("Data");
                    // Without a web view, the known actions run natively, and any other action
                    // falls back to a new JavascriptAction; with a web view, its own action object
                    // gets the command.
                    if (webview == null) {
                        JSONObject jsonBook = new JSONObject(dataStr);
                        String actionName = jsonBook.optString("Action", "");
                        JSONObject jsondata = jsonBook.optJSONObject("Data");
                        if (actionName.equalsIgnoreCase("weixin_read")) {
                            //阅读协议
                            APP.isWeixinOpen = true;
                            goToReadBook(jsondata);
                        } else if (actionName.equalsIgnoreCase("weixin_download")) {
                            //下载协议
                            goToDownloadBookPre(jsondata);
                        } else if (actionName.equalsIgnoreCase("weixin_online")) {
                            //外部链接
                            goToOnline(jsondata);
                        } else if ("addBookShelf".equalsIgnoreCase(actionName)) {
                            // A missing or zero BookId skips the whole shelf action, so sBookId
                            // keeps its previous value.
                            int bookId = jsondata.optInt("BookId", 0);
                            int bookType = jsondata.optInt("BookType");
                            String name = jsondata.optString("BookName");
                            if (bookId > 0) {
                                // These two types go through the map-based add with album fields;
                                // every other type is added by id alone.
                                if (bookType == 27 || bookType == 26) {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("type", String.valueOf(bookType));
                                    map.put("albumId", String.valueOf(bookId));
                                    map.put("albumName", name);
                                    PluginRely.add2Bookshelf(map);
                                } else {
                                    PluginRely.addToBookShelf(bookId);
                                }
                                // Remembers the book so eventClipData can send one click event for
                                // it later.
                                sBookId = bookId;
                            }
                        } else {
                            //无协议，使用JS
                            JavascriptAction action = new JavascriptAction();
                            action.do_command(dataStr);
                        }
                    } else {
                        //使用JS
                        webview.getJavascriptAction().do_command(dataStr);
                    }
                }
            } else if (dataStr.toLowerCase().contains(URI_IREADER_WEB)) {
                int start = Math.min(dataStr.toLowerCase().indexOf(URI_IREADER_WEB) + URI_IREADER_WEB.length() + 1,
                        dataStr.length());
                // Query text is cut off, so the type is compared without its parameters.
                int end = dataStr.indexOf("?", start);
                if (end < 0) {
                    end = dataStr.length();
                }
                String type = dataStr.substring(start, end);
                if (TextUtils.equals(type, "author/login")) {
                    // Set before the login activity starts, so it is already true when the login
                    // screen opens.
                    mIsWebLogin = true;
                    login(webview, dataStr, objects);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 晒书单
     */
    public static void eventClipData(int bookId, String cli_res_name) {
        // Fires only for the book last added via addBookShelf; clearing sBookId afterward stops a
        // second event for the same add.
        if (sBookId > 0 && bookId == sBookId) {
            EventMapData data = new EventMapData();
            data.page_type = "bookshelf";
            data.page_name = "\u4e66\u67b6";
            data.cli_res_type = "share_join";
            data.cli_res_id = String.valueOf(sBookId);
            data.cli_res_name = cli_res_name;
            Util.clickEvent(data);
            sBookId = 0;
        }
    }

    /**
     * 登录界面
     */
    private static void login(CustomWebView webview, String url, Object... objects) {
        // Prefers the web view's own Activity and otherwise uses the current app activity. If
        // neither is available, the getParent call throws, since nothing here catches it.
        Activity activity;
        if (webview != null && webview.getContext() instanceof Activity) {
            activity = (Activity) webview.getContext();
        } else {
            activity = APP.getCurrActivity();
        }
        // An activity hosted inside a parent starts the login from that parent.
        if (activity.getParent() != null) {
            activity = activity.getParent();
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("data", url);
        // With no extra arguments the launcher is marked as the JS author flow; an ORDER first
        // argument is passed through; any other argument sets no launcher extra.
        if (objects == null || objects.length < 1) {
            intent.putExtra("LauncherBy", AccountEntrance.JSAuthor);
        } else if (objects[0] == AccountEntrance.ORDER) {
            intent.putExtra("LauncherBy", AccountEntrance.ORDER);
        }
        // The full link is sent as "data" so the login screen can use the original request; the
        // result comes back under request code 8451.
        activity.startActivityForResult(intent, 8451);
        Util.overridePendingTransition(activity, R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    /**
     * 阅读：书在本地则直接打开，否则先下载
     */
    private static void goToReadBook(JSONObject jsondata) {
        // Falls back to downloading only when the payload exists and openLocalBook reports that no
        // local copy was opened.
        if (jsondata != null && !IntentLinkHandler.openLocalBook(jsondata)) {
            goToDownloadBookPre(jsondata);
        }
    }

    /**
     * Values from one share payload, carried from goToDownloadBook through alert to
     * handleDownload.
     */
    private static class ShareDownloadInfo {
        public int bookId;
        public String bookName;
        public String downUrl;
        public boolean isSerialEpub;
        public boolean needDrmAuth;
        public int startChapterId;
        /**
         * True only when the book is neither in the database nor on disk, so the shelf is
         * refreshed after a fresh download starts.
         */
        public boolean sendMsgRefresbBookShelf;
        public int bookVersion;
    }

    private static void goToDownloadBookPre(JSONObject jsondata) {
        try {

            // A "Command" object means the real book data must first be fetched from its URL;
            // without it the payload itself is the book data.
            JSONObject command = jsondata.optJSONObject("Command");
            if (command != null) {
                JSONObject commandData = command.optJSONObject("Data");
                if (commandData != null) {
                    String url = commandData.optString("URL");
                    if (STR.isEmptyNull(url)) {
                        return;
                    }
                    final HttpChannel httpChannel = new HttpChannel();
                    httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
                        @Override
                        public void onHttpEvent(AbsHttpChannel httpClient, int eventType, Object param) {
                            switch (eventType) {
                                // The response is parsed as an object whose "Data" holds the book
                                // fields, which is why isnew is true here.
                                case 5: {
                                    if (param != null)
                                        goToDownloadBook((String) param, true);
                                } break;
                                case 0: {
                                    shareError();
                                } break;
                            }
                        }
                    });
                    // The request starts before the progress dialog is shown; cancelling the
                    // dialog cancels this request and the front read-order task.
                    httpChannel.getUrlString(URL.appendURLParamNoSign(url));
                    APP.showProgressDialog(APP.getString(R.string.dealing_tip), new APP.OnDialogEventListener() {
                        @Override
                        public void onCancel(Object info) {
                            httpChannel.cancel();
                            ReadOrderTaskManager.getInstance().cancelFrontTask();
                        }
                    });
                }
            } else {
                // Payloads without a command are parsed directly, as the book fields at the top
                // level.
                goToDownloadBook(jsondata.toString(), false);
            }
        } catch (Exception e) {
            shareError();
        }
    }

    private static void goToDownloadBook(String jsondata, boolean isnew) {
        try {
            JSONObject jsonBook;
            if (isnew) {
                JSONObject commandData = new JSONObject(jsondata);
                jsonBook = commandData.optJSONObject("Data");
            } else {
                jsonBook = new JSONObject(jsondata);
            }
            final ShareDownloadInfo shareInfo = new ShareDownloadInfo();
            // Integer.valueOf throws on a missing or non-numeric FileId, and the catch then
            // reports a download failure.
            shareInfo.bookId = Integer.valueOf(jsonBook.optString("FileId"));
            shareInfo.bookName = jsonBook.optString("FileName");
            shareInfo.downUrl = jsonBook.optString("DownloadURL");
            shareInfo.startChapterId = jsonBook.optInt("ChapterId");
            shareInfo.bookVersion = jsonBook.optInt("Version");
            shareInfo.needDrmAuth = jsonBook.optBoolean("getDrmAuth", true);
            // A download needs a URL and a file name that resolves inside the book directory;
            // otherwise it fails with the error toast.
            if (!STR.isEmptyNull(shareInfo.downUrl) && isInBookDir(shareInfo.bookName)) {
                shareInfo.isSerialEpub = false;
                int type = jsonBook.optInt("Type");
                // Types 2 and 5 take the chapter-pack path, and all other types take the
                // single-file path.
                shareInfo.isSerialEpub = (type == 2 || type == 5);
                shareInfo.sendMsgRefresbBookShelf = false;
                if (shareInfo.isSerialEpub) { //章节包
                    handleDownload(shareInfo);
                } else { //普通书籍
                    String bookPath = PATH.getBookDir() + shareInfo.bookName;
                    BookItem book = DBAdapter.getInstance().queryBook(bookPath);
                    if (book != null) {
                        // A database record with status 0 leads to a replace prompt; any other
                        // status resumes or restarts through handleDownload.
                        if (book.mDownStatus == 0) {
                            alert(true, book.mID, shareInfo);
                        } else {
                            handleDownload(shareInfo);
                        }
                    } else {
                        // A file on disk with no database record also leads to a prompt, with no
                        // book id to pass on.
                        if (FILE.isExist(bookPath)) { //本地有书，数据库中没有
                            alert(false, -1, shareInfo);
                        } else {
                            shareInfo.sendMsgRefresbBookShelf = true;
                            handleDownload(shareInfo);
                        }
                    }
                }
            } else {
                shareError();
            }

        } catch (Exception e) {
            e.printStackTrace();
            shareError();
        }
    }

    /**
     * Canonicalizes both paths and requires the target to start with the base plus a separator.
     * For example, "a.epub" resolves inside and returns true, while "../a.epub" resolves to the
     * parent and returns false. A null name or an I/O error returns false.
     */
    private static boolean isInBookDir(String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            String base = new File(PATH.getBookDir()).getCanonicalPath();
            String target = new File(PATH.getBookDir() + fileName).getCanonicalPath();
            // The trailing separator keeps a sibling folder that shares the base name as a prefix
            // from matching.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private static void goToOnline(JSONObject jsondata) {
        // A missing or empty "url" does nothing; otherwise common parameters are added without a
        // signature.
        String url = jsondata.optString("url", "");
        if (!TextUtils.isEmpty(url)) {
            EntranceLauncher.open(URL.appendURLParamNoSign(url), "");
        }
    }

    private static void alert(boolean isBS, long bid, final ShareDownloadInfo shareInfo) {
        // Hides the progress dialog first so the prompt is not shown beneath it.
        APP.hideProgressDialog();
        String msg;
        if (isBS) {
            msg = APP.getString(R.string.weixin_has_in_bookshelf_tip);
        } else {
            msg = APP.getString(R.string.weixin_has_in_local_tip);
        }
        APP.showDialog(APP.getString(R.string.add_book), msg, R.array.alert_btn_d,
                new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int which, Object obj) {
                        switch (which) {
                            // Only this button replaces the book: it cancels any running task,
                            // deletes the file, its cache and its record, then downloads again.
                            // Other buttons do nothing.
                            case 11: {
                                String bookPath = PATH.getBookDir() + shareInfo.bookName;
                                if (EBK3DownloadManager.getInstance().isHaveTask(bookPath)) {
                                    EBK3DownloadManager.getInstance().cancelTask(bookPath);
                                }
                                FILE.delete(bookPath);
                                FILE.delete(PATH.getBookCachePathNamePostfix(bookPath));
                                DBAdapter.getInstance().deleteBook(bookPath);
                                handleDownload(shareInfo);
                            } break;
                        }
                    }
                }, null);
    }

    private static void handleDownload(final ShareDownloadInfo shareInfo) {
        // Strips the last extension for the toast text, so "book.epub" becomes "book"; a name with
        // no dot is used whole.
        int dotIndex = shareInfo.bookName.lastIndexOf(".");
        final String nameNoSuffix = dotIndex < 0 ? shareInfo.bookName : shareInfo.bookName.substring(0, dotIndex);
        if (shareInfo.isSerialEpub) { //章节包书籍
            final ChapPackFeeInfo chapInfo = new ChapPackFeeInfo();
            chapInfo.bookName = shareInfo.bookName;
            chapInfo.bookId = shareInfo.bookId;
            chapInfo.startIndex = shareInfo.startChapterId;
            chapInfo.downloadURL = shareInfo.downUrl;
            // The chapter-pack dispatch is posted to the UI thread, since this method can run from
            // the HTTP listener callback.
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReadOrderTaskDispatcher.getInstance().dispatchChapPackDownload(
                            4,
                            chapInfo, new TaskObserver() {
                                @Override
                                public void update(TaskObservable observable, boolean success, Object param) {
                                    // Only failure produces a toast here; success shows nothing
                                    // from this observer.
                                    if (!success) {
                                        APP.showToast(nameNoSuffix + APP.getString(R.string.download_fail));
                                    }
                                }
                            }, null);
                }
            });
        } else { //电子书籍
            APP.hideProgressDialog();
            String bookPath = PATH.getBookDir() + shareInfo.bookName;
            // An existing task is only started again when it is not already running, so repeated
            // shares do not restart a download that is in progress.
            if (EBK3DownloadManager.getInstance().isHaveTask(bookPath)) {
                if (!EBK3DownloadManager.getInstance().isTaskRun(bookPath))
                    EBK3DownloadManager.getInstance().startTask(bookPath);
            } else {
                EBK3DownloadManager.getInstance().startTask(shareInfo.bookId, bookPath, 0, "",
                        URL.appendURLParam(shareInfo.downUrl), null);

                // Message 920027 is sent only for a new task on a book that was not yet known, and
                // only after the download has started.
                if (shareInfo.sendMsgRefresbBookShelf) { //如果没添加图书则下载前添加书架
                    Message msg = new Message();
                    msg.what = 920027;
                    APP.sendMessage(msg);
                }
            }
            // Shown for every single-file path, including the resume case, right after the task
            // starts or is kept running.
            APP.showToast(nameNoSuffix + APP.getString(R.string.book_download_complete_tip));
        }
    }

    /**
     * Shared failure exit: it clears any progress dialog left from goToDownloadBookPre and shows
     * the generic failure toast.
     */
    private static void shareError() {
        APP.hideProgressDialog();
        APP.showToast(APP.getString(R.string.download_fail));
    }

}
