/*
 * Mirrors one key/value set between the app's private SharedPreferences and a preference file
 * under a directory on external storage, opened through d_2 as a b_2. The constructor opens both,
 * compares their timestamps ("t" in normal mode, "t2" in the alternate mode), copies the whole
 * winning set over the other and may stamp "t2" on both. putString and remove stage each edit on
 * both editors, which b_5 creates lazily. commit() writes them, stamping "t" locally in normal
 * mode, and then reopens the files. getString reads the local copy first and falls back to the
 * disk copy.
 */
package com.ta.utdid2.b.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.a.a.f_2;

import java.io.File;
import java.util.Map;

/**
 * 同时保存在本地和外部存储上的SharedPreferences封装
 */
public class c_2 {
    /**
     * sp文件名
     */
    private String b = "";

    /**
     * SP文件在外部存储上存放的目录名称
     */
    private String c = "";
    private boolean f = false;
    /**
     * 是否可以访问外部存储
     */
    private boolean g = false;
    /**
     * 是否可以写外部存储
     */
    private boolean h = false;

    /**
     * 使用data目录下的preferences文件
     */
    private SharedPreferences a = null;
    /**
     * 外部存储上的preferences文件
     */
    private b_2 a_5 = null;

    /**
     * Local editor, created on the first put or remove and reused by every later edit and commit.
     */
    private SharedPreferences.Editor a_6 = null;

    /**
     * Disk editor. b_5 makes it only when external storage was writable at construction, and
     * commit() makes it when it opens the disk file late.
     */
    private b_2.a_2 a_8 = null;

    /**
     * Kept so commit() can reopen the local preferences by the name b.
     */
    private Context mContext = null;

    /**
     * 外部存储目录操作封装类
     */
    private d_2 a_9 = null;

    /**
     * 是否采用替代的时间辍
     */
    private boolean i = false;

