/*
 * Parses PEM-encoded X.509 certificates with Bouncy Castle and decides whether to accept them.
 * validateClientCertificate takes the first CN from the client certificate's subject and matches
 * it to the remote host, either directly or through CertConfig after confining the name to the
 * clients folder. It then loads the BCFKS keystore from that folder and requires the certificate
 * stored under that CN, and the client certificate, to both be currently valid, and the client
 * certificate to verify against the stored certificate's public key. validateCertificate instead
 * verifies a certificate against the public key from the CA certificate at
 * SSLConfigConstants.CA_CERT_FILE_PATH. main runs both checks against local files.
 */
package com.lanretro.nbu.wsf.config.https.utils;

import com.netbackup.logging.core.ILogger;
import com.netbackup.logging.core.LoggerFactory;
import com.lanretro.nbu.sf.exception.CommonServicesException;
import com.lanretro.nbu.wsf.config.LoggingUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;

/**
 * A utility class to aid in client cert validation
 *
 */
public class X509CertificateChainValidator {

    /**
     * Used by the two validate methods; the PEM parsing helpers report errors through LoggingUtils
     * instead.
     */
    private static final ILogger logger = LoggerFactory.getLogger(X509CertificateChainValidator.class);

    static {
        // Runs once when the class loads, so the "BC" provider named by the converters and the
        // BCFKS keystore type are available before any method is called.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Only the first PEM object in the string is read. The method returns null when there is no
     * object or it is not a certificate, and also when parsing fails, because errors are logged
     * rather than thrown.
     */
    public static X509Certificate getCertificateFromPem(String clientCertificate) {

        X509Certificate cert = null;
        try {

            PEMParser pemParser = new PEMParser(new StringReader(clientCertificate));
            Object object = pemParser.readObject();
            if (!(object instanceof X509CertificateHolder)) {
                return null;
            }
            X509CertificateHolder certHolder = (X509CertificateHolder) object;
            cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(certHolder);

        } catch (FileNotFoundException e) {
            LoggingUtils.printError("FileNotFoundException ", e);
        } catch (IOException e) {
            LoggingUtils.printError("IOException ", e);
        } catch (CertificateException e) {
            LoggingUtils.printError("CertificateException ", e);
        }

        return cert;
    }

    public boolean validateClientCertificate(String clientCertificateString, String remoteHost) {

        boolean certValidationStatus = false;
        // A null result covers both unparseable input and PEM that holds something other than a
        // certificate, so one check rejects both.
        X509Certificate clientCertificate = getCertificateFromPem(clientCertificateString);
        if (clientCertificate == null || clientCertificateString.isEmpty()) {
                logger.error("Unable to get the X509Certificate from the certificate string (sent by the client)...");
                return false;
            }

        // Checked before any file system or keystore work, because the host name is needed for the
        // CN match below.
        if (remoteHost == null || remoteHost.isEmpty()) {
            logger.error("Unable to get remote host name from where the request has been initiated...");
            return false;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Received certificate from client :" + remoteHost);
        }
        FileInputStream wslKeystoreData = null;
        try {
            /*
             * Get the alias for client certificate using X500Name
             */
            X500Name x500Name = new JcaX509CertificateHolder(clientCertificate).getSubject();
            // Takes the first CN in the subject. A subject without a CN gives an empty array, and
            // the resulting ArrayIndexOutOfBoundsException is not among the caught types, so it
            // reaches the caller.
            RDN cn = x500Name.getRDNs(BCStyle.CN)[0];
            // The CN value becomes the alias for both the keystore entry and the CertConfig
            // lookup; for example, subject "CN=host1,O=x" gives the alias "host1".
            String alias = IETFUtils.valueToString(cn.getFirst().getValue());

            if (logger.isDebugEnabled()) {
                logger.debug("Extracted alias aka client name as : " + alias);
            }
            
            // Built from the VAR_GLOBAL system property with a trailing separator; for example,
            // VAR_GLOBAL=/opt/var gives /opt/var/wsl/credentials/clients/.
            String clientsFolder = System.getProperty("VAR_GLOBAL") +File.separator +"wsl"+ File.separator + "credentials" + File.separator
                         + "clients" + File.separator;
            
            // The comparison ignores case, so CN "Host1" with remote host "host1" skips the
            // alternate-name lookup and goes straight to the keystore check.
            if (!alias.equalsIgnoreCase(remoteHost)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Loading certificate configuration file, folder: " + clientsFolder
                            + "name: "
                            + alias);
                }
                // Both paths are canonicalised so that an alias containing ".." or separators is
                // resolved before the check. The appended separator stops a sibling such as
                // "clientsX" from passing the prefix test, while "clients/../x" resolves outside
                // the folder and is rejected.
                String clientsFolderPath = new File(clientsFolder).getCanonicalPath() + File.separator;
                if (!new File(clientsFolder, alias).getCanonicalPath().startsWith(clientsFolderPath)) {
                    logger.error("Name from certificate does not refer to an entry in the clients folder, name from certificate:"
                            + alias);
                    return false;
                }
                // Built only once the alias is known to stay inside clientsFolder. A false result
                // from checkAltNames ends validation with false.
                CertConfig cconf = new CertConfig(clientsFolder, alias);
                if (!cconf.checkAltNames(remoteHost)) {
                    logger.error("Remote host name does not match the name in the certificate, remote name:" + remoteHost
                            + ", name from certificate:" + alias);
                    return false;
                }
                else {
                    logger.debug("Remote host name matched via alternate names, remote name:" + remoteHost
                            + ", name from certificate:" + alias);
                }
            }

            /*
             * Verify the certificate received from the client: valid now and signed with
             * the key of the certificate in the keystore
             */
            
            if (logger.isDebugEnabled()) {
                logger.debug("WSL client keystore path  : " + clientsFolder);
            }

            // clientsFolder already ends in a separator, so this path contains a doubled
            // separator, which file systems read as one. A missing keystore raises
            // FileNotFoundException, which is caught below.
            wslKeystoreData = new FileInputStream(clientsFolder + File.separator + "clientsKeystore.bcfks");

            // The BCFKS type comes from the provider registered in the static block; without it,
            // getInstance throws KeyStoreException.
            KeyStore wslCredentials = KeyStore.getInstance("BCFKS");
            wslCredentials.load(wslKeystoreData, "<KEYSTORE_PASSWORD>".toCharArray());

            // The CN alias selects the stored certificate. A missing entry returns false without
            // logging; the finally block still closes the stream.
            X509Certificate wslStoredCertificate = (X509Certificate) wslCredentials.getCertificate(alias);
            if (wslStoredCertificate == null)
                return false;
            // The checks run in this order: stored certificate validity, then client certificate
            // validity, then the signature. Each failure throws a CertificateException subtype or
            // SignatureException, which leaves the status false.
            wslStoredCertificate.checkValidity();
            clientCertificate.checkValidity();
            // Passes only if the client certificate was signed with the key of the certificate
            // stored under its CN.
            clientCertificate.verify(wslStoredCertificate.getPublicKey());

            certValidationStatus = true;
            logger.debug("Valid certificate presented by the client. Client authentication successful.");

        } catch (CertificateEncodingException e) {
            logger.error("CertificateEncodingException " + e);
        } catch (FileNotFoundException e) {
            logger.error("FileNotFoundException " + e);
        } catch (KeyStoreException e) {
            logger.error("KeyStoreException " + e);
        } catch (NoSuchAlgorithmException e) {
            logger.error("NoSuchAlgorithmException " + e);
        } catch (CertificateException e) {
            logger.error("CertificateException " + e);
        } catch (IOException e) {
            logger.error("IOException " + e);
        } catch (InvalidKeyException e) {
            logger.error("InvalidKeyException " + e);
        } catch (NoSuchProviderException e) {
            logger.error("NoSuchProviderException " + e);
        } catch (SignatureException e) {
            logger.error("SignatureException " + e);
        } finally {
        	// The stream is closed on every path once it has been opened, including the early
        	// return for a missing alias. A failure while closing is only logged, so it cannot
        	// change the result.
        	if (wslKeystoreData != null) {
        		try {
					wslKeystoreData.close();
				} catch (IOException e) {
					logger.error("Ignoring exception.", e);
				}
        	}
        	
        }

