/*
 * Sets up mutual TLS 1.2 on an HttpsURLConnection from PEM files. The WSL certificate and private
 * key go into an in-memory key store that supplies the client identity. The CA certificate goes
 * alone into an in-memory trust store that judges the server. PEM parsing and the key store type
 * both rely on the BouncyCastle provider, which the static block registers once when the class
 * loads. Every checked failure is logged and wrapped in CommonServicesException. The remaining
 * static helpers and private methods read a file into a string and print a response's status,
 * headers and body to standard output for the main entry point's client run.
 */
package com.lanretro.nbu.wsf.config.https.utils;

import com.netbackup.logging.core.ILogger;
import com.netbackup.logging.core.LoggerFactory;
import com.lanretro.nbu.sf.exception.CommonServicesException;
import com.lanretro.nbu.wsf.config.LoggingUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

public class HttpsUtils {

	private static final ILogger logger = LoggerFactory
			.getLogger(HttpsUtils.class);

	static {
		//Add the BouncyCastle security provider
		Security.addProvider(new BouncyCastleProvider());		
	}
	
	/**
	 * Must be called before the connection connects, because HttpsURLConnection does not accept a
	 * socket factory change once connected. The factory applies to this connection only, not to
	 * the JVM-wide default.
	 */
	public void setSSLSocketFactory(HttpsURLConnection connection) throws CommonServicesException  {
		try {
			if(logger.isDebugEnabled()) {
				logger.debug("Getting the TLS SSL context ...");				
			}
			
			//Get the SSL context with TLS version 1.2
			SSLContext context = SSLContext.getInstance("TLSv1.2");
			//Get the key manager factory with SunX509 key manager factory.
			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
			// STORE_TYPE is BCFKS, which only the BouncyCastle provider registered in the static
			// block supplies; without that registration this call throws KeyStoreException.
			KeyStore keyStore = KeyStore.getInstance(SSLConfigConstants.STORE_TYPE);
			
			if(logger.isDebugEnabled()) {				
				logger.debug("Using key store of type : "
						+ keyStore.getType());
			}
			
			// These paths are built by string concatenation from a system property, so an unset
			// NB_INSTALL_DIR gives paths starting with "null" rather than null values. Such paths
			// pass the check below and fail later when the file is opened.
			String certPemFile = SSLConfigConstants.WSL_CERT_FILE_PATH;
			String privateKeyPemFile = SSLConfigConstants.WSL_PRIVATE_KEY_FILE_PATH;
			
			//Get the certificate to initialize the key manager.
			if(certPemFile == null || certPemFile.isEmpty()
					|| privateKeyPemFile == null || privateKeyPemFile.isEmpty()) {
				throw new CommonServicesException("Invalid WSL private key and/or certificate path");
			}
			
			// Only the first PEM object in the file is read, so any further certificates after the
			// leaf are ignored.
			X509Certificate cert = getX509CertificateFromPEM(certPemFile);				
			if(logger.isDebugEnabled()) {
				logger.debug("Setting alias name to "
						+ cert.getSubjectDN().getName());				
			}
			
			//Put the single certificate in the certificate chain for the key store.
			Certificate[] certChain = new Certificate[1];			
			certChain[0] = cert;
			// Loading with a null stream creates an empty in-memory store; setKeyEntry on a store
			// that was never loaded throws KeyStoreException.
			keyStore.load(null, null);
			//Put the certificate in the key store with alias as followed above
			keyStore.setKeyEntry(cert.getSubjectDN().getName(),getPrivateKeyFromPem(privateKeyPemFile),"changeit".toCharArray(),certChain);
			// The password here must equal the one given to setKeyEntry above, or the key manager
			// cannot recover the private key (UnrecoverableKeyException).
			keyManagerFactory.init(keyStore, "changeit".toCharArray());			

			KeyStore trustStore = KeyStore.getInstance(SSLConfigConstants.STORE_TYPE);
			if(logger.isDebugEnabled()) {				
				logger.debug("Using trust store of type : " + trustStore
						.getType());			
			}
			
			//Initialize the trust manager with certificate.
			String caCertFile = SSLConfigConstants.CA_CERT_FILE_PATH;
			if(caCertFile == null || caCertFile.isEmpty()) {
				throw new CommonServicesException("Invalid CA certificate path");
			}
			
			if(logger.isDebugEnabled()) {				
				logger.debug("CA certificate file path  :" + caCertFile);
			}
			// The trust store receives only this CA, so server certificates must chain to it; the
			// JVM's default trusted certificates are not consulted.
			X509Certificate caCert = getX509CertificateFromPEM(caCertFile);
			
			trustStore.load(null, null);
			//Put the ca certificate in the trust store.
			trustStore.setCertificateEntry(caCert.getSubjectDN().getName(), caCert);
			
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
			trustManagerFactory.init(trustStore);
			
			// Key managers present the WSL certificate when the server asks for a client
			// certificate; trust managers validate the server chain against the single CA.
			context.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
			SSLSocketFactory sockFact = context.getSocketFactory();
			connection.setSSLSocketFactory(sockFact);
			// The connection keeps the default host name verifier: the back end's certificate must
			// name the host it is reached by.
		} catch (NoSuchAlgorithmException e) {
			logger.error("NoSuchAlgorithmException ", e);
			throw new CommonServicesException(e);
		} catch (KeyStoreException e) {			
			logger.error("KeyStoreException ", e);
			throw new CommonServicesException(e);
		} catch (FileNotFoundException e) {
			logger.error("FileNotFoundException ", e);
			throw new CommonServicesException(e);
		} catch (IOException e) {
			logger.error("IOException", e);
			throw new CommonServicesException(e);
		} catch (KeyManagementException e) {
			logger.error("KeyManagementException ", e);
			throw new CommonServicesException(e);
		} catch (UnrecoverableKeyException e) {
			logger.error("UnrecoverableKeyException ", e);
			throw new CommonServicesException(e);
		} catch (CertificateException e) {
			logger.error("CertificateException ", e);
			throw new CommonServicesException(e);
		} catch (Exception e) {
			// This catch-all also catches the CommonServicesException thrown by the path checks
			// inside the try, so those reach the caller wrapped a second time.
			logger.error("Exception ", e);
			throw new CommonServicesException(e);
		}
		// Reached only when no exception was thrown, since every catch rethrows.
		if(logger.isDebugEnabled()) {				
			logger.debug("Successfully set the SSL context for the HTTPS URL Connection ...");
		}
	}

