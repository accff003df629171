/*
 * Holds one active instant recovery row for display. The two-argument constructor copies the
 * master's reply values and the master name. activeDuration and vmotionStatus are left at 0 and
 * false for the caller to fill through their setters. Every field is public and also has a getter
 * and setter, so direct access and the accessors read and write the same value.
 */
package com.lanretro.nbu.netbackup4j.model;

/**
 * One active instant recovery as the plug-in shows it: the master's entry (NBActiveIRResp) and
 * the master it came from, completed from vCenter with the ESX host the VM now runs on, how long
 * it has been active (milliseconds) and its vMotion status: true while one of the VM's
 * datastores is still the NetBackup datastore nbuDatastoreName (storage not yet moved away).
 */
public class ActiveIRInfo {
	public String irId;
	public String masterServer;
	public String policyType;
	public String vmDisplayName;
	public String vCenter;
	public String esxServer;
	public String writeDatastore;
	public String nbuDatastoreName;
	public String mediaServer;
	public String backupId;
	public String vmType;
	public String vmUuid;
	public int expireAfterDays;
	/**
	 * Neither constructor sets this, so it reads 0 until setActiveDuration is called.
	 */
	public long activeDuration;
	/**
	 * The constructors leave this false, so a row whose status was never worked out reads the same
	 * as a VM whose storage has already moved.
	 */
	public boolean vmotionStatus;

	/**
	 * Leaves every String null, expireAfterDays and activeDuration at 0 and vmotionStatus false,
	 * for the setters to fill.
	 */
	public ActiveIRInfo() {

	}

	/**
	 * Copies twelve values from resp and takes the master from the argument; resp must not be
	 * null, since each value is read through a call on it. The field names differ from the
	 * accessors they come from, e.g. irId from getVmInstantRecoveryId and vCenter from
	 * getVmServer.
	 */
	public ActiveIRInfo(NBActiveIRResp resp, String master) {
		this.irId = resp.getVmInstantRecoveryId();
		this.masterServer = master;
		this.policyType = resp.getPolicyType();
		this.vmDisplayName = resp.getVmDisplayName();
		this.vCenter = resp.getVmServer();
		this.esxServer = resp.getEsxServer();
		this.writeDatastore = resp.getWriteDatastore();
		this.nbuDatastoreName = resp.getNBUDatastoreName();
		this.mediaServer = resp.getMediaServer();
		this.backupId = resp.getBackupId();
		this.vmType = resp.getVmType();
		this.vmUuid = resp.getVmUuid();
		// The int is copied unchanged with no range check, so any value the reply returns,
		// negative included, is kept.
		this.expireAfterDays = resp.getExpireAfterDays();
	}

	public String getIrId() {
		return irId;
	}

	public void setIrId(String irId) {
		this.irId = irId;
	}

	public String getMasterServer() {
		return masterServer;
	}

	public void setMasterServer(String masterServer) {
		this.masterServer = masterServer;
	}

	public String getPolicyType() {
		return policyType;
	}

	public void setPolicyType(String policyType) {
		this.policyType = policyType;
	}

	public String getVmDisplayName() {
		return vmDisplayName;
	}

	public void setVmDisplayName(String vmDisplayName) {
		this.vmDisplayName = vmDisplayName;
	}

	/**
	 * The lower-case v after get keeps the field name vCenter as the property name.
	 */
	public String getvCenter() {
		return vCenter;
	}

	public void setvCenter(String vCenter) {
		this.vCenter = vCenter;
	}

	public String getEsxServer() {
		return esxServer;
	}

	public void setEsxServer(String esxServer) {
		this.esxServer = esxServer;
	}

	public String getWriteDatastore() {
		return writeDatastore;
	}

	public void setWriteDatastore(String writeDatastore) {
		this.writeDatastore = writeDatastore;
	}

	public String getNbuDatastoreName() {
		return nbuDatastoreName;
	}

	public void setNbuDatastoreName(String nbuDatastoreName) {
		this.nbuDatastoreName = nbuDatastoreName;
	}

	public String getMediaServer() {
		return mediaServer;
	}

	public void setMediaServer(String mediaServer) {
		this.mediaServer = mediaServer;
	}

	public String getBackupId() {
		return backupId;
	}

	public void setBackupId(String backupId) {
		this.backupId = backupId;
	}

	public String getVmType() {
		return vmType;
	}

	public void setVmType(String vmType) {
		this.vmType = vmType;
	}

	public String getVmUuid() {
		return vmUuid;
	}

	public void setVmUuid(String vmUuid) {
		this.vmUuid = vmUuid;
	}

	public int getExpireAfterDays() {
		return expireAfterDays;
	}

	public void setExpireAfterDays(int expireAfterDays) {
		this.expireAfterDays = expireAfterDays;
	}

	public long getActiveDuration() {
		return activeDuration;
	}

	public void setActiveDuration(long activeDuration) {
		this.activeDuration = activeDuration;
	}

	public boolean getVmotionStatus() {
		return vmotionStatus;
	}

	public void setVmotionStatus(boolean vmotionStatus) {
		this.vmotionStatus = vmotionStatus;
	}
}
