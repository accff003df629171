package com.lanretro.nbu.netbackup4j.http;

import com.lanretro.nbu.NBUMonitorService.common.Logger;

import java.io.FileInputStream;
import java.util.Properties;

import org.apache.commons.logging.LogFactory;

public class NBHttpParams {
	private Integer connectionTimeoutMs; // in milliseconds
	private Integer socketTimeoutMs; // in milliseconds
	private String configPath; // null: the platform's configuration file
	
	public NBHttpParams(String configPath) {
		this.configPath = configPath;
        setDefaults();
	}

	public NBHttpParams() {
        setDefaults();
	}

	private void setDefaults() {
		connectionTimeoutMs = 5000;
		socketTimeoutMs = 300000;
		// Override if the configuration has non-default values
		loadParams();
	}
	
	public Integer getConnectionTimeoutMs() {
		return connectionTimeoutMs;
	}

	public void setConnectionTimeoutMs(Integer connectionTimeoutMs) {
		this.connectionTimeoutMs = connectionTimeoutMs;
	}

	public Integer getSocketTimeoutMs() {
		return socketTimeoutMs;
	}

	public void setSocketTimeoutMs(Integer socketTimeoutMs) {
		this.socketTimeoutMs = socketTimeoutMs;
	}

	private void loadParams() {
		// Overwrite the defaults by config file values if parsed
		// successfully
		Properties props = new Properties();
		String configFile = "";
		if(System.getProperties().getProperty("os.name").toLowerCase().contains("windows"))
		{
			// In windows config file is located at
			// <PROGRAMDATA>\VMware\vSphere Web Client\netbackup\nbhttpclient.properties
			String datafolderName =  System.getenv("PROGRAMDATA");
			if (datafolderName == null)
			{
				// If programdata is not found. Try "TEMP" folder.
				datafolderName =  System.getenv("TEMP");
				if (datafolderName == null)
				{
					// Last ditch attempt. Set the name to c:\temp
					datafolderName = "C:\\temp";
				}
			}
			String cfgfolderName = datafolderName + "\\VMware\\vSphere Web Client\\netbackup";
			configFile = cfgfolderName + "\\nbhttpclient.properties";
		}
		else
		{
			// For linux machine,
			configFile = "/etc/nbhttpclient.properties";
		}
		if (configPath != null) {
			configFile = configPath;
		}
		
		FileInputStream ifile = null;
		try {
			LogFactory.getLog(NBHttpClient.class).debug("Loading config file " + configFile);
			ifile = new FileInputStream(configFile);
			props.load(ifile);

			LogFactory.getLog(NBHttpClient.class).info("Copying properties");
			setConnectionTimeoutMs(Integer.parseInt(props
					.getProperty("http.connection.timeout")));
			setSocketTimeoutMs(Integer.parseInt(props
					.getProperty("http.socket.timeout")));
		} catch (Exception e) {
			// Cant load from property file
			Logger.debug("Failed to load parameters from propsFile."
					+ "Using defaults."
					+ "Exception: " + e.toString());
		} finally {
			if (ifile != null) {
				try {
					ifile.close();
				} catch (Exception e1) {
					// Nothing else to do, log the error
					Logger.error("Failed to close config file " + configFile, e1);
				}
			}
		}
	}

}
