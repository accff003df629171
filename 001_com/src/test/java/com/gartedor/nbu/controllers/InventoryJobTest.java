/*
 * Browses the sample inventory of vc1.local in two ways. The host's REST routes return JSON entity
 * lists that Jackson turns into vSphereManagedEntity trees, and the service's public calls return
 * DOM documents. The recursive tree helpers flatten both kinds into one string such as "a(b,c),d",
 * so a whole hierarchy is compared in one assertion. The last test checks that unknown vCenters,
 * hosts and paths give empty bodies, nulls or an error status.
 */
package com.gartedor.nbu.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanretro.nbu.NBUMonitorService.NBUMonitorService;
import com.lanretro.nbu.NBUMonitorService.model.vSphereManagedEntity;

import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Inventory browsing of the sample vCenter vc1.local: /settings, /recovery/networks and the service's public calls. */
public class InventoryJobTest {
   private static final ObjectMapper JSON = new ObjectMapper();
   private static final String VC = "vCenterServerName=vc1.local";
   private static PluginHost host;

   @BeforeClass
   public static void start() throws Exception {
      host = new PluginHost(PluginHost.SAMPLE_SESSION);
   }

   @AfterClass
   public static void stop() throws Exception {
      host.stop();
   }

   /** Names of the entity tree: "a(b,c),d". */
   private static String tree(List<vSphereManagedEntity> entities) {
      StringBuilder text = new StringBuilder();
      for (vSphereManagedEntity e : entities) {
         text.append(text.length() > 0 ? "," : "").append(e.name);
         if (!e.childEntityList.isEmpty()) {
            text.append("(").append(tree(e.childEntityList)).append(")");
         }
      }
      return text.toString();
   }

   private static String tree(String path) throws Exception {
      PluginHost.Response response = host.get(path);
      // A status other than 200 fails here before parsing, with the body as the failure message.
      assertEquals(response.body, 200, response.status);
      // The anonymous TypeReference keeps the element type, so Jackson builds vSphereManagedEntity
      // objects instead of maps.
      return tree(JSON.<List<vSphereManagedEntity>> readValue(response.body, new TypeReference<List<vSphereManagedEntity>>() {}));
   }

   /** The same for the XML the public calls give: "root:a(b,c),d". */
   private static String tree(Document document) {
      // The root element's name is prefixed, so documents with the same children but different
      // roots are told apart.
      return document.getDocumentElement().getNodeName() + ":" + tree(document.getDocumentElement());
   }

