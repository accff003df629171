/*
 * Holds the locations of the CA, WSL and CWS credential PEM files, all under the websvccreds
 * folder of the install directory. Every path is computed once at class initialisation from the
 * NB_INSTALL_DIR system property. The class also names the key store type that HttpsUtils uses.
 * Its main method prints the paths and shows how different URI and URL constructors handle a query
 * containing spaces and quotes.
 */
package com.lanretro.nbu.wsf.config.https.utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/***
 *   This constants file contains the SSL/Security constants such as the specific files that contain the key, certificate 
 *   for CA, WSL and CWS.
 *
 */
public class SSLConfigConstants {
	
	/**
	 * Read once when the class loads, so later changes to the property do not reach the derived
	 * paths. With NB_INSTALL_DIR=/opt/nb on Unix, CA_CERT_FILE_PATH becomes
	 * /opt/nb/var/websvccreds/CA/cert.pem.
	 */
	public static String NB_INSTALL_DIR = System.getProperty("NB_INSTALL_DIR");
	
	public static String SEC_CERT_DIR = NB_INSTALL_DIR + File.separator
			+ "var" + File.separator + "websvccreds";
	
	public static String CA_CERT_FILE_PATH = SEC_CERT_DIR + File.separator
			+ "CA" + File.separator + "cert.pem";
	
	public static String CA_PRIVATE_KEY_FILE_PATH = SEC_CERT_DIR
			+ File.separator + "CA" + File.separator + "private" + File.separator + "key.pem";
	
	public static String WSL_CERT_FILE_PATH = SEC_CERT_DIR + File.separator
			+ "WSL" + File.separator + "cert.pem";
	
	public static String WSL_PRIVATE_KEY_FILE_PATH = SEC_CERT_DIR
			+ File.separator + "WSL" + File.separator + "key.pem";	

	public static String CWS_CERT_KEY_FILE_PATH = SEC_CERT_DIR + File.separator
			+ "CWS" + File.separator + "certKey.pem";
	
	/**
	 * BCFKS is a BouncyCastle key store format, available only once that provider is registered.
	 */
	public static final String STORE_TYPE = "BCFKS";

	public static void main(String[] args) throws URISyntaxException, MalformedURLException {
		System.out.println(" " + CA_CERT_FILE_PATH + "\n"
				+ CA_PRIVATE_KEY_FILE_PATH + "\n" + WSL_CERT_FILE_PATH + "\n"
				+ WSL_PRIVATE_KEY_FILE_PATH + "\n" + CWS_CERT_KEY_FILE_PATH);		
		// The multi-argument URI constructor percent-encodes characters that are illegal in the
		// query, so each space in "a=b d&c = d" becomes %20.
		URI uri = new URI("https",null,"//localhost","a=b d&c = d",null);	
	    uri.toURL();
	    System.out.println(uri.toString());
	    
	    String clientFilter = "0";
	    String query = new StringBuilder()
				.append("(vmdisplayname contains '").append(clientFilter)
				.append("'").append(" OR ").append("vmhostname contains ")
				.append("'").append(clientFilter).append("'").append(" OR ")
				.append("vmdnsname contains ").append("'").append(clientFilter)
				.append("'").append(" OR ").append("biosuuid contains ")
				.append("'").append(clientFilter).append("'").append(" OR ")
				.append("instanceuuid contains ").append("'").append(clientFilter)
				.append("'").append(")").toString();
	    
	    //Need to construct like this to get the string representation correctly - 
	     URL url = new URL("https://localhost:8080/image/vm?"+query);
	     // The URL string constructor does no encoding, so the spaces and quotes in the query stay
	     // as typed.
	     System.out.println(url.toString());
	     
	    //The multi-argument URI constructor quotes the illegal characters in the query
	    URI imageQueryUri = new URI("https", null, "localhost", 8443, "/iamge/vm", query, null);
	    // toASCIIString additionally escapes any non-ASCII characters, giving a string the URL
	    // constructor on the next line can accept.
	    System.out.println(imageQueryUri.toASCIIString());
	    System.out.println(new URL(imageQueryUri.toASCIIString()));
	}
}
