package com.vellelor.iReader;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountFixer;
import com.torbedor.iReader.account.RegisterRequest;
import com.torbedor.iReader.account.ZyeidFetcher;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PostRunnable;
import com.torbedor.iReader.idea.db.IdeaDBAdapter;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.db.ZyEditorDBAdapter;
import com.torbedor.net.HttpUtils;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.readcount.ReadCountDao;
import app.readcount.ReadTimeDao;
import okhttp3.Dispatcher;

/**
 * The manifest's application, with two hooks for the tests. Robolectric keeps the app's statics
 * from one test to the next in one JVM and gives each test new files and a clock that starts
 * again, so before the app starts, the statics that a new process would not hold yet are set
 * back: the databases open this test's files, the reading-time tables are made as their DAOs'
 * first use makes them, the account and the read config are read again, and the once-a-while guards (quick taps,
 * the visitor sign-up) hold no earlier test's time. Before Robolectric takes a test's
 * application down, the app's worker thread (PostRunnable) finishes what the start handed it, so
 * that work does not run against the next test's files half way (which kills that thread for
 * every later test), and the app's HTTP calls end: a callback still running as the next
 * application is made would wait for that application while holding a database that its
 * onCreate closes.
 */
public class TestIreaderApplication extends IreaderApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        DBAdapter.getInstance().close();
        IdeaDBAdapter.getInstance().close();
        ZyEditorDBAdapter.getInstance().close();
        ReadTimeDao.getInstance().createTable();
        ReadCountDao.getInstance().createTable();
        ReflectionHelpers.setStaticField(Account.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ConfigMgr.class, "mConfigMgr", null);
        ReflectionHelpers.setStaticField(Util.class, "sLastClickTime", 0L);
        ReflectionHelpers.setStaticField(PluginRely.class, "sLastClickTime", 0L);
        ReflectionHelpers.setStaticField(RegisterRequest.class, "lastRegisterTime", 0L);
        ReflectionHelpers.setStaticField(AccountFixer.class, "mLastRegisterTime", 0L);
        ReflectionHelpers.setStaticField(ZyeidFetcher.class, "lastRequestTime", 0L);
        ReflectionHelpers.setStaticField(BookBrowserFragment.class, "lastQuickTurnTime", -1L);
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        CountDownLatch done = new CountDownLatch(1);
        new PostRunnable(done::countDown).post();
        Dispatcher http = HttpUtils.getChannelClient(null).dispatcher();
        CountDownLatch ended = new CountDownLatch(1);
        try {
            done.await(10, TimeUnit.SECONDS);
            // the app's HTTP calls (HttpUtils' client, which every HttpChannel shares): what is
            // queued is cancelled, and what runs finishes its callback against this application
            http.setIdleCallback(ended::countDown);
            http.cancelAll();
            if (http.runningCallsCount() > 0 && !ended.await(30, TimeUnit.SECONDS)) {
                throw new AssertionError("HTTP calls still running: " + http.runningCalls());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            http.setIdleCallback(null);
        }
    }
}
