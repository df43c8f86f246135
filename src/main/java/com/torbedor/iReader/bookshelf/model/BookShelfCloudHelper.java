/*
 * Backs the bookshelf up to a server and restores it from there. An upload clones the shelf, turns
 * it into JSON, passes it through Util.encrypt and gzips it, then posts it as a multipart form
 * with an MD5 sign and the user name; automatic uploads run at most once per calendar day for each
 * user. A restore first asks the server for a file URL and a message, then offers a
 * merge-or-replace choice in showTipDialog, and downloadFile fetches the file, merges it in
 * unionCloudData and rewrites the shelf tables in insertCloudData. Static fields hold the current
 * channel, its cancel flag, shelf visibility and a pending restore prompt, which is kept on disk
 * until the shelf is shown again.
 */
package com.torbedor.iReader.bookshelf.model;

import android.database.sqlite.SQLiteStatement;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.AccountEntrance;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.BookUrlBuilder;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.protocol.JSProtocol;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.Zip;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BookShelfCloudHelper {
    final public static String KEY_SHOW_SYNC_TIP = "KEY_SHOW_SYNC_TIP";
    final public static String KEY_SHOW_SYNC_RESTORE_TIP = "KEY_SHOW_SYNC_RESTORE_TIP";
    /**
     * Stored per user under the user name plus "_" plus this key, holding the date of the last
     * automatic upload.
     */
    final public static String KEY_AUTO_SYNC_BOOK_DATE = "KEY_AUTO_SYNC_BOOK_DATE";
    /**
     * Appended with ENABLE_SYNC to both the upload and the download URL.
     */
    final private static String SYNC_VER = "&syncVer=1";
    final private static String ENABLE_SYNC = "&enableSync=1";
    /**
     * The success code checked for uploads, restore queries and single-book downloads alike.
     */
    final static private int CODE_RESTORE_SUCCESS = 0;
    /**
     * Restore-query code for which the "nothing to restore" toast is shown.
     */
    final static private int CODE_RESTORE_EMPTY = 20711;
    /**
     * restoreType values for unionCloudData; any value other than RESTORE_CLOUD_ONLY merges local
     * and cloud books.
     */
    final static private int RESTORE_UNION = 0;
    final static private int RESTORE_CLOUD_ONLY = 1;
    /**
     * Set by onBookshelfResume and cleared by onBookshelfPause; decides whether an automatic
     * restore prompt is shown now or stored in mDialogBean for later.
     */
    private static boolean mIsBookshelfResume;
    /**
     * Set from the progress dialog's cancel callback and read in HTTP callbacks, hence volatile;
     * the upload, restore-query and book-download entry points reset it to false.
     */
    private static volatile boolean mIsCancel;
    /**
     * Only the latest request's channel; each new request replaces it, so a cancel reaches only
     * the most recent one.
     */
    private static HttpChannel mHttpChannel;
    /**
     * Pending restore prompt; null means none is waiting.
     */
    private static DialogBean mDialogBean;

    private static String getSyncDate() {
        // Returns "" when this user has never synced, which never equals today's date, so the
        // first automatic upload always goes ahead.
        return SPHelperTemp.getInstance().getString(Account.getInstance().getUserName() + "_" + KEY_AUTO_SYNC_BOOK_DATE, "");
    }

    private static void setSyncDate() {
        SPHelperTemp.getInstance().setString(Account.getInstance().getUserName() + "_" + KEY_AUTO_SYNC_BOOK_DATE, DATE.getDateYMD());
    }

    /**
     * Reloads a restore prompt that was saved while the shelf was not visible, and deletes the
     * cache file so it is read once; the copy in memory waits for onBookshelfResume. Any read or
     * parse exception is caught and leaves mDialogBean null.
     */
    public static void init() {
        try {
            mDialogBean = JSON.parseObject(Util.encrypt(FILE.read(PATH.getCloudCachePath())), DialogBean.class);
            if (mDialogBean != null) {
                // needUpload is excluded from serialization, so it is set here: once the user
                // answers the reloaded prompt, the shelf is still uploaded.
                mDialogBean.needUpload = true;
            }
            FILE.delete(PATH.getCloudCachePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With a prompt pending, the upload is left to the prompt's answer (showTipDialog or
        // downloadFile); otherwise an automatic upload starts now.
        if (mDialogBean == null) {
            uploadSyncData(true);
        }
    }

    /**
     * An automatic call returns at once when the stored sync date equals today's DATE.getDateYMD()
     * string, and it runs only if a token is present, with no login prompt. A manual call skips
     * the date check and goes through AccountHelper.doAfterLogin.
     */
    public static void uploadSyncData(final boolean isAuto) {
        mIsCancel = false;
        boolean needUpload = true;
        if (isAuto) {
            String formatDate = DATE.getDateYMD();
            String syncDate = getSyncDate();
            needUpload = !formatDate.equals(syncDate);
        }

        if (!needUpload)
            return;

        if (isAuto) {
            if (Account.getInstance().hasToken()) {
                uploadSyncDataInner(isAuto);
            }
        } else {
            AccountHelper.doAfterLogin(APP.getCurrActivity(), new Runnable() {
                public void run() {
                    uploadSyncDataInner(isAuto);
                }
            }, 0, 500, false, AccountEntrance.CloudSync);
        }
    }

    private static void uploadSyncDataInner(final boolean isAuto) {
        List<BookHolder> lstBook = BookShelfManager.getInstance().getCloneAllBookLstForCloud();
        // An empty shelf is never uploaded; only a manual call tells the user.
        if (lstBook.size() == 0) {
            if (!isAuto) {
                APP.showToast(R.string.bookshelf_sync_book_empty);
            }
            return;
        }

        // Pipeline is JSON, then Util.encrypt, then UTF-8 bytes, then gzip; downloadFile applies
        // the same steps in reverse order.
        String uploadData = Util.encrypt(JSON.toJSONString(lstBook));
        byte[] postData = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch does not fire in
            // practice.
            postData = Zip.gZip(uploadData.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = URL.appendURLParam(URL.URL_BOOKSHELF_UPLOAD) + ENABLE_SYNC + SYNC_VER;
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), postData);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "a.gzip", fileBody);
        // The sign is computed over the same gzipped bytes that go into the "file" part.
        String fileSign = MD5.fileMD5(new ByteArrayInputStream(postData));
        ArrayMap<String, String> paramMap = new ArrayMap<>();
        String usrName = Account.getInstance().getUserName();
        // Without a sign or a user name the method returns before any request is made, with no
        // message, even on a manual call.
        if (TextUtils.isEmpty(fileSign) || TextUtils.isEmpty(usrName)) {
            return;
        }
        paramMap.put("fileSign", fileSign);
        paramMap.put("usr", usrName);
        // addSignParam adds to the same map, so every entry it puts is also sent as a form field
        // by the loop below.
        AccountHandler.addSignParam(paramMap);
        for (String key : paramMap.keySet()) {
            builder.addFormDataPart(key, paramMap.get(key));
        }

        Request request = new Request.Builder().url(url).post(builder.build()).build();
        // A new client is built for each upload, with a 10 s connect timeout and a 15 s write
        // timeout.
        Call call = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).build().newCall(request);
        // OkHttp runs these callbacks on a background thread, so the APP calls inside them are
        // made off the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!isAuto) {
                    APP.hideProgressDialog();
                    APP.showToast(R.string.online_net_error_tip);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!isAuto) {
                    try {
                        APP.hideProgressDialog();
                        // Only a manual upload reads the body; a JSONException leaves the user
                        // with no result toast.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        int code = jsonObject.optInt("code");
                        if (code == CODE_RESTORE_SUCCESS) {
                            APP.showToast(R.string.bookshelf_sync_backup_success);
                        } else {
                            APP.showToast(jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The date is recorded on any HTTP response, whatever its code, so an
                    // automatic upload the server rejects is not retried until the next day;
                    // onFailure records nothing, so a network failure is retried on the next
                    // automatic call.
                    setSyncDate();
                    response.close();
                }
            }
        });

        // 非自动上传才显示备份中
        if (!isAuto) {
            APP.showToast(APP.getString(R.string.bookshelf_sync_backuping));
        }
    }

    /**
     * Automatic restores also go through doAfterLogin, unlike automatic uploads, which require a
     * token.
     */
    public static void downloadSyncData(final boolean isAuto) {
        AccountHelper.doAfterLogin(APP.getCurrActivity(), new Runnable() {
            public void run() {
                downloadSyncDataInner(isAuto);
            }
        }, 0, 500, false, AccountEntrance.CloudSync);
    }

    private static void downloadSyncDataInner(final boolean isAuto) {
        mIsCancel = false;
        // Only a manual restore shows a cancelable progress dialog; cancelling sets mIsCancel so
        // that later events are dropped and stops the channel.
        if (!isAuto) {
            APP.showProgressDialog("", new APP.OnDialogEventListener() {
                @Override
                public void onCancel(Object param) {
                    mIsCancel = true;
                    // Reads the static field when cancel happens, which by then holds the channel
                    // created just below.
                    mHttpChannel.cancel();
                }
            });
        }
        mHttpChannel = new HttpChannel();
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int eventType, Object msgObj) {
                if (mIsCancel) {
                    return;
                }

                switch (eventType) {
                    // Event 5 delivers the response text as a String; if parsing fails, code stays
                    // -1 and the manual path shows the generic failure toast.
                    case 5: {
                        APP.hideProgressDialog();
                        int code = -1;
                        String url = null;
                        String msg = null;
                        try {
                            JSONObject jsonObject = new JSONObject(((String) msgObj));
                            /*
                            {
                               "code": 0,
                               "msg": "",
                               "body": url
                            }
                             */
                            code = jsonObject.optInt("code");
                            url = jsonObject.optString("body");
                            msg = jsonObject.optString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (code == CODE_RESTORE_EMPTY) {
                            if (!isAuto) {
                                APP.showToast(R.string.bookshelf_sync_restore_book_empty);
                            }
                        } else if (code == CODE_RESTORE_SUCCESS) {
                            // An automatic result that arrives while the shelf is not visible is
                            // saved to memory and to the cache file, to be shown by
                            // onBookshelfResume, or by init after a restart.
                            if (isAuto && !mIsBookshelfResume) {
                                mDialogBean = new DialogBean();
                                mDialogBean.url = url;
                                mDialogBean.msg = msg;
                                saveDialogBean();
                            } else {
                                // show dialog
                                showTipDialog(msg, url, false, isAuto);
                            }
                        } else {
                            if (!isAuto) {
                                APP.showToast(APP.getString(R.string.bookshelf_sync_restore_fail));
                            }
                        }
                        break;
                    }
                    // Event 0 is handled as a network error; an automatic restore fails silently.
                    case 0: {
                        APP.hideProgressDialog();
                        if (!isAuto) {
                            APP.showToast(R.string.online_net_error_tip);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        String url = URL.appendURLParam(URL.URL_BOOKSHELF_DOWNLOAD) + ENABLE_SYNC + SYNC_VER;
        mHttpChannel.getUrlString(url);
    }

    /**
     * Fetches the backup bytes and installs them. restoreType and localLstBook choose between
     * merging and replacing, and needUpload starts an automatic upload after success. This method
     * does not reset mIsCancel.
     */
    private static void downloadFile(String url, final int restoreType, final List<BookHolder> localLstBook, final boolean needUpload, final boolean isAuto) {
        APP.showToast(R.string.bookshelf_sync_restoring);
        mHttpChannel = new HttpChannel();
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int eventType, Object msgObj) {
                if (mIsCancel) {
                    return;
                }
                switch (eventType) {
                    // Event 6 delivers the response as a byte array.
                    case 6: {
                        try {
                            // Any exception here, including the RuntimeException insertCloudData
                            // throws after rolling back, leads to the failure toast, and the shelf
                            // tables are left as they were.
                            byte[] unzipped = Zip.unGZip(((byte[]) msgObj));
                            String json = Util.encrypt(new String(unzipped, "UTF-8"));
                            List<BookHolder> localData = unionCloudData(JSON.parseArray(json, BookHolder.class), restoreType, localLstBook);
                            insertCloudData(localData);
                            APP.hideProgressDialog();
                            APP.showToast(isAuto ? R.string.bookshelf_sync_restore_success_tip2 : R.string.bookshelf_sync_restore_success);

                            if (mIsBookshelfResume) {
                                APP.sendEmptyMessage(920027);
                            }
                            // 备份到服务器
                            if (needUpload) {
                                // Goes through the daily check, so if an automatic upload already
                                // ran today, nothing is uploaded.
                                uploadSyncData(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            APP.showToast(!isAuto ? R.string.bookshelf_sync_restore_fail : R.string.bookshelf_sync_restore_bookshelf_fail);
                        }
                        break;
                    }
                    case 0: {
                        // Unlike the restore query, a network failure here is reported in both
                        // modes.
                        APP.showToast(!isAuto ? R.string.bookshelf_sync_restore_fail : R.string.bookshelf_sync_restore_bookshelf_fail);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        mHttpChannel.getUrlByteArray(url);
    }

    /**
     * Shows a waiting prompt once, then drops it from memory and disk so it does not appear again
     * on the next resume.
     */
    public static void onBookshelfResume() {
        mIsBookshelfResume = true;
        if (mDialogBean != null) {
            showTipDialog(mDialogBean.msg, mDialogBean.url, mDialogBean.needUpload, true);
            deletDialogBean();
        }
    }

    public static void onBookshelfPause() {
        mIsBookshelfResume = false;
    }

    public static void deletDialogBean() {
        mDialogBean = null;
        FILE.delete(PATH.getCloudCachePath());
    }

    /**
     * Only url and msg are written, after Util.encrypt; the parent folders are created first so
     * the write has a place to go.
     */
    public static void saveDialogBean() {
        if (mDialogBean != null) {
            File file = new File(PATH.getCloudCachePath());
            file.getParentFile().mkdirs();
            FILE.writeFile(Util.encrypt(JSON.toJSONString(mDialogBean)).getBytes(), PATH.getCloudCachePath());
        }
    }

    /**
     * Drops the previous account's pending prompt. A login from any entrance other than CloudSync
     * starts an automatic restore for the new account, while a CloudSync login already continues
     * through the doAfterLogin runnable.
     */
    public static void onAccountChanged(AccountEntrance launcherByType) {
        deletDialogBean();
        if (launcherByType != AccountEntrance.CloudSync) {
            downloadSyncData(true);
        }
    }

    public static void onLoginOut() {
        deletDialogBean();
    }

    /**
     * The local shelf is cloned when the dialog is built, and that snapshot is what a merge uses.
     * An empty shelf gets the cloud-only choice on an automatic call and an immediate download on
     * a manual one. Any event that starts no download still uploads when needUpload is set.
     */
    private static void showTipDialog(String msg, final String finalUrl, final boolean needUpload, final boolean isAuto) {
        final List<BookHolder> lstBook = BookShelfManager.getInstance().getCloneAllBookLstForCloud();
        String title = APP.getString(R.string.setting_shelf_data_restore);
        if (lstBook.size() == 0) {
            if (isAuto) {
                APP.showDialog(title, msg, R.array.cloud_restore_localEmpty, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int event, Object obj) {
                        new ArrayMap<>();
                        boolean isDownload = false;
                        if (event == 11) {
                            isDownload = true;
                            downloadFile(finalUrl, RESTORE_CLOUD_ONLY, null, needUpload, isAuto);
                        }
                        // 没有点确定还是要备份到服务器
                        if (!isDownload && needUpload) {
                            uploadSyncData(true);
                        }
                    }
                }, null);
            } else {
                downloadFile(finalUrl, RESTORE_CLOUD_ONLY, null, needUpload, isAuto);
            }
        } else {
            APP.showDialog(title, msg, R.array.cloud_restore, new IDefaultFooterListener() {
                @Override
                public void onEvent(int event, Object obj) {
                    boolean isDownload = false;
                    // Event 11 merges cloud and local books; event 13 replaces the shelf with the
                    // cloud list alone.
                    if (event == 11) {
                        isDownload = true;
                        downloadFile(finalUrl, RESTORE_UNION, lstBook, needUpload, isAuto);
                    } else if (event == 13) {
                        isDownload = true;
                        downloadFile(finalUrl, RESTORE_CLOUD_ONLY, null, needUpload, isAuto);
                    }
                    // 没有点确定还是要备份到服务器
                    if (!isDownload && needUpload) {
                        uploadSyncData(true);
                    }
                }
            }, null);
        }

        // 清除缓存
        deletDialogBean();
    }

    /**
     * Merge keeps the cloud order, puts the local copy in place of each book present on both
     * sides, and appends local-only books at the end. Example: cloud [A, B, C] and local [B, D]
     * give [A, B(local), C, D]. It changes both lists in place. RESTORE_CLOUD_ONLY returns
     * cloudData untouched, without the type filter.
     */
    private static List<BookHolder> unionCloudData(List<BookHolder> cloudData, int restoreType, List<BookHolder> localData) {
        if (restoreType != RESTORE_CLOUD_ONLY) {
            if (cloudData != null && cloudData.size() != 0 && localData != null) {
                // 云端数据先把不支持的格式过滤掉
                for (int i = cloudData.size() - 1; i >= 0; i--) {
                    BookHolder bookHolder = cloudData.get(i);
                    // Only cloud entries are filtered here; local books of any type are kept.
                    if (bookHolder.mBookType > 27) {
                        cloudData.remove(i);
                    }
                }

                // Keyed by mBookId; if two local books share an id, the map keeps the later one.
                SparseArray<BookHolder> localShelfBooks = new SparseArray<>(localData.size());
                for (BookHolder holder : localData) {
                    localShelfBooks.put(holder.mBookId, holder);
                }

                // 获取针对云端数据重复的本地数据
                for (int i = 0; i < cloudData.size() && localShelfBooks.size() > 0; i++) {
                    BookHolder cloudBean = cloudData.get(i);
                    int indexOfKey = localShelfBooks.indexOfKey(cloudBean.mBookId);
                    if (indexOfKey >= 0) {
                        BookHolder localBean = localShelfBooks.valueAt(indexOfKey);
                        localShelfBooks.remove(cloudBean.mBookId);
                        localData.remove(localBean);
                        // 云端数据和本地都有，用本地数据替换，保持云端顺序
                        cloudData.add(i, localBean);
                        cloudData.remove(i + 1);
                    }
                }

                // 非重复本地数据
                for (int i = 0; i < localData.size(); i++) {
                    BookHolder localBean = localData.get(i);
                    cloudData.add(localBean);
                }

            } else {
                // With no cloud books or a null local list, the result is the local list, which is
                // null when localData is null.
                cloudData = localData;
            }
        }

        return cloudData;
    }

    /**
     * Replaces the whole shelf in one transaction: both tables are cleared first, then every book
     * is written. If an exception is thrown, the transaction is never marked successful, so
     * endTransaction rolls back the clear as well, and the exception is passed on to the caller.
     */
    public static void insertCloudData(List<BookHolder> columnList) {
        // 插入记录
        int systemBook = 1000000;
        DBAdapter.getInstance().beginTransaction();
        try {
            DBAdapter.getInstance().clearBookShelfTable();
            if (columnList == null || columnList.size() == 0) {
                return;
            }
            String sql = "insert into shelfitem values (?,?,?,?,?,?,?,?,?,?,?,?);";
            // Both statements are compiled once and reused for every book; each insert clears the
            // earlier bindings first.
            SQLiteStatement stmtBookShelf = DBAdapter.getInstance().compileStatement(sql);

            sql = "insert into booklist values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
            SQLiteStatement stmtBookList = DBAdapter.getInstance().compileStatement(sql);

            for (BookHolder bookHolder : columnList) {
                // The booklist row id becomes the shelfitem's itemid, linking the two rows; each
                // item gets type 1, catalogue -1 and mBookClass as the catalogue name.
                long id = insertBookList(stmtBookList, bookHolder);
                insertShelfItem(stmtBookShelf, id, 1, ++systemBook, -1, bookHolder.mBookClass, bookHolder.getPinYinAll());
            }
            DBAdapter.getInstance().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            DBAdapter.getInstance().endTransaction();
        }

        // Runs only after endTransaction, once the rows are committed.
        BookShelfManager.getInstance().onDataChanged();
        BookShelfHelper.syncBookExtraInfo();
    }

    /**
     * Binds six of the twelve placeholders; after clearBindings the unbound ones are inserted as
     * NULL.
     */
    private static long insertShelfItem(SQLiteStatement stmt, long itemid, int itemtype, int orderid, int catalogueid, String catalogueName, String quanPin) {
        stmt.clearBindings();
        stmt.bindLong(1, itemid);
        stmt.bindLong(2, itemtype);
        stmt.bindLong(3, orderid);
        stmt.bindLong(4, catalogueid);
        bindString(stmt, 5, catalogueName);
        bindString(stmt, 6, quanPin);
        return stmt.executeInsert();
    }

    /**
     * Column 1 and columns 37 and 38 are never bound, so they are inserted as NULL; the return
     * value is the new row id from executeInsert. mBookType is stored as its decimal string.
     */
    private static long insertBookList(SQLiteStatement stmt, BookHolder bookHolder) {
        stmt.clearBindings();
        bindString(stmt, 2, bookHolder.getBookPath());
        bindString(stmt, 3, bookHolder.mBookName);
        bindString(stmt, 4, String.valueOf(bookHolder.mBookType));
        bindString(stmt, 5, bookHolder.mCoverPath);
        stmt.bindLong(6, bookHolder.mIsUpdateCover ? 1 : 0);
        bindString(stmt, 7, bookHolder.mCharset);
        bindString(stmt, 8, bookHolder.getPinYin());
        bindString(stmt, 9, bookHolder.mReadPosition);
        bindString(stmt, 10, bookHolder.mReadPercent);
        bindString(stmt, 11, bookHolder.mReadTime);
        stmt.bindLong(12, bookHolder.mReadTotalTime);
        bindString(stmt, 13, bookHolder.mReadsummary);
        stmt.bindLong(14, bookHolder.mReadZoom);
        bindString(stmt, 15, bookHolder.mReadOffsetX);
        bindString(stmt, 16, bookHolder.mReadOffsetY);
        bindString(stmt, 17, bookHolder.mAuthor);
        stmt.bindLong(18, bookHolder.mBookId);
        bindString(stmt, 19, bookHolder.mISBN);
        bindString(stmt, 20, bookHolder.mPublisher);
        bindString(stmt, 21, bookHolder.mDRMToken);
        // Every restored book is put in the default group, whatever group it had before.
        bindString(stmt, 22, "全部图书");// 设置默认的分组名称
        bindString(stmt, 23, bookHolder.mTags);
        bindString(stmt, 24, bookHolder.mDownUrl);
        stmt.bindLong(25, bookHolder.mDownTotalSize);
        stmt.bindLong(26, bookHolder.mShelfOrderWeight);
        stmt.bindLong(27, bookHolder.mIsDeleteable ? 1 : 0);
        stmt.bindLong(28, bookHolder.mShelfHide ? 1 : 0);
        stmt.bindLong(29, bookHolder.mDownStatus);
        stmt.bindLong(30, bookHolder.mNewChapCount);
        stmt.bindLong(31, bookHolder.mAutoOrder);
        stmt.bindLong(32, bookHolder.mBookOverStatus);
        bindString(stmt, 33, bookHolder.mLastUploadDate);
        bindString(stmt, 34, bookHolder.mLastRestoreDate);
        bindString(stmt, 35, bookHolder.getPinYinAll());
        stmt.bindLong(36, bookHolder.mBookSrc);
        return stmt.executeInsert();
    }

    /**
     * Null or empty strings are left unbound and so stored as NULL, never as "".
     */
    private static void bindString(SQLiteStatement statement, int index, String value) {
        if (!TextUtils.isEmpty(value)) {
            statement.bindString(index, value);
        }
    }

    /**
     * url and msg survive a restart through the cache file; needUpload is set at runtime only.
     */
    public static class DialogBean {
        public String url;
        public String msg;
        @JSONField(serialize = false)
        public boolean needUpload;
    }

    /**
     * Asks the server for one book's download data and, on code 0, passes the "body" object to
     * JSProtocol's book download. Other codes, a null message and parse errors end quietly after
     * hiding the dialog. It shares mHttpChannel and mIsCancel with the restore flow, so starting
     * it replaces that flow's channel.
     */
    public static void downloadCloudBook(BookHolder bookHolder) {
        mIsCancel = false;
        APP.showProgressDialog(APP.getString(R.string.bookshelf_download_book_tip), new APP.OnDialogEventListener() {
            @Override
            public void onCancel(Object obj) {
                mIsCancel = true;
                mHttpChannel.cancel();
            }
        });

        String url = BookUrlBuilder.getBookDownloadUrl(String.valueOf(bookHolder.mBookId));
        mHttpChannel = new HttpChannel();
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpClient, int msgType, Object msgObj) {
                if (mIsCancel) {
                    return;
                }

                switch (msgType) {
                    case 5: {
                        APP.hideProgressDialog();

                        if (msgObj != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(((String) msgObj));
                                // Defaults to -1, so a response without a code is never taken as
                                // success.
                                int code = jsonObject.optInt("code", -1);
                                if (code == CODE_RESTORE_SUCCESS) {
                                    JSONObject jsonBody = jsonObject.optJSONObject("body");
                                    JSProtocol.mJSBookProtocol.download(jsonBody, false, true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    case 0: {
                        APP.hideProgressDialog();
                        APP.showToast(APP.getString(R.string.online_net_error_tip));
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        mHttpChannel.getUrlString(url);
    }
}
