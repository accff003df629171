// Stand-in for the NetBackup vendor config library: builds a configuration object from properties.
package com.netbackup.common.config;

import java.util.Properties;

public interface IConfigFactory<T> {
    T createConfig(Properties props);
}
