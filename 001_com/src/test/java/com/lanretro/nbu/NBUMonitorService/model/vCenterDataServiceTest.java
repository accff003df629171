/*
 * Runs vCenterDataService's inventory, event, custom-field, privilege and path lookups against a
 * sample vSphere inventory read from a JSON file through the ordinary JAX-WS VimService port. One
 * port and its ServiceContent are opened once for the class and shared by all tests, while other
 * session users get their own ports from connect(). Results are matched to the sample's VMs by
 * morefs such as vm-101 and by instance UUID endings. One test writes a custom value on legacy01
 * through the shared port, and reads that follow on that port see it.
 */
package com.lanretro.nbu.NBUMonitorService.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanretro.nbu.NBUMonitorService.common.Constants;
import com.lanretro.nbu.NBUMonitorService.util.PreferencesManager;
import com.lanretro.nbu.netbackup4j.model.ActiveIRInfo;
import com.vmware.vim25.Event;
import com.vmware.vim25.ExtendedEvent;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VimService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.ws.BindingProvider;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * vCenterDataService's rules against the vCenter stand-in's sample inventory
 * (stubs/vim25/inventory-sample.json), connected as NBUMonitorServiceImpl connects.
 */
public class vCenterDataServiceTest {

	private static VimPortType port;
	private static ServiceContent service;

	/**
	 * The session cookie carries the user name, and the privilege test shows that different names
	 * get different rights.
	 */
	static VimPortType connect(String sessionCookie) throws Exception {
		VimPortType vimPort = new VimService().getVimPort();
		Map<String, List<String>> headers = new HashMap<String, List<String>>();
		headers.put("Cookie", Collections.singletonList("vmware_soap_session=" + sessionCookie));
		Map<String, Object> context = ((BindingProvider) vimPort).getRequestContext();
		// The endpoint is a relative file URI resolved against the working directory, so the tests
		// must run from a directory whose parent holds stubs.
		context.put("javax.xml.ws.service.endpoint.address",
				new File("../stubs/vim25/inventory-sample.json").toURI().toString());
		context.put("javax.xml.ws.session.maintain", true);
		context.put("javax.xml.ws.http.request.headers", headers);
		return vimPort;
	}

	@BeforeClass
	public static void setUp() throws Exception {
		port = connect("administrator@vsphere.local");
		// The ServiceContent is fetched once with the admin port and reused in every test,
		// including with other users' ports.
		service = port.retrieveServiceContent(mor("ServiceInstance", "ServiceInstance"));
	}

	private static ManagedObjectReference mor(String type, String value) {
		ManagedObjectReference mor = new ManagedObjectReference();
		mor.setType(type);
		mor.setValue(value);
		return mor;
	}

	private static final ManagedObjectReference WEB01 = mor("VirtualMachine", "vm-101");
	private static final ManagedObjectReference DB01 = mor("VirtualMachine", "vm-102");
	private static final ManagedObjectReference LEGACY01 = mor("VirtualMachine", "vm-105");

	private static List<String> names(List<vSphereManagedEntity> entities) {
		List<String> names = new ArrayList<String>();
		for (vSphereManagedEntity entity : entities) {
			names.add(entity.name);
		}
		return names;
	}

	/** The monitoring job's VM list: VMs and their hosts from getVMsandHosts, statuses from the events. */
	@Test
	public void monitoringOfADatacenter() throws Exception {
		Map<String, VMBackupInfo> vms = new HashMap<String, VMBackupInfo>();
		for (VMBackupInfo info : new Model().getVMBackupInfo(port, service, mor("Datacenter", "datacenter-2"), "vc1.local")) {
			// The key is the display name, "/", and the last character of the 36-character
			// instance UUID, e.g. app01 with ...000000000003 becomes "app01/3".
			vms.put(info.getDisplayName() + "/" + info.getInstanceUuid().substring(35), info);
		}
		// Six VMs under datacenter-2, the template included.
		assertEquals(6, vms.size());
		// failures newer than NB_LAST_BACKUP: the two after it are counted, the host shows as its cluster
		VMBackupInfo web01 = vms.get("web01/1");
		assertEquals("Backup Failed", web01.getProtectionStatus());
		assertEquals(2, web01.getNoOfConsecutiveFailures().getValue().intValue());
		assertEquals("Cluster1", web01.getEsxHost());
		// a snapshot-delete failure after the last backup leaves it successful; quotes stripped
		assertEquals("Backup Successful", vms.get("db01/2").getProtectionStatus());
		assertEquals("127.0.0.2", vms.get("db01/2").getMasterServer());
		// no NB_LAST_BACKUP: the newest event (create-snapshot failure) and the failures before the success
		assertEquals("Backup Failed", vms.get("app01/3").getProtectionStatus());
		assertEquals(2, vms.get("app01/3").getNoOfConsecutiveFailures().getValue().intValue());
		assertTrue(vms.get("app01/4").isExcludedFromReporting());
		assertEquals("Backup Successful", vms.get("legacy01/5").getProtectionStatus());
		assertEquals("esx3.local", vms.get("legacy01/5").getEsxHost());
		assertTrue(vms.get("tmpl01/6").isTemplate());
		assertEquals("No Backup Information", vms.get("tmpl01/6").getProtectionStatus());
	}

