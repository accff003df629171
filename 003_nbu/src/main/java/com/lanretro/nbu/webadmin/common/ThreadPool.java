/*
 * Wraps one shared scheduled pool with a single thread for delayed tasks. All work goes through
 * static methods on the static pool, so the singleton instance carries no state of its own.
 */
package com.lanretro.nbu.webadmin.common;

import com.netbackup.common.threadpool.INbuTask;
import com.netbackup.common.threadpool.NbuScheduledThreadPool;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
    private static NbuScheduledThreadPool scheduledThreadPool = new NbuScheduledThreadPool(1, "NbWebService-TP", false) ;
    private static final ThreadPool instance = new ThreadPool();

    /**
     * Hidden constructor.
     */
    private ThreadPool() {
    }

    /**
     * @return ThreadPool
     */
    public static ThreadPool getInstance() {
        return instance;
    }

    /**
     * @param taskObject to be executed 
     * @param timeInSeconds must be greater than 5 sec, else it is defaulted to 5 seconds
     */
    public static void schedule(final INbuTask taskObject, Long timeInSeconds) {
        // Delays of 5 seconds or less become 5, so 3 becomes 5 and 8 stays 8; a null delay throws
        // NullPointerException when unboxed.
        if (timeInSeconds <= 5)
            timeInSeconds = 5L;
        scheduledThreadPool.schedule(taskObject, timeInSeconds, TimeUnit.SECONDS);
    }
    
    public static NbuScheduledThreadPool getScheduledThreadPool() {
        return scheduledThreadPool;
    }
    
    /**
     * The static field is never replaced, so any later schedule call still reaches this same pool.
     */
    public static List<Runnable> shutdownNow() {
        return scheduledThreadPool.shutdownNow();
    }

}
