package com.torbedor.iReader.Entrance;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.read.iReader.plugin.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

import com.torbedor.iReader.core.ebk3.EBK3DownloadManager;

/**
 * Static entry points only; no state lives in instances.
 */
public class IntentLinkHandler {
    /**
     * Set to true only by handleProScheme when a hybrid URL's path is author/login; nothing in
     * this class clears it, so resetting goes through setAuthorLogin.
     */
    private static boolean isAuthorLogin = false;

    public static boolean isAuthorLogin() {
        return isAuthorLogin;
    }

    public static void setAuthorLogin(boolean isAuthorLogin) {
        IntentLinkHandler.isAuthorLogin = isAuthorLogin;
    }

    public static final String ANDROID_SCHEME = "androidzhangyueireader";
    public static final String PRO_SCHEME = "zhangyueireaderpro";
    public static final String HYBRID_PATH = "hybrid";

    /**
     * Id of the book added by the latest addBookShelf link, or 0; onShareBookOpened reports it
     * once and then resets it.
     */
    public static int shareBookId;

    public static void handleAndroidScheme(Intent intent) {
        try {
            Uri uri = intent.getData();
            String scheme = intent.getScheme();
            // Any other scheme, or one with no scheme at all, is ignored without feedback.
            if (TextUtils.isEmpty(scheme) || !scheme.equalsIgnoreCase(ANDROID_SCHEME)) return;
            String data = uri.toString().substring(scheme.length() + "://".length());
            byte[] ba = Base64.decode(data, Base64.DEFAULT);
            // The decoded bytes are turned into text with the platform default charset.
            String weixin_data_str = new String(ba);
            if (!TextUtils.isEmpty(weixin_data_str)) {
                JSONObject json = new JSONObject(weixin_data_str);
                // Action defaults to an empty string, so a payload without it matches no branch
                // and does nothing.
                String action = json.optString("Action", "");
                JSONObject data_json = json.optJSONObject("Data");
                if (action.equalsIgnoreCase("weixin_read")) {
                    APP.isWeixinOpen = true;
                    handleWeixinRead(data_json);
                } else if (action.equalsIgnoreCase("weixin_download")) {
                    handleWeixinDownload(data_json);
                } else if (action.equalsIgnoreCase("weixin_online")) {
                    handleWeixinOnline(data_json);
                }
            }
        } catch (Exception e) {
            // Malformed Base64 or JSON, or an intent with no data URI, is only logged; the user
            // sees nothing.
            e.printStackTrace();
        }
    }

