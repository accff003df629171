package com.gartedor.nbu.controllers;

import static com.gartedor.nbu.controllers.PluginHost.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Instant recovery through the plug-in's REST routes, with both sample masters added. */
public class InstantRecoveryJobTest {
   /**
    * Jackson 1 mapper, used here only to turn request maps into JSON text.
    */
   private static final ObjectMapper JSON = new ObjectMapper();
   /**
    * Fixed search window appended to every image and header query; the sample images must fall
    * inside it to be found.
    */
   private static final String DATES = "&startDate=12/01/2026&endDate=12/16/2026";
   private static PluginHost host;
   private static MasterHost masters;

   @BeforeClass
   public static void start() throws Exception {
      host = new PluginHost(PluginHost.SAMPLE_SESSION);
      masters = new MasterHost();
      masters.add(host.service(), "localhost");
      masters.add(host.service(), "127.0.0.2");
   }

   @AfterClass
   public static void stop() throws Exception {
      // Blank destination preferences undo what instantRecoveryOfWeb01IsStartedListedAndDone
      // stored, and removing both masters undoes start(), before the host stops.
      host.request("POST", "/instantRecovery/setAndValidateIRDestPrefs",
            "{\"vc\":\"\",\"esx\":\"\",\"esxParentCluster\":\"\",\"datastore\":\"\",\"resource\":\"\",\"vmFolder\":\"\",\"hostFolder\":\"\"}");
      host.service().removeMasterServer("localhost");
      host.service().removeMasterServer("127.0.0.2");
      host.stop();
   }

   private static Object get(String path) throws Exception {
      return json(host.get(path));
   }

   private static Object post(String path, Object body) throws Exception {
      // The body is serialized here, so callers pass plain maps and lists.
      return json(host.request("POST", path, JSON.writeValueAsString(body)));
   }

   /**
    * These are unchecked casts: a reply of another shape fails the test with a ClassCastException.
    */
   private static Map<?, ?> map(Object o) {
      return (Map<?, ?>) o;
   }

   private static List<?> list(Object o) {
      return (List<?>) o;
   }

   /** The request the UI posts: count times the VM's image on the master, to esx1.local / datastore1. */
   private static Map<String, Object> irSummary(String master, Object imageHeader, String displayName, int count) {
      Map<String, Object> dest = new HashMap<String, Object>();
      dest.put("vcenter", "vc1.local");
      dest.put("esxServer", "esx1.local");
      dest.put("dataStoreOrCluster", "datastore1");
      dest.put("dataCenter", "/DC1");
      dest.put("vmFolder", "/DC1/vm/Prod");
      dest.put("resourcePool", "/DC1/host/Cluster1/Resources");
      dest.put("displayName", displayName);
      dest.put("powerOnVM", "0");
      dest.put("nbMasterVersion", 812000);
      Map<String, Object> source = new HashMap<String, Object>();
      source.put("sourceVM", map(imageHeader).get("nbuClientName"));
      source.put("masterServer", master);
      source.put("imageHeader", imageHeader);
      source.put("irDestSummary", dest);
      return Collections.<String, Object>singletonMap("sourceSummary", Collections.nCopies(count, source));
   }

   /**
    * Asks for one client's headers and keeps the first, the one passed on as imageHeader.
    */
   private static Object header(String master, String client) throws Exception {
      return list(get("/instantRecovery/multiIRBackupHeader?nbuClientNameList=" + client + "&masterServer=" + master + DATES)).get(0);
   }

   /** The active recoveries by "master/IR id". */
   private static Map<String, Map<?, ?>> activeIRs(String query) throws Exception {
      Map<String, Map<?, ?>> byId = new HashMap<String, Map<?, ?>>();
      for (Object ir : list(map(get("/NBUMonitor/activeIRList" + query)).get("irList"))) {
         byId.put(map(ir).get("masterServer") + "/" + map(ir).get("irId"), map(ir));
      }
      return byId;
   }

   /**
    * The display name is always "vm". The tests succeed with it, so the master and id are what
    * select the recovery.
    */
   private static Map<String, Object> command(String master, int irId) {
      Map<String, Object> data = new HashMap<String, Object>();
      data.put("masterServerName", master);
      data.put("vmDisplayName", "vm");
      data.put("vmInstantRecoveryId", irId);
      return data;
   }

   /**
    * Sends one command type for every entry; the reply holds one code per entry in order, 0 for
    * success and -1 for failure. The tests use type 1 to reactivate, type 2 to deactivate, and
    * type 0 to end a recovery, after which it leaves the active list.
    */
   private static Object commands(int type, Object... data) throws Exception {
      Map<String, Object> body = new HashMap<String, Object>();
      body.put("irCommandType", type);
      body.put("commandDataList", Arrays.asList(data));
      return post("/NBUMonitor/instantRecoveryCommand", body);
   }

