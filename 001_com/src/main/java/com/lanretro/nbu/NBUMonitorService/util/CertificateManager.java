package com.lanretro.nbu.NBUMonitorService.util;

import com.lanretro.nbu.NBUMonitorService.common.Logger;
import com.lanretro.nbu.netbackup4j.http.NBSSLConnectionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * Keeps the CA certificates of the added NetBackup master servers in the plug-in's truststore
 * (NBSSLConnectionManager.nbCAKeyStore, i.e. "<data folder>/netbackup", of the default keystore
 * type, password "netbackup"), one entry per master under the master's name. The truststore is
 * created on the first add. After every change the cached SSL socket factory is dropped, so the
 * next request to a master trusts exactly the stored CAs.
 */
public class CertificateManager {

	/**
	 * Stores the CA certificate of the PEM (or DER) file under the master's name, replacing an
	 * earlier entry of that master.
	 */
	public static synchronized void addCertificate(String masterServer, File caCertFile) throws Exception {
		Certificate caCert;
		InputStream in = new FileInputStream(caCertFile);
		try {
			caCert = CertificateFactory.getInstance("X.509").generateCertificate(in);
		} finally {
			in.close();
		}
		KeyStore trustStore = loadTrustStore();
		trustStore.setCertificateEntry(masterServer, caCert);
		saveTrustStore(trustStore);
		NBSSLConnectionManager.resetSSLSocketFactory();
		Logger.info("Added the CA certificate of NetBackup master server " + masterServer);
	}

	/**
	 * Removes the master's entry. A master without an entry (or no truststore at all) is not an
	 * error.
	 */
	public static synchronized void removeCertificate(String masterServer) throws Exception {
		if (!new File(NBSSLConnectionManager.nbCAKeyStore).exists()) {
			return;
		}
		KeyStore trustStore = loadTrustStore();
		if (trustStore.containsAlias(masterServer)) {
			trustStore.deleteEntry(masterServer);
			saveTrustStore(trustStore);
			Logger.info("Removed the CA certificate of NetBackup master server " + masterServer);
		}
		NBSSLConnectionManager.resetSSLSocketFactory();
	}

	private static KeyStore loadTrustStore() throws Exception {
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		File file = new File(NBSSLConnectionManager.nbCAKeyStore);
		if (!file.exists()) {
			trustStore.load(null, null);
			return trustStore;
		}
		InputStream in = new FileInputStream(file);
		try {
			trustStore.load(in, NBSSLConnectionManager.nbCAKeyStoreName.toCharArray());
		} finally {
			in.close();
		}
		return trustStore;
	}

	private static void saveTrustStore(KeyStore trustStore) throws Exception {
		File file = new File(NBSSLConnectionManager.nbCAKeyStore);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new Exception("Failed to create the folder " + dir.getPath());
		}
		OutputStream out = new FileOutputStream(file);
		try {
			trustStore.store(out, NBSSLConnectionManager.nbCAKeyStoreName.toCharArray());
		} finally {
			out.close();
		}
	}
}
