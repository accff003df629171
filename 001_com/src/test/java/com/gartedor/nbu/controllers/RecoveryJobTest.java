/*
 * Tests the recovery endpoints and the NetBackup client and proxy lists against master localhost,
 * served by MasterHost. start() adds localhost through the service bean once for all tests, and
 * stop() removes it before stopping the host. summary() builds the restore wizard's request from a
 * live imageInfoFromBackupTime answer, so the pre-recovery check and the restore receive image
 * data exactly as the plug-in produced it. Errors are checked as status 500 with a message field
 * in the body.
 */
package com.gartedor.nbu.controllers;

import static com.gartedor.nbu.controllers.PluginHost.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** VM recovery (/recovery, /NBUMonitor clientsList and proxyServers) against master localhost of the stand-in. */
public class RecoveryJobTest {
   private static final ObjectMapper JSON = new ObjectMapper();
   /**
    * %s takes the VM's moref value, such as vm-101; the guid is the sample vCenter's.
    */
   private static final String VM = "urn:vmomi:VirtualMachine:%s:11111111-2222-3333-4444-555555555555";
   private static PluginHost host;
   private static MasterHost masters;

   @BeforeClass
   public static void start() throws Exception {
      host = new PluginHost(PluginHost.SAMPLE_SESSION);
      masters = new MasterHost();
      // If the add fails, setup fails and no test runs.
      assertTrue(masters.add(host.service(), "localhost"));
   }

   @AfterClass
   public static void stop() throws Exception {
      // Removal goes through the running service, so it must happen before the host stops.
      host.service().removeMasterServer("localhost");
      host.stop();
   }

   /**
    * Parses the body directly, because PluginHost.json would fail on status 500.
    */
   private static void assertError(String message, PluginHost.Response response) throws Exception {
      assertEquals(500, response.status);
      assertEquals(message, JSON.readValue(response.body, Map.class).get("message"));
   }

   /**
    * Dates are MM/dd/yyyy and go into the query string unencoded.
    */
   private static String images(String client, String start, String end) {
      return "/recovery/manualSearchImageList?nbuClientName=" + client + "&masterServer=localhost&startDate=" + start
            + "&endDate=" + end;
   }

   /** The restore wizard's request: web01's image of 2026-12-01 as the UI got it, to a new VM web01-new. */
   @SuppressWarnings("unchecked")
   private static Map<String, Object> summary(String master) throws Exception {
      // json() asserts 200, so summary() fails early if the image cannot be read.
      Map<String, Object> details = (Map<String, Object>) json(
            host.get("/recovery/imageInfoFromBackupTime?masterServer=localhost&backupReference=web01_1796090400"));
      Map<String, Object> image = (Map<String, Object>) details.get("imageInfo");
      // The disk list is copied into both ic and imageContents.
      image.put("ic", details.get("vmdkList"));
      image.put("imageContents", details.get("vmdkList"));
      Map<String, Object> source = new HashMap<String, Object>();
      source.put("sourceVM", "web01");
      // Only this field changes with the argument; the image is always read from localhost.
      // aMasterNotAddedIsRefused therefore still gets a full request for master 127.0.0.2.
      source.put("masterServer", master);
      source.put("backupTime", image.get("backuptime"));
      source.put("displayName", "web01");
      source.put("dataStore", "datastore1");
      source.put("networks", "VM Network");
      source.put("instanceuuid", image.get("instanceuuid"));
      source.put("imageInfo", image);
      // The destination is written as JSON and parsed, so its values keep JSON types: strings,
      // booleans and the number 812000.
      Map<String, Object> dest = JSON.readValue("{\"vcenter\":\"vc1.local\",\"recoveryHost\":\"proxy1.local\","
            + "\"transportModes\":\"hotadd:nbd\",\"displayName\":\"web01-new\",\"dataCenter\":\"DC1\","
            + "\"dataStoreOrCluster\":\"datastore1\",\"esxServer\":\"esx1.local\",\"vmFolder\":\"/DC1/vm/Prod\","
            + "\"resourcePool\":\"/DC1/host/Cluster1/Resources\",\"netWorks\":\"VM Network\",\"diskOption\":\"Thin Provision\","
            + "\"retainHwver\":\"1\",\"overWriteVM\":\"0\",\"powerOnVM\":\"1\",\"restoreUuid\":\"0\","
            + "\"restoreDrsConfig\":false,\"pdrs\":false,\"removeBackingInfo\":false,\"restoreToCluster\":false,"
            + "\"nbMasterVersion\":812000,\"vmdks\":[{\"source\":\"/[datastore1] web01/web01_1.vmdk\","
            + "\"destination\":\"/[datastore1] web01-new/web01-new_1.vmdk\"}]}", Map.class);
      // The request body has two keys, sourceSummary and destSummary.
      Map<String, Object> summary = new HashMap<String, Object>();
      summary.put("sourceSummary", source);
      summary.put("destSummary", dest);
      return summary;
   }