    /**
     * 构造函数
     *
     * @param ctx
     * @param diskDirName    外部存储上的preferences文件夹名称
     * @param localSpName    在手机上保存的preferences文件名称
     * @param keepLocal
     * @param useAltTime     是否采用替代的时间辍"t2"
     */
    public c_2(Context ctx, String diskDirName, String localSpName, boolean keepLocal,
               boolean useAltTime) {
        f = keepLocal;
        i = useAltTime;
        b = localSpName;
        c = diskDirName;
        mContext = ctx;

        // 先存放"t"时间辍，使用替代时间辍时改为"t2"时间辍
        long localTimestamp;
        // Stays 0 when no disk file is opened, so the checks after the sync treat a missing disk
        // copy like one with no timestamp.
        long diskTimestamp = 0L;

        // Without a context no local preferences exist: a stays null and its timestamp counts as
        // 0.
        if (ctx != null) {
            a = ctx.getSharedPreferences(localSpName, 0);
            localTimestamp = a.getLong("t", 0L); //时间辍
        } else {
            localTimestamp = 0L;
        }

        //注意当系统处于 mounted_ro 的状态时，只允许读取外部存储设备
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
            // A throwing lookup is handled like an unknown state below, so external storage is
            // neither read nor written.
            state = null;
        }
        if (f_2.a(state)) {
            h = false;
            g = false;
        } else if (state.equals(Environment.MEDIA_MOUNTED)) {
            // Mounted allows reading and writing, mounted read-only (next branch) allows reading
            // only, and every other state allows neither.
            g = true;
            h = true;
        } else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            g = true;
            h = false;
        } else {
            h = false;
            g = false;
        }

        // The disk copy is opened only when storage is readable, a context exists and the
        // directory name passes the check; otherwise only the local preferences are used.
        if ((g || h) && ctx != null && !f_2.a(diskDirName)) {
            a_9 = a(diskDirName);
            if (a_9 != null) {
                boolean opened;
                try {
                    a_5 = a_9.a(localSpName, 0);//打开外部存储上的preferences
                    diskTimestamp = a_5.getLong("t", 0L);
                    // If getLong throws, opened stays false and no syncing happens, though a_5 may
                    // already point at the opened file.
                    opened = true;
                } catch (Exception e) {
                    opened = false;
                }

                /**
                 * 本地的SP 和 外部存储上的SP时间辍对照
                 */
                if (opened) {
                    if (!i) {
                        try {
                            // Normal mode: the larger "t" wins and its whole set is copied over
                            // the other; equal values, including both 0, favour the local copy.
                            // Example: local t=500 and disk t=300 copy local to disk. The copy
                            // also carries the winner's "t" and "t2" keys.
                            if (localTimestamp > diskTimestamp) {
                                //本地的preferences修改时间晚，则把本地的preferences同步到外部存储
                                a(a, a_5);
                                // Reopened after copying so a_5 reflects the copied content.
                                a_5 = a_9.a(localSpName, 0);
                            } else if (localTimestamp < diskTimestamp) { //外部存储上的preferences修改时间晚，则将其复制到本地
                                a(a_5, a);
                                a = ctx.getSharedPreferences(localSpName, 0);
                            } else if (localTimestamp == diskTimestamp) { //两个时间一样，则取手机本地
                                a(a, a_5);
                                a_5 = a_9.a(localSpName, 0);
                            }
                        } catch (Exception e) {
                        }
                    } else { //使用替代的时间辍
                        try {
                            // Alternate mode compares "t2" instead and overwrites both variables,
                            // which the check after the sync then uses. Here the smaller positive
                            // value wins: local 100 and disk 200 copy local to disk. A 0 on one
                            // side means no stamp, so the other side wins.
                            localTimestamp = a.getLong("t2", 0L);
                            diskTimestamp = a_5.getLong("t2", 0L);

                            if (localTimestamp < diskTimestamp && localTimestamp > 0) {
                                a(a, a_5);
                                a_5 = a_9.a(localSpName, 0);
                            } else if (localTimestamp > diskTimestamp && diskTimestamp > 0) {
                                a(a_5, a);
                                a = ctx.getSharedPreferences(localSpName, 0);
                            } else if (localTimestamp == 0 && diskTimestamp > 0) {
                                a(a_5, a);
                                a = ctx.getSharedPreferences(localSpName, 0);
                            } else if (diskTimestamp == 0 && localTimestamp > 0) {
                                a(a, a_5);
                                a_5 = a_9.a(localSpName, 0);
                            } else if (localTimestamp == diskTimestamp) {
                                a(a, a_5);
                                a_5 = a_9.a(localSpName, 0);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        // 两边时间辍相同且不为0时，不需要再写入"t2"
        if ((localTimestamp == diskTimestamp) && (!(localTimestamp == 0L && diskTimestamp == 0L))) {
            return;
        }

        long curTime = System.currentTimeMillis();
        if (!i
                || (i && localTimestamp == 0 && diskTimestamp == 0)) {
            if (a != null) {
                SharedPreferences.Editor localEditor = a.edit();
                localEditor.putLong("t2", curTime);
                localEditor.commit();
            }

            try {
                if (a_5 != null) {
                    // Written even when storage was found read-only; any failure is swallowed.
                    b_2.a_2 diskEditor = a_5.a();
                    diskEditor.a("t2", curTime);
                    diskEditor.commit();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 获得指定目录的操作封装类
     * <P>
     * SharedPreferences保存到外部存储的目录</P>
     *
     * @param diskDirName
     * @return
     */
    private d_2 a(String diskDirName) {
        // Side effect: the new d_2 is also stored in a_9, which commit() later uses to reopen the
        // disk file.
        File dir = a_5(diskDirName); //父目录
        if (dir != null) {
            a_9 = new d_2(dir.getAbsolutePath());
            return a_9;
        }
        return null;
    }

    /**
     * 获得指定目录的File
     *
     * @param relativePath
     * @return
     */
    private File a_5(String relativePath) {
        File parentDir = Environment.getExternalStorageDirectory();
        if (parentDir != null) {
            // The path is the external storage root, a separator, then relativePath; the directory
            // is created with its parents if missing.
            File dir = new File(String.format("%s%s%s",
                    parentDir.getAbsolutePath(), File.separator, relativePath));

            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        }
        return null;
    }

    //把本地的preferences复制到外部存储上的preferences
    private void a(SharedPreferences local, b_2 disk) {
        if (local == null || disk == null) {
            return;
        }

        // Local-to-disk copy, which replaces the disk file's content with the local set.
        b_2.a_2 diskEditor = disk.a();
        if (diskEditor != null) {
            diskEditor.b();
            // Only String, Integer, Long, Float and Boolean values are copied; other types such as
            // string sets are dropped. The "t" and "t2" keys are copied like any other key.
            for (Map.Entry entry : local.getAll().entrySet()) {
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                if (value instanceof String) {
                    diskEditor.a(key, (String) value);
                } else if (value instanceof Integer) {
                    diskEditor.a(key, ((Integer) value).intValue());
                } else if (value instanceof Long) {
                    diskEditor.a(key, ((Long) value).longValue());
                } else if (value instanceof Float) {
                    diskEditor.a(key, ((Float) value).floatValue());
                } else if (value instanceof Boolean) {
                    diskEditor.a(key, ((Boolean) value).booleanValue());
                }
                //其他类型不支持
            }
            try {
                // A failed disk commit is ignored, so the caller cannot tell whether the copy
                // landed.
                diskEditor.commit();
            } catch (Exception e) {
            }
        }
    }

    //把外部存储上的preferences复制到本地
    private void a(b_2 disk, SharedPreferences local) {
        if (disk == null || local == null) {
            return;
        }

        SharedPreferences.Editor localEditor = local.edit();
        if (localEditor != null) {
            // Cleared first so keys missing from the disk copy are removed locally too; the result
            // is a full replacement, not a merge.
            localEditor.clear();
            for (Map.Entry entry : disk.getAll().entrySet()) {
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                if (value instanceof String) {
                    localEditor.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    localEditor.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    localEditor.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    localEditor.putFloat(key, (Float) value);
                } else if (value instanceof Boolean) {
                    localEditor.putBoolean(key, (Boolean) value);
                }
                //其他类型不支持
            }
            localEditor.commit();
        }
    }

    /**
     * When the disk store's a_5() returns false, the pending edits are committed at once. The
     * check's result is returned, and getString ignores it.
     */
    private boolean b() {
        if (this.a_5 != null) {
            boolean result = this.a_5.a_5();
            if (!result) {
                commit();
            }
            return result;
        }
        return false;
    }

    private void b_5() {
        if (a_6 == null && a != null) {
            a_6 = a.edit();
        }
        // Unless commit() opened the disk file later, edits made while storage was read-only at
        // construction reach the local copy alone.
        if (h && a_8 == null && a_5 != null) {
            a_8 = a_5.a();
        }
        // Runs after the editors exist, so a commit it triggers also writes edits staged earlier.
        b();
    }

    /**
     * 保存数据
     *
     * @param key
     * @param value
     */
    public void putString(String key, String value) {
        if (f_2.a(key)) {
            return;
        }
        // "t" is reserved for commit(), which sets it; "t2" is not blocked.
        if (key.equals("t")) { //时间key 不能存
            return;
        }
        // Edits only stage on the editors; nothing is written until commit().
        b_5();
        if (a_6 != null) {
            a_6.putString(key, value);
        }
        if (a_8 != null) {
            a_8.a(key, value);
        }
    }

    /**
     * 移除数据
     *
     * @param key
     */
    public void remove(String key) {
        if (f_2.a(key)) {
            return;
        }
        // As in putString, "t" is never removed through here.
        if (key.equals("t")) { //时间key 不能移除
            return;
        }
        b_5();
        if (a_6 != null) {
            a_6.remove(key);
        }
        if (a_8 != null) {
            a_8.a(key);
        }
    }

    /**
     * 提交数据
     *
     * @return
     */
    public boolean commit() {
        // Stays true when nothing was staged locally; a disk commit failure below can still turn
        // it false.
        boolean result = true;
        long curTime = System.currentTimeMillis();
        if (a_6 != null) {
            // Normal mode stamps the local "t" with now. The disk editor does not get it, so at
            // the next construction the local "t" is newer and local is copied to disk.
            if (!i && a != null) {
                a_6.putLong("t", curTime);
            }
            result = a_6.commit();
        }

        if (a != null && mContext != null) {
            // Reopened by name; the editor a_6 is kept and reused for later edits.
            a = mContext.getSharedPreferences(b, 0);
        }

        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!f_2.a(state)) {
            //注意当系统处于 mounted_ro 的状态时，只允许读取外部存储设备
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                // The disk copy was not opened at construction, for example because storage was
                // mounted later. It is opened now and synced: local to disk in normal mode; in
                // alternate mode the "t2" timestamps decide as at construction.
                if (a_5 == null && !f_2.a(c)) {
                    d_2 factory = a(c);
                    if (factory != null) {
                        a_5 = factory.a(b, 0);
                        long localT2 = a != null ? a.getLong("t2", 0L) : 0L;
                        long diskT2 = a_5.getLong("t2", 0L);
                        // Example in alternate mode: local t2=0 and disk t2=900 copy disk to
                        // local, while local t2=100 and disk t2=900 copy local to disk.
                        if (!i || diskT2 == 0 || (localT2 > 0 && localT2 <= diskT2)) {
                            a(a, a_5);
                        } else {
                            a(a_5, a);
                        }
                        // New editor so later puts also reach the disk file.
                        a_8 = a_5.a();
                    }
                } else {
                    try {
                        if (a_8 != null) {
                            // A disk failure makes the whole result false even when the local
                            // commit succeeded.
                            boolean diskResult = a_8.commit();
                            if (!diskResult) {
                                result = false;
                            }
                        }
                    } catch (Exception e) {
                        result = false;
                    }
                }
            }
            // && binds tighter than ||, so this reads: mounted, or mounted read-only with a disk
            // file open.
            if (state.equals(Environment.MEDIA_MOUNTED) ||
                    state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && a_5 != null) {
                try {
                    if (a_9 != null) {
                        // a_9 is set by the constructor or by the late open above; it stays null
                        // when no directory was ever prepared.
                        a_5 = a_9.a(b, 0); // 重新打开外部存储上的preferences
                    }
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * 获取目标数据
     *
     * @param key
     * @return
     */
    public String getString(String key) {
        String value = null;
        // May commit pending edits before reading.
        b();
        if (a != null) {
            // An empty local value counts as missing: local "" and disk "abc" return "abc".
            value = a.getString(key, "");
            if (!f_2.a(value)) {
                return value;
            }
        }
        if (a_5 != null) {
            return a_5.getString(key, "");
        }
        // "" is returned when neither copy is open.
        return "";
    }


}
