/*
 * Exercises the disk exclusion routes of a plug-in host that is started once for the class from
 * the sample session and stopped after all tests. Replies are parsed as JSON and flattened into
 * short strings, one per disk or per exclusion result, so each assertion compares a whole list in
 * order. Each test that writes exclusions either uses its own VM (vm-102, vm-105) or expects the
 * write to be refused. No test therefore depends on JUnit's run order.
 */
package com.gartedor.nbu.controllers;

import static com.gartedor.nbu.controllers.PluginHost.json;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Virtual disk exclusion (/virtualMachineDiskExclusion) on the sample vCenter vc1.local. */
public class DiskExclusionJobTest {
   private static final String BASE = "/virtualMachineDiskExclusion";
   /**
    * Shared by all tests, so whatever one test writes is still there for the next.
    */
   private static PluginHost host;

   @BeforeClass
   public static void start() throws Exception {
      host = new PluginHost(PluginHost.SAMPLE_SESSION);
   }

   @AfterClass
   public static void stop() throws Exception {
      host.stop();
   }

   /**
    * Every details read names NB_EXCLUDE_DISKS, the same attribute entry() writes, so reads see
    * what the tests set.
    */
   private static PluginHost.Response details(String moref, String vCenter) throws Exception {
      return host.get(BASE + "/virtualDiskDetails?moref=" + moref + "&vCenterServer=" + vCenter
            + "&customAttribute=NB_EXCLUDE_DISKS");
   }

   /** "target:exclude:defined" of each disk of the VM. */
   private static List<String> disks(String moref) throws Exception {
      // Checking vmMor first makes a reply for the wrong VM fail here, not later in a list
      // comparison.
      Map<?, ?> set = (Map<?, ?>) json(details(moref, "vc1.local"));
      assertEquals(moref, set.get("vmMor"));
      String[] result = new String[((List<?>) set.get("disks")).size()];
      int i = 0;
      for (Object o : (List<?>) set.get("disks")) {
         Map<?, ?> disk = (Map<?, ?>) o;
         // Disks keep the reply's order. For example, disk scsi0-1 with exclude and defined both
         // true becomes "scsi0-1:true:true".
         result[i++] = disk.get("target") + ":" + disk.get("exclude") + ":" + disk.get("defined");
      }
      return Arrays.asList(result);
   }

   private static PluginHost.Response setExclusions(String body) throws Exception {
      return host.request("POST", BASE + "/setVirtualDiskExclusions", body);
   }

   /**
    * Values are concatenated into the JSON unescaped, so the names and lists passed in must hold
    * no quotes or backslashes.
    */
   private static String entry(String name, String moref, String excludeList) {
      return "{\"displayName\":\"" + name + "\",\"moref\":\"" + moref
            + "\",\"customAttribute\":\"NB_EXCLUDE_DISKS\",\"excludeList\":\"" + excludeList + "\"}";
   }

   /** Result texts of a setVirtualDiskExclusions answer, "name=result". */
   private static List<String> results(PluginHost.Response response) throws Exception {
      // One text per posted entry, in reply order, for example "db01=Successfully set virtual disk
      // exclusions".
      List<?> list = (List<?>) json(response);
      String[] result = new String[list.size()];
      for (int i = 0; i < result.length; i++) {
         Map<?, ?> r = (Map<?, ?>) list.get(i);
         result[i] = r.get("displayName") + "=" + r.get("result");
      }
      return Arrays.asList(result);
   }

   @Test
   public void vmListFindsTheVmsWhoseNameMatches() throws Exception {
      // The upper-case "WEB" still finds web01, so the route's name match ignores case; exactly
      // one VM matches.
      List<?> vms = (List<?>) json(host.get(BASE + "/vmList?vCenterServer=vc1.local&searchString=WEB"));
      assertEquals(1, vms.size());
      Map<?, ?> web01 = (Map<?, ?>) vms.get(0);
      assertEquals("web01", web01.get("displayName"));
      assertEquals("vm-101", web01.get("moref"));
      assertEquals("web01.lab.local", web01.get("dnsName"));
      assertEquals("esx1.local", web01.get("esxHost"));
      assertEquals("42000000-0000-0000-0000-000000000001", web01.get("biosUUID"));
      assertEquals("50000000-0000-0000-0000-000000000001", web01.get("instanceUUID"));
   }

