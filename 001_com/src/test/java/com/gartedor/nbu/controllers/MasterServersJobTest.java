/*
 * Adds a NetBackup master server through the plug-in's service bean, then checks the effects in
 * three places: REST answers from the running web app, the saved settings and the certificate file
 * in the data directory. One PluginHost and one MasterHost are made in start() and shared by every
 * test. Both SavedFile objects exist before the host starts, and stop() restores them only after
 * the host has stopped. The tests that add localhost remove it again in a finally block, so a
 * failed assertion does not leave it listed for the next test.
 */
package com.gartedor.nbu.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanretro.nbu.NBUMonitorService.NBUMonitorService;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Master servers added, validated and removed through the service's public calls, listed by /NBUMonitor. */
public class MasterServersJobTest {
   /**
    * Directory where the tests look for each master's certificate file, taken from SavedFile so
    * both use the same location.
    */
   private static final File DATA = SavedFile.DATA;
   private static PluginHost host;
   private static MasterHost masters;
   private static SavedFile settings, truststore;

   @BeforeClass
   public static void start() throws Exception {
      // Made before the host starts; stop() calls restore() on both after the host is down.
      settings = new SavedFile("settings.properties");
      truststore = new SavedFile("netbackup");
      host = new PluginHost(PluginHost.SAMPLE_SESSION);
      masters = new MasterHost();
   }

   @AfterClass
   public static void stop() throws Exception {
      // The host is stopped before the files are restored, so the running plug-in cannot write to
      // them after the restore.
      host.stop();
      settings.restore();
      truststore.restore();
   }

   @Test
   public void anAddedMasterIsListedAnsweredValidatedAndRemoved() throws Exception {
      NBUMonitorService service = host.service();
      // MasterHost.add returns false rather than throwing when the add does not succeed, so the
      // result is asserted.
      assertTrue(masters.add(service, "localhost"));
      try {
         assertTrue(new File(DATA, "localhost.cert").exists());
         assertTrue(host.get("/NBUMonitor/masterServers").body.contains("\"localhost\""));
         // The body is compared as a bare string, not parsed as JSON.
         assertEquals("812000", host.get("/NBUMonitor/masterServerVersion?masterServer=localhost").body);
         assertTrue(service.validateMasterServer("localhost"));
         // The entry is stored as name, colon, port; the colon is escaped with a backslash because
         // java.util.Properties escapes ':' when it stores a value.
         assertTrue(settings.read().contains("MasterServers=localhost\\:" + masters.port));

         // the same master again, by name or by address
         byte[] zip = Files.readAllBytes(new File(masters.outDir, "localhost.zip").toPath());
         // Adding the same master twice must fail both under its name and under its loopback
         // address, so duplicates are caught by address as well as by name.
         for (String name : new String[] { "localhost", "127.0.0.1" }) {
            try {
               service.addMasterServer(name, masters.port, "localhost.zip", zip);
               // fail throws AssertionError, an Error, which the catch (Exception) below does not
               // catch, so an add that succeeds still fails the test.
               fail(name);
            } catch (Exception e) {
               assertTrue(e.getMessage(), e.getMessage().contains("already exists"));
            }
         }
      } finally {
         // In finally so the master is removed even when an assertion above fails.
         assertTrue(service.removeMasterServer("localhost"));
      }
      assertFalse(host.get("/NBUMonitor/masterServers").body.contains("\"localhost\""));
      assertFalse(new File(DATA, "localhost.cert").exists());
      // After removal, validateMasterServer throws with the catalog message instead of returning
      // false.
      try {
         service.validateMasterServer("localhost");
         fail();
      } catch (Exception e) {
         assertEquals("Failed to find NetBackup master server information in the catalog for localhost.", e.getMessage());
      }
   }

   @Test
   public void aMasterGivenByItsAddressIsValidatedAndRemoved() throws Exception {
      NBUMonitorService service = host.service();
      assertTrue(masters.add(service, "localhost"));
      try {
         // 127.0.0.1 is the address of the added name localhost
         assertTrue(service.validateMasterServer("127.0.0.1"));
         // Removing by address must clear the list entry, the settings entry and the certificate.
         assertTrue(service.removeMasterServer("127.0.0.1"));
         assertFalse(host.get("/NBUMonitor/masterServers").body.contains("\"localhost\""));
         assertFalse(settings.read().contains("MasterServers=localhost"));
         assertFalse(new File(DATA, "localhost.cert").exists());
      } finally {
         // Cleans up only if removal by address left the name listed, so a removal that already
         // succeeded is not repeated.
         if (service.getMasterServers().contains("localhost"))
            service.removeMasterServer("localhost");
      }
   }

   @Test
   public void aMasterThatDoesNotAnswerIsNotAdded() throws Exception {
      // a loopback address where no master listens
      byte[] zip = Files.readAllBytes(new File(masters.outDir, "localhost.zip").toPath());
      try {
         // Uses the port of the running master on an address where nothing listens, so the add
         // fails while connecting.
         host.service().addMasterServer("127.0.0.9", masters.port, "localhost.zip", zip);
         fail();
      } catch (Exception e) {
         assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to communicate with NetBackup master server 127.0.0.9"));
      }
      // A failed add must leave no list entry and no certificate.
      assertFalse(host.service().getMasterServers().contains("127.0.0.9"));
      assertFalse(new File(DATA, "127.0.0.9.cert").exists());
      PluginHost.Response version = host.get("/NBUMonitor/masterServerVersion?masterServer=127.0.0.9");
      // Asking for the version of a master that was never added answers 500, with the message in
      // the body.
      assertEquals(500, version.status);
      assertTrue(version.body, version.body.contains("127.0.0.9 not found in the list of added master servers"));
   }
}
