package com.lanretro.nbu.web.goodies;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.EncryptionException;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMException;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;

/**
 * Loads an RSA or other private key from a PEM or DER file into a JCE PrivateKey. Instances are
 * cached per log file name and write their progress to that log.
 */
public class PrivateKeyUtils {

	/**
	 * Codes returned by getASN1KeyType and switched on in readDERSequenceInBCObject.
	 */
	private static final int KEY_TYPE_UNKNOWN = -1;
	private static final int ASN1_KEY_TYPE_PKCS1 = 0;
	private static final int ASN1_KEY_TYPE_PKCS8 = 1;
	private static final int ASN1_KEY_TYPE_PKCS8_ENCRYPTED = 2;

	private IWriter logWriter;
	/**
	 * Keyed by log file name; the null key holds the instance that logs to the console.
	 */
	private static Map<String, PrivateKeyUtils> loggerHashMap = new HashMap<String, PrivateKeyUtils>();

	interface IPasswordCallback {
		char[] getPassword();
	}

	static class PrivateKeyParsingException extends Exception {
		PrivateKeyParsingException(Exception exception) {
			super(exception);
		}
	}

	static class PrivateKeyDecryptionException extends Exception {
		PrivateKeyDecryptionException(Exception exception) {
			super(exception);
		}
	}

	static class UnknownPrivateKeyFormatException extends Exception {
	}

	static {
		// Runs once per class load so that setProvider("BC") in getJCEKeyFromBCObject can find the
		// provider.
		Security.addProvider(new BouncyCastleProvider());
	}

	private PrivateKeyUtils() {

	}

	/**
	 * A cached instance for this name wins. A null or empty name logs to the console. If LogWriter
	 * cannot be created, it also falls back to the console and records the error there.
	 */
	public static PrivateKeyUtils getInstance(String logFileName) {

		if (loggerHashMap.containsKey(logFileName)) {
			return loggerHashMap.get(logFileName);
		}
		IWriter writer;
		try {
			if ((logFileName == null) || (logFileName.isEmpty())) {
				writer = new ConsoleWriter();
			} else {
				writer = LogWriter.getInstance(logFileName);
			}
		} catch (InstantiationException e) {
			writer = new ConsoleWriter();
			writer.write(
					"Error occurred while initializing the LogWriter. Exception: "
							+ e);
		}
		return getInstance(writer);
	}

	/**
	 * A LogWriter is looked up by its file name, and a ConsoleWriter or null shares the null key.
	 * Any other writer type gets a new instance stored under the null key.
	 */
	public static PrivateKeyUtils getInstance(IWriter writer) {

		String logFileName = null;
		if (writer instanceof LogWriter) {
			logFileName = ((LogWriter) writer).getLogFileName();
			if (loggerHashMap.containsKey(logFileName)) {
				return loggerHashMap.get(logFileName);
			}
		}
		if (((writer instanceof ConsoleWriter) || (writer == null)) && (loggerHashMap.containsKey(null))) {
			return loggerHashMap.get(null);
		} else {

			PrivateKeyUtils privateKeyUtils = new PrivateKeyUtils();
			// Stored under the name taken before a null writer is replaced, so console instances
			// sit under the null key.
			loggerHashMap.put(logFileName, privateKeyUtils);

			if (writer == null) {
				writer = new ConsoleWriter();
			}
			privateKeyUtils.logWriter = writer;
			return privateKeyUtils;
		}
	}

