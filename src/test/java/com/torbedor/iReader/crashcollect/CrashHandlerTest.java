/*
 * Checks CrashHandler as the JVM's default uncaught-exception handler. A crash is written under
 * the app's files/crash folder and handed on to the handler that was installed before init, except
 * on threads wrapped as ignored. collect then feeds each saved report to a callback whose answer
 * decides whether the file stays. The earlier default handler is put back after each test, since
 * init replaces it for the whole JVM.
 */
package com.torbedor.iReader.crashcollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashHandlerTest {

    /**
     * Captured when the test instance is created, before any init runs, so restore puts back the
     * runner's own handler.
     */
    private final Thread.UncaughtExceptionHandler mSaved = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(mSaved);
    }

    @Test
    public void crashIsWrittenDownAndPassedOnUnlessTheThreadIsIgnored() throws Exception {
        final List<Throwable> passedOn = new ArrayList<>();
        // This lambda is the handler CrashHandler finds already installed, so passedOn records
        // every crash it hands on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        Application app = RuntimeEnvironment.getApplication();
        CrashHandler handler = new CrashHandler();
        handler.init(app, false);

        RuntimeException crash = new RuntimeException("shelf crashed");
        handler.uncaughtException(Thread.currentThread(), crash);
        assertEquals(1, passedOn.size());
        assertSame(crash, passedOn.get(0));

        // The collector below is expected to see the reports in the order the crashes happened, so
        // the second crash comes a few milliseconds after the first.
        Thread.sleep(5);
        Thread worker = new Thread("upload");
        handler.wrapIgnoreThread(worker);
        handler.uncaughtException(worker, new IllegalStateException("upload failed"));
        // The ignored thread's crash is still written to disk but not handed on, so the count
        // stays at 1.
        assertEquals(1, passedOn.size());

        // Both crashes are on disk; a collector accepts the first and keeps the second.
        final List<String> seen = new ArrayList<>();
        new CrashHandler().collect(report -> {
            try {
                seen.add(new String(Files.readAllBytes(report.toPath()), "UTF-8"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Returning true accepts a report and false keeps it. Here the first report is
            // accepted and the second kept, which leaves exactly one file in files/crash.
            return seen.size() == 1;
        });
        assertEquals(2, seen.size());
        assertTrue(seen.get(0).contains("shelf crashed"));
        assertTrue(seen.get(1).contains("upload failed"));
        File[] left = new File(app.getFilesDir(), "crash").listFiles();
        assertEquals(1, left.length);
    }

    @Test
    public void aSecondInstallAfterAnotherHandlerKeepsTheFirstNextHandler() {
        final List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        CrashHandler handler = new CrashHandler();
        handler.init(RuntimeEnvironment.getApplication(), false);
        CrashHandler other = new CrashHandler();
        other.init(RuntimeEnvironment.getApplication(), false);
        // handler is initialized again after other has installed itself. The crash sent below must
        // reach the lambda exactly once, with no loop between the two handlers.
        handler.init(RuntimeEnvironment.getApplication(), false);

        // Before, the two handed the crash to each other until the stack overflowed.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("x"));
        assertEquals(1, passedOn.size());
    }
}
