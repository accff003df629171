/*
 * Wraps one shared logger, sending debug output only when debug is enabled and writing an error as
 * the message followed by the throwable's text.
 */
package com.lanretro.nbu.wsf.config;

import com.netbackup.logging.core.ILogger;
import com.netbackup.logging.core.LoggerFactory;

public class LoggingUtils {
    private static final ILogger logger = LoggerFactory.getLogger(LoggingUtils.class);

    public static void print(Object object) {
        if (logger.isDebugEnabled()) {
            logger.debug(object);
        }
    }

    public static void printError(Object messsage, Throwable t) {
        logger.error(messsage + " " + t);
    }
}
