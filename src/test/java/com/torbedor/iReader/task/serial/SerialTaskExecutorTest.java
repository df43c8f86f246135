/*
 * Drives SerialTaskExecutor with StepTask, whose execute only logs a start line and whose end
 * comes only when the test calls it, so each step of a run can be checked between calls. The first
 * test shows that a failed task does not stop a run started with false, and that both the task's
 * observer and the executor's listener hear the outcome. The second shows that a run started with
 * true stops at the first failure, and that cancel keeps the next task from starting.
 */
package com.torbedor.iReader.task.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SerialTaskExecutorTest {

    /** A task that ends when the test says so. */
    static class StepTask extends TaskObservable {
        final String name;
        final List<String> log;

        StepTask(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        @Override
        public void execute() {
            log.add("start " + name);
        }

        /**
         * Reports the outcome as finished and the name as data; in these tests the next task
         * starts only after this call.
         */
        void end(boolean ok) {
            notifyObservers(ok, name);
        }
    }

    @Test
    public void tasksRunOneAfterAnotherAndTheListenerHearsTheEnd() {
        List<String> log = new ArrayList<>();
        final List<String> heard = new ArrayList<>();
        StepTask a = new StepTask("a", log);
        StepTask b = new StepTask("b", log);
        a.addObserver(new TaskObserver() {
            @Override
            public void update(TaskObservable observable, boolean finished, Object data) {
                heard.add("observer " + data + " " + finished);
            }
        });
        SerialTaskExecutor executor = new SerialTaskExecutor();
        executor.addTask(a);
        executor.addTask(b);
        executor.start(false);
        // The listener is set after start, yet it still hears onFinish, because the run ends only
        // when b reports below.
        executor.setTaskExecutorFinishListener(new SerialTaskExecutor.TaskExecutorListener() {
            @Override
            public void onFinish() {
                heard.add("finish");
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        });

        assertEquals(1, log.size());
        // A failure, yet b starts next, since the run was started with false.
        a.end(false);
        assertEquals("start b", log.get(1));
        b.end(true);
        assertEquals(2, log.size());
        assertEquals("observer a false", heard.get(0));
        assertEquals("finish", heard.get(heard.size() - 1));
    }

    @Test
    public void aFailureStopsTheRunWhenAskedAndCancelDropsTheRest() {
        List<String> log = new ArrayList<>();
        StepTask a = new StepTask("a", log);
        StepTask b = new StepTask("b", log);
        SerialTaskExecutor executor = new SerialTaskExecutor();
        executor.addTask(a);
        executor.addTask(b);
        // With true, a's failure below ends the run: b never logs a start and the executor no
        // longer runs.
        executor.start(true);
        a.end(false);
        assertEquals(1, log.size());
        assertTrue(!executor.isRunning());

        final boolean[] cancelled = {false};
        SerialTaskExecutor second = new SerialTaskExecutor();
        StepTask c = new StepTask("c", log);
        second.addTask(c);
        second.addTask(new StepTask("d", log));
        second.setTaskExecutorFinishListener(new SerialTaskExecutor.TaskExecutorListener() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onCancel() {
                cancelled[0] = true;
            }
        });
        second.start(false);
        // Cancel while c runs: when c then ends, d is not started and onCancel has been called.
        second.cancel();
        c.end(true);
        assertTrue(cancelled[0]);
        assertEquals("start c", log.get(log.size() - 1));
    }
}
