// Stand-in for the NetBackup vendor runtime library: the id of this process.
package com.netbackup.common.util;

import java.lang.management.ManagementFactory;

public final class RuntimeUtil {
    private RuntimeUtil() {
    }

    /** Returns the process id, or null if it cannot be found. */
    public static Integer getProcessId() {
        try {
            String name = ManagementFactory.getRuntimeMXBean().getName(); // "pid@host"
            return Integer.valueOf(name.substring(0, name.indexOf('@')));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
