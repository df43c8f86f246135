package note.sync;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.idea.db.PercentIdeaDAO;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.CryptoUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import model.BookBase;
import notemodel.BookNoteGroup;
import notemodel.NoteChangeEvent;
import notemodel.NoteShareTarget;

/**
 * The note backup of the signed-in user: after a change to a book's bookmarks (type 1) or notes
 * (type 2) it sends the book's whole record (base, bookmarks, highlights, percent ideas and the keys
 * deleted since the last backup) to the backup service, which merges it by key; when a book opens
 * it fetches the book's record back and merges it into the local notes.
 * The keys deleted stay pending until a backup of the book has been answered with code 0.
 */
public class BookMarkSyncManager {
    private static final String TAG = "NoteSync";
    private static volatile BookMarkSyncManager sInstance;

    /** book key -> keys deleted and not yet backed up. */
    private final Map<String, ArrayList<String>> mDeletes = new HashMap<>();

    protected BookMarkSyncManager() {
    }

    public static BookMarkSyncManager getInstance() {
        if (sInstance == null) {
            synchronized (BookMarkSyncManager.class) {
                if (sInstance == null) {
                    sInstance = new BookMarkSyncManager();
                }
            }
        }
        return sInstance;
    }

    /** The keys of the book deleted and not yet backed up; empty when there are none. */
    public synchronized ArrayList<String> getDelete(String bookKey) {
        ArrayList<String> list = mDeletes.get(bookKey);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    /** Backs up the book after its items of the keys were added or changed. */
    public void sync(int type, String bookKey, ArrayList<String> keys) {
        backup(bookKey);
    }

    public void syncBookMarks(int type, String bookKey, ArrayList<String> keys) {
        sync(type, bookKey, keys);
    }

    public void report(int type, String bookKey, ArrayList<String> keys) {
        sync(type, bookKey, keys);
    }

    /** Backs up the book of the local book id (on closing it). */
    public void sync(int localBookId, String deviceName) {
        BookItem item = DBAdapter.getInstance().queryBook(localBookId);
        if (item != null) {
            backup(item, getDelete(CloudUtilKeys.key(item)), deviceName);
        }
    }

    /** Records the deleted keys of the book and backs it up. */
    public void submitDeleted(int type, String bookKey, ArrayList<String> keys) {
        if (TextUtils.isEmpty(bookKey) || keys == null || keys.isEmpty()) {
            return;
        }
        synchronized (this) {
            ArrayList<String> list = mDeletes.get(bookKey);
            if (list == null) {
                list = new ArrayList<>();
                mDeletes.put(bookKey, list);
            }
            for (String key : keys) {
                if (!list.contains(key)) {
                    list.add(key);
                }
            }
        }
        backup(bookKey);
    }

    public void deleteMarks(int type, String bookKey, ArrayList<String> keys) {
        submitDeleted(type, bookKey, keys);
    }

    public void tryDeleteCloud(int type, String bookKey, ArrayList<String> keys) {
        submitDeleted(type, bookKey, keys);
    }

    /** Sends a change made on the notes page (deletes and counts left) to the backup. */
    public void submitChange(NoteChangeEvent.NoteChangeEventBuilder builder) {
        if (builder == null || !Account.getInstance().hasAccount()) {
            return;
        }
        new CloudBackupTask(builder, Account.getInstance().getUserName(), URL.appendURLParam(URL.URL_BACKUP),
                null, null).execute();
    }

    /** Backs up the book of a note edited on the notes page (the note is stored already). */
    public void share(NoteShareTarget target, NoteBean note, String deviceName) {
        if (target == null || note == null) {
            return;
        }
        backup(target.bookId, deviceName);
    }

    /**
     * Fetches the cloud record of the book of the local id, merges it into the local notes and
     * hands the record to the callback (as the one element of the list, with its reading position).
     */
    public void sync(final LayoutCore core, int localBookId, final BookMarkListCallback callback) {
        final BookItem item = DBAdapter.getInstance().queryBook(localBookId);
        if (item == null || item.mBookID <= 0 || !Account.getInstance().hasAccount()) {
            if (callback != null) {
                callback.onFailed(-1);
            }
            return;
        }
        try {
            JSONObject bookInfo = new JSONObject();
            bookInfo.put("bookId", String.valueOf(item.mBookID));
            // The merge inserts each bookmark and idea it is handed: the cloud hands over only
            // those that the device does not hold.
            bookInfo.put("localKeys", heldKeys(item));
            JSONObject root = new JSONObject();
            root.put("userName", Account.getInstance().getUserName());
            root.put("userToken", Account.getInstance().getUserType());
            root.put("bookInfo", bookInfo);
            SyncRequestBase.SyncChannel channel = new SyncRequestBase.SyncChannel();
            channel.setCallback(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel http, int event, Object data) {
                    if (event == 6) {
                        onRestored(core, item, (byte[]) data, callback);
                    } else if (event == 0 && callback != null) {
                        callback.onFailed(0);
                    }
                }
            });
            channel.postBytes(URL.appendURLParam(URL.URL_RESTORE), CryptoUtil.encrypt(root.toString().getBytes("UTF-8")));
        } catch (Exception e) {
            LOG.e(e);
            if (callback != null) {
                callback.onFailed(0);
            }
        }
    }

    /** The keys of the book's bookmarks and percent ideas on this device. */
    private static JSONArray heldKeys(BookItem item) {
        String bookKey = CloudUtilKeys.key(item);
        JSONArray keys = new JSONArray();
        for (BookMark mark : DBAdapter.getInstance().queryBookMarksA(item.mBookID)) {
            keys.put(CloudUtilKeys.markKey(bookKey, mark.mPositon));
        }
        for (PercentIdeaBean idea : PercentIdeaDAO.getInstance().queryByBookId(item.mBookID)) {
            keys.put(idea.unique);
        }
        return keys;
    }

    private void onRestored(LayoutCore core, BookItem item, byte[] data, BookMarkListCallback callback) {
        try {
            JSONObject response = new JSONObject(new String(CryptoUtil.decrypt(data), "UTF-8"));
            int code = response.optInt("code", -1);
            JSONObject body = response.optJSONObject("body");
            if (code != 0 || body == null || body.optJSONObject("bookbase") == null) {
                if (callback != null) {
                    callback.onFailed(code);
                }
                return;
            }
            LinkedHashMap<String, BookBase> books = new LinkedHashMap<>();
            String bookId = String.valueOf(item.mBookID);
            books.put(bookId, new BookBase(item.mBookID, bookId));
            BookNoteMerger merger = new BookNoteMerger();
            merger.loadFromServer(books, body, "ebk".equals(response.optString("fromType")), core);
            BookNoteGroup group = merger.noteData;
            group.mReadpostion = group.readPosition;
            group.position = group.readPosition;
            ArrayList<BookNoteGroup> list = new ArrayList<>();
            if (group.readPercent > item.mReadPercent && !TextUtils.isEmpty(group.readPosition)) {
                list.add(group);
            }
            if (callback != null) {
                callback.onLoaded(list);
            }
        } catch (Exception e) {
            LOG.e(e);
            if (callback != null) {
                callback.onFailed(0);
            }
        }
    }

    private void backup(String bookKey) {
        backup(bookKey, DeviceInfor.mBrand + DeviceInfor.mModelNumber);
    }

    private void backup(String bookKey, String deviceName) {
        if (TextUtils.isEmpty(bookKey)) {
            return;
        }
        int id = Util.convertStr2Int(bookKey);
        BookItem item = id > 0 ? DBAdapter.getInstance().queryBookID(id) : null;
        if (item == null) {
            item = new BookItem();
            item.mBookID = id;
            item.mName = bookKey;
        }
        backup(item, getDelete(bookKey), deviceName);
    }

    /** Posts the book's record; the deleted keys sent are dropped from the pending ones on code 0. */
    private void backup(BookItem item, final ArrayList<String> deleted, String deviceName) {
        if (!Account.getInstance().hasAccount()) {
            return;
        }
        final String bookKey = CloudUtilKeys.key(item);
        if (TextUtils.isEmpty(bookKey)) {
            return;
        }
        try {
            JSONObject record = BackupRecord.build(item, bookKey, deleted, deviceName);
            SyncRequestBase.SyncChannel channel = new SyncRequestBase.SyncChannel();
            channel.setCallback(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel http, int event, Object data) {
                    if (event == 6 && isSuccess((byte[]) data)) {
                        synchronized (BookMarkSyncManager.this) {
                            ArrayList<String> list = mDeletes.get(bookKey);
                            if (list != null) {
                                list.removeAll(deleted);
                                if (list.isEmpty()) {
                                    mDeletes.remove(bookKey);
                                }
                            }
                        }
                    }
                }
            });
            channel.postBytes(URL.appendURLParam(URL.URL_BACKUP), CryptoUtil.encrypt(record.toString().getBytes("UTF-8")));
        } catch (Exception e) {
            LOG.E(TAG, "backup " + bookKey + ": " + e);
        }
    }

    private static boolean isSuccess(byte[] data) {
        try {
            return new JSONObject(new String(CryptoUtil.decrypt(data), "UTF-8")).optInt("code", -1) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** The backup's keys (CloudUtil's). */
    private static class CloudUtilKeys {
        static String key(BookItem item) {
            return BookIdeaKeys.getBookKey(item);
        }

        static String markKey(String bookKey, String position) {
            return BookIdeaKeys.getMarkKey(bookKey, position);
        }
    }

    /** Drops what is pending for the user that signed out. */
    public synchronized void onAccountChanged() {
        mDeletes.clear();
    }
}
