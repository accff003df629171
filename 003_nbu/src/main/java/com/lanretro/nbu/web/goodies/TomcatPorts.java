/*
 * Holds an HTTPS port and a shutdown port as nullable Integers. They can be built from ints, from
 * strings, or from a Properties object with the keys httpsPort and shutdownPort, and can be read
 * back as Integers, strings or Properties. A value that is missing or not a number leaves its
 * field null instead of throwing.
 */
package com.lanretro.nbu.web.goodies;

import java.util.Properties;

public class TomcatPorts {

	private Integer httpsPort;
	private Integer shutdownPort;

	public TomcatPorts(final int httpsPort, final int shutdownPort) {
		this.httpsPort = httpsPort;
		this.shutdownPort = shutdownPort;
	}

	/**
	 * Each field is parsed separately, so "8443" and "abc" give httpsPort 8443 and a null
	 * shutdownPort.
	 */
	public TomcatPorts(final String httpsPort, final String shutdownPort) {
		try {
			this.httpsPort = Integer.parseInt(httpsPort);
		} catch (NumberFormatException nfe) {
		}
		try {
			this.shutdownPort = Integer.parseInt(shutdownPort);
		} catch (NumberFormatException nfe) {
		}
	}

	/**
	 * A missing key makes getProperty return null, which parseInt rejects with
	 * NumberFormatException, so that field stays null.
	 */
	public TomcatPorts(final Properties tomcatPorts) {
		try {
			this.httpsPort = Integer.parseInt(tomcatPorts
					.getProperty("httpsPort"));
		} catch (NumberFormatException nfe) {
		}
		try {
			this.shutdownPort = Integer.parseInt(tomcatPorts
					.getProperty("shutdownPort"));
		} catch (NumberFormatException nfe) {
		}
	}

	public TomcatPorts() {

	}

	public Integer getHttpsPort() {
		return httpsPort;
	}

	public String getStringHttpsPort() {
		return httpsPort == null ? null : String.valueOf(httpsPort);
	}

	public void setHttpsPort(Integer httpsPort) {
		this.httpsPort = httpsPort;
	}

	public Integer getShutdownPort() {
		return shutdownPort;
	}

	public String getStringShutdownPort() {
		return shutdownPort == null ? null : String.valueOf(shutdownPort);
	}

	public void setShutdownPort(Integer shutdownPort) {
		this.shutdownPort = shutdownPort;
	}

	/**
	 * A null field is stored as the text "null", which the Properties constructor parses back to
	 * null.
	 */
	public Properties getProperties() {

		Properties props = new Properties();
		props.setProperty("httpsPort", String.valueOf(this.httpsPort));
		props.setProperty("shutdownPort", String.valueOf(this.shutdownPort));
		return props;
	}

	@Override
	public String toString() {
		return " httpsPort: " + httpsPort + " shutdownPort: " + shutdownPort;
	}
}