	/**
	 * This method gets the private key from the PEM file.
	 * 
	 * @param filePath the path of the PEM private key file
	 * 
	 * @return private key instance
	 * 
	 * @throws CommonServicesException
	 */	
	private PrivateKey getPrivateKeyFromPem(String filePath)
			throws CommonServicesException {
		// Stays null unless the first PEM object is a recognised unencrypted key form, and null
		// ends in the exception below.
		PrivateKey pk = null;
		try {
			PEMParser parser = new PEMParser(new FileReader(new File(filePath)));
			// readObject returns null for a file with no PEM object, which fails both instanceof
			// tests.
			Object object = parser.readObject();
			// A traditional key PEM (for example "BEGIN RSA PRIVATE KEY") parses to a key pair,
			// from which only the private half is kept.
			if (object instanceof PEMKeyPair) {
				PEMKeyPair pkp = (PEMKeyPair) object;
				pk = new JcaPEMKeyConverter().setProvider("BC").getKeyPair(pkp)
						.getPrivate();
			} else if (object instanceof org.bouncycastle.asn1.pkcs.PrivateKeyInfo) {
				PrivateKeyInfo pki = (org.bouncycastle.asn1.pkcs.PrivateKeyInfo) object;
				pk = new JcaPEMKeyConverter().setProvider("BC")
						.getPrivateKey(pki);
			}
		} catch (FileNotFoundException e) {
			logger.error("FileNotFoundException ", e);
			throw new CommonServicesException(e);
		} catch (IOException e) {
			logger.error("IOException ", e);
			throw new CommonServicesException(e);
		}
		if(pk == null) {	
			logger.error("Unable to construct the private key from the private key file ...."
					+ filePath);
			throw new CommonServicesException(
					"Unable to construct the private key from the private key file ...."
							+ filePath);
		}		
		return pk;
	}

