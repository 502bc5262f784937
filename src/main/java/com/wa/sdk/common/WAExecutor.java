/*
 * Holds one shared pool of daemon threads that runs submitted tasks in the background; addExecTask
 * queues each non-null task and ignores null. Up to four tasks run at once, the rest wait in an
 * unbounded queue, and idle threads end after 30 seconds.
 */
package com.wa.sdk.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background pool for blocking SDK work (network posts, billing queries). Never runs on the UI thread.
 */
public final class WAExecutor {

    private static final WAExecutor INSTANCE = new WAExecutor();

    private final ExecutorService mExecutor;

    private WAExecutor() {
        final AtomicInteger count = new AtomicInteger();
        // Core size equals maximum with an unbounded queue, so the pool never grows past four;
        // allowCoreThreadTimeOut then lets even these idle threads end, and new ones start on the
        // next task.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "wa-sdk-exec-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        executor.allowCoreThreadTimeOut(true);
        mExecutor = executor;
    }

    public static WAExecutor getInstance() {
        return INSTANCE;
    }

    public void addExecTask(Runnable task) {
        if (task != null) {
            mExecutor.execute(task);
        }
    }
}
