// Stand-in for the NetBackup vendor logging library: the logger factory of the web services,
// installed with LoggerFactory.setCustomLoggerFactory.
package com.netbackup.logging.util;

import com.netbackup.logging.core.ILogger;
import com.netbackup.logging.core.Logger;

public class WebGuiLoggerFactory {
    public ILogger getLogger(Class<?> clazz) {
        return new Logger(clazz.getName());
    }
}
