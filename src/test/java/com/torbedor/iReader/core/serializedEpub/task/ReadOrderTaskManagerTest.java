/*
 * Uses a Step subclass of ReadOrderTask that logs each execute, pause and resume into a shared
 * list and can report its own finish. It drives the ReadOrderTaskManager singleton by hand, with
 * no server. Two background steps are queued, a front step is started with an observer, and each
 * finish is triggered in turn. The task states after each call and the final log order show which
 * task ran, paused and resumed, and when.
 */
package com.torbedor.iReader.core.serializedEpub.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.task.serial.TaskObservable;
import com.torbedor.iReader.task.serial.TaskObserver;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The online-book task centre: a front task (a chapter the reader waits for) pauses the running
 * background task (chapter cache, pack download) and the background goes on once it ends; one
 * background task runs at a time.
 */
public class ReadOrderTaskManagerTest {

    /**
     * Each override calls the base method first so the status changes as usual, then appends
     * key:action to the log; every step reports book id 7.
     */
    static class Step extends ReadOrderTask {
        final String mKey;
        final List<String> mLog;

        Step(String key, List<String> log) {
            mKey = key;
            mLog = log;
        }

        @Override
        protected String getKey() {
            return mKey;
        }

        @Override
        protected int getBookId() {
            return 7;
        }

        @Override
        public void execute() {
            super.execute();
            mLog.add(mKey + ":execute");
        }

        @Override
        public void pause() {
            super.pause();
            mLog.add(mKey + ":pause");
        }

        @Override
        public void resume() {
            super.resume();
            mLog.add(mKey + ":resume");
        }

        /**
         * Lets the test end a step at a chosen point by raising the base class's finish
         * notification, which the manager reacts to.
         */
        void finish() {
            notifyTaskFinish();
        }
    }

    @Test
    public void frontTaskPausesTheBackgroundUntilItEnds() {
        // The manager is a shared singleton. The cancelAll at the end cancels the step it still
        // holds.
        ReadOrderTaskManager manager = ReadOrderTaskManager.getInstance();
        final List<String> log = new ArrayList<>();
        Step cache = new Step("cache", log);
        Step pack = new Step("pack", log);
        Step chapter = new Step("chapter", log);

        manager.tryStartBackgroundTask(cache);
        // Only one background task runs, so pack waits while cache runs.
        manager.tryStartBackgroundTask(pack);
        assertTrue(cache.isRunning());
        assertFalse(pack.isRunning());

        final boolean[] told = new boolean[1];
        manager.startFrontTask(chapter, new TaskObserver() {
            @Override
            public void update(TaskObservable observable, boolean finished, Object data) {
                told[0] = finished;
            }
        });
        // Starting the front step pauses cache and registers chapter under its key.
        assertTrue(cache.isPaused());
        assertSame(chapter, manager.getTask("chapter"));

        // Finishing the front step tells its observer true, removes it from the manager and
        // resumes cache.
        chapter.finish();
        assertTrue(told[0]);
        assertNull(manager.getTask("chapter"));
        assertTrue(cache.isRunning());

        // Finishing cache starts the queued pack and removes cache from the manager.
        cache.finish();
        assertTrue(pack.isRunning());
        assertFalse(manager.hasTask("cache"));

        manager.cancelAll();
        assertEquals(ReadOrderTask.STATUS_CANCELED, pack.getStatus());
        // Step does not log finishes or cancels, so the log ends at pack:execute, and pack is
        // never paused.
        assertEquals("[cache:execute, cache:pause, chapter:execute, cache:resume, pack:execute]", log.toString());
    }
}