    public static void handleProScheme(Intent intent, Object... extra) {
        try {
            Uri uri = intent.getData();
            String scheme = intent.getScheme();
            String url = uri.toString();

            if (!TextUtils.isEmpty(scheme) && scheme.equalsIgnoreCase(PRO_SCHEME)) {
                String data = url.substring(scheme.length() + "://".length());
                byte[] ba = Base64.decode(data, Base64.DEFAULT);
                String json_data_request = new String(ba);
                if (StringUtil.isEmpty(json_data_request)) {
                    return;
                } else {
                    // The payload is wrapped twice: the decoded object's Data string is itself the
                    // JSON that holds Action and Data, so it is parsed again on the next line.
                    json_data_request = new JSONObject(json_data_request).optString("Data");
                }
                JSONObject json = new JSONObject(json_data_request);
                String action = json.optString("Action", "");
                JSONObject data_json = json.optJSONObject("Data");
                if (action.equalsIgnoreCase("weixin_read")) {
                    APP.isWeixinOpen = true;
                    handleWeixinRead(data_json);
                } else if (action.equalsIgnoreCase("weixin_download")) {
                    handleWeixinDownload(data_json);
                } else if (action.equalsIgnoreCase("weixin_online")) {
                    handleWeixinOnline(data_json);
                } else if ("addBookShelf".equalsIgnoreCase(action)) {
                    // A payload without a Data object throws here, and the outer catch only logs
                    // it.
                    int bookId = data_json.optInt("BookId", 0);
                    int bookType = data_json.optInt("BookType");
                    String bookName = data_json.optString("BookName");
                    if (bookId > 0) {
                        // Types 27 and 26 go to the bookshelf as a string map with type, albumId
                        // and albumName; every other type is added by id alone.
                        if (bookType == 27 || bookType == 26) {
                            HashMap<String, String> extraBook = new HashMap<String, String>();
                            extraBook.put("type", String.valueOf(bookType));
                            extraBook.put("albumId", String.valueOf(bookId));
                            extraBook.put("albumName", bookName);
                            PluginRely.add2Bookshelf(extraBook);
                        } else { // 加入普通书籍
                            PluginRely.addToBookShelf(bookId);
                        }
                        // Recorded so that the first opening of this book can report a share-join
                        // click event.
                        shareBookId = bookId;
                    }
                }
            } else if (url.toLowerCase().contains(HYBRID_PATH)) { //判断作者端登录行为
                String lowerUrl = url.toLowerCase();
                int queryIndex = lowerUrl.indexOf("?");
                // The text between the hybrid segment and the query is compared, with +7 skipping
                // "hybrid/"; for example ".../hybrid/author/login?x=1" yields "author/login" and
                // sets the flag.
                if (TextUtils.equals(lowerUrl.substring(lowerUrl.indexOf(HYBRID_PATH) + 7, queryIndex < 0 ? lowerUrl.length() : queryIndex), "author/login")) {
                    isAuthorLogin = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 阅读：书在本地则直接打开，否则先下载
     */
    private static void handleWeixinRead(JSONObject data_json) {
        // Nothing happens when Data is missing; when the file is not present locally, the same
        // JSON goes down the download path.
        if (data_json != null && !openLocalBook(data_json)) {
            handleWeixinDownload(data_json);
        }
    }

    /**
     * 阅读：书（FileName）在书籍目录下已存在时直接打开；返回是否已打开，否则由调用方去下载
     */
    static boolean openLocalBook(JSONObject data_json) {
        String fileName = data_json.optString("FileName", "");
        // BookId falls back to FileId, and then to 0.
        int bookId = data_json.optInt("BookId", data_json.optInt("FileId", 0));
        int chapterId = data_json.optInt("ChapterId", 0);
        String filePathName = PATH.getBookDir() + fileName;
        // The name must be non-empty and must resolve strictly inside the book directory before
        // its existence is checked, so a name like ../x.epub is never opened.
        if (!TextUtils.isEmpty(fileName) && isInBookDir(fileName) && FILE.isExist(filePathName)) {
            OpenBook.openBook(filePathName, bookId, chapterId, false, false, true);
            return true;
        }
        return false;
    }

    public static void onShareBookOpened(int bookId, String name) {
        // Only fires for the id set by the last addBookShelf link, and resetting it to 0 means the
        // event is sent once.
        if (shareBookId > 0 && bookId == shareBookId) {
            EventMapData map = new EventMapData();
            map.page_type = "bookshelf";
            map.page_name = "书架";
            map.cli_res_type = "share_join";
            map.cli_res_id = String.valueOf(shareBookId);
            map.cli_res_name = name;
            Util.clickEvent(map);
            shareBookId = 0;
        }
    }

    /**
     * Mutable download description; its private constructor limits creation to this class, which
     * fills it in startDownloadFromJson. chapPack selects the chapter-pack path, and notInLibrary
     * marks a book that has neither a database row nor a file.
     */
    static class DownloadInfo2 {
        public int fileId;
        public String fileName;
        public String downloadUrl;
        public boolean chapPack;
        public boolean notInLibrary;
        public int chapterId;
        public int version;
        public boolean drmAuth;

        private DownloadInfo2() {}
    }

    private static void handleWeixinDownload(JSONObject data_json) {
        try {
            // A Command object means the download description must first be fetched from
            // Command.Data.URL; when it is absent, the Data object itself is the description. A
            // Command without a Data object or URL does nothing.
            JSONObject command = data_json.optJSONObject("Command");
            if (command != null) {
                JSONObject download_data = command.optJSONObject("Data");
                if (download_data != null) {
                    String upnurl = download_data.optString("URL");
                    if (!StringUtil.isEmpty(upnurl)) {
                        final HttpChannel downloader=new HttpChannel();
                        downloader.setOnHttpEventListener(new UrlResponseListener());
                        // Cancelling the dialog stops the request through DownloadCancelListener,
                        // and UrlResponseListener handles the response.
                        APP.showProgressDialog(APP.getString(R.string.dealing_tip), new DownloadCancelListener(downloader));
                        downloader.getUrlString(URL.appendURLParamNoSign(upnurl));
                    }
                }
            } else {
                startDownloadFromJson(data_json.toString(), false);
            }
        } catch (Exception e) {
            // A null Data object also ends here, with the failure toast.
            showDownloadFailed();
        }
    }

    static void startDownloadFromJson(String str, boolean isWeixinData) {
        try {
            JSONObject data_json;
            if (isWeixinData) {
                // With isWeixinData set, the description sits under the outer object's Data key;
                // otherwise str is the description itself.
                data_json = new JSONObject(str).optJSONObject("Data");
            } else
                data_json = new JSONObject(str);
            final DownloadInfo2 info=new DownloadInfo2();
            // FileId is read as a string and parsed, so a missing or non-numeric value throws and
            // ends in the failure toast.
            info.fileId = Integer.valueOf(data_json.optString("FileId"));
            info.fileName = data_json.optString("FileName");
            info.downloadUrl = data_json.optString("DownloadURL");
            info.chapterId=data_json.optInt("ChapterId");
            info.version=data_json.optInt("Version");
            // getDrmAuth defaults to true when it is absent.
            info.drmAuth=data_json.optBoolean("getDrmAuth",true);
            if (StringUtil.isEmpty(info.downloadUrl)) {
                IntentLinkHandler.showDownloadFailed();
                return;
            }
            info.chapPack = false;
            int fileType=data_json.optInt("Type");
            // Types 2 and 5 take the chapter-pack path, which skips the book-directory check and
            // the database lookup below.
            if(fileType==2|| fileType==5) info.chapPack = true;
            info.notInLibrary = false;
            if (info.chapPack) {
                IntentLinkHandler.startDownload(info);
            } else {
                // Names that resolve outside the book directory are refused before any file or
                // database access.
                if (!isInBookDir(info.fileName)) {
                    IntentLinkHandler.showDownloadFailed();
                    return;
                }
                String filePathName = PATH.getBookDir() + info.fileName;
                BookItem book = DBAdapter.getInstance().queryBook(filePathName);
                if (book != null) {
                    // A shelf entry with mDownStatus 0 asks the user before replacing it; any
                    // other status starts or resumes the download directly.
                    if (book.mDownStatus == 0)
                        IntentLinkHandler.showExistingBookDialog(true, book.mID, info);
                    else
                        IntentLinkHandler.startDownload(info);
                } else if (FILE.isExist(filePathName)) {
                    // A file on disk with no database row also asks, with the local-file wording
                    // and no book id.
                    IntentLinkHandler.showExistingBookDialog(false, -1L, info);
                } else {
                    // Neither a row nor a file exists, so once the task is added the new-book
                    // message is sent.
                    info.notInLibrary = true;
                    IntentLinkHandler.startDownload(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            IntentLinkHandler.showDownloadFailed();
        }
    }

    private static boolean isInBookDir(String fileName) {
        try {
            String bookDir = PATH.getBookDir();
            // Both paths are canonicalized, which resolves .. and links before they are compared.
            String basePath = new File(bookDir).getCanonicalPath();
            // The trailing separator keeps a sibling directory from matching: /sd/booksX/a does
            // not start with /sd/books/.
            if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
            String path = new File(bookDir + fileName).getCanonicalPath();
            return path.startsWith(basePath) && path.length() > basePath.length();
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the directory.
            return false;
        }
    }

    private static void handleWeixinOnline(JSONObject data_json) {
        String url = data_json.optString("url", "");
        // An empty url is ignored; a null Data object throws, and the scheme handler's catch logs
        // it.
        if (!TextUtils.isEmpty(url)) EntranceLauncher.openUrl(URL.appendURLParamNoSign(url), "");
    }

    private static void showExistingBookDialog(boolean in_bookshelf, long bookId, DownloadInfo2 info) {
        APP.hideProgressDialog();
        String tip=APP.getString(in_bookshelf?R.string.weixin_has_in_bookshelf_tip:R.string.weixin_has_in_local_tip);
        // Every button result goes to DeleteBookListener, which acts only on its own button code.
        APP.showDialog(APP.getString(R.string.add_book), tip, R.array.alert_btn_d, new DeleteBookListener(info), null);
    }

    static void startDownload(DownloadInfo2 info) {
        int dotIndex = info.fileName.lastIndexOf(".");
        // The extension is dropped for display, so "abc.epub" becomes "abc", and a name with no
        // dot is kept whole.
        String bookName = dotIndex < 0 ? info.fileName : info.fileName.substring(0, dotIndex);
        if (info.chapPack) {
            ChapPackFeeInfo feeInfo = new ChapPackFeeInfo();
            feeInfo.bookName = info.fileName;
            feeInfo.bookId = info.fileId;
            feeInfo.startIndex = info.chapterId;
            feeInfo.downloadURL = info.downloadUrl;
            // The chapter index becomes the pack's start index, and the task is posted to the main
            // thread instead of running here.
            IreaderApplication.getInstance().runOnMainThread(new ChapPackDownloadTask(feeInfo,bookName));
        } else {
            APP.hideProgressDialog();
            String bookPath = PATH.getBookDir() + info.fileName;
            if (EBK3DownloadManager.getInstance().hasTask(bookPath))   // 已有下载任务
            {
                // An existing task is resumed only when it is not already running, so repeating a
                // link does not add a duplicate.
                if (!EBK3DownloadManager.getInstance().isRunning(bookPath))  // 任务未在运行则恢复
                    EBK3DownloadManager.getInstance().resumeTask(bookPath);
            } else {
                // A new task gets the URL through appendURLParam, while page links use
                // appendURLParamNoSign.
                EBK3DownloadManager.getInstance().addTask(info.fileId, bookPath, 0, "", URL.appendURLParam(info.downloadUrl), null);
                if (info.notInLibrary) {
                    Message msg = new Message();
                    // The message goes out only for books that had no database row and no file.
                    msg.what = 920027;
                    APP.sendMessage(msg);
                }
            }
            // This toast is shown whether the task was resumed, left running or newly added.
            APP.showToast(bookName + APP.getString(R.string.book_download_complete_tip));
        }
    }

    static void showDownloadFailed() {
        // The progress dialog is hidden first, so a failure during the URL fetch does not leave it
        // on screen.
        APP.hideProgressDialog();
        APP.showToast(APP.getString(R.string.download_fail));
    }
}