   @Test
   public void clientsAndProxiesComeFromTheMaster() throws Exception {
      // Search string "web" matches only web01, whose instance UUID is checked next.
      List<?> clients = (List<?>) json(host.get("/NBUMonitor/clientsList?vCenterServer=vc1.local&masterServer=localhost&clientSearchStr=web"));
      assertEquals(1, clients.size());
      assertEquals("web01", ((Map<?, ?>) clients.get(0)).get("name"));
      assertEquals("50000000-0000-0000-0000-000000000001", ((Map<?, ?>) clients.get(0)).get("instanceUUID"));
      // Compared through Map.toString of the parsed list; this relies on Jackson keeping the key
      // order of the answer, name before version.
      assertEquals("[{name=proxy1.local, version=812000}]", json(host.get("/NBUMonitor/proxyServers?masterServer=localhost")).toString());
   }

   @Test
   public void theVmGivesItsClientNameAndMaster() throws Exception {
      // Three values in this order: NetBackup client name, master name, vCenter name.
      assertEquals(Arrays.asList("web01", "localhost", "vc1.local"), json(host.get("/recovery/vmAndMasterServerName/" + String.format(VM, "vm-101"))));
      // a bare String: the body is the name itself
      assertEquals("web01", host.get("/recovery/netbackupClientName?vmMorefValue=vm-101&vCenter=vc1.local").body);
   }

   @Test
   public void imagesOfTheWindowNewestFirstThenTheirDetails() throws Exception {
      // Two images fall in the window; the one with the larger backupid suffix comes first.
      List<?> list = (List<?>) json(host.get(images("web01", "11/30/2026", "12/31/2026")));
      assertEquals("web01_1796695200", ((Map<?, ?>) list.get(0)).get("backupid"));
      assertEquals("web01_1796090400", ((Map<?, ?>) list.get(1)).get("backupid"));
      assertEquals(2, list.size());

      // Given only the client name, backupDetails returns the newest image, web01_1796695200.
      Map<?, ?> latest = (Map<?, ?>) json(host.get("/recovery/backupDetails?backupReference=web01&masterServer=localhost"));
      assertEquals("web01_1796695200", ((Map<?, ?>) latest.get("imageInfo")).get("backupid"));
      assertEquals("localhost", ((Map<?, ?>) latest.get("masterServerInfo")).get("name"));
      // The port reported for the master must be the one MasterHost listens on.
      assertEquals(masters.port, ((Map<?, ?>) latest.get("masterServerInfo")).get("port"));

      Map<?, ?> chosen = (Map<?, ?>) json(host.get("/recovery/imageInfoFromBackupTime?masterServer=localhost&backupReference=web01_1796090400"));
      Map<?, ?> image = (Map<?, ?>) chosen.get("imageInfo");
      assertEquals("web01_1796090400", image.get("backupid"));
      assertEquals("esx1.local", image.get("esxServer"));
      List<?> vmdks = (List<?>) chosen.get("vmdkList");
      // Index 1 of the disk list is the .vmdk entry checked here.
      assertEquals("/[datastore1] web01/web01_1.vmdk", ((Map<?, ?>) vmdks.get(1)).get("fileName"));
      // Read through Number, since the parsed value's exact numeric type depends on its size;
      // 8589934592 is larger than Integer.MAX_VALUE.
      assertEquals(8589934592L, ((Number) ((Map<?, ?>) vmdks.get(1)).get("fileSize")).longValue());
   }

   @Test
   public void instanceUuidConflictsOnlyWithAnotherVm() throws Exception {
      // The same instance UUID is asked about under two display names.
      String path = "/recovery/isInstanceUUIDConflicting?vCenterServer=vc1.local&instanceUUID=50000000-0000-0000-0000-000000000001&displayName=";
      // The UUID belongs to web01 itself, so there is no conflict and vmName is null.
      assertEquals(null, ((Map<?, ?>) json(host.get(path + "web01"))).get("vmName"));
      // Under another name the UUID conflicts, and the answer names web01, the VM that holds it.
      assertEquals("web01", ((Map<?, ?>) json(host.get(path + "web01-new"))).get("vmName"));
   }

   @Test
   public void isVMPresentForAnExistingANewAndADoubledVappName() throws Exception {
      String path = "/recovery/isVMPresent?vCenterServer=vc1.local&nbMasterVersion=812000";
      String prod = "&vmFolder=DC1/vm/Prod&resourcePool=DC1/host/Cluster1/Resources&displayName=";
      // An existing VM needs overwrite, and the answer gives its ESX host and instance UUID.
      Map<?, ?> existing = (Map<?, ?>) json(host.get(path + prod + "web01"));
      assertEquals(true, existing.get("overwriteRequired"));
      assertEquals("esx1.local", existing.get("esxHost"));
      assertEquals("50000000-0000-0000-0000-000000000001", existing.get("instanceUuid"));
      assertEquals(false, ((Map<?, ?>) json(host.get(path + prod + "web01-new"))).get("overwriteRequired"));
      // Two VMs named app01 in the vApp make the answer an overwrite error rather than an
      // overwrite.
      Map<?, ?> vapp = (Map<?, ?>) json(host.get(path + "&vmFolder=DC1/vm&resourcePool=DC1/host/Cluster1/Resources/RP1/vApp1&displayName=app01"));
      assertEquals(true, vapp.get("overwriteError"));
   }

