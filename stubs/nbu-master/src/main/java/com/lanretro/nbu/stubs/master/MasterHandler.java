// Stand-in for the NetBackup master server: answers the /nbwebservice calls of the 001_com
// netbackup4j client for one master of the data file (images, clients, proxies, vCenters,
// restore and instant-recovery jobs, pre-recovery checks).
package com.lanretro.nbu.stubs.master;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

/**
 * One master's REST API. The master's part of the data file is kept in memory and changed by the
 * job calls (new instant recoveries, commands on them), for the life of the process.
 */
class MasterHandler implements HttpHandler {

	/** Error id the client tests for "nothing found". */
	static final int NOT_FOUND = 227;
	/** Error id for a request the master cannot take. */
	static final int INVALID_PARAMETER = 20;

	/** Attribute keys of a VM client, in reply order. */
	private static final String[] ATTRIBUTE_KEYS = { "DataCenter", "DisplayName", "EsxHost", "Folder",
			"ClientName", "VmGuid", "InstanceUUID", "VmNetwork1", "VmProxy", "VmResourcePool", "VmVersion",
			"VmServer", "VmxDir", "TransportMode", "VmHostName", "VmDnsName", "VmCluster", "VmClusterPath",
			"VappName", "VmTemplate", "DRSConfigured", "VCloudCell" };
	private static final String[] IMAGE_KEYS = { "BackupCopy", "BackupId", "ClientName", "ScheduleType",
			"PolicyType", "SizeOfImageInKbytes", "BackupTime", "PolicyName", "PfiType" };
	private static final String[] VMDK_KEYS = { "Filesize", "Path", "ModificationTime", "Gigabytes",
			"RawPartitionSize", "DeviceNumber", "FileNumber", "BlockNumber", "InImage" };
	private static final String[] IR_KEYS = { "VmInstantRecoveryId", "PolicyType", "VmDisplayName",
			"VmServer", "EsxServer", "WriteDatastore", "NBUDatastoreName", "MediaServer", "BackupId", "VmType",
			"VmUuid", "expireAfterDays" };
	private static final Set<String> TRANSPORT_MODES = new HashSet<String>(
			Arrays.asList("san", "hotadd", "nbd", "nbdssl"));

	/** Thrown to answer with an error status and the body the client parses. */
	static class NBError extends Exception {
		final int httpStatus;
		final int id;

		NBError(int httpStatus, int id, String description) {
			super(description);
			this.httpStatus = httpStatus;
			this.id = id;
		}
	}

	private final ObjectMapper mapper = new ObjectMapper();
	private final JsonNodeFactory nf = JsonNodeFactory.instance;
	private final ObjectNode master;
	private final String token;
	private final String name;
	private final File jobLog;
	private int nextJobId;

	/** jobLog: each job created (restore, instant recovery) is appended as a line {"JobId":n,"Request":{...}}. */
	MasterHandler(ObjectNode master, String token, File jobLog) {
		this.master = master;
		this.token = token;
		this.jobLog = jobLog;
		this.name = master.path("name").getTextValue();
		this.nextJobId = master.path("nextJobId").getIntValue() > 0 ? master.path("nextJobId").getIntValue() : 1;
		if (!master.has("instantRecoveries"))
			master.putArray("instantRecoveries");
	}

