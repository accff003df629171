/*
 * Checks the JSON request bodies NetBackupRESTService sends to the master for a restore, a
 * pre-recovery check and an instant recovery. Each test gets a new FakeMaster, registers canned
 * replies, calls the service, then parses the recorded bodies by request index with posted(). The
 * summaries come from restoreSummary() and irSource(), whose string options such as "1", "0" and
 * "true" show how the service turns them into flags and rename lines.
 */
package com.lanretro.nbu.NBUMonitorService.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanretro.nbu.netbackup4j.FakeMaster;
import com.lanretro.nbu.netbackup4j.model.DestinationSummary;
import com.lanretro.nbu.netbackup4j.model.IrDestinationSummary;
import com.lanretro.nbu.netbackup4j.model.IrSourceSummary;
import com.lanretro.nbu.netbackup4j.model.IrSummary;
import com.lanretro.nbu.netbackup4j.model.NBIRInitSummary;
import com.lanretro.nbu.netbackup4j.model.NBImageContent;
import com.lanretro.nbu.netbackup4j.model.NBPreRecoveryCheckRestoreValidation;
import com.lanretro.nbu.netbackup4j.model.NBRenameFileMapping;
import com.lanretro.nbu.netbackup4j.model.NBVmImageVMDK;
import com.lanretro.nbu.netbackup4j.model.SourceSummary;
import com.lanretro.nbu.netbackup4j.model.Summary;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The requests NetBackupRESTService builds from the wizard's summaries, against a fake master. */
public class NetBackupRESTServiceTest {
	private FakeMaster fake;
	private NetBackupRESTService service;

	@Before
	public void start() throws Exception {
		fake = new FakeMaster();
		// The port is taken from the running fake, which has already switched the client to plain
		// HTTP.
		service = new NetBackupRESTService("127.0.0.1", fake.port(), "tok");
	}

