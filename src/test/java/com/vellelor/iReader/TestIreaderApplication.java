package com.vellelor.iReader;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PostRunnable;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The manifest's application, with one hook for the tests: before Robolectric takes a test's
 * application down, the app's worker thread (PostRunnable) finishes what the start handed it, so
 * that work does not run against the next test's files half way (which kills that thread for
 * every later test).
 */
public class TestIreaderApplication extends IreaderApplication implements TestLifecycleApplication {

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
        try {
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