	@Test
	public void eventsWindowRecursionAndLast() throws Exception {
		// the sample's events lie within the default window (a year) but one 400 days old
		Assume.assumeTrue(PreferencesManager.getMaxEventHistoryInDays() == 365);
		assertEquals(1, vCenterDataService.getEvents(port, service, LEGACY01, Model.getNetBackupEventList()).size());
		// a folder takes the events of the VMs below it; VM created events are not NetBackup events
		ArrayList<Event> prod = vCenterDataService.getEvents(port, service, mor("Folder", "group-v7"),
				Model.getNetBackupEventList());
		// The folder's six events all belong to web01 and db01, the VMs below it in the sample.
		assertEquals(6, prod.size());
		for (Event event : prod) {
			assertTrue(((ExtendedEvent) event).getVm().getName().matches("web01|db01"));
		}
		ExtendedEvent last = (ExtendedEvent) vCenterDataService.getLastEvent(port, service, WEB01,
				Model.getLastNetBackupEventList());
		assertEquals(Constants.EVENT_ID_BACKUP_FAILURE_NB, last.getEventTypeId());
		// vm-106 has no event of the listed types, so the last-event lookup returns null rather
		// than throwing.
		assertNull(vCenterDataService.getLastEvent(port, service, mor("VirtualMachine", "vm-106"),
				Model.getLastNetBackupEventList()));
	}

	@Test
	public void diskTargetsAndExclusions() throws Exception {
		List<String> targets = new ArrayList<String>();
		for (VMDiskEntry disk : vCenterDataService.getDiskInfo(port, service, DB01)) {
			targets.add(disk.target + " " + disk.fileName);
		}
		// SCSI and IDE disks are both listed, each as its target followed by the
		// datastore-qualified file name.
		assertEquals(Arrays.asList("scsi0-0 [datastore1] db01/db01.vmdk", "ide0-1 [datastore1] db01/db01_1.vmdk"), targets);
		assertEquals(Arrays.asList("scsi0-1"),
				vCenterDataService.getCustomAttributeExclusions(port, service, WEB01, "NB_EXCLUDE_DISKS"));
		// An unknown field name gives an empty list, not null.
		assertTrue(vCenterDataService.getCustomAttributeExclusions(port, service, WEB01, "NO_SUCH_FIELD").isEmpty());
		// the value the disk exclusion job sets is read back split and trimmed
		port.setCustomValue(LEGACY01, "NB_EXCLUDE_DISKS", " scsi0-0 , ,ide0-1");
		// Blank items are dropped and spaces trimmed: " scsi0-0 , ,ide0-1" yields two entries.
		assertEquals(Arrays.asList("scsi0-0", "ide0-1"),
				vCenterDataService.getCustomAttributeExclusions(port, service, LEGACY01, "NB_EXCLUDE_DISKS"));
		// An unknown VM gives null disk info rather than an empty list.
		assertNull(vCenterDataService.getDiskInfo(port, service, mor("VirtualMachine", "vm-999")));
	}

	@Test
	public void customValuesAndNames() throws Exception {
		assertEquals("localhost", vCenterDataService.getMasterServerFromVMCustomProp(port, service, WEB01));
		assertEquals("127.0.0.2", vCenterDataService.getMasterServerFromVMCustomProp(port, service, DB01));
		// legacy01 has no master-server custom value, so the result is null.
		assertNull(vCenterDataService.getMasterServerFromVMCustomProp(port, service, LEGACY01));
		assertEquals("web01", vCenterDataService.getVMName(port, service, WEB01));
		assertNull(vCenterDataService.getObjectName(port, service, mor("VirtualMachine", "vm-999")));
		assertEquals(Arrays.asList("app01"),
				vCenterDataService.findVMByUUID(port, service, "50000000-0000-0000-0000-000000000003"));
		// The search text "WEB" finds web01, so matching ignores case.
		List<VMInfo> found = vCenterDataService.queryvCenterVms(port, service, "WEB");
		assertEquals(1, found.size());
		assertEquals("web01.lab.local esx1.local 42000000-0000-0000-0000-000000000001",
				found.get(0).dnsName + " " + found.get(0).esxHost + " " + found.get(0).biosUUID);
	}

	@Test
	public void privilegesOfTheSessionUser() throws Exception {
		// A null third argument is accepted, and the admin session holds the add/remove-server
		// privilege.
		assertTrue(vCenterDataService.hasPrivilegeOnServer(port, service, null, Constants.ADDREMOVESERVERPRIVID));
		VimPortType recovery = connect("recovery@vsphere.local");
		// The recovery user holds the recovery privilege but not the add/remove-server one.
		assertTrue(vCenterDataService.hasPrivilegeOnServer(recovery, service, null, Constants.RECOVERYPRIVID));
		assertFalse(vCenterDataService.hasPrivilegeOnServer(recovery, service, null, Constants.ADDREMOVESERVERPRIVID));
		assertFalse(vCenterDataService.hasPrivilegeOnServer(connect("viewer@vsphere.local"), service, null,
				Constants.RECOVERYPRIVID));
		// An unknown session yields false rather than an exception.
		assertFalse(vCenterDataService.hasPrivilegeOnServer(connect("no-such-session"), service, null,
				Constants.RECOVERYPRIVID));
	}

