// Stand-in for the NetBackup vendor thread pool library: a task run by NbuScheduledThreadPool.
package com.netbackup.common.threadpool;

public interface INbuTask extends Runnable {
}
