/*
 * Holds the web service settings read once from a Properties object: the service hostname, a
 * master hostname and an enable flag, each with a default. When the master is left at "localhost",
 * the constructor resolves it to a real host name. Otherwise it copies the given master into the
 * JVM-wide NB_HOSTNAME system property. After construction, the getters only return the stored
 * values.
 */
package com.lanretro.nbu.webadmin.common;

import com.netbackup.common.config.ConfigUtility;
import com.netbackup.common.config.IConfig;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

public class NbWebServiceConfig implements IConfig {
    public static final String  KEY_HOSTNAME = "nbwebservice.hostname";
    public static final String  DEFAULT_HOSTNAME = "localhost";
    private String              hostname = DEFAULT_HOSTNAME;

    public static final String  KEY_MASTER_HOSTNAME = "nbwebservice.masterHostname";
    public static final String  DEFAULT_MASTER_HOSTNAME = "localhost";
    private String              masterHostname = DEFAULT_MASTER_HOSTNAME;
    
    public static final String  KEY_SERVICE_ENABLE = "nbwebservice.enable";
    public static final boolean DEFAULT_SERVICE_ENABLE = false;
    private boolean             isServiceEnable = DEFAULT_SERVICE_ENABLE;


    /**
     * Reads no properties, so every field keeps its default value.
     */
    NbWebServiceConfig() {
    }
    
    NbWebServiceConfig(final Properties props) {
        hostname = ConfigUtility.getString(props, KEY_HOSTNAME, DEFAULT_HOSTNAME);
        masterHostname = ConfigUtility.getString(props, KEY_MASTER_HOSTNAME, DEFAULT_MASTER_HOSTNAME);
        // If master name is not specified, then it is a local configuration.
        if (DEFAULT_MASTER_HOSTNAME.equalsIgnoreCase(masterHostname)) {
            // Fall back to NB_HOSTNAME, then to the local host name.
            masterHostname = System.getProperty("NB_HOSTNAME");
            // A blank or whitespace-only NB_HOSTNAME counts as absent, but a non-blank one is kept
            // untrimmed.
            if ((masterHostname == null) || (masterHostname.trim().length() == 0)) {            
                try {
                    masterHostname = InetAddress.getLocalHost().getHostName();
                } catch (UnknownHostException e) {
                    // If the local name cannot be resolved, the master ends up as "localhost"
                    // again.
                    masterHostname = DEFAULT_MASTER_HOSTNAME;
                }
            }
        } else {
            // Set masterHostname to the NB_HOSTNAME system property.
            System.setProperty("NB_HOSTNAME", masterHostname);
        }
        isServiceEnable = ConfigUtility.getBoolean(props, KEY_SERVICE_ENABLE, DEFAULT_SERVICE_ENABLE);
    }

    /**
     * @return the NB WebServer hostname
     */
    public String getHostname() {
        return hostname;
    }

   public String getMasterHostname() {
        return masterHostname;
    }

    /**
     * Includes the two hostnames but not the enable flag.
     */
    @Override
    public String toString() {
        return new StringBuilder()
            .append(getClass().getSimpleName()).append(" ")
            .append(KEY_HOSTNAME).append(":").append(hostname).append(" ")
            .append(KEY_MASTER_HOSTNAME).append(":").append(masterHostname)
            .toString();
    }

    public boolean isServiceEnable() {
        return isServiceEnable;
    }

}