   @Test
   public void mappingKeepsMastersOfTheVersionAndNamesTheOthers() throws Exception {
      Map<?, ?> map = map(get("/instantRecovery/vCenterMasterMapping?masterVersion=8.1.2"));
      assertEquals(0, map.get("nbError"));
      assertEquals("Version of master server: \"127.0.0.2\" is lower than 8.1.2\n\n", map.get("nbMsg"));
      assertEquals(Arrays.asList("localhost"), map(list(map.get("vc")).get(0)).get("masters"));
      // The dropped master still reports vc1.local, so the mapping filters by version, not by what
      // a master knows.
      assertEquals(Arrays.asList("vc1.local"), get("/instantRecovery/registeredVcenterServers?masterServer=127.0.0.2"));
   }

   @Test
   public void imagesForInstantRecoveryOfTheChosenVms() throws Exception {
      List<?> images = list(get("/instantRecovery/manualSearchIRImageList?nbuClientName=web01&masterServer=localhost" + DATES));
      assertEquals(1, images.size()); // the tape image is not usable
      assertEquals("web01_1796695200", map(images.get(0)).get("backupid"));

      List<?> headers = list(get("/instantRecovery/multiIRBackupHeader?nbuClientNameList=web01,legacy01&masterServer=localhost" + DATES));
      assertEquals("web01_1796695200", map(headers.get(0)).get("backupid"));
      // legacy01 has no usable header; its entry carries an error code in nbExeption instead, in
      // requested client order.
      assertEquals(227, map(headers.get(1)).get("nbExeption"));

      // totalSize is URL-encoded, with %20 between the number and the unit.
      Map<?, ?> details = map(get("/instantRecovery/irBackupDetails?master=localhost&backupid=web01_1796695200&backuptime=1796695200"
            + "&sourceClient=web01&totalSize=25165824%20kbytes&timezoneOffset=3600"));
      assertEquals("proxy1.local", details.get("vmproxy"));
      assertEquals(2, list(details.get("imageContents")).size());
   }

   @Test
   public void instantRecoveryOfWeb01IsStartedListedAndDone() throws Exception {
      Map<String, String> prefs = new HashMap<String, String>();
      for (String[] kv : new String[][] { { "vc", "vc1.local" }, { "esx", "/DC1/esx1.local" }, { "esxParentCluster", "Cluster1" },
            { "datastore", "datastore1" }, { "resource", "/DC1/host/Cluster1/Resources" }, { "vmFolder", "/DC1/vm/Prod" }, { "hostFolder", "/DC1/host" } }) {
         prefs.put(kv[0], kv[1]);
      }
      // Every destination attribute must validate with code 0 before the recovery is tried.
      for (Object attr : list(post("/instantRecovery/setAndValidateIRDestPrefs", prefs))) {
         assertEquals(attr.toString(), 0, map(attr).get("attrErrorCode"));
      }
      // web01 already exists in that folder and pool, so overwriting is required; the new name
      // web01_ir is free.
      List<?> exist = list(get("/instantRecovery/isVirtualMachineExistIR?displayNames=web01,web01_ir&vCenterServer=vc1.local"
            + "&vmFolder=/DC1/vm/Prod&resourcePool=/DC1/host/Cluster1/Resources&nbMasterVersion=812000"));
      assertEquals(Arrays.asList(true, false), Arrays.asList(map(exist.get(0)).get("overwriteRequired"), map(exist.get(1)).get("overwriteRequired")));

      Map<String, Object> request = irSummary("localhost", header("localhost", "web01"), "web01_ir", 1);
      Map<?, ?> check = map(post("/instantRecovery/preInstantRecoveryCheck", request));
      List<String> passed = new ArrayList<String>();
      // Every check for the one requested VM must pass; their IDs are collected for the assertion
      // below.
      for (Object result : list(map(list(check.get("preRecChk")).get(0)).get("list"))) {
         assertEquals(result.toString(), "pass", map(result).get("Result"));
         passed.add((String) map(result).get("ID"));
      }
      assertTrue(passed.toString(), passed.containsAll(Arrays.asList("1001", "1002"))); // NFS mounts left on esx1, image not in use
      assertEquals("pass", map(list(check.get("globalValiationList")).get(0)).get("Result"));

      // The same request that passed the checks starts the recovery. Result 0 and a positive job
      // id mean it was submitted.
      Map<?, ?> started = map(post("/instantRecovery/startInstantRestoreOperation", request));
      assertEquals(0, started.get("result"));
      assertTrue(started.toString(), (Integer) map(list(started.get("jobInfo")).get(0)).get("jobId") > 0);

      Map<?, ?> active = null;
      // Finds the new recovery by display name. If none matches, active stays null and the next
      // line fails with a NullPointerException.
      for (Map<?, ?> ir : activeIRs("").values()) {
         active = "web01_ir".equals(ir.get("vmDisplayName")) ? ir : active;
      }
      assertEquals("localhost", active.get("masterServer"));
      // irId arrives as a string and is parsed for the command.
      int id = Integer.parseInt((String) active.get("irId"));
      assertEquals(Arrays.asList(0), commands(0, command("localhost", id)));
      // Once ended, the recovery no longer appears under "localhost/id".
      assertNull(activeIRs("").get("localhost/" + id));
   }

