/*
 * Tests the plug-in's NetBackup monitoring answers for objects of the sample vCenter, read through
 * REST and through the host's property query, and the exclude and include actions. start() opens a
 * vim25 port whose endpoint is the sample inventory JSON file and sends a session cookie. The
 * tests write NB_LAST_BACKUP and NB_BACKUP_MONITORING_STATUS custom values on VMs through that
 * port, then read the counts the plug-in computes from them. restore() puts the sample's values
 * back after each test, so the tests do not depend on the order they run in. The helpers turn an
 * answer into a space-joined count string and a list of per-VM summaries that the tests compare as
 * plain text.
 */
package com.gartedor.nbu.controllers;

import static com.gartedor.nbu.controllers.PluginHost.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanretro.nbu.NBUMonitorService.model.vCenterDataService;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VimService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.ws.BindingProvider;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * NetBackup monitoring data (/NBUMonitor/nbuMonitorData, the host's property query symantec:vmNBUData) and
 * include/exclude (/NBUMonitor/nbuActionCommand) on the sample vCenter vc1.local. Custom values the tests set
 * (as NetBackup sets them) go through a vim25 port on the same in-memory inventory.
 */
public class MonitoringJobTest {
   /**
    * Parses error bodies directly, because PluginHost.json asserts status 200.
    */
   private static final ObjectMapper JSON = new ObjectMapper();
   /**
    * Appended to every object id. objectTypeNotServedAndUnknownIds uses a different guid to get
    * the not-found error.
    */
   private static final String GUID = ":11111111-2222-3333-4444-555555555555";
   /**
    * The order here fixes the order of numbers in counts(). For example, substring(0, 9) of the
    * joined string is vm_total through vm_excluded, but only while each value has a single digit.
    */
   private static final String[] COUNTS = { "vm_total", "vm_worked", "vm_failed", "vm_no_info", "vm_excluded",
         "age_lt_1day", "age_lt_1week", "age_lt_1month", "beyond", "none", "event_total", "event_worked",
         "event_failed", "event_snap_del_failed" };
   /**
    * Names of the two custom fields written on VMs.
    */
   private static final String STATUS = "NB_BACKUP_MONITORING_STATUS", LAST = "NB_LAST_BACKUP";
   private static PluginHost host;
   private static VimPortType port;
   private static ServiceContent service;

   @BeforeClass
   public static void start() throws Exception {
      host = new PluginHost(PluginHost.SAMPLE_SESSION);
      // The port talks to the same inventory file the plug-in's session points at, so values set
      // here are seen by the plug-in's answers.
      port = new VimService().getVimPort();
      Map<String, Object> context = ((BindingProvider) port).getRequestContext();
      context.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
            new File("../stubs/vim25/inventory-sample.json").toURI().toString());
      // MessageContext.HTTP_REQUEST_HEADERS expects a map from header name to a list of values;
      // the cookie chooses the administrator session.
      context.put("javax.xml.ws.http.request.headers", Collections.singletonMap("Cookie",
            Collections.singletonList("vmware_soap_session=administrator@vsphere.local")));
      // The service content is needed by vCenterDataService.getCustomAttributeExclusions in
      // excludeThenInclude.
      service = port.retrieveServiceContent(mor("ServiceInstance", "ServiceInstance"));
   }

   @AfterClass
   public static void stop() throws Exception {
      host.stop();
   }

   /** The sample's custom values back. */
   @After
   public void restore() throws Exception {
      set("vm-101", LAST, "Tue December 8 10:00:00 2026,localhost,VMPolicy1");
      set("vm-102", LAST, "\"Tue December 8 11:00:00 2026, 127.0.0.2 ,VMPolicy2\"");
      set("vm-105", LAST, "");
      set("vm-101", STATUS, "");
      set("vm-103", STATUS, "");
      set("vm-104", STATUS, "MONITORING_OFF");
   }

   /**
    * Builds a managed object reference from a type and a value, such as VirtualMachine and vm-101.
    */
   private static ManagedObjectReference mor(String type, String value) {
      ManagedObjectReference mor = new ManagedObjectReference();
      mor.setType(type);
      mor.setValue(value);
      return mor;
   }

   private static ManagedObjectReference vm(String value) {
      return mor("VirtualMachine", value);
   }

   /**
    * Writes one custom field of one VM by its moref value, as NetBackup does.
    */
   private static void set(String vm, String field, String value) throws Exception {
      port.setCustomValue(vm(vm), field, value);
   }

   /** NB_LAST_BACKUP as NetBackup writes it, for a backup the given hours ago. */
   private static void lastBackup(String vm, int hoursAgo) throws Exception {
      // The time is taken from now minus the hours given, so age buckets move with real time; the
      // L suffix keeps the millisecond product in long arithmetic, for example 72 * 3600000 =
      // 259200000.
      String date = new SimpleDateFormat("EEE MMMM d H:m:s yyyy Z", Locale.ENGLISH)
            .format(System.currentTimeMillis() - hoursAgo * 3600000L);
      set(vm, LAST, date + ",localhost,VMPolicy1");
   }

   /**
    * For example "VirtualMachine:vm-101" becomes "urn:vmomi:VirtualMachine:vm-101" followed by the
    * sample vCenter's guid.
    */
   private static String id(String object) {
      return "urn:vmomi:" + object + GUID;
   }

   private static Map<?, ?> data(String object) throws Exception {
      // json() asserts status 200 before parsing, so an error answer fails here.
      return (Map<?, ?>) json(host.get("/NBUMonitor/nbuMonitorData/" + id(object)));
   }

   /**
    * Returns the 14 values in COUNTS order joined by single spaces; a key absent from the map is
    * appended as "null", which objectTypeNotServedAndUnknownIds relies on.
    */
   private static String counts(Map<?, ?> data) {
      StringBuilder counts = new StringBuilder();
      for (String name : COUNTS) {
         counts.append(counts.length() == 0 ? "" : " ").append(data.get(name));
      }
      return counts.toString();
   }

   /** "name:protection status:excluded" of each VM record. */
   private static List<String> vms(Map<?, ?> data) {
      List<String> vms = new ArrayList<String>();
      for (String record : ((String) data.get("vm_info_strings")).split("\n\n")) {
         String[] lines = record.split("\n");
         vms.add(lines[0] + ":" + lines[2] + ":" + lines[10]);
      }
      return vms;
   }

   /**
    * Builds the JSON body by concatenation; the action name is appended to the fixed uid prefix,
    * for example excludeVM.
    */
   private static PluginHost.Response action(String object, String action) throws Exception {
      return host.request("POST", "/NBUMonitor/nbuActionCommand", "{\"encodedObjectId\":\"" + id(object)
            + "\",\"actionUid\":\"com.gartedor.nbu.NBUMonitor." + action + "\"}");
   }

   @Test
   public void monitoringDataOfAContainer() throws Exception {
      Map<?, ?> dc = data("Datacenter:datacenter-2");
      // Read in COUNTS order: 6 VMs, of which 2 worked, 2 failed, 1 has no information and 1 is
      // excluded; ages 0, 0, 2, beyond 1, none 2; 10 events, of which 5 worked, 4 failed and 1 is
      // a snapshot delete failure.
      assertEquals("6 2 2 1 1 0 0 2 1 2 10 5 4 1", counts(dc));
      // Sorted by name. app01 appears twice, once excluded and once failed, so records are kept
      // per VM and not per name.
      assertEquals(Arrays.asList("app01:Backup Failed:false", "app01:Excluded from reporting:true",
            "db01:Backup Successful:false", "legacy01:Backup Successful:false",
            "tmpl01:No Backup Information:false", "web01:Backup Failed:false"), vms(dc));
      String[] events = ((String) dc.get("event_strings")).split("\n\n");
      assertEquals(10, events.length);
      // Only the lines before the first line starting with "com." are compared.
      assertEquals("web01\nproxy1.local\nlocalhost\nVMPolicy1\nDaily\nFull\n00:05:12\nBackup Failed",
            events[0].substring(0, events[0].indexOf("\ncom.")));
      // the VM folder holds the vApp with its VMs and their events
      assertEquals(counts(dc), counts(data("Folder:group-v3")));
      List<String> totals = new ArrayList<String>();
      // Each pair is vm_total/event_total for a host, cluster, pool, vApp, folder and a second
      // datacenter; the last one is expected to have neither VMs nor events.
      for (String object : new String[] { "HostSystem:host-10", "ClusterComputeResource:domain-c8",
            "ResourcePool:resgroup-12", "VirtualApp:resgroup-v20", "Folder:group-v7", "Datacenter:datacenter-50" }) {
         Map<?, ?> data = data(object);
         totals.add(data.get("vm_total") + "/" + data.get("event_total"));
      }
      assertEquals(Arrays.asList("2/7", "4/9", "4/9", "2/3", "2/6", "0/0"), totals);
   }

   @Test
   public void propertyQueryForAVm() throws Exception {
      // The host's property query, not the plug-in's REST path. The value is found under
      // items[0].properties[0].
      Map<?, ?> answer = (Map<?, ?>) json(host.hostGet("/data/properties/" + id("VirtualMachine:vm-101")
            + "?properties=symantec:vmNBUData"));
      assertNull(answer.get("error"));
      Map<?, ?> property = (Map<?, ?>) ((List<?>) ((Map<?, ?>) ((List<?>) answer.get("items")).get(0))
            .get("properties")).get(0);
      assertEquals("symantec:vmNBUData", property.get("propertyName"));
      Map<?, ?> value = (Map<?, ?>) property.get("value");
      assertEquals("1 0 1 0 0 0 0 1 0 0 4 2 2 0", counts(value));
      // Both routes must give the same event text for the same VM.
      assertEquals(data("VirtualMachine:vm-101").get("event_strings"), value.get("event_strings"));
   }

   @Test
   public void excludeThenInclude() throws Exception {
      // Excluding through the vApp writes MONITORING_OFF on each of its VMs, checked next through
      // the vim25 port.
      assertEquals("Successfully Excluded All the VMs", action("VirtualApp:resgroup-v20", "excludeAllVM").body);
      for (String vm : new String[] { "vm-103", "vm-104" }) {
         assertEquals(Arrays.asList("MONITORING_OFF"),
               vCenterDataService.getCustomAttributeExclusions(port, service, vm(vm), STATUS));
      }
      assertEquals(Arrays.asList("app01:Excluded from reporting:true", "app01:Excluded from reporting:true"),
            vms(data("VirtualApp:resgroup-v20")));
      assertEquals("Successfully Included All the VMs", action("VirtualApp:resgroup-v20", "includeAllVM").body);
      assertEquals(Arrays.asList("app01:Backup Failed:false", "app01:No Backup Information:false"),
            vms(data("VirtualApp:resgroup-v20")));

      assertEquals("Successfully Excluded the VM", action("VirtualMachine:vm-101", "excludeVM").body);
      // After excluding vm-101, the folder's first five counts are 2 VMs: 1 worked, 0 failed, 0
      // without information, 1 excluded.
      assertEquals("2 1 0 0 1", counts(data("Folder:group-v7")).substring(0, 9));
      // an action id that is neither: no answer, nothing changed
      PluginHost.Response none = action("VirtualMachine:vm-101", "refresh");
      // Status and body joined give just "200", so an unknown action answers 200 with an empty
      // body.
      assertEquals(200 + "", none.status + none.body);
      assertEquals("Successfully Included the VM", action("VirtualMachine:vm-101", "includeVM").body);
      // Including vm-101 again moves it from excluded back to failed: 2 1 1 0 0.
      assertEquals("2 1 1 0 0", counts(data("Folder:group-v7")).substring(0, 9));
   }

   @Test
   public void protectionStatusAgeBucketsAndConsecutiveFailures() throws Exception {
      // a backup newer than the last event: successful, under a day; the template has no information
      lastBackup("vm-105", 12);
      Map<?, ?> esx3 = data("HostSystem:host-13");
      assertEquals("2 1 0 1 0 1 1 1 0 1", counts(esx3).substring(0, 19));
      assertEquals(Arrays.asList("legacy01:Backup Successful:false", "tmpl01:No Backup Information:false"),
            vms(esx3));
      lastBackup("vm-105", 72);
      // Characters 10 to 18 are the age and none counts; at 72 hours the backup leaves the
      // under-a-day bucket.
      assertEquals("0 1 1 0 1", counts(data("HostSystem:host-13")).substring(10, 19));
      // a failure after the backup, the failure before it is not counted; the failed VM's age is counted
      lastBackup("vm-101", 12);
      Map<?, ?> web01 = data("VirtualMachine:vm-101");
      // web01 is still counted as failed, but its backup of 12 hours ago is counted in the age
      // buckets.
      assertEquals("1 0 1 0 0 1 1 1 0 0", counts(web01).substring(0, 19));
      // The tenth line of web01's record is expected to be "1".
      assertEquals("1", ((String) web01.get("vm_info_strings")).split("\n")[9]);
      lastBackup("vm-101", 1);
      // With the backup 1 hour ago, web01 counts as worked and no longer as failed.
      assertEquals("1 1 0 0 0 1 1 1 0 0", counts(data("VirtualMachine:vm-101")).substring(0, 19));
   }

   @Test
   public void snapshotDeleteFailureAsLastEventWithoutLastBackup() throws Exception {
      set("vm-102", LAST, "");
      Map<?, ?> db01 = data("VirtualMachine:vm-102");
      // The VM counts as worked even though its last event is a snapshot delete failure; it is the
      // one event in the last column.
      assertEquals("1 1 0 0 0 0 0 1 0 0 2 1 0 1", counts(db01));
      assertEquals("8", ((String) db01.get("vm_info_strings")).split("\n")[6]);
   }

   @Test
   public void objectTypeNotServedAndUnknownIds() throws Exception {
      // An object type with no such property answers 200 with an empty item list and a null error.
      assertEquals("{\"items\":[],\"error\":null}", host.hostGet("/data/properties/" + id("Datastore:datastore-30")
            + "?properties=symantec:vmNBUData").body);

      // A known VM with an unknown vCenter guid is not found.
      String otherServer = "urn:vmomi:VirtualMachine:vm-101:99999999-2222-3333-4444-555555555555";
      PluginHost.Response unknown = host.get("/NBUMonitor/nbuMonitorData/" + otherServer);
      assertEquals(500, unknown.status);
      assertEquals("Object not found with id: " + otherServer, ((Map<?, ?>) JSON.readValue(unknown.body, Map.class))
            .get("message"));
      // The action path refuses the same unknown id with status 500.
      assertEquals(500, host.request("POST", "/NBUMonitor/nbuActionCommand", "{\"encodedObjectId\":\"" + otherServer
            + "\",\"actionUid\":\"com.gartedor.nbu.NBUMonitor.excludeVM\"}").status);
      // a VM the vCenter does not have: no VM counts, no events
      Map<?, ?> missing = data("VirtualMachine:vm-999");
      // A VM the inventory lacks gives null VM counts but zero event counts, because the VM keys
      // are absent from the answer.
      assertEquals("null null null null null null null null null null 0 0 0 0", counts(missing));
      // Only the body is checked for the failed exclude; the status is not.
      assertEquals("Failed to Exclude the VM", action("VirtualMachine:vm-999", "excludeVM").body);
   }
}