	@After
	public void stop() {
		// Stopping also puts the client's protocol and socket factory back, so later tests in the
		// run use HTTPS again.
		fake.stop();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> posted(int i) throws Exception {
		// Index i counts every request the fake received, GETs included, since each one records a
		// body.
		return new ObjectMapper().readValue(fake.bodies.get(i), Map.class);
	}

	private static NBImageContent content(String path, long bytes) {
		NBImageContent ic = new NBImageContent();
		ic.setFileName(path);
		ic.setFileSize(bytes);
		NBVmImageVMDK vmdk = new NBVmImageVMDK();
		vmdk.setFileName(path);
		ic.setDetails(vmdk);
		return ic;
	}

	private static Summary restoreSummary() {
		SourceSummary src = new SourceSummary();
		src.setSourceVM("vm1");
		src.setBackupTime("100");
		src.setInstanceuuid("i-1");
		src.setBiosuuid("b-1");
		src.setDisplayName("vm1");
		src.setNetworks("VM Network");
		// One image content, so the restore body is expected to carry one FileEntryInfoList entry.
		src.getImageInfo().getImageContents().add(content("/ds1/vm1/vm1.vmdk", 0));
		DestinationSummary dst = new DestinationSummary();
		dst.setVcenter("vc2");
		dst.setRecoveryHost("proxy2");
		dst.setDisplayName("vm1-r");
		dst.setDataCenter("/DC2");
		dst.setDataStoreOrCluster("ds2");
		dst.setEsxServer("esx2");
		dst.setVmFolder("/DC2/vm");
		dst.setResourcePool("/DC2/host/esx2/Resources");
		dst.setNetWorks("VM Network 2");
		dst.setDiskOption("Thin Provision");
		dst.setRetainHwver("1");
		dst.setOverWriteVM("1");
		dst.setPowerOnVM("0");
		dst.setRestoreUuid("0");
		dst.setRestoreInstanceUuid("true");
		// The space in both paths is sent as %20 in the rename line.
		dst.getVmdks().add(new NBRenameFileMapping("/ds1/vm1/vm1 a.vmdk", "/ds2/vm1-r/vm1 a.vmdk"));
		return new Summary(src, dst);
	}

	@Test
	public void restoreJobCarriesOptionsAndRenameLines() throws Exception {
		fake.on("POST /job", 200, "{\"JobId\":42}");
		// The JobId from the reply is what postJobs returns.
		assertEquals(42, service.postJobs(restoreSummary(), false));

		Map<String, Object> body = posted(0);
		assertEquals("vm1", body.get("ClientName"));
		// BackupTime was set as the string "100" but is sent as a number.
		assertEquals(100, body.get("BackupTime"));
		assertEquals(true, body.get("VMTD"));
		assertEquals(true, body.get("Overwrite"));
		assertEquals(true, body.get("VMKEEPHV"));
		assertEquals(true, body.get("VMINSTANCEID"));
		// PowerOnVM "0" leaves the VMST key out entirely rather than sending false.
		assertFalse(body.containsKey("VMST"));
		// Fixed order: network, name, datacenter, datastore, host, folder, resource pool, then one
		// line per VMDK mapping.
		assertEquals(Arrays.asList("change network to VM Network 2", "change vmname to vm1-r", "change datacenter to /DC2",
				"change datastore to ds2", "change esxhost to esx2", "change folder to /DC2/vm",
				"change resourcepool to /DC2/host/esx2/Resources", "change /ds1/vm1/vm1%20a.vmdk to /ds2/vm1-r/vm1%20a.vmdk"),
				body.get("RenameFileList"));
		assertEquals(1, ((List<?>) body.get("FileEntryInfoList")).size());
	}

	@Test
	public void preRecoveryCheckSendsVersionGatedKeysAndReadsValidations() throws Exception {
		fake.on("POST /job", 200, "{\"RestoreValidationList\":[{\"ID\":\"5\",\"BaseDescription\":\"unique name\",\"Result\":\"fail\"}]}");
		Summary summary = restoreSummary();
		summary.getDestSummary().setNbMasterVersion(771000);
		summary.getDestSummary().getDataStoreMap().put("ds2",
				Arrays.asList(content("/ds1/a.vmdk", 1572864), content("/ds1/b.vmdk", 2621440)));

		List<NBPreRecoveryCheckRestoreValidation> checks = service.getPreRecoveryCheckStatus(summary).getList();
		assertEquals("5", checks.get(0).getId());
		assertEquals("fail", checks.get(0).getResult());

		Map<String, Object> body = posted(0);
		assertEquals("i-1", body.get("VmUuid"));
		assertEquals("b-1", body.get("VmBiosUuid"));
		// At master version 771000 no RestoreToCluster key is sent.
		assertFalse(body.containsKey("RestoreToCluster"));
		// Required space is the sum of the per-file whole megabytes, 1 + 2 = 3, not the 4 MiB the
		// two files total.
		assertEquals("[{Path=ds2, RequiredMbytes=3}]", body.get("DatastoreList").toString());
		// The leading slash is dropped and sizes are rounded down: 1572864 / 1048576 = 1.5 gives
		// 1, and 2621440 gives 2.
		assertEquals("[{Path=ds1/a.vmdk, SizeMbytes=1}, {Path=ds1/b.vmdk, SizeMbytes=2}]", body.get("VMDKList").toString());
	}

	private static IrSourceSummary irSource(String vm, String backupId) {
		IrSourceSummary src = new IrSourceSummary();
		src.setSourceVM(vm);
		src.imageHeader.setBackupid(backupId);
		src.imageHeader.setBackuptime("100");
		src.imageHeader.setPolicyType("CT_VMWARE");
		src.imageHeader.setNbuClientName(vm + ".client");
		src.imageHeader.setTimezoneOffset(0L);
		src.imageHeader.setTotalSize("2048 kbytes");
		// The IR destination belongs to the source summary, so each VM carries its own
		// destination.
		IrDestinationSummary dst = src.getIrDestSummary();
		dst.setVcenter("vc1");
		dst.setDisplayName(vm + "-ir");
		dst.setDataStoreOrCluster("ds9");
		dst.setPowerOnVM("1");
		dst.setRetainTagAssociations("true");
		return src;
	}

	@Test
	public void instantRecoveryStartsOneJobPerVmAndMarksFailures() throws Exception {
		// vm1's replies supply its proxy and one VMDK; vm2 gets only its attributes.
		fake.on("GET /image/vmimage/vm1_100/vmattributes", 200, "{\"DisplayName\":\"vm1\",\"VmProxy\":\"proxy9\",\"DRSConfigured\":\"false\"}")
			.on("GET /image/vmimage/vm1_100/vmdklist", 200, "{\"VmdkList\":[{\"Filesize\":10,\"Path\":\"/ds1/vm1.vmdk\",\"ModificationTime\":90}]}")
			.on("GET /image/vmimage/vm2_100/vmattributes", 200, "{\"DisplayName\":\"vm2\",\"DRSConfigured\":\"false\"}")
			.on("POST /job", 200, "{\"JobId\":7}");
		IrSummary summary = new IrSummary();
		summary.getSourceSummary().add(irSource("vm1", "vm1_100"));
		summary.getSourceSummary().add(irSource("vm2", "vm2_100")); // its vmdklist answers 404 / 227

		NBIRInitSummary result = service.postIRJobs(summary);
		// The overall result stays 0 even though vm2 failed; that failure shows as job id -1 in
		// vm2's entry.
		assertEquals(0, result.getResult());
		assertEquals(7, result.getJobInfo().get(0).getJobId());
		assertEquals(-1, result.getJobInfo().get(1).getJobId());

		// Exactly one POST /job was made, so no job was posted for vm2.
		assertEquals(fake.requests.indexOf("POST /job"), fake.requests.lastIndexOf("POST /job"));
		Map<String, Object> body = posted(fake.requests.indexOf("POST /job"));
		assertEquals("InstantRecovery", body.get("Operation"));
		assertEquals("ir_activate", body.get("InstantRecoveryCommand"));
		// ClientName comes from the image header's client name, not from the VM name.
		assertEquals("vm1.client", body.get("ClientName"));
		assertEquals("ds9", body.get("WriteDatastore"));
		// VMProxy comes from the vmattributes reply.
		assertEquals("proxy9", body.get("VMProxy"));
		assertEquals(true, body.get("VMSN"));
		assertEquals(false, body.get("VMST"));
		// Unlike the restore body, the IR body has no VMKEEPHV key.
		assertFalse(body.containsKey("VMKEEPHV"));
		assertEquals("change vmname to vm1-ir", ((List<?>) body.get("RenameFileList")).get(0));
	}
}
