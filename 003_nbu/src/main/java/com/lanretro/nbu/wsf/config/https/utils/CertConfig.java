/*
 * Manages the alias entries (host names and IP addresses) kept for one client in a properties file
 * named after the client, and checks whether a remote host matches one of them. Each change or
 * listing first proves that the client's certificate is in a BCFKS key store and currently valid.
 * It then calls loadProperties to refresh the hosts and ips arrays from CertConfigProperties, and
 * the private match helpers read those arrays, so they depend on that load having run first. A
 * failed request removes a zero-length config file so that no empty file is left behind.
 */
package com.lanretro.nbu.wsf.config.https.utils;

import com.netbackup.logging.core.ILogger;
import com.netbackup.logging.core.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Properties;

import org.apache.commons.lang.ArrayUtils;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.properties.PropertiesConfigurationBuilder;
import org.springframework.security.web.util.matcher.IpAddressMatcher;

public class CertConfig {
    private static final ILogger logger = LoggerFactory
                .getLogger(CertConfig.class);
    private static final String IP_PROPERTY = "IP";
    private static final String HOST_PROPERTY = "HOST";
    private static final String CONFIG_EXTENSION = ".config";
    /**
     * Filled by loadProperties from the HOST and IP keys and null until that first runs.
     */
    private String[] hosts;
    private String[] ips;
    private String clientName;
    /**
     * Set only by the four-argument constructor and read by validateClient.
     */
    private String keyStorePath;
    private String keyStorePassword;
    private CertConfigProperties ccProp;

    /**
     * Becomes true once any host entry is "*", and nothing in this class sets it back to false.
     */
    private boolean isAliasDisabled = false;

