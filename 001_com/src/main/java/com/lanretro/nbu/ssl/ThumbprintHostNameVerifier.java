package com.lanretro.nbu.ssl;

import com.lanretro.nbu.NBUMonitorService.common.Constants;
import com.lanretro.nbu.NBUMonitorService.common.Logger;

import java.security.cert.Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Accepts a host name that does not match the server certificate when that certificate's thumbprint
 * is one a vCenter session gave (see ThumbprintTrustManager.addThumbprint).
 */
public class ThumbprintHostNameVerifier implements HostnameVerifier {

	public ThumbprintHostNameVerifier() {
	}

	public boolean verify(String hostName, SSLSession session) {
		Certificate[] peerCertificates;
		try {
			peerCertificates = session.getPeerCertificates();
		} catch (SSLPeerUnverifiedException e) {
			Logger.error(Constants.FAIL_THUMBPRINT_GENERATION, e);
			return false;
		}
		Logger.debug(Constants.DEBUG_PEER_CERTIFICATES_LENGTH + peerCertificates.length);
		return peerCertificates.length > 0 && ThumbprintTrustManager.isTrusted(peerCertificates[0]);
	}
}
