/*
 * Builds and caches one process-wide SSLSocketFactory whose TLS 1.2 context checks server
 * certificates through NBX509TrustManager, backed by a keystore file named netbackup in the
 * preferences data folder. BuildSSLSocketFactory creates the factory on first use and returns the
 * cached instance afterwards, while resetSSLSocketFactory clears the cache so the next call
 * reloads the keystore.
 */
package com.lanretro.nbu.netbackup4j.http;

import com.lanretro.nbu.NBUMonitorService.common.Logger;
import com.lanretro.nbu.NBUMonitorService.util.PreferencesManager;

import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class NBSSLConnectionManager {
	public final static String nbCAKeyStoreDir = PreferencesManager
			.getDataFolderName();
	public final static String nbCAKeyStoreName = "netbackup";
	public final static String nbCAKeyStore = nbCAKeyStoreDir + "//"
			+ nbCAKeyStoreName;
	public static SSLSocketFactory socketFactory = null;

	private static SSLContext createEasySSLContext() throws Exception {
		try {

			// Load the NetBackup CA keystore
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			trustStore.load(new FileInputStream(NBSSLConnectionManager.nbCAKeyStore),
					NBSSLConnectionManager.nbCAKeyStoreName.toCharArray());
			
			SSLContext sslcontext = SSLContext.getInstance("TLSv1.2"); // We
																		// are
																		// using
																		// TLS.
			sslcontext.init(null, new TrustManager[] { new NBX509TrustManager(
					trustStore) }, null); // use our NBX509TrustManager to
											// verify the certificates
			return sslcontext;
		} catch (Exception e) {
			// Any failure, such as a missing keystore file, is logged and rethrown as a plain
			// Exception carrying only the original's text, so callers get no cause chain.
			Logger.error("Failed to create SSL Context ", e);
			throw new Exception(e.toString());
		}
	}

	public static SSLSocketFactory BuildSSLSocketFactory() throws Exception {
		if (NBSSLConnectionManager.socketFactory == null) {
			SSLContext sslcontext = createEasySSLContext();
			NBSSLConnectionManager.socketFactory = new SSLSocketFactory(
					sslcontext);
			AllowAllHostnameVerifier hostnameVerifier = new AllowAllHostnameVerifier(); // skipping
																						// hostname
																						// validation.
			NBSSLConnectionManager.socketFactory
					.setHostnameVerifier(hostnameVerifier);
		}
		return socketFactory;
	}

	/**
	 * Clearing the field makes the next BuildSSLSocketFactory call rebuild the context from the
	 * keystore file.
	 */
	public static void resetSSLSocketFactory() {
		socketFactory = null;
	}

}
