/*
 * Runs tasks on a lazily created cached pool, rebuilt if it was shut down.
 */
package com.elranex.library.util.thread.pool;

import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CacheThreadPool {

    private volatile ThreadPoolExecutor mExecutors;

    private void initThreadPoolExecutor() {
        if (mExecutors == null || mExecutors.isShutdown() || mExecutors.isTerminated()) {
            synchronized (CacheThreadPool.class) {
                // Rechecked under a lock shared by all instances so only one thread creates the
                // executor.
                if (mExecutors == null || mExecutors.isShutdown() || mExecutors.isTerminated()) {
                    // With no core threads and a SynchronousQueue, each task starts a new thread
                    // unless one is idle; idle threads exit after 60 ms.
                    mExecutors = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                            60L, TimeUnit.MILLISECONDS,
                            new SynchronousQueue<Runnable>());
                }
            }
        }
    }

    public void execute(Runnable runnable) {
        initThreadPoolExecutor();
        mExecutors.execute(runnable);
    }

    public Future submit(Runnable runnable) {
        initThreadPoolExecutor();
        return mExecutors.submit(runnable);
    }

    public void remove(Runnable runnable) {
        initThreadPoolExecutor();
        mExecutors.remove(runnable);
    }
}