	/**
	 * This method gets the X509 certificate from the PEM file.
	 * 
	 * @param filePath the path of the X509 certificate file
	 * 
	 * @return X509 certificate instance
	 * 
	 * @throws CommonServicesException
	 */	
	private X509Certificate getX509CertificateFromPEM(String filePath) throws CommonServicesException {
		X509Certificate cert		 = null;
		try {
			PEMParser parser = new PEMParser(new FileReader(new File(filePath)));
			Object object = parser.readObject();
			// Any other first object, for example a private key, leaves cert null and triggers the
			// exception below.
			if (object instanceof X509CertificateHolder) {
				X509CertificateHolder certHolder = (X509CertificateHolder)object;
				cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(certHolder);
			}
		} catch (FileNotFoundException e) {
			logger.error("FileNotFoundException ", e);
			throw new CommonServicesException(e);
		} catch (IOException e) {
			logger.error("IOException ", e);
			throw new CommonServicesException(e);
		} catch (CertificateException e) {
			logger.error("CertificateException ", e);
			throw new CommonServicesException(e);
		}
		if(cert == null) {	
			logger.error("Unable to construct the certificate from the certificate file ...."
					+ filePath);
			throw new CommonServicesException(
					"Unable to construct the certificate from the certificate file ...."
							+ filePath);
		}		
		return cert;
	}

	
	/**
	 * This method read the contents of the given file to string
	 * 
	 * @param filePath the file path
	 * 
	 * @return string representation of the file contents
	 * 
	 * @throws IOException
	 */	
	public static String readFileAsString(String filePath) throws IOException {
		// Reads 1024 characters at a time until read returns -1. FileReader decodes with the
		// platform default charset, and line endings are kept as they are.
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(filePath));
			char[] buf = new char[1024];
			int numRead = 0;
			while ((numRead = reader.read(buf)) != -1) {
				fileData.append(String.valueOf(buf, 0, numRead));
				buf = new char[1024];
			}
		} finally {
			// Closing in finally lets an IOException from reading propagate while the file handle
			// is still released.
			if (reader != null) {
				reader.close();
			}
		}
		return fileData.toString();
	}

	/**
	 * Runs the WSL client request once against the fixed host and prints the response.
	 */
	public static void main(String[] args) throws Exception {
		new HttpsUtils().testWSLClient();
	}

	private void testCWSClient() throws MalformedURLException, IOException,
			CommonServicesException {
		initTrustManagerForTesting();		
		HttpsURLConnection connection = (HttpsURLConnection) new URL("https://localhost:9284/server/master/10.210.78.28/timezone").openConnection();			
		new HttpsUtils().setSSLSocketFactory(connection);
		connection.setRequestMethod("GET");
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(120000);
		connection.connect();
		new HttpsUtils().processResponse(connection);
	}

	private void initTrustManagerForTesting() {
		try {
			TrustManager[] trustAllCerts = new TrustManager[] {
					new X509TrustManager() {
						public X509Certificate[] getAcceptedIssuers() {
							return null;
						}

						public void checkClientTrusted(
								X509Certificate[] certs, String authType) {
						}

						public void checkServerTrusted(
								X509Certificate[] certs, String authType) {
						}
					} };
			SSLContext sc = SSLContext.getInstance("TLSv1.2");
			HostnameVerifier hv = new HostnameVerifier() {
				public boolean verify(String hostName, SSLSession session) {
					return true;
				}
			};
			sc.init(null, trustAllCerts, new SecureRandom());

			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(hv);
		} catch (Exception e) {
			logger.error(e);
		}
	}

	private void testWSLClient() throws URISyntaxException,
			MalformedURLException, IOException, CommonServicesException {
		//Modify the trust manager to turn off the certification verification for testing
		initTrustManagerForTesting();
		URI cwsServerAddressURI = new URI(
				"https://master-host.example:8443/nbwebservice/master/master-host.example/timezone");
		HttpsURLConnection connection = (HttpsURLConnection) new URL(cwsServerAddressURI.toASCIIString()).openConnection();
		String clientCertificate = readFileAsString("E:/test_ks/client-host.example.pem");
		// HTTP header values may not contain CR or LF, so every line break in the PEM text becomes
		// a tab before the certificate is sent as a header.
		clientCertificate = clientCertificate.replace("\n", "\t").replace("\r","\t");
		System.out.println(clientCertificate);
		connection.addRequestProperty("service-auth-token",
				clientCertificate);
		connection.setRequestMethod("GET");
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(120000);
		connection.connect();
		new HttpsUtils().processResponse(connection);
	}

	/**
	 * This method processes the HTTPS response. First it gets HTTPS connection
	 * object and then sets the input stream followed by response 
	 * 
	 * @param connection the HTTPS connection
	 * 
	 */
	private void processResponse(HttpsURLConnection connection) throws IOException {
		BufferedReader br = null;
		InputStream inputStream = null;
		// Integer division buckets the status by its first digit: 204 / 100 is 2 and reads the
		// body, while 404 / 100 is 4 and reads the error stream.
		if (connection.getResponseCode() / 100 != 2) {			
			LoggingUtils.print("The remote server returned error. Need to handle it gracefully.");
			inputStream = connection.getErrorStream();
		} else {
			inputStream = connection.getInputStream();
		}
		// getErrorStream can return null when the server sent no body, and then neither headers
		// nor body are printed.
		if (inputStream != null) {
			try {
				br = new BufferedReader(new InputStreamReader(inputStream));
				setResponseHeaders(connection);
				setResponse(br);
			} finally {
				if (br != null) {
					br.close();
				}
			}
		}	
	}

	private void setResponse(BufferedReader reader) throws IOException {
		String responseBody = getResponseBody(reader);
		System.out.println(responseBody);
		System.out.println(responseBody.length());
		System.out.println(responseBody);
	}

	private Map<String, String> getResponseHeaders(HttpURLConnection connection) {
		Map<String, String> responseHeaderMap = new HashMap<String, String>();
		// Index 0 of HttpURLConnection's header list is the status line, which has no key, so the
		// loop starts at 1.
		String header = connection.getHeaderField(0);
		System.out.println("connection.getHeaderField(0) : " + header);
		// The loop ends at the first index with no header value; it has no fixed upper bound.
		for (int i = 1;; i++) {
			if (connection.getHeaderField(i) != null) {
				String key = connection.getHeaderFieldKey(i);
				// Looking the value up by name returns the last value for that name, and the map
				// keeps one entry per name, so repeated headers collapse into one.
				String value = connection.getHeaderField(key);
				responseHeaderMap.put(key, value);
			} else {
				break;
			}
		}
		return responseHeaderMap;
	}
	
	private String getResponseBody(BufferedReader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		try {
	        String line = null;
	        // readLine strips line terminators, so the joined body loses its line breaks: "a\nb"
	        // comes back as "ab".
	        while ((line = reader.readLine()) != null) {
	            sb.append(line);
	        }
		} catch (IOException e) {
			System.out.println(e);
			throw e;
		}	
		return sb.toString();
	}

	private void setResponseHeaders(HttpURLConnection connection)
			throws IOException {
		Map<String, String> responseHeaderMap = getResponseHeaders(connection);

		Set<Map.Entry<String, String>> headerEntries = responseHeaderMap
				.entrySet();
		System.out
				.println("Response headers received from request handler :" + headerEntries);
		for (Map.Entry<String, String> e : headerEntries) {
			String key = e.getKey();
			String value = e.getValue();
			// Transfer-Encoding is left out of the printout only; it stays in the map.
			if (!key.equals("Transfer-Encoding")) {				
				System.out.println("Header key : " + key + " value : " + value);
			}
		}
				
		// getContentLength returns -1 when the length is unknown, as with a chunked response.
		System.out.println(connection.getContentLength());		
		System.out.println(connection.getContentType());		
		System.out.println(connection.getResponseCode());
	}
}
