/*
 * Checks the plug-in's preference handling by two routes: HTTP calls to one PluginHost shared by
 * every test of the class, and direct calls on its service object. The settings file is
 * snapshotted before the host starts and put back after it stops, so whatever the tests save lasts
 * only for the class run. The second test leaves the event-history limit at 365.
 */
package com.gartedor.nbu.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Preferences: /settings/preferences and saveSettings, and the service's getPreferences / setPreferences. */
public class SettingsJobTest {
   private static final ObjectMapper JSON = new ObjectMapper();
   private static final String WEB01 = "urn:vmomi:VirtualMachine:vm-101:11111111-2222-3333-4444-555555555555";
   private static PluginHost host;
   private static SavedFile settings;

   @BeforeClass
   public static void start() throws Exception {
      // Taken before the host is created, so the snapshot holds the file as it was before any test
      // could write it.
      settings = new SavedFile("settings.properties");
      host = new PluginHost(PluginHost.SAMPLE_SESSION);
   }

   @AfterClass
   public static void stop() throws Exception {
      host.stop();
      // Runs after host.stop(), so the file ends the run as it was in the snapshot.
      settings.restore();
   }

   /** "key=value!" per attribute, "!" marking an invalid one. */
   private static Map<String, String> attrs(PluginHost.Response response) throws Exception {
      // The body is the assertion message, so a non-200 reply shows what the server said.
      assertEquals(response.body, 200, response.status);
      // LinkedHashMap keeps the reply's attribute order, which the tests compare through
      // toString().
      Map<String, String> attrs = new LinkedHashMap<String, String>();
      for (Object o : JSON.readValue(response.body, List.class)) {
         Map<?, ?> attr = (Map<?, ?>) o;
         // Any attrErrorCode other than 0 appends "!", e.g. attrVal 400 with a nonzero code
         // becomes "400!".
         attrs.put((String) attr.get("attrKey"), attr.get("attrVal") + (attr.get("attrErrorCode").equals(0) ? "" : "!"));
      }
      return attrs;
   }

   private static Map<String, String> save(int days, String vc, String esx, String datastore) throws Exception {
      // maxVMsForRecovery, resource and vmFolder are fixed and esxParentCluster is empty; only
      // days, vCenter, host and datastore vary between calls.
      return attrs(host.request("POST", "/settings/saveSettings", "{\"maxEventHistory\":" + days
            + ",\"maxVMsForRecovery\":4,\"vc\":\"" + vc + "\",\"esx\":\"" + esx + "\",\"esxParentCluster\":\"\""
            + ",\"datastore\":\"" + datastore + "\",\"resource\":\"/DC1/host/esx3.local/Resources\",\"vmFolder\":\"/DC1/vm/Prod\"}"));
   }

   @Test
   public void savedPreferencesAreReadBackAndInvalidOnesAreMarkedAndNotSaved() throws Exception {
      String saved = "{MaxEventHistory=20, MaxVMsPerRecovery=4, vCenter=vc1.local, ESX=/DC1/esx3.local, esxParentCluster=, "
            + "Datastore=datastore2, Resource=/DC1/host/esx3.local/Resources, VMFolder=/DC1/vm/Prod";
      assertEquals(saved + "}", save(20, "vc1.local", "/DC1/esx3.local", "datastore2").toString());
      // The read-back has one more attribute than the save reply, an empty HostFolder.
      assertEquals(saved + ", HostFolder=}", attrs(host.get("/settings/preferences")).toString());

      // out of range; a vCenter the session does not know; a host without its datacenter
      assertEquals("{MaxEventHistory=400!" + saved.substring(saved.indexOf(',')).replace("datastore2", "datastore1") + "}",
            save(400, "vc1.local", "/DC1/esx3.local", "datastore1").toString());
      // With an unknown vCenter, vCenter, Resource and VMFolder are marked, while the empty ESX
      // and Datastore are not.
      assertEquals("{MaxEventHistory=20, MaxVMsPerRecovery=4, vCenter=!, ESX=, esxParentCluster=, Datastore=, Resource=!, "
            + "VMFolder=!}", save(20, "vc9.local", "", "").toString());
      assertEquals("{MaxEventHistory=20, MaxVMsPerRecovery=4, vCenter=vc1.local, ESX=!, esxParentCluster=, Datastore=!, "
            + "Resource=/DC1/host/esx3.local/Resources, VMFolder=/DC1/vm/Prod}",
            save(20, "vc1.local", "esx1.local", "datastore1").toString());
      // Equal to the first read-back, so none of the three rejected saves changed what is stored.
      assertEquals(saved + ", HostFolder=}", attrs(host.get("/settings/preferences")).toString());
   }

   @Test
   public void eventHistoryDaysLimitTheMonitoringEvents() throws Exception {
      // web01's NetBackup events are 2 hours, 1, 9 and 16 days old
      host.service().setPreferences(10);
      assertEquals("10", host.service().getPreferences());
      // With a 10-day window the 16-day-old event drops out, leaving 3 of the 4.
      assertEquals("3", JSON.readValue(host.get("/NBUMonitor/nbuMonitorData/" + WEB01).body, Map.class).get("event_total"));
      host.service().setPreferences(365);
      assertEquals("4", JSON.readValue(host.get("/NBUMonitor/nbuMonitorData/" + WEB01).body, Map.class).get("event_total"));

      for (int days : new int[] { 0, 366 }) {
         try {
            host.service().setPreferences(days);
            fail();
         } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("range for maximum event history in days is 1 to 365"));
         }
      }
      // The rejected values 0 and 366 leave the earlier 365 in place.
      assertEquals("365", host.service().getPreferences());
   }
}
