// Stand-in for the NetBackup vendor paths library: the operating system check.
package com.netbackup.paths;

public final class PathUtil {
    private PathUtil() {
    }

    public static boolean isWindows() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }
}
