/*
 * Holds one backup image's descriptive fields as public strings with matching getters and setters.
 * Every field starts blank, and even the size and time are stored as text, so numeric use needs
 * parsing.
 */
package com.lanretro.nbu.netbackup4j.model;

public class NBVmImage {
    /**
     * The fields are public as well as wrapped by accessors, so subclasses such as NBVmIRImage
     * assign them directly.
     */
    public String backupCopy = "";
	public String backupId = "";
	public String clientName = "";
	public String scheduleType = "";
	/**
	 * Stored as text. NBVmIRImage's header constructor fills it with only the first token of a
	 * size string.
	 */
	public String imageSizeKbytes = "";
	public String backupTime = "";
	public String master = "";
	public String policyType = "";
	public String policyName = "";
	public String imageType = "";
	public String hwSnap = "";

	public String getBackupCopy() {
		return backupCopy;
	}

	public void setBackupCopy(String backupCopy) {
		this.backupCopy = backupCopy;
	}
	
	public String getBackupId() {
		return backupId;
	}

	public void setBackupId(String backupId) {
		this.backupId = backupId;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(String scheduleType) {
		this.scheduleType = scheduleType;
	}

	public String getImageSizeKbytes() {
		return imageSizeKbytes;
	}

	public void setImageSizeKbytes(String imageSizeKbytes) {
		this.imageSizeKbytes = imageSizeKbytes;
	}

	public String getBackupTime() {
		return backupTime;
	}

	public void setBackupTime(String backupTime) {
		this.backupTime = backupTime;
	}

	public String getMaster() {
		return master;
	}

	public void setMaster(String master) {
		this.master = master;
	}

	public String getPolicyType() {
		return policyType;
	}

	public void setPolicyType(String policyType) {
		this.policyType = policyType;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getImageType() {
		return imageType;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}
	
	public String getHwSnap() {
		return hwSnap;
	}

	public void setHwSnap(String hwSnap) {
		this.hwSnap = hwSnap;
	}
}
