// Stand-in for the NetBackup master server: its HTTPS REST API under /nbwebservice, as the 001_com
// netbackup4j client calls it. One process serves every master of the data file, each on its own
// loopback address (the master's "address") and the port given on the command line.
package com.lanretro.nbu.stubs.master;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Usage: NbuMasterStub &lt;port&gt; &lt;dataFile&gt; &lt;outDir&gt; [token]
 * <p>
 * For each master it makes a CA and a server certificate signed by it, writes
 * outDir/&lt;master&gt;.zip (the CA as "&lt;master&gt;_WSL.pem" and the token as "authToken", the zip
 * addMasterServer takes) and outDir/&lt;master&gt;.token (the token alone), then serves HTTPS on
 * &lt;address&gt;:&lt;port&gt;. The token is generated per master unless given (it may be "").
 * The jobs it creates are appended to outDir/&lt;master&gt;.jobs (emptied at start), a JSON line each.
 */
public class NbuMasterStub {

	private static final long DAY_MS = 24L * 3600 * 1000;

	public static void main(String[] args) throws Exception {
		if (args.length < 3 || args.length > 4) {
			System.err.println("usage: NbuMasterStub <port> <dataFile> <outDir> [token]");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		JsonNode data = new ObjectMapper().readTree(new File(args[1]));
		File outDir = new File(args[2]);
		outDir.mkdirs();
		for (JsonNode master : data.path("masters")) {
			String name = master.path("name").getTextValue();
			String address = master.path("address").getTextValue();
			String token = args.length == 4 ? args[3] : newToken();
			SSLContext ssl = makeCertificates(name, new File(outDir, name + ".zip"), token);
			try (OutputStream out = new FileOutputStream(new File(outDir, name + ".token"))) {
				out.write(token.getBytes(StandardCharsets.UTF_8));
			}
			new File(outDir, name + ".jobs").delete();
			HttpsServer server = HttpsServer.create(
					new InetSocketAddress(InetAddress.getByName(address), port), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server.createContext("/nbwebservice", new MasterHandler((ObjectNode) master, token, new File(outDir, name + ".jobs")));
			server.start();
			System.out.println("master " + name + " listening on https://" + address + ":" + port
					+ "/nbwebservice, zip " + new File(outDir, name + ".zip").getPath());
		}
	}

	private static String newToken() {
		byte[] b = new byte[32];
		new SecureRandom().nextBytes(b);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}

	/**
	 * Makes the CA and the server certificate, writes the zip and returns a server context whose
	 * key entry holds the server certificate only (the client wants a chain of exactly one).
	 */
	private static SSLContext makeCertificates(String name, File zip, String token) throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair caKeys = gen.generateKeyPair();
		KeyPair serverKeys = gen.generateKeyPair();
		Date from = new Date(System.currentTimeMillis() - DAY_MS);
		Date to = new Date(System.currentTimeMillis() + 365 * DAY_MS);
		X500Name caName = new X500Name("CN=NetBackup stand-in CA for " + name);

		X509v3CertificateBuilder ca = new JcaX509v3CertificateBuilder(caName, BigInteger.ONE, from, to,
				caName, caKeys.getPublic());
		ca.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		ca.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		X509Certificate caCert = sign(ca, caKeys);

		X509v3CertificateBuilder leaf = new JcaX509v3CertificateBuilder(caName,
				BigInteger.valueOf(System.currentTimeMillis()), from, to, new X500Name("CN=" + name),
				serverKeys.getPublic());
		leaf.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
		boolean ip = name.matches("[0-9.]+|.*:.*");
		leaf.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(
				new GeneralName(ip ? GeneralName.iPAddress : GeneralName.dNSName, name)));
		X509Certificate serverCert = sign(leaf, caKeys);

		String pem = "-----BEGIN CERTIFICATE-----\n"
				+ Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
						.encodeToString(caCert.getEncoded())
				+ "\n-----END CERTIFICATE-----\n";
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(name + "_WSL.pem"));
			out.write(pem.getBytes(StandardCharsets.US_ASCII));
			out.closeEntry();
			out.putNextEntry(new ZipEntry("authToken"));
			out.write(token.getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}

		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("server", serverKeys.getPrivate(), pw, new Certificate[] { serverCert });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	private static X509Certificate sign(X509v3CertificateBuilder builder, KeyPair issuer) throws Exception {
		return new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuer.getPrivate())));
	}
}
