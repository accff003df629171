/*
 * Starts the plug-in once as the Web Client loads it, with a settings file that holds only
 * VIRTUALIZATION_HOSTS_SECURE_CONNECT_ENABLED=NO, and checks what its first REST answers give.
 * start() wraps settings.properties in SavedFile before overwriting it, and stop() restores it
 * after the host has stopped. The vCenter server tests swap the user session by writing a modified
 * copy of the sample session file and pointing the running host at it. They always switch back to
 * the sample session in finally, because the other tests expect the administrator's session.
 */
package com.gartedor.nbu.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The plug-in as the stand-in Web Client loads it: its web.xml, Spring XML and manifest. */
public class PluginStartTest {
   /**
    * Parses bodies without PluginHost.json, since some answers checked here are errors.
    */
   private static final ObjectMapper JSON = new ObjectMapper();
   private static PluginHost host;
   private static SavedFile settings;

   @BeforeClass
   public static void start() throws Exception {
      // the plug-in loaded with secure connect to the virtualization hosts turned off
      settings = new SavedFile("settings.properties");
      // Creates the data directory first, because Files.write fails when the parent directory does
      // not exist.
      SavedFile.DATA.mkdirs();
      // ISO-8859-1 is the encoding java.util.Properties uses when it loads from a byte stream.
      Files.write(new File(SavedFile.DATA, "settings.properties").toPath(),
            "VIRTUALIZATION_HOSTS_SECURE_CONNECT_ENABLED=NO\n".getBytes("ISO-8859-1"));
      host = new PluginHost(PluginHost.SAMPLE_SESSION);
   }

   @AfterClass
   public static void stop() throws Exception {
      host.stop();
      settings.restore();
   }

   @Test
   public void aboutInfoGivesTheVersionOfThePluginManifest() throws Exception {
      PluginHost.Response response = host.get("/NBUMonitor/aboutInfo");
      assertEquals(200, response.status);
      Map<?, ?> about = JSON.readValue(response.body, Map.class);
      // Version and release tag come from the manifest; createdDate is only checked for presence.
      assertEquals("1.0.0", about.get("version"));
      assertEquals("NBUMonitorService-1.0.0", about.get("releaseTag"));
      assertNotNull(about.get("createdDate"));
   }

   @Test
   public void vCenterServersListsOnlyServersWhereTheUserMayRecover() throws Exception {
      // The sample session's administrator may recover on vc1.local, so it is listed.
      assertEquals(Arrays.asList("vc1.local"), JSON.readValue(host.get("/NBUMonitor/vCenterServers").body, List.class));

      // the same vCenter in the session of a read-only user
      Properties session = new Properties();
      // Starts from the sample session, then changes only the service URL and the session cookie.
      session.load(new FileReader(PluginHost.SAMPLE_SESSION));
      session.setProperty("server.1.serviceUrl", new File("../stubs/vim25/inventory-sample.json").toURI().toString());
      session.setProperty("server.1.sessionCookie", "viewer@vsphere.local");
      // A temporary file, deleted in finally.
      File viewer = File.createTempFile("viewer-session", ".properties");
      try (OutputStream out = new FileOutputStream(viewer)) {
         session.store(out, null);
      }
      try {
         // useSession sets a system property, so the running host picks up the new session without
         // a restart.
         host.useSession(viewer.getPath());
         // The read-only user gets an empty list, not an error.
         assertEquals(Collections.emptyList(), JSON.readValue(host.get("/NBUMonitor/vCenterServers").body, List.class));
      } finally {
         // Switched back even if an assertion fails, so later tests see the administrator session
         // again.
         host.useSession(PluginHost.SAMPLE_SESSION);
         viewer.delete();
      }
   }

   @Test
   public void vCenterServersOfRequestsServedAtOnceAreThoseOfTheirOwnSession() throws Exception {
      // vc1.local as the sample's administrator, vc2.local (the same inventory) as a read-only user
      Properties session = new Properties();
      session.load(new FileReader(PluginHost.SAMPLE_SESSION));
      session.setProperty("server.1.serviceUrl", new File("../stubs/vim25/inventory-sample.json").toURI().toString());
      // server.2 copies the service URL and thumbprint of server.1, so both vCenters share the
      // same inventory.
      for (String key : new String[] { "serviceUrl", "thumbprint" }) {
         session.setProperty("server.2." + key, session.getProperty("server.1." + key));
      }
      session.setProperty("server.2.name", "vc2.local");
      session.setProperty("server.2.serviceGuid", "22222222-2222-3333-4444-555555555555");
      // Only the cookie differs: administrator on vc1.local, viewer on vc2.local.
      session.setProperty("server.2.sessionCookie", "viewer@vsphere.local");
      File file = File.createTempFile("two-vcenters", ".properties");
      try (OutputStream out = new FileOutputStream(file)) {
         session.store(out, null);
      }
      // 100 requests on 4 threads run at once. Each answer must list only vc1.local; vc2.local
      // showing up would mean the viewer's result leaked into another request.
      ExecutorService requests = Executors.newFixedThreadPool(4);
      try {
         host.useSession(file.getPath());
         List<Future<String>> answers = new ArrayList<Future<String>>();
         for (int i = 0; i < 100; i++) {
            answers.add(requests.submit(() -> host.get("/NBUMonitor/vCenterServers").body));
         }
         for (Future<String> answer : answers) {
            // Future.get rethrows, wrapped, any exception raised inside a request.
            assertEquals("[\"vc1.local\"]", answer.get());
         }
      } finally {
         // shutdown lets queued requests finish but accepts no new ones.
         requests.shutdown();
         host.useSession(PluginHost.SAMPLE_SESSION);
         file.delete();
      }
   }

   @Test
   public void withSecureConnectOffAServerTheJdkDoesNotTrustIsStillRefused() throws Exception {
      // the master stand-in: its certificate is signed by its own CA
      MasterHost masters = new MasterHost();
      // Uses the JDK's default HTTPS connection, not the plug-in, so the refusal is the JDK's own
      // trust check.
      HttpsURLConnection connection = (HttpsURLConnection) new URL("https://localhost:" + masters.port
            + "/nbwebservice/server/vmwareproxylist").openConnection();
      try {
         // getResponseCode opens the connection and runs the TLS handshake.
         connection.getResponseCode();
         // Only SSLHandshakeException is caught, so another IOException or the AssertionError from
         // fail still fails the test.
         fail();
      } catch (SSLHandshakeException e) {
         // the JDK's trust managers refuse it
      }
   }

   @Test
   public void anUnknownObjectIdGivesTheErrorMap() throws Exception {
      // The guid does not match the session's vCenter, so the object cannot be found.
      String id = "urn:vmomi:VirtualMachine:vm-101:00000000-0000-0000-0000-000000000000";
      PluginHost.Response response = host.get("/NBUMonitor/nbuMonitorData/" + id);
      assertEquals(500, response.status);
      // The error body must be a map with the message key only.
      assertEquals(Collections.singletonMap("message", "Object not found with id: " + id), JSON.readValue(response.body, Map.class));
   }
}
