// Stand-in for the NetBackup vendor logging library (com.netbackup.logging.core.LoggerFactory).
package com.netbackup.logging.core;

import com.netbackup.logging.util.WebGuiLoggerFactory;

public final class LoggerFactory {
    private static volatile WebGuiLoggerFactory customLoggerFactory;

    private LoggerFactory() {
    }

    /** Works before any configuration: such a logger writes INFO and above to the console. */
    public static ILogger getLogger(Class<?> clazz) {
        WebGuiLoggerFactory factory = customLoggerFactory;
        if (factory != null) {
            return factory.getLogger(clazz);
        }
        return new Logger(clazz.getName());
    }

    public static void setCustomLoggerFactory(WebGuiLoggerFactory factory) {
        customLoggerFactory = factory;
    }
}
