package com.lanretro.nbu.sf.util;

import com.netbackup.common.config.ConfigUtility;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Settings are read once, when the instance is built. Later edits to security.conf reach only
 * instances created after them.
 */
public class SecurityConfigUtils {
	
	/**
	 * Starts empty so that, when no security.conf is found, every lookup below still works and
	 * returns its default.
	 */
	private Properties properties = new Properties();

	/**
	 * The config key for Hostname, we are using this key to get vxss hostname
	 * from security.conf
	 */
	public static final String KEY_VXSS_HOSTNAME = "vxss.hostname";
	
	/** The default value of vxss hostname to 'localhost'. */
	private static final String DEFAULT_VXSS_HOSTNAME = "localhost";
	
	/** The vxss hostname, read from security.conf file. */

	private String hostName = DEFAULT_VXSS_HOSTNAME;
	
	/**
	 * The config key for Username, we are using this key to get vxss UserName
	 * from security.conf.
	 */
	public static final String KEY_VXSS_USERNAME = "vxss.username";

	/**
	 * The default value for vxss Username, If value is not found in
	 * security.conf file.
	 */
	private static final String DEFAULT_VXSS_USERNAME = "admin";
	
	
	/**
	 * The config key for Password, we are using this key to get vxss Password
	 * from security.conf.
	 */
	public static final String KEY_VXSS_PASSWORD = "vxss.password";

	/**
	 * The default value for vxss Password, If value is not found in
	 * security.conf file.
	 */
	private static final String DEFAULT_VXSS_PASSWORD = "EQWWPZUwh5o=";
	
	
	/**
	 * The config key for Domainname, we are using this key to get vxss Domainname
	 * from security.conf.
	 */
	public static final String KEY_VXSS_DOMAINNAME = "vxss.domainname";

	/**
	 * The default value for vxss Domainname, If value is not found in
	 * security.conf file.
	 */
	private static final String DEFAULT_VXSS_DOMAINNAME = "broker";
	
	/**
	 * The config key for Vxss Portnumber, we are using this key to get vxss Portnumber
	 * from security.conf.
	 */
	public static final String KEY_VXSS_PORTNUMBER = "vxss.portnumber";

	/**
	 * The default value for Vxss PortNumber, If value is not found in
	 * security.conf file.
	 */
	private static final int DEFAULT_VXSS_PORTNUMBER = 2821;
	
	/**
	 * The config key for Pbx Portnumber, we are using this key to get pbx Portnumber
	 * from security.conf.
	 */
	public static final String KEY_VXSS_PBXPORTNUMBER = "vxss.pbxportnumber";

	/**
	 * The default value for Pbx PortNumber, If value is not found in
	 * security.conf file.
	 */
	private static final int DEFAULT_VXSS_PBXPORTNUMBER = 1556;
	
	/**
	 * The config key for Vxss MajorVersion, we are using this key to get vxss MajorVersion
	 * from security.conf.
	 */
	public static final String KEY_VXSS_MAJORVERSION = "vxss.majorversion";

	/**
	 * The default value for Vxss MajorVersion, If value is not found in
	 * security.conf file.
	 */
	private static final int DEFAULT_VXSS_MAJORVERSION = 6;
	
	/**
	 * The config key for Vxss minorversion, we are using this key to get vxss MinorVersion
	 * from security.conf.
	 */
	public static final String KEY_VXSS_MINORVERSION = "vxss.minorversion";

	/**
	 * The default value for Vxss Minorversion, If value is not found in
	 * security.conf file.
	 */
	private static final int DEFAULT_VXSS_MINORVERSION = 0;
	

	/** The vxss settings below are read from security.conf file. */
	private String userName = DEFAULT_VXSS_USERNAME;

	private String password = DEFAULT_VXSS_PASSWORD;
	
	private String domainName = DEFAULT_VXSS_DOMAINNAME;
	
	private int vxssPortNumber = DEFAULT_VXSS_PORTNUMBER;

	private int pbxPortNumber = DEFAULT_VXSS_PBXPORTNUMBER;
	
	private int vxssMajorVersion = DEFAULT_VXSS_MAJORVERSION;
	
	private int vxssMinorVersion = DEFAULT_VXSS_MINORVERSION;
	
	public SecurityConfigUtils() {
		
		// The lookup is relative to this class's package, com/lanretro/nbu/sf/util, not the
		// classpath root.
		URL securityConfFileResource = SecurityConfigUtils.class.getResource(CSConfigUtils.AT_SECURITY_CONF_FILE);
		if(securityConfFileResource != null) {
			// The defaults are replaced only when the resource exists. It is read through its URL,
			// so it may sit in a jar or under a path with spaces; if unreadable, defaults apply.
			try (InputStream in = securityConfFileResource.openStream()) {
				properties.load(in);
			} catch (IOException e) {
				properties = new Properties();
			}
		}

		// Each key falls back to its DEFAULT_ constant when it is absent. These assignments
		// overwrite the field initializers, so the two sets of defaults must be kept in step.
		hostName = ConfigUtility.getString(properties, KEY_VXSS_HOSTNAME, DEFAULT_VXSS_HOSTNAME);
		userName = ConfigUtility.getString(properties, KEY_VXSS_USERNAME, DEFAULT_VXSS_USERNAME);
		password = ConfigUtility.getString(properties, KEY_VXSS_PASSWORD, DEFAULT_VXSS_PASSWORD);
		domainName = ConfigUtility.getString(properties, KEY_VXSS_DOMAINNAME, DEFAULT_VXSS_DOMAINNAME);
		// With no file, the port is 2821, the pbx port 1556 and the version 6.0.
		vxssPortNumber = ConfigUtility.getInt(properties, KEY_VXSS_PORTNUMBER, DEFAULT_VXSS_PORTNUMBER);
		pbxPortNumber = ConfigUtility.getInt(properties, KEY_VXSS_PBXPORTNUMBER, DEFAULT_VXSS_PBXPORTNUMBER);
		vxssMajorVersion = ConfigUtility.getInt(properties, KEY_VXSS_MAJORVERSION, DEFAULT_VXSS_MAJORVERSION);
		vxssMinorVersion = ConfigUtility.getInt(properties, KEY_VXSS_MINORVERSION, DEFAULT_VXSS_MINORVERSION);
		
	}

	public String getHostName() {
		return hostName;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
	
	public String getDomainName() {
		return domainName;
	}
	
	public int getVxssPortNumber() {
		return vxssPortNumber;
	}
	
	public int getPbxPortNumber() {
		return pbxPortNumber;
	}
	
	public int getVxssMajorVersion() {
		return vxssMajorVersion;
	}
	
	public int getVxssMinorVersion() {
		return vxssMinorVersion;
	}
}
