/*
 * Wraps one shared commons-logging Log behind static level methods. Each method checks that its
 * level is enabled, then prefixes the message with a fixed tag and the calling file, method and
 * line read from the current stack. The stack lookup counts on a fixed call depth, so every public
 * logging method must call formatMessage directly.
 */
package com.lanretro.nbu.NBUMonitorService.common;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Logger {
    
    /**
     * One Log for the whole class, named after Logger, so every entry comes out under that
     * logger's name whatever class made the call.
     */
    private static final Log logger = LogFactory.getLog(Logger.class);
    private static final String logPrefix = "[NetBackup]";
    
    /**
     * Frames from the top are 0 getStackTrace, 1 this method, 2 formatMessage, 3 the public level
     * method, and 4 its caller.
     */
    private static String getCallingMethodDetails() {
        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        return "[" + ste[4].getFileName() + "][" + ste[4].getMethodName() + "][" + ste[4].getLineNumber() + "] - ";    
    }
    
    private static String formatMessage(final String msg) {
        return new String(logPrefix+getCallingMethodDetails()+msg);
    }
    
    /**
     * Checking the level first skips the stack walk and string building when debug output is off.
     */
    public static void debug(final String msg) {
        if(isDebugEnabled()) {
            logger.debug(formatMessage(msg));
        }
    }
    
    public static void info(final String msg) {
        if(isInfoEnabled()) {
            logger.info(formatMessage(msg));
        }
    }
    
    public static void warn(final String msg) {
        if(isWarnEnabled()) {
            logger.warn(formatMessage(msg));
        }
    }
    
    public static void error(final String msg) {
        if(isErrorEnabled()) {
            logger.error(formatMessage(msg));
        }
    }
    
    public static void fatal(final String msg) {
        if(isFatalEnabled()) {
            logger.fatal(formatMessage(msg));
        }
    }
    
    public static void error(final Exception e) {
        if(isErrorEnabled()) {
            // Formatted here, not through error(String, Exception), so that the caller stays at index 4.
            logger.error(formatMessage("Exception") + System.getProperty("line.separator")
                    + "Exception message - " + e.getMessage(), e);
        }
    }
    
    /**
     * A null exception message is appended as the text "null"; a null e throws
     * NullPointerException at e.getMessage().
     */
    public static void error(final String msg, final Exception e) {
        if(isErrorEnabled()) {
            String errorMessage = formatMessage(msg);
            errorMessage += System.getProperty("line.separator") + "Exception message - " + e.getMessage();
            logger.error(errorMessage, e);
        }
    }

    public static boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }
    
    public static boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    public static boolean isWarnEnabled() {
        return logger.isWarnEnabled();
    }
    
    public static boolean isErrorEnabled() {
        return logger.isErrorEnabled();
    }

    public static boolean isFatalEnabled() {
        return logger.isFatalEnabled();
    }
}
