/*
 * Builds the request body for a restore pre-check, which Jackson serializes using the capitalized
 * keys named in each getter's @JsonProperty. A caller creates the request with
 * newPreRecoveryCheckReq. It then appends each target datastore with its required megabytes
 * through addDatastore, and each disk with its size through addVmdk. Both lists start empty, and
 * their getters hand out the live lists. Operation defaults to RestorePreCheck and VmRestoreType
 * to vStorage; the other strings start blank and the flags start false.
 */
package com.lanretro.nbu.netbackup4j.model;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class NBPreRecoveryCheckReq{
	
    private String operation = "RestorePreCheck";
    private  String vmproxy = "";
    private  String vmRestoreType = "vStorage";
    private  String vmDisplayName = "";
    private  String vmHost = "";
    private  String datacenter = "";
    private  String datastore = "";
    private  String folder = "";
    private  String resourcePool = "";
    private  Boolean overwrite = false;
    private  Boolean vmid = false;
    private  String vmuuid = "";
    private  String vmBiosUuid = "";
    private  String vmTransportMode = "";
    private  String network = "";
    private  String vmServer = "";   // mapped to ESXServer
    private  Boolean restoreToCluster = false;
    /**
     * Both lists are created up front so addDatastore and addVmdk can append without null checks.
     * Only vmdks can be replaced as a whole, through setVmdks.
     */
    private  List<PRCDatastoreEntry> datastoreList = new ArrayList<PRCDatastoreEntry>();
    private  List<PRCVMDKEntry> vmdks = new ArrayList<PRCVMDKEntry>();

    /**
     * Copies its fifteen arguments onto a fresh request, one setter each. The order is positional
     * and many neighbours are Strings, so swapping network (13th) and vmBiosUuid (14th) compiles
     * silently; note that vmBiosUuid sits after network, not beside vmuuid. vmServer goes through
     * setvCenter and so reaches JSON as ESXServer. Operation, vmRestoreType and both lists keep
     * their defaults, so disks and datastores must be added afterwards.
     */
    public static NBPreRecoveryCheckReq newPreRecoveryCheckReq(String vmServer, String vmproxy, String vmDisplayName, String vmHost, String datacenter, String datastore,
                                                               String folder, String resourcePool, Boolean overwrite, Boolean vmid, String vmuuid, String vmtransport,
                                                               String network, String vmBiosUuid, Boolean restoreToCluster) {
    	NBPreRecoveryCheckReq req = new NBPreRecoveryCheckReq();
    	req.setvCenter(vmServer);
    	req.setVmproxy(vmproxy);
    	req.setVmDisplayName(vmDisplayName);
    	req.setVmHost(vmHost);
    	req.setDatacenter(datacenter);
    	req.setDatastore(datastore);
    	req.setFolder(folder);
    	req.setResourcePool(resourcePool);
    	req.setOverwrite(overwrite);
    	req.setVmid(vmid);
    	req.setVmuuid(vmuuid);
    	req.setVmTransportMode(vmtransport);
    	req.setNetwork(network);
    	req.setVmBiosUuid(vmBiosUuid);
    	req.setRestoreToCluster(restoreToCluster);
    	
    	return req;
    }

    /**
     * A non-static inner class, so each instance needs an enclosing request; addDatastore creates
     * it that way. Its getters emit Path and RequiredMbytes.
     */
    public class PRCDatastoreEntry {
        public String path = "";
        public Long requiredMb = 0L;

        public PRCDatastoreEntry (String path, Long requiredMb) {
            this.path = path;
            this.requiredMb = requiredMb;
        }

        @JsonProperty("Path")
        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        @JsonProperty("RequiredMbytes")
        public Long getRequiredMb() {
            return requiredMb;
        }

        public void setRequiredMb(Long requiredMb) {
            this.requiredMb = requiredMb;
        }
    }

    /**
     * Same shape as PRCDatastoreEntry, but the number is emitted as SizeMbytes. Instances are
     * built by addVmdk.
     */
    public class PRCVMDKEntry {
        public String path = "";
        public Long size = 0L;

        public PRCVMDKEntry (String path, Long size) {
            this.path = path;
            this.size = size;
        }

        @JsonProperty("Path")
        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        @JsonProperty("SizeMbytes")
        public Long getSize() {
            return size;
        }

        public void setSize(Long size) {
            this.size = size;
        }
    }

	@JsonProperty("Operation")
	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	@JsonProperty("VmProxy")
	public String getVmproxy() {
		return vmproxy;
	}

	public void setVmproxy(String vmproxy) {
		this.vmproxy = vmproxy;
	}

	@JsonProperty("VmRestoreType")
	public String getVmRestoreType() {
		return vmRestoreType;
	}

	public void setVmRestoreType(String vmRestoreType) {
		this.vmRestoreType = vmRestoreType;
	}

	@JsonProperty("VmDisplayName")
	public String getVmDisplayName() {
		return vmDisplayName;
	}

	public void setVmDisplayName(String vmDisplayName) {
		this.vmDisplayName = vmDisplayName;
	}

	@JsonProperty("VmHost")
	public String getVmHost() {
		return vmHost;
	}

	public void setVmHost(String vmHost) {
		this.vmHost = vmHost;
	}

	@JsonProperty("DataCenter")
	public String getDatacenter() {
		return datacenter;
	}

	public void setDatacenter(String datacenter) {
		this.datacenter = datacenter;
	}

	@JsonProperty("Datastore")
	public String getDatastore() {
		return datastore;
	}

	public void setDatastore(String datastore) {
		this.datastore = datastore;
	}

	@JsonProperty("Folder")
	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	@JsonProperty("ResourcePool")
	public String getResourcePool() {
		return resourcePool;
	}

	public void setResourcePool(String resourcePool) {
		this.resourcePool = resourcePool;
	}

	@JsonProperty("Overwrite")
	public Boolean getOverwrite() {
		return overwrite;
	}

	public void setOverwrite(Boolean overwrite) {
		this.overwrite = overwrite;
	}

	/**
	 * A Boolean sent as VMID. It carries no identifier string; that travels separately as VmUuid.
	 */
	@JsonProperty("VMID")
	public Boolean getVmid() {
		return vmid;
	}

	public void setVmid(Boolean vmid) {
		this.vmid = vmid;
	}

	@JsonProperty("VmUuid")
	public String getVmuuid() {
		return vmuuid;
	}

	public void setVmuuid(String vmuuid) {
		this.vmuuid = vmuuid;
	}

	@JsonProperty("VmBiosUuid")
	public String getVmBiosUuid() {
		return vmBiosUuid;
	}

	public void setVmBiosUuid(String vmBiosUuid) {
		this.vmBiosUuid = vmBiosUuid;
	}

	/**
	 * The field vmTransportMode is emitted as TransportMode, without the Vm prefix. The factory
	 * fills it from its vmtransport parameter.
	 */
	@JsonProperty("TransportMode")
	public String getVmTransportMode() {
		return vmTransportMode;
	}

	public void setVmTransportMode(String vmTransportMode) {
		this.vmTransportMode = vmTransportMode;
	}

	@JsonProperty("Network")
	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	@JsonProperty("DatastoreList")
	public List<PRCDatastoreEntry> getDatastoreList() {
		return datastoreList;
	}

    /**
     * Appends one entry per call in call order with no duplicate check, so adding the same path
     * twice sends it twice in DatastoreList.
     */
    public void addDatastore(String datastore, Long mbRequired) {
        PRCDatastoreEntry de = new PRCDatastoreEntry(datastore, mbRequired);
        datastoreList.add(de);
    }

	@JsonProperty("VMDKList")
	public List<PRCVMDKEntry> getVmdks() {
		return vmdks;
	}

    /**
     * Appends to the same live list that getVmdks returns. Calling setVmdks later discards
     * anything added here.
     */
    public void addVmdk(String path, Long size) {
        PRCVMDKEntry e = new PRCVMDKEntry(path, size);
        vmdks.add(e);
    }

	@JsonProperty("ESXServer")
	public String getvCenter() {
		return vmServer;
	}

	public void setvCenter(String vCenter) {
		this.vmServer = vCenter;
	}

	public void setVmdks(List<PRCVMDKEntry> vmdks) {
		this.vmdks = vmdks;
	}

	@JsonProperty("RestoreToCluster")
	public Boolean getRestoreToCluster() {
		return restoreToCluster;
	}
	
	
	public void setRestoreToCluster(Boolean value) {
		restoreToCluster = value;
	}
}
