/*
 * Integration test for the deployed web app. Class setup builds a BCFKS clients keystore with
 * per-alias .config files and WSL client credentials signed by a test CA. It starts an echoing
 * HTTP back end and a client-auth HTTPS back end, writes proxy mappings to them onto the
 * classpath, then starts embedded Tomcat. Each test goes through call(), whose result folds
 * status, body (below 400 only) and the back end's X-Backend marker, so one equality checks both
 * proxying and refusal. Teardown stops everything and waits for the app's pool thread to end.
 */
package com.lanretro.nbu.webadmin.webservice.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanretro.nbu.wsf.config.https.utils.CertConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.catalina.startup.Tomcat;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Loads the web app from src/main/webapp/WEB-INF/web.xml into Tomcat, with plain and HTTPS back
 * ends on loopback, a clients keystore under VAR_GLOBAL and WSL credentials under NB_INSTALL_DIR.
 */
public class WebAppTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Setup stores clientsKeystore.bcfks with this password, and the CertConfig test opens it with
     * the same one.
     */
    private static final String STORE_PASSWORD = "<KEYSTORE_PASSWORD>";
    private static Tomcat tomcat;
    private static HttpServer backend;
    private static HttpsServer secureBackend;
    private static File clients;
    /**
     * goodToken and farToken have their certificates in the keystore and strangerToken does not.
     * expiredToken presents an outdated certificate for an alias that holds a renewed one.
     */
    private static String goodToken;
    private static String farToken;
    private static String strangerToken;
    private static String expiredToken;

    static KeyPair keyPair() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        return gen.generateKeyPair();
    }

    /**
     * Validity runs from one minute ago to one day ahead (-60000 to 86400000 ms), so the
     * certificate is valid as soon as it is made.
     */
    static X509Certificate cert(String cn, KeyPair subject, String issuer, KeyPair signer) throws Exception {
        return cert(cn, subject, issuer, signer, -60000, 86400000L);
    }

    /**
     * Serial is the current time in ms plus the CN's hash, so certificates made together for
     * different CNs usually differ. from and to are millisecond offsets from now.
     */
    static X509Certificate cert(String cn, KeyPair subject, String issuer, KeyPair signer, long from, long to)
            throws Exception {
        long now = System.currentTimeMillis();
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                new X500Name("CN=" + issuer), BigInteger.valueOf(now).add(BigInteger.valueOf(cn.hashCode())),
                new Date(now + from), new Date(now + to), new X500Name("CN=" + cn), subject.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivate())));
    }

    static String pem(Object o) throws IOException {
        StringWriter sw = new StringWriter();
        try (JcaPEMWriter w = new JcaPEMWriter(sw)) {
            w.writeObject(o);
        }
        return sw.toString();
    }

    /** A self-signed client certificate as a header token (tabs for newlines). */
    static String client(KeyStore store, String cn, boolean stored) throws Exception {
        // When stored, the certificate is trusted under its CN as alias. Either way its PEM lines
        // are joined with tabs, because a header value cannot carry line breaks.
        KeyPair kp = keyPair();
        X509Certificate c = cert(cn, kp, cn, kp);
        if (stored) {
            store.setCertificateEntry(cn, c);
        }
        return pem(c).replace("\n", "\t");
    }

    static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A length of -1 tells HttpServer no body follows, used for empty bodies and HEAD. Every
     * response is tagged X-Backend so call() can tell the back end answered.
     */
    static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        boolean none = b.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.getResponseHeaders().add("X-Backend", "echo");
        ex.sendResponseHeaders(status, none ? -1 : b.length);
        if (!none) {
            ex.getResponseBody().write(b);
        }
        ex.close();
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // A null stream, which getErrorStream can return when there is no error body, reads as an
        // empty string.
        for (int n; in != null && (n = in.read(b)) > 0;) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    @BeforeClass
    public static void startWebApp() throws Exception {
        // These system properties are set before Tomcat starts, so the app looks for the clients
        // keystore and WSL credentials under these temp folders.
        File varGlobal = tmp.newFolder("var_global");
        File nbInstall = tmp.newFolder("nb_install");
        System.setProperty("VAR_GLOBAL", varGlobal.getPath());
        System.setProperty("NB_INSTALL_DIR", nbInstall.getPath());
        java.security.Security.addProvider(new BouncyCastleProvider());

        clients = new File(varGlobal, "wsl/credentials/clients");
        KeyStore store = KeyStore.getInstance("BCFKS", "BC");
        store.load(null, null);
        goodToken = client(store, "nbclient", true);
        farToken = client(store, "farclient", true);
        client(store, "admclient", true);
        strangerToken = client(store, "stranger", false);
        // a client that presents its expired certificate; the store holds its renewed one
        KeyPair renewed = keyPair();
        store.setCertificateEntry("renewed", cert("renewed", renewed, "renewed", renewed));
        expiredToken = pem(cert("renewed", renewed, "renewed", renewed, -172800000L, -86400000L)).replace("\n", "\t");
        clients.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(clients, "clientsKeystore.bcfks"))) {
            store.store(out, STORE_PASSWORD.toCharArray());
        }
        write(new File(clients, "nbclient.config"), "IP = 127.0.0.1\n");
        write(new File(clients, "farclient.config"), "HOST = far.example\nIP = 10.0.0.0/8\n");
        write(new File(clients, "renewed.config"), "IP = 127.0.0.1\n");

        // CA, the WSL client credentials the proxy presents, and the HTTPS back end's certificate
        KeyPair ca = keyPair();
        KeyPair wsl = keyPair();
        KeyPair server = keyPair();
        X509Certificate caCert = cert("Test CA", ca, "Test CA", ca);
        File creds = new File(nbInstall, "var/websvccreds");
        write(new File(creds, "CA/cert.pem"), pem(caCert));
        write(new File(creds, "WSL/cert.pem"), pem(cert("wsl", wsl, "Test CA", ca)));
        write(new File(creds, "WSL/key.pem"), pem(wsl.getPrivate()));

        // Port 0 lets the OS pick a free port; the mappings below read the real one back from
        // getAddress.
        backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        backend.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String q = ex.getRequestURI().getRawQuery();
                if (ex.getRequestURI().getPath().endsWith("/gone")) {
                    reply(ex, 410, "");
                    return;
                }
                // Echoes method, path, raw query, the X-Test header and the body, and answers POST
                // with 201, so a test sees exactly what the proxy forwarded.
                reply(ex, "POST".equals(ex.getRequestMethod()) ? 201 : 200, ex.getRequestMethod() + " "
                        + ex.getRequestURI().getPath() + (q == null ? "" : "?" + q) + " x-test="
                        + ex.getRequestHeaders().getFirst("X-Test") + " body=" + read(ex.getRequestBody()));
            }
        });
        backend.start();

        // The server certificate names localhost and is signed by the CA. The same store is the
        // trust store, so client auth accepts only certificates chaining to that CA, such as the
        // WSL one.
        KeyStore serverStore = KeyStore.getInstance("PKCS12");
        serverStore.load(null, null);
        serverStore.setKeyEntry("server", server.getPrivate(), "pw".toCharArray(),
                new Certificate[] {cert("localhost", server, "Test CA", ca)});
        serverStore.setCertificateEntry("ca", caCert);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(serverStore, "pw".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(serverStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        secureBackend = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secureBackend.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                params.setNeedClientAuth(true); // the proxy must present the WSL certificate
            }
        });
        secureBackend.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                reply(ex, 200, "secure " + ex.getRequestURI().getPath());
            }
        });
        secureBackend.start();

        // the mappings the proxy filter reads from the classpath (test classes come first)
        String map = "<proxy>\n"
                + mapping("/nbwebservice/api", "http", "127.0.0.1", backend.getAddress().getPort(), "/base")
                + mapping("/nbwebservice/authenticate", "http", "127.0.0.1", backend.getAddress().getPort(), "/login")
                // the HTTPS back end's certificate names localhost, not its address
                + mapping("/nbwebservice/secure", "https", "localhost", secureBackend.getAddress().getPort(), "/sec")
                + mapping("/nbwebservice/byaddress", "https", "127.0.0.1", secureBackend.getAddress().getPort(), "/sec")
                + "</proxy>\n";
        // /secure and /byaddress reach the same HTTPS back end and differ only in host name, which
        // the byaddress case relies on.
        write(new File(new File(WebAppTest.class.getResource("/").toURI()), "config/proxy-url-mappings.xml"), map);

        // Port 0 again picks a free port. getConnector creates the default HTTP connector, whose
        // local port call() reads.
        tomcat = new Tomcat();
        tomcat.setBaseDir(tmp.newFolder("tomcat").getPath());
        tomcat.setPort(0);
        tomcat.getConnector();
        // Serving src/main/webapp at /nbwebservice runs its web.xml filters and listener as
        // deployed.
        tomcat.addWebapp("/nbwebservice", new File("src/main/webapp").getAbsolutePath());
        tomcat.start();
    }

    static String mapping(String path, String protocol, String host, int port, String to) {
        return "<urlDetails><path>" + path + "</path><forwardToDetails><protocol>" + protocol
                + "</protocol><host>" + host + "</host><port>" + port + "</port><path>" + to
                + "</path></forwardToDetails></urlDetails>\n";
    }

    /**
     * Returns the first live thread whose name starts with NbWebService-TP, or null if there is
     * none.
     */
    static Thread poolThread() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("NbWebService-TP") && t.isAlive()) {
                return t;
            }
        }
        return null;
    }

    @AfterClass
    public static void stopWebApp() throws Exception {
        // The pool thread is looked up before Tomcat stops; join then gives it up to five seconds
        // to end.
        Thread pool = poolThread();
        tomcat.stop();
        tomcat.destroy();
        backend.stop(0);
        secureBackend.stop(0);
        pool.join(5000);
        assertFalse("the listener stops the pool", pool.isAlive());
    }

    static String call(String method, String path, String token, String body) throws IOException {
        return call(method, path, token, body, "application/json");
    }

    /**
     * Sends X-Test t1 on every request. The result is status, a space, the body only below 400,
     * then [marker] if X-Backend came back, e.g. "410  [echo]" for the gone path.
     */
    static String call(String method, String path, String token, String body, String type) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:"
                + tomcat.getConnector().getLocalPort() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Test", "t1");
        if (token != null) {
            c.setRequestProperty("service-auth-token", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request. For 400 and above getInputStream would throw, so the
        // error stream is read instead.
        int status = c.getResponseCode();
        String text = read(status < 400 ? c.getInputStream() : c.getErrorStream());
        String marker = c.getHeaderField("X-Backend");
        return status + " " + (status < 400 ? text : "") + (marker == null ? "" : " [" + marker + "]");
    }

    @Test
    public void listenerStartsTheThreadPool() {
        assertTrue(poolThread() != null);
    }

    /**
     * %26, %3D and %2B in the query must reach the back end unchanged, and the JSON body keeps its
     * newlines. The form body is forwarded rather than consumed as parameters, and /api becomes
     * /base.
     */
    @Test
    public void validTokenIsProxiedToTheBackEnd() throws Exception {
        // the client's query, body, status and headers as they are
        assertEquals("200 GET /base/items/5?q=a%26b%3Dc&r=1%2B1 x-test=t1 body= [echo]",
                call("GET", "/nbwebservice/api/items/5?q=a%26b%3Dc&r=1%2B1", goodToken, null));
        assertEquals("201 POST /base/items x-test=t1 body={\n  \"a\": 1\n} [echo]",
                call("POST", "/nbwebservice/api/items", goodToken, "{\n  \"a\": 1\n}"));
        assertEquals("201 POST /base/items?x=1 x-test=t1 body=f=1&g=2 [echo]",
                call("POST", "/nbwebservice/api/items?x=1", goodToken, "f=1&g=2", "application/x-www-form-urlencoded"));
        assertEquals("410  [echo]", call("GET", "/nbwebservice/api/gone", goodToken, null));
        assertEquals("200  [echo]", call("HEAD", "/nbwebservice/api/items", goodToken, null));
    }

    /**
     * /secure works because the proxy presents the WSL certificate and the back end's certificate
     * names localhost. /byaddress gets 500 with no marker, since that certificate does not match
     * 127.0.0.1.
     */
    @Test
    public void httpsBackEndIsReachedWithTheWslCredentials() throws Exception {
        assertEquals("200 secure /sec/x [echo]", call("GET", "/nbwebservice/secure/x", goodToken, null));
        assertEquals("certificate not for that host", "500 ", call("GET", "/nbwebservice/byaddress/x", goodToken, null));
    }

    @Test
    public void bypassUrlNeedsNoToken() throws Exception {
        // No token, yet the request reaches the back end, so this path skips the token check.
        assertEquals("200 GET /login x-test=t1 body= [echo]", call("GET", "/nbwebservice/authenticate", null, null));
    }

    /**
     * No [echo] in these results shows the back end was never called. Each case fails one check:
     * no header, unparseable certificate, CN not in the keystore, loopback outside farclient's
     * list, and expired dates.
     */
    @Test
    public void missingOrInvalidTokenIsRefused() throws Exception {
        assertEquals("401 ", call("GET", "/nbwebservice/api/items", null, null));
        assertEquals("401 ", call("GET", "/nbwebservice/api/items", "not a certificate", null));
        assertEquals("unknown CN", "401 ", call("GET", "/nbwebservice/api/items", strangerToken, null));
        assertEquals("host not allowed", "401 ", call("GET", "/nbwebservice/api/items", farToken, null));
        assertEquals("expired", "401 ", call("GET", "/nbwebservice/api/items", expiredToken, null));
    }

    @Test
    public void unmappedPathGoesDownTheChain() throws Exception {
        // With a valid token but no matching mapping, no back end answers and Tomcat returns 404.
        assertEquals("404 ", call("GET", "/nbwebservice/nothing/here", goodToken, null));
    }

    @Test
    public void certConfigAddsListsAndDeletesAliases() throws Exception {
        String ks = new File(clients, "clientsKeystore.bcfks").getPath();
        CertConfig adm = new CertConfig(clients.getPath() + File.separator, "admclient", ks, STORE_PASSWORD);
        assertTrue(adm.addProperty("HOST", "web1.example"));
        assertTrue(adm.addProperty("IP", "192.168.1.0/24"));
        assertFalse("duplicate", adm.addProperty("HOST", "WEB1.example"));
        assertArrayEquals(new String[] {"HOST = web1.example", "IP = 192.168.1.0/24"}, adm.listProperties());
        // The two-argument form reads the same alias file without the keystore; this path lacks
        // the trailing separator used above.
        assertTrue(new CertConfig(clients.getPath(), "admclient").checkAltNames("192.168.1.7"));

        assertTrue(adm.deleteProperty("HOST", "web1.example"));
        assertArrayEquals(new String[] {"IP = 192.168.1.0/24"}, adm.listProperties());
        assertTrue(adm.deleteProperty("IP", "192.168.1.0/24"));
        assertFalse("empty alias file removed", new File(clients, "admclient.config").exists());

        CertConfig unknown = new CertConfig(clients.getPath(), "stranger", ks, STORE_PASSWORD);
        assertFalse(unknown.addProperty("HOST", "web1.example"));
    }
}