   @Test
   public void preRecoveryCheckGivesTheMastersValidations() throws Exception {
      Map<?, ?> checks = (Map<?, ?>) json(host.request("POST", "/recovery/preRecoveryCheck", JSON.writeValueAsString(summary("localhost"))));
      StringBuilder results = new StringBuilder();
      // Each check contributes its ID and Result joined, for example "1pass ", so the order of
      // checks is compared too.
      for (Object check : (List<?>) checks.get("RestoreValidationList")) {
         results.append(((Map<?, ?>) check).get("ID")).append(((Map<?, ?>) check).get("Result")).append(' ');
      }
      assertEquals("1pass 2pass 3pass 5pass 6pass 9pass ", results.toString());
   }

   @Test
   public void restoreStartsAJobForTheChosenImage() throws Exception {
      // The answer is the job id, compared with the last job line MasterHost wrote to
      // localhost.jobs.
      Object jobId = json(host.request("POST", "/recovery/startRestoreOperation", JSON.writeValueAsString(summary("localhost"))));
      List<String> jobs = Files.readAllLines(new File(masters.outDir, "localhost.jobs").toPath());
      // The last line of the file is the newest job, written as JSON.
      Map<?, ?> job = JSON.readValue(jobs.get(jobs.size() - 1), Map.class);
      assertEquals(jobId, job.get("JobId"));
      Map<?, ?> request = (Map<?, ?>) job.get("Request");
      assertEquals("web01", request.get("ClientName"));
      assertEquals(1796090400, request.get("BackupTime"));
      // Each destination field becomes one "change" line; the space in a .vmdk path is written as
      // %20.
      assertEquals(Arrays.asList("change network to VM Network", "change vmname to web01-new", "change datacenter to DC1",
            "change datastore to datastore1", "change esxhost to esx1.local", "change folder to /DC1/vm/Prod",
            "change resourcepool to /DC1/host/Cluster1/Resources",
            "change /[datastore1]%20web01/web01_1.vmdk to /[datastore1]%20web01-new/web01-new_1.vmdk"), request.get("RenameFileList"));
      Map<?, ?> files = (Map<?, ?>) ((List<?>) request.get("FileEntryInfoList")).get(0);
      // The file entry's end time equals the chosen image's backup time, and its path is the root.
      assertEquals(1796090400, files.get("BackupTimeRangeEndDate"));
      assertEquals("/", files.get("Path"));
   }

   @Test
   public void noImageInTheWindow() throws Exception {
      // A window with no images is an error with status 500, not an empty list.
      assertError("No images found for client web01 EC:227", host.get(images("web01", "11/01/2026", "11/25/2026")));
   }

   @Test
   public void anImageWithoutVmdksCannotBeRecovered() throws Exception {
      String message = "Please verify that the backup image exists for this client and is usable for FULL VM recovery.  "
            + "Note:Incremental images can be used only when they are block level incremental backups";
      // Refused the same way whether the image is named exactly or found as the newest.
      assertError(message, host.get("/recovery/imageInfoFromBackupTime?masterServer=localhost&backupReference=fileserver_1796436000"));
      assertError(message, host.get("/recovery/backupDetails?backupReference=fileserver&masterServer=localhost"));
   }

   @Test
   public void aMasterNotAddedIsRefused() throws Exception {
      // Each route checks the master before anything else, including startRestoreOperation, whose
      // image data came from localhost.
      String message = "NetBackup master server 127.0.0.2 not found in the list of added master servers.";
      assertError(message, host.get("/NBUMonitor/proxyServers?masterServer=127.0.0.2"));
      assertError(message, host.get("/NBUMonitor/clientsList?vCenterServer=vc1.local&masterServer=127.0.0.2&clientSearchStr=db"));
      assertError(message, host.get("/recovery/backupDetails?backupReference=db01&masterServer=127.0.0.2"));
      assertError(message, host.request("POST", "/recovery/startRestoreOperation", JSON.writeValueAsString(summary("127.0.0.2"))));
   }

   @Test
   public void aVmNotFound() throws Exception {
      // The two routes give different messages for the same unknown VM.
      assertError("VM Display not found", host.get("/recovery/vmAndMasterServerName/" + String.format(VM, "vm-999")));
      assertError("VM Display Name not found", host.get("/recovery/netbackupClientName?vmMorefValue=vm-999&vCenter=vc1.local"));
      // legacy01 has never been backed up: no master in its NB_LAST_BACKUP
      assertError("MasterServer not found", host.get("/recovery/vmAndMasterServerName/" + String.format(VM, "vm-105")));
   }
}