        return certValidationStatus;
    }

    /**
     * Reads the first PEM object from the file. It returns that certificate's public key, or null
     * if the object is not a certificate or reading fails.
     */
    public PublicKey getPublicKeyFromPem(String filePath) {

        PublicKey publicKey = null;

        try (PEMParser pemParser = new PEMParser(new FileReader(new File(filePath)))) {
            Object object = pemParser.readObject();
            if (object instanceof X509CertificateHolder) {
                X509CertificateHolder certHolder = (X509CertificateHolder) object;
                X509Certificate cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(certHolder);
                publicKey = cert.getPublicKey();
            }
        } catch (FileNotFoundException e) {
            LoggingUtils.printError("FileNotFoundException ", e);
        } catch (IOException e) {
            LoggingUtils.printError("IOException ", e);
        } catch (CertificateException e) {
            LoggingUtils.printError("CertificateException ", e);
        }

        return publicKey;
    }

    /**
     * Reads the whole file into a string in 1024-character chunks, appending only numRead
     * characters each time so the tail of the final short read adds no padding. Only the test
     * methods below use it.
     */
    private static String readFileAsString(String filePath) throws IOException {

        StringBuffer fileData = new StringBuffer(1000);
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))){
        	
        	char[] buf = new char[1024];
        	int numRead = 0;

        	while ((numRead = reader.read(buf)) != -1) {
        		fileData.append(String.valueOf(buf, 0, numRead));
        		buf = new char[1024];
        	}
        }
        return fileData.toString();

    }
    
    
    /**
     * Throws CommonServicesException only for a null or empty CA path. Every parsing, validity or
     * signature failure is logged and returns false.
     */
    public boolean validateCertificate(String certificateString) throws IOException, CommonServicesException {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting CA certificate details from file :" + SSLConfigConstants.CA_CERT_FILE_PATH);
        }
        
        if (SSLConfigConstants.CA_CERT_FILE_PATH == null || SSLConfigConstants.CA_CERT_FILE_PATH.isEmpty()) {
            throw new CommonServicesException("Invalid CA certificate path");
        }

        // Reads the CA public key first; it is null if the CA file cannot be read or does not hold
        // a certificate.
        PublicKey publicKey = getPublicKeyFromPem(SSLConfigConstants.CA_CERT_FILE_PATH);

        try {
            // getBytes uses the platform default charset, which does not affect PEM text because
            // it is ASCII.
            PEMParser reader = new PEMParser(new InputStreamReader(new ByteArrayInputStream(certificateString.getBytes())));

            Object object = reader.readObject();

            if (!(object instanceof X509CertificateHolder)) {
                return false;
            }
            X509CertificateHolder certHolder = (X509CertificateHolder) object;

            X509Certificate cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(certHolder);

            // Validity is checked before the signature, and true is returned only when both pass.
            cert.checkValidity();
            cert.verify(publicKey);

            return true;

        } catch (FileNotFoundException e) {
            logger.error("FileNotFoundException " + e);
        } catch (IOException e) {
            logger.error("IOException " + e);
        } catch (CertificateExpiredException e) {
            logger.error("CertificateExpiredException " + e);
        } catch (CertificateNotYetValidException e) {
            logger.error("CertificateNotYetValidException " + e);
        } catch (InvalidKeyException e) {
            logger.error("InvalidKeyException " + e);
        } catch (CertificateException e) {
            logger.error("CertificateException " + e);
        } catch (NoSuchAlgorithmException e) {
            logger.error("NoSuchAlgorithmException " + e);
        } catch (NoSuchProviderException e) {
            logger.error("NoSuchProviderException " + e);
        } catch (SignatureException e) {
            logger.error("SignatureException " + e);
        }

        return false;

    }

    /**
     * Runs the CA-based check and then the client check against fixed local files, printing each
     * outcome.
     */
    public static void main(String[] args) throws IOException, CommonServicesException {

        testWSLCertificate();
        testValidateClientCertificate();

    }

    private static void testWSLCertificate() throws IOException, CommonServicesException {
        String certString = X509CertificateChainValidator.readFileAsString("D:\\cert.pem");
        System.out.println(certString);

        X509CertificateChainValidator validator = new X509CertificateChainValidator();

        if (validator.validateCertificate(certString)) {
            System.out.println("Certificate valid");
        } else {
            System.out.println("Certificate invalid ");
        }
    }

    private static void testValidateClientCertificate() throws IOException {

        // This file is passed to validateClientCertificate as the client certificate.
        String clientCertificateString = X509CertificateChainValidator.readFileAsString("d:/ap.pem");

        X509CertificateChainValidator cchValidator = new X509CertificateChainValidator();

        // "aaa" is the remote host, so the alternate-name path runs unless the certificate's CN
        // equals "aaa" (ignoring case).
        System.out.println(cchValidator.validateClientCertificate(clientCertificateString, "aaa"));

    }

}
