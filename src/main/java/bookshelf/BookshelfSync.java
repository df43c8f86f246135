/*
 * Backs up the user's bookshelf to the server and restores it, either merging it with the local
 * shelf or replacing it. Upload serializes the shelf list, runs it through Util.encrypt, gzips it
 * and posts it as a signed multipart form, and also reports a comma list of book ids. Download
 * fetches a JSON reply through the shared httpTask. Its body is either cached in cloudCache and a
 * file, or handed to showRestoreDialog, which fetches the gzip bytes from the body value, after
 * which RestoreBookshelfCallback calls mergeBookshelf and saveBookshelfToDb. The static flags
 * cancelled and restoring, and httpTask, are shared with the callback classes.
 */
package bookshelf;

import android.database.sqlite.SQLiteStatement;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountRequest;
import com.torbedor.iReader.account.LoginActivityHelper;
import com.torbedor.iReader.account.AccountEntrance;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.BookUrlBuilder;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.GZipUtil;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.read.iReader.plugin.R;
import model.BookItem2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 书架同步功能类
 */
public class BookshelfSync {
    public static final String SHOW_SYNC_TIP_KEY = "KEY_SHOW_SYNC_TIP";// 书架上报提示标识
    public static final String SHOW_SYNC_RESTORE_TIP_KEY = "KEY_SHOW_SYNC_RESTORE_TIP";// 书架还原提示标识
    public static final String AUTO_SYNC_BOOK_DATE_KEY = "KEY_AUTO_SYNC_BOOK_DATE";// 标记书架自动上报的日期，每日一次
    private static final int RESULT_OK = 0; // 请求成功
    private static final int MODE_MERGE = 0; // 合并书架
    private static final int MODE_REPLACE = 1; // 覆盖本地书架
    private static final String SYNC_ENABLE_PARAM = "&enableSync=1";

    private static final int RESULT_EMPTY_CODE = 20711; // 云端无书架数据时服务器返回的错误码

    private static final String SYNC_VERSION_PARAM = "&syncVer=2";// 同步版本


    /**
     * The date is stored under a key built from the user name, so each account has its own daily
     * limit; a user with no stored date gets the empty default, which never equals today's date.
     */
    private static String getLastAutoSyncDate() {
        return SPHelperTemp.getInstance().getString(
                Account.getInstance().getUserName() + "_" + AUTO_SYNC_BOOK_DATE_KEY, "");
    }

    /** 缓存上次上传日期，判断今日是否已经上传 */
    static void saveAutoSyncDate() {
        // BackupCallback calls this in silent mode after any response, whatever its code, using
        // the same per-user key that getLastAutoSyncDate reads.
        SPHelperTemp.getInstance().setString(Account.getInstance().getUserName() + "_" + AUTO_SYNC_BOOK_DATE_KEY,
                DATE.getDateYMD());
    }

    /**
     * Holds the cloud reply until restoreCachedBookshelf shows it; null means nothing is pending,
     * and loadCloudCache takes null as the cue to start a silent upload.
     */
    static CloudCache cloudCache;

    public static class CloudCache {
        /**
         * Left out of the JSON written by saveCloudCache; loadCloudCache sets it to true, so it
         * marks data that came from the file.
         */
        @JSONField(serialize = false)
        public boolean fromLocalFile;
        public String data;
        public String message;
    }