	public void handle(HttpExchange ex) throws IOException {
		int status;
		String body;
		try {
			String sent = ex.getRequestHeaders().getFirst("service-auth-token");
			if (sent == null ? !token.isEmpty() : !sent.trim().equals(token.trim()))
				throw new NBError(401, 401, "The request does not carry a valid service-auth-token");
			JsonNode reply;
			synchronized (this) {
				reply = route(ex);
			}
			status = 200;
			body = mapper.writeValueAsString(reply);
		} catch (NBError e) {
			status = e.httpStatus;
			ObjectNode err = nf.objectNode();
			err.put("id", e.id);
			err.put("description", e.getMessage());
			body = mapper.writeValueAsString(err);
		} catch (Exception e) {
			status = 500;
			ObjectNode err = nf.objectNode();
			err.put("id", INVALID_PARAMETER);
			err.put("description", String.valueOf(e));
			body = mapper.writeValueAsString(err);
		}
		System.out.println(name + ": " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private JsonNode route(HttpExchange ex) throws Exception {
		List<String> path = new ArrayList<String>();
		for (String seg : ex.getRequestURI().getRawPath().split("/"))
			if (!seg.isEmpty())
				path.add(URLDecoder.decode(seg, "UTF-8"));
		path.remove(0); // nbwebservice
		Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
		String p = String.join("/", path);
		String method = ex.getRequestMethod();

		if (method.equals("POST") && p.equals("job")) {
			JsonNode req;
			try {
				req = mapper.readTree(ex.getRequestBody());
			} catch (IOException e) {
				throw new NBError(400, INVALID_PARAMETER, "The request body is not JSON: " + e.getMessage());
			}
			return postJob(req);
		}
		if (!method.equals("GET"))
			throw new NBError(405, INVALID_PARAMETER, method + " is not supported on /" + p);
		if (p.equals("server/vmwareproxylist"))
			return proxyList();
		if (path.size() == 4 && p.startsWith("server/master/") && path.get(3).equals("timezone")) {
			ObjectNode o = nf.objectNode();
			o.put("TimezoneOffset", myself(path.get(2)).path("timezoneOffset").getLongValue());
			return o;
		}
		if (path.size() == 3 && p.startsWith("server/master/")) {
			ObjectNode o = nf.objectNode();
			o.put("ClusterName", myself(path.get(2)).path("clusterName").asText());
			return o;
		}
		if (p.equals("server/masterlist")) {
			ObjectNode m = nf.objectNode();
			m.put("MachineName", name);
			m.put("NetBackupVersion", master.path("version").getIntValue());
			ObjectNode o = nf.objectNode();
			o.putArray("MasterServerList").add(m);
			return o;
		}
		if (p.equals("server/vcenterlist"))
			return vcenterList();
		if (p.equals("image/vmimagelist"))
			return imageList(query);
		if (path.size() == 4 && path.get(0).equals("image") && path.get(1).equals("vmimage")) {
			if (path.get(3).equals("vmattributes"))
				return attributes(clientOf(path.get(2)));
			if (path.get(3).equals("vmdklist"))
				return vmdkList(path.get(2));
		}
		if (p.equals("image/vmclientlist"))
			return clientList(query.get("filter"));
		if (p.equals("job/irlistvm"))
			return irList(query.get("policytype"));
		throw new NBError(404, INVALID_PARAMETER, "No resource /" + p);
	}

	private static Map<String, String> parseQuery(String raw) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return q;
	}

	/* ======================= server ======================= */

	/**
	 * A master answers for itself only: the name in the path must be its own, or a host name that
	 * resolves to the address it listens on.
	 */
	private JsonNode myself(String asked) throws NBError {
		if (asked.equalsIgnoreCase(name))
			return master;
		try {
			InetAddress own = InetAddress.getByName(master.path("address").getTextValue());
			for (InetAddress a : InetAddress.getAllByName(asked))
				if (a.equals(own))
					return master;
		} catch (Exception e) {
			// an unknown host is not this master
		}
		throw new NBError(404, NOT_FOUND, "Master server " + asked + " is not " + name);
	}

	private JsonNode proxyList() throws NBError {
		ArrayNode list = nf.arrayNode();
		for (JsonNode p : master.path("proxies")) {
			ObjectNode o = list.addObject();
			o.put("Name", p.path("Name").asText());
			o.put("NetBackupVersion", p.path("NetBackupVersion").getIntValue());
		}
		if (list.size() == 0)
			throw new NBError(404, NOT_FOUND, "No VMware backup host is configured");
		ObjectNode o = nf.objectNode();
		o.put("VmwareProxyList", list);
		return o;
	}

	private JsonNode vcenterList() throws NBError {
		ArrayNode list = nf.arrayNode();
		for (JsonNode vc : master.path("vcenters"))
			list.addObject().put("AppServerName", vc.asText());
		if (list.size() == 0)
			throw new NBError(404, NOT_FOUND, "No vCenter server is registered");
		ObjectNode o = nf.objectNode();
		o.put("VcenterServerList", list);
		return o;
	}

	/* ======================= images and clients ======================= */

	private JsonNode imageList(Map<String, String> q) throws NBError {
		String client = q.get("client");
		if (client == null || client.isEmpty())
			throw new NBError(400, INVALID_PARAMETER, "client is required");
		Long start = q.containsKey("start") ? parseLong(q.get("start"), "start") : null;
		Long end = q.containsKey("end") ? parseLong(q.get("end"), "end") : null;
		boolean irOnly = "1".equals(q.get("ironly"));

		List<JsonNode> found = new ArrayList<JsonNode>();
		for (JsonNode c : master.path("clients")) {
			if (!c.path("attributes").path("ClientName").asText().equalsIgnoreCase(client))
				continue;
			for (JsonNode img : c.path("images")) {
				long t = img.path("BackupTime").getLongValue();
				if ((start == null || t >= start) && (end == null || t <= end)
						&& (!irOnly || img.path("InstantRecovery").getBooleanValue()))
					found.add(imageReply(c, img, irOnly));
			}
		}
		if (found.isEmpty())
			throw new NBError(404, NOT_FOUND, "No images found for client " + client);
		// newest first
		Collections.sort(found, new Comparator<JsonNode>() {
			public int compare(JsonNode a, JsonNode b) {
				return Long.compare(b.path("BackupTime").getLongValue(), a.path("BackupTime").getLongValue());
			}
		});
		if ("1".equals(q.get("latestonly")))
			return found.get(0);
		ObjectNode o = nf.objectNode();
		ArrayNode list = o.putArray(irOnly ? "VmIrImageList" : "VmImageList");
		list.addAll(found);
		return o;
	}

	private static long parseLong(String v, String what) throws NBError {
		try {
			return Long.parseLong(v);
		} catch (NumberFormatException e) {
			throw new NBError(400, INVALID_PARAMETER, what + " is not a number of seconds: " + v);
		}
	}

	/** An image as listed; its size is the sum of its VMDK files. */
	private ObjectNode imageReply(JsonNode client, JsonNode img, boolean withStorage) {
		long bytes = 0;
		for (JsonNode v : img.path("vmdks"))
			bytes += v.path("Filesize").getLongValue();
		ObjectNode o = nf.objectNode();
		for (String k : IMAGE_KEYS) {
			if (k.equals("ClientName"))
				o.put(k, client.path("attributes").path("ClientName").asText());
			else if (k.equals("SizeOfImageInKbytes"))
				o.put(k, bytes / 1024);
			else if (k.equals("BackupTime"))
				o.put(k, img.path("BackupTime").getLongValue());
			else
				o.put(k, img.path(k).asText());
		}
		if (withStorage)
			o.put("StorageType", img.path("StorageType").asText());
		return o;
	}

	private JsonNode findImage(String backupId) throws NBError {
		for (JsonNode c : master.path("clients"))
			for (JsonNode img : c.path("images"))
				if (img.path("BackupId").asText().equals(backupId))
					return img;
		throw new NBError(404, NOT_FOUND, "No image with backup id " + backupId);
	}

	private JsonNode clientOf(String backupId) throws NBError {
		for (JsonNode c : master.path("clients"))
			for (JsonNode img : c.path("images"))
				if (img.path("BackupId").asText().equals(backupId))
					return c;
		throw new NBError(404, NOT_FOUND, "No image with backup id " + backupId);
	}

	/** Every attribute key is sent, "" when the data has none (the client reads some without checks). */
	private ObjectNode attributes(JsonNode client) {
		ObjectNode o = nf.objectNode();
		for (String k : ATTRIBUTE_KEYS)
			o.put(k, client.path("attributes").path(k).asText());
		return o;
	}

	private JsonNode vmdkList(String backupId) throws NBError {
		JsonNode img = findImage(backupId);
		ArrayNode list = nf.arrayNode();
		for (JsonNode v : img.path("vmdks")) {
			ObjectNode o = list.addObject();
			for (String k : VMDK_KEYS) {
				if (k.equals("Path"))
					o.put(k, v.path(k).asText());
				else
					o.put(k, v.path(k).getLongValue());
			}
		}
		if (list.size() == 0)
			throw new NBError(404, NOT_FOUND, "No VMDK files recorded for image " + backupId);
		ObjectNode o = nf.objectNode();
		o.put("VmdkList", list);
		return o;
	}

	private JsonNode clientList(String filter) throws NBError {
		ClientFilter f;
		try {
			f = filter == null ? null : new ClientFilter(filter);
		} catch (IllegalArgumentException e) {
			throw new NBError(400, INVALID_PARAMETER, e.getMessage());
		}
		ArrayNode list = nf.arrayNode();
		for (JsonNode c : master.path("clients"))
			if (f == null || f.matches(c.path("attributes")))
				list.add(attributes(c));
		if (list.size() == 0)
			throw new NBError(404, NOT_FOUND, "No VM client matches the filter");
		ObjectNode o = nf.objectNode();
		o.put("VmClientList", list);
		return o;
	}

	/* ======================= jobs ======================= */

	private JsonNode postJob(JsonNode req) throws NBError {
		String op = req.path("Operation").asText();
		if (op.equals("Restore"))
			return restore(req);
		if (op.equals("RestorePreCheck"))
			return preCheck(req);
		if (!op.equals("InstantRecovery"))
			throw new NBError(400, INVALID_PARAMETER, "Unknown Operation '" + op + "'");
		String cmd = req.path("InstantRecoveryCommand").asText();
		if (cmd.equals("ir_activate"))
			return irActivate(req);
		if (cmd.equals("ir_list"))
			return irList(req.path("PolicyType").asText());
		if (cmd.equals("ir_done") || cmd.equals("ir_deactivate") || cmd.equals("ir_reactivate"))
			return irCommand(cmd, req.path("IrID").asText());
		throw new NBError(400, INVALID_PARAMETER, "Unknown InstantRecoveryCommand '" + cmd + "'");
	}

	/** The image of a client at a backup time (the job requests name the image so). */
	private JsonNode imageAt(JsonNode req) throws NBError {
		String client = req.path("ClientName").asText();
		long time = req.path("BackupTime").getValueAsLong();
		for (JsonNode c : master.path("clients"))
			if (c.path("attributes").path("ClientName").asText().equalsIgnoreCase(client))
				for (JsonNode img : c.path("images"))
					if (img.path("BackupTime").getLongValue() == time)
						return img;
		throw new NBError(404, NOT_FOUND, "No image of client " + client + " at backup time " + time);
	}

	/**
	 * A restore here only checks that the named image and backup host exist in the data file, logs
	 * the request to the job log and returns a new job id; nothing is restored, unlike the
	 * NetBackup master, which runs a restore job.
	 */
	private JsonNode restore(JsonNode req) throws NBError {
		imageAt(req);
		requireProxy(req.path("VMProxy").asText());
		return jobReply(req);
	}

	private void requireProxy(String proxy) throws NBError {
		if (!proxy.isEmpty() && !isProxy(proxy))
			throw new NBError(400, INVALID_PARAMETER, proxy + " is not a VMware backup host of " + name);
	}

	private boolean isProxy(String proxy) {
		for (JsonNode p : master.path("proxies"))
			if (p.path("Name").asText().equalsIgnoreCase(proxy))
				return true;
		return false;
	}

	private ObjectNode jobReply(JsonNode req) throws NBError {
		ObjectNode o = nf.objectNode();
		o.put("JobId", nextJobId++);
		ObjectNode job = nf.objectNode();
		job.put("JobId", o.get("JobId"));
		job.put("Request", req);
		try (OutputStream out = new FileOutputStream(jobLog, true)) {
			out.write((mapper.writeValueAsString(job) + "\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new NBError(500, INVALID_PARAMETER, "Cannot record the job: " + e);
		}
		return o;
	}

	/** Destinations named by the "change KEY to VALUE" lines of RenameFileList. */
	private static Map<String, String> renames(JsonNode req) {
		Map<String, String> m = new HashMap<String, String>();
		for (JsonNode line : req.path("RenameFileList")) {
			String s = line.asText().trim();
			int to = s.indexOf(" to ");
			if (s.startsWith("change ") && to > 7)
				m.put(s.substring(7, to).trim(), s.substring(to + 4).trim());
		}
		return m;
	}

	/**
	 * Activation here only adds an entry to the in-memory instant-recovery list and logs the job;
	 * no datastore is mounted and no VM is started, unlike the NetBackup master. For that reason
	 * the entry's VmUuid is a fresh random UUID rather than that of a running VM.
	 */
	private JsonNode irActivate(JsonNode req) throws NBError {
		JsonNode img = imageAt(req);
		if (!img.path("InstantRecovery").getBooleanValue())
			throw new NBError(400, INVALID_PARAMETER,
					"Image " + img.path("BackupId").asText() + " is not usable for instant recovery");
		requireProxy(req.path("VMProxy").asText());
		JsonNode attrs = clientOf(img.path("BackupId").asText()).path("attributes");
		Map<String, String> ren = renames(req);
		int id = 1;
		for (JsonNode ir : master.path("instantRecoveries"))
			id = Math.max(id, ir.path("VmInstantRecoveryId").getValueAsInt() + 1);

		ObjectNode ir = ((ArrayNode) master.path("instantRecoveries")).addObject();
		ir.put("VmInstantRecoveryId", String.valueOf(id));
		ir.put("PolicyType", "CT_VMWARE");
		ir.put("VmDisplayName", orElse(ren.get("vmname"), attrs.path("DisplayName").asText()));
		ir.put("VmServer", orElse(req.path("VMServer").asText(), attrs.path("VmServer").asText()));
		ir.put("EsxServer", orElse(ren.get("esxhost"), attrs.path("EsxHost").asText()));
		ir.put("WriteDatastore", req.path("WriteDatastore").asText());
		ir.put("NBUDatastoreName", "NBU_IR_" + id);
		ir.put("MediaServer", master.path("mediaServer").asText());
		ir.put("BackupId", img.path("BackupId").asText());
		ir.put("VmType", "0");
		ir.put("VmUuid", UUID.randomUUID().toString());
		ir.put("expireAfterDays", master.path("irExpireAfterDays").getIntValue());
		return jobReply(req);
	}

	private static String orElse(String v, String dflt) {
		return v == null || v.isEmpty() ? dflt : v;
	}

	private JsonNode irList(String policyType) throws NBError {
		ArrayNode list = nf.arrayNode();
		for (JsonNode ir : master.path("instantRecoveries")) {
			if (policyType != null && !policyType.isEmpty()
					&& !ir.path("PolicyType").asText().equalsIgnoreCase(policyType))
				continue;
			ObjectNode o = list.addObject();
			for (String k : IR_KEYS)
				if (k.equals("expireAfterDays"))
					o.put(k, ir.path(k).getIntValue());
				else
					o.put(k, ir.path(k).asText());
		}
		if (list.size() == 0)
			throw new NBError(404, NOT_FOUND, "No active instant recovery");
		ObjectNode o = nf.objectNode();
		o.put("InstantRecoveryVmList", list);
		return o;
	}

	/**
	 * ir_done and ir_deactivate end the instant recovery (its entry leaves the list);
	 * ir_reactivate mounts it again and restarts its expiry. An unknown id gives status -1.
	 */
	private JsonNode irCommand(String cmd, String irId) {
		// Only the in-memory list changes here. ir_done and ir_deactivate unmount nothing, and
		// ir_reactivate mounts nothing, unlike the NetBackup master; reactivation just resets
		// expireAfterDays from the master's irExpireAfterDays.
		int status = -1;
		for (Iterator<JsonNode> it = master.path("instantRecoveries").iterator(); it.hasNext();) {
			JsonNode ir = it.next();
			if (!ir.path("VmInstantRecoveryId").asText().equals(irId))
				continue;
			if (cmd.equals("ir_reactivate"))
				((ObjectNode) ir).put("expireAfterDays", master.path("irExpireAfterDays").getIntValue());
			else
				it.remove();
			status = 0;
			break;
		}
		ObjectNode o = nf.objectNode();
		o.put("Status", status);
		return o;
	}

	/* ======================= pre-recovery check ======================= */

	/** "[datastore1] web01/web01.vmx" and "datastore1" both name datastore1. */
	private static String datastoreName(String s) {
		if (s.startsWith("/"))
			s = s.substring(1);
		if (s.startsWith("[") && s.indexOf(']') > 0)
			return s.substring(1, s.indexOf(']'));
		return s;
	}

	/**
	 * Each check result is computed from the data file and the request alone. Host, vCenter,
	 * datastore and catalog lookups never reach a live vCenter or ESX host, unlike the NetBackup
	 * master's pre-recovery check.
	 */
	private JsonNode preCheck(JsonNode req) {
		ArrayNode list = nf.arrayNode();
		String proxy = req.path("VmProxy").asText();
		check(list, "1", "VMware backup host " + proxy + " is known to the master server", isProxy(proxy));

		String vc = req.path("ESXServer").asText();
		boolean vcKnown = false;
		for (JsonNode v : master.path("vcenters"))
			vcKnown |= v.asText().equalsIgnoreCase(vc);
		check(list, "2", "vCenter server " + vc + " is registered with the master server", vcKnown);

		String modes = req.path("TransportMode").asText();
		boolean modesOk = !modes.isEmpty();
		for (String m : modes.split(":"))
			modesOk &= TRANSPORT_MODES.contains(m.trim().toLowerCase());
		check(list, "3", "Transport modes " + modes + " are valid", modesOk);

		String vm = req.path("VmDisplayName").asText();
		boolean unique = !vm.isEmpty();
		if (!req.path("Overwrite").getBooleanValue())
			for (JsonNode c : master.path("clients")) {
				JsonNode a = c.path("attributes");
				if (a.path("DisplayName").asText().equalsIgnoreCase(vm) && a.path("VmServer").asText().equalsIgnoreCase(vc))
					unique = false;
			}
		Set<String> paths = new HashSet<String>();
		for (JsonNode v : req.path("VMDKList"))
			unique &= paths.add(v.path("Path").asText().toLowerCase());
		check(list, "5", "Virtual machine display name " + vm + " and its VMDK file names are unique", unique);

		String host = req.path("VmHost").asText();
		boolean space = req.path("DatastoreList").size() > 0;
		for (JsonNode need : req.path("DatastoreList")) {
			JsonNode ds = datastore(datastoreName(need.path("Path").asText()));
			space &= ds != null && ds.path("freeMbytes").getLongValue() >= need.path("RequiredMbytes").getLongValue()
					&& (host.isEmpty() || hasText(ds.path("hosts"), host));
		}
		check(list, "6", "Datastore connectivity from " + host + " and space availability", space);

		boolean inCatalog = req.path("VMDKList").size() > 0;
		for (JsonNode v : req.path("VMDKList"))
			inCatalog &= vmdkInCatalog(v.path("Path").asText());
		check(list, "9", "VMDK files of the recovery are in the NetBackup catalog", inCatalog);

		ObjectNode o = nf.objectNode();
		o.put("RestoreValidationList", list);
		return o;
	}

	private void check(ArrayNode list, String id, String description, boolean pass) {
		ObjectNode o = list.addObject();
		o.put("ID", id);
		o.put("BaseDescription", description);
		o.put("Result", pass ? "pass" : "fail");
	}

	private JsonNode datastore(String dsName) {
		for (JsonNode ds : master.path("datastores"))
			if (ds.path("name").asText().equalsIgnoreCase(dsName))
				return ds;
		return null;
	}

	private static boolean hasText(JsonNode array, String value) {
		for (JsonNode v : array)
			if (v.asText().equalsIgnoreCase(value))
				return true;
		return false;
	}

	private boolean vmdkInCatalog(String path) {
		String p = path.startsWith("/") ? path.substring(1) : path;
		for (JsonNode c : master.path("clients"))
			for (JsonNode img : c.path("images"))
				for (JsonNode v : img.path("vmdks")) {
					String q = v.path("Path").asText();
					if ((q.startsWith("/") ? q.substring(1) : q).equals(p))
						return true;
				}
		return false;
	}
}