   @Test
   public void virtualDiskDetailsMarksTheDisksTheAttributeLists() throws Exception {
      Map<?, ?> set = (Map<?, ?>) json(details("vm-101", "vc1.local"));
      Map<?, ?> first = (Map<?, ?>) ((List<?>) set.get("disks")).get(0);
      assertEquals("Hard disk 1", first.get("label"));
      assertEquals("[datastore1] web01/web01.vmdk", first.get("fileName"));
      assertEquals("41943040", first.get("capacity"));
      // Of vm-101's two disks, only scsi0-1 is marked both excluded and defined.
      assertEquals(Arrays.asList("scsi0-0:false:false", "scsi0-1:true:true"), disks("vm-101"));
   }

   @Test
   public void setVirtualDiskExclusionsShowsOnTheNextDetails() throws Exception {
      // Checks the starting state, so the change asserted below can only come from the post.
      assertEquals(Arrays.asList("scsi0-0:false:false", "ide0-1:false:false"), disks("vm-102"));
      PluginHost.Response response = setExclusions(
            "{\"vCenterServer\":\"vc1.local\",\"exclusions\":[" + entry("db01", "vm-102", "ide0-1") + "]}");
      assertEquals(Arrays.asList("db01=Successfully set virtual disk exclusions"), results(response));
      // The next details read reflects the written list: ide0-1 turns true:true and scsi0-0 is
      // untouched.
      assertEquals(Arrays.asList("scsi0-0:false:false", "ide0-1:true:true"), disks("vm-102"));
   }

   @Test
   public void emptyOrMissingExclusionsAreRefused() throws Exception {
      // An empty exclusions array and a missing one are refused alike: status 200 with an empty
      // body, not an error status.
      for (String body : new String[] { "{\"vCenterServer\":\"vc1.local\",\"exclusions\":[]}",
            "{\"vCenterServer\":\"vc1.local\"}" }) {
         PluginHost.Response response = setExclusions(body);
         assertEquals(200, response.status);
         assertEquals("", response.body);
      }
   }

   @Test
   public void anUnknownVCenterGivesNoAnswer() throws Exception {
      // Listing, reading and writing against the unknown vc9.local must each give 200 and an empty
      // body.
      PluginHost.Response[] responses = {
            host.get(BASE + "/vmList?vCenterServer=vc9.local&searchString=web"),
            details("vm-101", "vc9.local"),
            setExclusions("{\"vCenterServer\":\"vc9.local\",\"exclusions\":[" + entry("web01", "vm-101", "") + "]}") };
      for (PluginHost.Response response : responses) {
         assertEquals(200, response.status);
         assertEquals("", response.body);
      }
      // vm-101 keeps its original exclusions, so the refused write changed nothing on vc1.local.
      assertEquals(Arrays.asList("scsi0-0:false:false", "scsi0-1:true:true"), disks("vm-101"));
   }

   @Test
   public void aVmThatIsGoneFailsAloneAndTheOthersAreStillSet() throws Exception {
      // A VM that no longer exists also answers 200 with an empty body.
      PluginHost.Response gone = details("vm-999", "vc1.local");
      assertEquals(200, gone.status);
      assertEquals("", gone.body);

      // The failing entry comes first, so the second one succeeding shows that a failure does not
      // stop the batch. Results follow request order.
      PluginHost.Response response = setExclusions("{\"vCenterServer\":\"vc1.local\",\"exclusions\":["
            + entry("gone01", "vm-999", "scsi0-0") + "," + entry("legacy01", "vm-105", "scsi0-0") + "]}");
      assertEquals(Arrays.asList("gone01=Failed to set virtual disk exclusions",
            "legacy01=Successfully set virtual disk exclusions"), results(response));
   }
}