	/**
	 * Returns a PrivateKey object representing the private key read from the file
	 *
	 * @param keyFilePath  path of the key file containing the private key
	 * @param passwordCallback  callback to get the password to decrypt the private key file if needed
	 * @return an object representing the private key
	 * @throws IOException
	 * @throws UnknownPrivateKeyFormatException  if the KeyFormat is unknown
	 * @throws PrivateKeyDecryptionException  if there is some error while decrypting the private key
	 * @throws PrivateKeyParsingException if there is some error while parsing the the file into a sequence of ASN1 objects
	 */
	public PrivateKey getPrivateKeyFromFile(String keyFilePath,
											IPasswordCallback passwordCallback) throws IOException,
			UnknownPrivateKeyFormatException, PrivateKeyDecryptionException,
			PrivateKeyParsingException {

		// The same bytes are tried first as PEM text, then as raw DER.
		byte[] privateKeyBytes = getPrivateKeyInByteArray(keyFilePath);

		String privateKeyPEMString = new String(privateKeyBytes,
				StandardCharsets.US_ASCII);

		Object bCastlePrivateKeyObject = readPEMStringInBCObject(privateKeyPEMString);
		// A null result means no PEM object was found, which is the normal case for binary DER
		// input.
		if (bCastlePrivateKeyObject == null) {
			logWriter.write("Could not parse the file as PEM. Checking if it is DER encoded");
			// Try parsing the byte[] as der sequence.
			bCastlePrivateKeyObject = readDERSequenceInBCObject(privateKeyBytes);
		}

		if (bCastlePrivateKeyObject == null) {
			logWriter.write("Could not parse the ASN1 sequence");
			throw new UnknownPrivateKeyFormatException();
		}

		PrivateKey jCEPrivateKey = getJCEKeyFromBCObject(
				bCastlePrivateKeyObject, passwordCallback);
		if (jCEPrivateKey == null) {
			logWriter.write("Could not get the JCE from object");
			throw new UnknownPrivateKeyFormatException();
		}

		return jCEPrivateKey;
	}

	/**
	 * Reads the file and returns its content in the form of byte array
	 * 
	 * @param keyFilePath
	 *            path of the key file containing the private key
	 * @return a byte array consisting of the data from the file
	 * @throws IOException
	 */
	public byte[] getPrivateKeyInByteArray(String keyFilePath)
			throws IOException {

		byte[] privateKeyBytes;
		File file = new File(keyFilePath);
		try (FileInputStream fis = new FileInputStream(file); DataInputStream dis = new DataInputStream(fis)) {

			// The buffer is sized from the file length. An empty file gives a 0-byte buffer, so
			// read returns 0 and is reported as an IOException.
			privateKeyBytes = new byte[(int) file.length()];
			int readLength = dis.read(privateKeyBytes);
			if (readLength <= 0) {
				logWriter.write("Cannot read from data stream");
				throw new IOException("Cannot read the private key file");
			}
		} catch (IOException e) {
			logWriter.write("I/O Exception while reading the private key "
					+ e.getMessage());
			throw e;
		}
		return privateKeyBytes;
	}

