// Stand-in for the NetBackup vendor config library: properties loading and typed look-ups with
// defaults.
package com.netbackup.common.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class ConfigUtility {
    private ConfigUtility() {
    }

    /** Returns the properties of the file, or empty properties if it cannot be read. */
    public static Properties load(String path) {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            props.load(in);
        } catch (IOException e) {
            // missing or unreadable: every look-up gives its default
        }
        return props;
    }

    public static String getString(Properties props, String key, String def) {
        String value = props.getProperty(key);
        return value == null ? def : value.trim();
    }

    public static int getInt(Properties props, String key, int def) {
        String value = props.getProperty(key);
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean getBoolean(Properties props, String key, boolean def) {
        String value = props.getProperty(key);
        return value == null ? def : Boolean.parseBoolean(value.trim());
    }
}
