/*
 * Provides one process-wide holder of the web service configuration. Loading the class creates the
 * single instance. Its constructor chooses the configuration file path and hands it to a
 * ConfigManager, along with a factory that turns the loaded Properties into an NbWebServiceConfig,
 * then logs the result. getConfig asks that manager for its config on every call.
 */
package com.lanretro.nbu.webadmin.common;

import com.netbackup.common.config.ConfigManager;
import com.netbackup.common.config.IConfigFactory;
import com.netbackup.logging.core.ILogger;
import com.netbackup.logging.core.LoggerFactory;

import java.util.Properties;

public class NbWebServiceConfigManager {
    private static ILogger logger  = LoggerFactory.getLogger(NbWebServiceConfigManager.class);
    private static String LOG_PREFIX =  NbWebServiceConfigManager.class.getSimpleName()+" ";
    public static final String DEFAULT_CONF_FILENAME = "config/nbwebservice.conf";
    public static final String KEY_CONF_FILENAME = "com.lanretro.nbu.webadmin.nbwebservice.ConfFileName";

    private final ConfigManager<NbWebServiceConfig> configManager;
    
    /**
     * Must stay below logger and LOG_PREFIX, because static fields are initialized in order and
     * the constructor uses both.
     */
    private static final NbWebServiceConfigManager instance = new NbWebServiceConfigManager();

    private NbWebServiceConfigManager() {
        final String     confFileName = getConfFileName();
        
        configManager = new ConfigManager<NbWebServiceConfig>(confFileName, new IConfigFactory<NbWebServiceConfig>() {
            @Override
            public NbWebServiceConfig createConfig(final Properties props) {
                return new NbWebServiceConfig(props);
            }
        });
        logger.info(LOG_PREFIX + configManager.getConfig());
        
    }

    private String getConfFileName() {
        // Read as an Object because Properties can hold non-String values; such a value, or an
        // unset key, falls back to the relative default path.
        final Object confFileName = System.getProperties().get(KEY_CONF_FILENAME); 
        if (confFileName instanceof String)
            return (String)confFileName;
        else
            return DEFAULT_CONF_FILENAME;
    }

    public static NbWebServiceConfigManager getInstance() {
        return instance;
    }
    
    public NbWebServiceConfig getConfig() {
        return configManager.getConfig();
    }
}
