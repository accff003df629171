/*
 * Checks the netbackup4j NBRestClient against a FakeMaster created and stopped around each test:
 * the URLs and query strings it builds, the auth token header, how replies are parsed into model
 * objects, and how error statuses and bodies become NBExceptions. Tests register replies with
 * on(), call a facade, then inspect fake.requests, fake.bodies and fake.tokens by index, which
 * count every request in arrival order.
 */
package com.lanretro.nbu.netbackup4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.lanretro.nbu.netbackup4j.client.NBRestClient;
import com.lanretro.nbu.netbackup4j.model.NBException;
import com.lanretro.nbu.netbackup4j.model.NBIRCommandRequest;
import com.lanretro.nbu.netbackup4j.model.NBIRListResp;
import com.lanretro.nbu.netbackup4j.model.NBInstantRecoveryListReq;
import com.lanretro.nbu.netbackup4j.model.NBMasterServerInfo;
import com.lanretro.nbu.netbackup4j.model.NBRestoreVMReq;
import com.lanretro.nbu.netbackup4j.model.NBVmImage;
import com.lanretro.nbu.netbackup4j.model.NBVmImageVMDK;
import com.lanretro.nbu.netbackup4j.model.NBVmImageVMwareAttribs;
import com.lanretro.nbu.netbackup4j.model.NBVmwareProxy;

import java.net.URLDecoder;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The netbackup4j client against a fake master: URLs, token, reply parsing, error bodies. */
public class NBRestClientTest {
	private FakeMaster fake;
	private NBRestClient client;

	@Before
	public void start() throws Exception {
		fake = new FakeMaster();
		client = new NBRestClient("127.0.0.1", fake.port(), "tok");
	}

	@After
	public void stop() {
		// Puts the client back on HTTPS and its default socket factory for later tests.
		fake.stop();
	}

	@Test
	public void serverFacadeReadsProxiesAndTimezone() throws Exception {
		fake.on("GET /server/vmwareproxylist", 200, "{\"VmwareProxyList\":[{\"Name\":\"proxy1\",\"NetBackupVersion\":812000,"
				+ "\"CipherList\":[\"a\",\"b\"]},{\"Name\":\"proxy2\",\"NetBackupVersion\":771000}]}")
			.on("GET /server/master/127.0.0.1/timezone", 200, "{\"TimezoneOffset\":-18000}");

		List<NBVmwareProxy> proxies = client.getServerFacade().getVmwareProxyList().getServerlist();
		assertEquals(2, proxies.size());
		assertEquals("proxy2", proxies.get(1).getName());
		// The proxy's NetBackupVersion field is read through getVersion().
		assertEquals(771000, proxies.get(1).getVersion());
		assertEquals(Long.valueOf(-18000), client.getServerFacade().getMasterTimeZoneOffset());
		// The token given to the constructor is sent in the service-auth-token header.
		assertEquals("tok", fake.tokens.get(0));
	}

	@Test
	public void imageFacadeBuildsQueriesAndParsesReplies() throws Exception {
		fake.on("GET /image/vmimagelist", 200, "{\"VmImageList\":[{\"BackupCopy\":1,\"BackupId\":\"vm1_100\",\"ClientName\":\"vm 1\","
				+ "\"ScheduleType\":\"FULL\",\"PolicyType\":\"CT_VMWARE\",\"SizeOfImageInKbytes\":2048,\"BackupTime\":100,"
				+ "\"PolicyName\":\"pol\",\"PfiType\":\"full\"}]}")
			.on("GET /image/vmimage/vm1_100/vmdklist", 200, "{\"VmdkList\":[{\"Filesize\":1073741824,\"Path\":\"/ds1/vm1.vmdk\","
				+ "\"ModificationTime\":90,\"DeviceNumber\":2}]}")
			.on("GET /image/vmclientlist", 200, "{\"VmClientList\":[{\"VmDisplayName\":\"o'b\",\"EsxHost\":\"esx1\",\"VmServer\":\"vc1\"}]}")
			.on("GET /server/masterlist", 200, "{\"MasterServerList\":[{\"MachineName\":\"m1\",\"NetBackupVersion\":812000}]}");

		List<NBVmImage> images = client.getImageFacade().getVmImageList("vm 1", 10L, 20L).getList();
		// The space in the client name is sent as %20, and vmtype=fullvm is appended after the
		// given times.
		assertEquals("GET /image/vmimagelist?client=vm%201&start=10&end=20&vmtype=fullvm", fake.requests.get(0));
		assertEquals("vm1_100", images.get(0).getBackupId());
		// The size comes back as a string, though the reply holds a number.
		assertEquals("2048", images.get(0).getImageSizeKbytes());

		NBVmImageVMDK vmdk = client.getImageFacade().getVMDKs(images.get(0)).getList().get(0);
		assertEquals("/ds1/vm1.vmdk", vmdk.getFileName());
		assertEquals(Long.valueOf(1073741824L), vmdk.getFileSize());
		// The backup start time is 100, the image's BackupTime, not the reply's ModificationTime
		// of 90.
		assertEquals(100, vmdk.getBackupStartTime());

		List<NBVmImageVMwareAttribs> found = client.getImageFacade().getVmClientList("o'b", "vc1");
		String raw = fake.requests.get(fake.requests.size() - 1);
		// The filter must be percent-encoded, with no "+" standing for spaces.
		assertFalse(raw, raw.contains("+"));
		String filter = URLDecoder.decode(raw.substring(raw.indexOf("filter=") + 7), "UTF-8");
		// The single quote in the search text is doubled; the text is matched on five fields and
		// the vCenter is ANDed on.
		assertEquals("(vmdisplayname contains 'o''b' OR vmhostname contains 'o''b' OR vmdnsname contains 'o''b'"
				+ " OR biosuuid contains 'o''b' OR instanceuuid contains 'o''b') AND vcenterserver eq 'vc1'", filter);
		assertEquals("esx1", found.get(0).getEsxServer());

		NBMasterServerInfo master = client.getImageFacade().getMasterList().get(0);
		assertEquals("m1", master.getName());
		assertEquals(812000, master.getVersion());
	}

