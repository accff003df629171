/*
 * Holds the settings of a VM restore request as a Jackson bean. Each getter's @JsonProperty fixes
 * its JSON key, mostly short upper-case codes such as VMPO or VMTD. Operation is always Restore
 * and VMW always true, both final with no setter, and PolicyType reports CT_VMWARE. Callers set
 * the client, backup time, server, proxy and transport mode, add names to RenameFileList through
 * its getter, and replace FileEntryInfoList by setter.
 */
package com.lanretro.nbu.netbackup4j.model;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class NBRestoreVMReq {
    private final String operation = "Restore";
    private  String clientName = "";
    private  String policyType = "CT_VMWARE";
    /**
     * Kept as text and converted on each read; see getBackupTime.
     */
    private  String backupTime = "";
    private  Boolean overwrite = false;
    private  final Boolean vmw = true;
    private  Boolean vmRemoveBackingDevices = false;        // Remove VMDK backing
	/**
	 * Starts as null, unlike the false defaults around it, so a mapper that writes nulls sends
	 * null rather than false until it is set.
	 */
	private  Boolean vmStripTagMetadata = null;				// Strip out tags metadata
	private  Boolean vmPowerOn = false;                     // VM-power on at restore
    private  Boolean vmStripNetworks = false;               // Strip NIC's while restore.
    private  Boolean vmThinDisk = false;                    // Restore VM as Thin disk.
    private  Boolean vmFlatDisk = false;					// Restore VM as Thick disk.
    private  Boolean vmEagerZeroedDisk = false;             // Restore VM as Eager-Zeroed-Thick disk.
    private  Boolean vmDRS = false;
	/**
	 * Apart from the constant vmw, this is the only flag that defaults to true.
	 */
	private  Boolean VMPDRS = true;
	private  Boolean vmUseVxdDatastore = false;             // Use Only vxd datastore.
	private  Boolean vmKeepHardwareVersion = false;			// Keep original VM Hardware Version
	private  Boolean vmIdentityRestore = false;
	/**
	 * Also null until set, like vmStripTagMetadata.
	 */
	private  Boolean vmInstanceUuidRestore = null;			// Restore VM instance UUID. 
    private  String VMTransportMode = "";
    private  String VMServer = "";
    private  String VMProxy = "";
    /**
     * There is no setter, so callers add names through getRenameFileList, which returns this same
     * list.
     */
    private List<String> RenameFileList = new ArrayList<String>();
    private List<NBVmImageVMDK> fileEntryInfoList = new ArrayList<>();

    @JsonProperty("Operation")
    public String getOperation() {
        return operation;
    }

    @JsonProperty("ClientName")
    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    @JsonProperty("PolicyType")
    public String getPolicyType() {
        return policyType;
    }

    public void setPolicyType(String policyType) {
    }

    @JsonProperty("BackupTime")
    public Long getBackupTime() {
        return Long.parseLong(backupTime);
    }

    public void setBackupTime(String backupTime) {
        this.backupTime = backupTime;
    }

    @JsonProperty("Overwrite")
    public Boolean getOverwrite() {
        return overwrite;
    }
    
    public void setOverwrite(Boolean overWrite) {
    	this.overwrite = overWrite;
    }
    
    /**
     * From VMRB through VMKEEPHV, the accessor names follow the JSON codes rather than the field
     * names; this one reads vmRemoveBackingDevices.
     */
    @JsonProperty("VMRB")
    public Boolean getVMRB() {
		return vmRemoveBackingDevices;
	}

	public void setVMRB(Boolean vMRB) {
		vmRemoveBackingDevices = vMRB;
	}

	@JsonProperty("VMST")
	public Boolean getVMST() {
		return vmStripTagMetadata;
	}

	public void setVMST(Boolean vmStripTagMetadata) {
		this.vmStripTagMetadata = vmStripTagMetadata;
	}

	@JsonProperty("VMPO")
	public Boolean getVMPO() {
		return vmPowerOn;
	}

	public void setVMPO(Boolean vMPO) {
		vmPowerOn = vMPO;
	}

	@JsonProperty("VMSN")
	public Boolean getVMSN() {
		return vmStripNetworks;
	}

	public void setVMSN(Boolean vMSN) {
		vmStripNetworks = vMSN;
	}

	@JsonProperty("VMTD")
	public Boolean getVMTD() {
		return vmThinDisk;
	}

	public void setVMTD(Boolean vMTD) {
		vmThinDisk = vMTD;
	}

	@JsonProperty("VMFD")
	public Boolean getVMFD() {
		return vmFlatDisk;
	}

	public void setVMFD(Boolean vMFD) {
		vmFlatDisk = vMFD;
	}

	@JsonProperty("VMBZ")
	public Boolean getVMBZ() {
		return vmEagerZeroedDisk;
	}

	public void setVMBZ(Boolean vMBZ) {
		vmEagerZeroedDisk = vMBZ;
	}

	@JsonProperty("VMDRS")
	public Boolean getVMDRS() {
		return vmDRS;
	}

	public void setVMDRS(Boolean vMDRS) {
		vmDRS = vMDRS;
	}

	@JsonProperty("VMPDRS")
	public Boolean getVMPDRS() {
		return VMPDRS;
	}

	public void setVMPDRS(Boolean vmPdrs) {
		VMPDRS = vmPdrs;
	}

	@JsonProperty("VMVXD")
	public Boolean getVMVXD() {
		return vmUseVxdDatastore;
	}

	public void setVMVXD(Boolean vMVXD) {
		vmUseVxdDatastore = vMVXD;
	}

	@JsonProperty("VMKEEPHV")
	public Boolean getVMKEEPHV() {
		return vmKeepHardwareVersion;
	}

	public void setVMKEEPHV(Boolean vMKEEPHV) {
		vmKeepHardwareVersion = vMKEEPHV;
	}

	/**
	 * Fed from vmIdentityRestore.
	 */
	@JsonProperty("VMID")
    public Boolean getVMID() {
        return vmIdentityRestore;
    }

    public void setVMID(Boolean vMID) {
        vmIdentityRestore = vMID;
    }
    
    @JsonProperty("VMINSTANCEID")
    public Boolean getVmInstanceUuidRestore() {
		return vmInstanceUuidRestore;
	}

	public void setVmInstanceUuidRestore(Boolean vmInstanceUuidRestore) {
		this.vmInstanceUuidRestore = vmInstanceUuidRestore;
	}

    @JsonProperty("VMTransportMode")
    public String getVMTransportMode() {
		return VMTransportMode;
	}

	public void setVMTransportMode(String vMTransportMode) {
		VMTransportMode = vMTransportMode;
	}
    @JsonProperty("VMServer")
	public String getVMServer() {
		return VMServer;
	}

	public void setVMServer(String vMServer) {
		VMServer = vMServer;
	}

    @JsonProperty("VMProxy")
	public String getVMProxy() {
		return VMProxy;
	}

	public void setVMProxy(String vMProxy) {
		VMProxy = vMProxy;
	}

	@JsonProperty("RenameFileList")
    public List<String> getRenameFileList() {
        return RenameFileList;
    }

    /**
     * Returns the final vmw field, so VMW is true in every request.
     */
    @JsonProperty("VMW")
    public Boolean getVMW() {
        return vmw;
    }

    @JsonProperty("FileEntryInfoList")
	public List<NBVmImageVMDK> getFileEntryInfoList() {
		return fileEntryInfoList;
	}

	/**
	 * Stores the caller's list reference as is, so the caller's later edits to that list show up
	 * in the request.
	 */
	public void setFileEntryInfoList(List<NBVmImageVMDK> list) {
		this.fileEntryInfoList = list;
	}
}
