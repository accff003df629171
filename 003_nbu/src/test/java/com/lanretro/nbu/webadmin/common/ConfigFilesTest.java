/*
 * Checks where configuration files are found and how they are read. The web-service config comes
 * from a file named by a system property. security.conf comes from the classpath, both as a loose
 * file in SecurityConfigUtils' package and as an entry in a jar.
 */
package com.lanretro.nbu.webadmin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanretro.nbu.sf.util.SecurityConfigUtils;
import com.netbackup.common.config.ConfigUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigFilesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Besides the three config fields, loading is expected to publish the master hostname as the
     * NB_HOSTNAME system property.
     */
    @Test
    public void webServiceConfigIsReadFromTheNamedFile() throws Exception {
        File conf = tmp.newFile("nbwebservice.conf");
        Files.write(conf.toPath(), ("nbwebservice.hostname=web1.example\n"
                + "nbwebservice.masterHostname=master1.example\nnbwebservice.enable=true\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty(NbWebServiceConfigManager.KEY_CONF_FILENAME, conf.getPath());

        NbWebServiceConfig config = NbWebServiceConfigManager.getInstance().getConfig();
        assertEquals("web1.example", config.getHostname());
        assertEquals("master1.example", config.getMasterHostname());
        assertEquals("master1.example", System.getProperty("NB_HOSTNAME"));
        assertTrue(config.isServiceEnable());
    }

    @Test
    public void securityConfReplacesOnlyTheKeysItHolds() throws Exception {
        // security.conf is looked up in SecurityConfigUtils' package; test classes come first
        File conf = new File(new File(SecurityConfigUtils.class.getResource("/").toURI()), "com/lanretro/nbu/sf/util/security.conf");
        conf.getParentFile().mkdirs();
        // Hostname and vxss port override the defaults. The non-numeric pbx port falls back to
        // 1556, and user name and major version keep admin and 6.
        Files.write(conf.toPath(), "vxss.hostname=vxss1.example\nvxss.portnumber=3821\nvxss.pbxportnumber=oops\n"
                .getBytes(StandardCharsets.UTF_8));
        try {
            SecurityConfigUtils security = new SecurityConfigUtils();
            assertEquals("vxss1.example", security.getHostName());
            assertEquals(3821, security.getVxssPortNumber());
            assertEquals(1556, security.getPbxPortNumber());
            assertEquals("admin", security.getUserName());
            assertEquals(6, security.getVxssMajorVersion());
        } finally {
            // Deleting in finally stops this file from affecting other tests that read
            // security.conf from the same classes directory.
            conf.delete();
        }
    }

    @Test
    public void securityConfIsReadFromAJar() throws Exception {
        File jar = tmp.newFile("conf.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("com/lanretro/nbu/sf/util/security.conf"));
            out.write("vxss.hostname=vxss2.example\n".getBytes(StandardCharsets.UTF_8));
        }
        // SecurityConfigUtils loaded apart, by a loader that finds security.conf in the jar
        try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL(),
                SecurityConfigUtils.class.getProtectionDomain().getCodeSource().getLocation(),
                ConfigUtility.class.getProtectionDomain().getCodeSource().getLocation()},
                ClassLoader.getSystemClassLoader().getParent())) {
            // The loader's parent is the system loader's parent, so the test classpath is not
            // consulted. The class and its security.conf resolve only from the jar and the two
            // listed code sources.
            Class<?> c = loader.loadClass(SecurityConfigUtils.class.getName());
            // Reflection is needed because this Class is distinct from the test's own
            // SecurityConfigUtils type, so a cast would fail.
            assertEquals("vxss2.example", c.getMethod("getHostName").invoke(c.getConstructor().newInstance()));
        }
    }
}