	/**
	 * Returns a JCE {@link PrivateKey} corresponding to the
	 * bouncycastleKeyObject
	 * 
	 * @param bCastleKeyObject
	 *            BC Object containing the private key
	 * @param passwordCallback
	 *            callback to get the password if the key is encrypted
	 * @return a JCE private key
	 * @throws PrivateKeyDecryptionException
	 *             if there is some error while decrypting the private key
	 * @throws UnknownPrivateKeyFormatException
	 * @throws PrivateKeyParsingException
	 */
	public PrivateKey getJCEKeyFromBCObject(Object bCastleKeyObject, IPasswordCallback passwordCallback)
			throws PrivateKeyDecryptionException,
			UnknownPrivateKeyFormatException, PrivateKeyParsingException {

		// Dispatch on the BC object type. PEMKeyPair is plain PKCS#1, PrivateKeyInfo is plain
		// PKCS#8, PEMEncryptedKeyPair is encrypted PKCS#1, and PKCS8EncryptedPrivateKeyInfo is
		// encrypted PKCS#8. The password callback is only called for the two encrypted forms.
		try {
			JcaPEMKeyConverter converter = new JcaPEMKeyConverter()
					.setProvider("BC");

			char[] password;

			if (bCastleKeyObject instanceof PEMKeyPair) {

				logWriter.write("Getting private key from PKCS#1 structure");

				PEMKeyPair pemKeyPair = ((PEMKeyPair) bCastleKeyObject);
				KeyPair kp = converter.getKeyPair(pemKeyPair);
				return kp.getPrivate();
			} else if (bCastleKeyObject instanceof PrivateKeyInfo) {

				logWriter.write("Getting private key from PKCS#8 structure");

				PrivateKeyInfo privateKeyInfo = (PrivateKeyInfo) bCastleKeyObject;
				return converter.getPrivateKey(privateKeyInfo);
			} else if(bCastleKeyObject instanceof PEMEncryptedKeyPair) {

				logWriter.write("Getting private key from encrypted PKCS#1 structure");

				PEMEncryptedKeyPair ckp = ((PEMEncryptedKeyPair) bCastleKeyObject);
                // A null password is reported as a decryption failure, not as a format error.
                password = passwordCallback.getPassword();
				if (password == null) {
					throw new PrivateKeyDecryptionException(
							new Exception("Password is null"));
				}
				PEMDecryptorProvider decProv = new JcePEMDecryptorProviderBuilder().build(password);
				KeyPair kp = converter.getKeyPair(ckp
						.decryptKeyPair(decProv));
				// Overwrites the password chars once the key pair has been decrypted.
				clearPassword(password);
				return kp.getPrivate();
			} else if (!(bCastleKeyObject instanceof PKCS8EncryptedPrivateKeyInfo)) {

				logWriter.write("Unknown private key object of type "
						+ bCastleKeyObject.getClass().getName());
				throw new UnknownPrivateKeyFormatException();
			}

			logWriter.write("Getting private key from encrypted PKCS#8 structure");

			PKCS8EncryptedPrivateKeyInfo pkcs8EncryptedPrivateKeyInfo = (PKCS8EncryptedPrivateKeyInfo) bCastleKeyObject;
			JceOpenSSLPKCS8DecryptorProviderBuilder sslpkcs8DecryptorProviderBuilder = new JceOpenSSLPKCS8DecryptorProviderBuilder();
			sslpkcs8DecryptorProviderBuilder.setProvider("BC");

			password = passwordCallback.getPassword();
			if (password == null) {
				throw new PrivateKeyDecryptionException(
						new Exception("Password is null"));
			}
			InputDecryptorProvider inputDecryptorProvider = sslpkcs8DecryptorProviderBuilder
					.build(password);
			PrivateKeyInfo privateKeyInfo = pkcs8EncryptedPrivateKeyInfo
					.decryptPrivateKeyInfo(inputDecryptorProvider);
			clearPassword(password);
			return BouncyCastleProvider.getPrivateKey(privateKeyInfo);

		} catch (EncryptionException e) {
			logWriter
					.write("Error occurred while decrypting the PKCS#1 private key. "
							+ e.getMessage());
			throw new PrivateKeyDecryptionException(e);
		} catch (PEMException e) {
			logWriter
					.write("Error occurred while getting the PKCS#1 private key. "
							+ e.getMessage());
			throw new PrivateKeyParsingException(e);
		} catch (IOException e) {
			logWriter
					.write("Error occurred while decrypting the PKCS#1 private key. "
							+ e.getMessage());
			throw new PrivateKeyDecryptionException(e);
		} catch (OperatorCreationException | PKCSException e) {
			logWriter
					.write("Error occurred while decrypting the PKCS#8 private key. "
							+ e.getMessage());
			throw new PrivateKeyDecryptionException(e);
		}

	}

	// Fill the password array with zeroes
	public static void clearPassword(char[] password) {

		// Overwrites each char in place with the character '0', so the array no longer holds the
		// password. A null array throws NullPointerException.
		for (int i=0; i<password.length; i++) {
			password[i] = '0';
		}
	}

