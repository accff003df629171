/*
 * Bean for one active instant-recovery entry, read and written as JSON through Jackson 1.x
 * annotations. Each getter carries @JsonProperty, which sets that property's JSON key, and most
 * keys start with a capital letter. The fields are package-private, so outside code reaches them
 * only through the accessors.
 */
package com.lanretro.nbu.netbackup4j.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class NBActiveIRResp {
	
	
	String VmInstantRecoveryId;
	String PolicyType;
	String VmDisplayName;
	String VmServer;
	String EsxServer;
	String WriteDatastore; 
	String NBUDatastoreName;
	String MediaServer;
	String BackupId; 
	/**
	 * The field is lower-case vmType, but its getter publishes it under the key VmType to match
	 * the casing of the other keys.
	 */
	String vmType;
	String VmUuid;
	/**
	 * A primitive int, so it reads as 0 when never set, unlike the String fields, which stay null.
	 */
	int expireAfterDays;
	
	
	/**
	 * The only key here that starts with a lower-case letter.
	 */
	@JsonProperty("expireAfterDays")
	public int getExpireAfterDays() {
		return expireAfterDays;
	}
	public void setExpireAfterDays(int expireAfterDays) {
		this.expireAfterDays = expireAfterDays;
	}
	@JsonProperty("VmType")
	public String getVmType() {
		return vmType;
	}
	public void setVmType(String vmType) {
		this.vmType = vmType;
	}
	@JsonProperty("VmInstantRecoveryId")
	public String getVmInstantRecoveryId() {
		return VmInstantRecoveryId;
	}
	public void setVmInstantRecoveryId(String vmInstantRecoveryId) {
		// Assigns to the capitalised field. The parameter differs from it only in its first
		// letter, so no this. prefix is needed.
		VmInstantRecoveryId = vmInstantRecoveryId;
	}
	@JsonProperty("PolicyType")
	public String getPolicyType() {
		return PolicyType;
	}
	public void setPolicyType(String policyType) {
		PolicyType = policyType;
	}
	@JsonProperty("VmDisplayName")
	public String getVmDisplayName() {
		return VmDisplayName;
	}
	public void setVmDisplayName(String vmDisplayName) {
		VmDisplayName = vmDisplayName;
	}
	@JsonProperty("VmServer")
	public String getVmServer() {
		return VmServer;
	}
	public void setVmServer(String vmServer) {
		VmServer = vmServer;
	}
	@JsonProperty("EsxServer")
	public String getEsxServer() {
		return EsxServer;
	}
	public void setEsxServer(String esxServer) {
		EsxServer = esxServer;
	}
	@JsonProperty("WriteDatastore")
	public String getWriteDatastore() {
		return WriteDatastore;
	}
	public void setWriteDatastore(String writeDatastore) {
		WriteDatastore = writeDatastore;
	}
	@JsonProperty("NBUDatastoreName")
	public String getNBUDatastoreName() {
		return NBUDatastoreName;
	}
	public void setNBUDatastoreName(String nBUDatastoreName) {
		NBUDatastoreName = nBUDatastoreName;
	}
	@JsonProperty("MediaServer")
	public String getMediaServer() {
		return MediaServer;
	}
	public void setMediaServer(String mediaServer) {
		MediaServer = mediaServer;
	}
	@JsonProperty("BackupId")
	public String getBackupId() {
		return BackupId;
	}
	public void setBackupId(String backupId) {
		BackupId = backupId;
	}
	
	@JsonProperty("VmUuid")
	public String getVmUuid() {
		return VmUuid;
	}
	public void setVmUuid(String vmUuid) {
		VmUuid = vmUuid;
	}
	
	

}
