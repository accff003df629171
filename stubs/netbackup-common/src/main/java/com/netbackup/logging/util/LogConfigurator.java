// Stand-in for the NetBackup vendor logging library (com.netbackup.logging.util.LogConfigurator).
// The configuration is a properties file: the system property "nblog.conf", else
// ${VAR_GLOBAL}/nblog.conf. Keys for the root OID (e.g. 439): "<oid>.LogLevel" = DEBUG, INFO or
// ERROR (default INFO) and "<oid>.LogFile" = a file to append to (default: the console).
package com.netbackup.logging.util;

import com.netbackup.common.config.ConfigUtility;
import com.netbackup.common.threadpool.INbuTask;
import com.netbackup.common.threadpool.NbuScheduledThreadPool;
import com.netbackup.logging.core.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Properties;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public final class LogConfigurator {
    /** Seconds between two readings of the configuration by the reconfigure task. */
    static final long RECONFIGURE_SECONDS = 60;

    private static volatile OidConfiguration rootOidConfiguration = new OidConfiguration(0, 0);

    private LogConfigurator() {
    }

    public static void setRootOidConfiguration(OidConfiguration oidConfiguration) {
        rootOidConfiguration = oidConfiguration;
    }

    public static synchronized void configureLogging() {
        String confFile = System.getProperty("nblog.conf");
        if (confFile == null) {
            confFile = System.getProperty("VAR_GLOBAL") + File.separator + "nblog.conf";
        }
        Properties props = ConfigUtility.load(confFile);
        OidConfiguration oidConf = rootOidConfiguration;
        String oid = String.valueOf(oidConf.getOid());
        String levelName = ConfigUtility.getString(props, oid + ".LogLevel", "INFO").trim().toUpperCase();
        int level = "DEBUG".equals(levelName) ? Logger.DEBUG : "ERROR".equals(levelName) ? Logger.ERROR : Logger.INFO;
        String logFile = ConfigUtility.getString(props, oid + ".LogFile", "").trim();
        PrintStream out = System.out;
        if (!logFile.isEmpty()) {
            try {
                out = new PrintStream(new FileOutputStream(logFile, true), true, "UTF-8");
            } catch (IOException e) {
                System.err.println("LogConfigurator: cannot open log file " + logFile + ": " + e);
            }
        }
        Logger.configure(level, out, "[" + oidConf.getProductId() + "." + oid + "] ");
    }

    /** Reads the configuration again every RECONFIGURE_SECONDS on the given pool until it shuts down. */
    public static void scheduleReconfigureTask(final NbuScheduledThreadPool pool) {
        pool.schedule(new INbuTask() {
            @Override
            public void run() {
                configureLogging();
                try {
                    pool.schedule(this, RECONFIGURE_SECONDS, TimeUnit.SECONDS);
                } catch (RejectedExecutionException e) {
                    // pool shut down: stop re-reading
                }
            }
        }, RECONFIGURE_SECONDS, TimeUnit.SECONDS);
    }
}
