/*
 * Collects the parameters of an instant recovery activation request and exposes them to Jackson
 * under the JSON key named in each getter's annotation. Most values start with defaults and can be
 * overwritten through setters. VMW is fixed at true, and the policy type setter ignores its
 * argument. The backup time is kept as the string the caller passed and only turned into a number
 * when its getter runs.
 */
package com.lanretro.nbu.netbackup4j.model;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class NBInstantRestoreVMReq {
	
    private String operation = "InstantRecovery";
    private String clientName = "";
    private String policyType = "CT_VMWARE";
    /**
     * Final and without a setter, so VMW is always serialized as true.
     */
    private final Boolean vmw = true;
    private String backupTime = "";
    private String VMServer = "";
    private String VMProxy = "";
    private String Keyword = "";
    private Boolean overwrite = false;
    private Boolean vmPowerOn = false;
    /**
     * Starts as null rather than false, as does vmStripTagAssociations. getVMKEEPHV and getVMST
     * return that null until their setters are called.
     */
    private Boolean retainHwVer = null;
    private Boolean vmStripTagAssociations = null;
    private String writeDatastore = "";
    private String InstantRecoveryCommand = "ir_activate";
    /**
     * Defaults to true, so VMSN is sent as true unless setVMSN changes it.
     */
    private Boolean vmStripNetworks = true;
    /**
     * Has no setter. Callers add entries to the list returned by getRenameFileList, which is this
     * same object.
     */
    private List<String> RenameFileList = new ArrayList<String>();
    
	@JsonProperty("Operation")
	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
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
	
	/**
	 * Policy type is fixed to CT_VMWARE for Instant Recovery
	 * so retaining this field only as a documentation, with empty setter function
	 */
	public void setPolicyType(String policyType) {
	}
	
	@JsonProperty("VMW")
	public Boolean getVMW() {
		return vmw;
	}
	
	@JsonProperty("BackupTime")
	public Long getBackupTime() {
		// Long.parseLong throws NumberFormatException unless setBackupTime has stored a decimal
		// integer, so serializing before that step fails. For example, setBackupTime("42") makes
		// BackupTime serialize as 42.
		return Long.parseLong(backupTime);
	}
	
	public void setBackupTime(String backupTime) {
		this.backupTime = backupTime;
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
	
	@JsonProperty("Keyword")
	public String getKeyword() {
		return Keyword;
	}
	
	public void setKeyword(String Keyword) {
		this.Keyword = Keyword;
	}
	
	@JsonProperty("Overwrite")
	public Boolean getOverwrite() {
		return overwrite;
	}
	
	public void setOverwrite(Boolean overWrite) {
		this.overwrite = overWrite;
	}
	
	@JsonProperty("VMPO")
	public Boolean getVMPO() {
		// VMPO carries vmPowerOn. It starts false, so it is sent as false unless setVMPO is
		// called.
		return vmPowerOn;
	}
	
	public void setVMPO(Boolean vMPO) {
		this.vmPowerOn = vMPO;
	}
	
	@JsonProperty("WriteDatastore")
	public String getWriteDatastore() {
		return writeDatastore;
	}
	
	public void setWriteDatastore(String writeDatastore) {
		this.writeDatastore = writeDatastore;
	}
	
	@JsonProperty("InstantRecoveryCommand")
	public String getInstantRecoveryCommand() {
		return this.InstantRecoveryCommand;
	}
	
	public void setInstantRecoveryCommand(String instantRecoveryCommand) {
		this.InstantRecoveryCommand = instantRecoveryCommand;
	}
	
	@JsonProperty("VMSN")
	public Boolean getVMSN() {
		return vmStripNetworks;
	}
	
	public void setVMSN(Boolean vMSN) {
		this.vmStripNetworks = vMSN;
	}
	
	@JsonProperty("VMKEEPHV")
	public Boolean getVMKEEPHV() {
		return retainHwVer;
	}
	
	public void setVMKEEPHV(Boolean vmRetainHwVer) {
		this.retainHwVer = vmRetainHwVer;
	}
	
	@JsonProperty("VMST")
	public Boolean getVMST() {
		return vmStripTagAssociations;
	}
	
	public void setVMST(Boolean vmStripTagAssociations) {
		this.vmStripTagAssociations = vmStripTagAssociations;
	}
	
	@JsonProperty("RenameFileList")
	public List<String> getRenameFileList() {
		return RenameFileList;
    }
}