    /** 读取缓存的云端数据 */
    public static void loadCloudCache() {
        // The cache file is deleted right after it is read, so a pending reply survives one load
        // at most; a failure while reading or parsing is logged and skips the assignment.
        try {
            cloudCache = JSON.parseObject(
                    (Util.encrypt(FILE.read(PATH.getCloudCachePath()))),
                    CloudCache.class);
            if (cloudCache != null)
                cloudCache.fromLocalFile = true;
            FILE.delete(PATH.getCloudCachePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 本地没有云缓存文件时,开启自动上报
        if (cloudCache == null) {
            startAutoSync(true);
        }
    }

    /**
     * Silent mode is skipped when today's date is already stored for the user, and it runs only
     * with stored credentials, never through the login screen. Non-silent mode always goes through
     * LoginActivityHelper, which is handed an UploadRunnable that calls uploadBookshelfFile.
     */
    public static void startAutoSync(final boolean silentMode) {
        // 重置取消标记
        cancelled = false;
        // 静默模式下每日最多自动上报一次书架
        if (!silentMode || !DATE.getDateYMD().equals(getLastAutoSyncDate())) {
            if (silentMode) {
                // 静默模式下不弹登录
                if (Account.getInstance().hasCredentials()) {
                    uploadBookshelfFile(silentMode);
                }
            } else {
                // 非静默模式，强制登录
                LoginActivityHelper.startLoginIfNeeded(APP.getCurrActivity(), new UploadRunnable(silentMode), 0, 500, false, AccountEntrance.CloudSync);
            }

        }
    }

    /** 上传用户书架数据 */
    static void uploadBookshelfFile(boolean silentMode) {
        // 上传云端书架
        List<BookItem2> shelfs = BookShelfManager.getInstance().getShelfItems();
        // 上传书籍id列表
        uploadBookIds(shelfs);
        // The id report above has already been sent, even for a null or empty shelf with an empty
        // id string; only the file upload stops here, with a toast unless silent.
        if(shelfs == null || shelfs.size() == 0){
            if (!silentMode) {
                APP.showToast(R.string.bookshelf_sync_book_empty);
            }
            return;
        }

        // zipBytes is the gzip of the UTF-8 bytes of the Util.encrypt output of the shelf JSON;
        // RestoreBookshelfCallback applies these steps in reverse.
        byte[] zipBytes = null;
        String jsonStr = Util.encrypt(JSON.toJSONString(shelfs));
        try {
            zipBytes = GZipUtil.compress(jsonStr.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = URL.appendURLParam(URL.URL_BOOKSHELF_UPLOAD) + SYNC_ENABLE_PARAM + SYNC_VERSION_PARAM;
        MediaType MEDIA_TYPE_TXT = MediaType.parse("application/octet-stream");
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_TXT, zipBytes);
        // The gzip bytes go in a form part named file with the file name a.gzip; the signed fields
        // are added to the same form below.
        MultipartBody.Builder multiBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart(
                "file", "a.gzip", requestBody);


        // The MD5 is taken over the compressed bytes, which are the same bytes sent in the file
        // part.
        String fileSin = MD5.fileMD5(new ByteArrayInputStream(zipBytes));
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        String usr = Account.getInstance().getUserName();
        if (!TextUtils.isEmpty(fileSin) && !TextUtils.isEmpty(usr)) {
            params.put("fileSign", fileSin);
            params.put("usr", usr);
            // signParams runs before the fields are copied into the form, so any entry it adds to
            // params is sent as a form part too.
            BaseAccountRequest.signParams(params);

            for (String key : params.keySet()) {
                multiBuilder.addFormDataPart(key, params.get(key));
            }

            Request request = new Request.Builder().url(url)
                    .post(multiBuilder.build())
                    .build();
            // A new client is built for each upload, with a 10 second connect timeout and a 15
            // second write timeout; BackupCallback handles the response on OkHttp's callback
            // thread.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
            okHttpClient.newCall(request).enqueue(
                    new BackupCallback(silentMode));
            if (!silentMode) {
                APP.showToast(APP.getString(R.string.bookshelf_sync_backuping));
            }
        }
    }

    /** 请求下载云端书架数据 */
    public static void requestDownload(final boolean silentMode) {
        // Always passes through the login helper, even when silent, with a DownloadRunnable that
        // calls downloadBookshelf.
        LoginActivityHelper.startLoginIfNeeded(APP.getCurrActivity(), new DownloadRunnable(silentMode), 0, 500, false, AccountEntrance.CloudSync);
    }

    /** 下载云端书架数据 */
    static void downloadBookshelf(final boolean silentMode) {
        // 重置取消标记
        cancelled = false;
        // Only non-silent downloads show a dialog; its ProgressCancelListener sets cancelled and
        // cancels httpTask, so RestoreCallback drops the reply.
        if (!silentMode) {
            APP.showProgressDialog("", new ProgressCancelListener());
        }
        httpTask = new HttpChannel();
        httpTask.setOnHttpEventListener(new RestoreCallback(silentMode));
        String url = URL.appendURLParam(URL.URL_BOOKSHELF_DOWNLOAD) + SYNC_ENABLE_PARAM + SYNC_VERSION_PARAM;
        httpTask.getUrlString(url);
    }

    /** 下载云端书架文件并还原 */
    static void restoreBooks(String gzipPath, int restoreType, List<BookItem2> localShelfList, boolean isBackgroundTask, boolean isSyncRestore) {
        // gzipPath is the body string of the download reply and is fetched as a byte array.
        // isSyncRestore picks the toast texts, and isBackgroundTask decides whether a silent
        // upload follows a successful restore.
        APP.showToast(R.string.bookshelf_sync_restoring);
        httpTask = new HttpChannel();
        httpTask.setOnHttpEventListener(new RestoreBookshelfCallback(restoreType, localShelfList, isSyncRestore, isBackgroundTask));
        httpTask.getUrlByteArray(gzipPath);
    }

    /** 保存云端数据缓存到本地文件 */
    public static void saveCloudCache() {
        // Writes cloudCache as JSON without fromLocalFile, run through Util.encrypt, creating the
        // parent folder first; a null cache writes nothing and leaves any old file in place.
        if (cloudCache != null) {
            // 保存文件
            new File(PATH.getCloudCachePath()).getParentFile().mkdirs();
            FILE.writeFile(
                    (Util.encrypt(JSON.toJSONString(cloudCache))).getBytes()
                    , PATH.getCloudCachePath());
        }
    }

    /**
     * Set by restoreCachedBookshelf and cleared only by resetRestoring. While it is set, silent
     * download replies open the dialog instead of being cached, and a finished restore sends
     * message 920027.
     */
    static boolean restoring;

    public static void resetRestoring() {
        restoring = false;
    }


    /**
     * 还原缓存的云端书架数据
     */
    public static void restoreCachedBookshelf() {
        // The flag is set even when nothing is cached, so later silent download replies go
        // straight to the dialog.
        restoring = true;
        if (cloudCache != null) {
            showRestoreDialog(cloudCache.message, cloudCache.data, cloudCache.fromLocalFile, true);
            clearCloudCache();
        }
    }

    /** 监听登录状态变化, 清除远端数据缓存 */
    public static void onLoginStateChanged(AccountEntrance from_type) {
        // The cached reply is dropped on every login change; unless the change came through the
        // CloudSync entrance, a silent download is then requested.
        clearCloudCache();
        // 如果是书架同步入口启动的登录状态切换
        // 不进行下载书架操作
        if (from_type != AccountEntrance.CloudSync) {
            requestDownload(true);
        }
    }

    public static void clearCloudCache() {
        cloudCache = null;
        FILE.delete(PATH.getCloudCachePath());
    }

    public static void discardCloudCache() {
        clearCloudCache();
    }


    /**
     * There are three cases. An empty local shelf with a background task asks through the
     * local-empty option list and RestoreDialogListener. An empty local shelf otherwise restores
     * at once in replace mode. A non-empty shelf asks through FooterActionListener, which gets the
     * local list for a merge. The cache is cleared in every case.
     */
    static void showRestoreDialog(String msg, String data, boolean isOldSpace, boolean isBackgroundTask) {
        List<BookItem2> localShelfList = BookShelfManager.getInstance().getShelfItems();
        String localShelfTitle = APP.getString(R.string.setting_shelf_data_restore);
        if (localShelfList.size() == 0) {
            if (isBackgroundTask) {
                // 弹出对话框,选择还原模式
                APP.showDialog(localShelfTitle, msg, R.array.cloud_restore_localEmpty, new RestoreDialogListener(data, isOldSpace, isBackgroundTask), null);
            } else {
                // 本地书架为空，无须弹窗，直接后台导入数据
                restoreBooks(data, MODE_REPLACE, null, isOldSpace, isBackgroundTask);

            }
        } else {
            // 弹出对话框,选择还原模式
            APP.showDialog(localShelfTitle, msg, R.array.cloud_restore, new FooterActionListener(data, localShelfList, isOldSpace, isBackgroundTask), null);
        }
        clearCloudCache();
    }

    /**
     * Replace mode returns the cloud list untouched and skips the cleanup; a null or empty cloud
     * list returns the local list. Otherwise the cloud order wins: each cloud entry whose bookId
     * matches a local book, directly or inside a local folder, is swapped for the local item, and
     * unmatched local items are appended. Example: cloud [A(1), B(2)] and local [B'(2), C(3)]
     * leave local as [C], giving [A, B', C].
     */
    static List<BookItem2> mergeBookshelf(List<BookItem2> result, int restoreType, List<BookItem2> localShelfList) {
        if (restoreType == MODE_REPLACE) {
            return result;
        }
        if (result == null || result.size() == 0) {
            return localShelfList;
        }
        // 删除云端异常数据
        for (int i = result.size() - 1; i >= 0; i--) {
            BookItem2 resultItem = result.get(i);
            // True for an entry with no positive bookId but a non-empty child list. Such an entry
            // is kept as an itemType 2 entry, loses the children whose bookType is above 27, and
            // is removed only if no child is left.
            boolean isFolderEmpty = resultItem.bookId <= 0
                    && resultItem.children != null
                    && resultItem.children.size() > 0;

            boolean needRemoved;
            if (isFolderEmpty) {
                // 将目录改为伪装书, 并删除非法子书籍列表
                resultItem.itemType = 2;
                for (int j = resultItem.children.size() - 1; j >= 0; j--) {
                    if (resultItem.children.get(j).bookType > 27) {
                        resultItem.children.remove(j);
                    }
                }
                needRemoved = resultItem.children == null || resultItem.children.size() == 0;
            } else {
                // A plain entry survives only with a positive bookId and a bookType of 27 or less;
                // a folder with no children also lands here and is removed because its bookId is
                // not positive.
                needRemoved = resultItem.bookId <= 0 || resultItem.bookType > 27;
            }
            if(needRemoved){
                result.remove(i);
            }
        }


        // 将本地的书架数据合并到云端书架数据当中，
        for (int i = 0; i < result.size() && localShelfList.size() > 0; i++) {
            BookItem2 bookItem = result.get(i);
            if (2 == bookItem.itemType) {
                // 遍历子节点
                for (int fakeChildIndex = 0, fakeChildCount = bookItem.children.size(); fakeChildIndex < fakeChildCount; fakeChildIndex++) {
                    mergeBookItem(bookItem.children, fakeChildIndex, localShelfList);
                }

            } else {
                // 普通书籍，或者正常文件夹
                mergeBookItem(result, i, localShelfList);
            }
        }
        // Unmatched local items, including local folders whose children were not all matched, end
        // up after every cloud entry.
        result.addAll(localShelfList);
        return result;
    }

    /** 同级合并 */
    @VersionCode(10700)
    private static void mergeBookItem(List<BookItem2> result, int resultIndex, List<BookItem2> source) {
        if (result == null || !(result.size() > resultIndex && resultIndex >= 0) ||
                source == null || source.size() == 0) {
            return;
        }
        // 开始本地书架,以及追加的云端书架合并
        BookItem2 resultItem = result.get(resultIndex);

        // Scans the local list from its end and stops at the first match, so with duplicate ids
        // the last local copy wins and the others stay in source.
        for (int j = source.size() - 1; j >= 0; j--) {
            boolean copeured = false;
            BookItem2 sourceItem = source.get(j);
            if (sourceItem.isFolder()) {
                // 目录, 以内部书籍id匹配
                if (sourceItem.children == null || sourceItem.children.size() == 0) {
                    source.remove(j);
                } else {
                    // 内部书籍的合并
                    for (int folderIndex = sourceItem.children.size() - 1; folderIndex >= 0; folderIndex--) {
                        if (sourceItem.children.get(folderIndex).bookId == resultItem.bookId) {
                            // Adding at the index and then removing the next position swaps the
                            // cloud entry for the local one at the same length, which the callers'
                            // loops rely on.
                            result.add(resultIndex, sourceItem.children.get(folderIndex));
                            result.remove(resultIndex + 1);
                            sourceItem.children.remove(folderIndex);
                            copeured = true;
                            break;
                        }
                    }
                }
            } else {
                // 以书籍id匹配
                if (sourceItem.bookId == resultItem.bookId) {
                    result.add(resultIndex, sourceItem);
                    result.remove(resultIndex + 1);
                    source.remove(j);
                    copeured = true;
                }
            }
            if (copeured)
                break;
        }
    }

    /** 还原时覆盖本地数据库，插入必要的两个表 shelfitem booklist */
    public static void saveBookshelfToDb(List<BookItem2> result) {
        // Everything runs in one DBAdapter transaction. The shelf tables are cleared. Each
        // top-level book becomes a booklist row plus a type 1 shelfitem row in folder 1 named 书架.
        // Each folder becomes a type 2 shelfitem row, followed by a booklist row and a type 3
        // shelfitem row per child. An empty list returns before setTransactionSuccessful.
        DBAdapter.getInstance().beginTransaction();
        try {
            DBAdapter.getInstance().clearBookShelfTable(false);
            if (result == null || result.size() == 0) {
                return;
            }

            SQLiteStatement shelfStatement = DBAdapter.getInstance().compileStatement("insert into shelfitem values (?,?,?,?,?,?,?,?,?,?,?,?);");
            SQLiteStatement booklistStatement = DBAdapter.getInstance().compileStatement("insert into booklist values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
            // 重复命名，处理方式
            HashMap<String, Integer> shelfNameHash = new HashMap<>();
            // orderPos gives the shelf order: it starts at 1000000 and rises by one for each
            // written top-level book or folder. folderId starts at 2 and rises for each written
            // folder. Childless folders are skipped before either value changes.
            int orderPos = 1000000;
            int folderId = 2;

            for (BookItem2 rootItem : result) {
                if (2 != rootItem.itemType && rootItem.bookId > 0) {
                    // 普通书籍
                    long bookId = bindBookRow(booklistStatement, rootItem);
                    insertShelfRow(shelfStatement, bookId, 1, orderPos, -1, "书架", "", 1);
                    orderPos++;
                } else {
                    // 目录
                    if (rootItem.children == null || rootItem.children.size() == 0) {
                        continue;
                    }

                    // 查找shelfName在云端次数，以此作为查找标记
                    if (rootItem.shelfId > 1) {
                        // Duplicate names among folders with shelfId above 1 get a counter suffix:
                        // three folders named Novels become Novels, Novels_1 and Novels_2. A
                        // folder with shelfId 1 or less takes its name from name and resets that
                        // name's count to 0.
                        if (shelfNameHash.containsKey(rootItem.shelfName)) {
                            int index = shelfNameHash.get(rootItem.shelfName) + 1;
                            shelfNameHash.put(rootItem.shelfName, index);
                            rootItem.shelfName = (rootItem.shelfName + "_" + index);
                        } else {
                            shelfNameHash.put(rootItem.shelfName, 0);
                        }
                    } else {
                        rootItem.shelfName = rootItem.name;
                        shelfNameHash.put(rootItem.shelfName, 0);
                    }

                    insertShelfRow(shelfStatement, -1, 2, orderPos, -1, rootItem.shelfName, rootItem.getGid(), folderId);

                    // fakePos restarts at 1000000 for each folder to order its children, whose
                    // shelfId and shelfName are overwritten with the folder's values before their
                    // booklist rows are bound.
                    int fakePos = 1000000;
                    for (BookItem2 folderItem : rootItem.children) {
                        folderItem.shelfId = folderId;
                        folderItem.shelfName = rootItem.shelfName;
                        long bookId = bindBookRow(booklistStatement, folderItem);
                        insertShelfRow(shelfStatement, bookId, 3, -1, fakePos++, rootItem.shelfName, rootItem.getGid(), folderId);
                    }
                    folderId++;
                    orderPos++;
                }
            }
            shelfStatement.close();
            booklistStatement.close();
            DBAdapter.getInstance().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is rethrown unchecked after finally ends the transaction without
            // marking it successful; RestoreBookshelfCallback catches it and shows its failure
            // toast.
            throw new RuntimeException(e);
        } finally {
            DBAdapter.getInstance().endTransaction();
            BookShelfManager.getInstance().clearCache(); // 清理前端书架缓存
            BookShelfUtil.resetCache();// 重置书架缓存记录
        }
    }

    /** 绑定booklist的操作符号 */
    private static long bindBookRow(SQLiteStatement statement, BookItem2 myBook) {
        // Binding starts at parameter 2, so the first booklist parameter stays unbound. The order
        // of the binds must follow the booklist column order, and openState is set to 1 on the
        // item before it is written. executeInsert returns the new row id, which becomes the
        // shelfitem bookId.
        statement.clearBindings();
        int index = 2;
        myBook.openState = 1;
        bindString(statement, index++, myBook.getFilePath());
        bindString(statement, index++, myBook.name);
        bindString(statement, index++, String.valueOf(myBook.bookType));
        bindString(statement, index++, myBook.coverPath);
        statement.bindLong(index++, myBook.autoCover ? 1 : 0);
        bindString(statement, index++, myBook.author);
        bindString(statement, index++, myBook.getReadPosition());
        bindString(statement, index++, myBook.readPercent);
        bindString(statement, index++, myBook.readLocation);
        bindString(statement, index++, myBook.charset);
        statement.bindLong(index++, myBook.downloadStatus);
        bindString(statement, index++, myBook.downloadUrl);
        statement.bindLong(index++, myBook.downloadTotal);
        bindString(statement, index++, myBook.publisher);
        bindString(statement, index++, myBook.description);
        bindString(statement, index++, myBook.category);
        statement.bindLong(index++, myBook.bookId);
        bindString(statement, index++, myBook.tags);
        bindString(statement, index++, myBook.series);
        bindString(statement, index++, myBook.version);
        bindString(statement, index++, myBook.shelfName);
        bindString(statement, index++, myBook.extra);
        bindString(statement, index++, myBook.pinyin);
        statement.bindLong(index++, myBook.lastUpdateTime);
        statement.bindLong(index++, myBook.updateCount);
        statement.bindLong(index++, myBook.isUpdated ? 1 : 0);
        statement.bindLong(index++, myBook.isPinned ? 1 : 0);
        statement.bindLong(index++, myBook.chapterCount);
        statement.bindLong(index++, myBook.readTime);//阅读时间
        statement.bindLong(index++, myBook.syncStatus);
        statement.bindLong(index++, myBook.openState);
        bindString(statement, index++, myBook.ttsPlayerInfo);//TTS_PLAYER_INFO,
        bindString(statement, index++, myBook.cloudAttr);//cloudattr
        bindString(statement, index++, myBook.getGid()); //BOOK_GID,
        statement.bindLong(index++, myBook.payType); //BOOK_PAYTYPE,
        statement.bindLong(index++, myBook.source); //BOOKITEM_SOURCE,
        statement.bindLong(index++, myBook.shelfId); //SHELF_ID,
        return statement.executeInsert();
    }

    private static long insertShelfRow(SQLiteStatement shelfSQL,
                                       long bookId, int btype, int shelfPos, int fakePos,
                                       String shelfName, String shelfGid, int folderId) {
        shelfSQL.clearBindings();
        int index = 1;
        shelfSQL.bindLong(index++, bookId);
        shelfSQL.bindLong(index++, btype);
        shelfSQL.bindLong(index++, shelfPos);
        shelfSQL.bindLong(index++, fakePos);
        bindString(shelfSQL, index++, shelfName);
        bindString(shelfSQL, index++, shelfGid);
        shelfSQL.bindLong(index++, folderId);
        return shelfSQL.executeInsert();
    }

    /**
     * Null or empty strings are skipped, so after clearBindings those parameters are inserted as
     * NULL rather than as empty text.
     */
    private static void bindString(SQLiteStatement statement, int index, String value) {
        if (!TextUtils.isEmpty(value)) {
            statement.bindString(index, value);
        }
    }

    /******************      书架取消逻辑      ************************/

    static volatile boolean cancelled;

    /**
     * Resets cancelled and fetches one book's download details over the shared httpTask, under a
     * progress dialog with a ShelfMoveCancelListener; DownloadBookCallback handles the reply.
     */
    public static void downloadBook(BookItem2 bookItem2) {
        cancelled = false;
        APP.showProgressDialog(APP.getString(R.string.bookshelf_download_book_tip), new ShelfMoveCancelListener());
        String bookDownloadUrl = BookUrlBuilder.getBookDownloadUrl(String.valueOf(bookItem2.bookId));
        httpTask = new HttpChannel();
        httpTask.setOnHttpEventListener(new DownloadBookCallback());
        httpTask.getUrlString(bookDownloadUrl);
    }

    /**
     * Channel of the latest download, restore or single-book request; ProgressCancelListener
     * cancels whichever channel this holds.
     */
    static HttpChannel httpTask;

    /** 上报书籍ids列表 */
    @VersionCode(10600)
    private static void uploadBookIds(List<BookItem2> items) {
        // Collects the ids of top-level books and of folder children through appendBookId, each
        // followed by a comma, then cuts the last comma: ids 5 and 9 give 5,9, and no ids give an
        // empty string.
        StringBuilder bookIds = new StringBuilder();
        if (items != null && items.size() > 0) {
            for (BookItem2 item : items) {
                if (item.isFolder()) {
                    if (item.children != null) {
                        for (BookItem2 child : item.children) {
                            appendBookId(child, bookIds);
                        }
                    }
                } else {
                    appendBookId(item, bookIds);
                }
            }
        }
        String ids = "";
        if (bookIds.length() > 0) {
            ids = bookIds.substring(0, bookIds.length() - 1);
        } else {
            ids = bookIds.toString();
        }

        String url = URL.appendURLParam(URL.URL_UPLOAD_BOOKSHELF);
        HttpChannel request = new HttpChannel();
        request.setOnHttpEventListener(new UploadLogCallback(ids));
        Map<String, String> params = new ArrayMap<>();
        params.put("usr", Account.getInstance().getUserName());
        // bookIds is put into params after signParams has run, so that call does not see it; the
        // request body is built from every entry.
        BaseAccountRequest.signParams(params);
        params.put("bookIds", ids);
        try {
            request.getUrlString(url, Util.getUrledParamStr(params).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @VersionCode(10700)
    private static void appendBookId(BookItem2 child, StringBuilder bookIds) {
        // Skips null items, ids that are not positive, and bookType 26 or 27.
        if (child != null && child.bookId > 0
                && 26 != child.bookType
                && 27 != child.bookType) {
            bookIds.append(child.bookId);
            bookIds.append(",");
        }
    }
}