	/**
	 * Parse the private key as DER sequence for ASN1 objects and generates BC
	 * object accordingly. The caller can take a decision on the type of private
	 * key according to the type of BC object returned.
	 * 
	 * @param privateKeyBytes
	 * @return an Object of type PEMKeyPair or PrivateKeyInfo or
	 *         PKCS8EncryptedPrivateKeyInfo
	 * @throws IOException
	 * @throws PrivateKeyParsingException
	 * @throws UnknownPrivateKeyFormatException
	 */
	public Object readDERSequenceInBCObject(byte[] privateKeyBytes)
			throws IOException, PrivateKeyParsingException,
			UnknownPrivateKeyFormatException {

		final ASN1Sequence asn1Sequence;
		final int keyType;
		// Only the first ASN.1 object is read. For empty input, readObject and
		// ASN1Sequence.getInstance both yield null, which the check below turns into a parsing
		// exception.
		try (ASN1InputStream ais = new ASN1InputStream(privateKeyBytes)) {
			ASN1Primitive p = ais.readObject();

			asn1Sequence = ASN1Sequence.getInstance(p);
			if ((asn1Sequence == null) || (asn1Sequence.size() < 1)) {
				ais.close();
				logWriter.write("Cannot parse the private key into valid ASN1 sequences.");
				throw new PrivateKeyParsingException(new Exception(
						"Cannot parse the private key into valid ASN1 sequences."));
			}

			// The type is decided only by the number of elements in the top-level sequence.
			keyType = getASN1KeyType(asn1Sequence);
		} catch (IOException e) {
			logWriter.write("I/O Exception in readDERSequenceInBCObject "
					+ e.getMessage());
			throw e;
		}

		switch (keyType) {

			// Wraps a bare PKCS#1 RSAPrivateKey in a PEMKeyPair so it is handled like a PEM "RSA
			// PRIVATE KEY". The public key is rebuilt from the modulus and public exponent, with
			// the rsaEncryption algorithm and NULL parameters.
			case ASN1_KEY_TYPE_PKCS1:

				RSAPrivateKey rsaPrivateKey = RSAPrivateKey
						.getInstance(asn1Sequence);
				RSAPublicKey rsaPublicKey = new RSAPublicKey(
						rsaPrivateKey.getModulus(),
						rsaPrivateKey.getPublicExponent());
				AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(
						PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
				return new PEMKeyPair(new SubjectPublicKeyInfo(
						algorithmIdentifier, rsaPublicKey), new PrivateKeyInfo(
						algorithmIdentifier, rsaPrivateKey));
			case ASN1_KEY_TYPE_PKCS8:
				return PrivateKeyInfo.getInstance(asn1Sequence);
			case ASN1_KEY_TYPE_PKCS8_ENCRYPTED:
				// Parsed again from the raw bytes rather than from the sequence.
				return new PKCS8EncryptedPrivateKeyInfo(privateKeyBytes);
			default:
				logWriter
						.write("getASN1KeyType returned unknown private key format");
				throw new UnknownPrivateKeyFormatException();
		}
	}

	/**
	 * Parse the private key as PEM String and generates BC object accordingly.
	 * The caller can take a decision on the format of private key according to
	 * the type of BC object returned like PEMKeyPair, PrivateKeyInfo,
	 * PKCS8EncryptedPrivateKeyInfo
	 * 
	 * @param pemString
	 * @return an object representing the private key
	 * @throws IOException
	 */
	public Object readPEMStringInBCObject(String pemString) throws IOException {
		// Returns only the first PEM object in the string, or null if there is none.
		PEMParser pemParser = new PEMParser(new StringReader(pemString));
		return pemParser.readObject();
	}

	/**
	 * @param asn1Sequence
	 *            a DER sequence
	 * @return key type for which this function needs to call appropriate
	 *         function of BouncyCastle library to obtain the key in JCE's
	 *         PrivateKey format
	 * 
	 * 
	 */
	public int getASN1KeyType(ASN1Sequence asn1Sequence) {

		// EncryptedPrivateKeyInfo has 2 elements: algorithm and encrypted data. An RSAPrivateKey
		// has 9 elements (version, n, e, d, p, q, dP, dQ, qInv), or 10 with otherPrimeInfos.
		// PrivateKeyInfo has 3 elements (version, algorithm, key), or 4 with attributes. The sizes
		// do not overlap.
		if (asn1Sequence.size() == 2) {
			logWriter.write("Private key is in PKCS#8 format and encrypted");
			return ASN1_KEY_TYPE_PKCS8_ENCRYPTED;
		} else if ((asn1Sequence.size() == 9) || (asn1Sequence.size() == 10)) {
			logWriter.write("Private key is in PKCS#1 format");
			return ASN1_KEY_TYPE_PKCS1;
		} else if ((asn1Sequence.size() == 3) || (asn1Sequence.size() == 4)) {
			logWriter.write("Private key is in PKCS#8 format and not encrypted");
			return ASN1_KEY_TYPE_PKCS8;
		} else {
			logWriter.write("Private key is in unknown format");
			return KEY_TYPE_UNKNOWN;
		}
	}
}