	@Test
	public void inventoryPathsAndRecoveryDestinations() throws Exception {
		String rp1 = "DC1/host/Cluster1/Resources/RP1";
		ManagedObjectReference rp = vCenterDataService.findMorefByInventoryPath(port, service, "vc1.local", rp1);
		// Path to moref and back gives the same string, without a leading slash.
		assertEquals(rp1, vCenterDataService.getFullInventoryPath(port, service, rp.getType(), rp.getValue()));
		assertEquals("DC1/vm/Prod", vCenterDataService.getFullInventoryPath(port, service, "Folder", "group-v7"));
		ManagedObjectReference vApp = vCenterDataService.findMorefByInventoryPath(port, service, "vc1.local", rp1 + "/vApp1");
		// Searching from vApp1 for app01 counts two VMs with that name.
		assertEquals(2, vCenterDataService.findDuplicateDisplayName(port, service, vApp, "app01"));
		// RP1 is a plain resource pool even though it holds a vApp.
		assertFalse(vCenterDataService.isResourcePoolInVapp(port, service, rp));
		assertEquals("vm-103", vCenterDataService.findMorefByInventoryPath(port, service, "vc1.local",
				rp1 + "/vApp1/app01").getValue());
		// An unknown path gives null.
		assertNull(vCenterDataService.findMorefByInventoryPath(port, service, "vc1.local", "DC1/vm/Prod/nothere"));
		VMOverwriteSummary summary = new VMOverwriteSummary("db01", rp1);
		// Fills the summary's host and instance UUID from the VM and returns true.
		assertTrue(vCenterDataService.populateOverwriteSummary(port, service, DB01, summary));
		assertEquals("esx2.local 50000000-0000-0000-0000-000000000002", summary.esxHost + " " + summary.instanceUuid);

		assertEquals(Arrays.asList("VM Network", "DPortGroup"),
				names(vCenterDataService.getNetworks(port, service, "vc1.local", "esx1.local", false)));
		assertEquals(Arrays.asList("datastore1", "nfs_ds1"),
				names(vCenterDataService.getDatastores(port, service, "vc1.local", "DC1", "Cluster1", true)));
		// esx1.local is not in DC2, so no datastores come back.
		assertTrue(vCenterDataService.getDatastores(port, service, "vc1.local", "DC2", "esx1.local", false).isEmpty());
		// esx1.local and esx3.local report 7 and 8 available NFS mounts.
		assertEquals(7, vCenterDataService.getAvailableNFSMountsForESX(port, service, "vc1.local", "DC1", "esx1.local"));
		assertEquals(8, vCenterDataService.getAvailableNFSMountsForESX(port, service, "vc1.local", "DC1", "esx3.local"));
		// Here the datacenter is passed with a leading slash, unlike the DC1 used for datastores.
		assertEquals("6.7.0", vCenterDataService.getEsxHostVersion(port, service, "vc1.local", "/DC1", "esx2.local"));

		// The root folder's first child is DC1, whose child list mixes a cluster and a standalone
		// host.
		vSphereManagedEntity dc1 = vCenterDataService.getChildEntities(port, service, service.getRootFolder()).get(0);
		assertEquals(Arrays.asList("Cluster1", "esx3.local"), names(dc1.childEntityList));
		assertEquals(Arrays.asList("esx1.local", "esx2.local"), names(dc1.childEntityList.get(0).childEntityList));
		vSphereManagedEntity pools = vCenterDataService.getResourcePools(port, service, "vc1.local", "esx2.local", false).get(0);
		// The vApp appears two levels below the first pool returned for esx2.local.
		assertEquals("vApp1", pools.childEntityList.get(0).childEntityList.get(0).name);
	}

	@Test
	public void activeInstantRecoveryInfo() throws Exception {
		ActiveIRInfo info = new ActiveIRInfo();
		info.setNbuDatastoreName("nfs_ds1");
		// Looks the VM up by instance UUID and fills the passed info in place; the NBU datastore
		// name is set beforehand as input.
		vCenterDataService.getActiveIRInfoForVM(port, service, null, "50000000-0000-0000-0000-000000000003", info);
		assertEquals("esx1.local", info.getEsxServer());
		assertTrue(info.getVmotionStatus());
		// registered two hours before the inventory was loaded
		long hours = info.getActiveDuration() / Constants.MILLISECS_IN_HOUR;
		// Integer division: any duration from 2 hours up to just under 3 hours passes.
		assertTrue("active for " + info.getActiveDuration() + " ms", hours == 2);
	}
}