    /**
     * Reads config/log4j_cert.properties from the classpath and initializes Log4j with those
     * properties before the constructors write their first log line; a read error is only printed,
     * and the build goes ahead with whatever was loaded.
     */
    private void configureLogging() {
        Properties properties = new Properties();
        try (final InputStream in = this.getClass().getClassLoader()
            .getResourceAsStream("config/log4j_cert.properties")) {
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        final PropertiesConfigurationBuilder propertiesConfigBuilder = new PropertiesConfigurationBuilder();
        propertiesConfigBuilder.setConfigurationSource(null).setRootProperties(properties);
        Configurator.initialize(propertiesConfigBuilder.build());

    }

    /**
     * The alias file is folderPath/clientName.config, e.g. folder "/certs" and client "web01" give
     * /certs/web01.config; it is loaded now if it exists.
     */
    public CertConfig(String folderPath, String clientName) throws IOException {
        configureLogging();
        if (logger.isDebugEnabled()) {
            logger.debug("New CertConfig with folderPath: "
                + folderPath + ", client: " + clientName);
        }
        this.clientName = clientName;

        ccProp = new CertConfigProperties(
            new File(folderPath, clientName + CONFIG_EXTENSION));
    }

    public CertConfig(String folderPath, String clientName, String keyStorePath, String keyStorePassword) throws IOException {
        configureLogging();
        if (logger.isDebugEnabled()) {
            logger.debug("New CertConfig with folderPath: " +
                folderPath + ", client: " + clientName);
        }

        this.clientName = clientName;
        this.keyStorePath = keyStorePath;
        this.keyStorePassword = keyStorePassword;
        ccProp = new CertConfigProperties(
            new File(folderPath, clientName + CONFIG_EXTENSION));
    }

    /**
     * Loads the key store, takes the certificate stored under the client name as alias, and
     * requires it to be within its validity dates; an expired or not-yet-valid certificate raises
     * a CertificateException and gives false, as does a missing alias or any caught load error.
     */
    private boolean validateClient() {
        if (logger.isDebugEnabled()) {
            logger.debug("WSL client keystore path: " + keyStorePath);
        }
        try (FileInputStream fin = new FileInputStream(keyStorePath)) {
            KeyStore keyStore = KeyStore.getInstance("BCFKS");
            keyStore.load(fin, keyStorePassword.toCharArray());
            X509Certificate certificate = (X509Certificate) keyStore.getCertificate(clientName);
            if (certificate != null) {
                certificate.checkValidity();
                if (logger.isDebugEnabled()) {
                    logger.debug("Valid certificate for: " + clientName);
                }

                return true;
            }
        } catch (FileNotFoundException e) {
            logger.error("FileNotFoundException " + e);
        } catch (KeyStoreException e) {
            logger.error("KeyStoreException " + e);
        } catch (NoSuchAlgorithmException e) {
            logger.error("NoSuchAlgorithmException " + e);
        } catch (CertificateException e) {
            logger.error("CertificateException " + e);
        } catch (IOException e) {
            logger.error("IOException" + e);
        }

        return false;
    }

    public boolean addProperty(String key, String value) {
        if (logger.isDebugEnabled()) {
            logger.debug("Adding alias type: " + key + ", with value: " + value);
        }
        if (validateClient()) {
            loadProperties();
            if (isAliasDisabled) {
                logger.error("Cannot add alias because hostname check is disabled.");
                return false;
            } else if (0 == key.compareTo(IP_PROPERTY)) {
                if (isIpValid(value)) {
                    if (!checkIpForMatch(value)) {
                        ccProp.addProperty(key, value);
                        return true;
                    }
                } else {
                    ccProp.deleteFileIfEmpty();
                    logger.error("Cannot add alias because the IP address is not valid.");
                    return false;
                }
            } else if (0 == key.compareTo(HOST_PROPERTY)) {
                if (!checkHostnameForMatch(value)) {
                    ccProp.addProperty(key, value);
                    return true;
                }
            }
            // Reached for a duplicate value and also for any key other than IP or HOST.
            logger.error("Cannot add alias because it already exists.");
            return false;
        } else {
            ccProp.deleteFileIfEmpty();
            logger.error("Cannot add alias because the client does not exist.");
            return false;
        }
    }

    /**
     * Succeeds only when the client is valid and the value is already stored: an IP must equal an
     * entry exactly, and a host must match without regard to case or be covered by a "*" entry.
     */
    public boolean deleteProperty(String key, String value) {

        if (logger.isDebugEnabled()) {
            logger.debug("Deleting alias type: " +
                key + ", with value: " + value);
        }

        if (validateClient()) {
            loadProperties();
            if (0 == key.compareTo(IP_PROPERTY)) {
                if (checkIpForMatch(value)) {
                    ccProp.deleteProperty(key, value);
                    return true;
                }
            } else if (0 == key.compareTo(HOST_PROPERTY)) {
                if (checkHostnameForMatch(value)) {
                    ccProp.deleteProperty(key, value);
                    return true;
                }
            }
            // Nothing matched, so a config file left at zero length is removed before reporting
            // failure.
            ccProp.deleteFileIfEmpty();
            logger.error("Cannot delete alias because it does not exist.");
            return false;
        } else {
            ccProp.deleteFileIfEmpty();
            logger.error("Cannot delete alias because the client does not exist.");
            return false;
        }
    }

    /**
     * Unlike the other public methods, this one does not check the key store. It tries host names
     * first and then IP masks, so a host entry of "*" accepts any name.
     */
    public boolean checkAltNames(String name) {
        loadProperties();

        boolean isMatch = false;

        isMatch = checkHostnameForMatch(name);
        if (!isMatch) {
            isMatch = checkIpForMaskMatch(name);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("isMatch: " + isMatch);
        }

        if (!isMatch) {
            logger.error("The remote host " + name + " is trying to connect with a certificate created for " + clientName);
            logger.error("The remote host must resolve to " + clientName + " or an alias must be " +
                "created for the certificate using the manageClientCerts command");
            // With no aliases at all, only a zero-length file can be removed, and the error says
            // none are defined.
            if ((0 == ips.length) && (0 == hosts.length)) {
                ccProp.deleteFileIfEmpty();
                logger.error("No aliases defined for " + clientName);
            } else {
                logger.error("Aliases have been defined for " + clientName + " but none match remote host");
                if (logger.isDebugEnabled()) {
                    logger.debug("Defined aliases:");
                    for (int i = 0; i < ips.length; i++) {
                        logger.debug(IP_PROPERTY + " = " + ips[i]);
                    }
                    for (int i = 0; i < hosts.length; i++) {
                        logger.debug(HOST_PROPERTY + " = " + hosts[i]);
                    }
                }
            }
        }
        return isMatch;
    }

    public String[] listProperties() {
        if (validateClient()) {
            loadProperties();

            String[] printIPs = new String[ips.length];
            String[] printHosts = new String[hosts.length];

            if ((0 == ips.length) && (0 == hosts.length)) {
                ccProp.deleteFileIfEmpty();
                if (logger.isDebugEnabled()) {
                    logger.debug("No aliases defined for " + clientName);
                    return new String[0];
                }
            }

            for (int i = 0; i < ips.length; i++) {
                printIPs[i] = IP_PROPERTY + " = " + ips[i];
            }

            for (int i = 0; i < hosts.length; i++) {
                printHosts[i] = HOST_PROPERTY + " = " + hosts[i];
            }

            // The cast is needed because this ArrayUtils.addAll returns Object[].
            return (String[]) ArrayUtils.addAll(printHosts, printIPs);
        } else {
            ccProp.deleteFileIfEmpty();
            logger.error("Cannot list aliases because the client does not exist.");
            return null;
        }
    }

    /**
     * Refreshes both arrays from the current configuration and then updates the alias-disabled
     * flag from the host list.
     */
    private void loadProperties() {
        hosts = ccProp.getProperty(HOST_PROPERTY);
        ips = ccProp.getProperty(IP_PROPERTY);
        checkAliasDisabled();
    }

    private void checkAliasDisabled() {
        for (String host : hosts) {
            if (host.equals("*")) {
                isAliasDisabled = true;
            }
        }
    }

    /**
     * Returns true at the first "*" entry or the first entry equal to the name ignoring case, e.g.
     * stored "Web01" matches "web01".
     */
    private boolean checkHostnameForMatch(String hostnameToMatch) {
        for (String host : hosts) {
            if (logger.isDebugEnabled()) {
                logger.debug("hostnameToMatch: " +
                    hostnameToMatch + ", host: " + host);
            }
            if (host.equals("*")) {
                if (logger.isDebugEnabled()) {
                    logger.debug("All aliases are valid - hostname check is disabled.");
                }
                return true;
            }
            if (hostnameToMatch.equalsIgnoreCase(host)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Matched alias hostname.");
                }
                return true;
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Unable to match alias by hostname, will check alias by IP address.");
        }
        return false;
    }

    private boolean checkIpForMaskMatch(String ipToMatch) {
        for (String ip : ips) {
            if (logger.isDebugEnabled()) {
                logger.debug("ipToMatch: " + ipToMatch + ", ip: " + ip);
            }
            IpAddressMatcher matcher = new IpAddressMatcher(ip);
            if (matcher.matches(ipToMatch)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Matched alias IP address.");
                }
                return true;
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Unable to match alias by IP address.");
        }
        return false;
    }

    /**
     * The IPv6 loopback is refused outright; any other value is accepted exactly when
     * IpAddressMatcher can parse it as an address or mask. Messages go to standard output.
     */
    private boolean isIpValid(String ip) {
        if (ip.equals("::1")) {
            System.out.println("IPv6 loopback is not supported.");
            return false;
        }
        try {
            new IpAddressMatcher(ip);
            return true;
        } catch (IllegalArgumentException e) {
            System.out.println("Not a valid IP address.");
            return false;
        }
    }

    /**
     * Plain string equality, used to find an exact stored entry for adding and deleting rather
     * than for mask matching.
     */
    private boolean checkIpForMatch(String ipToMatch) {
        for (String ip : ips) {
            if (ip.equals(ipToMatch)) {
                return true;
            }
        }
        return false;
    }
}
