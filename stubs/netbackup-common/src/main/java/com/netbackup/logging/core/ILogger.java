// Stand-in for the NetBackup vendor logging library (com.netbackup.logging.core.ILogger).
package com.netbackup.logging.core;

public interface ILogger {
    boolean isDebugEnabled();

    void debug(Object message);

    void info(String message);

    void error(String message);

    void error(Object message);

    void error(String message, Throwable t);

    void exiting(String message);
}
