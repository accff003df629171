package com.lanretro.nbu.sf.util;

import java.util.HashSet;
import java.util.Set;

/**
 * The Class CSConfigUtils.
 */
public final class CSConfigUtils {

	/** The Constant DEFAULT_BYPASS_URLS. */
	private static final Set<String> DEFAULT_BYPASS_URLS = new HashSet<String>();
	
	static {
		DEFAULT_BYPASS_URLS.add("/authenticate");
		DEFAULT_BYPASS_URLS.add("/plugins/netbackup-vwc-plugin.zip");
		DEFAULT_BYPASS_URLS.add("/plugins/netbackup-vwc-plugin-html5ui.zip");
	}
	
	/** The bypass URLs. */
	private static Set<String> byPassURLs = DEFAULT_BYPASS_URLS;

	/** The default authorization header. */
	private static final String DEFAULT_AUTH_HEADER = "session";

	/** The authorization header. */
	private static String authHeader = DEFAULT_AUTH_HEADER;

	/**
	 * A relative resource name, so SecurityConfigUtils resolves it inside its own package.
	 */
	public static final String AT_SECURITY_CONF_FILE = "security.conf";
	
	/**
	 * Gets the bypass URLs.
	 * 
	 * @return the bypass urls
	 */
	public static Set<String> getByPassURLs() {
		// Returns the live set, not a copy. Adding to it before any setByPassURLs call also
		// changes DEFAULT_BYPASS_URLS.
		return byPassURLs;
	}

	/**
	 * Gets the authorization header.
	 * 
	 * @return the Auth header
	 */
	public static String getAuthHeader() {
		return authHeader;
	}

	/**
	 * Sets the authorization header.
	 * 
	 * @param headerName
	 *            the Authorization Header
	 */
	public static void setAuthHeader(String headerName) {
		authHeader = headerName;
	}

	/**
	 * Sets the bypass URLs.
	 * 
	 * @param byPassURL
	 *            set bypass urls.
	 */
	public static void setByPassURLs(Set<String> byPassURL) {
		// Stores the caller's set by reference and replaces the defaults entirely. A null is
		// handed back as-is by getByPassURLs.
		byPassURLs = byPassURL;
	}

}
