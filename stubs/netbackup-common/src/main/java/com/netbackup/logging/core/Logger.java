// Stand-in for the NetBackup vendor logging library: the logger behind ILogger. Every logger reads
// the level and output set last by LogConfigurator, so loggers held in static fields follow later
// configuration.
package com.netbackup.logging.core;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger implements ILogger {
    public static final int DEBUG = 0;
    public static final int INFO = 1;
    public static final int ERROR = 2;

    private static volatile int level = INFO;
    private static volatile PrintStream out = System.out;
    private static volatile String prefix = "";

    private final String name;

    public Logger(String name) {
        this.name = name;
    }

    /** Sets the level, the stream (console or an open log file) and the prefix of every line. */
    public static synchronized void configure(int newLevel, PrintStream newOut, String newPrefix) {
        PrintStream old = out;
        level = newLevel;
        out = newOut;
        prefix = newPrefix;
        if (old != newOut && old != System.out && old != System.err) {
            old.close();
        }
    }

    private void log(int msgLevel, String label, Object message, Throwable t) {
        if (msgLevel < level) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()))
            .append(' ').append(prefix).append(label).append(' ').append(name).append(" - ").append(message);
        if (t != null) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            sb.append(System.lineSeparator()).append(sw);
        }
        PrintStream stream = out;
        synchronized (stream) {
            stream.println(sb);
            stream.flush();
        }
    }

    @Override
    public boolean isDebugEnabled() {
        return level <= DEBUG;
    }

    @Override
    public void debug(Object message) {
        log(DEBUG, "DEBUG", message, null);
    }

    @Override
    public void info(String message) {
        log(INFO, "INFO", message, null);
    }

    @Override
    public void error(String message) {
        log(ERROR, "ERROR", message, null);
    }

    @Override
    public void error(Object message) {
        log(ERROR, "ERROR", message, message instanceof Throwable ? (Throwable) message : null);
    }

    @Override
    public void error(String message, Throwable t) {
        log(ERROR, "ERROR", message, t);
    }

    @Override
    public void exiting(String message) {
        log(DEBUG, "DEBUG", "Exiting: " + message, null);
    }
}