   private static String tree(Node parent) {
      StringBuilder text = new StringBuilder();
      for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
         // Every child node is cast to Element, so the XML must hold no text or whitespace nodes
         // between elements. The name attribute gives each label.
         text.append(text.length() > 0 ? "," : "").append(((Element) n).getAttribute("name"));
         if (n.hasChildNodes()) {
            text.append("(").append(tree(n)).append(")");
         }
      }
      return text.toString();
   }

   @Test
   public void settingsAndRecoveryListTheInventory() throws Exception {
      // esx3.local appears nested under an entry of the same name, while esx1.local and esx2.local
      // sit under Cluster1.
      assertEquals("DC1(Cluster1(esx1.local,esx2.local),esx3.local(esx3.local)),DC2", tree("/settings/esxHosts?" + VC));
      assertEquals("6.7.0", host.get("/settings/esxHostVersion?" + VC + "&dataCenterPath=DC1&esxHost=esx2.local").body);
      assertEquals("vm(Prod)", tree("/settings/vmFolders?" + VC + "&dataCenterPath=DC1"));
      String pools = "/settings/resourcepools?" + VC + "&esxServerName=";
      // esx3.local has only the root pool. esx1.local by host name and Cluster1 with
      // restoreToCluster true both give the same deeper tree.
      assertEquals("Resources", tree(pools + "esx3.local&restoreToCluster=false"));
      assertEquals("Resources(RP1(vApp1))", tree(pools + "esx1.local&restoreToCluster=false"));
      assertEquals("Resources(RP1(vApp1))", tree(pools + "Cluster1&restoreToCluster=true"));
      String datastores = "/settings/datastores?" + VC + "&dataCenterPath=DC1&esxServerName=";
      assertEquals("datastore2", tree(datastores + "esx3.local&restoreToCluster=false"));
      // Asking by cluster lists datastore1 and nfs_ds1, while esx3.local on its own has only
      // datastore2.
      assertEquals("datastore1,nfs_ds1", tree(datastores + "Cluster1&restoreToCluster=true"));
      // Turns the folder moref group-v7 back into its inventory path, returned as plain text
      // rather than JSON.
      assertEquals("DC1/vm/Prod", host.get("/settings/fullInventoryPath?" + VC + "&objectType=Folder&objectMoref=group-v7").body);
      // the uplink port group is left out
      assertEquals("VM Network,DPortGroup", tree("/recovery/networks?vCenterServer=vc1.local&esxServer=esx1.local&restoreToCluster=false"));
   }

   @Test
   public void publicCallsBrowseTheInventory() throws Exception {
      NBUMonitorService service = host.service();
      assertEquals("vCenter:DC1(Cluster1(esx1.local,esx2.local),esx3.local(esx3.local)),DC2",
            tree(service.getChildEntitiesforvCenter("vc1.local")));
      // getDatastores, getFolders and getResourcePools all answer with a root element named
      // Datastores.
      assertEquals("Datastores:datastore1,nfs_ds1", tree(service.getDatastores("vc1.local", "DC1", "esx1.local", false)));
      assertEquals("Datastores:vm(Prod)", tree(service.getFolders("vc1.local", "DC1")));
      assertEquals("Datastores:Resources(RP1(vApp1))", tree(service.getResourcePools("vc1.local", "Cluster1", true)));
      vSphereManagedEntity prod = service.findObjectByFullInventoryPath("vc1.local", "DC1/vm/Prod");
      assertEquals("Prod Folder group-v7", prod.name + " " + prod.type + " " + prod.value);
      vSphereManagedEntity esx3 = service.findESXHostByName("vc1.local", "DC1", "esx3.local");
      assertEquals("esx3.local HostSystem host-13", esx3.name + " " + esx3.type + " " + esx3.value);
      // String.valueOf keeps a null reference from throwing, so a missing one fails as the text
      // "null".
      assertEquals("urn:vmomi:Folder:group-d1:11111111-2222-3333-4444-555555555555",
            String.valueOf(service.getRootFolderContextReference("vc1.local")));
      assertTrue(service.hasAddRemoveServersPrivileges());
   }

   @Test
   public void anUnknownVCenterOrHostGivesNothing() throws Exception {
      NBUMonitorService service = host.service();
      // For an unknown vCenter, the REST route gives an empty body and the public calls give null.
      assertEquals("", host.get("/settings/esxHosts?vCenterServerName=vc9.local").body);
      assertNull(service.getChildEntitiesforvCenter("vc9.local"));
      assertNull(service.findObjectByFullInventoryPath("vc9.local", "DC1/vm/Prod"));
      assertNull(service.getRootFolderContextReference("vc9.local"));

      // A known vCenter with an unknown host or path also gives null.
      assertNull(service.findESXHostByName("vc1.local", "DC1", "esx9.local"));
      assertNull(service.findObjectByFullInventoryPath("vc1.local", "DC1/vm/Test"));
      assertNull(service.getDatastores("vc1.local", "DC1", "esx9.local", false));
      // The networks route answers 200 with an empty list for an unknown host, which tree renders
      // as "".
      assertEquals("", tree("/recovery/networks?vCenterServer=vc1.local&esxServer=esx9.local&restoreToCluster=false"));
      PluginHost.Response version = host.get("/settings/esxHostVersion?" + VC + "&dataCenterPath=DC1&esxHost=esx9.local");
      // The version route instead fails with status 500 and a JSON message naming the host and
      // datacenter.
      assertEquals(500, version.status);
      assertEquals("{\"message\":\"ESX host esx9.local not found in datacenter DC1\"}", version.body);
   }
}
