/*
 * Decides TLS trust for outgoing connections. checkServerTrusted first asks the JDK's default X509
 * trust manager. Only when that rejects the chain does it look up the leaf certificate's
 * thumbprint in a set filled through addThumbprint. The set is static and synchronized, so every
 * instance, and the host name verifier that calls isTrusted, sees the same entries. A thumbprint
 * must therefore be added before the handshake that needs it. If the default manager cannot be
 * built, server trust rests on thumbprints alone, client checks always throw and no issuers are
 * offered.
 */
package com.lanretro.nbu.ssl;

import com.lanretro.nbu.NBUMonitorService.common.Constants;
import com.lanretro.nbu.NBUMonitorService.common.Logger;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server whose certificate chain the JDK trusts, or whose certificate has a thumbprint
 * (SHA-1 of the DER encoding, lowercase hex without colons) that a vCenter session gave.
 */
public class ThumbprintTrustManager implements X509TrustManager {

	/**
	 * Static, so a thumbprint added for one session holds for every instance. The synchronized
	 * wrapper lets adds and handshake lookups run on different threads. Nothing here removes
	 * entries.
	 */
	private static final Set<String> thumbprints = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Stays null when the factory fails; the methods below test for that.
	 */
	private X509TrustManager defaultTrustManager = null;

	public ThumbprintTrustManager() {
		try {
			// A null KeyStore makes the factory use the JDK's default trust store. The cast picks
			// init(KeyStore) over the other overload. Only the first X509TrustManager found is
			// kept.
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager tm : factory.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					defaultTrustManager = (X509TrustManager) tm;
					break;
				}
			}
		} catch (Exception e) {
			// The failure is only logged, so construction never throws and the thumbprint path
			// still works.
			Logger.error("Failed to initialize the default trust manager", e);
		}
	}

	public static void addThumbprint(String thumbprint) {
		// Set.add returns false for a duplicate, so a repeated thumbprint keeps one entry and only
		// changes the log line.
		if (thumbprints.add(thumbprint)) {
			Logger.debug(Constants.DEBUG_TRUSTING_THUMBPRINT + thumbprint);
		} else {
			Logger.debug(Constants.DEBUG_THUMBPRINT_TRUSTED + thumbprint);
		}
		Logger.debug(Constants.DEBUG_TRUSTED_THUMBPRINT_COUNT + thumbprints.size());
	}

	/**
	 * Any failure to hash the certificate counts as untrusted instead of propagating.
	 */
	static boolean isTrusted(Certificate certificate) {
		String thumbprint = null;
		try {
			thumbprint = getThumbprint(certificate);
		} catch (Exception e) {
			Logger.error(Constants.FAIL_THUMBPRINT_GENERATION, e);
			return false;
		}
		// This is an exact string match, so a given thumbprint must be lowercase hex without
		// colons to equal what getThumbprint builds.
		if (thumbprints.contains(thumbprint)) {
			Logger.debug(Constants.DEBUG_THUMBPRINT_TRUSTED + thumbprint);
			return true;
		}
		Logger.error(Constants.FAIL_THUMBPRINT_VALIDATION + thumbprint);
		return false;
	}

	static String getThumbprint(Certificate certificate) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded());
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// "%02x" pads each byte to two lowercase digits: byte 10 becomes "0a" and byte -1
			// becomes "ff". The 20-byte SHA-1 digest thus yields 40 characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (defaultTrustManager == null) {
			throw new CertificateException("No trust manager for client certificates");
		}
		defaultTrustManager.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (chain == null || chain.length == 0) {
			throw new CertificateException(Constants.FAIL_THUMBPRINT_VALIDATION + null);
		}
		if (defaultTrustManager != null) {
			// A chain the JDK accepts returns here without touching thumbprints. Only a
			// CertificateException falls through to the thumbprint check.
			try {
				defaultTrustManager.checkServerTrusted(chain, authType);
				return;
			} catch (CertificateException e) {
				// not trusted by the JDK: the thumbprint decides
			}
		}
		// chain[0] is the server's own certificate; the rest of the chain is not looked at on this
		// path.
		if (!isTrusted(chain[0])) {
			throw new CertificateException(Constants.FAIL_THUMBPRINT_VALIDATION);
		}
	}

	public X509Certificate[] getAcceptedIssuers() {
		return defaultTrustManager == null ? new X509Certificate[0] : defaultTrustManager.getAcceptedIssuers();
	}
}
