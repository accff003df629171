package com.lanretro.nbu.netbackup4j.http;

import com.lanretro.nbu.NBUMonitorService.common.Logger;

import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class NBX509TrustManager implements X509TrustManager {
	private X509TrustManager standardTrustManager = null;

	/**
	 * Constructor for NBX509TrustManager.
	 * 
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 */
	public NBX509TrustManager(KeyStore keystore)
			throws NoSuchAlgorithmException, KeyStoreException {
		super();
		TrustManagerFactory factory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// initializing with the given keystore
		factory.init(keystore);
		// we get array of TrustManager objects
		TrustManager[] trustmanagers = factory.getTrustManagers();
		if (trustmanagers.length == 0) {
			throw new NoSuchAlgorithmException("no trust manager found");
		}
		// we get first trustmanager object
		this.standardTrustManager = (X509TrustManager) trustmanagers[0];
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(X509Certificate[],
	 *      String authType)
	 */
	public void checkClientTrusted(X509Certificate[] certificates,
			String authType) throws CertificateException {
		standardTrustManager.checkClientTrusted(certificates, authType);
	}

	/**
	 * Checks if server's certificate is trusted. We verify the certificate
	 * received from the server using one of the accepted CA's public key and if
	 * verification succeeds then we return certificate as trusted.
	 * 
	 */
	public void checkServerTrusted(X509Certificate[] certificates,
			String authType) throws CertificateException {
		Boolean verified = false;
		if ((certificates != null) && (certificates.length == 1)) {
			// checking validity of X509Certificate and throws
			// CertificateExpiredException if it is expired
			certificates[0].checkValidity();

			// getting accepted issuers loaded from keystore
			X509Certificate[] acceptedIssuers = getAcceptedIssuers();
			if (acceptedIssuers != null) {

				for (X509Certificate ca : acceptedIssuers) {
					Logger.debug("CA: " + ca.getSubjectDN().getName());
					verified = isVerified(certificates[0], ca);
					if (verified)
						break;
				}
			} else { // accepted issuers array can't be null throw exception
				Logger.error("getAcceptedIssuers() returned null");
				throw new CertificateException();
			}
		}
		if (!verified) {
			// We arrive here if the chain does not hold exactly one
			// certificate or if the certificate could not be verified.
			// Log the details and throw exception
			if ((certificates != null) && (certificates.length == 1)) {
				Logger.info("Verification failed for server: "
						+ certificates[0].getSubjectDN().getName());
			}
			throw new CertificateException();
		}
	}

	private Boolean isVerified(X509Certificate serverCert, X509Certificate ca) {
		try {
			Logger.info("Verifying Server: "
					+ serverCert.getSubjectDN().getName());
			serverCert.verify(ca.getPublicKey());
			Logger.info("Verification successful for server: "
					+ serverCert.getSubjectDN().getName());
			return true;
		} catch (InvalidKeyException e) {
			Logger.error("Failed to verify certificate ", e);
		} catch (CertificateException e) {
			Logger.error("Failed to verify certificate ", e);
		} catch (NoSuchAlgorithmException e) {
			Logger.error("Failed to verify certificate ", e);
		} catch (NoSuchProviderException e) {
			Logger.error("Failed to verify certificate ", e);
		} catch (SignatureException e) {
			Logger.error("Failed to verify certificate ", e);
		}
		return false;
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	 */
	public X509Certificate[] getAcceptedIssuers() {
		return this.standardTrustManager.getAcceptedIssuers();
	}

}
