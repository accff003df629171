/*
 * Writes one freshly generated RSA private key to two PEM files, one unencrypted and one
 * AES-128-CBC encrypted, then checks that PrivateKeyUtils reads both back to the same key bytes
 * and refuses the encrypted file under a wrong password.
 */
package com.lanretro.nbu.web.goodies;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrivateKeyUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Wraps a fixed string as the callback the loader asks for the decryption password; each call
     * returns a new char array.
     */
    private static PrivateKeyUtils.IPasswordCallback password(final String pw) {
        return new PrivateKeyUtils.IPasswordCallback() {
            @Override
            public char[] getPassword() {
                return pw.toCharArray();
            }
        };
    }

    @Test
    public void loadsPlainAndEncryptedPemKeys() throws Exception {
        PrivateKeyUtils utils = PrivateKeyUtils.getInstance((String) null); // installs the BC provider
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair pair = gen.generateKeyPair();
        File plain = tmp.newFile("plain.pem");
        File encrypted = tmp.newFile("encrypted.pem");
        try (JcaPEMWriter w = new JcaPEMWriter(new FileWriter(plain))) {
            w.writeObject(pair.getPrivate());
        }
        try (JcaPEMWriter w = new JcaPEMWriter(new FileWriter(encrypted))) {
            // The encryptor names the BC provider, so it relies on getInstance above having run
            // first.
            w.writeObject(pair.getPrivate(), new JcePEMEncryptorBuilder("AES-128-CBC").setProvider("BC").build("k3ypass".toCharArray()));
        }

        // Comparing getEncoded bytes checks the key material itself, not object identity.
        assertArrayEquals(pair.getPrivate().getEncoded(),
                utils.getPrivateKeyFromFile(plain.getPath(), null).getEncoded());
        assertArrayEquals(pair.getPrivate().getEncoded(),
                utils.getPrivateKeyFromFile(encrypted.getPath(), password("k3ypass")).getEncoded());
        try {
            // Only PrivateKeyDecryptionException passes; a returned key reaches fail(), and any
            // other exception type fails the test.
            utils.getPrivateKeyFromFile(encrypted.getPath(), password("wrong"));
            fail("a wrong password must not give a key");
        } catch (PrivateKeyUtils.PrivateKeyDecryptionException expected) {
        }
    }
}
