/*
 * Fetches a signed backup-DNS configuration from a fixed list of config endpoints, then uses it to
 * rewrite request URLs between original and backup hosts. startDnsCheck posts a CheckRunnable,
 * which resets the retry count and calls loadBackupDns at a random endpoint. That listener parses
 * the reply through DnsJsonUtil into mBackupBean and picks one backup per eligible domain into
 * mUsedBackupDns, or moves to the next endpoint. The remaining public methods only read that
 * shared singleton state. Until a parse succeeds, they return their input unchanged, or false.
 */
package com.torbedor.iReader.dns;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PostRunnable;
import com.torbedor.iReader.dns.bean.BackupDnsBean;
import com.torbedor.iReader.dns.net.DnsJsonUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DnsManager {

    public static final String TAG = "DnsManager";

    /**
     * Only used so the constructor's entries parse as URLs; the constructor then keeps just their
     * paths.
     */
    private static final String SCHME = "http://";

    /**
     * Caps extra endpoints tried per check: one first request plus up to three retries, four in
     * all.
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Last config that passed the code, signature and parse steps; replaced whole on each success
     * and null before the first.
     */
    private BackupDnsBean mBackupBean;

    /**
     * Config endpoints; a starting index is chosen at random and later indexes are wrapped by
     * modulo.
     */
    private ArrayList<String> mUrlList = new ArrayList<>();

    private static DnsManager sInstance;

    /**
     * Retries used in the current check; reset by CheckRunnable and compared with MAX_RETRY_COUNT
     * before each retry.
     */
    private int mRetryCount = 0;

    /**
     * Original host to its chosen backup host, rebuilt as a new map on each successful parse; null
     * until then.
     */
    private ConcurrentHashMap<String, String> mUsedBackupDns;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private DnsManager() {
        mUrlList.add(SCHME + "domain01.confhost-one.example/cloudconf/confs");
        mUrlList.add(SCHME + "domain02.confhost-one.example/cloudconf/confs");
        mUrlList.add(SCHME + "domain01.confhost-two.example/cloudconf/confs");
        mUrlList.add(SCHME + "domain01.confhost-three.example/cloudconf/confs");
        mUrlList.add(SCHME + "domain03.confhost-one.example/cloudconf/confs");
        mUrlList.add(SCHME + "domain02.confhost-two.example/cloudconf/confs");
        mUrlList.add(SCHME + "domain02.confhost-three.example/cloudconf/confs");
        mUrlList.add(SCHME + "domain03.confhost-three.example/cloudconf/confs");
        mUrlList.add(SCHME + "domain03.confhost-two.example/cloudconf/confs");
        mUrlList.add(SCHME + "domain04.confhost-one.example/cloudconf/confs");
        // The app's servers: each config address goes to the host URL.URL_SERVER names.
        for (int i = 0; i < mUrlList.size(); i++) {
            // getPath keeps only the path, so each entry's scheme and host are dropped and
            // URL_SERVER's text is put in front; an entry ending in /cloudconf/confs becomes
            // URL_SERVER + "/cloudconf/confs".
            mUrlList.set(i, com.torbedor.iReader.app.URL.URL_SERVER + Uri.parse(mUrlList.get(i)).getPath());
        }
    }

    /**
     * The class lock is taken only when the first, unlocked check sees null, and the instance is
     * created only if it is still null inside the lock.
     */
    public static DnsManager getInstance() {
        if (sInstance == null) {
            synchronized (DnsManager.class) {
                if (sInstance == null) {
                    sInstance = new DnsManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns early when the running-process entry for this pid has a name other than the package
     * name, so other processes of the app do not fetch; if the process lookup throws, the check
     * still runs.
     */
    public void startDnsCheck() {
        try {
            ActivityManager am = (ActivityManager) IreaderApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> run = am.getRunningAppProcesses();
            String pkgName = IreaderApplication.getInstance().getPackageName();
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : run) {
                if (runningAppProcessInfo.pid == pid) {
                    if (!runningAppProcessInfo.processName.equals(pkgName)) {
                        LOG.d("not UI or nocket process... " + pkgName);
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            LOG.e(" get process info::", e);
        }

        // The synchronous fetch runs inside CheckRunnable, handed to PostRunnable instead of being
        // run inline here.
        PostRunnable t = new PostRunnable(new CheckRunnable());
        t.post();
    }

    private class CheckRunnable implements Runnable {

        @Override
        public void run() {

            LOG.v("startCheck");
            // Reset so each new check gets the full three retries, whatever the previous check
            // used.
            mRetryCount = 0;
            // With ten entries, random(10) gives a start index from 0 to 9.
            loadBackupDns(random(mUrlList.size()));
        }
    }

    public BackupDnsBean getBackupBean() {
        return mBackupBean;
    }

    /**
     * index can grow past the list size on retries and is wrapped when the URL is built; starting
     * at 9 with ten entries, retries ask for 10, 11 and 12, which hit entries 0, 1 and 2.
     */
    private void loadBackupDns(int index) {
        final int randomInt = index;
        // A fresh UUID goes into the random parameter, so every request URL differs.
        String randomUUID = UUID.randomUUID().toString();

        HttpChannel getData = new HttpChannel();
        getData.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel httpchannel, int event, Object data) {
                switch (event) {
                    // Event 5 with a String payload is parsed; a null bean leaves the previous
                    // mBackupBean and mUsedBackupDns untouched.
                    case 5:
                        if (data instanceof String) {
                            BackupDnsBean bean = DnsJsonUtil.parseBackupDns((String) data);
                            if (bean != null) {
                                mBackupBean = bean;

                                // A new map replaces the old one, so hosts missing from the new
                                // config stop being rewritten by getFixedUrl.
                                mUsedBackupDns = new ConcurrentHashMap<>();
                                Set<String> domains = mBackupBean.mDnsDomain.keySet();
                                for (String domain : domains) {

                                    BackupDnsBean.DnsDomain dnsDomain = mBackupBean.mDnsDomain.get(domain);
                                    // Only replace_type 0 domains with at least one backup get an
                                    // entry; other domains stay in mBackupBean.mDnsDomain but are
                                    // never rewritten here.
                                    if (dnsDomain != null && dnsDomain.replace_type == 0 && dnsDomain.backups != null && dnsDomain.backups.size() > 0) {

                                        // One backup is picked at random per domain on each
                                        // successful fetch and used until the next one; with three
                                        // backups, random(3) gives 0, 1 or 2.
                                        String backDns = dnsDomain.backups.get(random(dnsDomain.backups.size()));
                                        if (!TextUtils.isEmpty(backDns)) {
                                            mUsedBackupDns.put(domain, backDns);
                                        }
                                    }
                                }
                            }
                        }
                        break;

                    // Event 0 moves to the next endpoint while retries remain, calling
                    // loadBackupDns again from inside the listener.
                    case 0:
                        if (mRetryCount < MAX_RETRY_COUNT) {
                            mRetryCount++;
                            loadBackupDns(randomInt + 1);
                        }
                        break;
                }
            }
        });

        // Query carries the random UUID, Device.CUSTOMER_ID as p2 and Device.APP_UPDATE_VERSION as
        // p3.
        StringBuilder url = new StringBuilder().append(mUrlList.get(randomInt % mUrlList.size())).append("?").append("random=").append(randomUUID).append("&p2=").append(Device.CUSTOMER_ID).append("&p3=").append(Device.APP_UPDATE_VERSION);
        // 只尝试一次，不重试
        getData.setMaxRetryCount(0);
        getData.getUrlStringSync(url.toString());
    }

    public String getFixedUrl(String url) {
        String fixedUrl = null;

        if (!TextUtils.isEmpty(url) && mUsedBackupDns != null && mUsedBackupDns.size() != 0) {

            Uri uri = Uri.parse(url);
            String host = uri.getHost();

            if (!TextUtils.isEmpty(host) && mUsedBackupDns.containsKey(host)) {
                String backDns = mUsedBackupDns.get(host);
                if (!TextUtils.isEmpty(backDns)) {
                    fixedUrl = url.replace(host, backDns);
                    LOG.e(fixedUrl);
                }
            }
        }

        if (TextUtils.isEmpty(fixedUrl)) {
            return url;
        } else {
            return fixedUrl;
        }
    }

    public String getFixedCdnUrl(String url, String fileType, int index) {

        String fixedUrl = null;

        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileType) && index <= 2 && mBackupBean != null && mBackupBean.mDnsCdn != null && mBackupBean.mDnsCdn.size() != 0) {

            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            int port = uri.getPort();
            if (port != -1) {
                host = host + ":" + port;
            }

            if (!TextUtils.isEmpty(host) && mBackupBean.mDnsCdn.containsKey(fileType)) {

                ConcurrentHashMap<String, CopyOnWriteArrayList<String>> backupCdnMap = mBackupBean.mDnsCdn.get(fileType);
                if (backupCdnMap != null && backupCdnMap.containsKey(host)) {

                    CopyOnWriteArrayList<String> backUpCdnList = backupCdnMap.get(host);
                    if (backUpCdnList != null && backUpCdnList.size() >= index + 1) {

                        String backDns = backUpCdnList.get(index);
                        if (!TextUtils.isEmpty(backDns)) {
                            fixedUrl = url.replace(host, backDns);
                        }
                    }
                }
            }
        }

        if (TextUtils.isEmpty(fixedUrl)) {
            return url;
        } else {
            return fixedUrl;
        }
    }

    /**
     * Gives "host:port" when the URL carries a positive port, otherwise the bare host; null if
     * parsing throws.
     */
    public String getHost(String url) {
        String host = null;
        try {
            Uri uri = Uri.parse(url);
            int port = uri.getPort();
            if (port > 0) {
                host = uri.getHost() + ":" + port;
            } else {
                host = uri.getHost();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return host;
    }

    /**
     * Reverses getFixedCdnUrl for one file type. It scans each original host's backup list and, at
     * the first list holding the URL's bare host, swaps it back. When one backup is listed under
     * several hosts, the map's iteration order decides which one is used.
     */
    public String getOriginCdnUrl(String url, String fileType) {

        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileType) && mBackupBean != null && mBackupBean.mDnsCdn != null && mBackupBean.mDnsCdn.size() != 0) {

            Uri uri = Uri.parse(url);
            String host = uri.getHost();

            if (mBackupBean.mDnsCdn.containsKey(fileType)) {

                ConcurrentHashMap<String, CopyOnWriteArrayList<String>> backupCdnMap = mBackupBean.mDnsCdn.get(fileType);
                Set<String> hosts = backupCdnMap.keySet();
                for (String host_ : hosts) {
                    CopyOnWriteArrayList<String> bakups = backupCdnMap.get(host_);
                    if (bakups != null) {
                        for (int i = 0; i < bakups.size(); i++) {
                            if (host.equals(bakups.get(i))) {
                                url = url.replace(host, host_);
                                return url;
                            }
                        }
                    }
                }
            }
        }

        return url;
    }

    /**
     * Reverses getFixedUrl: the exact containsValue check gates the scan, then the first key whose
     * backup matches ignoring case is returned; otherwise host comes back as given.
     */
    public String getOriginHost(String host) {

        if (!TextUtils.isEmpty(host) && mUsedBackupDns != null && mUsedBackupDns.containsValue(host)) {

            Set<String> domains = mUsedBackupDns.keySet();
            for (String domain : domains) {
                if (host.equalsIgnoreCase(mUsedBackupDns.get(domain))) {
                    return domain;
                }
            }
        }

        return host;
    }

    /**
     * True only when the URL's host exactly equals one of the currently chosen backup hosts.
     */
    public boolean isBackupUrl(String url) {
        if (!TextUtils.isEmpty(url) && mUsedBackupDns != null) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host) && mUsedBackupDns.containsValue(host)) {
                return true;
            }
        }

        return false;
    }

    // [0, size)
    private int random(int size) {

        // Math.random is below 1, so the cast truncates to at most size - 1; size 0 returns 0.
        return (int) (Math.random() * size);
    }
}
