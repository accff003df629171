package com.gartedor.nbu.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The plug-in as the stand-in Web Client loads it: its web.xml, Spring XML and manifest. */
public class PluginStartTest {
   private static final ObjectMapper JSON = new ObjectMapper();
   private static PluginHost host;

   @BeforeClass
   public static void start() throws Exception {
      host = new PluginHost(PluginHost.SAMPLE_SESSION);
   }

   @AfterClass
   public static void stop() throws Exception {
      host.stop();
   }

   @Test
   public void aboutInfoGivesTheVersionOfThePluginManifest() throws Exception {
      PluginHost.Response response = host.get("/NBUMonitor/aboutInfo");
      assertEquals(200, response.status);
      Map<?, ?> about = JSON.readValue(response.body, Map.class);
      assertEquals("1.0.0", about.get("version"));
      assertEquals("NBUMonitorService-1.0.0", about.get("releaseTag"));
      assertNotNull(about.get("createdDate"));
   }

   @Test
   public void vCenterServersListsOnlyServersWhereTheUserMayRecover() throws Exception {
      assertEquals(Arrays.asList("vc1.local"), JSON.readValue(host.get("/NBUMonitor/vCenterServers").body, List.class));

      // the same vCenter in the session of a read-only user
      Properties session = new Properties();
      session.load(new FileReader(PluginHost.SAMPLE_SESSION));
      session.setProperty("server.1.serviceUrl", new File("../stubs/vim25/inventory-sample.json").toURI().toString());
      session.setProperty("server.1.sessionCookie", "viewer@vsphere.local");
      File viewer = File.createTempFile("viewer-session", ".properties");
      try (OutputStream out = new FileOutputStream(viewer)) {
         session.store(out, null);
      }
      try {
         host.useSession(viewer.getPath());
         assertEquals(Collections.emptyList(), JSON.readValue(host.get("/NBUMonitor/vCenterServers").body, List.class));
      } finally {
         host.useSession(PluginHost.SAMPLE_SESSION);
         viewer.delete();
      }
   }

   @Test
   public void anUnknownObjectIdGivesTheErrorMap() throws Exception {
      String id = "urn:vmomi:VirtualMachine:vm-101:00000000-0000-0000-0000-000000000000";
      PluginHost.Response response = host.get("/NBUMonitor/nbuMonitorData/" + id);
      assertEquals(500, response.status);
      assertEquals(Collections.singletonMap("message", "Object not found with id: " + id), JSON.readValue(response.body, Map.class));
   }
}
