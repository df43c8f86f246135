/*
 * Keeps the ids of read books in memory and stores up to ten of them in SPHelper under
 * "ReadRecord". The stored form is the ids joined with "|", passed through Common.DataEncode with
 * the user hash, then Base64; loadRecords reverses these steps when the singleton is built.
 * addRecord and removeRecord change only memory, so saveRecords must be called to keep the
 * changes.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.Common;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.LOG;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ReadRecordManager {
    /**
     * Cap on how many ids saveRecords writes; the list in memory is not trimmed.
     */
    private final static int MAX_RECORD_COUNT = 10;
    /**
     * Built eagerly when the class loads, so stored records are read on first use of the class.
     */
    private static final ReadRecordManager INSTANCE = new ReadRecordManager();


    /**
     * 阅读记录容器
     */
    private ArrayList<Integer> records;

    private ReadRecordManager() {
        loadRecords();
    }

    /**
     * @return singleton
     */
    public static ReadRecordManager getInstance() {
        return INSTANCE;
    }


    /**
     * load read records
     */
    public void loadRecords() {
        records = new ArrayList<Integer>();
        String spStr = SPHelper.getInstance().getString("ReadRecord", "");

        // An empty stored string leaves an empty list.
        if (spStr.length() <= 0) {
            return;
        }
        byte[] value = BASE64.decode(spStr);
        if (value != null) {
            // Decoded with the same user hash that saveRecords encodes with.
            Common.DataDecode(value, value.length,
                    Account.getInstance().computeUserHash());
        }
        String str = "";
        try {
            str = new String(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOG.E("ireader2", "LocalOrderRecord init error:1");
        }
        // saveRecords ends every id with "|", and split drops trailing empty strings, so "12|34|"
        // gives 12 and 34.
        String[] arr = str.split("\\|");
        try {
            for (int i = 0; i < arr.length; i++) {
                records.add(Integer.parseInt(arr[i]));
            }
        } catch (NumberFormatException e) {
            // One entry that is not a number drops all records, both in memory and in storage.
            records.clear();
            SPHelper.getInstance().setString("ReadRecord", "");
        }
    }

    /**
     * 保存 records to local
     */
    public void saveRecords() {
        // Null or empty records are stored as an empty string, which loadRecords reads as no
        // records.
        if (records == null || (records != null && records.size() == 0)) {
            SPHelper.getInstance().setString("ReadRecord", "");
            return;
        }
        StringBuffer sb = new StringBuffer();

        int beginIndex = 0;
        // Only the last ten are written: with 13 records, beginIndex is 3 and the ids at indices 3
        // to 12 are saved.
        if (records.size() > MAX_RECORD_COUNT) {
            beginIndex = records.size() - MAX_RECORD_COUNT;
        }
        for (int i = beginIndex; i < records.size(); i++) {
            LOG.I("ireader2", records.get(i) + "");
            sb.append(records.get(i));
            sb.append("|");
        }

        byte[] val = null;
        try {
            val = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOG.E("ireader2", "LocalOrderRecord save error:1");
            return;
        }
        if (val != null) {
            Common.DataEncode(val, val.length,
                    Account.getInstance().computeUserHash());
            String str = BASE64.encode(val);
            SPHelper.getInstance().setString("ReadRecord", str);
        }
    }


    /**
     * 保存记录
     *
     * @param bookID 书id
     */
    public void addRecord(int bookID) {
        // Duplicates are skipped and new ids go to the end, so the most recently added ids are the
        // ones kept by the cap in saveRecords.
        if (!hasRecord(bookID)) {
            records.add(bookID);
        }
    }

    /**
     * 删除记录
     *
     * @param bookID 想删除的书籍id
     */
    public void removeRecord(int bookID) {
        // Only the first matching id is removed.
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).intValue() == bookID) {
                records.remove(i);
                return;
            }
        }
    }

    /**
     * 是否有阅读记录
     *
     * @param bookID 查询的书籍id
     * @return 是否有阅读记录
     */
    public boolean hasRecord(int bookID) {
        // Linear scan; false for an empty list.
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).intValue() == bookID) {
                return true;
            }
        }

        return false;
    }
}
