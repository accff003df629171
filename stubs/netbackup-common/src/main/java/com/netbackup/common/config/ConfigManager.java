// Stand-in for the NetBackup vendor config library: loads a properties file once and keeps the
// configuration object its factory builds from it (a missing file gives empty properties).
package com.netbackup.common.config;

public class ConfigManager<T> {
    private final T config;

    public ConfigManager(String confFileName, IConfigFactory<T> factory) {
        config = factory.createConfig(ConfigUtility.load(confFileName));
    }

    public T getConfig() {
        return config;
    }
}