	@Test
	public void errorStatusesBecomeNBExceptions() throws Exception {
		fake.on("GET /server/vmwareproxylist", 404, "{\"errorCode\":\"E\",\"id\":227,\"description\":\"no entity was found\"}")
			.on("GET /server/master/127.0.0.1/timezone", 201, "");
		try {
			client.getServerFacade().getVmwareProxyList();
			fail();
		} catch (NBException e) {
			// A 404 with a JSON body puts its id and description into the exception along with the
			// HTTP status.
			assertEquals(227, e.getNetbackupErrorCode());
			assertEquals("no entity was found", e.getNetbackupErrMessage());
			assertEquals(404, e.getHttpErrorCode());
		}
		try {
			client.getServerFacade().getMasterTimeZoneOffset();
			fail();
		} catch (NBException e) {
			assertEquals(0, e.getNetbackupErrorCode());
			// A 201 is still treated as an error, and with an empty body the NetBackup code stays
			// 0.
			assertEquals(201, e.getHttpErrorCode());
		}
	}

	/**
	 * The 30-second timeout fails the test if a call never returns.
	 */
	@Test(timeout = 30000)
	public void repliesWithoutTheSoughtKeyEndAtTheEndOfTheReply() throws Exception {
		fake.on("GET /server/master/127.0.0.1/timezone", 200, "{}")
			.on("GET /server/master/127.0.0.1", 200, "{}")
			.on("POST /job", 200, "[]")
			.on("GET /server/vmwareproxylist", 500, "[\"internal error\"]");

		// A reply without the offset key yields 0, and one without the cluster name yields an
		// empty string.
		assertEquals(Long.valueOf(0), client.getServerFacade().getMasterTimeZoneOffset());
		assertEquals("", client.getServerFacade().getClusterName());
		NBRestoreVMReq restore = new NBRestoreVMReq();
		restore.setBackupTime("100");
		try {
			client.getJobFacade().postRestoreJob(restore);
			fail();
		} catch (Exception e) {
			// A job reply without a JobId raises an exception whose message includes the raw
			// reply.
			assertEquals("Failed to get jobid in response: []", e.getMessage());
		}
		try {
			client.getServerFacade().getVmwareProxyList();
			fail();
		} catch (NBException e) {
			assertEquals(500, e.getHttpErrorCode());
			// A body that is a JSON array rather than an object leaves the NetBackup code at 0.
			assertEquals(0, e.getNetbackupErrorCode());
		}
	}

	@Test
	public void jobFacadeReadsIrListAndCommandStatus() throws Exception {
		fake.on("GET /job/irlistvm", 200, "{\"InstantRecoveryVmList\":[{\"VmInstantRecoveryId\":\"5\",\"PolicyType\":\"CT_VMWARE\","
				+ "\"VmDisplayName\":\"vm1\",\"VmServer\":\"vc1\",\"EsxServer\":\"esx1\",\"WriteDatastore\":\"ds1\","
				+ "\"NBUDatastoreName\":\"nbu_ds\",\"MediaServer\":\"ms\",\"BackupId\":\"vm1_100\",\"VmType\":\"0\","
				+ "\"VmUuid\":\"u-1\",\"expireAfterDays\":7}]}")
			.on("POST /job", 200, "{\"Status\":0}");

		NBIRListResp list = client.getJobFacade().getIRListReq(new NBInstantRecoveryListReq());
		// An empty request still sends policytype=CT_VMWARE.
		assertEquals("GET /job/irlistvm?policytype=CT_VMWARE", fake.requests.get(0));
		assertEquals("nbu_ds", list.getIrList().get(0).getNBUDatastoreName());
		assertEquals(7, list.getIrList().get(0).getExpireAfterDays());

		NBIRCommandRequest req = new NBIRCommandRequest();
		req.setIrID(5);
		req.setInstantRecoveryCommand(2);
		// The reply's Status is what postIRCommandReq returns.
		assertEquals(0, client.getJobFacade().postIRCommandReq(req));
		// Index 1, because the earlier GET also recorded a body.
		String body = fake.bodies.get(1);
		// Command 2 is sent as the name "ir_deactivate", and the id as the number 5.
		assertEquals(body, true, body.contains("\"InstantRecoveryCommand\":\"ir_deactivate\"") && body.contains("\"IrID\":5"));
	}
}
