package com.torbedor.iReader.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds the executors of ThreadPool: core threads that stay, a bounded number of extra threads
 * that end after a minute idle, threads of the given priority, and a queue in the given order.
 * The queue is unbounded, so work beyond the core threads waits in it.
 */
class ThreadPoolFactory {

    private static final long KEEP_ALIVE_SECONDS = 60;

    private ThreadPoolFactory() {
    }

    static Executor createExecutor(int threadPoolSize, int threadPoolMaxSize, int threadPriority, QueueType queueType) {
        BlockingQueue<Runnable> queue = queueType == QueueType.LIFO ? new LifoBlockingDeque<Runnable>()
                : new LinkedBlockingQueue<Runnable>();
        return new ThreadPoolExecutor(threadPoolSize, Math.max(threadPoolSize, threadPoolMaxSize), KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS, queue, new PriorityThreadFactory(threadPriority));
    }

    private static class PriorityThreadFactory implements ThreadFactory {
        private final AtomicInteger mCount = new AtomicInteger(1);
        private final int mPriority;

        PriorityThreadFactory(int priority) {
            mPriority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ThreadPool-" + mCount.getAndIncrement());
            t.setPriority(mPriority);
            return t;
        }
    }

    /**
     * A deque used as a stack: new tasks are taken before older ones.
     */
    private static class LifoBlockingDeque<E> extends LinkedBlockingDeque<E> {
        @Override
        public boolean offer(E e) {
            return super.offerFirst(e);
        }

        @Override
        public boolean add(E e) {
            return super.offerFirst(e);
        }

        @Override
        public void put(E e) throws InterruptedException {
            super.putFirst(e);
        }
    }
}
