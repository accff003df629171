// Stand-in for the NetBackup vendor thread pool library: a scheduled pool whose threads are named
// "<threadName>-<n>".
package com.netbackup.common.threadpool;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NbuScheduledThreadPool {
    private final ScheduledThreadPoolExecutor executor;

    public NbuScheduledThreadPool(int poolSize, final String threadName, final boolean daemon) {
        final AtomicInteger count = new AtomicInteger();
        executor = new ScheduledThreadPoolExecutor(poolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, threadName + "-" + count.incrementAndGet());
                t.setDaemon(daemon);
                return t;
            }
        });
    }

    public ScheduledFuture<?> schedule(INbuTask task, long delay, TimeUnit unit) {
        return executor.schedule(task, delay, unit);
    }

    public List<Runnable> shutdownNow() {
        return executor.shutdownNow();
    }
}