   @Test
   public void activeRecoveriesJoinVCenterAndTakeCommands() throws Exception {
      Map<String, Map<?, ?>> active = activeIRs("");
      Map<?, ?> app01 = active.get("127.0.0.2/2");
      assertEquals("esx1.local", app01.get("esxServer"));
      // 3600000 is milliseconds per hour, and integer division truncates, so any age from 2 up to
      // just under 3 hours passes.
      assertEquals(2L, ((Number) app01.get("activeDuration")).longValue() / 3600000); // registered 2 h ago
      assertEquals(true, app01.get("vmotionStatus")); // still on the NetBackup datastore nfs_ds1
      Map<?, ?> db01 = active.get("127.0.0.2/1");
      // 86400000 is milliseconds per day, so the age must fall between 200 and just under 201
      // days.
      assertEquals(200L, ((Number) db01.get("activeDuration")).longValue() / 86400000); // created 200 days ago
      assertEquals(false, db01.get("vmotionStatus"));

      assertEquals(Arrays.asList(0), commands(1, command("127.0.0.2", 1))); // reactivate: expiry restarts
      // After reactivation, the expiry counts again from 7 days.
      assertEquals(7, activeIRs("").get("127.0.0.2/1").get("expireAfterDays"));
      assertEquals(Arrays.asList(0), commands(2, command("127.0.0.2", 1))); // deactivate
      assertNull(activeIRs("").get("127.0.0.2/1"));
   }

   @Test
   public void startIsRefusedWhenThePreferredMaximumWouldBePassed() throws Exception {
      // Read first because another test may already have ended a recovery here. With 1 running,
      // the message must say "only 4 Instant".
      int running = (Integer) get("/instantRecovery/activeIRCount?masterServer=127.0.0.2");
      Map<String, Object> request = irSummary("127.0.0.2", header("127.0.0.2", "db01"), "db01_ir", 5); // 5 = default maximum
      // Five new recoveries on top of those running pass the maximum, so the global validation
      // fails.
      assertEquals("fail", map(list(map(post("/instantRecovery/preInstantRecoveryCheck", request)).get("globalValiationList")).get(0)).get("Result"));

      Map<?, ?> started = map(post("/instantRecovery/startInstantRestoreOperation", request));
      // The start is refused as a whole with -1; the unchanged count below shows none of the five
      // began.
      assertEquals(-1, started.get("result"));
      assertTrue((String) started.get("errorMsg"), ((String) started.get("errorMsg")).contains("only " + (5 - running) + " Instant"));
      assertEquals(running, get("/instantRecovery/activeIRCount?masterServer=127.0.0.2"));
   }

   @Test
   public void commandsGiveMinusOneForAnUnknownIdAndWhenTheCallFails() throws Exception {
      // An unknown id on an added master and an id on a master never added both give -1, one code
      // per entry.
      assertEquals(Arrays.asList(-1, -1), commands(0, command("localhost", 9999), command("notAdded.local", 1)));
   }

   @Test
   public void anExcludedMasterIsListedAsExcluded() throws Exception {
      Map<?, ?> list = map(get("/NBUMonitor/activeIRList?masterServers=127.0.0.2"));
      assertEquals("127.0.0.2", map(list(list.get("excludedMasters")).get(0)).get("excludedMasterName"));
      for (Object ir : list(list.get("irList"))) {
         assertEquals("localhost", map(ir).get("masterServer"));
      }
   }

   @Test
   public void aMasterWithTwoMatchingVCentersIsMappedOnce() throws Exception {
      // the session of a user on two vCenters (on the same sample inventory), both known to localhost
      Properties session = new Properties();
      session.load(new FileReader(PluginHost.SAMPLE_SESSION));
      session.setProperty("server.1.serviceUrl", new File("../stubs/vim25/inventory-sample.json").toURI().toString());
      for (String key : new String[] { "serviceUrl", "sessionCookie", "thumbprint" }) {
         session.setProperty("server.2." + key, session.getProperty("server.1." + key));
      }
      session.setProperty("server.2.name", "vc2.local");
      session.setProperty("server.2.serviceGuid", "22222222-2222-3333-4444-555555555555");
      File file = File.createTempFile("two-vcenters", ".properties");
      try (OutputStream out = new FileOutputStream(file)) {
         session.store(out, null);
      }
      try {
         // Switching session changes every later request on the shared host. The finally block
         // therefore restores the sample session and deletes the file even when an assertion
         // fails.
         host.useSession(file.getPath());
         List<String> names = new ArrayList<String>();
         // At 7.7.1 both masters qualify, so both appear in the list.
         Map<?, ?> map = map(get("/instantRecovery/vCenterMasterMapping?masterVersion=7.7.1"));
         for (Object master : list(map.get("master"))) {
            names.add(map(master).get("name") + " " + map(master).get("vcenters"));
         }
         assertEquals(Arrays.asList("localhost [vc1.local, vc2.local]", "127.0.0.2 [vc1.local]"), names);
      } finally {
         host.useSession(PluginHost.SAMPLE_SESSION);
         file.delete();
      }
   }
}
